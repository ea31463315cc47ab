package com.garrebex.voip.android.smartpbx.settings;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.TwoStatePreference;
import androidx.recyclerview.widget.RecyclerView;

import com.altaria.android.ims.settings.SettingsStore;
import com.garrebex.voip.android.smartpbx.R;
import com.garrebex.voip.android.smartpbx.host.Host;
import com.google.android.material.tabs.TabLayout;

import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/** Shared steps of the settings tests: start the app as a user does and walk its settings screens. */
final class Screens {
	private Screens() {
	}

	/** Starts the app from its launcher icon, agrees to the first-start notes, and returns on the main screen. */
	static Host startMain() {
		Host host = new Host();
		host.startFromIcon();
		return host;
	}

	/**
	 * Opens the main screen's menu and taps the item with the id; an item this build leaves out
	 * of the menu is tapped as the menu would pass it on, were it shown.
	 */
	static Activity menu(Host host, int id) {
		dismiss(host);
		host.top().findViewById(R.id.sp01_btn_popup_menu).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		MenuItem item = popup.getMenu().findItem(id);
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item != null ? item : new RoboMenuItem(id));
		host.settle(10000);
		return host.top();
	}

	/** Taps the main screen's Settings tab and returns the screen it opens. */
	static Activity settingsTab(Host host) {
		TabLayout tabs = Host.find(host.top().getWindow().getDecorView(), TabLayout.class);
		for (int i = 0; i < tabs.getTabCount(); i++) {
			if ("Setting".equals(tabs.getTabAt(i).getTag())) {
				tabs.getTabAt(i).getCustomView().performClick();
			}
		}
		host.settle(10000);
		return host.top();
	}

	/** The preference of the screen's preference fragment under the key, or null. */
	static <T extends Preference> T pref(Activity screen, String key) {
		for (Fragment fragment : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
			if (fragment instanceof PreferenceFragmentCompat) {
				return ((PreferenceFragmentCompat) fragment).findPreference(key);
			}
		}
		return null;
	}

	/** Whether the checkbox under the key is checked. */
	static boolean checked(Activity screen, String key) {
		return ((TwoStatePreference) pref(screen, key)).isChecked();
	}

	/** The chosen value of the list under the key. */
	static String value(Activity screen, String key) {
		return ((ListPreference) pref(screen, key)).getValue();
	}

	/** Asserts that the screen shows a preference under each key. */
	static void shows(Activity screen, String... keys) {
		for (String key : keys) {
			Preference preference = pref(screen, key);
			if (preference == null || !preference.isVisible()) {
				throw new AssertionError(screen.getClass().getSimpleName() + " does not show " + key);
			}
		}
	}

	/** The row view that shows the preference under the key on the screen's list. */
	static View row(Activity screen, String key) {
		for (Fragment fragment : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
			if (fragment instanceof PreferenceFragmentCompat) {
				RecyclerView list = ((PreferenceFragmentCompat) fragment).getListView();
				int position = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter()).getPreferenceAdapterPosition(key);
				return list.findViewHolderForAdapterPosition(position).itemView;
			}
		}
		return null;
	}

	/** Taps row number position of the top screen's list and returns the screen then on top. */
	static Activity tapRow(Host host, int position) {
		ListView list = Host.find(host.top().getWindow().getDecorView(), ListView.class);
		shadowOf(list).populateItems();
		shadowOf(list).performItemClick(position);
		host.settle(10000);
		return host.top();
	}

	/** Taps the preference under the key on the top screen and returns the screen then on top. */
	static Activity tap(Host host, String key) {
		Preference preference = pref(host.top(), key);
		if (preference == null) {
			throw new AssertionError("no preference " + key + " on " + host.top().getClass().getSimpleName());
		}
		preference.performClick();
		host.settle(10000);
		return host.top();
	}

	/** Sets the preference as the user does on its widget or dialog (a checkbox tap, a list choice). */
	static void set(Preference preference, Object value) {
		if (preference instanceof TwoStatePreference) {
			if (((TwoStatePreference) preference).isChecked() != (Boolean) value) {
				preference.performClick();
			}
		} else if (preference instanceof ListPreference) {
			ListPreference list = (ListPreference) preference;
			choose(list, list.findIndexOfValue((String) value));
		} else {
			throw new IllegalArgumentException(preference.getClass().getName());
		}
	}

	/** Taps the preference under the key, types the text into its dialog and presses OK. */
	static void enter(Host host, String key, String text) {
		tap(host, key);
		Dialog dialog = ShadowDialog.getLatestDialog();
		Host.find(dialog.getWindow().getDecorView(), EditText.class).setText(text);
		ok(host);
	}

	/** Presses the positive button of the dialog on top of the screen and returns the screen then on top. */
	static Activity ok(Host host) {
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
		host.settle(10000);
		return host.top();
	}

	/** Chooses the list entry at the index as the list's dialog does. */
	static void choose(ListPreference list, int index) {
		String value = list.getEntryValues()[index].toString();
		if (list.callChangeListener(value)) {
			list.setValue(value);
		}
	}

	/** Cancels the dialogs shown over the screen, as the back key does. */
	static void dismiss(Host host) {
		for (int round = 0; round < 10; round++) {
			Dialog showing = null;
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				showing = dialog.isShowing() ? dialog : showing;
			}
			if (showing == null) {
				return;
			}
			showing.cancel();
			host.settle(10000);
		}
	}

	/**
	 * Leaves the top screen, forgets what the preference widgets keep on their own (the default
	 * shared preferences), and opens the screen again through the entry under the key on the
	 * screen below: what it shows then comes from the settings store.
	 */
	static Activity reopen(Host host, String key) {
		host.back();
		clearPreferences(host);
		return tap(host, key);
	}

	/** Forgets what the preference widgets keep on their own (the default shared preferences). */
	static void clearPreferences(Host host) {
		SettingsStore.clearPreferences(host.app);
	}
}
