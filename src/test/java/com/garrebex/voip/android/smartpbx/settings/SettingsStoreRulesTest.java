/*
 * Checks the settings store's rules against a store the app has already seeded at start. The
 * started helper polls until the defaults hash item appears, so each store-based test runs on
 * seeded data. The tests cover four areas: stored values against defaults and resets, defaults
 * that are rewritten only when the stored hash differs, the content provider's check of the
 * calling package, and the VPN lists and SIP timer selection. The query helper runs one provider
 * query and reports only whether a cursor came back.
 */
package com.garrebex.voip.android.smartpbx.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;

import com.altaria.android.ims.call.CallbackBridge;
import com.altaria.android.ims.call.client.MainActivity;
import com.altaria.android.ims.settings.ImsSettingsItem;
import com.altaria.android.ims.settings.SettingsContract;
import com.altaria.android.ims.settings.SettingsStore;
import com.garrebex.voip.android.smartpbx.host.AppTestRunner;
import com.garrebex.voip.android.smartpbx.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

import java.util.Arrays;

import app.calling.SettingsAccessor;
import app.contacts.ContactsAccessChecker;
import app.ims.service.SettingsHandler;
import app.vpn.VpnSettingsHandler;
import config.ConfigAccessor;
import config.ConfigKeys;
import config.SipTimerSet;

/** The rules the settings jobs rest on: the store's defaults and resets, its caller check, the VPN lists and the SIP timer set. */
@RunWith(AppTestRunner.class)
public class SettingsStoreRulesTest {
	/**
	 * Robolectric's application, which every test and helper here uses as its context.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void storedValueOverDefaultAndResets() {
		SettingsHandler store = started();
		String voip = ConfigAccessor.CONFIG_NAME;
		// getString gives the default and readString gives the stored value, so on a freshly
		// seeded store the two agree.
		String button = store.getString(voip, ConfigKeys.DEFAULT_CALL_BUTTON);
		assertEquals(button, store.readString(voip, ConfigKeys.DEFAULT_CALL_BUTTON));
		// The boolean is flipped from whatever it currently is, so the test holds whatever its
		// default is.
		boolean echo = store.isEnabledFor("spitz.call", 131097);
		store.setString(voip, ConfigKeys.DEFAULT_CALL_BUTTON, "0035bm");
		store.setBoolean("spitz.call", 131097, !echo);
		assertEquals("0035bm", store.readString(voip, ConfigKeys.DEFAULT_CALL_BUTTON));
		// Writing changes only readString, and getString still returns the default.
		assertEquals(button, store.getString(voip, ConfigKeys.DEFAULT_CALL_BUTTON));

		// These assertions require getSettingState to report 1 for the changed item and, after
		// that call, readString to return the default again.
		assertEquals(1, store.getSettingState(voip, ConfigKeys.DEFAULT_CALL_BUTTON));
		assertEquals(button, store.readString(voip, ConfigKeys.DEFAULT_CALL_BUTTON));
		// The boolean was not touched by that item's reset, so it keeps its flipped value.
		assertEquals("reset of one item only", !echo, store.isEnabledFor("spitz.call", 131097));
		assertTrue(store.getVersion() > 1);
		// After getVersion, the assertion expects the boolean back at its first value.
		assertEquals(echo, store.isEnabledFor("spitz.call", 131097));
	}

	@Test
	public void defaultsSeededOnceGuardedByHash() {
		SettingsHandler store = started();
		// The hash item (spitz.call 1245185) must hold the decrypted hash string from the
		// resources.
		String hash = SettingsStore.decryptFieldValue(app.getString(CallbackBridge.StringIds.defvalHash()));
		assertEquals(hash, store.readString("spitz.call", 1245185));
		SettingsAccessor call = new SettingsAccessor(app, "spitz.call", 2);
		// Changes a value that the defaults run writes, so a second run would show up as 0.
		call.updateInt(65587, 1);
		MainActivity.initSettings(app);
		// Because the stored hash matches, initSettings writes nothing and the 1 survives.
		assertEquals("same defaults: nothing written again", 1, call.getInt(65587));

		// defaults of an older build: the next start writes them again
		SettingsStore.saveItem(app, new ImsSettingsItem.Builder("spitz.call", 1, 1245185, "S_DEFVAL_HASH", 11)
				.setDefaultString("older").build());
		// The stored hash now differs, so initSettings writes every default again, setting 65587
		// back to 0, and stores the current hash.
		MainActivity.initSettings(app);
		assertEquals(0, call.getInt(65587));
		assertEquals(hash, store.readString("spitz.call", 1245185));
	}

	@Test
	public void providerAdmitsOwnProcessAndListedPackagesOnly() {
		assertNotNull(query());
		// Pretends that another process with a different uid makes the call.
		int other = android.os.Process.myUid() + 1;
		ShadowBinder.setCallingUid(other);
		ShadowBinder.setCallingPid(android.os.Process.myPid() + 1);
		// A package on the provider's list is admitted even from another uid.
		shadowOf(app.getPackageManager()).setPackagesForUid(other, "com.garrebex.mdm");
		assertNotNull(query());
		// The same uid mapped to a package not on the list must raise SecurityException.
		shadowOf(app.getPackageManager()).setPackagesForUid(other, "com.example.other");
		try {
			query();
			fail("a package not listed read the settings");
		} catch (SecurityException expected) {
			// refused
		}
	}

	@Test
	public void vpnListsKeepApnAndSsidApart() {
		VpnSettingsHandler lists = new VpnSettingsHandler(app);
		// addIfAbsent returns false for a duplicate and leaves the list unchanged.
		assertTrue(lists.addIfAbsent(2, "office-wifi"));
		assertFalse(lists.addIfAbsent(2, "office-wifi"));
		assertTrue(lists.addValue(1, "biz.apn"));
		assertEquals(Arrays.asList("office-wifi"), lists.getValues(2));
		assertTrue(lists.containsValue(1, "biz.apn"));
		// The lists are kept per type, so a value of type 2 is never found under type 1.
		assertFalse(lists.containsValue(1, "office-wifi"));
		assertTrue(lists.deleteIfPresent(2, "office-wifi"));
		assertFalse(lists.deleteIfPresent(2, "office-wifi"));
		// An emptied list reads as null, not as an empty list.
		assertNull(lists.getValues(2));
		// Only biz.apn remains, and clearAll reports 1.
		assertEquals(1, lists.clearAll());
		assertNull(lists.getValues(1));
	}

	@Test
	public void emptySipTimerSettingTakesTheSpecModesSet() {
		// An empty timer setting falls back to the set chosen by the mode, while an explicit set
		// name overrides it.
		assertEquals(2000, SipTimerSet.parse("", ContactsAccessChecker.parse("none")).getTimer1());
		assertEquals(500, SipTimerSet.parse("", ContactsAccessChecker.parse("pbx6")).getTimer1());
		assertEquals(500, SipTimerSet.parse("rfc3261", ContactsAccessChecker.parse("ims")).getTimer1());
	}

	/** The store once the app's start has seeded its defaults. */
	private SettingsHandler started() {
		SettingsHandler store = new SettingsHandler(app);
		Host host = new Host();
		// Polls for up to 20 s, settling 100 ms at a time, until the hash item exists, which marks
		// the defaults as seeded; on timeout it returns the store anyway.
		for (long end = System.currentTimeMillis() + 20000; store.readString("spitz.call", 1245185) == null
				&& System.currentTimeMillis() < end; ) {
			host.settle(100);
		}
		return store;
	}

	private Cursor query() {
		// Asks only for key 131097; a refusal surfaces as SecurityException from this call.
		Cursor cursor = app.getContentResolver().query(SettingsContract.contentUri, null, "keyId = ?", new String[] {"131097"}, null);
		// The cursor is closed at once, because callers only test whether it is null.
		if (cursor != null) {
			cursor.close();
		}
		return cursor;
	}
}
