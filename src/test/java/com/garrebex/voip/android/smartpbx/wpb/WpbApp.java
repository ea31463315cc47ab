package com.garrebex.voip.android.smartpbx.wpb;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.garrebex.voip.android.smartpbx.host.Host;
import com.google.android.material.tabs.TabLayout;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The app started as a tap on its icon does, and the user's hand on its screens. */
final class WpbApp {
	final Host host = new Host();
	final Activity main;
	private long clock;

	WpbApp() {
		Activity screen = host.startFromIcon();
		main = screen;
		assertTrue("main screen: " + screen, screen != null && screen.getClass().getName().endsWith("smartpbx.client.MainActivity"));
		dismissDialog(main);
	}

	/** Runs the app until the condition holds, failing after maxMillis. */
	void until(String what, long maxMillis, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + maxMillis;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			host.settle(100);
		}
	}

	/** As until, the main looper's clock going with the real one: the call flow's timers run out as on a device. */
	void during(String what, long maxMillis, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + maxMillis;
		clock = clock == 0 ? System.currentTimeMillis() : clock;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			host.settle(100);
			long now = System.currentTimeMillis();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - clock));
			clock = now;
		}
	}

	/** Taps the main screen's tab with the tag (Contacts, Dialer, Calllog, Setting). */
	void tab(String tag) {
		TabLayout tabs = Host.find(main.getWindow().getDecorView(), TabLayout.class);
		for (int i = 0; i < tabs.getTabCount(); i++) {
			TabLayout.Tab tab = tabs.getTabAt(i);
			if (tag.equals(tab.getTag())) {
				View custom = tab.getCustomView();
					(custom != null && custom.hasOnClickListeners() ? custom : tab.view).performClick();
				host.settle(5000);
				return;
			}
		}
		throw new AssertionError("no tab " + tag);
	}

	/** Opens the web phonebook settings as the user does: Settings tab, app settings, web phonebook. */
	Activity openPhonebookSettings() {
		tab("Setting");
		click(host.top(), "pref_app_settings");
		click(host.top(), "pref_wpb_setting");
		Activity screen = host.top();
		assertTrue("phonebook settings: " + screen, screen.getClass().getSimpleName().equals("WebPhoneBookActivity"));
		return screen;
	}

	/** Goes back (the back key) to the main screen. */
	void backToMain() {
		host.resumeTop();
		while (host.top() != main) {
			host.back();
		}
	}

	static Preference pref(Activity screen, String key) {
		PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) ((FragmentActivity) screen)
				.getSupportFragmentManager().findFragmentById(android.R.id.content);
		Preference pref = fragment.findPreference(key);
		assertTrue("no preference " + key, pref != null);
		return pref;
	}

	void click(Activity screen, String key) {
		pref(screen, key).performClick();
		host.settle(5000);
	}

	/** Checks or unchecks a check box as a tap does. */
	void check(Activity screen, String key, boolean checked) {
		CheckBoxPreference pref = (CheckBoxPreference) pref(screen, key);
		if (pref.isChecked() != checked) {
			pref.performClick();
		}
		host.settle(1000);
	}

	/** Enters a text as the preference's edit dialog does on OK. */
	void enter(Activity screen, String key, String text) {
		EditTextPreference pref = (EditTextPreference) pref(screen, key);
		if (pref.callChangeListener(text)) {
			pref.setText(text);
		}
		host.settle(1000);
	}

	/** Chooses a list value as the preference's list dialog does. */
	void choose(Activity screen, String key, String value) {
		ListPreference pref = (ListPreference) pref(screen, key);
		if (pref.callChangeListener(value)) {
			pref.setValue(value);
		}
		host.settle(1000);
	}

	/** The latest dialog showing on the screen, progress dialogs aside, or null. */
	static Dialog dialog(Activity screen) {
		java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			Dialog d = shown.get(i);
			Context c = d.getContext();
			while (c instanceof ContextWrapper && !(c instanceof Activity)) {
				c = ((ContextWrapper) c).getBaseContext();
			}
			if (d.isShowing() && c == screen && !(d instanceof android.app.ProgressDialog)) {
				return d;
			}
		}
		return null;
	}

	/** The message of the dialog showing on the screen ("" when none shows). */
	static String message(Activity screen) {
		Dialog d = dialog(screen);
		TextView view = d == null ? null : d.findViewById(android.R.id.message);
		return view == null ? "" : view.getText().toString().trim();
	}

	/** Taps the positive button of the dialog showing on the screen, if one shows. */
	void dismissDialog(Activity screen) {
		Dialog d = dialog(screen);
		if (d != null) {
			View ok = d.findViewById(android.R.id.button1);
			if (ok != null && ok.getVisibility() == View.VISIBLE) {
				ok.performClick();
			} else {
				d.dismiss();
			}
			host.settle(2000);
		}
	}

	/** Taps the settings screen's store button and waits for the login result. */
	String store(Activity screen) {
		screen.findViewById(android.R.id.button1).performClick();
		until("login result", 20000, () -> message(screen).length() > 0);
		return message(screen);
	}

	/** Web phonebook settings entered and logged in through the settings screen, as a user does. */
	Activity login(WpbServer server, String service, String account, String password) {
		Activity screen = openPhonebookSettings();
		check(screen, "pref_wpb_is_enabled", true);
		choose(screen, "pref_wpb_settings_phonebook_service", service);
		enter(screen, "pref_wpb_server_url", server.address());
		check(screen, "pref_wpb_is_secure", false);
		enter(screen, "pref_wpb_username", account);
		enter(screen, "pref_wpb_password", password);
		store(screen);
		return screen;
	}

	/** Whether a visible text of the view tree contains the text. */
	static boolean shows(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return false;
		}
		if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (shows(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	static Intent view(String uri) {
		return new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(uri));
	}
}
