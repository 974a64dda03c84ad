/*
 * Thin wrappers over android.util.Log: d writes debug lines, and e writes an error with the
 * exception's stack trace.
 */
package com.fennera.manager;

import android.util.Log;

/**
 * SDK log output through android.util.Log, under the tag "Fennera" unless one is given.
 */
public class LogPrint {
    private static final String TAG = "Fennera";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String msg, Exception e) {
        Log.e(TAG, msg, e);
    }
}
