package com.garrebex.voip.android.smartpbx.calllog;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.altaria.android.ims.call.provider.CallInfo;
import com.altaria.android.ims.call.provider.CallInfoProvider;
import com.google.android.material.tabs.TabLayout;
import com.garrebex.voip.android.smartpbx.R;
import com.garrebex.voip.android.smartpbx.client.MainActivity;
import com.garrebex.voip.android.smartpbx.host.Host;
import com.garrebex.voip.android.smartpbx.provider.CallLogStore;

import org.robolectric.shadows.ShadowAlertDialog;


import app.contacts.groups.DialerFragment;
import app.contacts.groups.IntentActions;

import locator.ServiceLocator;

/** The user's steps shared by this package's tests. */
final class App {
	static final int CONTACTS = 0, KEYPAD = 1, HISTORY = 2;

	private App() {
	}

	/** Taps the icon and, on a first start, accepts the policy and the permission notes: the main screen. */
	static MainActivity start(Host host) {
		Activity launcher = host.launch(host.launcherIntent());
		for (int id = 1; id <= 2; id++) {
			if (dialog(launcher, id) != null) {
				press(host, dialog(launcher, id), DialogInterface.BUTTON_POSITIVE);
			}
		}
		return (MainActivity) host.top();
	}

	/**
	 * Sends the main screen's notices away with the back key: the one that the account is not set
	 * up (it shows again on each return to the main screen), and the information one (2 or 3) that
	 * the IMS service's first network check brings when its phonebook-state broadcast finds the
	 * main screen in front; that check is awaited first.
	 */
	static void closeNotice(Host host) {
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end && shadowOf(host.app)
				.getBroadcastIntents().stream().noneMatch(i -> IntentActions.ACTION_WPB_STATE_CHANGED.equals(i.getAction())); ) {
			host.settle(100);
		}
		host.settle(5000);
		for (int id = 1; id <= 3; id++) {
			Dialog notice = dialog(host.top(), id);
			if (notice != null && notice.isShowing()) {
				notice.cancel();
				host.settle(5000);
			}
		}
	}

	/** Adds a call to the app's call log as the end of a call does; type 5 = a device call. */
	static void call(Context context, int type, String number, long minutesAgo) {
		CallInfo info = new CallInfo(type);
		info.setNumber(number);
		info.setDate(System.currentTimeMillis() - minutesAgo * 60000);
		if (type == 5) {
			CallLogStore.insertWModeRecord(context, info);
		} else {
			((CallInfoProvider) ServiceLocator.get(8)).insert(context, info);
		}
	}

	/** Taps a tab of the main screen; returns its page. */
	static Fragment tab(Host host, MainActivity main, int index) {
		((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(index).view.performClick();
		host.settle(20000);
		return page(main);
	}

	/** The fragment of the main screen's current tab (the pager's page). */
	static Fragment page(MainActivity main) {
		ViewPager2 pager = main.findViewById(R.id.tab_content_pager);
		return main.getSupportFragmentManager().findFragmentByTag("f" + pager.getCurrentItem());
	}

	/** The number the keypad shows; fails unless a main screen is on top with its Keypad tab. */
	static String keypad(Host host) {
		if (!(host.top() instanceof MainActivity) || !(page((MainActivity) host.top()) instanceof DialerFragment)) {
			throw new AssertionError("not on the keypad: " + host.top());
		}
		return ((TextView) host.top().findViewById(R.id.sp21_dial_field)).getText().toString();
	}

	/** The dialog the activity shows under the id (CommonDialogFragment's tag), or null. */
	static Dialog dialog(Activity activity, int id) {
		DialogFragment fragment = (DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager()
				.findFragmentByTag(activity.getClass().getSimpleName() + ":dialog:" + id);
		return fragment == null ? null : fragment.getDialog();
	}

	static void press(Host host, Dialog dialog, int button) {
		((AlertDialog) dialog).getButton(button).performClick();
		host.settle(20000);
	}

	/** The row view of the list's item at the position (the list may have scrolled). */
	static View row(ListView list, int position) {
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Taps the list's item at the position. */
	static void tap(Host host, ListView list, int position) {
		list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
		host.settle(20000);
	}

	/** Long-presses the list's item at the position: the context menu that shows, or null. */
	static AlertDialog longPress(Host host, ListView list, int position) {
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		row(list, position).performLongClick();
		host.settle(5000);
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		return menu == before ? null : menu;
	}

	/** Picks the item of a context menu or list dialog. */
	static void choose(Host host, AlertDialog menu, int item) {
		shadowOf(menu).clickOnItem(item);
		host.settle(20000);
	}

	static void click(Host host, View view) {
		view.performClick();
		host.settle(20000);
	}
}
