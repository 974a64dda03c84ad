/*
 * Stand-in for the SDK's outside image module: a small loader on OkHttp and BitmapFactory.
 */
package com.imgmodule;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;

/**
 * Entry point of the image module: with(context) gives the manager that starts loads.
 */
public class ImageModule {
    static final OkHttpClient CLIENT = new OkHttpClient();
    static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(4);

    public static RequestManager with(Context context) {
        return new RequestManager(context);
    }
}
