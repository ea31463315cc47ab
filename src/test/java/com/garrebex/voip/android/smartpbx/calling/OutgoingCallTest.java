/*
 * Drives the app through real SIP calls against a local PBX that each test starts and closes in
 * its try block, then checks the PBX's logs, the media engine's RTP counts and the call log
 * provider. Calls progress asynchronously, so between the user's steps each test waits on the
 * app's screen number or on its idle state, with a time limit.
 */
package com.garrebex.voip.android.smartpbx.calling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.widget.TextView;

import com.altaria.android.ims.call.provider.CallLogContract;
import com.garrebex.voip.android.smartpbx.R;
import com.garrebex.voip.android.smartpbx.host.AppTestRunner;
import com.velnofen.esound.EsEngineJni;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.call.CallControl;
import app.call.NativeSoundMgr;

/** Calls from the app to a far party through the PBX. */
@RunWith(AppTestRunner.class)
public class OutgoingCallTest {
	@Test
	public void answeredCallTalksHangsUpAndIsLoggedWithItsDuration() throws Exception {
		try (LocalPbx pbx = new LocalPbx(3000)) {
			CallingApp phone = new CallingApp(pbx);
			phone.call("0312345678");
			phone.waitFor("ringing out", 10000, () -> phone.screen() == 51);
			phone.waitFor("talking", 10000, () -> phone.screen() == 53);
			// The sound engine is taken while the call is up; its session report is read after the
			// hang-up to count the RTP packets.
			NativeSoundMgr media = (NativeSoundMgr) CallControl.getInstance(phone.app()).getSoundEngine();
			// Keeps the call up for 2500 ms; the duration check below and the packet thresholds
			// both rely on media flowing for this long.
			phone.pass(2500);
			phone.click(R.id.sp53_layout_terminate);
			phone.waitFor("call ended", 5000, phone::idle);

			assertTrue(pbx.log("kamailio").contains("reply 200 OK to BYE"));
			assertTrue("the caller's identity", pbx.log("far-uas.").contains("P-Asserted-Identity: <sip:" + LocalPbx.USER + "@127.0.0.1>"));
			EsEngineJni.SessionReport rtp = media.getSessionReport();
			// Both directions must pass 50 packets; the received count shows the far side sent
			// media back.
			assertTrue("RTP sent " + rtp.sentPackets, rtp.sentPackets > 50);
			assertTrue("RTP echoed " + rtp.receivedPackets, rtp.receivedPackets > 50);
			try (Cursor log = phone.app().getContentResolver().query(CallLogContract.Calls.CONTENT_URI,
					new String[] {"type", "number", "duration"}, null, null, null)) {
				assertEquals(1, log.getCount());
				log.moveToFirst();
				// Type 2 is the entry of an outgoing call, and it keeps the dialled number as
				// typed.
				assertEquals(2, log.getInt(0));
				assertEquals("0312345678", log.getString(1));
				// The duration is in whole seconds: 2500 ms of talk plus setup and teardown must
				// land between 2 and 5.
				assertTrue("duration " + log.getInt(2), log.getInt(2) >= 2 && log.getInt(2) <= 5);
			}
		}
	}

	/** Each final response shows its cause on the end card; the user cancels a call that rings. */
	@Test
	public void unansweredCallsEndWithTheCauseOfTheirResponse() throws Exception {
		try (LocalPbx pbx = new LocalPbx(20000)) {
			CallingApp phone = new CallingApp(pbx);
			// Each number gets a different final response from the far side, and the end card must
			// show the matching cause string.
			assertEquals(phone.app().getString(R.string.sp54_cause_busy), endCause(phone, "4860000000"));
			assertEquals(phone.app().getString(R.string.sp54_cause_reject), endCause(phone, "6030000000"));

			phone.call("4870000000");
			// Waits on the PBX log rather than the screen, so the cancel goes out only after the
			// far side rings.
			phone.waitFor("ringing out", 10000, () -> pbx.log("kamailio").contains("reply 180 Ringing"));
			phone.click(R.id.sp51_layout_cancel);
			phone.waitFor("call ended", 10000, phone::idle);
			// Cancelling a ringing call must end it with a 487 reply in the PBX log.
			assertTrue(pbx.log("kamailio").contains("reply 487"));

			assertEquals(phone.app().getString(R.string.sp54_cause_fail), endCause(phone, "4080000000"));	// no answer: the PBX gives up
		}
	}

	/** Calls the number; the cause its end card shows. */
	private static String endCause(CallingApp phone, String number) {
		phone.call(number);
		phone.waitFor("end card", 15000, () -> phone.screen() == 54);
		// The cause is read while the end card is on screen; the wait for idle after it lets the
		// next call start from a quiet app.
		String cause = ((TextView) phone.top().findViewById(R.id.sp54_cause)).getText().toString();
		phone.waitFor("call ended", 10000, phone::idle);
		return cause;
	}
}
