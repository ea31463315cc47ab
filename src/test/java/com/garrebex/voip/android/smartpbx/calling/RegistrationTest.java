/*
 * Checks the IMS service's registration with a local PBX: the digest challenge, the status text of
 * its notification, the refresh, registering again after a transport or network change, and
 * unregistering on exit. The PBX's contact dump is read through two regex helpers that pull the
 * Call-ID and CSeq, and a snapshot taken before each trigger is compared with later ones. The
 * notification with id 1 serves as the status the user sees.
 */
package com.garrebex.voip.android.smartpbx.calling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.garrebex.voip.android.smartpbx.R;
import com.garrebex.voip.android.smartpbx.host.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;

import app.analytics2.VoipUtils;
import app.ims.service.SettingsHandler;

import java.net.InetAddress;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Registration of the IMS service (Com050BizService) with the PBX, from the app's start to its exit. */
@RunWith(AppTestRunner.class)
public class RegistrationTest {
	@Test
	public void registersWithDigestShowsItRefreshesAndUnregistersOnExit() throws Exception {
		try (LocalPbx pbx = new LocalPbx(3000)) {
			pbx.expires = 10;	// the PBX's shortest: the app refreshes within the test
			CallingApp phone = new CallingApp(pbx);
			// The first REGISTER must have been challenged, so the registration went through
			// digest authentication.
			assertTrue(pbx.log("kamailio").contains("REGISTER of sip:1001@127.0.0.1 challenged"));
			phone.waitFor("shown as registered", 5000, () -> phone.app().getString(R.string.ims_registered_text).equals(serviceNotice(phone.app())));

			// A higher CSeq in the contact dump means the app sent a new REGISTER; with expires at
			// 10 the refresh must come within 12 s.
			int cseq = cseq(pbx.contacts());
			phone.waitFor("refreshed", 12000, () -> cseq(phone.contactsQuietly()) > cseq);

			phone.tab("Setting");
			// The first fragment of the Setting tab holds the preference screen with the exit
			// entry.
			Preference exit = ((PreferenceFragmentCompat) ((FragmentActivity) phone.top()).getSupportFragmentManager().getFragments().get(0))
					.findPreference("pref_exit");
			exit.performClick();
			// Lets the confirmation dialog show before its positive button (button1) is pressed.
			phone.host.settle(1000);
			ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
			// Exit must remove the contact from the PBX within 3 s.
			phone.waitFor("unregistered", 3000, () -> phone.contactsQuietly().isEmpty());
		}
	}

	@Test
	public void wrongPasswordIsShownAsAnAuthenticationFailure() throws Exception {
		try (LocalPbx pbx = new LocalPbx(3000)) {
			CallingApp phone = new CallingApp(pbx);
			// Stores a password that differs from the PBX's, so the next registration is refused.
			new SettingsHandler(phone.app()).setString("beagle", 1245186, "wrong" + LocalPbx.PASSWORD);
			VoipUtils.markUsage(phone.app());	// the account screen leaves
			// The long wait covers the service's restart and the rejected challenge before the
			// notice text changes.
			phone.waitFor("authentication failure shown", 20000, () -> phone.app().getString(R.string.ims_error_notice_auth).equals(serviceNotice(phone.app())));
		}
	}

	@Test
	public void registersOverTcpWhenTheSettingsTurnUdpOff() throws Exception {
		try (LocalPbx pbx = new LocalPbx(3000)) {
			CallingApp phone = new CallingApp(pbx);
			// The first registration's contact is over UDP.
			assertTrue(pbx.contacts().contains("udp:"));
			new SettingsHandler(phone.app()).setBoolean("framework", 131088, false);	// B_USE_UDP_3G off (the mobile network's transport)
			VoipUtils.markUsage(phone.app());	// the settings screen leaves: the IMS service starts again
			phone.waitFor("registered over TCP", 20000, () -> phone.contactsQuietly().contains("tcp:"));
		}
	}

	@Test
	public void registersAgainWhenTheDeviceJoinsAnotherNetwork() throws Exception {
		try (LocalPbx pbx = new LocalPbx(3000)) {
			CallingApp phone = new CallingApp(pbx);
			// Call-ID plus CSeq before the network change; any new REGISTER changes at least the
			// CSeq.
			String registration = registration(pbx.contacts());
			Network wifi = ShadowNetwork.newInstance(7);
			NetworkCapabilities capabilities = new NetworkCapabilities.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
					.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_SUSPENDED).build();
			LinkProperties link = new LinkProperties();
			link.addLinkAddress(new LinkAddress(InetAddress.getByName("192.0.2.7"), 24));
			// Every callback the app registered with the connectivity manager gets the same three
			// events, in the order the system delivers them.
			for (ConnectivityManager.NetworkCallback callback : shadowOf((ConnectivityManager) phone.app().getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkCallbacks()) {
				callback.onAvailable(wifi);	// as the system tells it: a Wi-Fi network is the default now
				callback.onCapabilitiesChanged(wifi, capabilities);
				callback.onLinkPropertiesChanged(wifi, link);
			}
			phone.waitFor("registered again", 20000, () -> {
				String now = registration(phone.contactsQuietly());
				// An empty result means no registration is listed yet, which must not count as
				// registered again.
				return !now.isEmpty() && !now.equals(registration);
			});
		}
	}

	/** The text of the IMS service's notification (the foreground one, id 1). */
	private static String serviceNotice(Context context) {
		Notification notice = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		// Null while no notification with id 1 is posted, so the callers' equals checks fail until
		// it is; a missing text extra becomes the string "null".
		return notice == null ? null : String.valueOf(notice.extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	/** The REGISTER dialog and its sequence number the PBX keeps for the account. */
	private static String registration(String contacts) {
		// DOTALL lets .* run across lines, and being greedy it reaches the last CSeq after the
		// Call-ID: "Call-ID: abc" followed later by "CSeq: 7" gives "Call-ID: abcCSeq: 7". Empty
		// when either one is missing.
		Matcher m = Pattern.compile("(Call-ID: \\S+).*(CSeq: \\d+)", Pattern.DOTALL).matcher(contacts);
		return m.find() ? m.group(1) + m.group(2) : "";
	}

	private static int cseq(String contacts) {
		// Takes the first CSeq in the dump; -1 when there is none, so a comparison against a real
		// sequence number is false.
		Matcher m = Pattern.compile("CSeq: (\\d+)").matcher(contacts);
		return m.find() ? Integer.parseInt(m.group(1)) : -1;
	}
}
