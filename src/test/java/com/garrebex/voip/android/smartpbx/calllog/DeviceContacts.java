/*
 * Serves the ContactsContract authority to the app from an in-memory SQLite database that onCreate
 * builds: four tables, plus four views that add the joined and renamed columns the app reads. URIs
 * map by index: PATHS[i] is registered under code i, and TABLES[i] names what that code reads, so
 * the two arrays must keep the same length and order. query narrows the selection by the URI's id,
 * filter text or number, and ties each cursor to the authority URI. insert, update and delete
 * write the base table behind a view and then notify that URI so open cursors reload. Tests seed
 * data with add, group and presence, and read raw rows with rows.
 */
package com.garrebex.voip.android.smartpbx.calllog;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import org.robolectric.Robolectric;

/**
 * Stand-in for the device's contacts provider, which Robolectric does not serve: the tables and
 * views of ContactsContract that the app reads and writes (contacts, raw contacts, data with its
 * phones, phone lookup, groups with their member counts), in an in-memory database.
 */
public class DeviceContacts extends ContentProvider {
	/**
	 * The match codes are indexes into PATHS and TABLES. For example, "contacts/#" is code 1 and
	 * reads view_contacts, and "groups_summary" is code 11 and reads view_groups.
	 */
	private static final UriMatcher URIS = new UriMatcher(UriMatcher.NO_MATCH);
	private static final String[] PATHS = {"contacts", "contacts/#", "contacts/filter/*", "contacts/filter", "raw_contacts",
			"data", "data/#", "data/phones", "phone_lookup/*", "groups", "groups/#", "groups_summary",
			"data/phones/filter/*"};
	private static final String[] TABLES = {"view_contacts", "view_contacts", "view_contacts", "view_contacts", "raw_contacts",
			"view_data", "view_data", "view_data", "view_lookup", "groups", "groups", "view_groups",
			"view_data"};
	/**
	 * The database exists only in memory for the life of this provider instance, so each install
	 * starts empty.
	 */
	private SQLiteDatabase db;

	static {
		for (int i = 0; i < PATHS.length; i++) {
			URIS.addURI(ContactsContract.AUTHORITY, PATHS[i], i);
		}
	}

	/** Installs the provider for the test's app. */
	public static DeviceContacts install() {
		return Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, photo_id INTEGER, starred INTEGER DEFAULT 0, custom_ringtone TEXT)");
		db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, contact_id INTEGER, account_name TEXT, account_type TEXT, deleted INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, mimetype TEXT, data1 TEXT, data2 TEXT, data3 TEXT, data15 BLOB, is_super_primary INTEGER DEFAULT 0, mode INTEGER)");
		db.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY, title TEXT, account_name TEXT, account_type TEXT, system_id TEXT, deleted INTEGER DEFAULT 0, group_visible INTEGER DEFAULT 1)");
		// sort_key copies display_name and lookup copies _id. has_phone_number is 1 when any raw
		// contact of the contact has a phone data row.
		db.execSQL("CREATE VIEW view_contacts AS SELECT *, NULL AS phonetic_name, display_name AS sort_key, _id AS lookup,"
				+ " EXISTS (SELECT 1 FROM data JOIN raw_contacts r ON raw_contact_id = r._id WHERE r.contact_id = contacts._id AND mimetype = '" + Phone.CONTENT_ITEM_TYPE + "') AS has_phone_number FROM contacts");
		// Each data row carries its raw contact's account and its contact's columns, joined
		// through raw_contact_id and contact_id.
		db.execSQL("CREATE VIEW view_data AS SELECT data.*, contact_id, account_name, account_type, display_name, photo_id, starred, custom_ringtone"
				+ " FROM data JOIN raw_contacts r ON raw_contact_id = r._id JOIN contacts c ON contact_id = c._id");
		// The columns are renamed to the PhoneLookup names. _id here is the contact id, not the
		// data row id.
		db.execSQL("CREATE VIEW view_lookup AS SELECT contact_id AS _id, display_name, data1 AS number, data2 AS type, data3 AS label"
				+ " FROM view_data WHERE mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'");
		// summ_count counts the membership data rows whose data1 holds this group's id.
		db.execSQL("CREATE VIEW view_groups AS SELECT *, (SELECT COUNT(*) FROM data WHERE mimetype = '"
				+ ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE + "' AND data1 = groups._id) AS summ_count FROM groups");
		return true;
	}

	/** Adds a contact of the account with its numbers (mobile); returns the contact id. */
	public long add(String name, String account, String... numbers) {
		ContentValues values = new ContentValues();
		values.put("display_name", name);
		long contact = db.insert("contacts", null, values);
		values.clear();
		values.put("contact_id", contact);
		values.put("account_name", account);
		// A null account leaves both account columns null. Otherwise the type is always
		// "com.google".
		values.put("account_type", account == null ? null : "com.google");
		long raw = db.insert("raw_contacts", null, values);
		// The name is stored as a data row as well, so a contact has one data row more than it has
		// numbers.
		data(raw, StructuredName.CONTENT_ITEM_TYPE, name);
		for (String number : numbers) {
			data(raw, Phone.CONTENT_ITEM_TYPE, number);
		}
		// Cursors were registered on this same authority URI, so open lists reload.
		getContext().getContentResolver().notifyChange(ContactsContract.AUTHORITY_URI, null);
		return contact;
	}

	/** Adds a group of the account with the contacts as its members; returns the group id. */
	long group(String title, String account, long... members) {
		ContentValues values = new ContentValues();
		values.put("title", title);
		values.put("account_name", account);
		values.put("account_type", "com.google");
		long group = db.insert("groups", null, values);
		for (long contact : members) {
			// Membership rows use the contact id as raw_contact_id. This only matches the raw
			// contact while every contact came from add, which inserts one row into each table so
			// both ids count up together from 1.
			data(contact, ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE, String.valueOf(group));
		}
		changed();
		return group;
	}

	/** Sets a presence status on the contact's data (the contacts with one are "waiting"). */
	void presence(long contact) {
		// Like group, this uses the contact id as the raw contact id. It marks every data row of
		// that contact with mode 1.
		db.execSQL("UPDATE data SET mode = 1 WHERE raw_contact_id = " + contact);
		changed();
	}

	private void data(long raw, String mimetype, String value) {
		ContentValues values = new ContentValues();
		values.put("raw_contact_id", raw);
		values.put("mimetype", mimetype);
		values.put("data1", value);
		// TYPE_MOBILE goes into data2 for every row, including name and membership rows.
		values.put("data2", Phone.TYPE_MOBILE);
		db.insert("data", null, values);
	}

	/** The rows of one of the provider's tables or views as "a|b|c" lines. */
	String rows(String table, String columns, String where) {
		StringBuilder text = new StringBuilder();
		// columns and where are pasted in as SQL text, and a null where reads every row. A null
		// value prints as "null". For example, rows("contacts", "starred", null) with one starred
		// contact gives "1\n".
		try (Cursor c = db.rawQuery("SELECT " + columns + " FROM " + table + (where == null ? "" : " WHERE " + where), null)) {
			while (c.moveToNext()) {
				for (int i = 0; i < c.getColumnCount(); i++) {
					text.append(i == 0 ? "" : "|").append(c.getString(i));
				}
				text.append('\n');
			}
		}
		return text.toString();
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		int match = URIS.match(uri);
		// Only registered paths can be served. An unknown URI matches -1, which is outside TABLES.
		String table = TABLES[match];
		String where = selection;
		// Codes 1, 6 and 10 are the "/#" paths and take the id from the path. Code 2 matches names
		// by prefix, with quotes doubled. Code 7 keeps phone rows only. Codes 8 and 12 compare
		// numbers with PHONE_NUMBERS_EQUAL. Code 3 adds nothing.
		if (match == 1 || match == 6 || match == 10) {
			where = and(where, "_id = " + uri.getLastPathSegment());
		} else if (match == 2) {
			where = and(where, "display_name LIKE '" + uri.getLastPathSegment().replace("'", "''") + "%'");
		} else if (match == 7) {
			where = and(where, "mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'");
		} else if (match == 8) {
			where = and(where, "PHONE_NUMBERS_EQUAL(number, '" + uri.getLastPathSegment().replace("'", "''") + "')");
		} else if (match == 12) {
			where = and(where, "mimetype = '" + Phone.CONTENT_ITEM_TYPE + "' AND PHONE_NUMBERS_EQUAL(data1, '"
					+ uri.getLastPathSegment().replace("'", "''") + "')");
		}
		if (sortOrder != null) {
			// This database has no LOCALIZED collation, so for example "display_name COLLATE
			// LOCALIZED" becomes "display_name COLLATE NOCASE".
			sortOrder = sortOrder.replace("LOCALIZED", "NOCASE");
		}
		Cursor c = db.query(table, projection, where, args, null, null, sortOrder);
		// changed() notifies the same root URI, so any write reaches every cursor this provider
		// returned.
		c.setNotificationUri(getContext().getContentResolver(), ContactsContract.AUTHORITY_URI);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String table = TABLES[URIS.match(uri)];
		// Views take no inserts, so the prefix is stripped to reach the table: "data/phones" maps
		// to view_data, which maps to data.
		long id = db.insert(table.startsWith("view_") ? table.substring(5) : table, null, values);
		changed();
		return Uri.withAppendedPath(uri, String.valueOf(id));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		int match = URIS.match(uri);
		String table = TABLES[match].replace("view_", "");
		// Only contacts/# and groups/# add the id from the path to the selection.
		int n = db.update(table, values, match == 1 || match == 10 ? and(selection, "_id = " + uri.getLastPathSegment()) : selection, args);
		changed();
		return n;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		int match = URIS.match(uri);
		int n;
		// Deleting a contact removes its data rows and raw contacts first, while the subquery can
		// still find them. The returned count counts contact rows only.
		if (match == 1) {
			String id = uri.getLastPathSegment();
			db.delete("data", "raw_contact_id IN (SELECT _id FROM raw_contacts WHERE contact_id = " + id + ")", null);
			db.delete("raw_contacts", "contact_id = " + id, null);
			n = db.delete("contacts", "_id = " + id, null);
		} else {
			String table = TABLES[match].replace("view_", "");
			// Memberships are removed before their groups, because the subquery needs the group
			// rows. A null selection becomes "1" and matches every group.
			if (table.equals("groups")) {
				// as the contacts provider does, a deleted group's memberships go with it
				db.delete("data", "mimetype = '" + ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE
						+ "' AND data1 IN (SELECT _id FROM groups WHERE " + (selection == null ? "1" : selection) + ")", args);
			}
			n = db.delete(table, match == 10 ? and(selection, "_id = " + uri.getLastPathSegment()) : selection, args);
		}
		changed();
		return n;
	}

	@Override
	public String getType(Uri uri) {
		// No MIME types are reported for any URI.
		return null;
	}

	private void changed() {
		getContext().getContentResolver().notifyChange(ContactsContract.AUTHORITY_URI, null);
	}

	private static String and(String a, String b) {
		// The parentheses keep an OR in the caller's selection from binding to the added term. For
		// example, and("a=1 OR b=2", "_id = 5") gives "(a=1 OR b=2) AND _id = 5". A null or empty
		// selection gives b alone.
		return a == null || a.isEmpty() ? b : "(" + a + ") AND " + b;
	}
}
