/*
 * Checks BaconDB's record of installed shortcut icons. Lookups match by url, and trimming keeps
 * only the most recently recorded entries.
 */
package com.fennera.db;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The installed shortcut icons that bacon ads skip.
 */
@RunWith(RobolectricTestRunner.class)
public class BaconDBTest {
    private final BaconDB db = new BaconDB(RuntimeEnvironment.getApplication());

    /**
     * Turns each lookup into 'y' or 'n' so a whole set of checks fits in one assertEquals. The
     * first argument stays empty and lookups still hit, so only the url decides here.
     */
    private String installed(String... urls) {
        StringBuilder s = new StringBuilder();
        for (String url : urls)
            s.append(db.isInstallIconInfo("", url) ? 'y' : 'n');
        return s.toString();
    }

    @Test
    public void recordsUrlsAndKeepsTheNewest() {
        assertEquals("nn", installed("u1", "u2"));
        for (int i = 1; i <= 4; i++)
            db.insertInstallIcon("Icon " + i, "u" + i);
        // The last lookup passes a recorded name as the url and misses, so names are never matched
        // against urls.
        assertEquals("yyyyn", installed("u1", "u2", "u3", "u4", "Icon 1"));

        // The argument behaves as the number of newest entries kept. Of four recorded entries, u3
        // and u4 remain.
        db.removeFirstIconInfo(2);
        assertEquals("nnyy", installed("u1", "u2", "u3", "u4"));
        // A url recorded again counts as the newest.
        db.insertInstallIcon("Icon 1", "u1");
        // The order is now u3, u4, u1, so keeping two drops only u3, which gives "ynny".
        db.removeFirstIconInfo(2);
        assertEquals("ynny", installed("u1", "u2", "u3", "u4"));
    }
}
