package com.garrebex.voip.android.smartpbx.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.widget.TextView;

import com.altaria.android.ims.call.CallbackBridge;
import com.garrebex.voip.android.smartpbx.R;
import com.garrebex.voip.android.smartpbx.calling.LocalPbx;
import com.garrebex.voip.android.smartpbx.client.MainActivity;
import com.garrebex.voip.android.smartpbx.host.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The SmartPBX transfer of the call screen: the trans button holds the call and opens the dialer,
 * the number dialled there goes to the PBX as its transfer code and the number (keys), and the
 * call is resumed; the trans cancel button keys in the PBX's cancel code, the park button its park
 * code. In the forbiz mode the number dialled is called while the first call is held, and the
 * transfer button refers the first call to it (REFER with Replaces) and ends the call screen on
 * the far party's NOTIFY; ended while it rings, busy or hung up, the second call goes and the
 * dialer shows again for another number, where its cancel recalls the first call.
 */
@RunWith(AppTestRunner.class)
public class TransferTest {
	@Test
	public void transferKeysCodeAndNumberToThePbxThenCancelKeysTheCancelCode() throws Exception {
		try (LocalPbx pbx = new LocalPbx(3000)) {
			Phone phone = holdForTransfer(new Phone(pbx));
			dial(phone, "201");
			phone.waitFor("back on the call, code and number keyed in", 10000, () -> phone.screen() == 53 && "*1201".equals(phone.keys()));
			phone.waitFor("resumed", 5000, () -> updates(phone).endsWith("a=sendonly a=sendrecv"));

			phone.waitFor("trans cancel ready", 5000, () -> phone.top().findViewById(R.id.sp50_btn_trans_cancel).isEnabled());
			phone.click(R.id.sp50_btn_trans_cancel);
			phone.waitFor("cancel code keyed in", 5000, () -> "*1201*2".equals(phone.keys()));
			phone.click(R.id.sp53_layout_terminate);
			phone.waitFor("call ended", 10000, phone::idle);
		}
	}

	@Test
	public void transferCancelledInTheDialerResumesTheCallWithoutKeys() throws Exception {
		try (LocalPbx pbx = new LocalPbx(3000)) {
			Phone phone = holdForTransfer(new Phone(pbx));
			NotificationManager notices = (NotificationManager) phone.top().getSystemService(Context.NOTIFICATION_SERVICE);
			assertNotNull("the held call's notice", shadowOf(notices).getNotification(4099));
			phone.click(R.id.sp21_btn_video);	// the dialer's cancel while dialling a transfer
			phone.waitFor("back on the call, resumed", 10000, () -> phone.screen() == 53 && updates(phone).endsWith("a=sendonly a=sendrecv"));
			phone.waitFor("transfer possible again", 5000, () -> phone.top().findViewById(R.id.sp50_btn_trans).isEnabled());
			assertEquals("", phone.keys());
			phone.click(R.id.sp53_layout_terminate);
			phone.waitFor("call ended", 10000, phone::idle);
		}
	}

	@Test
	public void holdButtonBackOnTheCallScreenResumesTheCallHeldForTransfer() throws Exception {
		try (LocalPbx pbx = new LocalPbx(3000)) {
			Phone phone = holdForTransfer(new Phone(pbx));
			phone.host().back();	// leaves the dialer for the call screen, the call still held
			phone.click(R.id.sp50_btn_hold);
			phone.waitFor("resumed", 10000, () -> updates(phone).endsWith("a=sendonly a=sendrecv")
					&& phone.top().findViewById(R.id.sp50_btn_trans).isEnabled());
			phone.click(R.id.sp53_layout_terminate);
			phone.waitFor("call ended", 10000, phone::idle);
		}
	}

	@Test
	public void resumeRefusedLeavesTheCallHeldForTheHoldButtonToResume() throws Exception {
		try (LocalPbx pbx = new LocalPbx(3000)) {
			Phone phone = new Phone(pbx);
			phone.call("4880000001");	// refuses the first resume
			phone.waitFor("trans button ready", 15000, () -> phone.screen() == 53 && phone.top().findViewById(R.id.sp50_btn_trans).isEnabled());
			phone.click(R.id.sp50_btn_trans);
			phone.waitFor("held, the dialer shown", 10000, () -> phone.top() instanceof MainActivity);
			phone.click(R.id.sp21_btn_video);	// the dialer's cancel
			phone.waitFor("resume refused, hold on", 10000, () -> pbx.log("far-uas_noresume.msg").contains("488 Not")
					&& phone.screen() == 53 && phone.top().findViewById(R.id.sp50_btn_hold).isEnabled());
			phone.click(R.id.sp50_btn_hold);
			phone.waitFor("resumed", 10000, () -> phone.top().findViewById(R.id.sp50_btn_trans).isEnabled());
			phone.click(R.id.sp53_layout_terminate);
			phone.waitFor("call ended", 10000, phone::idle);
		}
	}

	@Test
	public void forBizTransferRefersTheHeldCallToTheCallDialledAndEnds() throws Exception {
		try (LocalPbx pbx = new LocalPbx(3000)) {
			Phone phone = holdForTransfer(Phone.forBiz(pbx));
			dial(phone, "201");
			phone.waitFor("second call up", 15000, () -> phone.screen() != 0 && phone.top().findViewById(R.id.sp53T).isShown()
					&& phone.top().findViewById(R.id.sp53T_btn_terminate).isEnabled());
			assertEquals(List.of("201"), phone.dialled());

			phone.click(R.id.sp53T_btn_terminate);	// transfers: the first call is referred to the second
			phone.waitFor("transferred, the call screen ended", 20000, phone::idle);
			Matcher call2 = Pattern.compile("(?m)^Call-ID: (\\S+)@").matcher(pbx.log("far-uas.msg"));
			assertTrue(call2.find());
			String refer = pbx.log("far-uas_record.msg");
			assertTrue(refer, refer.contains("?Replaces=" + call2.group(1) + "%40"));
			assertTrue(refer, Pattern.compile("(?s)SIP/2\\.0 200 OK(?:(?!-{10}).)*?CSeq: 5 NOTIFY").matcher(refer).find());	// the final NOTIFY answered
		}
	}

	@Test
	public void forBizTransferEndedWhileTheSecondCallRingsCancelsItAndDialsAgain() throws Exception {
		try (LocalPbx pbx = new LocalPbx(3000)) {
			Phone phone = holdForTransfer(Phone.forBiz(pbx));
			dial(phone, "4870001");	// rings until CANCEL
			phone.waitFor("second call ringing", 15000, () -> phone.top().findViewById(R.id.sp51T) != null
					&& phone.top().findViewById(R.id.sp51T).isShown() && phone.top().findViewById(R.id.sp51T_btn_terminate).isEnabled());
			phone.click(R.id.sp51T_btn_terminate);	// the transfer screen's end: cancels the transfer
			phone.waitFor("second call cancelled", 10000, () -> pbx.log("far-uas_noanswer").contains("CANCEL sip:4870001@"));
			phone.waitFor("the dialer again", 5000, () -> phone.top() instanceof MainActivity);
			assertEquals("a=sendonly", updates(phone));	// the first call stays on hold
			resumeFromTheDialer(phone);
		}
	}

	@Test
	public void forBizTransferToABusyNumberShowsTheFailureThenDialsAgain() throws Exception {
		try (LocalPbx pbx = new LocalPbx(3000)) {
			Phone phone = holdForTransfer(Phone.forBiz(pbx));
			dial(phone, "4860001");	// busy
			phone.waitFor("second call refused", 15000, () -> pbx.log("far-uas_busy").contains("486 Busy"));
			phone.waitFor("the failure shown", 5000, () -> phone.top().findViewById(R.id.sp50_control) != null
					&& !phone.top().findViewById(R.id.sp50_control).isShown());
			phone.waitFor("the dialer again after timer Tf2", 10000, () -> phone.top() instanceof MainActivity);
			assertEquals("a=sendonly", updates(phone));
			resumeFromTheDialer(phone);
		}
	}

	@Test
	public void forBizSecondCallHangingUpReturnsToTheDialer() throws Exception {
		try (LocalPbx pbx = new LocalPbx(3000)) {
			Phone phone = holdForTransfer(Phone.forBiz(pbx));
			dial(phone, "2930001");	// answers, hangs up 3 s later
			phone.waitFor("second call up", 15000, () -> phone.screen() != 0 && phone.top().findViewById(R.id.sp53T).isShown());
			phone.waitFor("the dialer again after the hang-up", 15000, () -> phone.top() instanceof MainActivity);
			assertEquals("a=sendonly", updates(phone));
			resumeFromTheDialer(phone);
		}
	}

	@Test
	public void parkButtonKeysInTheParkCode() throws Exception {
		try (LocalPbx pbx = new LocalPbx(3000)) {
			Phone phone = new Phone(pbx);
			phone.call("7320000001");
			phone.waitFor("park ready", 15000, () -> phone.screen() == 53 && phone.top().findViewById(R.id.sp50_btn_park).isEnabled());
			phone.click(R.id.sp50_btn_park);
			phone.waitFor("park code keyed in", 5000, () -> "*7".equals(phone.keys()));
			phone.waitFor("shown as parked", 5000, () -> phone.top().getString(R.string.sp50_disp_park)
					.equals(String.valueOf(((TextView) phone.top().findViewById(CallbackBridge.ViewIds.serviceName())).getText())));
			phone.click(R.id.sp53_layout_terminate);
			phone.waitFor("call ended", 10000, phone::idle);
		}
	}

	/** The dialer's cancel while a forbiz transfer dials: the first call is recalled and can be transferred again; then it ends. */
	private static void resumeFromTheDialer(Phone phone) {
		phone.click(R.id.sp21_btn_video);
		phone.waitFor("back on the call, resumed", 10000, () -> phone.screen() == 53 && updates(phone).endsWith("a=sendonly a=sendrecv"));
		phone.waitFor("transfer possible again", 5000, () -> phone.top().findViewById(R.id.sp50_btn_trans).isEnabled());
		phone.click(R.id.sp53_layout_terminate);
		phone.waitFor("call ended", 10000, phone::idle);
	}

	/** A call to the PBX's recording far party, on hold by the trans button, the dialer shown for the number. */
	private static Phone holdForTransfer(Phone phone) throws Exception {
		phone.call("7320000001");
		phone.waitFor("talking", 15000, () -> phone.screen() == 53);
		phone.waitFor("trans button ready", 5000, () -> phone.top().findViewById(R.id.sp50_btn_trans).isEnabled());
		phone.click(R.id.sp50_btn_trans);
		phone.waitFor("held, the dialer shown", 10000, () -> updates(phone).endsWith("a=sendonly") && phone.top() instanceof MainActivity);
		return phone;
	}

	private static void dial(Phone phone, String number) {
		int[] keys = {R.id.sp21_btn_num_0, R.id.sp21_btn_num_1, R.id.sp21_btn_num_2, R.id.sp21_btn_num_3, R.id.sp21_btn_num_4,
				R.id.sp21_btn_num_5, R.id.sp21_btn_num_6, R.id.sp21_btn_num_7, R.id.sp21_btn_num_8, R.id.sp21_btn_num_9};
		for (char digit : number.toCharArray()) {
			phone.click(keys[digit - '0']);
		}
		phone.click(R.id.sp21_btn_tel);
	}

	/** The directions the app asked for in its UPDATEs to the far party, in order. */
	private static String updates(Phone phone) {
		StringBuilder directions = new StringBuilder();
		Matcher m = Pattern.compile("(?s)UPDATE sip:.*?a=(sendonly|sendrecv)").matcher(phone.pbx.log("far-uas_record.msg"));
		while (m.find()) {
			directions.append(directions.length() > 0 ? " " : "").append("a=").append(m.group(1));
		}
		return directions.toString();
	}
}
