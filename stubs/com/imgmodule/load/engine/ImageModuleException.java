/*
 * Stand-in for the SDK's outside image module: a small loader on OkHttp and BitmapFactory.
 */
package com.imgmodule.load.engine;

import androidx.annotation.Nullable;

/**
 * Why a load failed: a bad model or URL, an HTTP error, a read error, or undecodable data.
 */
public class ImageModuleException extends Exception {
    public ImageModuleException(String message, @Nullable Throwable cause) {
        super(message, cause);
    }
}
