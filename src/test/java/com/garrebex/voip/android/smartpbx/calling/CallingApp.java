package com.garrebex.voip.android.smartpbx.calling;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.altaria.android.ims.call.client.CallActivity;
import com.garrebex.voip.android.smartpbx.R;
import com.garrebex.voip.android.smartpbx.host.Host;
import com.garrebex.voip.android.smartpbx.service.SpbxCallService;
import com.google.android.material.tabs.TabLayout;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.call.view.CallIntents;

/** The app under the calling tests: started from the launcher, its account on the local PBX. */
public final class CallingApp {
	public final Host host = new Host();
	public final LocalPbx pbx;
	private long clock;

	/** Starts the app as a first-time user does, enters the PBX account and waits for the registration. */
	public CallingApp(LocalPbx pbx) throws Exception {
		this.pbx = pbx;
		host.startFromIcon();
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			dialog.findViewById(android.R.id.button1).performClick();	// "Settings needed": to the settings
			host.settle(5000);
		}
		if (System.getenv("CALLING_LOG") != null) {
			org.robolectric.shadows.ShadowLog.stream = System.out;
			new app.ims.service.SettingsHandler(host.app).setString("beagle", 1114113, "verbose");
		}
		pbx.configure(host.app);
		clock = System.nanoTime();
		waitFor("registered at the PBX", 20000, () -> !contactsQuietly().isEmpty());
	}

	String contactsQuietly() {
		try {
			return pbx.contacts();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Runs the app until the condition holds; fails after maxMillis. The main looper's clock goes
	 * with the real one, so the app's timers run out as on a device.
	 */
	public void waitFor(String what, long maxMillis, BooleanSupplier condition) {
		long start = System.nanoTime();
		while (!condition.getAsBoolean()) {
			if (run() - start > maxMillis * 1000000L) {
				throw new AssertionError("not " + what + " within " + maxMillis + " ms");
			}
		}
	}

	/** Runs the app for a while as time goes by. */
	public void pass(long millis) {
		long start = System.nanoTime();
		while (run() - start < millis * 1000000L) {
			// running
		}
	}

	private long run() {
		host.settle(100);
		long now = System.nanoTime();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - clock));
		clock = now;
		return now;
	}

	public Context app() {
		return host.app;
	}

	public Activity top() {
		return host.top();
	}

	/** Calls the number as the app's screens do (dialer, contacts, favourites): the call screen with IMS_CALL. */
	public Activity call(String number) {
		return host.launch(new Intent(CallIntents.actionCall, Uri.parse("tel:" + number), host.app, CallActivity.class));
	}

	/** The part of the call screen that shows: 51 calling, 52 ringing, 53 talking, 54 ended; 0 none. */
	public int screen() {
		Activity top = host.top();
		if (!(top instanceof CallActivity)) {
			return 0;
		}
		int[] parts = {R.id.sp51, R.id.sp52, R.id.sp53, R.id.sp54};
		for (int i = 0; i < parts.length; i++) {
			View part = top.findViewById(parts[i]);
			if (part != null && part.isShown()) {
				return 51 + i;
			}
		}
		return 0;
	}

	/** Opens the main screen's tab with the tag (Dialer, Calllog, Contacts, Setting) as a tap on it does. */
	public void tab(String tag) {
		TabLayout tabs = Host.find(host.top().getWindow().getDecorView(), TabLayout.class);
		for (int i = 0; i < tabs.getTabCount(); i++) {
			if (tag.equals(tabs.getTabAt(i).getTag())) {
				View custom = tabs.getTabAt(i).getCustomView();
				(custom.hasOnClickListeners() ? custom : tabs.getTabAt(i).view).performClick();
				host.settle(5000);
				return;
			}
		}
		throw new AssertionError("no tab " + tag);
	}

	/** No call: the call screen and the call service have ended. */
	public boolean idle() {
		return screen() == 0 && host.service(SpbxCallService.class) == null;
	}

	/** Clicks the view of the top screen. */
	public void click(int id) {
		View view = host.top().findViewById(id);
		if (view == null || !view.isEnabled()) {
			throw new AssertionError("no enabled view " + host.top().getResources().getResourceEntryName(id) + " on " + host.top());
		}
		view.performClick();
		host.settle(200);
	}
}
