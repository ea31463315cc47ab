package com.garrebex.voip.android.service;

import java.util.EnumMap;

/**
 * Values shared in this process by the version check and the web portal screen: whether new
 * version information waits (VERSION_INFO) and the version code the last check found
 * (VERSION_INFO_CODE).
 */
public class SettingStore {

    public enum Key {
        VERSION_INFO,
        VERSION_INFO_CODE
    }

    private static final EnumMap<Key, Object> values = new EnumMap<Key, Object>(Key.class);

    public static synchronized boolean get(Key key, boolean defaultValue) {
        Object value = values.get(key);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    public static synchronized int get(Key key, int defaultValue) {
        Object value = values.get(key);
        return value instanceof Integer ? (Integer) value : defaultValue;
    }

    public static synchronized void put(Key key, boolean value) {
        values.put(key, value);
    }

    public static synchronized void put(Key key, int value) {
        values.put(key, value);
    }
}
