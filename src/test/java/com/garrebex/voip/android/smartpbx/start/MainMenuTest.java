/*
 * Drives the main screen's popup menu as a user would. openMenu clicks the menu button and picks
 * up the latest popup, and choose finds an item by title and fires the popup's click listener. One
 * test checks which items are present and that Settings opens the settings screen. The other
 * checks that Exit asks first: cancelling leaves the activity and service running, and confirming
 * stops the service and finishes the activity.
 */
package com.garrebex.voip.android.smartpbx.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.Menu;
import android.widget.PopupMenu;

import com.garrebex.voip.android.smartpbx.R;
import com.garrebex.voip.android.smartpbx.client.MainActivity;
import com.garrebex.voip.android.smartpbx.host.AppTestRunner;
import com.garrebex.voip.android.smartpbx.host.Host;
import com.garrebex.voip.android.smartpbx.service.Com050BizService;
import com.garrebex.voip.android.smartpbx.setting.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The main screen's menu: Settings, Exit, and the record item behind its flag. */
@RunWith(AppTestRunner.class)
public class MainMenuTest {
	@Test
	public void menuHoldsSettingsAndExitButNoRecordItemWhileItsFlagIsOff() {
		Host host = new Host();
		MainActivity main = Screens.firstStart(host);
		List<String> titles = new ArrayList<>();
		// Collects every title so the test can check which items are present and which are absent.
		Menu menu = openMenu(host, main).getMenu();
		for (int i = 0; i < menu.size(); i++) {
			titles.add(menu.getItem(i).getTitle().toString());
		}
		assertTrue(titles.containsAll(List.of("Settings", "Exit")));
		// The record item's label comes from resources and stays hidden while its flag is off.
		assertFalse(titles.contains(host.app.getString(R.string.com9901_label)));

		choose(host, main, "Settings");
		assertTrue(host.top() instanceof SettingActivity);
	}

	@Test
	public void exitAsksThenStopsTheImsServiceAndClosesTheApp() {
		Host host = new Host();
		MainActivity main = Screens.firstStart(host);
		Com050BizService service = host.service(Com050BizService.class);

		choose(host, main, "Exit");
		// The confirmation is the CommonDialogFragment under id 100, and its first text is the
		// title.
		AlertDialog confirm = (AlertDialog) Screens.dialog(main, 100);
		assertEquals("Exit", Host.texts(confirm.getWindow().getDecorView()).get(0));
		// The negative button must leave both the activity and the IMS service untouched.
		Screens.press(host, main, 100, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(main.isFinishing());
		assertFalse(shadowOf(service).isStoppedBySelf());

		choose(host, main, "Exit");
		Screens.press(host, main, 100, DialogInterface.BUTTON_POSITIVE);
		// Moves the main looper's clock on by 2500 ms, so work the exit posts with a delay up to
		// that length runs before settle.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		host.settle(20000);
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertTrue(main.isFinishing());
	}

	private static PopupMenu openMenu(Host host, MainActivity main) {
		main.findViewById(R.id.sp01_btn_popup_menu).performClick();
		host.settle(5000);
		// Robolectric keeps the most recently shown PopupMenu, which is the one this click opened.
		return ShadowPopupMenu.getLatestPopupMenu();
	}

	/** Opens the menu and taps the item with the title. */
	private static void choose(Host host, MainActivity main, String title) {
		PopupMenu popup = openMenu(host, main);
		Menu menu = popup.getMenu();
		for (int i = 0; i < menu.size(); i++) {
			// contentEquals compares the String with the item's CharSequence title by content.
			if (title.contentEquals(menu.getItem(i).getTitle())) {
				// Calls the popup's listener directly instead of clicking a view, as a menu tap
				// would.
				shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(menu.getItem(i));
				host.settle(20000);
				return;
			}
		}
		// Fails the test when no item carries the title.
		throw new AssertionError("no menu item " + title);
	}
}
