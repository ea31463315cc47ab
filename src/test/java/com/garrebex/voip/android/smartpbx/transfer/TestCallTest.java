/*
 * startTestCall stores the test-call number in the "voip" settings section before the Setting
 * tab's test call is tapped, so the call screen picks it up, and the number chosen selects how the
 * far party on the LocalPbx behaves. The answered case waits for the talking part, then the end
 * card with the none state, then for the screen to close by itself. The busy case waits for the
 * error dialog, checks its message is com0105_busy and uses its OK to close the screen.
 */
package com.garrebex.voip.android.smartpbx.transfer;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.garrebex.voip.android.smartpbx.R;
import com.garrebex.voip.android.smartpbx.calling.LocalPbx;
import com.garrebex.voip.android.smartpbx.host.AppTestRunner;
import com.garrebex.voip.android.smartpbx.setting.SimpleCallActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import app.ims.service.SettingsHandler;
import config.ConfigKeys;

/** The test call of the settings (SimpleCallActivity in test mode) to the number the settings give. */
@RunWith(AppTestRunner.class)
public class TestCallTest {
	@Test
	public void answeredTestCallTalksUntilTheFarPartyHangsUpAndCloses() throws Exception {
		try (LocalPbx pbx = new LocalPbx(3000)) {
			Phone phone = startTestCall(pbx, "2930000000");	// answers, hangs up after 3 s
			phone.waitFor("talking", 15000, () -> phone.top().findViewById(R.id.sp53_test).isShown());
			phone.waitFor("the end card", 10000, () -> phone.top().findViewById(R.id.sp54_test).isShown());
			assertEquals(phone.top().getString(R.string.com0106_stat_none), ((TextView) phone.top().findViewById(R.id.sp50_test_state)).getText().toString());
			// No back or terminate is pressed, so leaving SimpleCallActivity must come from the
			// app after the far party hangs up.
			phone.waitFor("the call screen closed by itself", 10000, () -> !(phone.top() instanceof SimpleCallActivity));
		}
	}

	@Test
	public void busyTestCallShowsTheBusyErrorWhichClosesTheScreen() throws Exception {
		try (LocalPbx pbx = new LocalPbx(3000)) {
			Phone phone = startTestCall(pbx, "4860000000");
			// The null check comes first because getLatestDialog returns null until any dialog has
			// been shown.
			phone.waitFor("the busy error", 15000, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
			assertEquals(phone.top().getString(R.string.com0105_busy),
					((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
			// Pressing OK on the busy error is what closes the call screen.
			phone.answer(android.R.id.button1);
			phone.waitFor("the call screen closed", 5000, () -> !(phone.top() instanceof SimpleCallActivity));
		}
	}

	/** The app with the test-call number as provisioned; the Setting tab's test call tapped. */
	private static Phone startTestCall(LocalPbx pbx, String number) throws Exception {
		Phone phone = new Phone(pbx);
		// Must be written before the test call is tapped, or the screen would not see the new
		// number.
		new SettingsHandler(phone.top()).setString("voip", ConfigKeys.TEST_CALL_NUMBER, number);
		phone.tab("Setting");
		phone.tap("pref_test_call");
		phone.waitFor("the test call screen", 5000, () -> phone.top() instanceof SimpleCallActivity);
		// Compared against a literal rather than a resource, so it follows the default-locale
		// title text.
		assertEquals("Test call", phone.top().getTitle().toString());
		return phone;
	}
}
