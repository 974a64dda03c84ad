/*
 * Stand-in for androidx.core's ViewCompat (an AAR), with only the constant the SDK uses.
 */
package androidx.core.view;

/**
 * View constants.
 */
public class ViewCompat {
    /** The bits of a measured size that hold the size itself. */
    public static final int MEASURED_SIZE_MASK = 0x00ffffff;
}
