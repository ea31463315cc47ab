/*
 * Guards a call-log content provider so that only approved callers can read or change it, and
 * extends the call_logs schema step by step according to the static databaseVersion. Each of
 * delete, insert, query and update first runs checkCaller and then hands off to the inherited
 * implementation. The value databaseVersion holds when a method runs decides which CREATE TABLE
 * createCallLogTable issues and which columns initProjectionMaps exposes. For that reason,
 * raiseVersionToFive must run before the provider creates its table or builds its maps if it is to
 * affect them. onUpgradeDatabase and onDowngradeDatabase move an existing table between these
 * layouts.
 */
package com.garrebex.voip.android.smartpbx.provider;

import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Binder;

import java.util.List;

import app.log2.Logger;

public class AppDataProvider extends com.altaria.android.ims.call.provider.AppDataProvider {
    /**
     * Each entry is compared by exact string equality against the package names the package
     * manager reports for the calling uid.
     */
    private static final String[] ALLOWED_PACKAGES = {
        "com.garrebex.voip.android.smartpbx",
        "com.garrebex.voip.android.smartpbx:daemon",
        "com.garrebex.voip.android.smartpbx", 
    };

    /**
     * A call from this app's own uid returns at once. Otherwise the call passes if any package
     * sharing the caller's uid matches an allowed entry. In every other case it logs and throws
     * SecurityException, which reaches the client of the provider call. The pid only feeds the log
     * message.
     */
    private void checkCaller(int pid) {
        int uid = Binder.getCallingUid();
        if (uid == android.os.Process.myUid()) {
            return;
        }
        // A null result, for example for a uid with no packages, skips the loop, so the caller is
        // rejected.
        String[] callerPackages = getContext().getPackageManager().getPackagesForUid(uid);
        if (callerPackages != null) {
            for (String callerPackage : callerPackages) {
                for (String packageName : ALLOWED_PACKAGES) {
                    if (packageName.equals(callerPackage)) {
                        return;
                    }
                }
            }
        }
        // The accessor name is resolved only after the decision is made, so the process scan costs
        // nothing for callers that are allowed.
        String accessor = getCallerPackage(pid);
        Logger.warn("AppDataProvider", "illegal access found. package=[" + accessor + "], pid=[" + pid + "], myPid=[" + android.os.Process.myPid() + "]");
        throw new SecurityException();
    }

    /**
     * Walks the running processes and takes the name of the one whose pid matches; if several
     * match, the last one wins. If none matches, it falls back to getCallingPackage(). The result
     * is used only for logging.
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

    /**
     * databaseVersion is static, so this changes the schema choice for every instance. Any value
     * of 4 or more takes the newest branches, so 5 produces the same call_logs layout here as 4.
     */
    public static void raiseVersionToFive() {
        databaseVersion = 5;
    }

    @Override
    public int delete(Uri uri, String where, String[] selectionArgs) {
        // The caller check comes first, so a rejected caller never reaches the inherited delete.
        checkCaller(Binder.getCallingPid());
        return super.delete(uri, where, selectionArgs);
    }

    /**
     * Version 1 keeps the inherited table. Version 2 adds call_division, display_company_name and
     * call_id for 13 columns. Version 3 adds four more for 17 columns. Version 4 and above add
     * bad_network_detection_time for 18 columns. A value below 1 creates no table at all.
     */
    @Override
    protected void createCallLogTable(SQLiteDatabase db) {
        if (1 == databaseVersion) {
            super.createCallLogTable(db);
        } else
        if (2 == databaseVersion) {
            Logger.debug("AppDataProvider", "onCreateCallLogDatabase spbx Salesforce");
            // These column lists must stay in step with the columns onUpgradeDatabase adds and the
            // entries initProjectionMaps puts in, or queries will name columns the table lacks.
            db.execSQL("CREATE TABLE call_logs ("
                       + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                       + "number TEXT,"
                       + "date INTEGER,"
                       + "duration INTEGER,"
                       + "type INTEGER,"
                       + "new INTEGER,"
                       + "name TEXT,"
                       + "numbertype INTEGER,"
                       + "numberlabel TEXT,"
                       + "phone_id INTEGER,"
                       + "call_division INTEGER,"
                       + "display_company_name TEXT,"
                       + "call_id TEXT"
                       + ");");
        } else
        if (3 == databaseVersion) {
            Logger.debug("AppDataProvider", "onCreateCallLogDatabase spbx Incoming display");
            db.execSQL("CREATE TABLE call_logs ("
                       + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                       + "number TEXT,"
                       + "date INTEGER,"
                       + "duration INTEGER,"
                       + "type INTEGER,"
                       + "new INTEGER,"
                       + "name TEXT,"
                       + "numbertype INTEGER,"
                       + "numberlabel TEXT,"
                       + "phone_id INTEGER,"
                       + "call_division INTEGER,"
                       + "display_company_name TEXT,"
                       + "call_id TEXT,"
                       + "incoming_call_type TEXT,"
                       + "call_identifier TEXT,"
                       + "responder_resolved INTEGER,"
                       + "responder TEXT"
                       + ");");
        } else if (4 <= databaseVersion) {
            Logger.debug("AppDataProvider", "onCreateCallLogDatabase spbx Network state display");
            db.execSQL("CREATE TABLE call_logs ("
                       + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                       + "number TEXT,"
                       + "date INTEGER,"
                       + "duration INTEGER,"
                       + "type INTEGER,"
                       + "new INTEGER,"
                       + "name TEXT,"
                       + "numbertype INTEGER,"
                       + "numberlabel TEXT,"
                       + "phone_id INTEGER,"
                       + "call_division INTEGER,"
                       + "display_company_name TEXT,"
                       + "call_id TEXT,"
                       + "incoming_call_type TEXT,"
                       + "call_identifier TEXT,"
                       + "responder_resolved INTEGER,"
                       + "responder TEXT,"
                       + "bad_network_detection_time INTEGER"
                       + ");");
        }
    }

    /**
     * Only the pairs 2→1 and 3→2 are handled; any other pair is logged and leaves the table
     * unchanged. Each handled case renames the table, recreates it, copies the overlapping columns
     * and drops the old copy.
     */
    @Override
    public void onDowngradeDatabase(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.debug("AppDataProvider", "onDowngrade oldVersion: " + oldVersion + " newVersion: " + newVersion);
        if (1 == newVersion && 2 == oldVersion) {
            db.execSQL("ALTER TABLE call_logs RENAME TO old_call_logs;");
            // The superclass method is called directly so the version-1 layout is built whatever
            // databaseVersion holds. INSERT without a column list then needs that table to have
            // exactly these ten columns in this order.
            super.createCallLogTable(db);
            db.execSQL("INSERT INTO call_logs"
                       + " SELECT _id, number, date, duration, type, new, name, numbertype, numberlabel, phone_id"
                       + " FROM old_call_logs;");
            db.execSQL("DROP TABLE old_call_logs;");
            Logger.debug("AppDataProvider", "onDowngrade version: " + databaseVersion);
        } else
        if (2 == newVersion && 3 == oldVersion) {
            db.execSQL("ALTER TABLE call_logs RENAME TO old_call_logs;");
            // This calls the overridden method, so the new table's shape follows databaseVersion.
            // The 13-column SELECT fits only when databaseVersion is 2 at this point.
            createCallLogTable(db);
            db.execSQL("INSERT INTO call_logs"
                       + " SELECT _id, number, date, duration, type, new, name, numbertype, numberlabel, phone_id, call_division, display_company_name, call_id"
                       + " FROM old_call_logs;");
            db.execSQL("DROP TABLE old_call_logs;");
            Logger.debug("AppDataProvider", "onDowngrade version: " + newVersion);
        }
    }

    /**
     * Ignores oldVersion and adds every column up to the newVersion tier that is still missing.
     * Because of the columnExists guards, running it again changes nothing. Example: going from 1
     * to 4 adds all eight columns, and a repeated call to 4 adds none.
     */
    @Override
    protected void onUpgradeDatabase(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.info("AppDataProvider", "onUpgrade oldVersion: " + oldVersion + " newVersion: " + newVersion);
        if (2 <= newVersion) {
            if (!columnExists(db, "call_logs", "call_division")) {
                // ALTER TABLE ADD COLUMN without a DEFAULT leaves existing rows NULL, so the
                // UPDATE after it gives old rows 0 instead.
                db.execSQL("ALTER TABLE call_logs"
                         + " ADD COLUMN call_division INT;");
                db.execSQL("UPDATE call_logs"
                         + " SET call_division=0;");
            }
            if (!columnExists(db, "call_logs", "display_company_name")) {
                db.execSQL("ALTER TABLE call_logs"
                         + " ADD COLUMN display_company_name TEXT;");
                db.execSQL("UPDATE call_logs"
                         + " SET display_company_name='';");
            }
            if (!columnExists(db, "call_logs", "call_id")) {
                db.execSQL("ALTER TABLE call_logs"
                         + " ADD COLUMN call_id TEXT;");
                db.execSQL("UPDATE call_logs"
                         + " SET call_id='';");
            }
        }
        if (3 <= newVersion) {
            if (!columnExists(db, "call_logs", "incoming_call_type")) {
                db.execSQL("ALTER TABLE call_logs"
                           + " ADD COLUMN incoming_call_type TEXT;");
                db.execSQL("UPDATE call_logs"
                           + " SET incoming_call_type='';");
            }
            if (!columnExists(db, "call_logs", "call_identifier")) {
                db.execSQL("ALTER TABLE call_logs"
                           + " ADD COLUMN call_identifier TEXT;");
                db.execSQL("UPDATE call_logs"
                           + " SET call_identifier='';");
            }
            if (!columnExists(db, "call_logs", "responder_resolved")) {
                // Existing rows get -1 here rather than NULL or 0.
                db.execSQL("ALTER TABLE call_logs"
                           + " ADD COLUMN responder_resolved INT;");
                db.execSQL("UPDATE call_logs"
                           + " SET responder_resolved=-1;");
            }
            if (!columnExists(db, "call_logs", "responder")) {
                db.execSQL("ALTER TABLE call_logs"
                           + " ADD COLUMN responder TEXT;");
                db.execSQL("UPDATE call_logs"
                           + " SET responder='';");
            }
        }
        if (4 <= newVersion) {
            if (!columnExists(db, "call_logs", "bad_network_detection_time")) {
                db.execSQL("ALTER TABLE call_logs"
                           + " ADD COLUMN bad_network_detection_time INT;");
                db.execSQL("UPDATE call_logs"
                           + " SET bad_network_detection_time=0;");
            }
        }
    }

    // Plus handle between db fields and api fields.
    @Override
    protected  void initProjectionMaps() {
        // The superclass entries are added first and these are layered on top as identity
        // mappings. They are keyed on databaseVersion, not on the real table, so the version must
        // match the table that was created or upgraded.
        super.initProjectionMaps();
        if (2 <= databaseVersion) {
            callLogsProjectionMap.put("call_division", "call_division");
            callLogsProjectionMap.put("display_company_name", "display_company_name");
            callLogsProjectionMap.put("call_id", "call_id");
        }
        if (3 <= databaseVersion) {
            callLogsProjectionMap.put("incoming_call_type", "incoming_call_type");
            callLogsProjectionMap.put("call_identifier", "call_identifier");
            callLogsProjectionMap.put("responder_resolved", "responder_resolved");
            callLogsProjectionMap.put("responder", "responder");
        }
        if (4 <= databaseVersion) {
            callLogsProjectionMap.put("bad_network_detection_time", "bad_network_detection_time");
        }
    }

    @Override
    public Uri insert(Uri url, ContentValues initialValues) {
        // Same guard as delete, applied before the inherited insert.
        checkCaller(Binder.getCallingPid());
        return super.insert(url, initialValues);
    }

    @Override
    public boolean onCreate() {
        // Logs the version in effect when the provider starts, which shows whether
        // raiseVersionToFive ran before creation.
        Logger.debug("AppDataProvider", "Create AppDataProvider for spbx. Version: " + databaseVersion);
        return super.onCreate();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // Same guard before the inherited query.
        checkCaller(Binder.getCallingPid());
        return super.query(uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        // Same guard before the inherited update.
        checkCaller(Binder.getCallingPid());
        return super.update(uri, values, where, whereArgs);
    }
}
