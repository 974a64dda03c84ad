/*
 * Stand-in for Google Play services' advertising id client. This host has no Play services.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

/**
 * Reads the device's advertising id from Play services; without them it always throws
 * GooglePlayServicesNotAvailableException.
 */
public class AdvertisingIdClient {
    // Play services' status code for "not installed".
    private static final int SERVICE_MISSING = 1;

    public static Info getAdvertisingIdInfo(Context context)
            throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        // Always throws, with no main-thread check; Play services return the id when present and
        // reject main-thread calls with IllegalStateException.
        throw new GooglePlayServicesNotAvailableException(SERVICE_MISSING);
    }

    /** The advertising id and whether the user limited ad tracking. */
    public static class Info {
        private final String id;
        private final boolean limitAdTrackingEnabled;

        public Info(String id, boolean limitAdTrackingEnabled) {
            this.id = id;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }
}
