package com.garrebex.voip.android.smartpbx.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;

import com.garrebex.voip.android.smartpbx.client.MainActivity;
import com.garrebex.voip.android.smartpbx.host.AppTestRunner;
import com.garrebex.voip.android.smartpbx.host.Host;
import com.garrebex.voip.android.smartpbx.setting.SimpleCallActivity;
import com.altaria.android.ims.call.SpitzApplication;
import com.altaria.android.ims.call.client.CallActivity;
import com.altaria.android.ims.settings.ImsSettingsItem;
import com.altaria.android.ims.settings.SettingsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.call.resolve.CallServiceResolver;
import app.call.view.CallIntents;
import app.calling.SettingsAccessor;
import app.contacts.groups.DialerFragment;
import app.contacts.groups.WCallLogFragment;
import app.enabler.EnablerInfoPreference;
import framework.Enabler;

/** The rules the start rests on: initial settings, the starter's early exits, the launcher hand-off. */
@RunWith(AppTestRunner.class)
public class StartRulesTest {
	@Test
	public void initialSettingsAreWrittenOncePerDefaultsHash() {
		Host host = new Host();
		MainActivity main = Screens.firstStart(host);
		// A value the defaults run resets (spitz.call 65587), changed since.
		SettingsAccessor calls = new SettingsAccessor(host.app, "spitz.call", 1);
		calls.updateInt(65587, 7);
		main = restart(host, main);
		assertEquals(7, calls.getInt(65587));

		// An update of the app brings other defaults: the stored hash is an older one.
		SettingsStore.saveItem(host.app, new ImsSettingsItem.Builder("spitz.call", 1, 1245185, "S_DEFVAL_HASH", 11)
				.setRestart(false).setDefaultString("older defaults").build());
		main = restart(host, main);
		assertEquals(0, calls.getInt(65587));
		calls.updateInt(65587, 7);
		restart(host, main);
		assertEquals(7, calls.getInt(65587));
	}

	@Test
	public void enablerStoreReportsEachSave() throws Exception {
		EnablerInfoPreference store = new EnablerInfoPreference(RuntimeEnvironment.getApplication());
		List<Integer> states = new ArrayList<>();
		store.addListener(enabler -> states.add(enabler.getState()));
		store.startWatch();
		Enabler enabler = new Enabler("test.enabler");
		for (int state = 1; state <= 3; state++) {
			enabler.setState(state);
			store.saveEnabler(enabler);
		}
		assertEquals(Integer.valueOf(3), states.get(states.size() - 1));
	}

	@Test
	public void starterOpensNoMainScreenWhileACallScreenIsUp() {
		Host host = new Host();
		MainActivity main = Screens.firstStart(host);
		main.finish();
		host.settle(20000);

		SpitzApplication.setGlobal(3, true);	// the call screen is showing
		assertNull(host.launch(host.launcherIntent()));
		SpitzApplication.setGlobal(3, false);

		SimpleCallActivity.callActive = true;	// the test call is on
		assertNull(host.launch(host.launcherIntent()));
		SimpleCallActivity.callActive = false;

		// An incoming call's heads-up notice is up: the start opens the call screen instead.
		((CallServiceResolver) SpitzApplication.getGlobal(2)).sendIncomingNotification(host.app, null);
		assertTrue(host.launch(host.launcherIntent()) instanceof CallActivity);
	}

	@Test
	public void launcherHandsTheLaunchIntentOn() {
		Host host = new Host();
		Activity launcher = host.launch(host.launcherIntent().putExtra("EXTRA_LAUNCH_ACTION", CallIntents.actionLog));
		Screens.press(host, launcher, 1, DialogInterface.BUTTON_POSITIVE);
		Screens.press(host, launcher, 2, DialogInterface.BUTTON_POSITIVE);
		// The call-log launch action opens the main screen on its History tab.
		assertTrue(Screens.page((MainActivity) host.top()) instanceof WCallLogFragment);
	}

	@Test
	public void aLinkWithTheCallLogLaunchActionOpensHistoryOnce() {
		Host host = new Host();
		Activity launcher = host.launch(host.launcherIntent().setData(Uri.parse("tel:0312345678"))
				.putExtra("EXTRA_LAUNCH_ACTION", CallIntents.actionLog));
		Screens.press(host, launcher, 1, DialogInterface.BUTTON_POSITIVE);
		Screens.press(host, launcher, 2, DialogInterface.BUTTON_POSITIVE);
		MainActivity main = (MainActivity) host.top();
		assertTrue(Screens.page(main) instanceof WCallLogFragment);
		// The user goes to the keypad, leaves with the home key and taps the icon again.
		main.selectTabByTag("Dialer");
		assertTrue(host.launch(host.launcherIntent()) == main);
		assertTrue(Screens.page(main) instanceof DialerFragment);
	}

	/** Closes the main screen and starts the app again from its icon. */
	private static MainActivity restart(Host host, MainActivity main) {
		main.finish();
		host.settle(20000);
		return (MainActivity) host.launch(host.launcherIntent());
	}
}
