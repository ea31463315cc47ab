/*
 * Drives the app's Contacts tab under Robolectric against an in-memory contacts provider. Each
 * test seeds contacts through DeviceContacts, starts the main screen, switches to the Contacts tab
 * and then taps, long-presses or picks menu items through the App helpers, which let the Host
 * settle queued work. Results are checked in three places: the text the screens render (read
 * through list adapters or Host.texts), the provider's own tables, and the intents handed to other
 * apps. The two private helpers find the tab's list and turn its adapter rows into strings.
 */
package com.garrebex.voip.android.smartpbx.calllog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.altaria.android.ims.call.client.ContactItemActivity;
import com.garrebex.voip.android.smartpbx.R;
import com.garrebex.voip.android.smartpbx.client.MainActivity;
import com.garrebex.voip.android.smartpbx.host.AppTestRunner;
import com.garrebex.voip.android.smartpbx.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The Contacts tab of the main screen on the device's contacts. */
@RunWith(AppTestRunner.class)
public class ContactsTabTest {
	/**
	 * Both are instance fields, so JUnit gives each test method a fresh host and a fresh, empty
	 * provider database.
	 */
	private final Host host = new Host();
	private final DeviceContacts contacts = DeviceContacts.install();

	@Test
	public void contactsAreListedUnderTheirInitialsAndFoundBySearch() {
		contacts.add("Bob Baker", "acct", "0322223333");
		contacts.add("alice Able", "acct", "0311112222");
		contacts.add("Anna Ash", null, "0333334444");
		contacts.add("8 Eight", null, "0344445555");
		Fragment tab = App.tab(host, App.start(host), App.CONTACTS);
		// Section titles are separate adapter rows, so 4 contacts give 7 rows. The name starting
		// with a digit comes first, under "Phone". The order inside "A" ignores case: "alice Able"
		// comes before "Anna Ash", although plain byte order would put the lowercase name last.
		assertEquals(Arrays.asList("Phone", "8 Eight", "A", "alice Able", "Anna Ash", "B", "Bob Baker"), rows(list(tab)));

		((SearchView) tab.getView().findViewById(R.id.sp11_search_view)).setQuery("an", false);
		// Lets the filtered query finish before the list is read. Only "Anna Ash" starts with
		// "an". The filter path of DeviceContacts matches display_name by prefix with LIKE, which
		// ignores ASCII case.
		host.settle(5000);
		assertEquals(Arrays.asList("A", "Anna Ash"), rows(list(tab)));
	}

	@Test
	public void aContactShowsItsNumbersAndIsStarredAndItsNumberMadeAFavourite() {
		// Two numbers give two phone data rows, plus one name row, under a single raw contact.
		long alice = contacts.add("Alice Able", "acct", "0311112222", "09011112222");
		MainActivity main = App.start(host);
		Fragment tab = App.tab(host, main, App.CONTACTS);
		// Position 0 is the "A" section title, so position 1 is the contact itself.
		App.tap(host, list(tab), 1);
		Activity item = host.top();
		assertTrue(item instanceof ContactItemActivity);
		// The contact screen is opened on the contact URI built from the id that add returned.
		assertEquals(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, alice), item.getIntent().getData());
		// Every number shows "Mobile" because DeviceContacts stores TYPE_MOBILE in data2 for each
		// data row. The account type appears because add sets it whenever an account name is
		// given.
		assertEquals(Arrays.asList("Alice Able", "com.google", "acct", "Mobile", "0311112222", "Mobile", "09011112222"),
				Host.texts(item.getWindow().getDecorView()));

		App.click(host, item.findViewById(R.id.com0404_star));
		// The star writes straight to the contacts table, read back as one line per contact. A
		// second click must clear it again.
		assertEquals("1\n", contacts.rows("contacts", "starred", null));
		App.click(host, item.findViewById(R.id.com0404_star));
		assertEquals("0\n", contacts.rows("contacts", "starred", null));

		// The numbers list is the first child of the container, and position 1 in it is the second
		// number.
		ListView numbers = (ListView) ((android.view.ViewGroup) item.findViewById(R.id.com0404_list_container)).getChildAt(0);
		AlertDialog menu = App.longPress(host, numbers, 1);
		assertEquals(Arrays.asList("09011112222", "Add to favourites"), Host.texts(menu.getWindow().getDecorView()));
		App.choose(host, menu, 0);
		// The menu now offers removal, which shows the favourite was stored.
		assertEquals(Arrays.asList("09011112222", "Remove from favourites"), Host.texts(App.longPress(host, numbers, 1).getWindow().getDecorView()));

		host.back();
		// The favourites button swaps the child fragment held in contact_content, so the list is
		// read from that fragment and not from the tab's own list.
		App.click(host, tab.getView().findViewById(R.id.contact_favorite));
		Fragment favorites = tab.getChildFragmentManager().findFragmentById(R.id.contact_content);
		assertEquals(Arrays.asList("Alice Able", "Mobile", "09011112222"), Host.texts(favorites.getView()));
	}

	@Test
	public void longPressOffersToViewCallWithAChoiceOfNumbersAndEdit() {
		long alice = contacts.add("Alice Able", "acct", "0311112222", "09011112222");
		MainActivity main = App.start(host);
		Fragment tab = App.tab(host, main, App.CONTACTS);
		// Position 1 is the contact below its "A" title. In the menu's texts the contact name
		// comes first, so the options are View contact 0, Call 1, Edit 2.
		AlertDialog menu = App.longPress(host, list(tab), 1);
		assertEquals(Arrays.asList("Alice Able", "View contact", "Call", "Edit"), Host.texts(menu.getWindow().getDecorView()));

		App.choose(host, menu, 2);
		// Intents for other apps are collected in host.otherApps, and the last one is the one just
		// sent.
		Intent edit = host.otherApps.get(host.otherApps.size() - 1);
		assertEquals(Intent.ACTION_EDIT, edit.getAction());
		assertEquals(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, alice), edit.getData());

		// Call on a contact with two numbers opens a picker listing both. Choosing 1 picks
		// 09011112222.
		App.choose(host, App.longPress(host, list(tab), 1), 1);
		AlertDialog picker = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(2, picker.getListView().getCount());
		App.choose(host, picker, 1);
		assertEquals("09011112222", App.keypad(host));
		main = (MainActivity) host.top();	// the dial action starts the main screen anew (FLAG_ACTIVITY_CLEAR_TOP)

		// The add item of the options menu opens the contacts app's new contact screen.
		tab = App.tab(host, main, App.CONTACTS);
		App.closeNotice(host);
		// Options menu item id 2 is the add item.
		shadowOf(main).clickMenuItem(2);
		// Gives the click time to send its intent before the last one is read.
		host.settle(5000);
		Intent add = host.otherApps.get(host.otherApps.size() - 1);
		assertEquals(Intent.ACTION_INSERT, add.getAction());
		assertEquals(ContactsContract.Contacts.CONTENT_URI, add.getData());
	}

	private static ListView list(Fragment tab) {
		// Each test reads the list anew from the tab's current view, since the view can be
		// rebuilt.
		return tab.getView().findViewById(android.R.id.list);
	}

	/** The texts of the list's rows in order, as its adapter shows them: section titles and contact names. */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			// A null convertView makes the adapter build a fresh row for each position. A row
			// shows either its section title or a contact name, chosen by whether the title view
			// is visible.
			View row = list.getAdapter().getView(i, null, list);
			View header = row.findViewById(R.id.sp11_textv_titlename);
			rows.add(((TextView) (header.getVisibility() == View.VISIBLE ? header : row.findViewById(R.id.sp11_textv_contactname))).getText().toString());
		}
		return rows;
	}
}
