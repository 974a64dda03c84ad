/*
 * Stand-in for the SDK's outside image module: a small loader on OkHttp and BitmapFactory.
 */
package com.imgmodule.request;

import androidx.annotation.Nullable;

import com.imgmodule.load.DataSource;
import com.imgmodule.load.engine.ImageModuleException;
import com.imgmodule.request.target.Target;

/**
 * Told on the main thread how a load ended. Returning true means the listener handled the result
 * and the target is left alone; false lets the target show it.
 */
public interface RequestListener<R> {
    boolean onLoadFailed(@Nullable ImageModuleException e, Object model, Target<R> target, boolean isFirstResource);

    boolean onResourceReady(R resource, Object model, Target<R> target, DataSource dataSource, boolean isFirstResource);
}
