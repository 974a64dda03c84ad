/*
 * Stand-in for Google Play services' exception for services that are missing or unusable.
 */
package com.google.android.gms.common;

/**
 * Play services are not available on this device; errorCode is their status code.
 */
public class GooglePlayServicesNotAvailableException extends Exception {
    public final int errorCode;

    public GooglePlayServicesNotAvailableException(int errorCode) {
        this.errorCode = errorCode;
    }
}
