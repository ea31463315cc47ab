package com.garrebex.voip.android.smartpbx.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.garrebex.voip.android.smartpbx.R;
import com.garrebex.voip.android.smartpbx.calling.LocalPbx;
import com.garrebex.voip.android.smartpbx.host.AppTestRunner;
import com.garrebex.voip.android.smartpbx.setting.SimpleCallActivity;
import com.garrebex.voip.android.smartpbx.setting.scc.RegistTransferConditionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

/**
 * Which service code the condition screens dial for the choices made on them (the call itself is
 * left before it starts: ServiceCodeCallTest makes it).
 */
@RunWith(AppTestRunner.class)
public class ServiceCodeRulesTest {
	@Test
	public void transferConditionsDialTheCodeOfTheChosenConditionsAndTimeout() throws Exception {
		try (LocalPbx pbx = new LocalPbx(3000)) {
			Phone phone = Phone.forBiz(pbx);
			phone.tab("Setting");
			phone.tap("scc01_key_regist");
			phone.tap(R.string.scc03_key_trans_condition);

			phone.tap(R.string.scc05_key_all);
			assertEquals("14211", register(phone));

			phone.tap(R.string.scc05_key_select);
			assertFalse("nothing chosen", phone.top().findViewById(android.R.id.button1).isEnabled());
			phone.tap(R.string.scc05_key_unreachable);
			assertEquals("14212", register(phone));

			phone.tap(R.string.scc05_key_no_response);
			phone.click(android.R.id.button1);	// no timeout picked: the error, no call
			assertEquals(phone.top().getString(R.string.scc05_no_response_timeout_error_message),
					String.valueOf(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText()));
			phone.answer(android.R.id.button3);
			assertTrue(phone.top() instanceof RegistTransferConditionActivity);

			phone.tap(R.string.scc05_key_timeout);
			phone.pick(0);	// 5 seconds
			assertEquals("142175", register(phone));	// unreachable, no answer within 5 s

			phone.tap(R.string.scc05_key_busy);
			assertEquals("142165", register(phone));	// all three
		}
	}

	@Test
	public void stopScreenDialsTheStopCodeOfTheChosenSetting() throws Exception {
		try (LocalPbx pbx = new LocalPbx(3000)) {
			Phone phone = Phone.forBiz(pbx);
			phone.tab("Setting");
			phone.tap("scc01_key_stop");
			phone.tap(R.string.scc07_key_trans);
			assertEquals("1420", register(phone));
			phone.tap(R.string.scc07_key_answer);
			assertEquals("1410", register(phone));
		}
	}

	/** Taps the screen's button and OK to its question; returns the number the call screen got and leaves it. */
	private static String register(Phone phone) {
		Activity screen = phone.top();
		phone.click(android.R.id.button1);
		phone.answer(android.R.id.button1);
		Activity call = phone.top();
		assertTrue(call + " after " + screen, call instanceof SimpleCallActivity);
		phone.host().back();
		assertTrue(phone.top() == screen);
		return call.getIntent().getData().getSchemeSpecificPart();
	}
}
