/*
 * Taps each main-screen tab after a first start and checks the page it shows, using Screens.page
 * to read the pager's current fragment. The fourth tab opens the settings screen rather than a
 * page. A second test turns permissions off and checks the notice on the contacts page.
 */
package com.garrebex.voip.android.smartpbx.start;

import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.garrebex.voip.android.smartpbx.R;
import com.garrebex.voip.android.smartpbx.client.MainActivity;
import com.garrebex.voip.android.smartpbx.host.AppTestRunner;
import com.garrebex.voip.android.smartpbx.host.Host;
import com.garrebex.voip.android.smartpbx.setting.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.contacts.groups.DialerFragment;
import app.contacts.groups.WCallLogFragment;
import ui.ContactGroupsFragment;

/** The main screen's tabs, each tapped as a user does. */
@RunWith(AppTestRunner.class)
public class MainTabsTest {
	@Test
	public void eachTabShowsItsPage() {
		Host host = new Host();
		MainActivity main = Screens.firstStart(host);
		// Tabs 0 to 2 are pages in the pager, and tab 3 is Settings.
		TabLayout tabs = main.findViewById(R.id.tab_layout);

		Fragment contacts = tap(host, main, tabs, 0);
		assertTrue(contacts instanceof ContactGroupsFragment);
		// With no contacts and no calls, each page shows its empty text.
		assertTrue(Host.texts(contacts.getView()).contains("No contacts"));

		Fragment history = tap(host, main, tabs, 2);
		assertTrue(history instanceof WCallLogFragment);
		assertTrue(Host.texts(history.getView()).contains("No calls"));

		// Goes back to the dialer after the other pages, so switching works in both directions.
		assertTrue(tap(host, main, tabs, 1) instanceof DialerFragment);

		// The Settings tab opens the settings screen instead of a page.
		tabs.getTabAt(3).getCustomView().performClick();
		// Waits for the settings screen to come up before checking the top activity.
		host.settle(20000);
		assertTrue(host.top() instanceof SettingActivity);
	}

	@Test
	public void contactsTabWithoutContactsAccessSaysSo() {
		Host host = new Host();
		// Must be set before the first start, so that contacts access is refused from the outset.
		host.allowPermissions = false;
		MainActivity main = Screens.firstStart(host);
		Fragment contacts = tap(host, main, main.findViewById(R.id.tab_layout), 0);
		assertTrue(Host.texts(contacts.getView()).contains("Allow access to contacts to see them here."));
	}

	private static Fragment tap(Host host, MainActivity main, TabLayout tabs, int index) {
		// Clicks the tab's view as a user would, rather than selecting it in code.
		tabs.getTabAt(index).view.performClick();
		host.settle(20000);
		return Screens.page(main);
	}
}
