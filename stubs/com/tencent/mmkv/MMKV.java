// Stand-in for MMKV, whose served package holds only Android native code that cannot load on the
// JVM: the same calls over the app's SharedPreferences, so values outlive a restart.
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

public class MMKV {
    private static SharedPreferences store;
    private static final MMKV DEFAULT = new MMKV();

    public static String initialize(Context context) {
        store = context.getSharedPreferences("mmkv.default", Context.MODE_PRIVATE);
        return context.getFilesDir() + "/mmkv";
    }

    /**
     * Returns the instance even before initialize, where MMKV throws IllegalStateException; here
     * the first read or write throws NullPointerException instead.
     */
    public static MMKV defaultMMKV() {
        return DEFAULT;
    }

    public boolean encode(String key, String value) {
        store.edit().putString(key, value).apply();
        return true;
    }

    public boolean encode(String key, boolean value) {
        return encode(key, String.valueOf(value));
    }

    public boolean encode(String key, long value) {
        return encode(key, String.valueOf(value));
    }

    public boolean encode(String key, int value) {
        return encode(key, String.valueOf(value));
    }

    public String decodeString(String key) {
        return store.getString(key, null);
    }

    public String decodeString(String key, String defaultValue) {
        return store.getString(key, defaultValue);
    }

    public boolean decodeBool(String key) {
        return Boolean.parseBoolean(store.getString(key, "false"));
    }

    public long decodeLong(String key) {
        // A stored value that is not a number throws NumberFormatException here, unlike MMKV.
        return Long.parseLong(store.getString(key, "0"));
    }

    public int decodeInt(String key) {
        return (int) decodeLong(key);
    }
}
