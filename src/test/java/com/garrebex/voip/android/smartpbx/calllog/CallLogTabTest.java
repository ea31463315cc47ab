/*
 * Drives the History tab of the main screen through the shared App steps. It seeds call log rows,
 * switches between the lists, opens an entry, and uses the long-press menu and the delete screen.
 * It then reads back both the visible rows and the provider's type column. The add-to-contacts
 * checks read the intents that the host records as sent to other apps. Each test starts the app
 * anew with App.start.
 */
package com.garrebex.voip.android.smartpbx.calllog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.altaria.android.ims.call.provider.CallLogContract;
import com.garrebex.voip.android.smartpbx.R;
import com.garrebex.voip.android.smartpbx.client.CallLogDeleteActivity;
import com.garrebex.voip.android.smartpbx.client.CallLogItemActivity;
import com.garrebex.voip.android.smartpbx.client.MainActivity;
import com.garrebex.voip.android.smartpbx.host.AppTestRunner;
import com.garrebex.voip.android.smartpbx.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;
import java.util.List;

/** The History tab of the main screen: the call log lists, an entry's screen and deleting. */
@RunWith(AppTestRunner.class)
public class CallLogTabTest {
	/**
	 * The host drives every step of a test and keeps the intents sent to other apps.
	 */
	private final Host host = new Host();

	@Test
	public void receivedAndDialedCallsHaveTheirOwnListAndTheLastOneShowsAgain() {
		MainActivity main = App.start(host);
		// Dated 40 to 10 minutes ago, so each list, newest first, shows the reverse of the insert
		// order.
		App.call(main, 1, "0311110001", 40);
		App.call(main, 3, "0311110002", 30);
		App.call(main, 2, "0311110003", 20);
		App.call(main, 5, "0311110004", 10);
		Fragment history = App.tab(host, main, App.HISTORY);
		// The default list shows types 1 and 3, newest first.
		assertEquals(Arrays.asList("0311110002", "0311110001"), numbers(history));
		App.click(host, history.getView().findViewById(R.id.sp31_btn_calllog_dialed));
		// The dialed list holds both the outgoing call and the device call.
		assertEquals(Arrays.asList("0311110004", "0311110003"), numbers(history));

		// The app is closed and started again.
		main.finish();
		host.settle(5000);
		main = App.start(host);
		history = App.tab(host, main, App.HISTORY);
		// After a restart the tab opens on the list chosen last.
		assertTrue(((RadioButton) history.getView().findViewById(R.id.sp31_btn_calllog_dialed)).isChecked());
		assertEquals(Arrays.asList("0311110004", "0311110003"), numbers(history));
	}

	@Test
	public void anEntryShowsItsNumbersAndCallsBackMarkingTheMissedCallSeen() {
		MainActivity main = App.start(host);
		App.call(main, 3, "0322220001", 5);
		Fragment history = App.tab(host, main, App.HISTORY);
		// Tapping the only entry opens its screen.
		App.tap(host, list(history), 0);
		Activity item = host.top();
		assertTrue(item instanceof CallLogItemActivity);
		assertTrue(Host.texts(item.getWindow().getDecorView()).contains("0322220001"));

		ListView rows = item.findViewById(android.R.id.list);
		assertEquals(Arrays.asList("0322220001", "Phone", "0322220001", "Add to contacts"), Host.texts(rows));
		// The row at position 1 sends an insert-or-edit intent carrying the number; the row at
		// position 0 puts the number on the keypad.
		App.tap(host, rows, 1);
		// The newest intent sent to another app is the one this tap caused.
		Intent add = host.otherApps.get(host.otherApps.size() - 1);
		assertEquals(Intent.ACTION_INSERT_OR_EDIT, add.getAction());
		assertEquals("0322220001", add.getStringExtra("phone"));

		App.tap(host, rows, 0);
		assertEquals("0322220001", App.keypad(host));
		// Calling back changes the entry's type from 3 to 4.
		assertEquals(4, type("0322220001"));
	}

	@Test
	public void longPressOffersCallBackAddToContactsAndDelete() {
		MainActivity main = App.start(host);
		App.call(main, 3, "0333330001", 5);
		App.call(main, 1, "0333330002", 6);
		Fragment history = App.tab(host, main, App.HISTORY);

		AlertDialog menu = App.longPress(host, list(history), 0);
		// The menu's title is the number, then three items with indexes 0 to 2.
		assertEquals(Arrays.asList("0333330001", "Call", "Add to contacts", "Delete"), Host.texts(menu.getWindow().getDecorView()));
		App.choose(host, menu, 0);
		assertEquals("0333330001", App.keypad(host));
		main = (MainActivity) host.top();	// the dial action starts the main screen anew (FLAG_ACTIVITY_CLEAR_TOP)
		assertEquals(4, type("0333330001"));

		history = App.tab(host, main, App.HISTORY);
		// Position 1 is the older entry, 0333330002; item 1 is Add to contacts.
		App.choose(host, App.longPress(host, list(history), 1), 1);
		Intent add = host.otherApps.get(host.otherApps.size() - 1);
		assertEquals(Intent.ACTION_INSERT_OR_EDIT, add.getAction());
		assertEquals("0333330002", add.getStringExtra("phone"));

		App.choose(host, App.longPress(host, list(history), 1), 2);
		assertEquals(Arrays.asList("0333330001"), numbers(history));
		// A type of -1 means no Calls row is left for the number.
		assertEquals(-1, type("0333330002"));
	}

	@Test
	public void theDeleteScreenRemovesTheCheckedEntriesOnceConfirmed() {
		MainActivity main = App.start(host);
		App.call(main, 2, "0344440001", 30);
		App.call(main, 5, "0344440002", 20);
		App.call(main, 2, "0344440003", 10);
		Fragment history = App.tab(host, main, App.HISTORY);
		App.click(host, history.getView().findViewById(R.id.sp31_btn_calllog_dialed));
		// The main screen's notices are dismissed before its options menu is used.
		App.closeNotice(host);
		// Menu item 2 opens the delete screen, as the next assertion checks.
		shadowOf(main).clickMenuItem(2);
		host.settle(20000);
		Activity delete = host.top();
		assertTrue(delete instanceof CallLogDeleteActivity);

		App.click(host, delete.findViewById(R.id.com0303_checkall));
		ListView list = delete.findViewById(android.R.id.list);
		// Check all, then tap the first row to clear it, which leaves two of the three rows
		// checked.
		App.tap(host, list, 0);
		App.click(host, delete.findViewById(R.id.com0504_btn_delete));
		// The neutral button closes the confirmation without deleting, so all three rows stay.
		App.press(host, App.dialog(delete, 0), DialogInterface.BUTTON_NEUTRAL);
		assertEquals(3, list.getCount());
		App.click(host, delete.findViewById(R.id.com0504_btn_delete));
		// The positive button deletes the two checked rows.
		App.press(host, App.dialog(delete, 0), DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, list.getCount());

		App.click(host, delete.findViewById(R.id.com0504_btn_cancel));
		// Brings the main screen back so that History shows the remaining row.
		host.resumeTop();
		// Outgoing calls and device calls are deleted from their own tables.
		assertEquals(Arrays.asList("0344440003"), numbers(history));
	}

	private int type(String number) {
		Cursor c = host.app.getContentResolver().query(CallLogContract.Calls.CONTENT_URI, new String[] {"type"}, "number=?", new String[] {number}, null);
		// -1 when no row has the number.
		int type = c.moveToFirst() ? c.getInt(0) : -1;
		c.close();
		return type;
	}

	private static List<String> numbers(Fragment history) {
		ListView list = list(history);
		java.util.ArrayList<String> numbers = new java.util.ArrayList<>();
		// Reads only the rows laid out as the list's children.
		for (int i = 0; i < list.getChildCount(); i++) {
			numbers.add(((TextView) list.getChildAt(i).findViewById(R.id.name_text)).getText().toString());
		}
		return numbers;
	}

	private static ListView list(Fragment history) {
		return history.getView().findViewById(android.R.id.list);
	}
}
