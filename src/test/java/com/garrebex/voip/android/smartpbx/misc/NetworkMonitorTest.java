/*
 * Covers the network-quality monitor in two ways. The first test goes through the UI against a
 * local PBX: it registers, turns on three monitor preferences, opens the manual check screen and
 * expects notification 1 and a renewed notification after each interval. The second test drives
 * NetworkMonitor directly with push calls on, feeds network callbacks by hand, and checks the
 * exact order of the states it hears and notification 2. pass moves the main looper's clock, so
 * checks that are due actually run. network only reaches callbacks that are already registered, so
 * the monitor must be started before the network is announced.
 */
package com.garrebex.voip.android.smartpbx.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.widget.TextView;

import com.altaria.android.ims.call.BaseComApplication;
import com.altaria.android.ims.call.CallbackBridge;
import com.altaria.android.ims.call.SpitzApplication;
import com.garrebex.voip.android.net.NetworkMonitor;
import com.garrebex.voip.android.smartpbx.R;
import com.garrebex.voip.android.smartpbx.calling.LocalPbx;
import com.garrebex.voip.android.smartpbx.host.AppTestRunner;
import com.garrebex.voip.android.smartpbx.host.Host;
import com.garrebex.voip.android.smartpbx.setting.SpbxManualMonitoringActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.calling.CommonUtil;
import app.ims.service.SettingsHandler;
import config.ConfigKeys;
import settings.NetworkMonitorSettings;

/**
 * Network-quality monitoring: its settings, the manual check screen and the periodic check with its
 * ongoing notification; the quality is measured by the native engine's stand-in (UNKNOWN here).
 */
@RunWith(AppTestRunner.class)
public class NetworkMonitorTest {
	/**
	 * Used both as the check interval setting and as the time pass lets run, so each pass covers
	 * one check.
	 */
	private static final int INTERVAL = 5;	// seconds between checks (administrator's debug screen)
	/**
	 * The same Network object is used for available and lost, so onLost names the network that was
	 * announced before.
	 */
	private static final Network NETWORK = ShadowNetwork.newInstance(100);

	@Test
	public void manualAndPeriodicChecksShowTheMeasuredQuality() throws Exception {
		try (LocalPbx pbx = new LocalPbx(60000)) {
			Host host = new Host();
			Activity main = host.startFromIcon();
			pbx.configure(host.app);
			CommonUtil.setDefaultSettingInt(host.app, ConfigKeys.MONITOR_CHECK_INTERVAL, INTERVAL);
			// Waits up to 30 s until the app reports it is registered with the local PBX.
			assertTrue("registered", MiscApp.waitFor(host, 30000, () -> ((SpitzApplication) host.app).getNotificationRegisteredState()));

			Activity settings = MiscApp.settings(host, main);
			// Settings tab, then app settings, then advanced, then network monitor: each tap
			// returns the screen on top afterwards.
			Activity advanced = MiscApp.tap(host, MiscApp.tap(host, settings, "pref_app_settings"), "pref_advanced_setting");
			Activity monitoring = MiscApp.tap(host, advanced, "pref_network_monitor");
			// Each tap flips a preference; the assertions that follow state the end result:
			// monitoring and auto monitoring allowed, and the call-quality popup enabled.
			for (int key : new int[] {R.string.monitor_key_check, R.string.monitor_key_alarm, R.string.monitor_key_show_call_quality_popup}) {
				MiscApp.tap(host, monitoring, host.app.getString(key));
			}
			assertTrue(NetworkMonitorSettings.isNetworkMonitorAvailable(host.app) && NetworkMonitorSettings.isAutoMonitoringAllowed(host.app));
			assertTrue(new SettingsHandler(host.app).isEnabledFor("voip", ConfigKeys.CALL_QUALITY_POPUP));
			// Compared by identity, so this stops at the same settings activity instance the test
			// opened.
			while (host.top() != settings) {
				host.back();
			}

			Activity manual = MiscApp.tap(host, settings, "pref_monitor");
			assertEquals(SpbxManualMonitoringActivity.class, manual.getClass());
			// One interval passes so that a check has run before the status text is read.
			pass(host, INTERVAL);
			TextView status = manual.findViewById(CallbackBridge.ViewIds.statusText());
			assertEquals(host.app.getString(CallbackBridge.StringIds.statusUnknown()), status.getText().toString());
			// Id 1, because this account has no push calls.
			Notification ongoing = notification(host, 1);
			assertTrue((ongoing.flags & Notification.FLAG_ONGOING_EVENT) != 0);
			// Tapping the ongoing notification opens the manual monitoring screen again.
			assertEquals(SpbxManualMonitoringActivity.class.getName(),
					shadowOf(ongoing.contentIntent).getSavedIntent().getComponent().getClassName());

			// back on the main screen the check repeats by itself and renews the notification
			while (host.top() != main) {
				host.back();
			}
			// Keeps the current object; a different one after the next interval shows that the
			// check posted the notification again by itself.
			Notification idle = notification(host, 1);
			pass(host, INTERVAL);
			assertNotSame(idle, notification(host, 1));
		}
	}

	@Test
	public void stateFollowsTheNetworkAndTheMeasurement() throws Exception {
		Host host = new Host();
		host.startFromIcon();
		SettingsHandler settings = new SettingsHandler(host.app);
		settings.setString("framework", 196615, "1001");	// the account
		settings.setString("beagle", 1245186, "secret1001");
		settings.setString("framework.core", 327681, "sip:1001@127.0.0.1");
		settings.setBoolean("framework", 131098, true);	// push calls: the monitor follows the network
		CommonUtil.setDefaultSettingInt(host.app, ConfigKeys.MONITOR_CHECK_INTERVAL, INTERVAL);
		// The application's single monitor, which the test starts and stops directly.
		NetworkMonitor monitor = ((BaseComApplication) host.app).getNetworkClient();
		List<NetworkMonitor.ConnectionState> heard = new ArrayList<>();

		// heard::add records every state the monitor reports, in order, so the exact sequences
		// below can be compared.
		NetworkMonitor.MonitoringType.MANUAL.start(monitor, heard::add);
		network(host, true);
		// Right after connecting, the only state is UNKNOWN, and no notification is shown until
		// the first measurement.
		assertEquals("connected: not measured yet", List.of(NetworkMonitor.ConnectionState.UNKNOWN), heard);
		assertNull(notification(host, 2));
		pass(host, INTERVAL);
		assertEquals(NetworkMonitor.ConnectionState.UNKNOWN, heard.get(heard.size() - 1));
		assertNotNull("measured", notification(host, 2));

		network(host, false);
		// Losing the network reports DISCONNECT at once and turns notification 2 into the
		// disconnect notice.
		assertEquals(NetworkMonitor.ConnectionState.DISCONNECT, heard.get(heard.size() - 1));
		assertEquals(host.app.getString(CallbackBridge.StringIds.disconnectTitle()), notification(host, 2).tickerText.toString());
		int before = heard.size();
		pass(host, INTERVAL);
		assertEquals("no checks while disconnected", before, heard.size());

		network(host, true);
		// Reconnecting appends IDLE and then UNKNOWN, and removes the disconnect notification.
		assertEquals(List.of(NetworkMonitor.ConnectionState.IDLE, NetworkMonitor.ConnectionState.UNKNOWN), heard.subList(before, heard.size()));
		assertNull(notification(host, 2));

		NetworkMonitor.MonitoringType.MANUAL.stop(monitor);
		before = heard.size();
		pass(host, INTERVAL);
		// After stop, a full interval adds no state and leaves no notification.
		assertEquals("no checks once stopped", before, heard.size());
		assertNull("stopped", notification(host, 2));
	}

	/** Lets the main looper's clock run by the seconds, as on a device. */
	private static void pass(Host host, int seconds) {
		// idleFor moves the looper's clock forward and runs the tasks that come due; settle then
		// lets the host finish what those tasks started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		host.settle(1000);
	}

	/** The monitor's notification (id 2 with push calls, else 1), or null. */
	private static Notification notification(Host host, int id) {
		// The shadow returns null when nothing is posted under the id.
		return shadowOf(host.app.getSystemService(NotificationManager.class)).getNotification(id);
	}

	/**
	 * The device's default network is there (as the system tells a new network callback at once)
	 * or goes away.
	 */
	private static void network(Host host, boolean connected) throws Exception {
		ConnectivityManager cm = host.app.getSystemService(ConnectivityManager.class);
		LinkProperties link = new LinkProperties();
		link.addLinkAddress(new LinkAddress(InetAddress.getByName("192.0.2.10"), 24));
		NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
		shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
		shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
		shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_SUSPENDED);
		for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
			if (connected) {
				callback.onAvailable(NETWORK);
				callback.onCapabilitiesChanged(NETWORK, capabilities);
				callback.onLinkPropertiesChanged(NETWORK, link);
			} else {
				callback.onLost(NETWORK);
			}
		}
		host.settle(1000);
	}
}
