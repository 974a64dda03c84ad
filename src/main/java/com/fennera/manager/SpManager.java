/*
 * Keeps the SDK's settings in one private SharedPreferences file and fetches it on each call,
 * which stays cheap because the platform caches the instance per name. Setters use apply, which
 * updates the in-memory values at once and writes to disk in the background. A read right after a
 * set therefore already sees the new value.
 */
package com.fennera.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.fennera.sdk.Key;

/**
 * The SDK's stored settings, all in one SharedPreferences file. Missing values read as "", false
 * or 0.
 */
public class SpManager {
    private static final String PREF_NAME = "fennera_sdk";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void setString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static long getLong(Context context, String key) {
        return prefs(context).getLong(key, 0L);
    }

    public static void setLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static int getInteger(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    /**
     * The stored dim amount of the popups, -1 when none is stored.
     */
    public static float getFloat(Context context) {
        // The -1 default keeps "nothing stored" apart from a stored 0.
        return prefs(context).getFloat(Key.ENDING_POPPUP_DIM_ALPHA, -1f);
    }
}
