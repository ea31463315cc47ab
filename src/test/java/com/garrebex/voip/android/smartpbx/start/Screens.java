package com.garrebex.voip.android.smartpbx.start;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.garrebex.voip.android.smartpbx.R;

import com.garrebex.voip.android.smartpbx.client.ConfirmPermissionActivity;
import com.garrebex.voip.android.smartpbx.client.MainActivity;
import com.garrebex.voip.android.smartpbx.host.Host;


/** The user's steps of the start shared by this package's tests. */
final class Screens {
	private Screens() {
	}

	/** The dialog the activity shows under the id (CommonDialogFragment's tag), or null. */
	static Dialog dialog(Activity activity, int id) {
		DialogFragment fragment = (DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager()
				.findFragmentByTag(activity.getClass().getSimpleName() + ":dialog:" + id);
		return fragment == null ? null : fragment.getDialog();
	}

	/** Presses a button (DialogInterface.BUTTON_*) of the activity's dialog and lets the app work. */
	static void press(Host host, Activity activity, int id, int button) {
		((AlertDialog) dialog(activity, id)).getButton(button).performClick();
		host.settle(20000);
	}

	/**
	 * A first start: taps the icon, accepts the policy and the permission notes, and returns the
	 * main screen, its prompt for the account settings put away with the back key.
	 */
	static MainActivity firstStart(Host host) {
		Activity launcher = host.launch(host.launcherIntent());
		press(host, launcher, 1, DialogInterface.BUTTON_POSITIVE);
		press(host, launcher, 2, DialogInterface.BUTTON_POSITIVE);
		MainActivity main = (MainActivity) host.top();
		dialog(main, 1).cancel();
		host.settle(5000);
		return main;
	}

	/** The fragment of the main screen's current tab (the pager's page), or null. */
	static Fragment page(MainActivity main) {
		ViewPager2 pager = main.findViewById(R.id.tab_content_pager);
		return main.getSupportFragmentManager().findFragmentByTag("f" + pager.getCurrentItem());
	}

	static boolean isLauncher(Activity activity) {
		return activity instanceof ConfirmPermissionActivity;
	}
}
