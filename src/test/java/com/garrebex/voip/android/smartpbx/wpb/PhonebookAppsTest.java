package com.garrebex.voip.android.smartpbx.wpb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.garrebex.voip.android.smartpbx.R;
import com.garrebex.voip.android.smartpbx.host.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.text.MessageFormat;

/** Job: with an external phonebook service chosen, the Contacts and Call log tabs open its app. */
@RunWith(AppTestRunner.class)
public class PhonebookAppsTest {
	private static String lastOtherApp(WpbApp app) {
		Intent intent = app.host.otherApps.get(app.host.otherApps.size() - 1);
		return intent.getAction() + " " + intent.getData();
	}

	@Test
	public void torerukunnTabsOpenItsAppOrSayItIsMissing() throws Exception {
		try (WpbServer server = new WpbServer()) {
			WpbApp app = new WpbApp();
			app.login(server, "Renrakutorerukun", "user01", "pass01");
			assertTrue(server.log().contains("POST /api/spbx/v1/login/"));
			app.dismissDialog(app.host.top());
			app.backToMain();
			Context ctx = app.host.app;
			CallLogUploadTest.recordCall(ctx, 2, "0312345678", 10000);

			app.tab("Contacts");
			assertEquals(Intent.ACTION_VIEW + " renrakutorerukun://contact", lastOtherApp(app));
			app.tab("Calllog");
			assertEquals(Intent.ACTION_VIEW + " renrakutorerukun://history", lastOtherApp(app));
			// Opening the app's call log also uploads the call log.
			app.until("upload", 20000, () -> CallLogUploadTest.storedCalls(ctx) == 0);
			assertTrue(server.history().get(0).contains("/api/spbx/v1/callhistory"));

			// The app is not installed: starting it fails as on a device without it.
			shadowOf(app.host.app).checkActivities(true);
			app.tab("Contacts");
			assertEquals(MessageFormat.format(ctx.getString(R.string.sp11_wpb_service_not_installed),
					ctx.getString(R.string.wpb_settings_phonebook_service_contact_torerukunn)), WpbApp.message(app.main));
		}
	}

	@Test
	public void salesforceAsksForSignIn() throws Exception {
		WpbApp app = new WpbApp();
		Activity screen = app.openPhonebookSettings();
		app.check(screen, "pref_wpb_is_enabled", true);
		app.choose(screen, "pref_wpb_settings_phonebook_service", "PA for Salesforce");
		screen.findViewById(android.R.id.button1).performClick();
		app.host.settle(5000);
		// Nobody is signed in to Salesforce: the sign-in needs a web view, which this device lacks.
		Activity signIn = app.host.top();
		assertEquals("WebViewActivity", signIn.getClass().getSimpleName());
		assertEquals(signIn.getString(R.string.common_web_view_disabled), WpbApp.message(signIn));
		assertTrue("nothing stored", !com.garrebex.voip.android.smartpbx.server.WpbUtil.isPaForSalesforceService(app.host.app));
	}
}
