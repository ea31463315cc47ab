package com.garrebex.voip.android.smartpbx.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.Looper;
import android.util.Pair;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The Android host's part under Robolectric: starts the activities and services the app asks
 * for, binds its services, and runs the main looper until the app has nothing left to do.
 * Needs {@link HostInstrumentation} among the test's shadows.
 */
public final class Host {
	static Host current;

	public final Application app = RuntimeEnvironment.getApplication();
	private final Map<ComponentName, ServiceController<? extends Service>> services = new LinkedHashMap<>();
	private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
	private int startId;
	private final Set<ShadowActivity.PermissionsRequest> answered = new HashSet<>();
	/** How the user answers the app's runtime permission requests. */
	public boolean allowPermissions = true;

	public Host() {
		current = this;
	}

	/** The intent a tap on the launcher icon sends. */
	public Intent launcherIntent() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
		return intent.setClassName(app, info.activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	/** Starts the activity for the intent and follows what it starts until the app settles. */
	public Activity launch(Intent intent) {
		startActivity(intent);
		settle(20000);
		return top();
	}

	/** The activity on top: the last one started that is not finishing. */
	public Activity top() {
		for (int i = activities.size() - 1; i >= 0; i--) {
			Activity activity = activities.get(i).get();
			if (!activity.isFinishing()) {
				return activity;
			}
		}
		return null;
	}

	/** The app's service for the component, if the host has created it. */
	@SuppressWarnings("unchecked")
	public <T extends Service> T service(Class<T> cls) {
		ServiceController<? extends Service> controller = services.get(new ComponentName(app, cls));
		return controller == null ? null : (T) controller.get();
	}

	/**
	 * Runs the main looper, the started services and activities until nothing new happens for a
	 * while (background threads of the app may post work late), or the time is up.
	 */
	public void settle(long maxMillis) {
		long end = System.currentTimeMillis() + maxMillis;
		int quiet = 0;
		while (quiet < 10 && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (step()) {
				quiet = 0;
			} else {
				quiet++;
				sleep(50);
			}
		}
	}

	private boolean step() {
		ShadowApplication shadow = shadowOf(app);
		boolean worked = false;
		Intent intent;
		while ((intent = shadow.getNextStartedService()) != null) {
			startService(intent);
			worked = true;
		}
		while ((intent = shadow.getNextStartedActivity()) != null) {
			startActivity(intent);
			worked = true;
		}
		for (ActivityController<? extends Activity> controller : new ArrayList<>(activities)) {
			Activity activity = controller.get();
			if (activity.isFinishing() && !activity.isDestroyed()) {
				controller.pause().stop().destroy();
				worked = true;
			}
			ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
			if (request != null && answered.add(request)) {
				answerPermissions(activity, request);
				worked = true;
			}
		}
		return worked;
	}

	/** Answers a runtime permission request as the user would, allowing all when allowPermissions. */
	private void answerPermissions(Activity activity, ShadowActivity.PermissionsRequest request) {
		int[] results = new int[request.requestedPermissions.length];
		for (int i = 0; i < results.length; i++) {
			if (allowPermissions) {
				shadowOf(app).grantPermissions(request.requestedPermissions[i]);
			}
			results[i] = allowPermissions ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
		}
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
	}

	private void startActivity(Intent intent) {
		ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
		if (info == null) {
			return;	// another app's screen (browser, dialer, mail): the host would show that app
		}
		Activity previous = top();
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(load(info.activityInfo.name, Activity.class), intent);
		activities.add(controller);
		controller.setup();
		if (previous != null && !previous.isFinishing()) {
			activities.stream().filter(c -> c.get() == previous).findFirst().ifPresent(c -> c.pause().stop());
		}
	}

	private void startService(Intent intent) {
		ServiceController<? extends Service> controller = create(intent);
		if (controller != null) {
			controller.withIntent(intent).startCommand(0, ++startId);
		}
	}

	/** The app's service for a bind intent, created on first use, and the binder it returns. */
	Pair<ComponentName, IBinder> bind(Intent intent) {
		ServiceController<? extends Service> controller = create(intent);
		if (controller == null) {
			return Pair.create(null, null);
		}
		return Pair.create(new ComponentName(app, controller.get().getClass()), controller.get().onBind(intent));
	}

	private ServiceController<? extends Service> create(Intent intent) {
		ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
		if (info == null) {
			return null;
		}
		ComponentName name = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
		ServiceController<? extends Service> controller = services.get(name);
		if (controller == null) {
			controller = Robolectric.buildService(load(info.serviceInfo.name, Service.class), intent);
			services.put(name, controller);
			controller.create();
		}
		return controller;
	}

	private static <T> Class<? extends T> load(String name, Class<T> type) {
		try {
			return Class.forName(name).asSubclass(type);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
