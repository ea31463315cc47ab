/*
 * Checks that a value set on a settings screen is stored, reaches the call engine where the screen
 * pushes it, and shows again later. Each test launches a screen through Host and changes
 * preferences with the Screens helpers as a user would. It reads the value back from the settings
 * store with SettingsHandler and, where the screen pushes it, from CallControl. The tests then
 * clear the default shared preferences with Screens.reopen or Screens.clearPreferences and open
 * the screen again, so what it shows must come from the store. Store names are "spitz.call",
 * "framework", "beagle" and VOIP. Keys are numbers or ConfigKeys constants.
 */
package com.garrebex.voip.android.smartpbx.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.TextView;
import android.widget.SeekBar;

import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;

import com.altaria.android.ims.call.admin.CallPreferenceActivity;
import com.altaria.android.ims.call.admin.Com9923Activity;
import com.altaria.android.ims.call.setting.CallSettingPrefActivity;
import com.altaria.android.ims.call.setting.MediaListActivity;
import com.altaria.android.ims.call.util.RadioButtonPreference;
import com.altaria.android.ims.core.admin.ImsPreferenceActivity;
import com.altaria.android.ims.core.admin.ImsStatusActivity;
import com.garrebex.voip.android.smartpbx.R;
import com.garrebex.voip.android.smartpbx.host.AppTestRunner;
import com.garrebex.voip.android.smartpbx.host.Host;
import com.garrebex.voip.android.smartpbx.setting.AdvanceSettingActivity;
import com.garrebex.voip.android.smartpbx.setting.ModeSelectActivity;
import com.garrebex.voip.android.smartpbx.setting.RingtoneSettingActivity;
import com.garrebex.voip.android.smartpbx.setting.SettingActivity;
import com.garrebex.voip.android.smartpbx.setting.VpnApnListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

import app.call.CallControl;
import app.carrier.ActivityKeys;
import app.call.resources.CallServiceResolver;
import com.altaria.android.ims.call.SpitzApplication;
import app.ims.service.SettingsHandler;
import app.vpn.VpnSettingsHandler;
import config.ConfigAccessor;
import config.ConfigKeys;
import resources.ResourceIds;

/**
 * What the user sets on a settings screen lands in the settings store, reaches the call engine
 * where the screen pushes it there, and shows again when the screen is opened anew.
 */
@RunWith(AppTestRunner.class)
public class SettingsRoundTripTest {
	/**
	 * Store name used with the ConfigKeys constants.
	 */
	private static final String VOIP = ConfigAccessor.CONFIG_NAME;

	@Test
	public void appSettingsStoredAndShownAgain() {
		Host host = new Host();
		host.launch(new Intent(host.app, SettingActivity.class));
		CallControl engine = CallControl.getInstance(host.app);
		SettingsHandler store = new SettingsHandler(host.app);
		Activity app = Screens.tap(host, "pref_app_settings");
		ListPreference privacy = Screens.pref(app, "pref_privacy_mode");
		// The opposite of the current choice is picked, so the set always changes something: a
		// current "id" gives "none", any other value gives "id".
		String hide = "id".equals(privacy.getValue()) ? "none" : "id";
		Screens.set(privacy, hide);
		// Key 131073 must be on exactly when "id" was chosen, both in the store and in the engine.
		assertEquals(hide.equals("id"), store.isEnabledFor("spitz.call", 131073));
		assertEquals(hide.equals("id"), engine.isConfigEnabled(131073));

		Activity call0035 = Screens.tap(host, "pref_0035_call");
		// The checkbox is set to the inverse of its current state, so the stored value must
		// change.
		boolean button = !Screens.checked(call0035, "pref_phone_call_button");
		Screens.set(Screens.pref(call0035, "pref_phone_call_button"), button);
		Screens.set(Screens.pref(call0035, "pref_default_call_button"), "0035bm");
		assertEquals(button, store.isEnabledFor(VOIP, ConfigKeys.PHONE_CALL_BUTTON));
		assertEquals("0035bm", store.readString(VOIP, ConfigKeys.DEFAULT_CALL_BUTTON));
		// reopen goes back to the app settings, clears the widget-kept values and taps the entry
		// again.
		call0035 = Screens.reopen(host, "pref_0035_call");
		assertEquals(button, Screens.checked(call0035, "pref_phone_call_button"));
		assertEquals("0035bm", Screens.value(call0035, "pref_default_call_button"));
		host.back();

		Activity deals = Screens.tap(host, "pref_otoku_setting");
		Screens.set(Screens.pref(deals, "pref_show_otoku"), true);
		assertTrue(store.isEnabledFor(VOIP, ConfigKeys.OTOKU_INFO));
		Activity carrier = Screens.tap(host, "pref_otoku_carrier");
		// The button opens a dialog whose first list item is picked.
		carrier.findViewById(R.id.button1).performClick();
		host.settle(10000);
		shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
		host.settle(10000);
		// The expected carrier is the first element of the first account from the resolver held by
		// SpitzApplication.getGlobal(2).
		String first = ((CallServiceResolver) SpitzApplication.getGlobal(2)).getAccountList(host.app).get(0)[0];
		assertEquals(first, store.readString(VOIP, ConfigKeys.COST_SAVING_CARRIER));
		host.back();
		deals = Screens.reopen(host, "pref_otoku_setting");
		assertTrue(Screens.checked(deals, "pref_show_otoku"));
		// A chosen carrier shows as the summary instead of the "other carrier" text.
		assertNotEquals(host.app.getString(R.string.deals_setting_other_carrier), Screens.pref(deals, "pref_otoku_carrier").getSummary());
		host.back();

		// After the back calls the top screen is the settings index, so reopen returns there and
		// then taps the app settings entry again.
		app = Screens.reopen(host, "pref_app_settings");
		assertEquals(hide, Screens.value(app, "pref_privacy_mode"));
	}

	@Test
	public void advancedSettingsReachCallEngine() {
		Host host = new Host();
		host.launch(new Intent(host.app, SettingActivity.class));
		CallControl engine = CallControl.getInstance(host.app);
		SettingsHandler store = new SettingsHandler(host.app);
		Screens.tap(host, "pref_app_settings");
		Activity advanced = Screens.tap(host, "pref_advanced_setting");
		boolean alert = !Screens.checked(advanced, "pref_call_alert");
		// The old value is read so that the change can be checked whatever it was.
		int before = store.readInt("spitz.call", 65587);
		Screens.set(Screens.pref(advanced, "pref_call_alert"), alert);
		// Toggling the checkbox flips bit 0 of key 65587: for example 4 becomes 5 and 5 becomes 4.
		assertEquals(before ^ 1, store.readInt("spitz.call", 65587));
		assertEquals(before ^ 1, engine.getConfigInt(65587));

		Activity echo = Screens.tap(host, "pref_echo_canceller");
		boolean normal = !Screens.checked(echo, "pref_echo_normal");
		Screens.set(Screens.pref(echo, "pref_echo_normal"), normal);
		assertEquals(normal, store.isEnabledFor("spitz.call", 131097));
		assertEquals(normal, engine.isConfigEnabled(131097));
		echo = Screens.reopen(host, "pref_echo_canceller");
		assertEquals(normal, Screens.checked(echo, "pref_echo_normal"));
		host.back();

		// This entry first shows a dialog; ok confirms it and returns the other-settings screen
		// that opens.
		Screens.tap(host, "pref_other_settings");
		Activity other = Screens.ok(host);
		ListPreference dtmf = Screens.pref(other, "pref_esound_dtmf_duration");
		// choose goes through the change listener as the list dialog does, so the screen's own
		// handling runs.
		Screens.choose(dtmf, 1);
		// The stored number is the entry value at index 1 of the value array, parsed as an int.
		int duration = Integer.parseInt(host.app.getResources().getStringArray(R.array.esound_dtmf_duration_values)[1]);
		assertEquals(duration, store.readInt("spitz.call", 1114174));
		assertEquals(duration, engine.getConfigInt(1114174));
		host.back();
		// The screen is left before clearing, so the next open reads the store.
		Screens.clearPreferences(host);
		Screens.tap(host, "pref_other_settings");
		other = Screens.ok(host);
		// The summary must be the label of entry 1, the label for the value stored above.
		assertEquals(dtmf.getEntries()[1], Screens.pref(other, "pref_esound_dtmf_duration").getSummary());
		host.back();

		Activity codecs = Screens.tap(host, "pref_codec_selection");
		ListPreference mobile = Screens.pref(codecs, "pref_mobile_codec_selection");
		Screens.choose(mobile, 2);
		CharSequence narrow = mobile.getEntries()[2];
		assertEquals(narrow, mobile.getSummary());
		// Choosing entry 2 turns key 131099 on in the engine.
		assertTrue(engine.isConfigEnabled(131099));
		// The store and the engine must agree on key 1114132; its value is not fixed here.
		assertEquals(store.readInt("spitz.call", 1114132), engine.getConfigInt(1114132));
		codecs = Screens.reopen(host, "pref_codec_selection");
		assertEquals(narrow, Screens.pref(codecs, "pref_mobile_codec_selection").getSummary());
		host.back();

		// From the codec screen's parent, reopen backs out to the app settings and taps the
		// advanced entry.
		advanced = Screens.reopen(host, "pref_advanced_setting");
		assertEquals(alert, Screens.checked(advanced, "pref_call_alert"));
		// reopen backs out of the advanced screen and opens master volume from the app settings.
		Activity volume = Screens.reopen(host, "pref_master_volume");
		Screens.tap(host, "pref_receive_gain");
		SeekBar gain = Host.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), SeekBar.class);
		// The receive gain is raised by two seek-bar steps before OK.
		gain.setProgress(gain.getProgress() + 2);
		Screens.ok(host);
		int received = store.readInt("spitz.call", 65584);
		assertEquals(received, engine.getConfigInt(65584));
		volume = Screens.reopen(host, "pref_master_volume");
		// The summary is the stored gain with a plus sign: a stored 3 shows "+3".
		assertEquals("+" + received, Screens.pref(volume, "pref_receive_gain").getSummary().toString());
	}

	@Test
	public void vpnServerAndNetworkList() {
		Host host = new Host();
		host.launch(new Intent(host.app, SettingActivity.class));
		SettingsHandler store = new SettingsHandler(host.app);
		Screens.tap(host, "pref_app_settings");
		ConnectivityManager network = host.app.getSystemService(ConnectivityManager.class);
		// The active network's extra info is set to "biz.apn", the APN the VPN setting is expected
		// to record.
		network.getNetworkInfo(network.getActiveNetwork()).setExtraInfo("biz.apn");
		Activity vpn = Screens.tap(host, "pref_vpn_mode");
		Screens.set(Screens.pref(vpn, "pref_vpn_mode"), "vpn");
		// The mode, network type, APN and "user" are stored as one value joined by semicolons.
		assertEquals("vpn;mobile;biz.apn;user", store.readString(VOIP, ConfigKeys.VPN_MODE));
		assertEquals(Arrays.asList("biz.apn"), new VpnSettingsHandler(host.app).getValues(1));
		Screens.enter(host, "pref_vpn_server_addr", "vpn.example.net");
		assertEquals("vpn.example.net", store.readString(VOIP, ConfigKeys.VPN_SERVER_ADDR));
		// The same address is also stored under the backup key.
		assertEquals("vpn.example.net", store.readString(VOIP, ConfigKeys.VPN_SERVER_ADDR_BACKUP));
		Activity list = Screens.tap(host, "pref_vpn_ssid");
		assertTrue(list instanceof VpnApnListActivity);
		// The add button opens a dialog; the typed SSID is saved with OK and must make a one-row
		// list.
		list.findViewById(R.id.com0202_add).performClick();
		Host.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.widget.EditText.class).setText("office-wifi");
		Screens.ok(host);
		assertEquals(1, Host.find(list.getWindow().getDecorView(), android.widget.ListView.class).getAdapter().getCount());
		// back returns the VPN screen, whose SSID summary must now show the added entry.
		vpn = host.back();
		assertEquals("office-wifi", Screens.pref(vpn, "pref_vpn_ssid").getSummary().toString());
		vpn = Screens.reopen(host, "pref_vpn_mode");
		assertEquals("vpn", Screens.value(vpn, "pref_vpn_mode"));
		assertEquals("vpn.example.net", ((androidx.preference.EditTextPreference) Screens.pref(vpn, "pref_vpn_server_addr")).getText());
		assertEquals("office-wifi", Screens.pref(vpn, "pref_vpn_ssid").getSummary().toString());
	}

	@Test
	public void ringtoneChosenFromMediaList() {
		Host host = new Host();
		// The system ringtone starts as internal media item 1.
		Settings.System.putString(host.app.getContentResolver(), Settings.System.RINGTONE, "content://media/internal/audio/media/1");
		shadowOf(host.app).grantPermissions(ActivityKeys.STORAGE_PERMISSIONS);
		Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
		host.launch(new Intent(host.app, SettingActivity.class));
		Activity ringtone = Screens.tap(host, "pref_ringtone_settings");
		// The radio button in the row is clicked before the row itself is tapped.
		Screens.row(ringtone, "pref_ringtone_internal").findViewById(R.id.radiobutton).performClick();
		Activity media = Screens.tap(host, "pref_ringtone_internal");
		assertTrue(media instanceof MediaListActivity);
		Screens.tapRow(host, 0);
		media.findViewById(R.id.com0107_button_ok).performClick();
		// After OK the ringtone screen is resumed and must show the chosen title.
		ringtone = host.resumeTop();
		assertEquals("Chime", Screens.pref(ringtone, "pref_ringtone_internal").getSummary());
		Uri chosen = Uri.withAppendedPath(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "7");
		assertEquals(chosen, RingtoneSettingActivity.getSelectedRingtoneUri(host.app, false));
		host.back();
		// The screen is opened again without clearing; both the title and the radio state must
		// survive.
		ringtone = Screens.tap(host, "pref_ringtone_settings");
		assertEquals("Chime", Screens.pref(ringtone, "pref_ringtone_internal").getSummary());
		assertTrue(((RadioButtonPreference) Screens.pref(ringtone, "pref_ringtone_internal")).isChecked());
	}

	@Test
	public void adminScreensStoreEachChangeAndFactoryReset() {
		Host host = Screens.startMain();
		// Menu item 100 opens the record-settings index.
		Screens.menu(host, 100);
		SettingsHandler store = new SettingsHandler(host.app);
		// the account screen in admin mode stores each change at once
		Screens.tapRow(host, 0);
		Screens.enter(host, "pref_sipid", "1002");
		assertEquals("1002", store.readString("framework", 196615));
		host.back();
		// Row 9 of the index opens Com9917Activity.
		Screens.tapRow(host, 9);
		Screens.enter(host, "pref_leading_rtp_remote_host", "192.0.2.7");
		Screens.enter(host, "pref_leading_rtp_remote_port", "5004");
		assertEquals("192.0.2.7", store.readString("spitz.call", 1245186));
		assertEquals(5004, store.readInt("spitz.call", 1114119));
		host.back();
		Screens.clearPreferences(host);
		// Clearing first means the port shown here is read back from the store.
		Activity rtp = Screens.tapRow(host, 9);
		assertEquals("5004", ((EditTextPreference) Screens.pref(rtp, "pref_leading_rtp_remote_port")).getText());
		host.back();

		// Row 11 of the index opens Com9923Activity.
		Activity reset = Screens.tapRow(host, 11);
		assertTrue(reset instanceof Com9923Activity);
		Screens.tapRow(host, 0);
		// Three seconds of main-looper time pass before the dialog's OK is pressed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Screens.ok(host);
		// After the reset the port is back at the store's default.
		assertEquals(store.getDefaultInt("spitz.call", 1114119), store.readInt("spitz.call", 1114119));
		// The SIP id read two ways must agree; no fixed value is expected.
		assertEquals(store.getString("framework", 196615), store.readString("framework", 196615));
	}

	@Test
	public void imsAdminValueShownOnStatus() {
		Host host = new Host();
		host.launch(new Intent(host.app, ImsPreferenceActivity.class));
		SettingsHandler store = new SettingsHandler(host.app);
		// Row 4 of this index opens ImsStackPrefActivity.
		Screens.tapRow(host, 4);
		Screens.enter(host, "pref_tcp_threshold", "1400");
		assertEquals(1400, store.readInt("framework", 65549));
		host.back();
		Screens.clearPreferences(host);
		Activity stack = Screens.tapRow(host, 4);
		assertEquals("1400", ((EditTextPreference) Screens.pref(stack, "pref_tcp_threshold")).getText());
		// The status screen must show the stored threshold in its TCP threshold view.
		Activity status = host.launch(new Intent(host.app, ImsStatusActivity.class));
		assertEquals("1400", ((TextView) status.findViewById(ResourceIds.ViewIds.tcpThresholdView())).getText().toString());
	}

	@Test
	public void userPlanePortNotANumberKeepsSetting() {
		Host host = new Host();
		host.launch(new Intent(host.app, CallPreferenceActivity.class));
		SettingsHandler store = new SettingsHandler(host.app);
		// Row 1 of this index opens UserPlanePrefActivity.
		Activity userPlane = Screens.tapRow(host, 1);
		int before = store.readInt("spitz.call", 65549);
		// Empty text is not a number; the screen stays on top and the store and field keep the old
		// value.
		Screens.enter(host, "pref_min_rtp_port", "");
		assertFalse(userPlane.isFinishing());
		assertEquals(userPlane, host.top());
		assertEquals(before, store.readInt("spitz.call", 65549));
		assertEquals(Integer.toString(before), ((EditTextPreference) Screens.pref(userPlane, "pref_min_rtp_port")).getText());
	}

	@Test
	public void modeChoiceAndCallSettings() {
		Host host = new Host();
		Activity mode = host.launch(new Intent(host.app, ModeSelectActivity.class));
		// The SmartPBX radio button is chosen, and the dialog's positive button confirms it.
		Screens.row(mode, "pref_mode_smartpbx").findViewById(R.id.radiobutton).performClick();
		mode.findViewById(android.R.id.button1).performClick();
		host.settle(20000);
		// Choosing SmartPBX stores mode 2.
		assertEquals(2, new SettingsHandler(host.app).readInt(VOIP, ConfigKeys.KEY_MODE));
		Activity settings = host.launch(new Intent(host.app, SettingActivity.class));
		Screens.shows(settings, "pref_account");

		Activity call = host.launch(new Intent(host.app, CallSettingPrefActivity.class));
		ListPreference privacy = Screens.pref(call, "pref_privacy_mode");
		String hide = "id".equals(privacy.getValue()) ? "none" : "id";
		Screens.set(privacy, hide);
		assertEquals(hide.equals("id"), new SettingsHandler(host.app).isEnabledFor("spitz.call", 131073));
		host.back();
		// The screen is left before clearing, so the relaunch shows the stored choice.
		Screens.clearPreferences(host);
		call = host.launch(new Intent(host.app, CallSettingPrefActivity.class));
		assertEquals(hide, Screens.value(call, "pref_privacy_mode"));
	}

	/** The device's media store: one internal ringtone. */
	public static class MediaStoreStandIn extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] {7L, "Chime", "audio/ogg", 1, 0});
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			// Writes do nothing and report nothing changed.
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
