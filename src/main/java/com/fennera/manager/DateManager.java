/*
 * Formats the current date so callers can compare days.
 */
package com.fennera.manager;

import com.fennera.sdk.Key;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date strings for the SDK's daily checks.
 */
public class DateManager {
    /**
     * Today in Key.DATE_COMPARE_FORMAT_DAY, e.g. "2024.05.01".
     */
    public static String getDate() {
        // A new formatter is made on every call because SimpleDateFormat is not thread-safe.
        // Locale.US keeps the digits ASCII on any device.
        return new SimpleDateFormat(Key.DATE_COMPARE_FORMAT_DAY, Locale.US).format(new Date());
    }
}
