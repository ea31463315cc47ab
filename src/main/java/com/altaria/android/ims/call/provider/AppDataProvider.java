/*
 * Serves four tables (call_logs, call_values, favorites and contact_groups) of the SQLite file
 * app_data.db through content URIs under CallLogContract.AUTHORITY. URI_MATCHER turns each URI
 * into a code that selects the table. query accepts collection URIs, single-row "/#" URIs and the
 * call_logs phone-number filter. insert and delete accept only collection URIs, while update also
 * accepts row URIs and ANDs the row's _id into the selection. onCreate fills the call-log
 * projection map, fetches the process-wide DatabaseHelper and opens the database once so that
 * creation and version changes run immediately. Writes notify their URI, and query cursors watch
 * the URI they were read from.
 */
package com.altaria.android.ims.call.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

import app.log2.Logger;

public class AppDataProvider extends ContentProvider {
	private static final String TAG = "AppDataProvider";

	/**
	 * Passed to SQLiteOpenHelper when the helper is first built; raising it makes the next open
	 * call onUpgradeDatabase, and changing it after the singleton exists has no effect.
	 */
	public static int databaseVersion = 1;

	// URI matcher definition
	private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	private static final int CALL_LOGS = 1001;
	private static final int CALL_LOGS_ID = 1002;
	private static final int CALL_LOGS_FILTERED = 1003;

	private static final int CALL_VALUES = 2001;
	private static final int CALL_VALUES_ID = 2002;

	private static final int FAVORITES = 3001;
	private static final int FAVORITES_ID = 3002;

	private static final int CONTACT_GROUPS = 4001;
	private static final int CONTACT_GROUPS_ID = 4002;

	static {
		String authority = CallLogContract.AUTHORITY;
		// "#" matches only a numeric segment and "*" any text, so an id segment is always digits
		// and the filter text is path segment 2.
		URI_MATCHER.addURI(authority, "call_logs", CALL_LOGS);
		URI_MATCHER.addURI(authority, "call_logs/#", CALL_LOGS_ID);
		URI_MATCHER.addURI(authority, "call_logs/filter/*", CALL_LOGS_FILTERED);

		URI_MATCHER.addURI(authority, "call_values", CALL_VALUES);
		URI_MATCHER.addURI(authority, "call_values/#", CALL_VALUES_ID);

		URI_MATCHER.addURI(authority, "favorites", FAVORITES);
		URI_MATCHER.addURI(authority, "favorites/#", FAVORITES_ID);

		URI_MATCHER.addURI(authority, "contact_groups", CONTACT_GROUPS);
		URI_MATCHER.addURI(authority, "contact_groups/#", CONTACT_GROUPS_ID);
	}

	/**
	 * Static and shared, so it stays empty until initProjectionMaps runs in onCreate; a call_logs
	 * query before then has no columns mapped.
	 */
	protected static final HashMap<String, String> callLogsProjectionMap;
	static {
		// filled in initProjectionMaps()
		callLogsProjectionMap = new HashMap<String, String>();
	}

	private static final HashMap<String, String> callValuesProjectionMap;
	static {
		callValuesProjectionMap = new HashMap<String, String>();
		// Each projection map translates the column names a caller asks for; in all four maps
		// every key maps to the column of the same name.
		callValuesProjectionMap.put("_id", "_id");
		callValuesProjectionMap.put("_count", "_count");
		callValuesProjectionMap.put("unit", "unit");
		callValuesProjectionMap.put("count", "count");
		callValuesProjectionMap.put("duration", "duration");
		callValuesProjectionMap.put("charge", "charge");
		callValuesProjectionMap.put("value1", "value1");
		callValuesProjectionMap.put("value2", "value2");
	}

	private static final HashMap<String, String> favoritesProjectionMap;
	static {
		favoritesProjectionMap = new HashMap<String, String>();
		favoritesProjectionMap.put("_id", "_id");
		favoritesProjectionMap.put("_count", "_count");
		favoritesProjectionMap.put("phone_id", "phone_id");
		favoritesProjectionMap.put("phone_num", "phone_num");
	}

	private static final HashMap<String, String> contactGroupsProjectionMap;
	static {
		contactGroupsProjectionMap = new HashMap<String, String>();
		contactGroupsProjectionMap.put("_id", "_id");
		contactGroupsProjectionMap.put("_count", "_count");
		contactGroupsProjectionMap.put("group_id", "group_id");
		contactGroupsProjectionMap.put("color", "color");
	}

	private DatabaseHelper dbHelper;

	/**
	 * A single helper per process: the first provider to call getInstance is kept, and the create,
	 * upgrade and downgrade callbacks go to that provider.
	 */
	private static final class DatabaseHelper extends SQLiteOpenHelper {
		private static DatabaseHelper instance;
		private AppDataProvider provider;

		public static synchronized DatabaseHelper getInstance(Context context, 
				AppDataProvider provider) {
			if (instance == null) {
				instance = new DatabaseHelper(context, provider);
			}
			return instance;
		}

		public DatabaseHelper(Context context, AppDataProvider provider) {
			super(context, "app_data.db", null, databaseVersion);
			this.provider = provider;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
            Logger.debug(TAG + ".DatabaseHelper", "Bootstrapping database");
			// The call_logs schema comes from the overridable createCallLogTable, while the other
			// three tables have fixed schemas.
			if (provider != null) {
				provider.createCallLogTable(db);
			}
			db.execSQL("CREATE TABLE call_values (_id INTEGER PRIMARY KEY AUTOINCREMENT,unit TEXT,count INTEGER,duration INTEGER,charge FLOAT,value1 FLOAT,value2 FLOAT);");
			db.execSQL("CREATE TABLE favorites (_id INTEGER PRIMARY KEY AUTOINCREMENT,phone_id INTEGER,phone_num TEXT);");
			db.execSQL("CREATE TABLE contact_groups (_id INTEGER PRIMARY KEY AUTOINCREMENT,group_id INTEGER,color INTEGER);");
		}

		@Override
		public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Overriding onDowngrade replaces SQLiteOpenHelper's default, which throws on a
            // version decrease; here the call is only forwarded to the provider's hook, which does
            // nothing unless overridden.
            Logger.debug(TAG + ".DatabaseHelper", "Downgrading from version " + oldVersion + " to " + newVersion);
			if (provider != null) {
				provider.onDowngradeDatabase(db, oldVersion, newVersion);
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Logger.debug(TAG + ".DatabaseHelper", "Upgrading from version " + oldVersion + " to " + newVersion);
			if (provider != null) {
				provider.onUpgradeDatabase(db, oldVersion, newVersion);
			}
		}

	}

	public static boolean columnExists(SQLiteDatabase db, String tableName, String columnName) {
		boolean isExists = false;
		if (db != null && tableName != null && !tableName.isEmpty() &&
				columnName != null) {
			String query = "PRAGMA table_info(" + tableName + ")";
			Cursor cursor = db.rawQuery(query, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						int names = cursor.getColumnIndex("name");
						if (names > -1) {
							String name = cursor.getString(names);
							if (name != null && name.equals(columnName)) {
								isExists = true;
								break;
							}
						}
					} while (cursor.moveToNext());
				}
				cursor.close();
			}
		}
		Logger.debug(TAG, "checkIfColumnExists name: " + columnName + " exists: " + isExists);
		return isExists;
	}

	/**
	 * "type=1" and "_id=5" give "(type=1) AND (_id=5)"; if either part is empty the other is
	 * returned unchanged, and if both are empty the result is sel2.
	 */
	private static String combineSelections(String sel1, String sel2) {
		if (TextUtils.isEmpty(sel1)) {
			return sel2;
		} else if (TextUtils.isEmpty(sel2)) {
			return sel1;
		} else {
			return "(" + sel1 + ") AND (" + sel2 + ")";
		}
	}

	// Opening the writable database triggers onUpgrade/onDowngrade if needed
	protected void openDatabase() {
        Logger.debug(TAG, "callOnUpgradeOrOnDowngrade called.");

		// Asking for the writable database forces onCreate, onUpgrade or onDowngrade to run now
		// rather than on the first request; the database object is not kept, because every data
		// method asks the helper again.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db != null) {
			db.releaseReference();
		}
	}

	protected void notifyUriChanged(Uri uri) {
		// Observers registered on this URI, such as cursors returned by query, are told the data
		// changed.
		getContext().getContentResolver().notifyChange(uri, null);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String table;
		// Row URIs such as favorites/5 reach the default case and throw, so callers must delete
		// through a collection URI with a selection, as the favorites list does with phone_id.
		switch (URI_MATCHER.match(uri)) {
		case CALL_LOGS:
			table = "call_logs";
			break;

		case CALL_VALUES:
			table = "call_values";
			break;

		case FAVORITES:
			table = "favorites";
			break;

		case CONTACT_GROUPS:
			table = "contact_groups";
			break;

		default:
			throw new UnsupportedOperationException("Cannot delete that URL: " + uri);
		}

		int count = db.delete(table, selection, selectionArgs);

		// Observers are notified only when at least one row was actually removed.
		if (count > 0) {
			notifyUriChanged(uri);
		}

		return count;
	}

	protected void createCallLogTable(SQLiteDatabase db) {
        Logger.debug(TAG, "onCreateCallLogDatabase");
		// Its columns must match the keys put into callLogsProjectionMap by initProjectionMaps for
		// query to expose them.
		String CALL_LOGS_OBJECT_TABLE =
				"CREATE TABLE call_logs (_id INTEGER PRIMARY KEY AUTOINCREMENT,number TEXT,date INTEGER,duration INTEGER,type INTEGER,new INTEGER,name TEXT,numbertype INTEGER,numberlabel TEXT,phone_id INTEGER);";

		db.execSQL(CALL_LOGS_OBJECT_TABLE);
	}

	public void onDowngradeDatabase(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	@Override
	public String getType(Uri uri) {
		switch (URI_MATCHER.match(uri)) {
		case CALL_LOGS:
			return CallLogContract.CallLogTypes.CONTENT_TYPE;

		case CALL_LOGS_ID:
			return CallLogContract.CallLogTypes.ITEM_TYPE;

		case CALL_LOGS_FILTERED:
			return CallLogContract.CallLogTypes.CONTENT_TYPE;

		case CALL_VALUES:
			return CallLogContract.CallValuesTypes.CONTENT_TYPE;

		case CALL_VALUES_ID:
			return CallLogContract.CallValuesTypes.ITEM_TYPE;

		case FAVORITES:
			return CallLogContract.FavoritesContract.CONTENT_TYPE;

		case FAVORITES_ID:
			return CallLogContract.FavoritesContract.ITEM_TYPE;

		case CONTACT_GROUPS:
			return CallLogContract.ContactGroupsContract.CONTENT_TYPE;

		case CONTACT_GROUPS_ID:
			return CallLogContract.ContactGroupsContract.ITEM_TYPE;

		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
	}

	/**
	 * Runs on every onCreate against the static map; putting the same keys again leaves the map
	 * unchanged.
	 */
	protected void initProjectionMaps() {
		callLogsProjectionMap.put("_id", "_id");
		callLogsProjectionMap.put("_count", "_count");
		callLogsProjectionMap.put("number", "number");
		callLogsProjectionMap.put("date", "date");
		callLogsProjectionMap.put("duration", "duration");
		callLogsProjectionMap.put("type", "type");
		callLogsProjectionMap.put("new", "new");
		callLogsProjectionMap.put("name", "name");
		callLogsProjectionMap.put("numbertype", "numbertype");
		callLogsProjectionMap.put("numberlabel", "numberlabel");
		callLogsProjectionMap.put("phone_id", "phone_id");
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		String table;

		// As in delete, only collection URIs are accepted, and the new row's URI is built from the
		// collection URI.
		switch (URI_MATCHER.match(uri)) {
		case CALL_LOGS:
			table = "call_logs";
			break;

		case CALL_VALUES:
			table = "call_values";
			break;

		case FAVORITES:
			table = "favorites";
			break;

		case CONTACT_GROUPS:
			table = "contact_groups";
			break;

		default:
			throw new UnsupportedOperationException("Cannot insert that URL: " + uri);
		}

		long rowID = dbHelper.getWritableDatabase().insert(table, null, initialValues);
		// SQLiteDatabase.insert returns -1 on failure, which yields null; a row id of 7 on the
		// favorites URI returns and notifies ".../favorites/7".
		if (rowID > 0) {
			Uri contactUri = ContentUris.withAppendedId(uri, rowID);
			notifyUriChanged(contactUri);
			return contactUri;
		}
		return null;
	}

	@Override
	public boolean onCreate() {
		Logger.debug(TAG, "Create AppDataProvider version: " + databaseVersion);

		initProjectionMaps();

		dbHelper = DatabaseHelper.getInstance(getContext(), this);
		openDatabase();
		// getInstance never returns null, so this always reports success.
		return (dbHelper == null) ? false : true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		// Strict mode makes the builder check the caller's selection more closely before the query
		// runs.
		qb.setStrict(true);
		
		switch (URI_MATCHER.match(uri)) {
		case CALL_LOGS:
			qb.setTables("call_logs");
			qb.setProjectionMap(callLogsProjectionMap);
			break;

		case CALL_LOGS_ID:
			qb.setTables("call_logs");
			qb.setProjectionMap(callLogsProjectionMap);
			// The numeric id from segment 1 is appended as a where clause, which the builder ANDs
			// with any selection the caller passes.
			qb.appendWhere("call_logs._id=");
			qb.appendWhere(uri.getPathSegments().get(1));
			break;

		case CALL_LOGS_FILTERED:
			qb.setTables("call_logs");
			qb.setProjectionMap(callLogsProjectionMap);
			// The filter text is quoted by appendWhereEscapeString, so call_logs/filter/5550100
			// yields PHONE_NUMBERS_EQUAL(number, '5550100'), which compares phone numbers rather
			// than exact strings.
			String clause = uri.getPathSegments().get(2);
			qb.appendWhere("PHONE_NUMBERS_EQUAL(number, ");
			qb.appendWhereEscapeString(clause);
			qb.appendWhere(")");
			break;

		case CALL_VALUES:
			qb.setTables("call_values");
			qb.setProjectionMap(callValuesProjectionMap);
			break;

		case CALL_VALUES_ID:
			qb.setTables("call_values");
			qb.setProjectionMap(callValuesProjectionMap);
			qb.appendWhere("call_values._id=");
			qb.appendWhere(uri.getPathSegments().get(1));
			break;

		case FAVORITES:
			qb.setTables("favorites");
			qb.setProjectionMap(favoritesProjectionMap);
			break;

		case FAVORITES_ID:
			qb.setTables("favorites");
			qb.setProjectionMap(favoritesProjectionMap);
			qb.appendWhere("favorites._id=");
			qb.appendWhere(uri.getPathSegments().get(1));
			break;

		case CONTACT_GROUPS:
			qb.setTables("contact_groups");
			qb.setProjectionMap(contactGroupsProjectionMap);
			break;

		case CONTACT_GROUPS_ID:
			qb.setTables("contact_groups");
			qb.setProjectionMap(contactGroupsProjectionMap);
			qb.appendWhere("contact_groups._id=");
			qb.appendWhere(uri.getPathSegments().get(1));
			break;

		default:
			throw new IllegalArgumentException("Unknown URL " + uri);
		}

		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// A "limit" query parameter (e.g. call_logs?limit=100) caps the number of rows.
		Cursor c = qb.query(db, projection, selection,
				selectionArgs, null, null, sortOrder, uri.getQueryParameter("limit"));

		if (c != null) {
			// Ties the cursor to the requested URI, so a notifyChange from a later write to that
			// URI reaches it.
			c.setNotificationUri(getContext().getContentResolver(), uri);
		}

		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count;
		String table;

		switch (URI_MATCHER.match(uri)) {
		case CALL_LOGS:
			table = "call_logs";
			break;

		case CALL_LOGS_ID:
			// restrict selection to the row in the URI
			table = "call_logs";
			// A selection "new=1" on call_logs/12 becomes "(new=1) AND (_id=12)", and an empty
			// selection becomes just "_id=12".
			selection = combineSelections(selection, "_id=" + uri.getPathSegments().get(1));
			break;

		case CALL_VALUES:
			table = "call_values";
			break;

		case CALL_VALUES_ID:
			// restrict selection to the row in the URI
			table = "call_values";
			selection = combineSelections(selection, "_id=" + uri.getPathSegments().get(1));
			break;

		case FAVORITES:
			table = "favorites";
			break;

		case FAVORITES_ID:
			// restrict selection to the row in the URI
			table = "favorites";
			selection = combineSelections(selection, "_id=" + uri.getPathSegments().get(1));
			break;

		case CONTACT_GROUPS:
			table = "contact_groups";
			break;

		case CONTACT_GROUPS_ID:
			// restrict selection to the row in the URI
			table = "contact_groups";
			selection = combineSelections(selection, "_id=" + uri.getPathSegments().get(1));
			break;

		default:
			throw new UnsupportedOperationException("Cannot update URL: " + uri);
		}

		count = db.update(table, values, selection, selectionArgs);

		// Notification uses the URI as given, so an update through a row URI notifies that row
		// URI.
		if (count > 0) {
			notifyUriChanged(uri);
		}

		return count;
	}

	/**
	 * Empty by default; a subclass overrides it to migrate tables when databaseVersion is raised.
	 */
	protected void onUpgradeDatabase(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
