/*
 * Tests GroupListActivity for the contacts of one Google account. The @Before method registers
 * account "acct", adds three contacts, a "Sales" group holding Alice and a presence status on Bob,
 * then starts the app once. The screen shows a list of group buttons and a member list. The
 * helpers click a button built from the adapter, read button labels and member names, pick options
 * menu items by id, and read each button's colour row from the app's ProviderContract. The checks
 * cover the counts on each button, the last selection shown again after reopening, recreation, and
 * adding, editing, colouring and deleting groups.
 */
package com.garrebex.voip.android.smartpbx.calllog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.altaria.android.ims.call.client.AddGroupActivity;
import com.altaria.android.ims.call.client.AddUnRegGroupActivity;
import com.altaria.android.ims.call.client.EditGroupActivity;
import com.altaria.android.ims.call.client.GroupButtonColorActivity;
import com.altaria.android.ims.call.client.GroupListActivity;
import com.altaria.android.ims.call.provider.ProviderContract;
import com.garrebex.voip.android.smartpbx.R;
import com.garrebex.voip.android.smartpbx.host.AppTestRunner;
import com.garrebex.voip.android.smartpbx.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The groups screen. Nothing in the app opens it (no tab, menu item or resolver method names it),
 * so it is opened as its manifest entry allows, after a first start.
 */
@RunWith(AppTestRunner.class)
public class GroupsTest {
	private final Host host = new Host();
	private final DeviceContacts contacts = DeviceContacts.install();
	/**
	 * Kept for the expected colour rows and the group setup.
	 */
	private long alice, bob, sales;

	@Before
	public void contactsOfTheAccount() {
		shadowOf(AccountManager.get(host.app)).addAccount(new Account("acct", "com.google"));
		alice = contacts.add("Alice Able", "acct", "0311112222");
		bob = contacts.add("Bob Baker", "acct", "0322223333");
		contacts.add("Carol Cook", "acct", "0333334444");
		sales = contacts.group("Sales", "acct", alice);
		// Bob becomes the one "Waiting" contact.
		contacts.presence(bob);
		App.start(host);
	}

	@Test
	public void eachButtonListsItsMembersAndTheLastOneShowsAgain() {
		Activity groups = open();
		// Unregistered numbers counts Bob and Carol, the contacts in no group. Button positions
		// are: All 0, Waiting 1, Sales 2, Unregistered 3.
		assertEquals(Arrays.asList("All contacts(3)", "Waiting(1)", "Sales(1)", "Unregistered numbers(2)"), buttons(groups));
		assertEquals(Arrays.asList("Alice Able", "Bob Baker", "Carol Cook"), members(groups));
		assertEquals(Arrays.asList("Bob Baker"), select(groups, 1));
		assertEquals(Arrays.asList("Bob Baker", "Carol Cook"), select(groups, 3));
		assertEquals(Arrays.asList("Alice Able"), select(groups, 2));
		// Each button has its colour row, the default colour 8 until one is chosen.
		assertEquals("-1|8\n-3|8\n" + sales + "|8\n-2|8\n", colours());

		groups.finish();
		host.settle(5000);
		// Sales was the last button chosen, so reopening the screen lists its member again.
		assertEquals(Arrays.asList("Alice Able"), members(open()));
	}

	@Test
	public void theGroupsShowAgainAfterARotation() {
		open().recreate();
		host.settle(20000);
		assertEquals(Arrays.asList("All contacts(3)", "Waiting(1)", "Sales(1)", "Unregistered numbers(2)"), buttons(host.top()));
	}

	@Test
	public void groupsAreAddedEditedColouredAndDeleted() {
		Activity groups = open();
		// Menu item id 2 adds a group, saved under the account "acct".
		assertTrue(menu(groups, 2) instanceof AddGroupActivity);
		name(host.top(), R.id.newgroup_edit_name, R.id.newgroup_button_create, "Team");
		assertEquals("Team|acct\n", contacts.rows("groups", "title, account_name", "title = 'Team'"));

		// After Team is added, position 4 is Unregistered. Newcomers then takes its members, Bob
		// and Carol, and moves Unregistered to position 5.
		select(groups, 4);
		Activity unregistered = menu(groups, 1);
		assertTrue(unregistered instanceof AddUnRegGroupActivity);
		assertEquals("acct", unregistered.getIntent().getStringExtra("account_name"));
		name(unregistered, R.id.newgroup_edit_name, R.id.newgroup_button_create, "Newcomers");
		assertEquals(Arrays.asList("Bob Baker", "Carol Cook"), select(groups, 4));

		select(groups, 2);
		Activity edit = menu(groups, 3);
		assertTrue(edit instanceof EditGroupActivity);
		// Tapping row 3 of the edit list adds Bob, as the member list checked below shows.
		// Unregistered drops to 0.
		App.tap(host, edit.findViewById(android.R.id.list), 3);
		name(edit, R.id.editgroup_edit_name, R.id.editgroup_button_update, "Sales EU");
		assertEquals(Arrays.asList("Alice Able", "Bob Baker"), members(groups));
		assertEquals(Arrays.asList("All contacts(3)", "Waiting(1)", "Sales EU(2)", "Team(0)", "Newcomers(2)", "Unregistered numbers(0)"), buttons(groups));

		Activity colour = menu(groups, 5);
		assertTrue(colour instanceof GroupButtonColorActivity);
		GridView palette = colour.findViewById(R.id.groupcolor_colorGridView);
		// Palette item 3 becomes Sales' stored colour 3.
		palette.performItemClick(palette.getChildAt(3), 3, 3);
		App.click(host, colour.findViewById(R.id.groupcolor_button_update));
		host.resumeTop();
		assertTrue(colours().contains(sales + "|3\n"));

		menu(groups, 4);
		App.press(host, ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("", contacts.rows("groups", "title", "title = 'Sales EU'"));
		// Alice was only in Sales EU, so she becomes unregistered and that count becomes 1.
		assertEquals(Arrays.asList("All contacts(3)", "Waiting(1)", "Team(0)", "Newcomers(2)", "Unregistered numbers(1)"), buttons(groups));
	}

	private Activity open() {
		return host.launch(new Intent(host.app, GroupListActivity.class));
	}

	/** Picks the options menu item; returns the screen on top then. */
	private Activity menu(Activity groups, int item) {
		// clickMenuItem takes the item's id. The 20 second settle lets a started screen come up
		// before the top is read.
		shadowOf(groups).clickMenuItem(item);
		host.settle(20000);
		return host.top();
	}

	/** Types the name into the field, saves, and comes back to the groups screen. */
	private void name(Activity screen, int field, int save, String name) {
		((EditText) screen.findViewById(field)).setText(name);
		App.click(host, screen.findViewById(save));
		host.resumeTop();
	}

	private List<String> select(Activity groups, int button) {
		ListView list = groups.findViewById(R.id.group_list);
		// Builds the button row from the adapter and clicks its button view, so the button need
		// not be on screen.
		App.click(host, list.getAdapter().getView(button, null, list).findViewById(R.id.group_button));
		return members(groups);
	}

	private static List<String> buttons(Activity groups) {
		ListView list = groups.findViewById(R.id.group_list);
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Joins the texts of a button row and drops newlines, so a label split over several
			// views or lines reads as one string, such as "Sales(1)".
			texts.add(String.join("", Host.texts(list.getAdapter().getView(i, null, list))).replace("\n", ""));
		}
		return texts;
	}

	private static List<String> members(Activity groups) {
		ListView list = groups.findViewById(R.id.group_contactlist);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Positions whose item id is -1 are skipped, leaving only the member rows.
			if (list.getItemIdAtPosition(i) != -1) {
				names.add(Host.texts(list.getAdapter().getView(i, null, list).findViewById(R.id.grouplist_textv_contactname)).get(0));
			}
		}
		return names;
	}

	private String colours() {
		StringBuilder text = new StringBuilder();
		// Sorting by _id gives the colour rows in the order they were inserted.
		try (Cursor c = host.app.getContentResolver().query(ProviderContract.ButtonColor.CONTENT_URI, new String[] {"group_id", "color"}, null, null, "_id")) {
			while (c.moveToNext()) {
				text.append(c.getLong(0)).append('|').append(c.getInt(1)).append('\n');
			}
		}
		return text.toString();
	}
}
