/*
 * Sets up the providers from their manifest entries, then fakes the calling uid and pid with
 * ShadowBinder so each query looks as if it comes from another app's process. One test reads a
 * setting as a listed package and the W-mode call log as an unlisted one. The other expects three
 * providers to refuse the unlisted package, yet serve the app's own uid from a different pid. The
 * calling identity set by callFrom stays in place for every later query until it is changed.
 */
package com.garrebex.voip.android.smartpbx.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Process;

import com.altaria.android.ims.call.provider.CallInfo;
import com.altaria.android.ims.call.provider.CallLogContract;
import com.altaria.android.ims.settings.SettingsContract;
import com.garrebex.voip.android.smartpbx.host.AppTestRunner;
import com.garrebex.voip.android.smartpbx.host.Host;
import com.garrebex.voip.android.smartpbx.provider.AppDataProvider;
import com.garrebex.voip.android.smartpbx.provider.CallLogStore;
import com.garrebex.voip.android.smartpbx.provider.VpnSettingsProvider;
import com.garrebex.voip.android.smartpbx.provider.WModeContract;
import com.garrebex.voip.android.smartpbx.provider.WmodeDataProvider;
import com.garrebex.voip.android.smartpbx.service.ImsSettingsProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBinder;

import app.ims.service.SettingsHandler;
import app.vpn.VpnSettingsContract;

/** The content providers the manifest offers other apps, called from another app's uid. */
@RunWith(AppTestRunner.class)
public class ProvidersTest {
	private Host host;
	private ContentResolver resolver;

	@Before
	public void startApp() {
		host = new Host();
		host.startFromIcon();
		resolver = host.app.getContentResolver();
		// Each provider gets the ProviderInfo the package manager resolves for its authority, so
		// the resolver reaches it with the manifest's settings.
		provider(ImsSettingsProvider.class, SettingsContract.authority);
		provider(AppDataProvider.class, CallLogContract.AUTHORITY);
		provider(VpnSettingsProvider.class, VpnSettingsContract.AUTHORITY);
		provider(WmodeDataProvider.class, WModeContract.authority);
	}

	@Test
	public void otherAppsReadTheSettingsAndTheWModeCallLog() {
		// The 5 given here comes back as the type column read from the call log below.
		CallInfo call = new CallInfo(5);
		call.setDate(System.currentTimeMillis());
		call.setNumber("0312345678");
		CallLogStore.insertWModeRecord(host.app, call);
		new SettingsHandler(host.app).setString("framework", 196615, "1001");	// the SIP id the user set

		// A caller whose uid maps to a listed package may read the setting by its section/key
		// path.
		callFrom(10500, "com.garrebex.mdm");
		try (Cursor row = resolver.query(Uri.withAppendedPath(SettingsContract.contentUri, "framework/196615"),
				new String[] {SettingsContract.SETTINGS_COLUMN_NAME_VALUE}, null, null, null)) {
			assertTrue(row.moveToFirst());
			assertEquals("1001", row.getString(0));
		}
		// An unlisted package still gets the W-mode call log, while the next test shows the other
		// three providers refusing it.
		callFrom(10600, "com.example.reader");
		try (Cursor log = resolver.query(Uri.withAppendedPath(WModeContract.CallLogs.filterUri, "0312345678"),
				new String[] {"type"}, null, null, null)) {
			assertTrue(log.moveToFirst());
			assertEquals(5, log.getInt(0));
		}
	}

	@Test
	public void onlyListedPackagesPassTheCallerCheck() {
		callFrom(10600, "com.example.reader");
		for (Uri uri : new Uri[] {SettingsContract.contentUri, CallLogContract.Calls.CONTENT_URI, VpnSettingsContract.CONTENT_URI}) {
			// Each of the three providers throws SecurityException for the unlisted caller.
			assertThrows(uri.toString(), SecurityException.class, () -> resolver.query(uri, null, null, null, null));
		}
		// the app's other process (another pid, the app's uid) passes
		ShadowBinder.setCallingPid(Process.myPid() + 1);
		ShadowBinder.setCallingUid(Process.myUid());
		for (Uri uri : new Uri[] {SettingsContract.contentUri, CallLogContract.Calls.CONTENT_URI, VpnSettingsContract.CONTENT_URI}) {
			// Each query must return a cursor, which is closed at once.
			resolver.query(uri, null, null, null, null).close();
		}
	}

	/** The provider as the host creates it from the manifest's entry. */
	private void provider(Class<? extends ContentProvider> cls, String authority) {
		// create attaches the provider under the manifest's authority, so resolver queries for
		// that authority reach this instance.
		Robolectric.buildContentProvider(cls).create(host.app.getPackageManager().resolveContentProvider(authority, 0));
	}

	/** Later provider calls come from another app's process. */
	private void callFrom(int uid, String packageName) {
		// The package manager then reports the package for the uid, and the calling uid and pid
		// stay set for every later query.
		shadowOf(host.app.getPackageManager()).setPackagesForUid(uid, packageName);
		ShadowBinder.setCallingUid(uid);
		ShadowBinder.setCallingPid(uid + 7);
	}
}
