/*
 * Has the far party call the app through the local PBX and handles the call from the incoming-call
 * notification. One test waits while the phone rings, answers with the notification's answer
 * intent, and lets the far party hang up. The other declines with the decline intent and checks
 * that the notification is gone. Both require the sipp process to end within five seconds with
 * exit value 0, and the first checks the call log row's type, number and a duration of at least
 * one second.
 */
package com.garrebex.voip.android.smartpbx.calling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Person;
import android.content.Context;
import android.database.Cursor;

import com.altaria.android.ims.call.provider.CallLogContract;
import com.garrebex.voip.android.smartpbx.host.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.concurrent.TimeUnit;

/** Calls from a far party to the app through the PBX: the ringing notification, answer and reject. */
@RunWith(AppTestRunner.class)
public class IncomingCallTest {
	@Test
	public void ringsIsAnsweredAndTheFarPartyHangsUp() throws Exception {
		try (LocalPbx pbx = new LocalPbx(4000)) {
			CallingApp phone = new CallingApp(pbx);
			Process far = pbx.call("uac", "0312345678");
			phone.waitFor("ringing notice", 10000, () -> ringing(phone.app()) != null);
			// With no contact installed, the notification names the caller by the bare number.
			assertEquals("0312345678", String.valueOf(((Person) ringing(phone.app()).extras.getParcelable(Notification.EXTRA_CALL_PERSON)).getName()));
			phone.pass(9000);	// rings a while before the user answers
			((PendingIntent) ringing(phone.app()).extras.getParcelable(Notification.EXTRA_ANSWER_INTENT)).send();
			phone.waitFor("talking", 5000, () -> phone.screen() == 53);
			// The far party hangs up on its own, using the 4000 ms given to LocalPbx, so no tap is
			// needed.
			phone.waitFor("call ended by the far party", 10000, phone::idle);
			assertTrue(far.waitFor(5, TimeUnit.SECONDS));
			assertEquals(0, far.exitValue());
			try (Cursor log = phone.app().getContentResolver().query(CallLogContract.Calls.CONTENT_URI,
					new String[] {"type", "number", "duration"}, null, null, null)) {
				log.moveToFirst();
				// The test expects type 1 for this answered incoming call; the missed call in
				// InCallControlsTest is type 3.
				assertEquals(1, log.getInt(0));
				assertEquals("0312345678", log.getString(1));
				assertTrue("duration " + log.getInt(2), log.getInt(2) >= 1);
			}
		}
	}

	@Test
	public void rejectedFromTheRingingNotice() throws Exception {
		try (LocalPbx pbx = new LocalPbx(4000)) {
			CallingApp phone = new CallingApp(pbx);
			Process far = pbx.call("uac_rejected", "0312345678");
			phone.waitFor("ringing notice", 10000, () -> ringing(phone.app()) != null);
			((PendingIntent) ringing(phone.app()).extras.getParcelable(Notification.EXTRA_DECLINE_INTENT)).send();
			phone.waitFor("call ended", 10000, phone::idle);
			assertTrue(far.waitFor(5, TimeUnit.SECONDS));
			assertEquals(0, far.exitValue());
			// After the decline, the ringing notification must have been removed, not replaced.
			assertEquals(null, ringing(phone.app()));
		}
	}

	/** The incoming-call notification (id 4102), null when none shows. */
	static Notification ringing(Context context) {
		// The shadow NotificationManager returns the notification currently posted under id 4102,
		// or null.
		return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(4102);
	}
}
