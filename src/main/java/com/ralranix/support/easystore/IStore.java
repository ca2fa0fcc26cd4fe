/*
 * Each put returns the store so writes can be chained. Each typed getter takes the value to return
 * when the key is absent, as in EasyStore, and remove drops a key of any type.
 */
package com.ralranix.support.easystore;

/**
 * A named key-value store that outlives the process.
 */
public interface IStore {
    IStore put(String key, String value);

    IStore put(String key, int value);

    IStore put(String key, long value);

    IStore put(String key, double value);

    IStore put(String key, boolean value);

    String getString(String key, String defaultValue);

    int getInt(String key, int defaultValue);

    long getLong(String key, long defaultValue);

    double getDouble(String key, double defaultValue);

    boolean getBoolean(String key, boolean defaultValue);

    void remove(String key);
}
