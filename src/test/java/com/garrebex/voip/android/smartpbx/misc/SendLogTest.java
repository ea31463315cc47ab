/*
 * Two tests of log sending. The first goes through the send-log screen: it starts recording after
 * confirming the dialog, and logs lines until the recorded files hold both host-process lines and
 * the app's own tagged lines. It then makes a crash file with a crashing thread and stops
 * recording, waiting for the closing line. Next it sends the mail, checking that the zips named in
 * the mail intent hold a log file and the crash file. Finally it clears both directories and
 * expects them empty. The second test calls ZipUtils.zipLogFolder directly and reads the
 * password-protected zip back with zip4j. contents joins all the log files, so the waits can
 * search the recorded text.
 */
package com.garrebex.voip.android.smartpbx.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import androidx.preference.CheckBoxPreference;

import com.garrebex.voip.android.smartpbx.host.AppTestRunner;
import com.garrebex.voip.android.smartpbx.host.Host;
import com.garrebex.voip.android.smartpbx.setting.SendLogActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.crash.CrashHandler;
import app.ims.service.SettingsHandler;
import app.log2.FileUtils;
import app.log2.Logger;
import constants.ActionConstants;
import app.support.AppEnvironment;

/** Settings > app settings > advanced > send log: record the device log, crash files, mail, clear. */
@RunWith(AppTestRunner.class)
public class SendLogTest {
	@After
	public void detach() throws Exception {
		// Closes the device-log stream and clears ShadowLog's time supplier, so later tests do not
		// append to that file.
		MiscApp.deviceLog(null);
	}

	@Test
	public void recordsTheLogAndMailsItWithTheCrashFile() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Log lines go to the file the host's logcat program reads; the recorder gets them from
		// there.
		MiscApp.deviceLog(new File(System.getenv("HOST_DEVICE_LOG")));
		Host host = new Host();
		Activity screen = MiscApp.settings(host, host.startFromIcon());
		screen = MiscApp.tap(host, MiscApp.tap(host, screen, "pref_app_settings"), "pref_advanced_setting");
		// the administrator's log level (debug settings screen): the app logs from now on
		new SettingsHandler(host.app).setString("beagle", 1114113, "debug");
		Activity sendLog = MiscApp.tap(host, screen, "pref_send_log");
		assertEquals(SendLogActivity.class, sendLog.getClass());

		CheckBoxPreference start = MiscApp.pref(sendLog, "pref_log_start");
		MiscApp.tap(host, sendLog, "pref_log_start");
		// Recording starts only once the dialog's OK is pressed; the checkbox then shows it as on.
		MiscApp.press(host, android.R.id.button1);
		assertTrue("recording", start.isChecked());
		// Another process keeps logging: the recorder writes its file each 500 lines, with the
		// app's own lines (its first write logs some).
		File logDir = new AppEnvironment(host.app).getLogDirectory();
		// Both parts are needed: the test's own HostProcess lines and at least one line with the
		// app's logger tag, in the same tag-then-parenthesis form.
		assertTrue("log file", MiscApp.waitFor(host, 60000, () -> {
			for (int i = 0; i < 50; i++) {
				Log.i("HostProcess", "line " + i);
			}
			String log = contents(logDir);
			return log.contains("I/HostProcess(") && log.contains("/" + Logger.getTag() + "(");
		}));

		// The thread dies from an uncaught exception; join makes sure it has ended before the
		// crash directory is searched.
		Thread crashing = new Thread(() -> {
			throw new IllegalStateException("crash for the log");
		});
		crashing.start();
		crashing.join();
		File crash = null;
		// The crash file is found by the exception's message, not by its name.
		for (File file : CrashHandler.getCrashDirectory().listFiles()) {
			if (new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains("crash for the log")) {
				crash = file;
			}
		}
		assertNotNull("crash file", crash);

		MiscApp.tap(host, sendLog, "pref_log_start");
		assertFalse("stopped", start.isChecked());
		// After recording is turned off, the recorder's last line marks that the file is complete.
		assertTrue("closing line", MiscApp.waitFor(host, 10000, () -> contents(logDir).contains("Logcat Recorder done")));

		// The count before sending is the index of the mail intent once it is started.
		int sent = host.otherApps.size();
		MiscApp.tap(host, sendLog, "pref_log_send");
		MiscApp.press(host, android.R.id.button1);
		assertTrue("mail", MiscApp.waitFor(host, 20000, () -> host.otherApps.size() > sent));
		Intent mail = host.otherApps.get(sent);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
		assertEquals("application/zip", mail.getType());
		List<String> zipped = new ArrayList<>();
		// Each stream URI carries the file-provider authority, and its last path segment maps back
		// to the zip in the app's storage.
		for (Uri uri : mail.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM)) {
			assertEquals(ActionConstants.FILE_PROVIDER_AUTHORITY, uri.getAuthority());
			File file = FileUtils.getStorageFile(host.app, uri.getLastPathSegment());
			try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(file.toPath()))) {
				for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
					zipped.add(entry.getName());
				}
			}
		}
		assertTrue(zipped.toString(), zipped.contains(logDir.listFiles()[0].getName()));
		assertTrue(zipped.toString(), zipped.contains(crash.getName()));

		MiscApp.tap(host, sendLog, "pref_log_clear");
		MiscApp.press(host, android.R.id.button1);
		// Clearing removes every log file and every crash file.
		assertEquals(0, logDir.listFiles().length);
		assertEquals(0, CrashHandler.getCrashDirectory().listFiles().length);
	}

	@Test
	public void passwordZipSkipsASubfolderAndStaysReadable() throws Exception {
		// log2 is a directory between two plain files.
		File dir = Files.createTempDirectory("logs").toFile();
		Files.write(new File(dir, "log1").toPath(), "one".getBytes(StandardCharsets.UTF_8));
		new File(dir, "log2").mkdir();
		Files.write(new File(dir, "log3").toPath(), "three".getBytes(StandardCharsets.UTF_8));
		File zip = new File(dir.getParentFile(), dir.getName() + ".zip");
		app.support.ZipUtils.zipLogFolder(dir, zip, "secret", "log", Long.MAX_VALUE);
		List<String> read = new ArrayList<>();
		try (net.lingala.zip4j.io.inputstream.ZipInputStream in = new net.lingala.zip4j.io.inputstream.ZipInputStream(
				Files.newInputStream(zip.toPath()), "secret".toCharArray())) {
			for (net.lingala.zip4j.model.LocalFileHeader entry; (entry = in.getNextEntry()) != null; ) {
				read.add(entry.getFileName() + "=" + new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
		}
		// Only the two files come back, with their contents decrypted by the password; the
		// subfolder is left out.
		assertEquals("[log1=one, log3=three]", read.toString());
	}

	/**
	 * Returns an empty string when the directory does not exist yet (listFiles gives null). Read
	 * errors are rethrown unchecked, because callers use this inside a BooleanSupplier, which
	 * cannot throw checked exceptions.
	 */
	private static String contents(File dir) {
		StringBuilder text = new StringBuilder();
		File[] files = dir.listFiles();
		for (File file : files == null ? new File[0] : files) {
			try (InputStream in = Files.newInputStream(file.toPath())) {
				text.append(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return text.toString();
	}
}
