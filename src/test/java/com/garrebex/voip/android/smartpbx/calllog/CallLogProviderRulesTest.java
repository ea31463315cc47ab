/*
 * Exercises the call log content provider and store on the test application's own databases: URI
 * routing and MIME types for each table, number filters, upgrading and downgrading database files
 * planted before the first open, and trimming each list to 100 rows. Rows go in either through the
 * store taken from the service locator or through CallLogStore for device calls. They are read
 * back through the content resolver with the count and row helpers. The plant helper and the
 * downgrade test build their older-version tables from V1_COLUMNS.
 */
package com.garrebex.voip.android.smartpbx.calllog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.altaria.android.ims.call.provider.AppDataProvider;
import com.altaria.android.ims.call.provider.CallInfo;
import com.altaria.android.ims.call.provider.CallLogContract;
import com.altaria.android.ims.call.provider.CallLogQuery;
import com.garrebex.voip.android.smartpbx.host.AppTestRunner;
import com.garrebex.voip.android.smartpbx.provider.CallLogStore;
import com.garrebex.voip.android.smartpbx.provider.WModeContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import locator.ServiceLocator;

/** The rules of the app's call log data: AppDataProvider, WmodeDataProvider and CallLogStore. */
@RunWith(AppTestRunner.class)
public class CallLogProviderRulesTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private final ContentResolver cr = app.getContentResolver();
	/**
	 * The first version's column list, with no closing parenthesis, so that callers can append
	 * columns before closing it.
	 */
	private static final String V1_COLUMNS = "(_id INTEGER PRIMARY KEY AUTOINCREMENT,number TEXT,date INTEGER,duration INTEGER,type INTEGER,new INTEGER,name TEXT,numbertype INTEGER,numberlabel TEXT,phone_id INTEGER";

	@Test
	public void eachTableHasItsCollectionItemAndFilterUris() {
		String base = "content://" + CallLogContract.AUTHORITY + "/";
		// Each pair is a table and a text column that takes a plain value.
		String[][] tables = {{"call_logs", "number"}, {"call_values", "unit"}, {"favorites", "phone_num"}, {"contact_groups", "color"}};
		for (String[] table : tables) {
			Uri dir = Uri.parse(base + table[0]);
			ContentValues values = new ContentValues();
			values.put(table[1], "7");
			// Two inserts leave two rows, which the delete on the directory at the end must count;
			// the returned item URI is the directory URI with the new _id appended.
			Uri item = cr.insert(dir, values);
			cr.insert(dir, values);
			assertEquals(ContentUris.withAppendedId(dir, ContentUris.parseId(item)), item);
			assertEquals("vnd.android.cursor.dir/vnd." + CallLogContract.AUTHORITY + "/" + table[0], cr.getType(dir));
			assertEquals("vnd.android.cursor.item/vnd." + CallLogContract.AUTHORITY + "/" + table[0], cr.getType(item));
			values.put(table[1], "8");
			assertEquals(1, cr.update(item, values, null, null));
			assertEquals(1, count(item, null));
			assertEquals(1, count(dir, table[1] + "='8'"));
			// Deleting by item URI is refused; only the directory URI deletes.
			assertThrows(UnsupportedOperationException.class, () -> cr.delete(item, null, null));
			assertEquals(2, cr.delete(dir, null, null));
		}
		// An unknown path is refused on query, and the filter path takes no inserts, though its
		// type is that of the call_logs directory.
		assertThrows(IllegalArgumentException.class, () -> cr.query(Uri.parse(base + "calls"), null, null, null, null));
		assertThrows(UnsupportedOperationException.class, () -> cr.insert(Uri.parse(base + "call_logs/filter/1"), new ContentValues()));
		assertEquals("vnd.android.cursor.dir/vnd." + CallLogContract.AUTHORITY + "/call_logs", cr.getType(Uri.withAppendedPath(CallLogContract.Calls.FILTER_URI, "1")));
	}

	@Test
	public void filterFindsTheCallsOfOneNumberWrittenAnyWay() {
		store().insertCallRecord(app, call(1, "03-1234-5678", 1000));
		store().insertCallRecord(app, call(3, "0312345678", 2000));
		store().insertCallRecord(app, call(1, "0312345679", 3000));
		CallLogStore.insertWModeRecord(app, call(5, "0312345678", 4000));
		// With or without dashes, the number matches both Calls rows (types 1 and 3) but not
		// 0312345679. The device call is in the W-mode table only, and the W-mode filter finds it
		// from the dashed form. A prefix such as 0312345 matches nothing.
		assertEquals(2, count(Uri.withAppendedPath(CallLogContract.Calls.FILTER_URI, "0312345678"), null));
		assertEquals(1, count(Uri.withAppendedPath(WModeContract.CallLogs.filterUri, "03-1234-5678"), null));
		assertEquals(0, count(Uri.withAppendedPath(CallLogContract.Calls.FILTER_URI, "0312345"), null));
	}

	@Test
	public void olderDatabasesGainTheNewColumnsAndKeepTheirRows() {
		// Version 1 files are planted before the provider opens them, so that opening them runs
		// the upgrade.
		plant("app_data.db", "call_logs", 1);
		plant("wmode_data.db", "wcall_logs", 1);
		for (Uri uri : new Uri[] {CallLogContract.Calls.CONTENT_URI, WModeContract.CallLogs.callLogsUri}) {
			Cursor c = cr.query(uri, new String[] {"number", "call_division", "display_company_name", "call_id", "incoming_call_type",
					"call_identifier", "responder_resolved", "responder", "bad_network_detection_time"}, null, null, null);
			c.moveToFirst();
			// The old row survives with the new columns at their defaults: call_division 0,
			// responder_resolved -1, bad_network_detection_time 0, and empty text in the others.
			assertEquals(uri.toString(), "0311112222|0|||||-1||0", row(c));
			c.close();
		}
		// The upgraded tables take the rows of this version.
		CallInfo info = call(1, "0399998888", 2000);
		info.setResponder("A. Responder");
		store().insertCallRecord(app, info);
		// The new row, dated 2000, comes before the migrated one dated 1000, so index 0 is the one
		// just inserted.
		assertEquals("A. Responder", store().getAllCallLogs(app).get(0).getResponder());
	}

	@Test
	public void aNewerDatabaseIsCutBackToTheColumnsOfThisVersion() {
		// The provider's version is 2 while the file says 3, so opening it is a downgrade.
		AppDataProvider.databaseVersion = 2;
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("app_data.db"), null);
		db.execSQL("CREATE TABLE call_logs " + V1_COLUMNS + ",call_division INTEGER,display_company_name TEXT,call_id TEXT,incoming_call_type TEXT,call_identifier TEXT,responder_resolved INTEGER,responder TEXT)");
		db.execSQL("INSERT INTO call_logs (number, date, type, call_division, call_id, responder) VALUES ('0311112222', 1000, 1, 1, 'c1', 'r')");
		db.setVersion(3);
		db.close();
		Cursor c = cr.query(CallLogContract.Calls.CONTENT_URI, null, null, null, null);
		c.moveToFirst();
		// The 17 columns of the planted table are cut to 13, and number, call_division and call_id
		// keep their values.
		assertEquals(13, c.getColumnCount());
		assertEquals("0311112222|1|c1", c.getString(c.getColumnIndex("number")) + "|" + c.getInt(c.getColumnIndex("call_division")) + "|" + c.getString(c.getColumnIndex("call_id")));
		c.close();
	}

	@Test
	public void eachListKeepsItsNewest100Entries() {
		CallLogQuery store = store();
		for (int i = 1; i <= 101; i++) {
			// Odd i gives type 3 and even i type 1, dated i*1000: 101 rows on one list.
			store.insertCallRecord(app, call(i % 2 == 0 ? 1 : 3, "031000" + i, i * 1000L));
		}
		assertEquals(100, count(CallLogContract.Calls.CONTENT_URI, "type!=2"));
		// The row with the oldest date (i=1) is the one trimmed.
		assertEquals(0, count(CallLogContract.Calls.CONTENT_URI, "date=1000"));
		// Outgoing calls and device calls (wcall_logs) share one list.
		for (int i = 1; i <= 101; i++) {
			if (i % 2 == 0) {
				// Even i go to Calls as type 2 and odd i to the W-mode table, dated 501000 to
				// 601000. The two tables share a cap of 100, so the oldest row, the W-mode one
				// dated 501000, is trimmed and 50 are left in each.
				store.insertCallRecord(app, call(2, "032000" + i, 500000L + i * 1000L));
			} else {
				CallLogStore.insertWModeRecord(app, call(5, "032000" + i, 500000L + i * 1000L));
			}
		}
		assertEquals(50, count(CallLogContract.Calls.CONTENT_URI, "type=2"));
		assertEquals(50, count(WModeContract.CallLogs.callLogsUri, null));
		assertEquals(0, count(WModeContract.CallLogs.callLogsUri, "date=501000"));
		// Its size is 100, the rows of both tables together.
		assertEquals(100, store.getWModeCallLogs(app).size());
		// The other list, types 1 and 3, is untouched by the trimming of the shared list.
		assertEquals(100, count(CallLogContract.Calls.CONTENT_URI, "type!=2"));
		// The type 3 row trimmed in the first loop was the first insert, _id 1.
		assertNull(store.getCallLog(app, 1));
	}

	@Test
	public void trimmingAnOutgoingWModeRowKeepsTheCallsRowWithItsId() {
		// One Calls row dated 900000 and 100 W-mode rows make 101 entries on the shared list, so
		// the W-mode row dated 1000 is the one to trim.
		long kept = store().insertCallRecord(app, call(2, "0310000001", 900000L));
		// The oldest W-mode row is outgoing too and has the same _id as the Calls row.
		for (int i = 1; i <= 100; i++) {
			CallLogStore.insertWModeRecord(app, call(2, "0320000" + i, i * 1000L));
		}
		// The Calls row with that _id survives while the W-mode row with the same _id is gone,
		// leaving 99.
		assertEquals(1, count(CallLogContract.Calls.CONTENT_URI, "_id=" + kept + " AND date=900000"));
		assertEquals(0, count(WModeContract.CallLogs.callLogsUri, "_id=" + kept + " AND date=1000"));
		assertEquals(99, count(WModeContract.CallLogs.callLogsUri, null));
	}

	private static CallLogQuery store() {
		return (CallLogQuery) ServiceLocator.get(9);
	}

	static CallInfo call(int type, String number, long date) {
		CallInfo info = new CallInfo(type);
		info.setNumber(number);
		info.setDate(date);
		return info;
	}

	private int count(Uri uri, String selection) {
		// A null projection returns every column; a null selection counts all rows.
		Cursor c = cr.query(uri, null, selection, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	private static String row(Cursor c) {
		// String.valueOf lets the first column be null; the later columns are appended as they
		// are, a null one as "null".
		StringBuilder text = new StringBuilder(String.valueOf(c.getString(0)));
		for (int i = 1; i < c.getColumnCount(); i++) {
			text.append('|').append(c.getString(i));
		}
		return text.toString();
	}

	/** A database file of an older app version with one call in it, before the app opens it. */
	private void plant(String file, String table, int version) {
		// Opening the file directly and setting its version number makes the provider meet it as
		// that older schema on its first open.
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath(file), null);
		db.execSQL("CREATE TABLE " + table + " " + V1_COLUMNS + ")");
		db.execSQL("INSERT INTO " + table + " (number, date, type) VALUES ('0311112222', 1000, 1)");
		db.setVersion(version);
		db.close();
	}
}
