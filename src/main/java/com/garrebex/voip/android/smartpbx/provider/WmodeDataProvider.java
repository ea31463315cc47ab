/*
 * Exposes a single SQLite table, wcall_logs, through a content provider that understands three URI
 * shapes: the whole table, one row by numeric id, and a filter on phone number. A static
 * UriMatcher turns each incoming URI into code 1001, 1002 or 1003, and every public operation
 * branches on that code. A nested SQLiteOpenHelper singleton creates or migrates the table
 * according to the static dbVersion. The provider's onCreate must run before any request, because
 * it sets dbVersion to 5 before the helper is built. Inserts, updates and deletes that change rows
 * notify the content resolver, and query cursors watch the requested URI so they see those
 * changes.
 */
package com.garrebex.voip.android.smartpbx.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteClosable;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

import app.log2.Logger;
import com.altaria.android.ims.call.provider.AppDataProvider;

public class WmodeDataProvider extends ContentProvider {

    /**
     * Read both by the helper's constructor, which decides whether a create, upgrade or downgrade
     * runs, and by the helper's onCreate, which picks a schema. The provider's onCreate replaces
     * the initial 1 with 5 before the helper exists.
     */
    private static int dbVersion = 1;
    private static final UriMatcher uriMatcher;
    private static final HashMap<String,String> projectionMap;
    private DatabaseHelper dbHelper;

    static {
        String authority = WModeContract.authority;
        // -1 is what match returns for an unknown URI, so such URIs fall into the throwing
        // branches of every operation.
        uriMatcher = new UriMatcher(-1);
        uriMatcher.addURI(authority, "wcall_logs", 1001);
        // "#" accepts only a numeric segment, so wcall_logs/abc matches nothing, while "*" in the
        // filter pattern accepts any text.
        uriMatcher.addURI(authority, "wcall_logs/#", 1002);
        uriMatcher.addURI(authority, "wcall_logs/filter/*", 1003);

        // An identity map, but because the query builder is given a projection map, a requested
        // column that is not listed here is rejected, and a null projection selects all of these
        // columns.
        projectionMap = new HashMap();
        projectionMap.put("_id", "_id");
        projectionMap.put("number", "number");
        projectionMap.put("date", "date");
        projectionMap.put("duration", "duration");
        projectionMap.put("type", "type");
        projectionMap.put("new", "new");
        projectionMap.put("name", "name");
        projectionMap.put("numbertype", "numbertype");
        projectionMap.put("numberlabel", "numberlabel");
        projectionMap.put("phone_id", "phone_id");
        projectionMap.put("call_division", "call_division");
        projectionMap.put("display_company_name", "display_company_name");
        projectionMap.put("call_id", "call_id");
        projectionMap.put("incoming_call_type", "incoming_call_type");
        projectionMap.put("call_identifier", "call_identifier");
        projectionMap.put("responder_resolved", "responder_resolved");
        projectionMap.put("responder", "responder");
        projectionMap.put("bad_network_detection_time", "bad_network_detection_time");
    }

    /**
     * For example, ("type=1", "_id=5") gives "(type=1) AND (_id=5)", and (null, "_id=5") gives
     * "_id=5". The parentheses stop an OR in the caller's clause from escaping the AND.
     */
    private static String combineSelection(String select1, String select2) {
        if (TextUtils.isEmpty(select1)) {
            return select2;
        } else if (TextUtils.isEmpty(select2)) {
            return select1;
        } else {
            return "(" + select1 + ") AND (" + select2 + ")";
        }
    }

    private static final class DatabaseHelper extends SQLiteOpenHelper {

        /**
         * One helper per process, created from the context of the first getInstance call.
         */
        private static DatabaseHelper instance = null;

        public DatabaseHelper(Context context) {
            super(context, "wmode_data.db", null, dbVersion);
        }

        public static synchronized DatabaseHelper getInstance(Context context) {
            if (instance == null) {
                instance = new DatabaseHelper(context);
            }
            return instance;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Logger.log("WmodeDataProvider.DatabaseHelper", "onCreate database version: " + dbVersion);

            // Each higher version's table has the previous columns plus new ones. Any value of 4
            // or more, including the 5 set by the provider, gets the newest layout.
            if (WmodeDataProvider.dbVersion == 1) {
                db.execSQL("CREATE TABLE wcall_logs (_id INTEGER PRIMARY KEY AUTOINCREMENT,number TEXT,date INTEGER,duration INTEGER,type INTEGER,new INTEGER,name TEXT,numbertype INTEGER,numberlabel TEXT,phone_id INTEGER);");
            } else if (WmodeDataProvider.dbVersion == 2) {
                db.execSQL("CREATE TABLE wcall_logs (_id INTEGER PRIMARY KEY AUTOINCREMENT,number TEXT,date INTEGER,duration INTEGER,type INTEGER,new INTEGER,name TEXT,numbertype INTEGER,numberlabel TEXT,phone_id INTEGER,call_division INTEGER,display_company_name TEXT,call_id TEXT);");
            } else if (WmodeDataProvider.dbVersion == 3) {
                db.execSQL("CREATE TABLE wcall_logs (_id INTEGER PRIMARY KEY AUTOINCREMENT,number TEXT,date INTEGER,duration INTEGER,type INTEGER,new INTEGER,name TEXT,numbertype INTEGER,numberlabel TEXT,phone_id INTEGER,call_division INTEGER,display_company_name TEXT,call_id TEXT,incoming_call_type TEXT,call_identifier TEXT,responder_resolved INTEGER,responder TEXT);");
            } else if (WmodeDataProvider.dbVersion >= 4) {
                db.execSQL("CREATE TABLE wcall_logs (_id INTEGER PRIMARY KEY AUTOINCREMENT,number TEXT,date INTEGER,duration INTEGER,type INTEGER,new INTEGER,name TEXT,numbertype INTEGER,numberlabel TEXT,phone_id INTEGER,call_division INTEGER,display_company_name TEXT,call_id TEXT,incoming_call_type TEXT,call_identifier TEXT,responder_resolved INTEGER,responder TEXT,bad_network_detection_time INTEGER);");
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Logger.log("WmodeDataProvider.DatabaseHelper", "Upgrading from version " + oldVersion + " to " + newVersion);

            if (oldVersion == 1 && newVersion < oldVersion) {
                Logger.warn("WmodeDataProvider.DatabaseHelper", "All data are destroyed while upgrading database.");
                db.execSQL("DROP TABLE IF EXISTS wcall_logs");
                onCreate(db);
            }

            // Every column add is guarded by columnExists, so each block is harmless when some
            // columns already exist. For example, going from 2 to 5 skips the three version-2
            // columns and adds the other five. The UPDATE backfills rows that ADD COLUMN would
            // leave NULL.
            if (newVersion >= 2) {
                if (!AppDataProvider.columnExists(db, "wcall_logs", "call_division")) {
                    db.execSQL("ALTER TABLE wcall_logs ADD COLUMN call_division INT;");
                    db.execSQL("UPDATE wcall_logs SET call_division=0;");
                }
                if (!AppDataProvider.columnExists(db, "wcall_logs", "display_company_name")) {
                    db.execSQL("ALTER TABLE wcall_logs ADD COLUMN display_company_name TEXT;");
                    db.execSQL("UPDATE wcall_logs SET display_company_name='';");
                }
                if (!AppDataProvider.columnExists(db, "wcall_logs", "call_id")) {
                    db.execSQL("ALTER TABLE wcall_logs ADD COLUMN call_id TEXT;");
                    db.execSQL("UPDATE wcall_logs SET call_id='';");
                }
            }

            if (newVersion >= 3) {
                if (!AppDataProvider.columnExists(db, "wcall_logs", "incoming_call_type")) {
                    db.execSQL("ALTER TABLE wcall_logs ADD COLUMN incoming_call_type TEXT;");
                    db.execSQL("UPDATE wcall_logs SET incoming_call_type='';");
                }
                if (!AppDataProvider.columnExists(db, "wcall_logs", "call_identifier")) {
                    db.execSQL("ALTER TABLE wcall_logs ADD COLUMN call_identifier TEXT;");
                    db.execSQL("UPDATE wcall_logs SET call_identifier='';");
                }
                if (!AppDataProvider.columnExists(db, "wcall_logs", "responder_resolved")) {
                    db.execSQL("ALTER TABLE wcall_logs ADD COLUMN responder_resolved INT;");
                    // Unlike the other backfills, which use 0 or an empty string, existing rows
                    // get -1 here.
                    db.execSQL("UPDATE wcall_logs SET responder_resolved=-1;");
                }
                if (!AppDataProvider.columnExists(db, "wcall_logs", "responder")) {
                    db.execSQL("ALTER TABLE wcall_logs ADD COLUMN responder TEXT;");
                    db.execSQL("UPDATE wcall_logs SET responder='';");
                }
            }

            if (newVersion >= 4) {
                if (!AppDataProvider.columnExists(db, "wcall_logs", "bad_network_detection_time")) {
                    db.execSQL("ALTER TABLE wcall_logs ADD COLUMN bad_network_detection_time INT;");
                    db.execSQL("UPDATE wcall_logs SET bad_network_detection_time=0;");
                }
            }
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Logger.log("WmodeDataProvider.DatabaseHelper", "Downgrading from version " + oldVersion + " to " + newVersion);

            // Only the 2→1 and 3→2 pairs are handled. For any other pair the method only logs, and
            // the table is left as it is.
            String sqlRenameTable = "ALTER TABLE wcall_logs RENAME TO old_wcall_logs;";
            String sqlInsertData;
            String sqlDropTable = "DROP TABLE old_wcall_logs;";

            if (newVersion == 1 && oldVersion == 2) {
                // Renaming keeps the old rows aside while onCreate builds a fresh wcall_logs whose
                // layout follows dbVersion, not newVersion. The INSERT has no column list, so the
                // selected columns fill the new table positionally and must match it in count and
                // order.
                db.execSQL(sqlRenameTable);

                onCreate(db);

                sqlInsertData = "INSERT INTO wcall_logs SELECT _id, number, date, duration, type, new, name, numbertype, numberlabel, phone_id FROM old_wcall_logs;";
                db.execSQL(sqlInsertData);

                db.execSQL(sqlDropTable);

                Logger.log("WmodeDataProvider.DatabaseHelper", "onDowngrade Wmode version: " + dbVersion);
            } else if (newVersion == 2 && oldVersion == 3) {
                db.execSQL(sqlRenameTable);

                onCreate(db);

                sqlInsertData = "INSERT INTO wcall_logs SELECT _id, number, date, duration, type, new, name, numbertype, numberlabel, phone_id, call_division, display_company_name, call_id FROM old_wcall_logs;";
                db.execSQL(sqlInsertData);

                db.execSQL(sqlDropTable);

                Logger.log("WmodeDataProvider.DatabaseHelper", "onDowngrade Wmode version: " + dbVersion);
            }
        }
    }

    /**
     * Opening the writable database here makes any pending create, upgrade or downgrade run at
     * provider start rather than on the first request. One reference is then released.
     */
    protected void releaseDatabaseReference() {
        Logger.log("WmodeDataProvider", "callOnUpgradeOrOnDowngrade called.");
        SQLiteClosable currentDatabase = dbHelper.getWritableDatabase();
        if (currentDatabase != null) {
            currentDatabase.releaseReference();
        }
    }

    protected void notifyUriChanged(Uri uri) {
        // A null observer means no registered observer is skipped.
        getContext().getContentResolver().notifyChange(uri, null);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int match = uriMatcher.match(uri);

        // Only the whole-table URI may be deleted from; row and filter URIs throw. A null
        // selection deletes every row and returns how many were removed.
        if (match == 1001) {
            count = db.delete("wcall_logs", selection, selectionArgs);
            // Observers are only notified when something was actually removed.
            if (count > 0) {
                notifyUriChanged(uri);
            }
            return count;
        }

        throw new UnsupportedOperationException("Cannot delete that URL: " + uri);
    }

    @Override
    public String getType(Uri uri) {
        int match = uriMatcher.match(uri);

        switch (match) {
            case 1001: return WModeContract.CallLogs.contentTypeDir;
            case 1002: return WModeContract.CallLogs.contentTypeItem;
            // A number filter can match many rows, so it reports the directory type.
            case 1003: return WModeContract.CallLogs.contentTypeDir;
            default: throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        int match = uriMatcher.match(uri);

        // Rows can only be inserted through the table URI.
        if (match == 1001) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            long rowId = db.insert("wcall_logs", null, initialValues);
            // insert returns -1 on failure; then null is returned and nothing is notified. For
            // example, row id 42 yields the table URI with /42 appended, and that URI is notified.
            if (rowId > 0) {
                Uri newUri = ContentUris.withAppendedId(uri, rowId);
                notifyUriChanged(newUri);
                return newUri;
            }
            return null;
        }

        throw new UnsupportedOperationException("Cannot insert that URL: " + uri);
    }

    @Override
    public boolean onCreate() {
        // Must be assigned before getInstance, because the helper's constructor reads it when the
        // singleton is first built.
        dbVersion = 5;
        Logger.log("WmodeDataProvider", "Create WmodeDataProvider for spbx. Version: " + dbVersion);
        dbHelper = DatabaseHelper.getInstance(getContext());
        releaseDatabaseReference();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        int match = uriMatcher.match(uri);

        switch (match) {
            case 1001:
                qb.setTables("wcall_logs");
                qb.setProjectionMap(projectionMap);
                break;
            case 1002:
                qb.setTables("wcall_logs");
                qb.setProjectionMap(projectionMap);
                // The "#" pattern guarantees segment 1 is digits, so it is appended unquoted. For
                // example, wcall_logs/7 gives "wcall_logs._id=7", which the builder ANDs with the
                // caller's selection.
                qb.appendWhere("wcall_logs._id=");
                qb.appendWhere((CharSequence) uri.getPathSegments().get(1));
                break;
            case 1003:
                qb.setTables("wcall_logs");
                qb.setProjectionMap(projectionMap);
                // Segment 2 is the text after "filter". appendWhereEscapeString quotes it, so
                // .../filter/0312345678 yields PHONE_NUMBERS_EQUAL(number, '0312345678'),
                // Android's SQLite function that compares phone numbers loosely.
                String number = uri.getPathSegments().get(2);
                qb.appendWhere("PHONE_NUMBERS_EQUAL(number, ");
                qb.appendWhereEscapeString(number);
                qb.appendWhere(")");
                break;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // No grouping, having or limit is applied. The caller's selection and arguments combine
        // with any WHERE added above.
        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder, null);
        if (c != null) {
            // The cursor observes this URI and its descendants, so a cursor on the table URI is
            // told about an insert notified on a row URI.
            c.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        int count;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int match = uriMatcher.match(uri);

        // Updates are allowed on the table and on a single row; the filter URI throws.
        if (match == 1001) {
            // Whole table: the caller's selection is used as given.
        } else if (match == 1002) {
            // For example, where "new=1" on .../wcall_logs/9 becomes "(new=1) AND (_id=9)", so a
            // caller's clause can narrow but never widen a row update.
            String idStr = uri.getPathSegments().get(1);
            where = combineSelection(where, "_id=" + idStr);
        } else {
            throw new UnsupportedOperationException("Cannot update URL: " + uri);
        }

        // whereArgs are passed unchanged, since the appended id condition adds no placeholders.
        count = db.update("wcall_logs", values, where, whereArgs);
        if (count > 0) {
            // The URI as given is notified, so a row update on /9 reaches cursors on /9 and on the
            // table URI.
            notifyUriChanged(uri);
        }
        return count;
    }
}
