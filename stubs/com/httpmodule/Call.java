/*
 * Stand-in for the SDK's outside HTTP module, handed on to OkHttp.
 */
package com.httpmodule;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One prepared request; enqueue runs it on OkHttp's threads.
 */
public class Call {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final okhttp3.Call call;

    public Call(Request request) {
        this.call = CLIENT.newCall(request);
    }

    public void enqueue(final Callback callback) {
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call c, IOException e) {
                callback.onFailure(Call.this, e);
            }

            @Override
            public void onResponse(okhttp3.Call c, Response response) {
                callback.onResponse(Call.this, new FenneraResponse(response));
            }
        });
    }
}
