package com.garrebex.voip.android.smartpbx.misc;

import android.content.IntentSender;
import android.content.pm.PackageInstaller;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPackageInstaller;

/**
 * The host's package installer for a committed session: it answers later, as a device's installer
 * does (it asks the user to confirm an app from an app that is no installer); Robolectric's own
 * would answer at once, without the status extras a device's installer sends.
 */
@Implements(PackageInstaller.Session.class)
public class InstallerSession extends ShadowPackageInstaller.ShadowSession {
	@Implementation
	@Override
	protected void commit(IntentSender statusReceiver) {
	}
}
