/*
 * Keeps typed values in per-name SharedPreferences files behind IStore, handing out one cached
 * EasyStore for each name so every caller using that name shares the same instance. Each put opens
 * its own editor and applies it, so a chain of puts makes separate asynchronous writes while reads
 * see the new value at once. Doubles are written as the long holding their raw bits and turned
 * back into a double when read.
 */
package com.ralranix.support.easystore;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * IStore over the app's SharedPreferences, one file a store name; a double is kept as the bits
 * of its long value, so it reads back exactly.
 */
public final class EasyStore implements IStore {
    private static final String DEFAULT_NAME = "EASY_STORE_DEFAULT";
    /**
     * Cache of stores by file name, read and filled only inside the synchronized get, so two
     * threads asking for a new name still get one instance.
     */
    private static final HashMap<String, EasyStore> STORES = new HashMap<>();

    private final SharedPreferences preferences;

    private EasyStore(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static synchronized IStore get(Context context, String name) {
        EasyStore store = STORES.get(name);
        if (store == null) {
            // The store keeps only preferences taken from the application context, not the
            // caller's context; a later call with another context still gets this first instance.
            store = new EasyStore(context.getApplicationContext()
                    .getSharedPreferences(name, Context.MODE_PRIVATE));
            STORES.put(name, store);
        }
        return store;
    }

    public static IStore getDefault(Context context) {
        return get(context, DEFAULT_NAME);
    }

    @Override
    public IStore put(String key, String value) {
        preferences.edit().putString(key, value).apply();
        return this;
    }

    @Override
    public IStore put(String key, int value) {
        preferences.edit().putInt(key, value).apply();
        return this;
    }

    @Override
    public IStore put(String key, long value) {
        preferences.edit().putLong(key, value).apply();
        return this;
    }

    @Override
    public IStore put(String key, double value) {
        // Raw bits keep NaN payloads and signed zero; reading this key with getLong gives the bit
        // pattern instead of the number, e.g. 1.0 comes back as 4607182418800017408.
        preferences.edit().putLong(key, Double.doubleToRawLongBits(value)).apply();
        return this;
    }

    @Override
    public IStore put(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
        return this;
    }

    @Override
    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    @Override
    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    @Override
    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    @Override
    public double getDouble(String key, double defaultValue) {
        if (!preferences.contains(key)) {
            return defaultValue;
        }
        return Double.longBitsToDouble(preferences.getLong(key, Double.doubleToRawLongBits(defaultValue)));
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    @Override
    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
