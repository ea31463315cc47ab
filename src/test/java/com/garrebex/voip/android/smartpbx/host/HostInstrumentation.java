package com.garrebex.voip.android.smartpbx.host;

import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Pair;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Binds a service as the Android host does: a bindService call that no test has answered reaches
 * the app's own service (created on first use) and gets the binder its onBind returns.
 */
@Implements(Instrumentation.class)
public class HostInstrumentation extends ShadowInstrumentation {
	@Override
	protected ServiceConnectionDataWrapper getServiceConnectionDataWrapper(Intent intent) {
		ServiceConnectionDataWrapper given = super.getServiceConnectionDataWrapper(intent);
		if (Host.current == null || (given != null && given.binderForBindService != null)) {
			return given;
		}
		Pair<ComponentName, IBinder> bound = Host.current.bind(intent);
		return new ServiceConnectionDataWrapper(bound.first, bound.second);
	}

	/** The services some connection is bound to now. */
	Set<ComponentName> boundServices() {
		Map<ServiceConnection, ServiceConnectionDataWrapper> data = ReflectionHelpers.getField(this, "serviceConnectionDataForServiceConnection");
		Set<ComponentName> bound = new HashSet<>();
		for (ServiceConnection connection : getBoundServiceConnections()) {
			if (data.get(connection) != null) {
				bound.add(data.get(connection).componentNameForBindService);
			}
		}
		return bound;
	}
}
