/*
 * Stand-in for the SDK's outside image module: a small loader on OkHttp and BitmapFactory.
 */
package com.imgmodule;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Starts a load from an http(s) URL or from a resource id of the context's resources.
 */
public class RequestManager {
    private final Context context;

    RequestManager(Context context) {
        this.context = context;
    }

    public RequestBuilder<Drawable> load(String url) {
        return new RequestBuilder<>(context, url);
    }

    public RequestBuilder<Drawable> load(Integer resourceId) {
        return new RequestBuilder<>(context, resourceId);
    }
}
