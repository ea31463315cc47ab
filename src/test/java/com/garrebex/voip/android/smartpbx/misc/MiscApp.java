package com.garrebex.voip.android.smartpbx.misc;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.garrebex.voip.android.smartpbx.R;
import com.garrebex.voip.android.smartpbx.host.Host;
import com.google.android.material.tabs.TabLayout;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The user's way through the app for the misc job tests: its start and its settings screens. */
final class MiscApp {
	private MiscApp() {
	}

	static Activity settings(Host host, Activity main) {
		TabLayout tabs = main.findViewById(R.id.tab_layout);
		for (int i = 0; i < tabs.getTabCount(); i++) {
			if ("Setting".equals(tabs.getTabAt(i).getTag())) {
				tabs.getTabAt(i).getCustomView().performClick();
			}
		}
		host.settle(20000);
		return host.top();
	}

	/** The preference with the key on a settings screen. */
	@SuppressWarnings("unchecked")
	static <T extends Preference> T pref(Activity screen, String key) {
		PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) ((FragmentActivity) screen)
				.getSupportFragmentManager().findFragmentById(android.R.id.content);
		Preference pref = fragment.findPreference(key);
		assertNotNull(key, pref);
		return (T) pref;
	}

	/** Taps the preference with the key and returns the screen on top afterwards. */
	static Activity tap(Host host, Activity screen, String key) {
		pref(screen, key).performClick();
		host.settle(20000);
		return host.top();
	}

	/** Presses a button (android.R.id.button1 = OK / yes) of the dialog shown last. */
	static void press(Host host, int buttonId) {
		View button = ShadowDialog.getLatestDialog().findViewById(buttonId);
		button.performClick();
		host.settle(20000);
	}

	/**
	 * Runs the app until the condition holds or the time is up; tells whether it holds. The main
	 * looper's clock goes with the real one, so the app's timers run out as on a device.
	 */
	static boolean waitFor(Host host, long maxMillis, BooleanSupplier condition) {
		long start = System.currentTimeMillis();
		long clock = start;
		while (!condition.getAsBoolean()) {
			long now = System.currentTimeMillis();
			if (now - start > maxMillis) {
				return false;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - clock));
			clock = now;
			host.settle(100);
		}
		return true;
	}

	/**
	 * Lets the app's Log lines go to the device log that the host's logcat program reads
	 * (src/test/bin/logcat, file HOST_DEVICE_LOG), as on a device; detach with null.
	 */
	static void deviceLog(File file) throws IOException {
		if (ShadowLog.stream != null && ShadowLog.stream != System.out) {
			ShadowLog.stream.close();
		}
		ShadowLog.stream = file == null ? null : new PrintStream(new FileOutputStream(file, true), true, "UTF-8");
		DateTimeFormatter format = DateTimeFormatter.ofPattern("MM-dd HH:mm:ss.SSS");
		ShadowLog.setTimeSupplier(file == null ? null : () -> format.format(LocalDateTime.now()));
	}

	/** A stand-in server of stubs/servers on a free port of 127.0.0.1, with the requests it logged. */
	static final class Server implements AutoCloseable {
		final int port;
		final List<String> log = new ArrayList<>();
		private final Process process;

		Server(String script, String... args) throws IOException {
			List<String> command = new ArrayList<>(Arrays.asList("python3", "stubs/servers/" + script, "0"));
			command.addAll(Arrays.asList(args));
			process = new ProcessBuilder(command).start();
			String first = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
			port = Integer.parseInt(first.substring("PORT ".length()).trim());
			Thread reader = new Thread(() -> {
				try (BufferedReader err = new BufferedReader(new InputStreamReader(process.getErrorStream()))) {
					for (String line; (line = err.readLine()) != null; ) {
						synchronized (log) {
							log.add(line);
						}
					}
				} catch (IOException ignored) {
				}
			});
			reader.setDaemon(true);
			reader.start();
		}

		String url(String path) {
			return "http://127.0.0.1:" + port + path;
		}

		/** How many logged requests start with the text, e.g. "GET /version". */
		int count(String request) {
			synchronized (log) {
				return (int) log.stream().filter(line -> line.startsWith(request)).count();
			}
		}

		@Override
		public void close() {
			process.destroy();
		}
	}
}
