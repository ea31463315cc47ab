/*
 * Turns on the Telecom framework setting and checks that a call from the PBX's test client and a
 * call from the app both run as Telecom connections. The test plays the system's part by calling
 * onAnswer and onDisconnect on the connection, which it reads from the app's current call context.
 */
package com.garrebex.voip.android.smartpbx.calling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telecom.Connection;
import android.telecom.TelecomManager;

import com.garrebex.voip.android.smartpbx.host.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowTelecomManager;

import java.util.concurrent.TimeUnit;

import app.call.state.CallContext;
import app.ims.service.SettingsHandler;
import config.ConfigAccessor;
import config.ConfigKeys;
import locator.ServiceLocator;

/** Calls through Android's Telecom (SpbxTelecomConnectionService) once the setting turns it on. */
@RunWith(AppTestRunner.class)
public class TelecomCallTest {
	@Test
	public void callsGoThroughTelecomAndAreAnsweredAndEndedThere() throws Exception {
		try (LocalPbx pbx = new LocalPbx(4000)) {
			CallingApp phone = new CallingApp(pbx);
			// Written before any call, so both calls below take the Telecom path.
			new SettingsHandler(phone.app()).setBoolean(ConfigAccessor.SETTINGS_GROUP, ConfigKeys.TELECOM_FRAMEWORK_ENABLED, true);
			ShadowTelecomManager telecom = shadowOf((TelecomManager) phone.app().getSystemService(Context.TELECOM_SERVICE));
			telecom.setCallRequestMode(ShadowTelecomManager.CallRequestMode.ALLOW_ALL);	// the system takes the app's calls

			// Starts a far client that calls the app through the PBX; how its process exits is
			// checked after the call.
			Process far = pbx.call("uac", "0312345678");
			// Exactly one incoming call must be known to Telecom and the app's connection must
			// ring; connection() stays null until a call context exists.
			phone.waitFor("ringing in Telecom", 10000, () -> telecom.getAllIncomingCalls().size() == 1 && connection(telecom) != null
					&& connection(telecom).getState() == Connection.STATE_RINGING);
			Connection ringing = connection(telecom);
			assertEquals("tel:0312345678", ringing.getAddress().toString());
			// the system's own call screen reads the caller from the address the app handed it
			assertEquals("tel:0312345678", String.valueOf(telecom.getAllIncomingCalls().get(0).extras
					.getParcelable(TelecomManager.EXTRA_INCOMING_CALL_ADDRESS)));
			ringing.onAnswer();	// the system's call screen answers
			phone.waitFor("active in Telecom", 10000, () -> ringing.getState() == Connection.STATE_ACTIVE);
			// Nothing hangs up from this side: the far client ends the call itself.
			phone.waitFor("ended by the far party", 10000, () -> ringing.getState() == Connection.STATE_DISCONNECTED);
			phone.waitFor("call ended", 5000, phone::idle);
			// The far client must finish within 5 s and exit with 0.
			assertTrue(far.waitFor(5, TimeUnit.SECONDS));
			assertEquals(0, far.exitValue());

			phone.call("0312345678");
			phone.waitFor("placed through Telecom", 10000, () -> telecom.getAllOutgoingCalls().size() == 1 && connection(telecom) != null);
			assertEquals("tel:0312345678", telecom.getAllOutgoingCalls().get(0).address.toString());
			Connection outgoing = connection(telecom);
			// Reaching the active state means the far side answered the app's call.
			phone.waitFor("active in Telecom", 15000, () -> outgoing.getState() == Connection.STATE_ACTIVE);
			outgoing.onDisconnect();	// the system's call screen hangs up
			phone.waitFor("call ended", 10000, phone::idle);
			assertEquals(Connection.STATE_DISCONNECTED, outgoing.getState());
			// Hanging up from Telecom must send a BYE that the PBX answers with 200 OK.
			assertTrue(pbx.log("kamailio").contains("reply 200 OK to BYE"));
		}
	}

	/** The connection the app handed to Telecom for its running call. */
	private static Connection connection(ShadowTelecomManager telecom) {
		Object call = ServiceLocator.get(16);
		// Null when the locator's slot 16 holds nothing or holds anything other than a
		// CallContext.
		return call instanceof CallContext ? ((CallContext) call).getSession() : null;
	}
}
