/*
 * Checks that each settings screen opens from the app's menus, tabs, index lists and setup link,
 * and shows its preferences. open taps an entry and requires the exact Activity class and the
 * listed keys. opensEachRow taps each row of a list screen by position, checks the class and that
 * the screen shows something, then goes back before the next row. So the classes must be passed in
 * the list's row order. Each back call must undo one open, so that the next key is tapped on the
 * right screen.
 */
package com.garrebex.voip.android.smartpbx.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.InputType;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.EditTextPreference;
import androidx.preference.PreferenceFragmentCompat;

import com.altaria.android.ims.call.ComApplication;
import com.altaria.android.ims.call.admin.*;
import com.altaria.android.ims.call.setting.PushCallActivity;
import com.altaria.android.ims.core.admin.*;
import com.garrebex.voip.android.smartpbx.host.AppTestRunner;
import com.garrebex.voip.android.smartpbx.host.Host;
import com.garrebex.voip.android.smartpbx.setting.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import app.ims.service.SettingsHandler;

/** Each settings screen opens from the app's menus and links and shows its preferences. */
@RunWith(AppTestRunner.class)
public class SettingsScreensTest {
	@Test
	public void settingsTreeOpensFromMainScreen() {
		Host host = Screens.startMain();
		// Menu item 12 opens the settings screen.
		assertTrue(Screens.menu(host, 12) instanceof SettingActivity);
		host.back();
		// Dialogs left over the main screen are cancelled before the tab is tapped.
		Screens.dismiss(host);
		Activity top = Screens.settingsTab(host);
		assertTrue(top instanceof SettingActivity);
		Screens.shows(top, "pref_app_settings", "pref_ringtone_settings", "pref_about");

		Activity app = open(host, "pref_app_settings", AppSettingActivity.class, "pref_auto_boot");
		// the SmartPBX mode (saved at each start) has no caller-id choice and no deals entry
		assertNull(Screens.pref(app, "pref_privacy_mode"));
		assertNull(Screens.pref(app, "pref_otoku_setting"));
		open(host, "pref_0035_call", Call0035Activity.class, "pref_phone_call_button", "pref_default_call_button");
		open(host, "pref_about_0035", About0035Activity.class);
		// Two backs return from the about screen and Call0035Activity to the app settings.
		host.back();
		host.back();
		open(host, "pref_master_volume", MasterVolumeActivity.class, "pref_use_agc", "pref_send_gain", "pref_receive_gain");
		host.back();
		open(host, "pref_vpn_mode", VpnSettingActivity.class, "pref_vpn_mode", "pref_vpn_server_addr", "pref_vpn_ssid");
		open(host, "pref_vpn_ssid", VpnApnListActivity.class);
		host.back();
		host.back();
		open(host, "pref_advanced_setting", AdvanceSettingActivity.class, "pref_call_alert", "pref_force_compression");
		open(host, "pref_codec_selection", CodecSelectionActivity.class, "pref_mobile_codec_selection", "pref_wifi_codec_selection");
		host.back();
		open(host, "pref_echo_canceller", EchoCancellerActivity.class, "pref_echo_normal", "pref_echo_speaker");
		host.back();
		// This entry shows a dialog first; ok confirms it and returns the screen then on top.
		Screens.tap(host, "pref_other_settings");
		Activity other = Screens.ok(host);
		assertTrue(other instanceof OtherSettingActivity);
		Screens.shows(other, "pref_esound_dtmf_duration");
		// Three backs return from the other-settings, advanced and app settings screens to the
		// settings index.
		host.back();
		host.back();
		host.back();
		open(host, "pref_ringtone_settings", RingtoneSettingActivity.class, "pref_ringtone_default", "pref_outside_ringtone_default");
		host.back();
		open(host, "pref_about", AboutActivity.class);
		host.back();
		// the forbiz mode, as ModeSelectActivity saves it, shows both
		ComApplication.saveMode(host.app, 1);
		open(host, "pref_app_settings", AppSettingActivity.class, "pref_privacy_mode");
		Activity deals = open(host, "pref_otoku_setting", DealsSettingActivity.class, "pref_show_otoku", "pref_otoku_carrier");
		// The deals switch is turned on before its carrier and info entries are tapped.
		Screens.set(Screens.pref(deals, "pref_show_otoku"), true);
		open(host, "pref_otoku_carrier", SelectCarrierActivity.class);
		host.back();
		open(host, "pref_otoku_info", DealsPagerTabActivity.class);
	}

	@Test
	public void recordSettingsEntryOpensEachAdminScreen() {
		Host host = Screens.startMain();
		// the record-settings entry: in the menu when the build's flag is on (off in this build)
		Activity index = Screens.menu(host, 100);
		assertTrue(index instanceof Com9901BActivity);
		// A null index keeps the record-settings index opened above as the list.
		opensEachRow(host, null, Com9902SActivity.class, Com9903BActivity.class, Com9904BActivity.class, Com9905Activity.class,
				Com9906Activity.class, Com9906MobileActivity.class, Com9906WifiActivity.class, Com9909Activity.class,
				Com9916BActivity.class, Com9917Activity.class, Com9922Activity.class, Com9923Activity.class,
				Com9924Activity.class, Com9925Activity.class, Com9926Activity.class);
	}

	@Test
	public void adminScreensNothingRoutesToOpenAsDeclared() {
		Host host = new Host();
		opensEachRow(host, ImsPreferenceActivity.class, ImsNetworkPrefActivity.class, ImsUserPrefActivity.class,
				ImsAuthPrefActivity.class, ImsTlsPrefActivity.class, ImsStackPrefActivity.class, ImsCorePrefActivity.class,
				ImsHgwPrefActivity.class);
		opensEachRow(host, CallPreferenceActivity.class, ControlPlanePrefActivity.class, UserPlanePrefActivity.class,
				CodecMobilePrefActivity.class, CodecWifiPrefActivity.class, ESoundPrefActivity.class);
		// The status screen has no index row and is launched directly.
		assertTrue(host.launch(new Intent(host.app, ImsStatusActivity.class)) instanceof ImsStatusActivity);
	}

	@Test
	public void accountScreenFromSetupLinkStoresAccount() {
		Host host = Screens.startMain();
		// The link is limited to the app's own package, so no other handler can take it.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("com050voipbiz://initsetpfb")).setPackage(host.app.getPackageName());
		Activity account = host.launch(link);
		assertTrue(account instanceof Com9902SActivity);
		Screens.enter(host, "pref_sipid", "1001");
		Screens.enter(host, "pref_passwd", "secret1001");
		Screens.enter(host, "pref_pcscf_addr", "127.0.0.1");
		// The positive button saves the account.
		account.findViewById(android.R.id.button1).performClick();
		SettingsHandler store = new SettingsHandler(host.app);
		assertEquals("1001", store.readString("framework", 196615));
		// The password is stored in the "beagle" store, not in "framework".
		assertEquals("secret1001", store.readString("beagle", 1245186));
		// back on the main screen with the account set, the app asks about push calls
		Activity push = host.resumeTop();
		assertTrue(push instanceof PushCallActivity);
		assertEquals(push, ShadowDialog.getLatestDialog().getOwnerActivity());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// The widget-kept values are cleared, so the relaunched screen must show the SIP id from
		// the store.
		Screens.clearPreferences(host);
		account = host.launch(link);
		assertEquals("1001", ((EditTextPreference) Screens.pref(account, "pref_sipid")).getText());
	}

	@Test
	public void accountScreenFieldsTakeKeyboardInput() {
		Host host = Screens.startMain();
		host.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("com050voipbiz://initsetpfb")).setPackage(host.app.getPackageName()));
		// the fields with the app's input filters and no input type of their own
		for (String key : new String[] {"pref_sipid", "pref_pcscf_addr"}) {
			Screens.tap(host, key);
			EditText field = Host.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class);
			// The key is the assertion message, so a failure names the field.
			assertNotEquals(key, InputType.TYPE_NULL, field.getInputType());
			// The dialog is cancelled before the next field is tapped.
			Screens.dismiss(host);
		}
	}

	private static Activity open(Host host, String key, Class<?> screen, String... shows) {
		Activity top = Screens.tap(host, key);
		// The class must match exactly; a subclass fails.
		assertEquals(screen, top.getClass());
		Screens.shows(top, shows);
		return top;
	}

	/** Opens the index (or stays on the top screen for null) and taps each of its rows in turn. */
	private static void opensEachRow(Host host, Class<?> index, Class<?>... rows) {
		Activity list = index == null ? host.top() : host.launch(new Intent(host.app, index));
		for (int row = 0; row < rows.length; row++) {
			Activity screen = Screens.tapRow(host, row);
			assertEquals(rows[row], screen.getClass());
			assertTrue(screen.getClass().getSimpleName() + " shows nothing", showsSomething(screen));
			// back must return the very list instance, not just a screen of the same class.
			assertEquals(list, host.back());
		}
	}

	/**
	 * The first preference fragment found decides, even when it is empty. Without one, a list view
	 * with at least one row counts, and no list view gives false.
	 */
	private static boolean showsSomething(Activity screen) {
		for (Fragment fragment : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
			if (fragment instanceof PreferenceFragmentCompat) {
				return ((PreferenceFragmentCompat) fragment).getPreferenceScreen().getPreferenceCount() > 0;
			}
		}
		ListView list = Host.find(screen.getWindow().getDecorView(), ListView.class);
		return list != null && list.getAdapter().getCount() > 0;
	}
}
