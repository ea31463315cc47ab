package com.garrebex.voip.android.smartpbx.transfer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.garrebex.voip.android.smartpbx.R;
import com.garrebex.voip.android.smartpbx.calling.LocalPbx;
import com.garrebex.voip.android.smartpbx.host.AppTestRunner;
import com.garrebex.voip.android.smartpbx.util.VoiceMailUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import app.ims.service.SettingsHandler;
import config.ConfigAccessor;
import config.ConfigKeys;

/** The SmartPBX buttons of the dialer: each calls the PBX service number the settings give. */
@RunWith(AppTestRunner.class)
public class DialerServiceButtonsTest {
	@Test
	public void pickupAndParkButtonsCallTheirServiceNumbers() throws Exception {
		try (LocalPbx pbx = new LocalPbx(3000)) {
			Phone phone = smartPbx(pbx);
			int[] buttons = {R.id.sp21_btn_pickup, R.id.sp21_btn_park1, R.id.sp21_btn_park2, R.id.sp21_btn_park3};
			for (int button : buttons) {
				phone.waitFor("the dialer's buttons ready", 5000, () -> phone.top().findViewById(button) != null && phone.top().findViewById(button).isEnabled());
				phone.click(button);
				phone.waitFor("talking", 15000, () -> phone.screen() == 53);
				phone.click(R.id.sp53_layout_terminate);
				phone.waitFor("call ended", 10000, phone::idle);
				phone.host().resumeTop();	// back on the dialer
			}
			assertEquals("[*8, *71, *72, *73]", phone.dialled().toString());
		}
	}

	@Test
	public void voiceMailButtonCallsTheCentreAndKeysInBoxAndPassword() throws Exception {
		try (LocalPbx pbx = new LocalPbx(3000)) {
			// on Wi-Fi: on a mobile network the media report comes in the 3 s wait before the call goes
			// online (0235), which VoiceMailCallState never sees
			shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
					.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
			Phone phone = smartPbx(pbx);
			SettingsHandler settings = new SettingsHandler(phone.top());
			settings.setString(ConfigAccessor.CONFIG_SECTION, ConfigKeys.TELNO, "1001");	// as the account screen stores them
			settings.setString(ConfigAccessor.CONFIG_SECTION, ConfigKeys.VOICE_MAIL_PASSWORD, "4321");
			VoiceMailUtils.setVoiceMailExists(phone.top(), true);	// as the voice mail push does
			phone.waitFor("the dialer's buttons ready", 5000, () -> phone.top().findViewById(R.id.sp21_btn_callmsg).isEnabled());
			phone.click(R.id.sp21_btn_callmsg);
			phone.waitFor("talking", 15000, () -> phone.screen() == 53);
			phone.waitFor("box and password keyed in", 15000, () -> phone.keys().length() >= 10);
			assertEquals("1001#4321#", phone.keys());
			phone.waitFor("voice mail marked as heard", 5000, () -> !VoiceMailUtils.isVoiceMailExists(phone.top()));
			phone.click(R.id.sp53_layout_terminate);
			phone.waitFor("call ended", 10000, phone::idle);
		}
	}

	/** The app (in the SmartPBX mode that each start stores) on the dialer. */
	static Phone smartPbx(LocalPbx pbx) throws Exception {
		Phone phone = new Phone(pbx);
		phone.tab("Dialer");
		return phone;
	}
}
