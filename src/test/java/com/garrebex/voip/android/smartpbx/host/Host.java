package com.garrebex.voip.android.smartpbx.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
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
	/** Intents the app sent to other apps' screens (browser, dialer, mail), in order. */
	public final List<Intent> otherApps = new ArrayList<>();
	/** Intents the app started its own services with, in order. */
	public final List<Intent> startedServices = new ArrayList<>();
	private final Set<Intent> boundIntents = Collections.newSetFromMap(new IdentityHashMap<>());
	/** How the user answers the app's runtime permission requests. */
	public boolean allowPermissions = true;

	public Host() {
		current = this;
		// Android calls onServiceDisconnected only when the service's process dies, not on unbind.
		shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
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

	/** Starts the app from its icon, agreeing to the first start's notes as a new user does; returns the screen on top. */
	public Activity startFromIcon() {
		Activity screen = launch(launcherIntent());
		String launcher = launcherIntent().getComponent().getClassName();
		for (Dialog dialog = ShadowDialog.getLatestDialog(); screen != null && launcher.equals(screen.getClass().getName())
				&& dialog != null && dialog.isShowing(); dialog = ShadowDialog.getLatestDialog()) {
			dialog.findViewById(android.R.id.button1).performClick();	// agrees to the policy, OK to the permissions
			settle(20000);
			screen = top();
		}
		return screen;
	}

	/** The texts the view and the views in it show, in order. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<>();
		if (view.getVisibility() == View.VISIBLE) {
			if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
				texts.add(((TextView) view).getText().toString());
			}
			for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	/** The first view of the type in the view's tree, or null. */
	public static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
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

	/** The back key: finishes the top activity and brings the one under it back (see resumeTop). */
	public Activity back() {
		top().finish();
		return resumeTop();
	}

	/**
	 * Brings the top activity back to the front once those above it have finished (by the back
	 * key or by themselves), handing it the result each of them set when it was started for one.
	 */
	public Activity resumeTop() {
		settle(10000);
		Activity shown = top();
		if (shown == null) {
			return null;
		}
		int at = 0;
		while (activities.get(at).get() != shown) {
			at++;
		}
		List<ActivityController<? extends Activity>> above = activities.subList(at + 1, activities.size());
		if (above.isEmpty()) {
			return shown;	// nothing above it finished: it is in front already
		}
		for (ActivityController<? extends Activity> controller : above) {
			Activity gone = controller.get();
			try {
				shadowOf(shown).receiveResult(gone.getIntent(), shadowOf(gone).getResultCode(), shadowOf(gone).getResultIntent());
			} catch (NullPointerException notForResult) {
				// started without asking for a result
			}
		}
		above.clear();
		activities.get(at).restart().resume();
		settle(10000);
		return top();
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
		boolean worked = endStoppedServices();
		Intent intent;
		while ((intent = shadow.getNextStartedService()) != null) {
			if (!boundIntents.remove(intent)) {	// Robolectric lists bind intents too; a bind starts nothing
				startService(intent);
			}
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
		}
		listRunningServices();
		return worked;
	}

	/**
	 * ActivityManager lists the services the host runs until they stop themselves, as the app's
	 * "is the IMS service running" checks read them.
	 */
	private void listRunningServices() {
		List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
		for (Map.Entry<ComponentName, ServiceController<? extends Service>> entry : services.entrySet()) {
			if (!shadowOf(entry.getValue().get()).isStoppedBySelf()) {
				ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
				info.service = entry.getKey();
				info.started = true;
				running.add(info);
			}
		}
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
	}

	/**
	 * Answers a runtime permission request as the user would, allowing all when allowPermissions.
	 * The request is the permission screen the activity started (a request made while another is
	 * shown gets no screen: Android answers it empty at once); the answer goes back as that
	 * screen's result, which also lets the activity ask again.
	 */
	private void answerPermissions(Intent request) {
		String[] names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
		int[] results = new int[names.length];
		for (int i = 0; i < results.length; i++) {
			if (allowPermissions) {
				shadowOf(app).grantPermissions(names[i]);
			}
			results[i] = allowPermissions ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
		}
		Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
		shadowOf(top()).receiveResult(request, Activity.RESULT_OK, answer);
	}

	private void startActivity(Intent intent) {
		if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
			answerPermissions(intent);
			return;
		}
		ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
		if (info == null) {
			otherApps.add(intent);
			return;	// another app's screen (browser, dialer, mail): the host would show that app
		}
		Activity running = top();
		if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && running != null) {
			// A tap on the icon of a running app brings its task back: the screen on top returns, as after the home key.
			activities.stream().filter(c -> c.get() == running).findFirst().ifPresent(c -> c.pause().stop().restart().resume());
			return;
		}
		boolean clearTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
		boolean reuse = info.activityInfo.launchMode != ActivityInfo.LAUNCH_MULTIPLE || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
		if ((info.activityInfo.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK || clearTop) && bringForward(info.activityInfo.name, intent, reuse)) {
			return;
		}
		Activity previous = top();
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(load(info.activityInfo.name, Activity.class), intent);
		activities.add(controller);
		controller.setup();
		if (previous != null && !previous.isFinishing()) {
			activities.stream().filter(c -> c.get() == previous).findFirst().ifPresent(c -> c.pause().stop());
		}
	}

	/**
	 * A singleTask activity, or one started with FLAG_ACTIVITY_CLEAR_TOP, that runs already is
	 * brought forward as Android does: those above it finish and it gets the intent through
	 * onNewIntent; a standard one without FLAG_ACTIVITY_SINGLE_TOP (not reused) finishes too and
	 * a new one starts.
	 */
	private boolean bringForward(String name, Intent intent, boolean reuse) {
		for (int i = activities.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> controller = activities.get(i);
			if (!controller.get().isFinishing() && controller.get().getClass().getName().equals(name)) {
				boolean onTop = controller.get() == top();
				activities.subList(reuse ? i + 1 : i, activities.size()).forEach(c -> c.get().finish());
				if (!reuse) {
					return false;
				}
				(onTop ? controller.pause() : controller.restart()).newIntent(intent).resume();
				return true;
			}
		}
		return false;
	}

	/** A service that stopped itself ends (onDestroy) once nothing is bound to it, as on Android. */
	private boolean endStoppedServices() {
		Set<ComponentName> bound = ((HostInstrumentation) Shadow.extract(ShadowInstrumentation.getInstrumentation())).boundServices();
		List<ServiceController<? extends Service>> ended = new ArrayList<>();
		services.entrySet().removeIf(e -> shadowOf(e.getValue().get()).isStoppedBySelf() && !bound.contains(e.getKey()) && ended.add(e.getValue()));
		ended.forEach(ServiceController::destroy);
		return !ended.isEmpty();
	}

	private void startService(Intent intent) {
		startedServices.add(intent);
		ServiceController<? extends Service> controller = create(intent);
		if (controller != null) {
			ReflectionHelpers.setField(shadowOf(controller.get()), "selfStopped", false);	// started again
			controller.withIntent(intent).startCommand(0, ++startId);
		}
	}

	/** The app's service for a bind intent, created on first use, and the binder it returns. */
	Pair<ComponentName, IBinder> bind(Intent intent) {
		boundIntents.add(intent);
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
