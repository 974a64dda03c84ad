/*
 * Stand-in for the SDK's outside image module: a small loader on OkHttp and BitmapFactory.
 */
package com.imgmodule.load.resource.bitmap;

import android.graphics.Bitmap;

/**
 * A change applied to a decoded bitmap before it is shown; called on a background thread.
 */
public abstract class BitmapTransformation {
    /** Returns the changed bitmap; toTransform, as decoded, is immutable. */
    public abstract Bitmap transform(Bitmap toTransform);
}
