/*
 * Exercises the Keypad tab: digits typed through its buttons, the name shown for a typed number,
 * the copy and paste dialog, the delete button, and the call buttons. The second test points the
 * app at a LocalPbx and polls until CallingStateMonitor reports calling. It then catches the
 * intents the buttons start without letting them open, using started and nextStarted. Values are
 * checked in the dial field and name field read by field, in the clipboard, and in each captured
 * intent's action, data and target class.
 */
package com.garrebex.voip.android.smartpbx.calllog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.altaria.android.ims.call.ComApplication;
import com.altaria.android.ims.call.client.CallActivity;
import com.altaria.android.ims.call.provider.CallLogContract;
import com.altaria.android.ims.call.setting.PushCallActivity;
import com.garrebex.voip.android.smartpbx.R;
import com.garrebex.voip.android.smartpbx.calling.LocalPbx;
import com.garrebex.voip.android.smartpbx.client.MainActivity;
import com.garrebex.voip.android.smartpbx.host.AppTestRunner;
import com.garrebex.voip.android.smartpbx.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import app.call.view.CallIntents;
import app.calling.CallingStateMonitor;

/** The Keypad tab: typing, the name of the typed number, copy and paste, and the call buttons. */
@RunWith(AppTestRunner.class)
public class DialerTest {
	/**
	 * Instance fields, so each test gets its own host and provider.
	 */
	private final Host host = new Host();
	private final DeviceContacts contacts = DeviceContacts.install();

	@Test
	public void typedDigitsAreDeletedPastedAndNamed() {
		contacts.add("Alice Able", "acct", "0311112222");
		View keypad = App.tab(host, App.start(host), App.KEYPAD).getView();
		type(keypad, "03111122229");
		// Eleven digits match no contact, so the name field is empty. Deleting the last digit
		// leaves Alice's stored number, and her name and type then appear.
		assertEquals(Arrays.asList("03111122229", ""), field(keypad));
		App.click(host, keypad.findViewById(R.id.sp21_btn_delete));
		assertEquals(Arrays.asList("0311112222", "Alice Able   Mobile"), field(keypad));

		ClipboardManager clipboard = (ClipboardManager) host.app.getSystemService(Context.CLIPBOARD_SERVICE);
		// In the dialog, item 0 copies and item 1 pastes.
		App.choose(host, copyPaste(keypad), 0);
		assertEquals("0311112222", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		clipboard.setPrimaryClip(ClipData.newPlainText("number", "09087654321"));
		App.choose(host, copyPaste(keypad), 1);
		assertEquals(Arrays.asList("09087654321", ""), field(keypad));
		// A long press on delete clears the whole field, not just one digit.
		keypad.findViewById(R.id.sp21_btn_delete).performLongClick();
		assertEquals(Arrays.asList("", ""), field(keypad));
	}

	@Test
	public void onceRegisteredTheButtonsHandTheNumberToThePhoneOrTheCallScreen() throws Exception {
		shadowOf(host.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		// The SmartPBX mode (2), as the mode screen saves it; the PBX buttons work in it only. Nothing
		// in the app opens that screen, and the build's initial mode is 0.
		ComApplication.saveMode(host.app, 2);
		contacts.add("Alice Able", "acct", "0311112222", "09011112222");
		ContentValues values = new ContentValues();
		// The favourite is keyed by the data row id of Alice's second number. trim drops the
		// newline that rows appends.
		values.put("phone_id", contacts.rows("data", "_id", "data1 = '09011112222'").trim());
		values.put("phone_num", "09011112222");
		host.app.getContentResolver().insert(CallLogContract.FavoritesContract.CONTENT_URI, values);
		MainActivity main = App.start(host);
		// The user has let the app place phone calls and use the microphone.
		shadowOf(host.app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.RECORD_AUDIO);
		// try-with-resources closes the PBX when the test ends, even if an assertion fails.
		try (LocalPbx pbx = new LocalPbx(0)) {
			pbx.configure(host.app);
			long end = System.currentTimeMillis() + 30000;
			// Polls in 500 ms settles until registered or until 30 seconds have passed. The
			// assertion below then reports which one happened.
			while (!CallingStateMonitor.getInstance().isCalling() && System.currentTimeMillis() < end) {
				host.settle(500);
			}
			assertTrue("registered", CallingStateMonitor.getInstance().isCalling());
			// Back on the main screen with the account set, the app asks once about push calls: the user goes back.
			assertTrue(host.launch(host.launcherIntent()) instanceof PushCallActivity);
			main = (MainActivity) host.back();
			Fragment dialer = App.tab(host, main, App.KEYPAD);
			View keypad = dialer.getView();
			type(keypad, "0312345678");
			// The default call button setting (0035 mode) shows the mobile phone button.
			assertEquals(View.VISIBLE, keypad.findViewById(R.id.sp21_tel).getVisibility());
			// The number goes to the device phone as a tel: URI, and the dial field is cleared
			// afterwards.
			Intent call = started(keypad.findViewById(R.id.sp21_btn_tel));
			assertEquals(Intent.ACTION_CALL, call.getAction());
			assertEquals("tel:0312345678", call.getDataString());
			assertEquals(Arrays.asList("", ""), field(keypad));
			// The call button hands an international number to the device's phone as it is.
			keypad.findViewById(R.id.sp21_btn_num_0).performLongClick();
			type(keypad, "81312345678");
			Intent device = started(keypad.findViewById(R.id.sp21_btn_video));
			assertEquals(Intent.ACTION_CALL, device.getAction());
			assertEquals("tel:%2B81312345678", device.getDataString());

			// The pickup button needs no typed number and calls "*8" through CallActivity.
			Intent pickup = started(keypad.findViewById(R.id.sp21_btn_pickup));
			assertEquals(CallActivity.class.getName(), pickup.getComponent().getClassName());
			assertEquals(CallIntents.actionCall, pickup.getAction());
			assertEquals("tel:*8", pickup.getDataString());

			// A favourite and a contact's number are called from the Contacts tab.
			Fragment tab = App.tab(host, main, App.CONTACTS);
			App.click(host, tab.getView().findViewById(R.id.contact_favorite));
			ListView favorites = tab.getView().findViewById(android.R.id.list);
			// The row view, position and item id are passed the way a real tap would pass them.
			favorites.performItemClick(App.row(favorites, 0), 0, favorites.getItemIdAtPosition(0));
			Intent favorite = nextStarted();
			assertEquals(CallIntents.actionCall, favorite.getAction());
			assertEquals("tel:09011112222", favorite.getDataString());
			assertEquals(CallActivity.class.getName(), favorite.getComponent().getClassName());

			App.click(host, tab.getView().findViewById(R.id.contact_all));
			// Position 1 is Alice, below the "A" title. Row 0 of her contact screen is her first
			// number.
			App.tap(host, tab.getView().findViewById(android.R.id.list), 1);
			ListView numbers = (ListView) ((ViewGroup) host.top().findViewById(R.id.com0404_list_container)).getChildAt(0);
			numbers.performItemClick(App.row(numbers, 0), 0, numbers.getItemIdAtPosition(0));
			Intent contact = nextStarted();
			assertEquals(CallIntents.actionCall, contact.getAction());
			assertEquals(CallActivity.class.getName(), contact.getComponent().getClassName());
			// Only the end is checked, so the match does not depend on what comes before the
			// number.
			assertTrue(contact.getDataString().endsWith("0311112222"));
		}
	}

	/** Taps the button; returns the screen it starts, which is not opened (the call is the calling tests' job). */
	private Intent started(View button) {
		button.performClick();
		return nextStarted();
	}

	private Intent nextStarted() {
		// Runs the work the click posted to the main thread, so the start request is recorded
		// before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		// Robolectric records started activities without launching them. This takes the oldest one
		// not yet read, or null if there is none.
		Intent intent = shadowOf(host.app).getNextStartedActivity();
		host.settle(2000);
		return intent;
	}

	private void type(View keypad, String digits) {
		// keys[i] is the button for digit i, so digit - '0' picks the button. A character other
		// than 0 to 9 would index outside the array.
		int[] keys = {R.id.sp21_btn_num_0, R.id.sp21_btn_num_1, R.id.sp21_btn_num_2, R.id.sp21_btn_num_3, R.id.sp21_btn_num_4,
				R.id.sp21_btn_num_5, R.id.sp21_btn_num_6, R.id.sp21_btn_num_7, R.id.sp21_btn_num_8, R.id.sp21_btn_num_9};
		for (char digit : digits.toCharArray()) {
			App.click(host, keypad.findViewById(keys[digit - '0']));
		}
	}

	private AlertDialog copyPaste(View keypad) {
		// A long press on the dial field opens the copy and paste dialog.
		keypad.findViewById(R.id.sp21_dial_field).performLongClick();
		host.settle(5000);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static java.util.List<String> field(View keypad) {
		// Returns the dial field text and the contact name text, in that order.
		return Arrays.asList(((TextView) keypad.findViewById(R.id.sp21_dial_field)).getText().toString(),
				((TextView) keypad.findViewById(R.id.sp21_contactname)).getText().toString());
	}
}
