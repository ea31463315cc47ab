package com.garrebex.voip.android.smartpbx.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.garrebex.voip.android.smartpbx.host.AppTestRunner;
import com.garrebex.voip.android.smartpbx.host.Host;
import com.garrebex.voip.android.smartpbx.service.Com050BizService;
import com.garrebex.voip.android.smartpbx.setting.AppSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.ims.service.ServiceActions;
import framework.FirmwareUpdateNotice;

/**
 * Registration triggered when the main screen comes back while the IMS service is unregistered
 * and push calls are off (TriggerRegister).
 */
@RunWith(AppTestRunner.class)
public class TriggerRegisterTest {

	@Test
	public void mainScreenTriggersRegistrationOnlyWithPushOff() {
		Host host = new Host();
		PushRig.start(host);
		PushRig.account(host.app);

		assertTrue(quickStartsOnReturnToMain(host) > 0);	// the screen and its registering part may each trigger one
		PushRig.pushEnabled(host.app, true);
		assertEquals(0, quickStartsOnReturnToMain(host));
	}

	/**
	 * The IMS framework stops (the service is unregistered); the user opens the settings and goes
	 * back to the main screen. How many quick starts the IMS service got.
	 */
	private static int quickStartsOnReturnToMain(Host host) {
		host.launch(new Intent(host.app, AppSettingActivity.class));
		host.service(Com050BizService.class).onFrameworkNotice(new FirmwareUpdateNotice(FirmwareUpdateNotice.EventType.STOPPED, null));
		int before = host.startedServices.size();
		host.back();
		PushRig.await(host, 3000, () -> false);	// the trigger's work runs and ends
		int count = 0;
		for (Intent intent : host.startedServices.subList(before, host.startedServices.size())) {
			if (ServiceActions.quickStartService.equals(intent.getAction())) {
				count++;
			}
		}
		return count;
	}
}
