/*
 * Builds OkHttp calls on one shared client, so all SDK requests reuse its connection pool and
 * threads. Callers enqueue the returned Call and handle the response themselves. The context
 * argument is not used.
 */
package com.fennera.manager;

import android.content.Context;
import android.text.TextUtils;

import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Builds the SDK's HTTP requests. The returned Call starts when enqueued.
 */
public class FenneraHttpService {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    /**
     * POSTs params (may be null) as a form. A non-empty userAgent replaces OkHttp's own; every
     * caller passes "".
     */
    public static Call post(Context context, String url, Map<String, String> params, String userAgent) {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> p : params.entrySet())
                form.add(p.getKey(), p.getValue());
        }
        // With no params the body is an empty form, so the request is still a POST.
        Request.Builder request = new Request.Builder().url(url).post(form.build());
        if (!TextUtils.isEmpty(userAgent))
            request.header("User-Agent", userAgent);
        return CLIENT.newCall(request.build());
    }

    /**
     * GETs url with params (may be null) added to its query.
     */
    public static Call get(Context context, String url, Map<String, String> params) {
        // HttpUrl.get throws IllegalArgumentException for a URL it cannot parse, before any call
        // exists. addQueryParameter percent-encodes each key and value.
        HttpUrl.Builder httpUrl = HttpUrl.get(url).newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> p : params.entrySet())
                httpUrl.addQueryParameter(p.getKey(), p.getValue());
        }
        return CLIENT.newCall(new Request.Builder().url(httpUrl.build()).build());
    }
}
