/*
 * Both tests start the app in forbiz mode with Phone.forBiz, because only that mode lists the
 * service-code screens, and then walk the Setting tab's preference screens by key. Each service
 * code is sent by pressing the screen's button1 and then OK in the question dialog that follows.
 * talkAndHangUp checks that the call talks under the code's title, hangs up and expects the end
 * card with the none state. Phone.dialled then gives the numbers the answering far party was
 * called at, in order and without duplicates, to compare with the expected codes.
 */
package com.garrebex.voip.android.smartpbx.transfer;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.preference.EditTextPreference;

import com.garrebex.voip.android.smartpbx.R;
import com.garrebex.voip.android.smartpbx.calling.LocalPbx;
import com.garrebex.voip.android.smartpbx.host.AppTestRunner;
import com.garrebex.voip.android.smartpbx.setting.SimpleCallActivity;
import com.garrebex.voip.android.smartpbx.setting.scc.RegistTransferNumberActivity;
import com.garrebex.voip.android.smartpbx.setting.scc.SettingCheckActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The service-code screens of the settings (check, register, stop transfer and answer
 * conditions): each calls its code through the call screen of SimpleCallActivity, which the far
 * party answers.
 */
@RunWith(AppTestRunner.class)
public class ServiceCodeCallTest {
	@Test
	public void checkOfTransferConditionsCallsItsCodeTalksAndEnds() throws Exception {
		try (LocalPbx pbx = new LocalPbx(3000)) {
			Phone phone = Phone.forBiz(pbx);
			phone.tab("Setting");
			phone.tap("scc01_key_check");
			phone.tap(R.string.scc02_key_trans);
			// The screen's own OK only raises the question; the call starts once the dialog's OK
			// is answered on the next line.
			phone.click(android.R.id.button1);
			phone.answer(android.R.id.button1);	// "check the transfer conditions?" OK

			talkAndHangUp(phone, R.string.scc02_trans_disp_name);
			// Exactly one call was made, to code 1428.
			assertEquals("[1428]", phone.dialled().toString());
			// No back is pressed, so the return to the check screen shows that the call screen
			// finished on its own.
			phone.waitFor("the call screen closed by itself", 10000, () -> phone.top() instanceof SettingCheckActivity);
		}
	}

	@Test
	public void registrationOfTransferNumberAndAnswerConditionsCallTheirCodes() throws Exception {
		try (LocalPbx pbx = new LocalPbx(3000)) {
			Phone phone = Phone.forBiz(pbx);
			phone.tab("Setting");
			phone.tap("scc01_key_regist");

			phone.tap(R.string.scc03_key_trans_number);
			EditTextPreference number = phone.pref(phone.top().getString(R.string.scc04_key_trans_number));
			// Mirrors the preference's own change check: the text is set only if the change
			// listener accepts it, as the edit dialog would.
			if (number.callChangeListener("0312345678")) {	// typed into the number field
				number.setText("0312345678");
			}
			phone.click(android.R.id.button1);
			phone.answer(android.R.id.button1);
			talkAndHangUp(phone, R.string.scc04_trans_disp_name);
			phone.waitFor("back on the number screen", 10000, () -> phone.top() instanceof RegistTransferNumberActivity);
			// Returns to the register menu so that the next tap finds the answer condition entry.
			phone.host().back();

			phone.tap(R.string.scc03_key_answer_condition);
			phone.tap(R.string.scc06_key_select);
			phone.tap(R.string.scc06_key_busy);
			phone.tap(R.string.scc06_key_no_response);
			phone.tap(R.string.scc06_key_timeout);
			// Picks item index 3 of the timeout list dialog.
			phone.pick(3);	// 20 seconds
			phone.click(android.R.id.button1);
			phone.answer(android.R.id.button1);
			talkAndHangUp(phone, R.string.scc06_answer_disp_name);

			// The first call dials 1422 followed by the typed 0312345678, which gives
			// 14220312345678; the second call, for the answer conditions chosen above, dials
			// 1411820.
			assertEquals("[14220312345678, 1411820]", phone.dialled().toString());
		}
	}

	/** The service code's call: talking on the call screen under the name of the code, then the user hangs up. */
	static void talkAndHangUp(Phone phone, int name) {
		// isShown also requires every ancestor to be visible, so the talking part must really be
		// on screen, not just inflated.
		phone.waitFor("talking on the service-code call", 15000,
				() -> phone.top() instanceof SimpleCallActivity && phone.top().findViewById(R.id.sp53_test).isShown());
		// The call screen is titled with the code's display name passed by the caller.
		assertEquals(phone.top().getString(name), phone.top().getTitle().toString());
		phone.click(R.id.sp53_layout_terminate);
		phone.waitFor("the end card", 5000, () -> phone.top().findViewById(R.id.sp54_test).getVisibility() == View.VISIBLE);
		// After the end the state label must have gone back to the none text.
		assertEquals(phone.top().getString(R.string.com0106_stat_none), ((TextView) phone.top().findViewById(R.id.sp50_test_state)).getText().toString());
	}
}
