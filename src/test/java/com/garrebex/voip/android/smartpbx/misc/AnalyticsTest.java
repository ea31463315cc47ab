package com.garrebex.voip.android.smartpbx.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.garrebex.voip.android.smartpbx.R;
import com.garrebex.voip.android.smartpbx.host.AppTestRunner;
import com.garrebex.voip.android.smartpbx.host.Host;
import com.google.firebase.FirebaseApp;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;

import app.ims.service.SettingsHandler;
import app.log2.Logger;

/**
 * Crash reporting, performance traces, remote config and analytics (stand-ins under stubs/java)
 * as the app's start and a dialled call use them, within what the agreed privacy policy allows,
 * and the app's own log lines around them.
 */
@RunWith(AppTestRunner.class)
public class AnalyticsTest {
	@Test
	public void startAndADialledCallUseThemAsThePolicyAllows() {
		Host host = new Host();
		Activity main = host.startFromIcon();
		assertFalse("crash reporting's Firebase app", FirebaseApp.getApps(host.app).isEmpty());
		// below policy version 2 no performance traces and no remote config
		assertFalse(FirebasePerformance.getInstance().isPerformanceCollectionEnabled());
		assertFalse(logged("FirebasePerformance", "Trace 'initSettingsTrace'"));
		assertEquals(FirebaseRemoteConfig.VALUE_SOURCE_STATIC, FirebaseRemoteConfig.getInstance().getValue("param_log_recording").getSource());

		// at the administrator's log level the app logs what it hands to analytics
		new SettingsHandler(host.app).setString("beagle", 1114113, "debug");
		host.settle(1000);
		for (int digit : new int[] {R.id.sp21_btn_num_0, R.id.sp21_btn_num_3, R.id.sp21_btn_num_1, R.id.sp21_btn_num_2}) {
			main.findViewById(digit).performClick();
		}
		main.findViewById(R.id.sp21_btn_tel).performClick();
		host.settle(5000);
		assertTrue("the app's own line", logged(Logger.getTag(), "FaEventLogger: logOutgoingStart"));
		// the first-run prompt's agreement (policy version 1) lets analytics collect the events it allows
		assertTrue("the analytics event", logged("FA", "Logging event: name=event_outgoing"));
	}

	private static boolean logged(String tag, String text) {
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.startsWith(text));
	}
}
