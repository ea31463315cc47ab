package com.garrebex.voip.android.smartpbx.misc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garrebex.voip.android.service.SettingStore;
import com.garrebex.voip.android.smartpbx.R;
import com.garrebex.voip.android.smartpbx.host.AppTestRunner;
import com.garrebex.voip.android.smartpbx.host.Host;
import com.garrebex.voip.android.smartpbx.service.VersionCheckReceiver;
import com.garrebex.voip.android.smartpbx.service.WebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

import app.calling.CommonUtil;
import config.ConfigKeys;

/** Version check loop (VersionCheckReceiver) and the web portal (WebActivity) against portal_server.py. */
@RunWith(AppTestRunner.class)
@Config(shadows = InstallerSession.class)
public class VersionCheckTest {
	private Host host;
	private MiscApp.Server server;
	private NotificationManager notifications;
	private final Path dataDir = Path.of(System.getProperty("java.io.tmpdir"), "misc-portal-" + ProcessHandle.current().pid());

	@Before
	public void startApp() throws IOException {
		server = new MiscApp.Server("portal_server.py", "--data", data(999).toString());
		host = new Host();
		host.startFromIcon();
		// the server addresses and portal account the provider configures
		CommonUtil.setDefaultSettingString(host.app, ConfigKeys.VERSION_CHECK_URL, server.url("/version"));
		CommonUtil.setDefaultSettingString(host.app, ConfigKeys.VERSION_UP_URL, server.url("/portal/"));
		CommonUtil.setDefaultSettingString(host.app, ConfigKeys.VERSION_NAME, "portal");
		CommonUtil.setDefaultSettingString(host.app, ConfigKeys.VERSION_PASS, "portal-pass");
		notifications = host.app.getSystemService(NotificationManager.class);
		ShadowWebView.setCurrentWebViewPackage(new PackageInfo());	// the device's WebView
	}

	@After
	public void stopServer() throws IOException {
		server.close();
		for (String name : new String[] {"portal.html", "app-update.apk", "version.json"}) {
			Files.deleteIfExists(dataDir.resolve(name));
		}
		Files.deleteIfExists(dataDir);
	}

	@Test
	public void checkAnnouncesTheUpdateAndThePortalDownloadsIt() throws Exception {
		check(1);
		Notification update = shadowOf(notifications).getNotification(102);
		assertNotNull("update notification", update);
		assertEquals(999, (int) SettingStore.get(SettingStore.Key.VERSION_INFO_CODE, -1));
		// the check ended: the next one waits on an alarm, which the system then fires
		nextCheck().operation.send();
		assertTrue("second check", MiscApp.waitFor(host, 20000, () -> server.count("GET /version") == 2));

		// the user taps the notification: the portal page with the app's version, behind HTTP authentication
		Activity portal = host.launch(shadowOf(update.contentIntent).getSavedIntent());
		assertEquals(WebActivity.class, portal.getClass());
		WebView view = portal.findViewById(R.id.com_wv_webview01);
		assertTrue(MiscApp.waitFor(host, 20000, () -> shadowOf(view).getLastLoadedUrl() != null));
		String url = shadowOf(view).getLastLoadedUrl();
		assertTrue(url, url.startsWith(server.url("/portal/?client=")) && url.endsWith("&versionname=1.0&versioncode=1"));
		String credentials = load(view, url);
		assertEquals(View.VISIBLE, view.getVisibility());
		String page = get(url, credentials);
		assertTrue(page, page.contains("href=\"/download/app-update.apk\""));

		// the user taps the download link: the update is fetched and handed to the package installer
		String link = server.url("/download/app-update.apk");
		assertFalse(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, link));
		shadowOf(view).getDownloadListener().onDownloadStart(link, view.getSettings().getUserAgentString(),
				"attachment; filename=\"app-update.apk\"", "application/vnd.android.package-archive", 0);
		PackageInstaller installer = host.app.getPackageManager().getPackageInstaller();
		assertTrue("install session", MiscApp.waitFor(host, 20000, () -> !installer.getAllSessions().isEmpty()));
		File apk = new File(host.app.getExternalFilesDir("download"), "app-update.apk");
		assertArrayEquals(Files.readAllBytes(Path.of("stubs/servers/data/app-update.apk")), Files.readAllBytes(apk.toPath()));
		// the installer asks the user to confirm (the app is no installer itself)
		Intent confirm = new Intent("android.content.pm.action.CONFIRM_INSTALL");
		PendingIntent.getBroadcast(host.app, 0, new Intent(VersionCheckReceiver.installResultAction).setClass(host.app, VersionCheckReceiver.class),
				PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE).send(host.app, 0, new Intent()
				.putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_PENDING_USER_ACTION).putExtra(Intent.EXTRA_INTENT, confirm));
		host.settle(2000);
		assertEquals(confirm.getAction(), host.otherApps.get(host.otherApps.size() - 1).getAction());
	}

	@Test
	public void onlyANewerVersionThanInstalledAndNotifiedIsAnnounced() throws Exception {
		data(1);	// the installed version
		check(1);
		assertNull(shadowOf(notifications).getNotification(102));
		data(999);
		CommonUtil.setDefaultSettingInt(host.app, ConfigKeys.VERSION_INFO_CODE, 999);	// already made known
		check(2);
		assertNull(shadowOf(notifications).getNotification(102));
		data(1000);
		check(3);
		assertNotNull(shadowOf(notifications).getNotification(102));
	}

	/**
	 * Lets the receiver run a check as its alarm does, and waits until the check ended: the server
	 * was asked the count-th time and the next check waits on an alarm.
	 */
	private void check(int count) {
		if (nextCheck() != null) {
			host.app.getSystemService(AlarmManager.class).cancel(nextCheck().operation);
		}
		host.app.sendBroadcast(new Intent(VersionCheckReceiver.startAction).setClass(host.app, VersionCheckReceiver.class));
		assertTrue("check " + count, MiscApp.waitFor(host, 20000,
				() -> server.count("GET /version") == count && nextCheck() != null));
	}

	/** The alarm of the next version check, or null. */
	private ShadowAlarmManager.ScheduledAlarm nextCheck() {
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(host.app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
			if (alarm.operation != null && VersionCheckReceiver.startAction.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
				return alarm;
			}
		}
		return null;
	}

	/**
	 * What the WebView engine does on the host for a page load: fetches the page, asks the client
	 * for credentials on a 401 and tells it the page started and finished. Returns the
	 * credentials the client gave.
	 */
	private static String load(WebView view, String url) throws IOException {
		WebViewClient client = shadowOf(view).getWebViewClient();
		client.onPageStarted(view, url, null);
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(401, connection.getResponseCode());
		String[] given = new String[1];
		client.onReceivedHttpAuthRequest(view, new HttpAuthHandler() {
			@Override
			public void proceed(String user, String password) {
				given[0] = user + ":" + password;
			}
		}, "127.0.0.1", "Web portal");
		client.onPageFinished(view, url);
		return given[0];
	}

	private static String get(String url, String credentials) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestProperty("Authorization",
				"Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
		assertEquals(200, connection.getResponseCode());
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The server's version data with the newest version code (the server reads it on each request). */
	private Path data(int versionCode) throws IOException {
		Path dir = Files.createDirectories(dataDir);
		for (String name : new String[] {"portal.html", "app-update.apk"}) {
			Files.copy(Path.of("stubs/servers/data", name), dir.resolve(name), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		}
		String json = new String(Files.readAllBytes(Path.of("stubs/servers/data/version.json")), StandardCharsets.UTF_8)
				.replaceFirst("\"versionCode\": \\d+", "\"versionCode\": " + versionCode);
		return Files.write(dir.resolve("version.json"), json.getBytes(StandardCharsets.UTF_8));
	}
}
