/*
 * Drives the app's start the way a user does, through a Host that launches intents, lets pending
 * work run and reports the top activity, running services and recorded broadcasts. The first test
 * walks the launcher's two agreement dialogs and then checks what the main screen brings up. The
 * second test reaches the main screen once with Screens.firstStart, finishes it and launches
 * again. Each test builds its own Host.
 */
package com.garrebex.voip.android.smartpbx.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.garrebex.voip.android.smartpbx.R;
import com.garrebex.voip.android.smartpbx.client.ConfirmPermissionActivity;
import com.garrebex.voip.android.smartpbx.client.MainActivity;
import com.garrebex.voip.android.smartpbx.client.MainActivityStarter;
import com.garrebex.voip.android.smartpbx.host.AppTestRunner;
import com.garrebex.voip.android.smartpbx.host.Host;
import com.garrebex.voip.android.smartpbx.service.Com050BizService;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;

import app.contacts.groups.DialerFragment;

/** The app's start as a user makes it: the icon, the policy, the starter, the main screen. */
@RunWith(AppTestRunner.class)
public class StartTest {
	@Test
	public void firstStartAsksForTheAgreementThenOpensTheMainScreenWithTheImsServiceUp() {
		Host host = new Host();
		Activity launcher = host.launch(host.launcherIntent());
		assertTrue(launcher instanceof ConfirmPermissionActivity);
		// Dialog 1 must be showing before its positive button is pressed, and dialog 2 is only
		// checked after that press, so this order is part of what is tested.
		assertTrue(Screens.dialog(launcher, 1).isShowing());
		Screens.press(host, launcher, 1, DialogInterface.BUTTON_POSITIVE);
		assertTrue(Screens.dialog(launcher, 2).isShowing());
		Screens.press(host, launcher, 2, DialogInterface.BUTTON_POSITIVE);

		// The cast throws if the top activity is not MainActivity, so it already asserts that
		// accepting both dialogs lands on the main screen.
		MainActivity main = (MainActivity) host.top();
		assertNotNull(host.service(Com050BizService.class));
		// Scans every broadcast recorded by Robolectric's shadow application, so only the presence
		// of READY_ACTION counts, not its order or how often it was sent.
		assertTrue(shadowOf(host.app).getBroadcastIntents().stream()
				.anyMatch(i -> MainActivityStarter.READY_ACTION.equals(i.getAction())));
		// Compared as an exact ordered list: adding, renaming or reordering a tab fails here.
		assertEquals(Arrays.asList("Contacts", "Keypad", "History", "Settings"),
				Host.texts(main.findViewById(R.id.tab_layout)));
		// The keypad page is up.
		Fragment page = Screens.page(main);
		assertTrue(page instanceof DialerFragment);
		// containsAll only requires these labels to be among the page's texts; other keys may be
		// present.
		assertTrue(Host.texts(page.getView()).containsAll(Arrays.asList("1", "0", "#", "Call")));
	}

	@Test
	public void secondStartGoesStraightToTheMainScreen() {
		Host host = new Host();
		MainActivity first = Screens.firstStart(host);
		first.finish();
		// Lets the host run pending work after the finish before the launcher is started again.
		host.settle(20000);

		// No agreement asked again: the launcher hands on at once.
		Activity main = host.launch(host.launcherIntent());
		assertTrue(main instanceof MainActivity);
		// The identity check makes sure a new main activity was created rather than the finished
		// one being reported again.
		assertTrue(main != first);
	}
}
