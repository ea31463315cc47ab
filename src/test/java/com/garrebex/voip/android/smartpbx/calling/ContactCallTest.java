/*
 * Runs end-to-end calls through the local PBX with one device contact installed and checks that
 * the call screen's name field shows that contact's name. The outgoing call goes from the Contacts
 * tab through the contact's detail screen, and the test hangs it up itself. The incoming call is
 * answered from the ringing notification, and the test also checks the foreground notification's
 * title and text.
 */
package com.garrebex.voip.android.smartpbx.calling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.PendingIntent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.altaria.android.ims.call.client.ContactItemActivity;
import com.garrebex.voip.android.smartpbx.R;
import com.garrebex.voip.android.smartpbx.calllog.DeviceContacts;
import com.garrebex.voip.android.smartpbx.host.AppTestRunner;
import com.garrebex.voip.android.smartpbx.host.Host;
import com.garrebex.voip.android.smartpbx.service.SpbxCallService;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Calls with a far party whose number is in the device's contacts: the call screen shows the contact's name. */
@RunWith(AppTestRunner.class)
public class ContactCallTest {
	/**
	 * JUnit builds a new instance for each test, so this runs once per test, and each test adds
	 * the single contact it needs.
	 */
	private final DeviceContacts contacts = DeviceContacts.install();

	@Test
	public void callFromTheContactScreenShowsTheNameAndEndsFromTheScreen() throws Exception {
		contacts.add("Yamada Taro", null, "0312345678");
		try (LocalPbx pbx = new LocalPbx(3000)) {
			CallingApp phone = new CallingApp(pbx);
			phone.tab("Contacts");
			// The helper converts the adapter position into a child index among the visible rows.
			tap(phone, Host.find(phone.top().getWindow().getDecorView(), ListView.class), 1);
			assertTrue(phone.top() instanceof ContactItemActivity);
			// The detail screen's number list is the first child of its container, and its row 0
			// starts the call.
			tap(phone, (ListView) ((ViewGroup) phone.top().findViewById(R.id.com0404_list_container)).getChildAt(0), 0);
			phone.waitFor("talking", 15000, () -> phone.screen() == 53);
			assertEquals("Yamada Taro", name(phone));
			phone.click(R.id.sp53_layout_terminate);
			phone.waitFor("call ended", 5000, phone::idle);
			// The BYE comes from the app's terminate button, and the PBX log must show that it was
			// answered with 200 OK.
			assertTrue(pbx.log("kamailio").contains("reply 200 OK to BYE"));
		}
	}

	@Test
	public void incomingCallFromAContactShowsTheName() throws Exception {
		// The number is stored with hyphens while the caller sends 0312345678, so the name shows
		// only if the app matches numbers without the separators.
		contacts.add("Yamada Taro", null, "03-1234-5678");
		try (LocalPbx pbx = new LocalPbx(4000)) {
			CallingApp phone = new CallingApp(pbx);
			pbx.call("uac", "0312345678");
			phone.waitFor("ringing notice", 10000, () -> IncomingCallTest.ringing(phone.app()) != null);
			((PendingIntent) IncomingCallTest.ringing(phone.app()).extras.getParcelable(Notification.EXTRA_ANSWER_INTENT)).send();
			phone.waitFor("talking", 5000, () -> phone.screen() == 53);
			assertEquals("Yamada Taro", name(phone));
			Notification notice = shadowOf(phone.host.service(SpbxCallService.class)).getLastForegroundNotification();
			assertEquals("Call in progress: Talking with Yamada Taro",
					notice.extras.getString(Notification.EXTRA_TITLE) + ": " + notice.extras.getString(Notification.EXTRA_TEXT));
			// Nothing is tapped here: the far party ends the call on its own, using the 4000 ms
			// given to LocalPbx.
			phone.waitFor("call ended by the far party", 10000, phone::idle);
		}
	}

	private static void tap(CallingApp phone, ListView list, int position) {
		// getChildAt counts only the visible rows, so the first visible position is subtracted.
		// For example, position 1 with first visible 0 is child 1.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
		phone.host.settle(5000);
	}

	private static String name(CallingApp phone) {
		return ((TextView) phone.top().findViewById(R.id.name_text)).getText().toString();
	}
}
