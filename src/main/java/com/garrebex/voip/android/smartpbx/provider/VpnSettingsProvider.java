/*
 * Serves one SQLite table, vpnSettings (_id, type, value) in vpnSettings.db, through two URI
 * forms: the whole table and a single row by id. The database is opened once in onCreate and then
 * shared by every call. Each query, insert, update and delete first runs checkCaller. The row form
 * is turned into an _id condition ANDed with the caller's selection. Writes notify the content
 * resolver on the given URI, which re-triggers cursors that query registered with
 * setNotificationUri.
 */
package com.garrebex.voip.android.smartpbx.provider;

import android.app.ActivityManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Binder;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;

import app.log2.Logger;
import app.log2.UriMatcher2;
import app.vpn.VpnSettingsContract;

public class VpnSettingsProvider extends ContentProvider {

    /**
     * This is set in onCreate; every CRUD method uses it without checking for null.
     */
    private SQLiteDatabase database;

    /**
     * Match codes separate the table URI from the single-row URI; getType rejects anything else.
     */
    private static final UriMatcher2 uriMatcher;
    private static final int TABLE_VPN_SETTINGS = 1;
    private static final int VPN_SETTING_ID = 2;
    static {
        uriMatcher = new UriMatcher2(-1);
        uriMatcher.addURI(VpnSettingsContract.AUTHORITY, "vpnSettings", TABLE_VPN_SETTINGS);
        uriMatcher.addURI(VpnSettingsContract.AUTHORITY, "vpnSettings/#", VPN_SETTING_ID);
    }

    /**
     * These are matched against the caller uid's package names exactly as in checkCaller.
     */
    private static final String[] allowedPackages = {
        "com.garrebex.voip.android.smartpbx",
        "com.garrebex.voip.android.smartpbx:daemon",
        "com.garrebex.voip.android.smartpbx", 
    };

    /**
     * Unlike the call-log provider's check, this resolves the accessor before deciding, so the
     * process scan and the verbose log run on every call, even allowed ones. Same-uid callers
     * pass, matching packages pass, and all others get SecurityException.
     */
    private void checkCaller(int pid) {
        String accessor = getCallerPackage(pid);
        Logger.verbose("VpnSettingsProvider", "accessor package=[" + accessor + "], pid=[" + pid + "], myPid=[" + android.os.Process.myPid() + "]");
        int uid = Binder.getCallingUid();
        if (uid == android.os.Process.myUid()) {
            return;
        }
        String[] callerPackages = getContext().getPackageManager().getPackagesForUid(uid);
        if (callerPackages != null) {
            for (String callerPackage : callerPackages) {
                for (String packageName : allowedPackages) {
                    if (packageName.equals(callerPackage)) {
                        return;
                    }
                }
            }
        }
        Logger.warn("VpnSettingsProvider", "illegal access found. package=[" + accessor + "], pid=[" + pid + "], myPid=[" + android.os.Process.myPid() + "]");
        throw new SecurityException();
    }

    /**
     * The last process with a matching pid wins; if none matches, it falls back to
     * getCallingPackage(). The result is only logged.
     */
    private String getCallerPackage(int pid) {
        ActivityManager manager = (ActivityManager)getContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procList = manager.getRunningAppProcesses();
        String accessor = null;
        for (android.app.ActivityManager.RunningAppProcessInfo process : procList) {
            if (process.pid == pid) {
                accessor = process.processName;
            }
        }
        if (accessor == null) {
            accessor = getCallingPackage();
        }
        return accessor;
    }

    @Override
    public int delete(Uri uri, String where, String[] selectionArgs) {
        checkCaller(Binder.getCallingPid());

        // Segment 0 is "vpnSettings" and segment 1 is the id. Example: vpnSettings/7 with where
        // "type=?" becomes "_id=7 AND (type=?)". The parentheses keep an OR in the caller's clause
        // from escaping the id restriction.
        if (uriMatcher.match(uri) == VPN_SETTING_ID) {
            where = "_id" + "=" + uri.getPathSegments().get(1)
                   + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");
        }

        // This builds the argument list for the log only and leaves a trailing ", ".
        final StringBuffer buf = new StringBuffer();
        if (selectionArgs == null) {
            buf.append("null");
        } else {
            for (String arg : selectionArgs) {
                buf.append(arg).append(", ");
            }
        }
        Logger.debug("VpnSettingsProvider", "delete. where=[" + where + "], arg=[" + buf.toString() + "]");
        int count = database.delete("vpnSettings", where, selectionArgs);
        // The notification fires even when count is 0, unlike update.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * Returns a dir type for the table and an item type for a row; any other URI throws
     * IllegalArgumentException.
     */
    @Override
    public String getType(Uri uri) {
        String type = "";
        switch(uriMatcher.match(uri)) {
        case TABLE_VPN_SETTINGS:
            type = "vnd.android.cursor.dir/vnd.altaria.ims.settings.vpn_settings";
            break;
        case VPN_SETTING_ID:
            type = "vnd.android.cursor.item/vnd.altaria.ims.vpn_settings";
            break;
        default:
            throw new IllegalArgumentException("unsupported uri. uri=[" + uri + "]");
        }
        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        checkCaller(Binder.getCallingPid());
        // Only the table URI is accepted, so a row URI such as vpnSettings/3 is rejected.
        if (uriMatcher.match(uri) != TABLE_VPN_SETTINGS) {
            throw new IllegalArgumentException( "Unknown Uri:" + uri );
        }

        // insert returns -1 on failure, which the check below turns into an SQLException. On
        // success the returned URI has the new id appended, for example vpnSettings plus /3.
        long rowId = database.insert("vpnSettings", "nullColumn", values);

        Logger.verbose("VpnSettingsProvider", "insert done. uri=[" + uri + "], rowId=[" + rowId + "]");
        if (rowId > 0) {
            Uri rowUri = ContentUris.withAppendedId(uri, rowId);
            getContext().getContentResolver().notifyChange(rowUri, null);
            return rowUri;
        }
        throw new SQLException("failed to insert row into uri=[" + uri + "]" );
    }

    @Override
    public boolean onCreate() {
        Context context = getContext();
        // Version 1 is passed to the helper. On first use, getWritableDatabase creates the file
        // and runs DatabaseHelper.onCreate.
        DatabaseHelper dbHelper = new DatabaseHelper(context, "vpnSettings.db", null, 1);
        database = dbHelper.getWritableDatabase();
        Logger.debug("VpnSettingsProvider", "onCreate database file path:" + database.getPath());
        return (database == null) ? false: true;
    }
    
    /**
     * The strict query builder rejects projection columns that are not keys here, so only these
     * four names can be requested.
     */
    private static final HashMap<String, String> projectionMap;
    static {
        projectionMap = new HashMap<String, String>();
        projectionMap.put("_id", "_id" );
        projectionMap.put("_count", "_count" );
        projectionMap.put("type", "type");
        projectionMap.put("value", "value");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        checkCaller(Binder.getCallingPid());
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setStrict(true);
        qb.setProjectionMap(projectionMap);

        String orderBy;
        // With no sort order given, rows come back in ascending _id order.
        if (TextUtils.isEmpty( sortOrder )) {
            orderBy = "_id" + " ASC";
        } else {
            orderBy = sortOrder;
        }

        String logging = ", ";
        if (selection == null) {
            logging += "selection=[null]";
        } else {
            logging += "selection=[" + selection + "]";
            if (selectionArgs != null) {
                for (int i = 0; i < selectionArgs.length; i++) {
                    logging += ", args(" + i + ")=[" + selectionArgs[i] + "]"; 
                }
            }
        }
        Logger.debug("VpnSettingsProvider", "query uri=[" + uri + "]" + logging);

        qb.setTables("vpnSettings");
        // appendWhere puts the id condition into the builder's WHERE clause, and the builder ANDs
        // it with the caller's selection.
        if (uriMatcher.match(uri) == VPN_SETTING_ID) {
            String where = "_id" + "=" + uri.getPathSegments().get(1);
            qb.appendWhere(where);
            Logger.debug("VpnSettingsProvider", "query where=[" + where + "]");
        }
        Cursor cur = qb.query(database, projection, selection, selectionArgs, null, null, orderBy);
        // This registers the cursor on the request URI, so the notifyChange calls in insert,
        // update and delete reach it.
        cur.setNotificationUri(getContext().getContentResolver(), uri);
        return cur;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] selectionArgs) {
        checkCaller(Binder.getCallingPid());
        // A URI that is not a row URI is only warned about, not rejected. The update then runs
        // with the caller's where clause alone, which can touch every row.
        if (uriMatcher.match(uri) != VPN_SETTING_ID) {
            Logger.warn("VpnSettingsProvider", "update[NONE]. uri=[" + uri + "], where=[" + where + "]");
        } else {
            where = "_id" + "=" + uri.getPathSegments().get(1)
                   + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");
            Logger.debug("VpnSettingsProvider", "update[ROW]. uri=[" + uri + "], where=[" + where + "]");
        }
        String logging = ", ";
        if (where == null) {
            logging += "where=[null]";
        } else {
            logging += "where=[" + where + "]";
            if (selectionArgs != null) {
                for (int i = 0; i < selectionArgs.length; i++) {
                    logging += ", args(" + i + ")=[" + selectionArgs[i] + "]"; 
                }
            }
        }
        Logger.debug("VpnSettingsProvider", "update. uri=[" + uri + "]" + logging);
        int count = database.update("vpnSettings", values, where, selectionArgs);
        // The notification is sent only if some row actually changed.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    /**
     * The version passed in onCreate is compared with the version stored in the file; onUpgrade
     * runs only when the passed value is higher.
     */
    private static final class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version ) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate( SQLiteDatabase db ) {
            StringBuilder createTableBuilder = new StringBuilder();
            // This produces "CREATE TABLE vpnSettings (_id INTEGER PRIMARY KEY AUTOINCREMENT, type
            // INTEGER, value TEXT );".
            createTableBuilder.append("CREATE TABLE ").append("vpnSettings");
            createTableBuilder.append(" (");
            createTableBuilder.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
            createTableBuilder.append("type").append(" INTEGER, ");
            createTableBuilder.append("value").append(" TEXT ");
            createTableBuilder.append(");");
            db.execSQL(createTableBuilder.toString());
        }

        @Override
        public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion ) {
            Logger.warn("VpnSettingsProvider", "All data are destroyed while upgrading database verson [" + oldVersion + "] -> [" + newVersion + "]");
            // Dropping and recreating the table throws away every stored setting; nothing is
            // migrated.
            db.execSQL( "DROP TABLE IF EXISTS " + "vpnSettings" );
            onCreate(db);
        }
    }
}
