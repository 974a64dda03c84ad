/*
 * Stand-in for Google Play services' exception for services the user can repair.
 */
package com.google.android.gms.common;

/**
 * Play services are present but need the user to install, update or enable them.
 */
public class GooglePlayServicesRepairableException extends Exception {
}
