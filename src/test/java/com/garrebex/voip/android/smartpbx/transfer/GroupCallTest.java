/*
 * Each test starts a LocalPbx, builds a Phone on it and starts a scripted caller process with
 * pbx.call, then polls the app's group call notification. The first test checks how the title and
 * text are formatted, then waits until both the notice and SpbxCallService are gone after the
 * caller gives up. The second test answers through the notice's content intent and waits for the
 * talking screen and then idle. Both tests end by requiring the caller process to exit with status
 * 0 within 5 s, so a scenario that fails on the PBX side also fails the test.
 */
package com.garrebex.voip.android.smartpbx.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.garrebex.voip.android.smartpbx.R;
import com.garrebex.voip.android.smartpbx.calling.LocalPbx;
import com.garrebex.voip.android.smartpbx.host.AppTestRunner;
import com.garrebex.voip.android.smartpbx.service.SpbxCallService;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.text.MessageFormat;
import java.util.concurrent.TimeUnit;

/** A call to the app's call group (P-N-RepNo names the group's number): notified as a group call, answered from the notice. */
@RunWith(AppTestRunner.class)
public class GroupCallTest {
	@Test
	public void groupCallIsNotifiedWithCallerAndGroupUntilTheMemberGivesUp() throws Exception {
		try (LocalPbx pbx = new LocalPbx(8000)) {
			Phone phone = new Phone(pbx);
			Process member = pbx.call("uac_group", "0312345678");	// cancels after 8 s
			phone.waitFor("the group call notice", 10000, () -> groupNotice(phone) != null);
			Notification notice = groupNotice(phone);
			Context app = phone.top();
			// The title is formatted with the caller's number.
			assertEquals(MessageFormat.format(app.getString(R.string.notify_title_group_call), "0312345678"),
					String.valueOf(notice.extras.getCharSequence(Notification.EXTRA_TITLE)));
			// The text is formatted with a different number from the title's, so swapping the two
			// in the app fails here.
			assertEquals(MessageFormat.format(app.getString(R.string.notify_text_group_call), "0359990000"),
					String.valueOf(notice.extras.getCharSequence(Notification.EXTRA_TEXT)));
			// Both conditions must hold together, so a notice that is cleared while the call
			// service still runs keeps the test waiting.
			phone.waitFor("the notice gone with the group call", 15000, () -> groupNotice(phone) == null && phone.host().service(SpbxCallService.class) == null);
			assertTrue(member.waitFor(5, TimeUnit.SECONDS));
			assertEquals(0, member.exitValue());
		}
	}

	@Test
	public void groupCallIsAnsweredFromTheNoticeAndTheMemberHangsUp() throws Exception {
		try (LocalPbx pbx = new LocalPbx(4000)) {
			Phone phone = new Phone(pbx);
			Process member = pbx.call("uac_group_answer", "0312345678");	// hangs up 4 s after the answer
			phone.waitFor("the group call notice", 10000, () -> groupNotice(phone) != null);
			// Sending the PendingIntent fires the same action that a tap on the notice would.
			groupNotice(phone).contentIntent.send();	// the notice's accept action
			phone.waitFor("talking", 10000, () -> phone.screen() == 53);
			// Answering must also cancel the notice, not just open the call screen.
			assertEquals(null, groupNotice(phone));
			phone.waitFor("call ended by the member", 10000, phone::idle);
			assertTrue(member.waitFor(5, TimeUnit.SECONDS));
			assertEquals(0, member.exitValue());
		}
	}

	/**
	 * Looks the notice up by the drawable id used as its notification id, and gets null when none
	 * is posted, which the waits read as the notice being gone.
	 */
	private static Notification groupNotice(Phone phone) {
		return shadowOf((NotificationManager) phone.top().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(R.drawable.receive_group_call);
	}
}
