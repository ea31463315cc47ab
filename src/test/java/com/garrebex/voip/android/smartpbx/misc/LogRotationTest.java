/*
 * Checks that the log recorder rotates its files: with the limits set to two files of 4096 bytes,
 * it keeps writing device-log lines until three different file names have appeared in the log
 * directory. At no point may more than two files be present. Seeing three names while never
 * holding more than two means at least one full file was rotated away. The device log attached
 * through MiscApp.deviceLog is shared with ShadowLog, so the @After method detaches it.
 */
package com.garrebex.voip.android.smartpbx.misc;

import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.garrebex.voip.android.smartpbx.host.AppTestRunner;
import com.garrebex.voip.android.smartpbx.host.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import app.ims.service.SettingsHandler;
import app.logcat.LogcatRecorder;
import app.support.AppEnvironment;
import config.ConfigAccessor;
import config.ConfigKeys;

/** The log recorder's files: a new one when the last reached the size limit, never more than the count. */
@RunWith(AppTestRunner.class)
public class LogRotationTest {
	@After
	public void detach() throws Exception {
		// Closes the appended device-log stream and clears ShadowLog's time supplier, so later
		// tests do not write into that file.
		MiscApp.deviceLog(null);
	}

	@Test
	public void recorderRotatesAtTheSizeAndKeepsTheFileCount() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// HOST_DEVICE_LOG names the file the host's logcat program reads, so Log lines reach the
		// recorder as they would from a device's logcat.
		MiscApp.deviceLog(new File(System.getenv("HOST_DEVICE_LOG")));
		Host host = new Host();
		host.startFromIcon();
		SettingsHandler settings = new SettingsHandler(host.app);
		// Both limits are set before the recorder is created and started.
		settings.setInt(ConfigAccessor.SECTION, ConfigKeys.LOG_MAX_FILES, 2);
		settings.setInt(ConfigAccessor.SECTION, ConfigKeys.LOG_MAX_FILE_SIZE, 4096);
		AppEnvironment environment = new AppEnvironment(host.app);
		File dir = environment.getLogDirectory();
		// The recorder's handler runs on the main looper, which MiscApp.waitFor advances, so its
		// callbacks run only while the test waits.
		LogcatRecorder recorder = new LogcatRecorder(environment, host.app, new Handler(Looper.getMainLooper()));
		recorder.startRecord();
		// each write of 500 lines passes 4096 bytes: the next one goes to a new file
		Set<String> seen = new HashSet<>();
		try {
			// Each round logs 50 lines, then lists the directory. Names gather in seen across
			// rounds, so a file that was rotated away still counts toward the three.
			assertTrue("three files made", MiscApp.waitFor(host, 60000, () -> {
				for (int i = 0; i < 50; i++) {
					Log.i("HostProcess", "a line of the device log " + i);
				}
				// File.list returns null while the directory does not exist yet; that round is
				// skipped.
				String[] names = dir.list();
				if (names != null) {
					// Failing inside the condition stops the wait at once, with the names that
					// were present.
					assertTrue(Arrays.toString(names), names.length <= 2);
					seen.addAll(Arrays.asList(names));
				}
				return seen.size() >= 3;
			}));
		} finally {
			// Stops the recorder even when an assertion failed, so it does not keep writing into
			// the next test.
			recorder.stopRecord();
		}
	}
}
