package com.garrebex.voip.android.smartpbx.transfer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.garrebex.voip.android.client.push.call.PushCallUtils;
import com.garrebex.voip.android.smartpbx.calling.CallingApp;
import com.garrebex.voip.android.smartpbx.calling.LocalPbx;
import com.garrebex.voip.android.smartpbx.host.Host;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app on the local PBX (the calling tests' CallingApp: started from the launcher and
 * registered) and the steps the transfer tests take on its screens.
 */
final class Phone {
	final LocalPbx pbx;
	private final CallingApp app;

	Phone(LocalPbx pbx) throws Exception {
		this.pbx = pbx;
		app = new CallingApp(pbx);
		// the first start's push call question (asked when the main screen next shows) answered
		PushCallUtils.setConfirmDone(host().app, true);
	}

	/**
	 * The app in the forbiz mode (1), where the settings list the service-code screens; stored as
	 * the mode selection screen stores it, since each start stores the SmartPBX mode (2), which
	 * drops them.
	 */
	static Phone forBiz(LocalPbx pbx) throws Exception {
		Phone phone = new Phone(pbx);
		com.altaria.android.ims.call.ComApplication.saveMode(phone.top(), 1);
		return phone;
	}

	Host host() {
		return app.host;
	}

	void waitFor(String what, long maxMillis, BooleanSupplier condition) {
		app.waitFor(what, maxMillis, condition);
	}

	void pass(long millis) {
		app.pass(millis);
	}

	Activity top() {
		return app.top();
	}

	/** Opens the main screen's tab (Dialer, Calllog, Contacts, Setting). */
	void tab(String tag) {
		app.tab(tag);
	}

	void click(int id) {
		app.click(id);
	}

	/** Calls the number from the app's screens (the call screen with IMS_CALL). */
	Activity call(String number) {
		return app.call(number);
	}

	/** The part of the call screen that shows: 51 calling, 52 ringing, 53 talking, 54 ended; 0 none. */
	int screen() {
		return app.screen();
	}

	/** No call: the call screen and the call service have ended. */
	boolean idle() {
		return app.idle();
	}

	/** The preference of the top screen under the key. */
	@SuppressWarnings("unchecked")
	<T extends Preference> T pref(String key) {
		for (Fragment fragment : ((FragmentActivity) top()).getSupportFragmentManager().getFragments()) {
			if (fragment instanceof PreferenceFragmentCompat && ((PreferenceFragmentCompat) fragment).findPreference(key) != null) {
				return (T) ((PreferenceFragmentCompat) fragment).findPreference(key);
			}
		}
		throw new AssertionError("no preference " + key + " on " + top());
	}

	/** Taps the preference of the top screen under the key (the string resource's value). */
	void tap(int keyId) {
		tap(top().getString(keyId));
	}

	void tap(String key) {
		pref(key).performClick();
		host().settle(2000);
	}

	/** Taps the button of the dialog that shows (android.R.id.button1 = OK, button3 = neutral). */
	void answer(int button) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog == null || !dialog.isShowing()) {
			throw new AssertionError("no dialog on " + top());
		}
		dialog.findViewById(button).performClick();
		host().settle(2000);
	}

	/** Taps the item at the position of the list dialog that shows. */
	void pick(int position) {
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(position);
		host().settle(2000);
	}

	/** The keys (RFC 4733 events) the recording far party (numbers 732..., *96) got, in order. */
	String keys() {
		StringBuilder keys = new StringBuilder();
		Matcher m = Pattern.compile("(?m)^DTMF (\\S)").matcher(pbx.log("far-uas_record.rtp"));
		while (m.find()) {
			keys.append(m.group(1));
		}
		return keys.toString();
	}

	/** The numbers the far party that answers was called at, in order. */
	List<String> dialled() {
		List<String> numbers = new ArrayList<>();
		Matcher m = Pattern.compile("(?m)^INVITE sip:([^@]+)@").matcher(pbx.log("far-uas."));
		while (m.find()) {
			if (!numbers.contains(m.group(1))) {
				numbers.add(m.group(1));
			}
		}
		return numbers;
	}
}
