package com.altaria.android.ims.settings;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

import app.log2.Logger;
import platform.PlatformServices;
import crypto.CipherUtils;

/**
 * ImsSettingsUtils. This class provides APIs to operate database.
 */
public class SettingsStore {
    // clients for each threads.
    private static Map<Long, ContentProviderClient> clientsByThread = new HashMap<>(3);
    // reusable item objects for each threads.
    private static Map<Long, ImsSettingsItem> itemsByThread = new HashMap<>(3);
    // secret key for decoding legacy value.
    private static SecretKey legacyKey = null;
    // secret key for decoding value.
    private static SecretKey secretKey = null;
    // secret iv for decoding value.
    private static IvParameterSpec secretIv = null;
    // sensitive keys.
    private static Set<String> sensitiveKeys = new HashSet<>(Arrays.asList(
        "S_APP_DIGEST_PASSWD",
        "S_APP_MILENAGE_K",
        "S_APP_MILENAGE_OP"
    ));
    // trusted enabler ids.
    private static Set<String> trustedEnablerIds = new HashSet<>(Arrays.asList(
        "beagle",
        "framework",
        "framwwork.core"
    ));
    // cached keys. true for whole keys, false for partially.
    private static HashMap<String, SparseArray<Boolean>> cachedKeys = new HashMap<>();
    // cached items.
    private static HashMap<String, SparseArray<ImsSettingsItem>> cachedItems = new HashMap<>();

    /**
     * unregisterObserver. Unregister content observer.
     *
     * @param context Context object.
     * @param observer Content observer.
     */
    public static void unregisterObserver(Context context, ContentObserver observer) {
        context.getContentResolver().unregisterContentObserver(observer);
    }

    /**
     * updateItem.
     *    Update item's current value.
     *    Only isDefault and value will be updated by this method.
     *
     * @param context Context object.
     * @param item Item.
     * @return The number of rows updated.
     */
    public synchronized static int updateItem(Context context, ImsSettingsItem item) {
        // The finally block drops the cached entry even when the update throws, so the next
        // getItem reads the row again instead of returning a stale cached value. Only isDefault
        // and value are written; the row is addressed by item.getId().
        try {
            // Get the content resolver instance for this context.
            ContentResolver cr = context.getContentResolver();

            // Set up the storage support.
            ContentValues values = new ContentValues();
            values.put("isDefault", item.isDefault() ? 1 : 0);
            // encryptValue returns its input unchanged when it is empty or when the key or IV is
            // not set, so such values are stored exactly as given.
            values.put("value", encryptValue(item.getValue()));

            if (Logger.isTraceEnabled()) {
                Logger.trace(
                    "ImsSettingsUtils",
                     "updateItem; " + item.toDebugString(isSensitiveItem(item)));
            }
            return cr.update(
                ContentUris.withAppendedId(SettingsContract.contentUri, item.getId()),
                values,
                null,
                null);

        } finally {
            // remove the item cache.
            removeCachedItem(item.getEnablerId(), item.getKeyId());
        }
    }

    /**
     * connectProvider. Connect to database provider.
     * <p>
     *     If the process has been disconnected,
     *     this method can be retried to reconnect to the provider.
     *
     * </p>
     *
     * @param context Context object.
     */
    public synchronized static void connectProvider(Context context) {
        // Get the content resolver instance for this context.
        ContentResolver cr = context.getContentResolver();

        // If already connected on this thread, disconnect first.
        ContentProviderClient client = clientsByThread.get(Thread.currentThread().getId());
        // Closing the previous client first keeps at most one client per thread. disconnect also
        // drops the thread's reusable item, which is replaced once a new client is acquired. If
        // acquisition fails, the thread is left without a client and getItem falls back to the
        // content resolver.
        if (client != null) {
            disconnect(context);
        }

        // Get the client.
        client = cr.acquireContentProviderClient(
            SettingsContract.contentUri);

        // If acquired the client successfully.
        if (client != null) {
            // Store the client and item.
            clientsByThread.put(Thread.currentThread().getId(), client);

            // store a reusable item object for this thread.
            itemsByThread.put(Thread.currentThread().getId(), new ImsSettingsItem());
        }

    }

    /**
     * cacheItem.
     * <p>
     *     Cache an item in this process.
     *     addCacheEntry(enablerId, key, item) has to be done before the caching.
     * </p>
     *
     * @param enablerId Enabler id.
     * @param key Key id.
     * @param item Item.
     */
    public static void cacheItem(String enablerId, int key, ImsSettingsItem item) {

        if (item == null) {
            return;
        }

        // cachedKeys is the single lock guarding both cachedKeys and cachedItems. hasCacheEntry
        // takes it again, which Java monitors allow on the same thread.
        synchronized (cachedKeys) {
            if (!isCacheEnabled()) {
                return;
            }

            // if no cache key entry for the item, ignore.
            if (!hasCacheEntry(enablerId, key)) {
                // Only keys registered through addCacheEntry are ever cached; all other keys are
                // always read from the database.
                return;
            }

            SparseArray<ImsSettingsItem> entry = cachedItems.get(enablerId);
            if (entry == null) {
                entry = new SparseArray<ImsSettingsItem>();
                cachedItems.put(enablerId, entry);
            }
            // A separate instance is stored because the item passed in from getItem is the
            // thread's reusable object, which the next read would re-initialize.
            entry.put(key, new ImsSettingsItem(item));
            if (Logger.isTraceEnabled()) {
                Logger.trace(
                    "ImsSettingsUtils",
                    "item cached,enablerId=[" + enablerId + "],key=[" + key + "]" +
                    ",item=[" + item.toDebugString(isSensitiveItem(item)) + "]");
            }
        }
    }

    /**
     * addCacheEntry.
     * <p>
     *     Add a cache entry for the item.
     *
     * </p>
     *
     * @param enablerId Enabler id.
     * @param key Key id.
     * @param item Item.
     */
    public static void addCacheEntry(String enablerId, int key, ImsSettingsItem item) {

        // A null item registers the key as partial (false): it is cached on its first read and
        // dropped again by evictStaleCache. A non-null item registers it as full (true): it is
        // stored at once and kept across evictions. Adding the same key again overwrites both the
        // flag and any stored item.
        boolean isFullEntry = (item != null);

        // Unlike the other cache operations, this does not check isCacheEnabled. Entries are
        // recorded even while caching is off and are honored once it is on.
        synchronized (cachedKeys) {
            {
                SparseArray<Boolean> entry = cachedKeys.get(enablerId);
                if (entry == null) {
                    entry = new SparseArray<Boolean>();
                    cachedKeys.put(enablerId, entry);
                }
                // add cache key entry.
                entry.put(key, isFullEntry);
            }
            // if whole item should be cached, do it.
            if (isFullEntry) {
                // add cached item entry.
                SparseArray<ImsSettingsItem> entry = cachedItems.get(enablerId);
                if (entry == null) {
                    entry = new SparseArray<ImsSettingsItem>();
                    cachedItems.put(enablerId, entry);
                }
                entry.put(key, new ImsSettingsItem(item));
            }

            if (Logger.isTraceEnabled()) {
                if (isFullEntry) {
                    Logger.trace(
                        "ImsSettingsUtils",
                        "added cache item key,enablerId=[" + enablerId + "],key=[" + key + "]" +
                        ",readonly=[" + isFullEntry + "]" +
                        ",item=[" + item.toDebugString(isSensitiveItem(item)) + "]");
                } else {
                    Logger.trace(
                        "ImsSettingsUtils",
                        "added cache item key,enablerId=[" + enablerId + "],key=[" + key + "]" +
                        ",readonly=[" + isFullEntry + "]");
                }
            }
        }
    }

    /**
     * evictStaleCache. Remove cached items whose key entry is not marked as readonly.
     * <p>
     *     readonly items are kept in the cachedItems.
     * </p>
     */
    public static void evictStaleCache() {
        synchronized (cachedKeys) {
            // if not available, do nothing.
            if (!isCacheEnabled()) {
                return;
            }

            // enabler ids.
            for (Map.Entry<String, SparseArray<Boolean>> _entry : cachedKeys.entrySet()) {

                SparseArray<ImsSettingsItem> itemsEntry = cachedItems.get(_entry.getKey());
                if (itemsEntry == null) {
                    continue;
                }

                // keys.
                for (int i = 0; i < _entry.getValue().size(); i ++) {
                    int key = _entry.getValue().keyAt(i);
                    // keyAt yields only keys that are present, so get(key) never returns null here
                    // and the unboxing cannot fail.
                    boolean isFullEntry = _entry.getValue().get(key);

                    // remove cached item whole entry is set to false.
                    if (!isFullEntry) {
                        ImsSettingsItem item = itemsEntry.get(key);
                        if (item != null) {
                            if (Logger.isTraceEnabled()) {
                                Logger.trace(
                                    "ImsSettingsUtils",
                                    "cached item cleared" +
                                    ",enablerId=[" + _entry.getKey() + "],key=[" + key + "]" +
                                    ",item=[" + item.toDebugString(isSensitiveItem(item)) + "]");
                            }
                            // Only the item is removed and the key entry stays, so a partial key
                            // is cached again on its next read.
                            itemsEntry.remove(key);
                        }
                    }
                }
            }
        }
    }

    /**
     * closeClient. Close the provider.
     *
     * @param client ContentProviderClient object.
     */
    private static void closeClient(ContentProviderClient client) {
        // Release the handle.
        client.close();
    }

    /**
     * itemFromCursor. Make an item from the cursor.
     *
     * @param cursor Cursor object.
     * @return Restored item.
     */
    public static final ImsSettingsItem itemFromCursor(Cursor cursor) {
        int idIdx = cursor.getColumnIndex("_id");
        int enablerIdIdx = cursor.getColumnIndex("enablerId");
        int keyTypeIdx = cursor.getColumnIndex("keyType");
        int keyIdIdx = cursor.getColumnIndex("keyId");
        int keyNameIdx = cursor.getColumnIndex("keyName");
        int dataTypeIdx = cursor.getColumnIndex("dataType");
        int restartIdx = cursor.getColumnIndex("restart");
        int isDefaultIdx = cursor.getColumnIndex("isDefault");
        int valueIdx = cursor.getColumnIndex("value");
        int defvalIdx = cursor.getColumnIndex("defval");

        // retrieve the object for this thread.
        ImsSettingsItem item = itemsByThread.get(Thread.currentThread().getId());
        // When connectProvider has run on this thread, the returned item is the thread's reusable
        // object, and every later read on the same thread re-initializes that same instance.
        // Callers that keep it past the next read must copy it, as getRestartItems does. Without a
        // connection, a fresh object is made on each call.
        if (item == null) {
            item = new ImsSettingsItem();
        }

        // get all data.
        item.initialize(
            cursor.getLong(idIdx),
            cursor.getString(enablerIdIdx),
            cursor.getInt(keyTypeIdx),
            cursor.getInt(keyIdIdx),
            cursor.getString(keyNameIdx),
            cursor.getInt(dataTypeIdx),
            (cursor.getInt(restartIdx) != 0),
            (cursor.getInt(isDefaultIdx) != 0),
            decryptFieldValue(cursor.getString(valueIdx)),
            decryptFieldValue(cursor.getString(defvalIdx)));

        return item;
    }

    /**
     * readItem.
     *    Make an item from the cursor.
     *
     * @param cursor Cursor object.
     * @param isNew set true if the encode version is same as latest.
     * @return Restored item.
     */
    public static final ImsSettingsItem readItem(Cursor cursor, boolean isNew) {
        // isNew selects the current key and IV for both value and defval; otherwise both columns
        // go through the legacy key.
        int idIdx = cursor.getColumnIndex("_id");
        int enablerIdIdx = cursor.getColumnIndex("enablerId");
        int keyTypeIdx = cursor.getColumnIndex("keyType");
        int keyNameIdx = cursor.getColumnIndex("keyName");
        int keyIdIdx = cursor.getColumnIndex("keyId");
        int dataTypeIdx = cursor.getColumnIndex("dataType");
        int restartIdx = cursor.getColumnIndex("restart");
        int isDefaultIdx = cursor.getColumnIndex("isDefault");
        int valueIdx = cursor.getColumnIndex("value");
        int defvalIdx = cursor.getColumnIndex("defval");

        // retrieve the object for this thread.
        ImsSettingsItem item = itemsByThread.get(Thread.currentThread().getId());
        if (item == null) {
            item = new ImsSettingsItem();
        }

        // get all data.
        item.initialize(
            cursor.getLong(idIdx),
            cursor.getString(enablerIdIdx),
            cursor.getInt(keyTypeIdx),
            cursor.getInt(keyIdIdx),
            cursor.getString(keyNameIdx),
            cursor.getInt(dataTypeIdx),
            (cursor.getInt(restartIdx) != 0),
            (cursor.getInt(isDefaultIdx) != 0),
            isNew ? decryptStoredValue(cursor.getString(valueIdx)) :
                decryptLegacyValue(cursor.getString(valueIdx)),
            isNew ? decryptStoredValue(cursor.getString(defvalIdx)) :
                decryptLegacyValue(cursor.getString(defvalIdx)));

        return item;
    }

    /**
     * decryptFieldValue. Decrypt a value read from the database.
     *
     * @param str Encoded value.
     * @return Decoded string.
     */
    public static String decryptFieldValue(String str) {
        // if empty, do nothing.
        if (TextUtils.isEmpty(str) || (secretKey == null) || (secretIv == null)) {
            // When the key or IV is not set, or decryption throws, the input is returned as it is.
            // Callers cannot tell a failed decrypt from a value stored unencrypted. At log level 2
            // and below, the input is included in the failure log.
            return str;
        }
        // decrypt.
        try {
            return CipherUtils.decryptWithIv(str, secretKey, secretIv);
        } catch (Exception ex) {
            // level 2 is verbose.
            if (Logger.getLevel() <= 2) {
                Logger.traceFailure("ImsSettingsUtils",
                            "failed to decode string. str=[" + str + "]", ex);
            } else {
                Logger.failure("ImsSettingsUtils",
                            "failed to decode string.", ex);
            }
        }
        return str;
    }

    /**
     * decryptStoredValue.
     * <p>
     *     Decrypt database item encoded by the current scheme.
     *
     * </p>
     *
     * @param str Encoded value.
     * @return Decoded string.
     */
    public static String decryptStoredValue(String str) {
        // if empty, do nothing.
        if (TextUtils.isEmpty(str) || (secretKey == null) || (secretIv == null)) {
            // This follows the same rules as decryptFieldValue: empty input, a missing key or IV,
            // or a failed decrypt all return the input unchanged.
            return str;
        }
        // decrypt.
        try {
            return CipherUtils.decryptWithIv(str, secretKey, secretIv);
        } catch (Exception ex) {
            if (Logger.getLevel() <= 2) {
                Logger.traceFailure("ImsSettingsUtils",
                            "failed to decode string. str=[" + str + "]", ex);
            } else {
                Logger.failure("ImsSettingsUtils",
                            "failed to decode string.", ex);
            }
        }
        return str;
    }

    /**
     * decryptLegacyValue.
     * <p>
     *     Decrypt legacy database item.
     *
     * </p>
     *
     * @param str Encoded value that has been encoded by old scheme.
     * @return Decoded string.
     */
    public static String decryptLegacyValue(String str) {
        // if empty, do nothing.
        if (TextUtils.isEmpty(str) || (legacyKey == null)) {
            // The legacy scheme needs only legacyKey, with no IV. Without the key, or on failure,
            // the input is returned unchanged.
            return str;
        }
        // decrypt.
        try {
            return CipherUtils.decryptLegacy(str, legacyKey);
        } catch (Exception ex) {
            if (Logger.getLevel() <= 2) {
                Logger.traceFailure("ImsSettingsUtils",
                            "failed to decode string. str=[" + str + "]", ex);
            } else {
                Logger.failure("ImsSettingsUtils",
                            "failed to decode string.", ex);
            }
        }
        return str;
    }

    /**
     * dumpItems. Dump all items in the database.
     *
     * @param context Context object.
     */
    public synchronized static void dumpItems(Context context) {
        // Returning here first means the full-table query runs only when trace logging is on.
        if (!Logger.isTraceEnabled()) {
            return;
        }

        ContentResolver cr = context.getContentResolver();
        // Show contents of database.
        Cursor curCount = cr.query(SettingsContract.contentUri,
            null,
            null,
            null,
            null);
        if (curCount == null) {
            Logger.info("ImsSettingsUtils", "No database found. uri=["
                + SettingsContract.contentUri + "]");
            return;
        }
        Logger.trace("ImsSettingsUtils", "uri=[" + SettingsContract.contentUri + "]");
        if (curCount.moveToFirst()) {
            do {
                // Each item is logged before the next itemFromCursor call re-initializes the same
                // per-thread object.
                ImsSettingsItem item = itemFromCursor(curCount);
                Logger.trace(
                    "ImsSettingsUtils",
                    item.toDebugString(isSensitiveItem(item)));
            } while (curCount.moveToNext());
        }
        curCount.close();
    }

    /**
     * encryptValue. Encrypt item value.
     *
     * @param strValue Raw value.
     * @return Encoded string.
     */
    public static String encryptValue(String strValue) {
        // if empty, do nothing.
        if (TextUtils.isEmpty(strValue) || (secretKey == null) || (secretIv == null)) {
            return strValue;
        }
        // encrypt.
        try {
            return CipherUtils.encryptWithIv(strValue, secretKey, secretIv);
        } catch (Exception ex) {
            if (Logger.getLevel() <= 2) {
                Logger.traceFailure("ImsSettingsUtils",
                            "failed to encode string.", ex);
            } else {
                Logger.failure("ImsSettingsUtils",
                            "failed to encode string.", ex);
            }
        }
        return strValue;
    }

    /**
     * getCachedItem.
     *     Get the cached item.
     *
     * @param enablerId Enabler id.
     * @param key Key id.
     * @return An item that matches the enablerId and key.
     *         If the item is not cached, null will be returned.
     */
    private static ImsSettingsItem getCachedItem(String enablerId, int key) {

        synchronized (cachedKeys) {

            // Caching is checked on every call under the lock, so turning it off stops cache hits
            // immediately, even though the maps keep their contents.
            if (!isCacheEnabled()) {
                return null;
            }

            if (Logger.isTraceEnabled()) {
                Logger.trace("ImsSettingsUtils",
                    "getting cached item,enablerId=[" + enablerId + "],key=[" + key + "]");
            }

            // if not in cache key entry, it's a little bit faster.
            if (!hasCacheEntry(enablerId, key)) {
                if (Logger.isTraceEnabled()) {
                    Logger.trace("ImsSettingsUtils",
                        "not cache key,enablerId=[" + enablerId + "],key=[" + key + "]");
                }
                return null;
            }

            SparseArray<ImsSettingsItem> entry = cachedItems.get(enablerId);
            if (entry == null) {
                if (Logger.isTraceEnabled()) {
                    Logger.trace("ImsSettingsUtils",
                        "not cached1,enablerId=[" + enablerId + "],key=[" + key + "]");
                }
                return null;
            }

            if (Logger.isTraceEnabled()) {
                ImsSettingsItem item = entry.get(key);
                if (item == null) {
                    Logger.trace("ImsSettingsUtils",
                        "not cached2,enablerId=[" + enablerId + "],key=[" + key + "]");
                } else {
                    Logger.trace("ImsSettingsUtils",
                        "got cached item,enablerId=[" + enablerId + "],key=[" + key + "]" +
                        ",item=[" + item.toDebugString(isSensitiveItem(item)) + "]");
                }
            }

            // This returns the cached instance itself. A caller that modifies it changes what
            // later getItem calls return for this key.
            return entry.get(key);
        }
    }

    /**
     * getItem.
     *    Get the item from the database.
     *
     * @param context Context object.
     * @param enablerId Enabler id.
     * @param key Key id.
     * @return An item that matches the enablerId and key.
     *         If the item is not found, null will be returned.
     */
    public synchronized static ImsSettingsItem getItem(
        Context context,
        String enablerId,
        int key) {
        Cursor curCount = null;

        try {
            // try to get the cached item.
            ImsSettingsItem item = getCachedItem(enablerId, key);
            // A cache hit skips the database entirely. The item reflects the row as it was when
            // cached, until updateItem or removeCachedItem drops it.
            if (item != null) {
                if (Logger.isTraceEnabled()) {
                    Logger.trace(
                        "ImsSettingsUtils",
                        "getItem,item=[" + item.toDebugString(isSensitiveItem(item)) + "]" +
                        ",cached=[true]");
                }
                return item;
            }

            // if the library is connected with
            // the database provider, query through the client.
            if (clientsByThread.containsKey(Thread.currentThread().getId())) {
                // A thread that ran connectProvider queries through its own client; every other
                // thread goes through the context's content resolver.
                ContentProviderClient client = clientsByThread.get(Thread.currentThread().getId());

                // try to get the item from database.
                try {
                    curCount = client.query(SettingsContract.contentUri,
                        null,
                        "enablerId = ? AND keyId = ?",
                        new String[] {
                            enablerId,
                            Integer.toString(key)
                        },
                        null);
                } catch (RemoteException ex) {
                    // After a RemoteException, curCount stays null and null is returned without
                    // caching, so the next call queries again.
                    Logger.warning(
                        "ImsSettingsUtils",
                        "failed to get setting,enablerId=[" + enablerId + ",keyId=[" + key + "]",
                        ex);
                }
            } else {
                // Else, query with the content resolver instance for this context.
                curCount = context.getContentResolver().query(SettingsContract.contentUri,
                    null,
                    "enablerId = ? AND keyId = ?",
                    new String[] {
                        enablerId,
                        Integer.toString(key)
                    },
                    null);
            }

            // The resolver also returns null when the provider cannot be reached.
            if (curCount == null) {
                return null;
            }

            // analyze the count of nodes.
            int count = curCount.getCount();
            // Zero rows and more than one row both leave item null. cacheItem ignores null, so
            // misses are never cached.
            switch (count) {
            case 0:
                // No data found with that name, move on.
                Logger.trace(
                    "ImsSettingsUtils",
                    "item not found. enablerId=[" + enablerId + "], keyId=[" + key + "]");
                break;

            case 1:
                // restore item from the cursor.
                curCount.moveToFirst();
                // item is now the per-thread reusable object. The cache keeps its own instance
                // built from it, so later reads on this thread do not alter the cached entry.
                item = itemFromCursor(curCount);
                break;

            default:
                Logger.error(
                    "ImsSettingsUtils",
                    "illegal count. count=["
                    + count + "]. enablerId=[" + enablerId + "], keyId=[" + key + "]");
                break;
            }

            if (Logger.isTraceEnabled()) {
                if (item == null) {
                    Logger.trace("ImsSettingsUtils", "getItem,item=[null]");
                } else {
                    Logger.trace(
                        "ImsSettingsUtils",
                        "getItem,item=[" + item.toDebugString(isSensitiveItem(item)) + "]");
                }
            }
            // add the item to the cache table.
            cacheItem(enablerId, key, item);

            return item;

        } finally {
            // Done with our query data, release the handle.
            if (curCount != null) {
                curCount.close();
            }
        }
    }

    /**
     * getRestartItems. Get restart items.
     *
     * @param context Context object.
     * @return Items whose restart flag is set.
     *         If the query failed, null will be returned.
     */
    public synchronized static List<ImsSettingsItem> getRestartItems(Context context) {
        Cursor curCount = null;
        try {
            // Get the content resolver instance for this context,
            // and perform the query.
            ContentResolver cr = context.getContentResolver();

            // try to get the item from database.
            curCount = cr.query(SettingsContract.contentUri,
                null,
                "restart = 1",
                null,
                null);

            if (curCount == null) {
                return null;
            }

            // analyze the count of nodes.
            int count = curCount.getCount();
            // The loop is driven by count, not by moveToNext's result. For zero rows it runs no
            // times and an empty list is returned; null is returned only when the query itself
            // failed.
            List<ImsSettingsItem> items = new ArrayList<>(count);

            // restore item from the cursor.
            curCount.moveToFirst();

            // get all items.
            for (int i = 0; i < count; i++) {
                // copy, since the restored object may be shared by this thread.
                items.add(new ImsSettingsItem(itemFromCursor(curCount)));
                curCount.moveToNext();
            }
            return items;

        } finally {
            // Done with our query data, release the handle.
            if (curCount != null) {
                curCount.close();
            }
        }
    }

    /**
     * addItem. Same as saveItem: adds the item, or reconciles the stored one's default.
     */
    public static long addItem(Context context, ImsSettingsItem item) {
        return saveItem(context, item);
    }

    /**
     * saveItem.
     * <p>
     *   Save an item to the database table.
     *
     * </p>
     *
     * @param context Context object.
     * @param item Item object.
     * @return The ID of the item that was inserted or updated.
     *         Otherwise -1 will be returned.
     */
    public static long saveItem(Context context, ImsSettingsItem item) {
        // This locks the same monitor as the static synchronized methods. The lookup and the
        // insert or update that follows therefore run as one step against other callers in this
        // process, so two saves of the same enablerId and keyId cannot both see count 0 and insert
        // twice.
        synchronized (SettingsStore.class) {
            Cursor curCount = null;
            ImsSettingsItem dbItem = null;
            int count = 0;

            // Get the content resolver instance for this context,
            // and determine whether the data exists.
            ContentResolver cr = context.getContentResolver();

            try {
                // if the item is already in the database,
                // try to get a response with item's enablerId and key.
                curCount = cr.query(SettingsContract.contentUri,
                    null,
                    "enablerId = ? AND keyId = ?",
                    new String[] {
                        item.getEnablerId(),
                        Integer.toString(item.getKeyId())
                    },
                    null);

                // analyze the count of nodes.
                // if the query failed, the item is treated as a new one.
                count = (curCount != null) ? curCount.getCount() : 0;

                // A null cursor gives count 0, so a failed query leads to an insert. More than one
                // matching row returns -1 before anything is written.
                switch (count) {
                case 1:
                    // restore the matched item.
                    curCount.moveToFirst();
                    dbItem = itemFromCursor(curCount);
                    break;

                case 0:
                    // No data found with that name, move on.
                    // dbItem is null.
                    break;

                default:
                    Logger.error(
                        "ImsSettingsUtils",
                        "illegal count. count=["
                        + count + "]. enablerId=[" + item.getEnablerId() + "]"
                        + ", keyId=[" + item.getKeyId() + "]");
                    return -1;
                }

            } finally {
                // Done with our query data, release the handle.
                if (curCount != null) {
                    curCount.close();
                }
            }

            // For an existing row, only defval and restart are reconciled. value and isDefault are
            // left as stored, so a current value the user saved survives a change of default. The
            // id is returned only when a column changed; -1 from this branch means there was
            // nothing to update, not that a write failed.
            switch (count) {
            case 1:
                // the data is already stored.
                // check the data consistency.
                ContentValues values = new ContentValues();
                boolean valuesUpdated = false;

                long id = dbItem.getId();

                String oldDefval = dbItem.getDefval();
                String newDefval = item.getDefval();

                boolean oldRestart = dbItem.isRestart();
                boolean newRestart = item.isRestart();

                // compare the old values.
                if (!TextUtils.equals(oldDefval, newDefval)) {
                    // dbItem's defval was already decrypted by itemFromCursor, so the comparison
                    // above is plain text against plain text. Only the value written back is
                    // encrypted.
                    values.put("defval", encryptValue(newDefval));
                    valuesUpdated = true;
                    if (isSensitiveItem(item)) {
                        Logger.notice("ImsSettingsUtils",
                            "updating default value. id=[" + id + "]");
                    } else {
                        Logger.notice("ImsSettingsUtils",
                            "updating default value. id=["
                                + id + "], prev=[" + oldDefval + "]->new=[" + newDefval + "]");
                    }
                }
                if (oldRestart != newRestart) {
                    values.put("restart", newRestart);
                    valuesUpdated = true;
                    if (isSensitiveItem(item)) {
                        Logger.notice("ImsSettingsUtils",
                            "updating restart value. id=[" + id + "]");
                    } else {
                        Logger.notice("ImsSettingsUtils",
                            "updating restart value. id=["
                                + id + "], prev=[" + oldRestart + "]->new=[" + newRestart + "]");
                    }
                }
                if (valuesUpdated) {
                    cr.update(ContentUris.withAppendedId(
                            SettingsContract.contentUri, id), values, null, null);
                    removeCachedItem(item.getEnablerId(), item.getKeyId());
                    return id;
                } else {
                    if (isSensitiveItem(item)) {
                        Logger.info("ImsSettingsUtils",
                            "skip updating default value. id=[" + id + "]");
                    } else {
                        Logger.info(
                            "ImsSettingsUtils",
                            "skip updating default value. id=["
                                + id + "], defval=[" + oldDefval + "]");
                    }
                }
                return -1;

            case 0:
                if (Logger.isTraceEnabled()) {
                    Logger.trace(
                        "ImsSettingsUtils",
                        "adding new item. item=["
                            + item.toDebugString(isSensitiveItem(item)) + "]");
                }

                ContentValues cv = new ContentValues();
                cv.put("enablerId", item.getEnablerId());
                cv.put("keyType", item.getKeyType());
                cv.put("keyId", item.getKeyId());
                cv.put("keyName", item.getKeyName());
                cv.put("dataType", item.getDataType());
                cv.put("restart", item.isRestart() ? 1 : 0);
                cv.put("isDefault", item.isDefault() ? 1 : 0);
                cv.put("value", encryptValue(item.getValue()));
                cv.put("defval", encryptValue(item.getDefval()));
                Uri uri = cr.insert(SettingsContract.contentUri,
                    cv);
                // newId stays -1 when insert returns null, and the item's id is set only when a
                // row URI came back.
                long newId = -1;
                if (uri != null) {
                    newId = ContentUris.parseId(uri);
                    item.setId(newId);
                }

                return newId;

            default:
                Logger.error(
                    "ImsSettingsUtils",
                    "illegal count. count=["
                    + count + "]. enablerId=[" + item.getEnablerId() + "], keyId="
                    + "[" + item.getKeyId() + "]");
                break;
            }

            return -1;
        }
    }

    /**
     * isCacheEnabled. Check whether the caching is available.
     *
     * @return true if cache is available. otherwise false.
     */
    private static boolean isCacheEnabled() {
        return PlatformServices.isCacheEnabled();
    }

    /**
     * hasCacheEntry.
     * <p>
     *    This method checks whether the cache key entry exists.
     *    If the entry does not exist, the item itself is never cached.
     * </p>
     *
     * @param enablerId Enabler id.
     * @param key Key id.
     * @return true if the cache key entry exists. otherwise false.
     */
    private static boolean hasCacheEntry(String enablerId, int key) {
        synchronized (cachedKeys) {
            // check whether the key entry exists.
            SparseArray<Boolean> entry = cachedKeys.get(enablerId);
            if (entry == null) {
                return false;
            }
            // A key counts as registered whether its flag is true or false; only a missing entry
            // returns false.
            if (entry.get(key) != null) {
                return true;
            }
            return false;
        }
    }

    /**
     * isSensitiveItem.
     *
     * @param item Target item.
     * @return true if the item has security key. otherwise false.
     */
    private static boolean isSensitiveItem(ImsSettingsItem item) {
        // check sensitive key.
        if (sensitiveKeys.contains(item.getKeyName())) {
            // A listed key name makes the item sensitive whatever its enabler id. Otherwise, any
            // enabler id outside trustedEnablerIds also counts as sensitive. Sensitive items are
            // masked by toDebugString and have their old and new values left out of notice logs.
            return true;
        }
        // check untrusted enabler_id
        return !trustedEnablerIds.contains(item.getEnablerId());
    }

    /**
     * registerObserver. Register content observer.
     *
     * @param context Context object.
     * @param uri Target uri.
     * @param observer Content observer.
     */
    public static void registerObserver(Context context, Uri uri, ContentObserver observer) {
        // notifyForDescendants is true, so changes to row URIs under uri, such as those built with
        // ContentUris.withAppendedId, also reach the observer.
        context.getContentResolver().registerContentObserver(uri, true, observer);
    }

    /**
     * disconnect.
     *    Disconnect from database provider.
     * <p>
     *     Explicitly call this method at your app's end,
     *     then all the storage resources held by this library are released.
     *
     * </p>
     *
     * @param context Context object.
     */
    public synchronized static void disconnect(Context context) {
        // Entries are keyed by the calling thread's id, so only that thread's client is closed.
        // Clients held by other threads stay open until those threads call this.
        ContentProviderClient client = clientsByThread.get(Thread.currentThread().getId());
        if (client != null) {
            closeClient(client);

            clientsByThread.remove(Thread.currentThread().getId());
            itemsByThread.remove(Thread.currentThread().getId());
        }
    }

    /**
     * removeCachedItem. Remove the cached item.
     *
     * @param enablerId Enabler id.
     * @param key Key id.
     */
    public static void removeCachedItem(String enablerId, int key) {

        synchronized (cachedKeys) {

            if (!isCacheEnabled()) {
                return;
            }

            // if not in cache key entry, it's a little bit faster.
            if (!hasCacheEntry(enablerId, key)) {
                return;
            }

            // check the cache table.
            SparseArray<ImsSettingsItem> entry = cachedItems.get(enablerId);
            if (entry == null) {
                return;
            }

            // find the node.
            ImsSettingsItem item = entry.get(key);
            // Only the item is deleted and the key entry remains, so the next getItem caches this
            // key again.
            if (item != null) {
                entry.delete(key);
                if (Logger.isTraceEnabled()) {
                    Logger.trace(
                        "ImsSettingsUtils",
                        "cached item removed,enablerId=[" + enablerId + "],key=[" + key + "]");
                }
            }
        }
    }

    /**
     * resetAllDefaults. Reset default all items.
     *
     * @param context Context object.
     * @return the amount of items that resetted.
     */
    public synchronized static int resetAllDefaults(Context context) {
        ContentResolver cr = context.getContentResolver();

        ContentValues values = new ContentValues();
        values.put("isDefault", 1); // true.
        values.put("value", (String) null);

        // A null selection updates every row, setting value to NULL and isDefault to 1. The return
        // value is the number of rows the provider reports as changed.
        int rows = cr.update(SettingsContract.contentUri,
            values,
            null,
            null);
        synchronized (cachedKeys) {
            cachedItems.clear();
        }
        return rows;
    }

    /**
     * clearPreferences.
     *    Clear the default shared preferences.
     *    DO NOT USE THIS METHOD UNLESS YOU HAVE A SPECIAL REASON!
     *
     * @param context Context object.
     */
    public static void clearPreferences(Context context) {
        SharedPreferences.Editor editor =
            PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.clear();
        // commit writes synchronously and returns only after the write has finished, unlike apply.
        editor.commit();
    }

    private static void removeCachedItemsById(long id) {
        synchronized (cachedKeys) {
            for (SparseArray<ImsSettingsItem> entry : cachedItems.values()) {
                for (int i = entry.size() - 1; i >= 0; i--) {
                    if (entry.valueAt(i).getId() == id) {
                        entry.removeAt(i);
                    }
                }
            }
        }
    }

    /**
     * resetItem. Reset item's current value.
     *
     * @param context Context object.
     * @param id Primary key to identify an item.
     * @return The number of rows updated.
     */
    public synchronized static int resetItem(Context context, long id) {
        // Get the content resolver instance for this context.
        ContentResolver cr = context.getContentResolver();

        ContentValues values = new ContentValues();
        values.put("isDefault", 1); // true.
        values.put("value", (String) null);

        // Only the row with this id is reset. The result is 0 when no row has that id.
        int rows = cr.update(ContentUris.withAppendedId(
                SettingsContract.contentUri, id), values, null, null);
        removeCachedItemsById(id);
        return rows;
    }

    /**
     * clearNamedPreferences.
     *    Clear the named shared preferences.
     *    DO NOT USE THIS METHOD UNLESS YOU HAVE A SPECIAL REASON!
     *
     * @param context Context object.
     * @param name Preference name.
     */
    public static void clearNamedPreferences(Context context, String name) {
        SharedPreferences.Editor editor =
            context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
        editor.clear();
        // commit writes synchronously here as well, so the named file is cleared by the time this
        // method returns.
        editor.commit();
    }
}
