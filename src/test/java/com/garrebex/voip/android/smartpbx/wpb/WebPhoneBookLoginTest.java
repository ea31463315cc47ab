/*
 * Tests the web phonebook settings screen end to end against a WpbServer. The first test logs in
 * and checks the success message, the stored settings and the server's login log. The second
 * checks the errors for a wrong password and for an empty field. The third opens the screen from a
 * deep link and checks the fields it fills. The login and store steps go through WpbApp, which
 * fills in the preferences and taps the store button as a user does.
 */
package com.garrebex.voip.android.smartpbx.wpb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;

import com.garrebex.voip.android.smartpbx.R;
import com.garrebex.voip.android.smartpbx.host.AppTestRunner;
import com.garrebex.voip.android.smartpbx.server.WpbUtil;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Job: the web phonebook settings screen logs in to the server and keeps the settings. */
@RunWith(AppTestRunner.class)
public class WebPhoneBookLoginTest {
	@Test
	public void logsInAndKeepsSettings() throws Exception {
		try (WpbServer server = new WpbServer()) {
			WpbApp app = new WpbApp();
			Activity screen = app.login(server, "WebD", "user01", "pass01");
			assertEquals(screen.getString(R.string.wpb_settings_login_ok), WpbApp.message(screen));
			app.dismissDialog(screen);
			Context ctx = app.host.app;
			assertTrue(WpbUtil.isWebPhonebookEnabled(ctx));
			// The server address typed on the screen is what the app stores.
			assertEquals(server.address(), WpbUtil.getPhonebookServerUrl(ctx));
			assertEquals("user01", WpbUtil.getPhonebookAccount(ctx));
			assertTrue(server.log().contains("login loginId=user01"));
			// With nothing to upload the call-log sync finishes at once and the screen closes.
			app.until("settings screen closed", 10000, screen::isFinishing);
		}
	}

	@Test
	public void wrongPasswordAndEmptyFieldShowErrors() throws Exception {
		try (WpbServer server = new WpbServer()) {
			WpbApp app = new WpbApp();
			Activity screen = app.login(server, "WebD", "user01", "wrong");
			// The authentication error message carries the code 9064 as its argument.
			assertEquals(screen.getString(R.string.wpb_http_auth_ng, "9064"), WpbApp.message(screen));
			app.dismissDialog(screen);
			// A failed login leaves the web phonebook switched off.
			assertTrue("not kept", !WpbUtil.isWebPhonebookEnabled(app.host.app));

			// With the password emptied, storing does not log in but reports that the settings are
			// incomplete.
			app.enter(screen, "pref_wpb_password", "");
			assertEquals(screen.getString(R.string.wpb_settings_incomplete), app.store(screen));
		}
	}

	@Test
	public void deepLinkFillsMoconaviSettings() throws Exception {
		try (WpbServer server = new WpbServer()) {
			WpbApp app = new WpbApp();
			// The link carries the account and password as path segments, and the server and its
			// API paths as query parameters.
			Activity screen = app.host.launch(WpbApp.view("com050voipbiz://daccess/push/user02/pass02?url=" + server.address()
					+ "&authPATH=/api/auth&callhistoryPATH=/api/callhistory&searchPATH=/api/search"));
			assertEquals("WebPhoneBookActivity", screen.getClass().getSimpleName());
			assertEquals("moconavi", ((ListPreference) WpbApp.pref(screen, "pref_wpb_settings_phonebook_service")).getValue());
			assertEquals(server.address(), ((EditTextPreference) WpbApp.pref(screen, "pref_wpb_server_url")).getText());
			assertEquals("user02", ((EditTextPreference) WpbApp.pref(screen, "pref_wpb_username")).getText());
			assertEquals("pass02", ((EditTextPreference) WpbApp.pref(screen, "pref_wpb_password")).getText());
			// moconavi is reached over HTTPS only (its HTTPS box is reset on and locked), so against
			// the plain-HTTP stand-in the login ends in the app's SSL connection error.
			assertTrue(((androidx.preference.CheckBoxPreference) WpbApp.pref(screen, "pref_wpb_is_secure")).isChecked());
			assertEquals(screen.getString(R.string.wpb_http_error, "9050"), app.store(screen));
		}
	}
}
