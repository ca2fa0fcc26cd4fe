/*
 * Stores and reads user settings in one private SharedPreferences file through static typed
 * getters and setters. Each call goes through getPreference, which opens the file once and reuses
 * that handle afterwards. Writes use apply(), so the in-memory values change at once and the disk
 * write happens in the background.
 */
package com.ralranix.agri.mapping.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class UserSharedPreHelper {

    private static final String FILE = "shared_user";

    /**
     * This is set by the first call to getPreference and then reused, so the Context passed to
     * later calls is never used to reopen the file.
     */
    private static SharedPreferences msp;

    public static void remove(Context context, String key) {
        getPreference(context).edit().remove(key).apply();
    }

    /**
     * This opens the file lazily on first use, so no setup call is needed before any getter or
     * setter.
     */
    private static SharedPreferences getPreference(Context context) {
        if (msp == null) {
            msp = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
        }
        return msp;
    }

    /**
     * This removes every key in the shared file, not just the keys of one caller.
     */
    public static void clearAll(Context context) {
        getPreference(context).edit().clear().apply();
    }

    public static void setBoolean(Context context, String key, boolean value) {
        getPreference(context).edit().putBoolean(key, value).apply();
    }

    /**
     * A missing key reads as false, so an absent flag can't be told apart from one stored as
     * false.
     */
    public static boolean getBoolean(Context context, String key) {
        return getPreference(context).getBoolean(key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getPreference(context).getBoolean(key, defValue);
    }

    public static void setString(Context context, String key, String value) {
        getPreference(context).edit().putString(key, value).apply();
    }

    /**
     * A missing key yields the empty-string default here, never null.
     */
    public static String getString(Context context, String key) {
        return getPreference(context).getString(key, "");
    }

    public static String getString(Context context, String key, String defValue) {
        return getPreference(context).getString(key, defValue);
    }

    public static void setInt(Context context, String key, int value) {
        getPreference(context).edit().putInt(key, value).apply();
    }

    /**
     * A missing key reads as 0; the long and float versions below use the same default.
     */
    public static int getInt(Context context, String key) {
        return getPreference(context).getInt(key, 0);
    }

    public static int getInt(Context context, String key, int defValue) {
        return getPreference(context).getInt(key, defValue);
    }

    public static void setLong(Context context, String key, long value) {
        getPreference(context).edit().putLong(key, value).apply();
    }

    public static long getLong(Context context, String key) {
        return getPreference(context).getLong(key, 0);
    }

    public static long getLong(Context context, String key, long defValue) {
        return getPreference(context).getLong(key, defValue);
    }


    public static void setFloat(Context context, String key, float value) {
        getPreference(context).edit().putFloat(key, value).apply();
    }

    public static float getFloat(Context context, String key) {
        return getPreference(context).getFloat(key, 0);
    }

    public static float getFloat(Context context, String key, float defValue) {
        return getPreference(context).getFloat(key, defValue);
    }

}
