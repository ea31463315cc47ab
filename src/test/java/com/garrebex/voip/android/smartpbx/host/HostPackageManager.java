package com.garrebex.voip.android.smartpbx.host;

import android.app.ApplicationPackageManager;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

/**
 * Answers the API 33 form of getActivityInfo (with ComponentInfoFlags), which Robolectric's
 * package manager does not serve, from the manifest as the int form does.
 */
@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class HostPackageManager extends ShadowApplicationPackageManager {
	@Implementation(minSdk = Build.VERSION_CODES.TIRAMISU)
	protected ActivityInfo getActivityInfo(ComponentName component, PackageManager.ComponentInfoFlags flags)
			throws PackageManager.NameNotFoundException {
		return getActivityInfo(component, (int) flags.getValue());
	}
}
