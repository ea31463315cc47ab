package com.garrebex.voip.android.smartpbx.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.altaria.android.ims.call.BaseComApplication;
import com.altaria.android.ims.call.ComApplication;
import com.garrebex.voip.android.client.push.call.PushCallUtils;
import com.garrebex.voip.android.smartpbx.host.AppTestRunner;
import com.garrebex.voip.android.smartpbx.host.Host;
import com.garrebex.voip.android.smartpbx.service.FCMPPushCallService;
import com.garrebex.voip.android.smartpbx.service.SpbxFirebaseMessagingService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.List;

import app.calling.CommonUtil;
import config.ConfigKeys;
import helper.AppHelper;
import push.PushCallTiming;
import registration.RegistrationIdStore;

/** Push registration in the background (SendPushCallSettingService, FCMPPushCallService). */
@RunWith(AppTestRunner.class)
public class BackgroundPushTest {

	@Test
	public void tokenRefreshStoresTheTokenAndRegistersIt() throws Exception {
		Host host = new Host();
		try (PushRig.Stub push = ready(host)) {
			PushRig.issueToken(host.app, "token-A");
			FCMPPushCallService.enqueueWork(host.app, PushCallTiming.ON_BOOT.name());	// as the main screen does
			assertTrue(PushRig.await(host, 15000, () -> push.requests().size() == 2));
			assertEquals("token-A", RegistrationIdStore.getRegistrationId(host.app));
			expect(push.requests(), "register on token-A", "get on token-A");
		}
	}

	@Test
	public void eachTimingSendsWhatItsRuleSays() throws Exception {
		Host host = new Host();
		try (PushRig.Stub push = ready(host)) {
			RegistrationIdStore.storeRegistrationId(host.app, "token-A");
			expect(sent(host, push, () -> timing(host, PushCallTiming.ON_BOOT)), "register on token-A", "get on token-A");
			// once the session has begun, a boot sends nothing more; a fetch at boot sends all the same
			expect(sent(host, push, () -> timing(host, PushCallTiming.ON_BOOT)));
			expect(sent(host, push, () -> timing(host, PushCallTiming.ON_BOOT_FETCH)), "register on token-A", "get on token-A");
			// a new token from Firebase
			expect(sent(host, push, () -> Robolectric.buildService(SpbxFirebaseMessagingService.class).create().get().onNewToken("token-B")),
					"register on token-B", "get on token-B");
			// a push call ended: in the SmartPBX mode (saved at each start) no get follows, in the forbiz mode one does
			expect(sent(host, push, () -> timing(host, PushCallTiming.CALL_ENDED)), "register on token-B");
			ComApplication.saveMode(host.app, 1);
			expect(sent(host, push, () -> timing(host, PushCallTiming.CALL_ENDED)), "register on token-B", "get on token-B");
			ComApplication.saveMode(host.app, 2);
			// the SIP server's address changed: sent with the new address
			CommonUtil.setSettingString(host.app, "framework", 262147, "127.0.0.2");
			expect(sent(host, push, () -> ((AppHelper) ((BaseComApplication) host.app).getPushHandler()).onPcscfAddressChanged(host.app)),
					"register on token-B", "get on token-B");
			assertEquals("127.0.0.2", push.requests().get(push.requests().size() - 1).getString("fqdn"));
			// the account changed: the old account off, the new one on
			PushCallUtils.storeAccountIfEnabled(host.app);	// the account screen opens
			CommonUtil.setSettingString(host.app, "beagle", 1245186, "secret-new");
			List<JSONObject> changed = sent(host, push, () -> PushCallUtils.sendAccountChanged(host.app));
			expect(changed, "register off nothing", "get off nothing", "register on token-B", "get on token-B");
			assertEquals("1001,secret1001,0312345678", PushRequestTest.decrypt(host.app, changed.get(0).getString("sipinfo")));
			assertEquals("1001,secret-new,0312345678", PushRequestTest.decrypt(host.app, changed.get(2).getString("sipinfo")));
			// the contract was cancelled
			expect(sent(host, push, () -> PushCallUtils.sendCancelContract(host.app)), "register off nothing", "get off nothing");

			// with push calls off
			PushRig.pushEnabled(host.app, false);
			expect(sent(host, push, () -> Robolectric.buildService(SpbxFirebaseMessagingService.class).create().get().onNewToken("token-C")));
			expect(sent(host, push, () -> timing(host, PushCallTiming.SIP_ADDRESS_CHANGED)));
			expect(sent(host, push, () -> timing(host, PushCallTiming.ON_DAY_AFTER_BOOT)), "register off nothing", "get off nothing");
		}
	}

	/** Starts the app with the account set, push calls on and the push server stand-in running. */
	private static PushRig.Stub ready(Host host) throws Exception {
		PushRig.start(host);
		// the start's own push-setting run (ON_BOOT, no account yet) ends before the account is set
		assertTrue(PushRig.await(host, 15000, () -> PushSettingTest.done(host, "FCMPPushCallService") && PushSettingTest.done(host, "SendPushCallSettingService")));
		PushRig.account(host.app);
		PushRig.pushEnabled(host.app, true);
		PushRig.Stub push = new PushRig.Stub("push_server.py");
		CommonUtil.setDefaultSettingString(host.app, ConfigKeys.PUSH_CALL_SERVER, push.address("/push"));
		return push;
	}

	private static void timing(Host host, PushCallTiming timing) {
		PushCallUtils.sendTimingSettings(host.app, timing.name());
	}

	/** The requests the push server got for what the trigger started, once the app's work is done. */
	private static List<JSONObject> sent(Host host, PushRig.Stub push, Runnable trigger) {
		int before = push.requests().size();
		trigger.run();
		assertTrue(PushRig.await(host, 15000, () -> idle(host)));
		List<JSONObject> all = push.requests();
		return all.subList(before, all.size());
	}

	static boolean idle(Host host) {
		return PushRig.work(host, "SendPushCallSettingService").stream().allMatch(info -> info.getState().isFinished());
	}

	/** Each request as "method pushflag pushid". */
	static void expect(List<JSONObject> requests, String... expected) {
		StringBuilder got = new StringBuilder();
		for (JSONObject request : requests) {
			got.append(got.length() == 0 ? "" : ", ").append(request.optString("method")).append(' ')
					.append(request.optString("pushflag")).append(' ').append(request.optString("pushid"));
		}
		assertEquals(String.join(", ", expected), got.toString());
	}
}
