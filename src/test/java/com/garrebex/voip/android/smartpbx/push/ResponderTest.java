/*
 * Checks that the app asks a responder server who took the push calls that ended unanswered here,
 * and writes the answer into the call log. Each test starts stub servers from scripts with
 * PushRig.Stub, points the app at them through ready, and delivers push messages with
 * missedPushCalls. It then polls with PushRig.await until the call-log row found by row reaches a
 * status. Column 1 of a row holds the call identifier, column 2 a status compared with "0" or
 * "-2", and column 3 the responder name.
 */
package com.garrebex.voip.android.smartpbx.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.garrebex.voip.android.smartpbx.host.AppTestRunner;
import com.garrebex.voip.android.smartpbx.host.Host;
import com.garrebex.voip.android.smartpbx.service.Com050BizService;
import com.garrebex.voip.android.smartpbx.service.SpbxFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.calling.CommonUtil;
import config.ConfigKeys;
import registration.RegistrationIdStore;

/** Who answered a missed push call (IncomeResponderResolver and the incoming-responder server). */
@RunWith(AppTestRunner.class)
public class ResponderTest {

	@Test
	public void missedCallGetsItsResponder() throws Exception {
		Host host = new Host();
		// Both stubs are resources of the try, so they are closed when the test ends, even when an
		// assertion fails.
		try (PushRig.Stub responders = new PushRig.Stub("responder_server.py");
				PushRig.Stub push = new PushRig.Stub("push_server.py")) {
			ready(host, responders);
			// The push server address is set after ready, so the end-of-call request goes to this
			// stub.
			CommonUtil.setDefaultSettingString(host.app, ConfigKeys.PUSH_CALL_SERVER, push.address("/push"));
			// The stored token is the one the push stub must later see in "register on token-A".
			RegistrationIdStore.storeRegistrationId(host.app, "token-A");
			missedPushCalls(host, "call-0001");

			// Status "0" on the row is the decided state; the responder name in column 3 is only
			// checked after it appears.
			assertTrue(PushRig.await(host, 15000, () -> "0".equals(row(host, "call-0001")[2])));
			assertEquals("Reception", row(host, "call-0001")[3]);
			JSONObject request = responders.requests().get(0);
			assertEquals("[\"call-0001\"]", request.getJSONArray("Call-Identifier").toString());
			// The sipinfo field is decrypted back and must be the account's id, password and
			// number joined by commas.
			assertEquals(PushRig.SIP_ID + "," + PushRig.SIP_PW + "," + PushRig.TEL_NO, PushRequestTest.decrypt(host.app, request.getString("sipinfo")));
			// getString throws when the field is absent, so these lines also require osid and uuid
			// to be sent.
			assertEquals(false, request.getString("osid").isEmpty());
			assertEquals(false, request.getString("uuid").isEmpty());
			// then the push server hears that the push call has ended (in the SmartPBX mode no get follows)
			assertTrue(PushRig.await(host, 10000, () -> !push.requests().isEmpty() && BackgroundPushTest.idle(host)));
			BackgroundPushTest.expect(push.requests(), "register on token-A");
		}
	}

	@Test
	public void asksAgainOn503AndUndecidedUpToFourTimes() throws Exception {
		Host host = new Host();
		// The stub is started with "--fail-first 1", so its first answer is a 503.
		try (PushRig.Stub responders = new PushRig.Stub("responder_server.py", "--fail-first", "1")) {
			ready(host, responders);
			// 0002 is answered at once, 0004 once undecided then answered, 0005 is never decided
			missedPushCalls(host, "call-0002", "call-0004", "call-0005");

			// call-0005 stays undecided on every ask, so the wait ends only when its row turns
			// "-2". Counting the 503 ask and the three logged asks, four asks include call-0005.
			assertTrue(PushRig.await(host, 90000, () -> "-2".equals(row(host, "call-0005")[2])));
			List<String> asked = new ArrayList<>();
			for (JSONObject request : responders.requests()) {
				List<String> ids = new ArrayList<>();
				for (int i = 0; i < request.getJSONArray("Call-Identifier").length(); i++) {
					ids.add(request.getJSONArray("Call-Identifier").getString(i));
				}
				// The identifiers in each request are sorted so the check does not depend on their
				// order in the request, while the requests keep the order they arrived in.
				ids.sort(null);
				asked.add(String.join(" ", ids));
			}
			// the first ask got 503 and is not logged as a request
			assertEquals("[call-0002 call-0004 call-0005, call-0004 call-0005, call-0005]", asked.toString());
			assertEquals("202/Sales", row(host, "call-0002")[3]);
			assertEquals("0", row(host, "call-0002")[2]);
			assertEquals("Night desk", row(host, "call-0004")[3]);
			assertEquals("0", row(host, "call-0004")[2]);
		}
	}

	/**
	 * The account and push-call switch are set before the responder address.
	 */
	private static void ready(Host host, PushRig.Stub responders) {
		PushRig.start(host);
		PushRig.account(host.app);
		PushRig.pushEnabled(host.app, true);
		CommonUtil.setDefaultSettingString(host.app, ConfigKeys.INCOME_RESPONDER_SERVER, responders.address("/responder"));
	}

	/** Push calls with the identifiers arrive, and their calls end unanswered here. */
	private static void missedPushCalls(Host host, String... identifiers) {
		// One timestamp is shared by all messages of the batch.
		String time = new SimpleDateFormat("yyyyMMddHHmmssZ", Locale.US).format(new Date());
		for (String identifier : identifiers) {
			Bundle bundle = new Bundle();
			bundle.putString("caller", "0311112222");
			bundle.putString("time", time);
			bundle.putString("X-Call-Identifier", identifier);
			// Each message goes to a newly created service instance, as separate deliveries would.
			Robolectric.buildService(SpbxFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(bundle));
		}
		// The pushes are processed first; only then is the push call dialog ended, which makes the
		// calls missed.
		host.settle(5000);
		host.service(Com050BizService.class).onPushCallDialogEnded();
	}

	private static String[] row(Host host, String identifier) {
		for (String[] row : PushRig.callLog(host.app)) {
			if (identifier.equals(row[1])) {
				return row;
			}
		}
		// A missing row fails the calling test at once instead of returning null.
		throw new AssertionError("no call-log row for " + identifier);
	}
}
