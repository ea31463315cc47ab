/*
 * Checks the favourites view of the Contacts tab. Each phone data row is first made a favourite
 * through the app's own CallLogContract provider, keyed by the device data row id and its number.
 * The test then removes one favourite with the long-press menu and another on the
 * FavoritesDeleteActivity screen, reading the list's displayed numbers after each step.
 */
package com.garrebex.voip.android.smartpbx.calllog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.altaria.android.ims.call.client.FavoritesDeleteActivity;
import com.altaria.android.ims.call.provider.CallLogContract;
import com.garrebex.voip.android.smartpbx.R;
import com.garrebex.voip.android.smartpbx.client.MainActivity;
import com.garrebex.voip.android.smartpbx.host.AppTestRunner;
import com.garrebex.voip.android.smartpbx.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The favourites of the Contacts tab: their list, removing one, and the delete screen. */
@RunWith(AppTestRunner.class)
public class FavoritesTest {
	private final Host host = new Host();
	private final DeviceContacts contacts = DeviceContacts.install();

	@Test
	public void favouritesAreRemovedOneByOneOrTickedOnTheDeleteScreen() {
		contacts.add("Alice Able", "acct", "0311112222", "09011112222");
		contacts.add("Bob Baker", "acct", "0322223333");
		// Each line is "id|number". The mimetype literal is the phone type, so three phone rows
		// give three favourites. "\\|" escapes the bar, which split would otherwise read as regex
		// alternation.
		for (String phone : contacts.rows("data", "_id || '|' || data1", "mimetype = 'vnd.android.cursor.item/phone_v2'").split("\n")) {
			ContentValues values = new ContentValues();
			values.put("phone_id", phone.split("\\|")[0]);
			values.put("phone_num", phone.split("\\|")[1]);
			host.app.getContentResolver().insert(CallLogContract.FavoritesContract.CONTENT_URI, values);
		}
		MainActivity main = App.start(host);
		Fragment tab = App.tab(host, main, App.CONTACTS);
		App.click(host, tab.getView().findViewById(R.id.contact_favorite));
		ListView list = tab.getView().findViewById(android.R.id.list);
		assertEquals(Arrays.asList("0311112222", "09011112222", "0322223333"), numbers(list));

		// Position 1 is 09011112222. Choosing item 1, "Remove from favourites", leaves two
		// numbers.
		List<String> menu = Host.texts(App.longPress(host, list, 1).getWindow().getDecorView());
		assertEquals(Arrays.asList("Call", "Remove from favourites", "View contact", "Edit contact"), menu);
		App.choose(host, org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog(), 1);
		assertEquals(Arrays.asList("0311112222", "0322223333"), numbers(list));

		App.closeNotice(host);
		// Options menu item id 3 opens the delete screen.
		shadowOf(main).clickMenuItem(3);
		host.settle(20000);
		Activity delete = host.top();
		assertTrue(delete instanceof FavoritesDeleteActivity);
		// Check all ticks both remaining rows, and tapping row 1 unticks 0322223333. Confirming
		// therefore deletes only 0311112222.
		App.click(host, delete.findViewById(R.id.com0303_checkall));
		App.tap(host, delete.findViewById(android.R.id.list), 1);
		App.click(host, delete.findViewById(R.id.com0303_btn_delete));
		App.press(host, App.dialog(delete, 0), DialogInterface.BUTTON_POSITIVE);
		App.click(host, delete.findViewById(R.id.com0303_btn_cancel));
		// Resuming the main screen makes the tab's list reload, so the deletion shows.
		host.resumeTop();
		assertEquals(Arrays.asList("0322223333"), numbers(tab.getView().findViewById(android.R.id.list)));
	}

	private static List<String> numbers(ListView list) {
		List<String> numbers = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Reads every adapter position, not just the rows laid out on screen.
			numbers.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.sp50_display)).getText().toString());
		}
		return numbers;
	}
}
