package com.garrebex.voip.android.smartpbx.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.TextView;

import com.garrebex.voip.android.smartpbx.R;
import com.garrebex.voip.android.smartpbx.client.MainActivity;
import com.garrebex.voip.android.smartpbx.client.MainActivityFromPhone;
import com.garrebex.voip.android.smartpbx.host.AppTestRunner;
import com.garrebex.voip.android.smartpbx.host.Host;
import com.altaria.android.ims.call.ComApplication;
import com.altaria.android.ims.call.admin.Com9902SActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

import app.contacts.groups.DialerFragment;

/** Links into the app (tel:, its own com050voipbiz: links) and the phone app's hand-off. */
@RunWith(AppTestRunner.class)
public class LinksTest {
	@Test
	public void telLinkAsTheFirstStartOpensTheDialerWithTheNumber() {
		Host host = new Host();
		Activity launcher = host.launch(link("tel:0312345678"));
		Screens.press(host, launcher, 1, DialogInterface.BUTTON_POSITIVE);
		Screens.press(host, launcher, 2, DialogInterface.BUTTON_POSITIVE);
		assertEquals("0312345678", dialed((MainActivity) host.top()));
	}

	@Test
	public void eachLinkFormReachesTheRunningApp() {
		Host host = new Host();
		Screens.firstStart(host);
		assertEquals("0312345678", open(host, "tel:0312345678"));
		// Percent escapes are decoded; a number with other characters is dropped.
		assertEquals("+81312345678", open(host, "tel:%2B81312345678"));
		assertEquals("", open(host, "tel:03(1234)5678"));
		assertEquals("0312345678", open(host, "com050voipbiz://keypad?tel=0312345678"));
		// Without "tel=" the whole query is the number.
		assertEquals("0398765432", open(host, "com050voipbiz://keypad?0398765432"));
		// The dialer link's number ends at the next parameter.
		assertEquals("0312345678", open(host, "com050voipbiz://dialer?telno=0312345678&display=Yamada%20Taro"));
		// A link of another kind opens an empty dialer.
		assertEquals("", open(host, "com050voipbiz://other?tel=0312345678"));
	}

	@Test
	public void accountSettingLinkOpensTheAccountSettings() {
		Host host = new Host();
		Screens.firstStart(host);
		Uri link = Uri.parse("com050voipbiz://initsetpfb");
		Activity shown = host.launch(link(link.toString()));
		assertTrue(shown instanceof Com9902SActivity);
		assertEquals(link, shown.getIntent().getData());
		// Back on the main screen, the dialer is as it was.
		assertEquals("", dialed((MainActivity) host.back()));
	}

	@Test
	public void phoneAppHandOffOpensTheDialerOnUsualDevices() {
		Host host = new Host();
		Screens.firstStart(host);
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, host.app.getPackageManager()
				.getComponentEnabledSetting(new ComponentName(host.app, MainActivityFromPhone.class)));
		host.launch(new Intent(Intent.ACTION_CALL, Uri.parse("tel:0312345678")).setPackage(host.app.getPackageName())
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		assertEquals("0312345678", dialed((MainActivity) host.top()));
	}

	@Test
	@Config(application = DedicatedDevice.class)
	public void phoneAppHandOffIsOffOnDedicatedDevices() {
		Host host = new Host();
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, host.app.getPackageManager()
				.getComponentEnabledSetting(new ComponentName(host.app, MainActivityFromPhone.class)));
	}

	/** The app on a dedicated device (one of the two models DeviceProfile names). */
	public static class DedicatedDevice extends ComApplication {
		@Override
		public void onCreate() {
			ShadowBuild.setModel("BizSmartPhone");
			super.onCreate();
		}
	}

	private static Intent link(String uri) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setPackage(
				org.robolectric.RuntimeEnvironment.getApplication().getPackageName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	/** Taps the link while the app runs and returns the number the dialer then shows. */
	private static String open(Host host, String uri) {
		return dialed((MainActivity) host.launch(link(uri)));
	}

	private static String dialed(MainActivity main) {
		assertTrue(Screens.page(main) instanceof DialerFragment);
		return ((TextView) main.findViewById(R.id.sp21_dial_field)).getText().toString();
	}
}
