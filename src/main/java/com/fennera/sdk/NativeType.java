/*
 * String constants naming the two native ad layout types.
 */
package com.fennera.sdk;

public class NativeType {
    public final static String NATIVE_RECTAGLE = "NATIVE_RECTAGLE";
    public final static String NATIVE_SQUARE = "NATIVE_SQUARE";
}
