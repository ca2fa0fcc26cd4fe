package com.ralranix.support.easystore;

/**
 * A named key-value store that outlives the process.
 */
public interface IStore {
    void put(String key, String value);

    void put(String key, int value);

    void put(String key, long value);

    void put(String key, double value);

    void put(String key, boolean value);

    String getString(String key, String defaultValue);

    int getInt(String key, int defaultValue);

    long getLong(String key, long defaultValue);

    double getDouble(String key, double defaultValue);

    boolean getBoolean(String key, boolean defaultValue);

    void remove(String key);
}
