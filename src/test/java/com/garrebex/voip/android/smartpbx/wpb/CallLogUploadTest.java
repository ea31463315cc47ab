/*
 * Tests the upload of recorded calls to the web phonebook server, driven through the app as a user
 * would drive it. Each test logs in with WpbApp, records calls through the provider that
 * ServiceLocator returns, and opens the Calllog tab. It then checks what the server received and
 * what is left in the local store, using storedCalls, which sums both lists of the CallLogStore.
 * The second test closes the server before recording, so every upload fails and the scheduled
 * retry alarms can be fired by hand. The third points the app at a Replies server whose canned XML
 * accepts one record and rejects the other.
 */
package com.garrebex.voip.android.smartpbx.wpb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.altaria.android.ims.call.provider.CallInfo;
import com.altaria.android.ims.call.provider.CallInfoProvider;
import com.garrebex.voip.android.smartpbx.host.AppTestRunner;
import com.garrebex.voip.android.smartpbx.provider.CallLogStore;
import com.garrebex.voip.android.smartpbx.server.WpbException;
import com.garrebex.voip.android.smartpbx.server.WpbUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.calling.CommonUtil;
import config.ConfigKeys;
import locator.ServiceLocator;

/** Job: the call log is uploaded to the web phonebook, and what the server took is deleted. */
@RunWith(AppTestRunner.class)
public class CallLogUploadTest {
	/** Records a call as the call flow does at its end. */
	static void recordCall(Context ctx, int type, String number, long durationMillis) {
		CallInfo call = new CallInfo(type);
		call.setNumber(number);
		// Subtracting 600000 ms dates the call ten minutes before now.
		call.setDate(System.currentTimeMillis() - 600000);
		// The duration is in milliseconds, and the upload reports whole seconds; see the 65999
		// case in the first test.
		call.setDuration(durationMillis);
		((CallInfoProvider) ServiceLocator.get(8)).insert(ctx, call);
	}

	static int storedCalls(Context ctx) {
		CallLogStore store = (CallLogStore) ServiceLocator.get(9);
		// Zero means neither list holds a record, which the tests take as the sign that the server
		// took everything.
		return store.getAllCallLogs(ctx).size() + store.getWModeCallLogs(ctx).size();
	}

	@Test
	public void callLogTabUploadsAndDeletesWhatTheServerTook() throws Exception {
		try (WpbServer server = new WpbServer()) {
			WpbApp app = new WpbApp();
			app.login(server, "WebD", "user01", "pass01");
			app.dismissDialog(app.host.top());
			app.backToMain();
			Context ctx = app.host.app;
			recordCall(ctx, 2, "0312345678", 65999);	// outgoing, answered
			recordCall(ctx, 3, "09011112222", 0);		// missed

			app.tab("Calllog");
			// Polls for up to 20 s, letting the app run between checks, until both records have
			// left the store.
			app.until("upload", 20000, () -> storedCalls(ctx) == 0);
			List<String> history = server.history();
			assertEquals(2, history.size());
			// The two records may arrive in either order, so the outgoing one is picked out by its
			// number.
			JSONObject outgoing = new JSONObject(history.get(0).contains("0312345678") ? history.get(0) : history.get(1));
			// The outgoing call, recorded as type 2, is sent as category 1.
			assertEquals(1, outgoing.getInt("category"));
			// 65999 ms is sent as 65, not 66, so the seconds are truncated.
			assertEquals(65, outgoing.getInt("duration"));
			assertEquals("user01", outgoing.getString("loginId"));
		}
	}

	@Test
	public void failedUploadIsRetriedWithDoublingDelayUpToTheLimit() throws Exception {
		WpbApp app;
		// The try block ends before any call is recorded, so the server is closed and every upload
		// below fails.
		try (WpbServer server = new WpbServer()) {
			app = new WpbApp();
			app.login(server, "WebD", "user01", "pass01");
			app.dismissDialog(app.host.top());
			app.backToMain();
		}
		// The server is gone now.
		Context ctx = app.host.app;
		// 200 s caps the retry delay: doubling from 60 s gives 60, 120 and then 240 s, which is
		// cut to 200 s, the three delays checked below.
		CommonUtil.setDefaultSettingInt(ctx, ConfigKeys.WPB_TIMEOUT, 200);	// longest delay, s
		recordCall(ctx, 1, "0312345678", 30000);
		String error = WpbUtil.getCallLogErrorMessage(ctx, WpbException.ErrorCode.EC9014, true);

		// Clears earlier toasts so that only the upload's failure counts.
		ShadowToast.reset();
		app.tab("Calllog");
		ShadowAlarmManager alarms = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));
		for (long delay : new long[] {60000, 120000, 200000}) {
			app.until("failed upload", 20000, () -> ShadowToast.shownToastCount() > 0);
			assertEquals(error, ShadowToast.getTextOfLatestToast());
			ShadowToast.reset();
			ShadowAlarmManager.ScheduledAlarm retry = retryAlarm(alarms);
			long in = retry.triggerAtTime - System.currentTimeMillis();
			// The time left is a little under the full delay because the test ran between
			// scheduling and now; for a delay of 60000 the check accepts 50001 to 60000 ms.
			assertTrue("retry in " + in + " ms, expected " + delay, in <= delay && in > delay - 10000);
			// Firing the alarm runs the retry at once instead of waiting for its time.
			alarms.fireAlarm(retry);
		}
		// The third retry fails too and must not schedule a fourth.
		app.until("last failed upload", 20000, () -> ShadowToast.shownToastCount() > 0);
		assertNull("no retry after the third", retryAlarm(alarms));
		// The call that never got through stays stored.
		assertEquals(1, storedCalls(ctx));
	}

	@Test
	public void rejectedRecordsStayAndAreNotRetried() throws Exception {
		try (WpbServer server = new WpbServer(); Replies replies = new Replies()) {
			WpbApp app = new WpbApp();
			app.login(server, "WebD", "user01", "pass01");
			app.dismissDialog(app.host.top());
			app.backToMain();
			Context ctx = app.host.app;
			// The URL is set after login, so only the uploads go to the Replies server, not the
			// login.
			CommonUtil.setDefaultSettingString(ctx, ConfigKeys.WPB_SERVER_URL, replies.address());
			recordCall(ctx, 2, "0312345678", 10000);	// record id 0: outgoing calls come first
			recordCall(ctx, 1, "09011112222", 20000);	// record id 1
			// The reply accepts record 0, the outgoing call, and rejects record 1, the incoming
			// call.
			replies.reply("<response><records><record id=\"0\" result=\"OK\"/><record id=\"1\" result=\"NG\"/></records></response>");

			ShadowToast.reset();
			app.tab("Calllog");
			app.until("upload", 20000, () -> ShadowToast.shownToastCount() > 0);
			assertEquals(WpbUtil.getCallLogErrorMessage(ctx, WpbException.ErrorCode.EC9073, true), ShadowToast.getTextOfLatestToast());
			CallLogStore store = (CallLogStore) ServiceLocator.get(9);
			assertEquals(0, store.getWModeCallLogs(ctx).size());
			// The accepted record is gone, and the rejected incoming call is the first entry left.
			assertEquals("09011112222", store.getAllCallLogs(ctx).get(0).getNumber());
			// A rejection by the server schedules no retry, unlike the connection failure in the
			// test above.
			assertNull(retryAlarm(shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE))));
		}
	}

	/**
	 * Returns the first scheduled alarm whose PendingIntent's saved intent has an action ending in
	 * WPB_RETRY_UPLOAD, or null. String.valueOf turns a null action into "null", so such an alarm
	 * just fails to match instead of throwing.
	 */
	private static ShadowAlarmManager.ScheduledAlarm retryAlarm(ShadowAlarmManager alarms) {
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			if (alarm.operation != null && String.valueOf(shadowOf(alarm.operation).getSavedIntent().getAction()).endsWith("WPB_RETRY_UPLOAD")) {
				return alarm;
			}
		}
		return null;
	}
}
