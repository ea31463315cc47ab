/*
 * Checks how the app's Firebase messaging service handles data pushes. Each test starts the app
 * and stores the account, then builds a data message from key/value pairs with deliver, which
 * hands it to a freshly created SpbxFirebaseMessagingService and lets the host run. A call push
 * must add a call-log row and start Com050BizService with the push's send time. An empty push must
 * record, start and show nothing. A voicemail push must post its notification and set the
 * voicemail flag without touching the call log.
 */
package com.garrebex.voip.android.smartpbx.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garrebex.voip.android.smartpbx.host.AppTestRunner;
import com.garrebex.voip.android.smartpbx.host.Host;
import com.garrebex.voip.android.smartpbx.service.Com050BizService;
import com.garrebex.voip.android.smartpbx.service.SpbxFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.calling.CommonUtil;
import config.ConfigAccessor;
import config.ConfigKeys;

/** Push messages from Firebase, delivered to the app's messaging service as the host does. */
@RunWith(AppTestRunner.class)
public class IncomingPushTest {

	@Test
	public void callPushRecordsTheCallAndStartsTheImsService() throws Exception {
		Host host = new Host();
		PushRig.start(host);
		PushRig.account(host.app);
		PushRig.pushEnabled(host.app, true);
		// Services started before the push are skipped later by slicing the list from this count.
		int started = host.startedServices.size();

		// The time field carries whole seconds only, so the send time is cut to seconds and set 3
		// s back: 1700000000123 ms gives 1699999997 s, then 1699999997000 ms, a value that can
		// come back unchanged as push_time.
		long sent = (System.currentTimeMillis() / 1000 - 3) * 1000;
		deliver(host, "caller", "0311112222", "time", time(sent), "X-Call-Type", "normal", "X-Call-Identifier", "call-0001");

		List<String[]> log = PushRig.callLog(host.app);
		assertEquals(1, log.size());
		assertEquals("0311112222", log.get(0)[0]);
		assertEquals("call-0001", log.get(0)[1]);
		assertEquals("-1", log.get(0)[2]);	// its responder not looked up yet
		assertTrue(Long.parseLong(log.get(0)[4]) < 0);	// waiting for its call
		Intent start = null;
		// Of the services started by the push, the last one whose cause extra is "push" is kept.
		for (Intent intent : host.startedServices.subList(started, host.startedServices.size())) {
			if ("push".equals(intent.getStringExtra("cause"))) {
				start = intent;
			}
		}
		assertEquals(Com050BizService.class.getName(), start.getComponent().getClassName());
		assertEquals(sent, start.getLongExtra("push_time", 0));
		assertTrue(host.service(Com050BizService.class) != null);
	}

	@Test
	public void voicemailPushNotifiesAndEmptyPushIsIgnored() throws Exception {
		Host host = new Host();
		PushRig.start(host);
		PushRig.account(host.app);
		CommonUtil.setSettingBoolean(host.app, ConfigAccessor.CALL_GROUP, ConfigKeys.VOICE_MAIL_ENABLED, true);
		NotificationManager notifications = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
		int started = host.startedServices.size();
		// Notifications shown before the pushes are counted, so each check looks only at the
		// change.
		int shown = shadowOf(notifications).getAllNotifications().size();
		String now = time(System.currentTimeMillis());

		// The spbx_empty_push key must make the service drop the message before it logs a call,
		// starts a service or posts a notification.
		deliver(host, "spbx_empty_push", "yes", "caller", "0311112222", "time", now);
		assertEquals(0, PushRig.callLog(host.app).size());
		assertEquals(started, host.startedServices.size());
		assertEquals(shown, shadowOf(notifications).getAllNotifications().size());

		// The gcm.n.* keys give the message a notification part, so title and body reach the app
		// the way Firebase sends them.
		deliver(host, "vmpush", "true", "caller", "0311112222", "time", now,
				"gcm.n.e", "1", "gcm.n.title", "Voicemail", "gcm.n.body", "A new voice message");
		List<Notification> all = shadowOf(notifications).getAllNotifications();
		assertEquals(shown + 1, all.size());
		assertEquals("A new voice message", String.valueOf(all.get(all.size() - 1).extras.getCharSequence(Notification.EXTRA_TEXT)));
		// The voicemail push also sets this default setting to 1.
		assertEquals(1, CommonUtil.getDefaultSettingInt(host.app, ConfigKeys.VOICE_MAIL_EXISTS));
		assertEquals(0, PushRig.callLog(host.app).size());
	}

	/** Hands a data message (key, value, ...) to the app's messaging service. */
	private static void deliver(Host host, String... keyValues) {
		Bundle bundle = new Bundle();
		bundle.putString("from", "000000000000");
		bundle.putString("google.message_id", "0:" + System.nanoTime());
		// Arguments are read in pairs, so an odd count throws on the missing value.
		for (int i = 0; i < keyValues.length; i += 2) {
			bundle.putString(keyValues[i], keyValues[i + 1]);
		}
		Robolectric.buildService(SpbxFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(bundle));
		// Lets the work the service started run for up to 5 s before the caller checks its
		// effects.
		host.settle(5000);
	}

	/** The push's time field (yyyyMMddHHmmssZ). */
	private static String time(long millis) {
		// Locale.US keeps the digits ASCII; Z writes the default time zone's offset, e.g. +0000.
		return new SimpleDateFormat("yyyyMMddHHmmssZ", Locale.US).format(new Date(millis));
	}
}
