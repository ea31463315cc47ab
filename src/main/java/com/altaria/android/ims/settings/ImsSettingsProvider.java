/*
 * Exposes the settings table of the SQLite file settings.db through a ContentProvider. Incoming
 * URIs are matched to one of five action codes, and query, update and delete turn the matched path
 * segments into a WHERE clause on _id or on enablerId plus keyId, joined with AND to any caller
 * selection; insert only takes the whole-table URI. onCreate forces databaseVersion to 2 before
 * opening through SettingsOpenHelper, whose onUpgrade and onDowngrade only set a pending flag on
 * the provider; onOpen, which SQLiteOpenHelper calls after them, then runs convertItems to rewrite
 * isDefault, value and defval of every row through SettingsStore. Changes are announced with
 * notifyChange on the request URI.
 */
package com.altaria.android.ims.settings;

import static com.altaria.android.ims.settings.SettingsContract.*;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.log2.Logger;
import app.log2.UriMatcher2;

/**
 * Each instance owns the writable database opened in onCreate, and every CRUD method works on that
 * one field.
 */
public class ImsSettingsProvider extends ContentProvider {

    private static final String TAG = "ImsSettingsProvider";

    /**
     * Maps incoming URIs to the ACTION_ codes; built once in the static block.
     */
    private static final UriMatcher2 uriMatcher;

    /**
     * Identity column map handed to SQLiteQueryBuilder; a requested column missing from it makes
     * the query throw IllegalArgumentException.
     */
    private static final HashMap<String, String> projectionMap;

    /**
     * Set once in onCreate; query, insert, update and delete all use it.
     */
    private SQLiteDatabase database;

    /**
     * Public and static, and overwritten with 2 by bumpDatabaseVersion just before the helper is
     * built, so onCreate always opens with version 2.
     */
    public static int databaseVersion = 1;

    /**
     * Set by the helper's onUpgrade and consumed by runPendingMigration from onOpen during the
     * same open.
     */
    private boolean pendingUpgrade = false;

    /**
     * Set by the helper's onDowngrade and consumed the same way as pendingUpgrade.
     */
    private boolean pendingDowngrade = false;

    /**
     * Reads every row into memory and closes the cursor first, then updates rows one by one by
     * _id, so no cursor is open while the table is written. The encryption flag is logged and
     * passed inverted to readItem, and value and defval always go back through
     * SettingsStore.encryptValue; the key and type columns are not touched.
     */
    protected void convertItems(SQLiteDatabase database, boolean encryption) {
        Logger.info(TAG, "onDatabaseUpdateToVersionAesOrDes desToAes: " + encryption);

        // Same strict mode and projection map as query; the null projection below selects every
        // mapped column.
        SQLiteQueryBuilder query = new SQLiteQueryBuilder();
        query.setStrict(true);
        query.setTables(TABLE);
        query.setProjectionMap(projectionMap);

        // レコード全取得
        Cursor cur = query.query(database, null, null, null, null, null, null, null);

        // Initial capacity only; the list grows if the table holds more rows.
        List<ImsSettingsItem> items = new ArrayList<>(450);
        // A null cursor or an empty table leaves the list empty, and then nothing is updated.
        if (cur != null) {
            if (cur.moveToFirst()) {
                do {
                    // レコードを取得
                    ImsSettingsItem item = SettingsStore.readItem(cur, !encryption);
                    items.add(item);
                } while (cur.moveToNext());
            }
            cur.close();
        }

        // 蓄積してitemごとにupdateする。（途中でクラッシュした場合に問題あり）
        for (ImsSettingsItem item : items) {
            // Rows for which readItem returned null are skipped and keep their stored contents.
            if (item != null) {
                // 値の設定
                ContentValues values = new ContentValues();
                // Written as 1 or 0, the integer form the isDefault column holds.
                values.put(SettingsContract.SETTINGS_COLUMN_NAME_ISDEFAULT, item.isDefault()? 1 : 0);
                values.put(SettingsContract.SETTINGS_COLUMN_NAME_VALUE, SettingsStore.encryptValue(item.getValue()));
                values.put(SettingsContract.SETTINGS_COLUMN_NAME_DEFVAL, SettingsStore.encryptValue(item.getDefval()));

                // Matched by the _id just read; a count of 0 is neither logged nor treated as an
                // error.
                int count = database.update(TABLE, values, "_id=?", new String[] { String.valueOf(item.getId()) });
                if (count > 0) {
                    Logger.info(TAG, "update item: " + item.getId());
                }
            }
        }
    }

    /**
     * Runs at most one conversion per call, upgrade first, and clears that flag so later opens do
     * nothing. Example: opening a version 1 file at version 2 sets pendingUpgrade in onUpgrade,
     * then onOpen calls this, which runs convertItems(db, true) once.
     */
    public void runPendingMigration(SQLiteDatabase db) {
        if (pendingUpgrade) {
            convertItems(db, true);
            pendingUpgrade = false;
        } else if (pendingDowngrade) {
            convertItems(db, false);
            pendingDowngrade = false;
        }
    }

    /* action constants */
    private static final int ACTION_MULTI_ACCESS = 1;

    private static final int ACTION_RESET_UPDATE = 2;

    private static final int ACTION_RESET_INSERT = 3;

    private static final int ACTION_SINGLE_ACCESS_2_PARAMS = 4;

    private static final int ACTION_SINGLE_ACCESS_1_PARAMS = 5;

    /**
     * Deletes by the row key taken from the URI, or by the caller's selection alone for other
     * URIs, and returns SQLiteDatabase.delete's count; observers are notified even when nothing
     * was deleted, unlike in update.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // URIのパターンにより違う処理
        String where;
        switch (uriMatcher.match(uri)) {
            // Path settings/#: segment 1 is the _id, and a caller selection is joined in
            // parentheses with AND, so it can only narrow the match. Example: settings/42 with
            // selection keyType=1 gives _id=42 AND (keyType=1).
            case ACTION_SINGLE_ACCESS_1_PARAMS:
                where = SETTINGS_COLUMN_NAME_ID + "="
                        + Long.parseLong(uri.getPathSegments().get(1))
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "");
                break;
            case ACTION_SINGLE_ACCESS_2_PARAMS:
                // 指定したenablerIdとkeyIdの設定を削除
                List<String> params2 = uri.getPathSegments();
                where = SETTINGS_COLUMN_NAME_ENABLERID + "=" + DatabaseUtils.sqlEscapeString(params2.get(1)) + " AND "
                        + SETTINGS_COLUMN_NAME_KEYID + "=" + Long.parseLong(params2.get(2))
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "");
                break;
            // The update and reset paths have one extra leading segment, so enablerId is segment 2
            // and keyId segment 3; for delete both simply remove the matching row.
            case ACTION_RESET_INSERT:
            case ACTION_RESET_UPDATE:
                // 指定したenablerIdとkeyIdの設定を削除
                List<String> params3 = uri.getPathSegments();
                where = SETTINGS_COLUMN_NAME_ENABLERID + "=" + DatabaseUtils.sqlEscapeString(params3.get(2)) + " AND "
                        + SETTINGS_COLUMN_NAME_KEYID + "=" + Long.parseLong(params3.get(3))
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "");
                break;
            // The whole-table URI ends here. The caller's selection is used as is, and a null
            // selection removes every row.
            default:
                where = selection;
                break;
        }
        // 削除実行
        int delCount = database.delete(TABLE, where, selectionArgs);

        // 次回通知のためにURIのコピーの変更要素を通知
        getContext().getContentResolver().notifyChange(uri, null);
        // 削除件数を返す
        return delCount;
    }

    /**
     * Sets the shared static version to 2 on every call; onCreate calls it before building the
     * helper, so an existing version 1 file is upgraded when opened.
     */
    public void bumpDatabaseVersion() {
        // とりあえず強制的に2固定で。
        databaseVersion = 2;
    }

    /**
     * Every single-row pattern, update and reset included, reports the item MIME type, and only
     * settings itself reports the directory type; an unmatched URI throws instead of returning
     * null.
     */
    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case ACTION_MULTI_ACCESS:
                return SETTINGS_CONTENT_TYPE;

            case ACTION_RESET_UPDATE:
            case ACTION_RESET_INSERT:
            case ACTION_SINGLE_ACCESS_2_PARAMS:
            case ACTION_SINGLE_ACCESS_1_PARAMS:
                return SETTINGS_CONTENT_ITEM_TYPE;

            default:
                throw new IllegalArgumentException("unsupported uri. uri=[" + uri + ']');
        }
    }

    /**
     * Only the whole-table URI is accepted; the returned URI is settings/<rowId>, which matches
     * the settings/# pattern for later single-row calls.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (uriMatcher.match(uri) != ACTION_MULTI_ACCESS) {
            // insertは複数アクセスのみ
            throw new IllegalArgumentException("Unknown Uri:" + uri);
        }
        // インサート実行、
        long rowId = database.insert(TABLE, SETTINGS_COLUMN_NAME_NULLABLE, values);

        // SQLiteDatabase.insert returns -1 on failure, so a non-positive id ends in the
        // SQLException below.
        if (rowId > 0) {
            Uri insUri = ContentUris.withAppendedId(uri, rowId);
            // 次回通知のためにURIのコピーの変更要素を通知
            getContext().getContentResolver().notifyChange(insUri, null);
            // insertしたURIを返す
            return insUri;
        }
        throw new SQLException("failed to insert row into uri=[" + uri + ']');
    }

    /**
     * Opens the database eagerly: getWritableDatabase runs the helper's onCreate, onUpgrade or
     * onDowngrade and then onOpen, so any pending conversion has finished before this returns.
     */
    @Override
    public boolean onCreate() {
        // ここでコンテキストを取得して、DB利用できる状態にする
        Context context = getContext();
        // DB利用のため、ヘルパークラスのインスタンス作成
        SettingsOpenHelper helper = null;
        bumpDatabaseVersion();
        // The provider passes itself so the helper's callbacks can set the pending flags and run
        // the conversion.
        helper = new SettingsOpenHelper(context, "settings.db", null, databaseVersion, this);
        // TODO RuntimeExceptionが発生した場合のエラーハンドリング

        // データベース取得
        database = helper.getWritableDatabase();

        // 成功、失敗をboolで返す
        return (database == null) ? false : true;
    }

    /**
     * Builds one SELECT in which the key from the URI is added through appendWhere and joined with
     * AND to the caller's selection; rows are sorted by _id ascending when no order is given.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // クエリーコントラクト作る。
        SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
        sqlBuilder.setStrict(true);
        // プロジェクションのマッピング
        sqlBuilder.setProjectionMap(projectionMap);

        if (TextUtils.isEmpty(sortOrder)) {
            sortOrder = SETTINGS_SORT_ORDER_DEFAULT;
        }

        // 設定テーブルをセット
        sqlBuilder.setTables(TABLE);

        // The whole-table URI and any unmatched URI have no case here, so they are queried with
        // only the caller's selection, whereas getType throws for an unmatched URI.
        switch (uriMatcher.match(uri)) {
            case ACTION_RESET_UPDATE:
            case ACTION_RESET_INSERT: {
                List<String> params3 = uri.getPathSegments();
                // 特定要素クエリ
                sqlBuilder.appendWhere(SETTINGS_COLUMN_NAME_ENABLERID + "=" + DatabaseUtils.sqlEscapeString(params3.get(2))
                        + " AND " + SETTINGS_COLUMN_NAME_KEYID + "=" + Long.parseLong(params3.get(3)));
            }
                break;
            case ACTION_SINGLE_ACCESS_2_PARAMS: {
                // アプリ、設定固有のキー指定でアクセスの場合はこの処理
                List<String> params2 = uri.getPathSegments();
                // 特定要素クエリ
                sqlBuilder.appendWhere(SETTINGS_COLUMN_NAME_ENABLERID + "=" + DatabaseUtils.sqlEscapeString(params2.get(1))
                        + " AND " + SETTINGS_COLUMN_NAME_KEYID + "=" + Long.parseLong(params2.get(2)));
            }
                break;
            // Path settings/#: segment 1 is the _id.
            case ACTION_SINGLE_ACCESS_1_PARAMS:
                // _ID直接指定の場合はこの処理
                sqlBuilder.appendWhere(SETTINGS_COLUMN_NAME_ID
                        + '='
                        + Long.parseLong(uri.getPathSegments().get(1)));
                break;
        }

        // DBクエリを発行
        Cursor settings = sqlBuilder.query(database, projection, selection, selectionArgs, null,
                null, sortOrder);
        // 通知用のリスナーにカーソルと通知用のURIをセット
        settings.setNotificationUri(getContext().getContentResolver(), uri);

        // セレクトしたカーソルを返す
        return settings;
    }

    /**
     * Returns the updated row count and notifies observers only when it is above 0.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // URIのパターンにより違う処理
        String where;
        switch (uriMatcher.match(uri)) {
            case ACTION_SINGLE_ACCESS_1_PARAMS:
                where = SETTINGS_COLUMN_NAME_ID + '='
                        + Long.parseLong(uri.getPathSegments().get(1))
                        + (!TextUtils.isEmpty(selection) ? " AND ("
                                + selection + ')' : "");
                break;
            case ACTION_SINGLE_ACCESS_2_PARAMS: {
                // 指定したenablerIdとkeyIdの設定を更新
                List<String> params2 = uri.getPathSegments();
                where = SETTINGS_COLUMN_NAME_ENABLERID + "=" + DatabaseUtils.sqlEscapeString(params2.get(1)) + " AND "
                        + SETTINGS_COLUMN_NAME_KEYID + "=" + Long.parseLong(params2.get(2))
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "");
                break;
            }
            case ACTION_RESET_UPDATE: {
                // isDefault = falseにする。
                if (values.containsKey(SettingsContract.SETTINGS_COLUMN_NAME_ISDEFAULT)) {
                    values.remove(SettingsContract.SETTINGS_COLUMN_NAME_ISDEFAULT);
                }
                values.put(SettingsContract.SETTINGS_COLUMN_NAME_ISDEFAULT, 0);
                // 指定したenablerIdとkeyIdの設定を更新
                List<String> params3 = uri.getPathSegments();
                where = SETTINGS_COLUMN_NAME_ENABLERID + "=" + DatabaseUtils.sqlEscapeString(params3.get(2)) + " AND "
                        + SETTINGS_COLUMN_NAME_KEYID + "=" + Long.parseLong(params3.get(3))
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "");
                break;
            }
            case ACTION_RESET_INSERT: {
                // 値をNULLにしてデフォルトに戻す
                values = new ContentValues();
                values.put(SettingsContract.SETTINGS_COLUMN_NAME_ISDEFAULT, 1);
                values.putNull(SettingsContract.SETTINGS_COLUMN_NAME_VALUE);
                // 指定したenablerIdとkeyIdの設定を更新
                List<String> params3 = uri.getPathSegments();
                where = SETTINGS_COLUMN_NAME_ENABLERID + "=" + DatabaseUtils.sqlEscapeString(params3.get(2)) + " AND "
                        + SETTINGS_COLUMN_NAME_KEYID + "=" + Long.parseLong(params3.get(3))
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "");
                break;
            }
            // The whole-table URI ends here. The caller's selection is used as is, and a null
            // selection updates every row.
            default:
                where = selection;
                break;
        }

        // 更新実行
        int count = database.update(TABLE, values, where, selectionArgs);
        if (count > 0 /* 更新件数が1件以上の場合 */) {
            // 次回通知のためにURIのコピーの変更要素を通知
            getContext().getContentResolver().notifyChange(uri, null);
        }

        // 更新件数を返す
        return count;
    }

    /**
     * DB管理用ヘルパークラス
     * 
     */
    private final static class SettingsOpenHelper extends SQLiteOpenHelper {

        /**
         * Given in the constructor; each callback checks it for null before touching the provider.
         */
        private ImsSettingsProvider provider;

        /*
         * (非 Javadoc)
         * 
         * コンストラクタ。
         * 
         * @see android.database.sqlite.SQLiteOpenHelper#SQLiteOpenHelper(
         * android.content.Context, java.lang.String, android.database.sqlite.
         * SQLiteDatabase.CursorFactory, int)
         */
        public SettingsOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                int version, ImsSettingsProvider provider) {
            super(context, name, factory, version);
            this.provider = provider;
        }

        /*
         * (非 Javadoc) データベースの生成処理
         * 
         * @see
         * android.database.sqlite.SQLiteOpenHelper#onCreate(android.database
         * .sqlite.SQLiteDatabase)
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            // テーブルを作成
            db.execSQL("CREATE TABLE settings (_id INTEGER PRIMARY KEY AUTOINCREMENT, enablerId TEXT, keyType INTEGER, keyId INTEGER, keyName TEXT, dataType INTEGER, restart INTEGER, isDefault INTEGER, value TEXT, defval TEXT, extraText1 TEXT, extraText2 TEXT, extraInt1 INTEGER);");
        }

        /**
         * Only a move from version 2 or above down to 1 is flagged; the conversion itself waits
         * for onOpen.
         */
        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Logger.info(TAG, "onDowngrade database verson [" + oldVersion + "] -> [" + newVersion + "]");
            if (2 <= oldVersion && 1 == newVersion) {
                if (null != this.provider) {
                    this.provider.pendingDowngrade = true;
                }
            }
        }

        /**
         * Called on every open after onCreate, onUpgrade or onDowngrade and after their
         * version-change transaction has ended, so the flagged conversion runs here.
         */
        @Override
        public void onOpen(SQLiteDatabase db) {
            Logger.debug(TAG, "onOpen");

            if (null != this.provider) {
                this.provider.runPendingMigration(db);
            }
        }

        /**
         * Only the step from 1 to 2 or later is flagged; a new file goes through onCreate instead
         * and needs no conversion.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Logger.info(TAG, "onUpgrade database verson [" + oldVersion + "] -> [" + newVersion + "]");
            if (1 == oldVersion && 2 <= newVersion) {
                if (null != this.provider) {
                    this.provider.pendingUpgrade = true;
                }
            }
        }
    }

    // Uriのマッチしで分岐
    static {
        // The matcher and the projection map are built once per process, before any provider
        // instance handles a call.
        uriMatcher = new UriMatcher2(-1);

        final String authority = SettingsContract.authority;

        uriMatcher.addURI(authority, SETTINGS_CONTENT_PATH, ACTION_MULTI_ACCESS);
        uriMatcher.addURI(authority, SETTINGS_CONTENT_ID_PATH, ACTION_SINGLE_ACCESS_1_PARAMS);
        uriMatcher.addURI(authority, SETTINGS_CONTENT_ABST_PATH, ACTION_SINGLE_ACCESS_2_PARAMS);
        uriMatcher.addURI(authority, SETTINGS_CONTENT_ABST2_PATH, ACTION_RESET_UPDATE);
        uriMatcher.addURI(authority, SETTINGS_CONTENT_ABST3_PATH, ACTION_RESET_INSERT);


        // Maps each contract column name to itself, so clients can request only these names.
        projectionMap = new HashMap<String, String>();

        projectionMap.put(SETTINGS_COLUMN_NAME_ID, SETTINGS_COLUMN_NAME_ID);
        projectionMap.put(SETTINGS_COLUMN_NAME_COUNT, SETTINGS_COLUMN_NAME_COUNT);
        projectionMap.put(SETTINGS_COLUMN_NAME_ENABLERID, SETTINGS_COLUMN_NAME_ENABLERID);
        projectionMap.put(SETTINGS_COLUMN_NAME_KEYTYPE, SETTINGS_COLUMN_NAME_KEYTYPE);
        projectionMap.put(SETTINGS_COLUMN_NAME_KEYID, SETTINGS_COLUMN_NAME_KEYID);
        projectionMap.put(SETTINGS_COLUMN_NAME_KEYNAME, SETTINGS_COLUMN_NAME_KEYNAME);
        projectionMap.put(SETTINGS_COLUMN_NAME_DATATYPE, SETTINGS_COLUMN_NAME_DATATYPE);
        projectionMap.put(SETTINGS_COLUMN_NAME_RESTART, SETTINGS_COLUMN_NAME_RESTART);
        projectionMap.put(SETTINGS_COLUMN_NAME_ISDEFAULT, SETTINGS_COLUMN_NAME_ISDEFAULT);
        projectionMap.put(SETTINGS_COLUMN_NAME_VALUE, SETTINGS_COLUMN_NAME_VALUE);
        projectionMap.put(SETTINGS_COLUMN_NAME_DEFVAL, SETTINGS_COLUMN_NAME_DEFVAL);
        projectionMap.put(SETTINGS_COLUMN_NAME_EXTRATEXT1, SETTINGS_COLUMN_NAME_EXTRATEXT1);
        projectionMap.put(SETTINGS_COLUMN_NAME_EXTRATEXT2, SETTINGS_COLUMN_NAME_EXTRATEXT2);
        projectionMap.put(SETTINGS_COLUMN_NAME_EXTRAINT1, SETTINGS_COLUMN_NAME_EXTRAINT1);
    }
}
