/*
 * Drives calls through the local PBX and the call screen's buttons, then checks the effect at both
 * ends. It checks the SDP direction lines in the far party's log for hold and resume, the audio
 * route for the speaker toggle, and the RTP payload types and telephone-event keys for the keypad.
 * It also checks the call log for a second caller while the far party holds. Every button is
 * pressed only once the talking screen (53) shows, and each test ends by pressing terminate and
 * waiting until idle.
 */
package com.garrebex.voip.android.smartpbx.calling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.altaria.android.ims.call.provider.CallLogContract;
import com.garrebex.voip.android.smartpbx.R;
import com.garrebex.voip.android.smartpbx.host.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.call.CallControl;
import app.call.state.CallContext;
import locator.ServiceLocator;

/** The call screen's controls during a call, and what the far party does to a call in progress. */
@RunWith(AppTestRunner.class)
public class InCallControlsTest {
	@Test
	public void holdResumeMuteAndSpeaker() throws Exception {
		try (LocalPbx pbx = new LocalPbx(3000)) {
			CallingApp phone = new CallingApp(pbx);
			phone.call("0312345678");
			phone.waitFor("talking", 15000, () -> phone.screen() == 53);
			phone.pass(1500);	// the control buttons come on

			phone.click(R.id.sp50_btn_hold);
			// Hold counts only when both ends agree: the far party must have received a=sendonly,
			// and the hold button must be checked.
			phone.waitFor("held", 5000, () -> farParty(pbx).contains("a=sendonly") && checked(phone, R.id.sp50_btn_hold));
			phone.click(R.id.sp50_btn_hold);
			// Resume is judged by order, because the log also holds the a=sendrecv from the call's
			// start. The last a=sendrecv must come after the first a=sendonly.
			phone.waitFor("resumed", 5000, () -> farParty(pbx).lastIndexOf("a=sendrecv") > farParty(pbx).indexOf("a=sendonly")
					&& !checked(phone, R.id.sp50_btn_hold));

			phone.click(R.id.sp50_btn_mute);
			phone.pass(500);
			assertTrue(checked(phone, R.id.sp50_btn_mute));
			phone.click(R.id.sp50_btn_speaker);
			phone.waitFor("on the speaker", 3000, () -> CallControl.getInstance(phone.app()).getRouting() == 2);

			phone.click(R.id.sp53_layout_terminate);
			phone.waitFor("call ended", 5000, phone::idle);
		}
	}

	/** The route goes to the speaker while the call waits to start and in the call: the speaker toggle shows it and stays usable. */
	@Test
	public void speakerRouteIsShownOnTheSpeakerToggle() throws Exception {
		try (LocalPbx pbx = new LocalPbx(3000)) {
			CallingApp phone = new CallingApp(pbx);
			phone.call("0312345678");
			// This waits until ServiceLocator.get(16) is a CallContext whose state is named
			// "0215", the state this test calls waiting to start.
			phone.waitFor("waiting to start", 5000, () -> ServiceLocator.get(16) instanceof CallContext
					&& "0215".equals(((CallContext) ServiceLocator.get(16)).getState().getName()));
			// The route is changed on CallControl directly, not with the button, so the toggle
			// must follow a change made outside it.
			CallControl.getInstance(phone.app()).setRouting(2);
			// The 900 ms limit requires the toggle to catch up before the talking screen, and the
			// bluetooth toggle must stay off.
			phone.waitFor("speaker shown", 900, () -> checked(phone, R.id.sp50_btn_speaker) && !checked(phone, R.id.sp50_btn_bluetooth));

			phone.waitFor("talking", 15000, () -> phone.screen() == 53);
			phone.pass(1500);	// the control buttons come on
			phone.click(R.id.sp50_btn_speaker);
			phone.waitFor("back to the receiver", 3000, () -> CallControl.getInstance(phone.app()).getRouting() == 1);
			phone.pass(500);
			phone.click(R.id.sp50_btn_speaker);
			phone.waitFor("speaker again", 3000, () -> CallControl.getInstance(phone.app()).getRouting() == 2);
			phone.pass(500);
			assertTrue(checked(phone, R.id.sp50_btn_speaker));
			assertFalse(checked(phone, R.id.sp50_btn_bluetooth));
			phone.click(R.id.sp53_layout_terminate);
			phone.waitFor("call ended", 5000, phone::idle);
		}
	}

	/** The far party answers PCMA before PCMU: the app sends PCMA, and the keypad's digits as telephone events. */
	@Test
	public void keypadDigitsReachTheFarPartyAsRfc2833EventsInTheCodecItChose() throws Exception {
		// Try-with-resources closes these in reverse order: the FarRtp socket first, then the PBX.
		try (LocalPbx pbx = new LocalPbx(3000); LocalPbx.FarRtp far = new LocalPbx.FarRtp(pbx)) {
			CallingApp phone = new CallingApp(pbx);
			// A 3863 number reaches the far party whose SDP names the port that FarRtp listens on.
			phone.call("3863000000");
			phone.waitFor("talking", 15000, () -> phone.screen() == 53);
			phone.pass(1500);	// the control buttons come on

			phone.click(R.id.sp50_btn_keypad);
			phone.click(R.id.sp21_btn_num_1);
			phone.click(R.id.sp21_btn_num_2);
			phone.click(R.id.sp21_btn_num_pound);
			// The keypad's own display updates at once, while the far party receives the digits
			// later, so that check waits.
			assertEquals("12#", ((TextView) phone.top().findViewById(R.id.sp50_dtmf_digits)).getText().toString());
			phone.waitFor("the digits at the far party", 5000, () -> far.keys.toString().equals("12#"));
			// Only payload type 8 (PCMA) must have reached the far party as audio. The telephone
			// events come on 101 and are collected separately in keys.
			assertEquals("[8]", far.audio.toString());
			assertFalse("DTMF goes in the media, not as SIP INFO", pbx.log("far-uas_dtmf.").contains("INFO sip:"));

			phone.click(R.id.sp53_layout_terminate);
			phone.waitFor("call ended", 5000, phone::idle);
		}
	}

	@Test
	public void remoteHoldIsShownAndASecondCallerGetsBusy() throws Exception {
		try (LocalPbx pbx = new LocalPbx(3000)) {
			CallingApp phone = new CallingApp(pbx);
			// This far party holds the call and then resumes it. The app shows the remote hold by
			// disabling its own hold button.
			phone.call("4653000000");
			phone.waitFor("talking", 15000, () -> phone.screen() == 53);
			phone.waitFor("remote hold shown (own hold off)", 8000, () -> !phone.top().findViewById(R.id.sp50_btn_hold).isEnabled());
			phone.waitFor("resumed by the far party", 5000, () -> phone.top().findViewById(R.id.sp50_btn_hold).isEnabled());

			// The second caller runs the uac_rejected scenario. Exit value 0 means it was refused
			// as that scenario expects, while the first call stays on the talking screen.
			Process second = pbx.call("uac_rejected", "0398765432");
			phone.waitFor("second caller turned away", 10000, () -> !second.isAlive());
			assertEquals(0, second.exitValue());
			assertEquals(53, phone.screen());
			// The refused caller's row is found by its number.
			try (Cursor log = phone.app().getContentResolver().query(CallLogContract.Calls.CONTENT_URI,
					new String[] {"type"}, "number=?", new String[] {"0398765432"}, null)) {
				assertTrue(log.moveToFirst());
				assertEquals(3, log.getInt(0));	// missed
			}
			phone.click(R.id.sp53_layout_terminate);
			phone.waitFor("call ended", 5000, phone::idle);
		}
	}

	/**
	 * Only files whose names start with "far-uas." are read, so the DTMF scenario's far-uas_dtmf.
	 * files are left out.
	 */
	private static String farParty(LocalPbx pbx) {
		return pbx.log("far-uas.");
	}

	/**
	 * The view is cast to CompoundButton, so the id must name a checkable view on the top screen.
	 */
	private static boolean checked(CallingApp phone, int id) {
		return ((CompoundButton) phone.top().findViewById(id)).isChecked();
	}
}
