/*
 * Stand-in for the SDK's outside image module: a small loader on OkHttp and BitmapFactory.
 */
package com.imgmodule.request.target;

import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

/**
 * Where a load's result goes: the loaded resource, or on failure the placeholder if one was given.
 */
public interface Target<R> {
    void onResourceReady(R resource);

    void onLoadFailed(@Nullable Drawable errorDrawable);
}
