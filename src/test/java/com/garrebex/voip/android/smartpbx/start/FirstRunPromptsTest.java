package com.garrebex.voip.android.smartpbx.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;

import com.garrebex.voip.android.smartpbx.client.MainActivity;
import com.garrebex.voip.android.smartpbx.host.AppTestRunner;
import com.garrebex.voip.android.smartpbx.host.Host;
import com.altaria.android.ims.call.setting.PushCallActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.calling.SettingsAccessor;
import app.device.DeviceModeChecker;
import app.ims.service.SettingsHandler;

/** The prompts the main screen shows as it comes up (BizMainActivity.onResume). */
@RunWith(AppTestRunner.class)
public class FirstRunPromptsTest {
	@Test
	public void accountPromptAndAgcOnceThenPushCallQuestionOnce() {
		Host host = new Host();
		Activity launcher = host.launch(host.launcherIntent());
		Screens.press(host, launcher, 1, DialogInterface.BUTTON_POSITIVE);
		Screens.press(host, launcher, 2, DialogInterface.BUTTON_POSITIVE);
		MainActivity main = (MainActivity) host.top();
		// No account yet: the main screen asks for the account settings.
		assertTrue(Screens.dialog(main, 1).isShowing());
		Screens.dialog(main, 1).cancel();
		// The AGC setting is made once: on while the send gain is left at its default.
		SettingsAccessor calls = new SettingsAccessor(host.app, "spitz.call", 2);
		assertEquals(1, calls.getInt(1114129));
		calls.updateInt(1114129, 0);

		// With the account set, the next start asks about push calls, once.
		SettingsHandler settings = new SettingsHandler(host.app);
		settings.setString("framework.core", 327681, "sip:1001@127.0.0.1");
		settings.setString("framework", 196615, "1001");
		settings.setString("beagle", 1245186, "secret1001");
		Activity shown = host.launch(host.launcherIntent());
		assertTrue(shown instanceof PushCallActivity);
		assertEquals("FIRST_BOOT", shown.getIntent().getStringExtra("push_call_timing"));
		main = (MainActivity) host.back();
		assertNull(Screens.dialog(main, 1));
		Activity again = host.launch(host.launcherIntent());
		assertTrue(String.valueOf(again), again instanceof MainActivity);
		assertEquals(0, calls.getInt(1114129));
	}

	@Test
	public void connectionModeChangeShowsItsNotice() {
		Host host = new Host();
		MainActivity main = Screens.firstStart(host);
		DeviceModeChecker.notifyModeChanged(host.app);
		host.settle(10000);
		assertTrue(Host.texts(Screens.dialog(main, 2).getWindow().getDecorView())
				.contains("The web phonebook now connects over the internet."));
	}
}
