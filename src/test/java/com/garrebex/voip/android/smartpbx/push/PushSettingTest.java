package com.garrebex.voip.android.smartpbx.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.work.WorkInfo;

import com.altaria.android.ims.call.CallbackBridge.StringIds;
import com.altaria.android.ims.call.setting.PushCallActivity;
import com.garrebex.voip.android.smartpbx.host.AppTestRunner;
import com.garrebex.voip.android.smartpbx.host.Host;
import com.garrebex.voip.android.smartpbx.setting.AppSettingActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import app.calling.CommonUtil;
import config.ConfigKeys;

/** Push calls on and off from the app settings (PushCallActivity, PushCallSettingTask). */
@RunWith(AppTestRunner.class)
public class PushSettingTest {

	@Test
	public void pushOnThenOffRegistersAndConfirms() throws Exception {
		Host host = new Host();
		try (PushRig.Stub push = new PushRig.Stub("push_server.py")) {
			Activity settings = openSettings(host, push.address("/push"));
			PushRig.issueToken(host.app, "token-A");

			choose(host, settings, "true");
			clickDialog(host, DialogInterface.BUTTON_POSITIVE);	// the "turn push calls on?" question
			assertTrue(PushRig.await(host, 10000, () -> PushRig.isPushEnabled(host.app)));
			List<JSONObject> sent = push.requests();
			assertEquals(2, sent.size());
			assertRequest(sent.get(0), "register", "on", "token-A");
			assertRequest(sent.get(1), "get", "on", "token-A");

			choose(host, host.resumeTop(), "false");
			assertTrue(PushRig.await(host, 10000, () -> !PushRig.isPushEnabled(host.app)));
			sent = push.requests();
			assertEquals(4, sent.size());
			assertRequest(sent.get(2), "register", "off", "nothing");
			assertRequest(sent.get(3), "get", "off", "nothing");
		}
	}

	@Test
	public void pushOnFailsWithoutTokenAndWhenTheServerRefuses() throws Exception {
		Host host = new Host();
		try (PushRig.Scripted server = new PushRig.Scripted()) {
			Activity settings = openSettings(host, server.address());

			// No token from Play services: the error shows, nothing is sent, push stays off.
			choose(host, settings, "true");
			clickDialog(host, DialogInterface.BUTTON_POSITIVE);
			assertFalse(errorShown(host).isEmpty());
			clickDialog(host, DialogInterface.BUTTON_NEGATIVE);
			assertTrue(server.bodies.isEmpty());

			// The server refuses the registration: its error shows, push stays off.
			PushRig.issueToken(host.app, "token-A");
			server.json("register", 200, "error");
			choose(host, host.resumeTop(), "true");
			clickDialog(host, DialogInterface.BUTTON_POSITIVE);
			assertEquals(host.app.getString(StringIds.errorRegistration()), errorShown(host));
			assertEquals(1, server.bodies.size());
			clickDialog(host, DialogInterface.BUTTON_NEGATIVE);
			assertFalse(PushRig.isPushEnabled(host.app));
		}
	}

	/** Starts the app, sets the account and the push server, and opens the app settings screen. */
	static Activity openSettings(Host host, String server) {
		PushRig.start(host);
		// the start's own push-setting run (ON_BOOT, no account yet) ends before the account is set
		assertTrue(PushRig.await(host, 15000, () -> done(host, "FCMPPushCallService") && done(host, "SendPushCallSettingService")));
		PushRig.account(host.app);
		CommonUtil.setDefaultSettingString(host.app, ConfigKeys.PUSH_CALL_SERVER, server);
		return host.launch(new Intent(host.app, AppSettingActivity.class));
	}

	/** The app has run work under the tag and none of it is waiting or running. */
	static boolean done(Host host, String tag) {
		List<WorkInfo> infos = PushRig.work(host, tag);
		return !infos.isEmpty() && infos.stream().allMatch(info -> info.getState().isFinished());
	}

	/** Picks an entry of the push-call list as its dialog does. */
	static void choose(Host host, Activity settings, String value) {
		for (Fragment fragment : ((AppCompatActivity) settings).getSupportFragmentManager().getFragments()) {
			if (fragment instanceof PreferenceFragmentCompat) {
				ListPreference pref = ((PreferenceFragmentCompat) fragment).findPreference("pref_push_call");
				if (pref.callChangeListener(value)) {
					pref.setValue(value);
				}
			}
		}
		host.settle(3000);
	}

	static void clickDialog(Host host, int button) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(host.top() instanceof PushCallActivity && dialog.isShowing());
		((AlertDialog) dialog).getButton(button).performClick();
		host.settle(3000);
	}

	/** The message of PushCallActivity's error dialog (the one with only a close button), once it shows. */
	static String errorShown(Host host) {
		PushRig.await(host, 10000, () -> message(ShadowDialog.getLatestDialog()).length() > 0);
		return message(ShadowDialog.getLatestDialog());
	}

	private static String message(Dialog dialog) {
		if (!(dialog instanceof AlertDialog) || !dialog.isShowing()
				|| ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).getVisibility() == android.view.View.VISIBLE) {
			return "";
		}
		TextView message = dialog.findViewById(android.R.id.message);
		return message == null ? "" : message.getText().toString();
	}

	static void assertRequest(JSONObject request, String method, String pushflag, String pushid) throws Exception {
		assertEquals(method, request.getString("method"));
		assertEquals(pushflag, request.getString("pushflag"));
		assertEquals(pushid, request.getString("pushid"));
	}
}
