package com.garrebex.voip.android.smartpbx.transfer;

import com.garrebex.voip.android.smartpbx.R;
import com.garrebex.voip.android.smartpbx.calling.LocalPbx;
import com.garrebex.voip.android.smartpbx.host.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class ScratchTest {
	@Test
	public void explore() throws Exception {
		try (LocalPbx pbx = new LocalPbx(3000)) {
			Phone phone = new Phone(pbx);
			com.garrebex.voip.android.client.push.call.PushCallUtils.setConfirmDone(phone.top(), true);
			phone.call("7320000001");
			phone.waitFor("talking", 15000, () -> phone.screen() == 53);
			phone.pass(1500);
			System.out.println("SCRATCH trans enabled=" + phone.top().findViewById(R.id.sp50_btn_trans).isEnabled());
			phone.click(R.id.sp50_btn_trans);
			for (int i = 0; i < 5; i++) {
				phone.pass(1000);
				System.out.println("SCRATCH t=" + i + " top=" + phone.top() + " screen=" + phone.screen());
			}
			int[] keys = {R.id.sp21_btn_num_0, R.id.sp21_btn_num_1, R.id.sp21_btn_num_2, R.id.sp21_btn_num_3, R.id.sp21_btn_num_4,
					R.id.sp21_btn_num_5, R.id.sp21_btn_num_6, R.id.sp21_btn_num_7, R.id.sp21_btn_num_8, R.id.sp21_btn_num_9};
			for (char c : "201".toCharArray()) {
				phone.click(keys[c - '0']);
			}
			phone.click(R.id.sp21_btn_tel);
			for (int i = 0; i < 8; i++) {
				phone.pass(1000);
				System.out.println("SCRATCH after t=" + i + " top=" + phone.top() + " screen=" + phone.screen() + " keys=" + phone.keys());
			}
			System.out.println("SCRATCH far=" + pbx.log("far-uas_record.msg"));
		}
	}
}
