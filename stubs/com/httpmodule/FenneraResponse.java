/*
 * Stand-in for the SDK's outside HTTP module, handed on to OkHttp.
 */
package com.httpmodule;

import okhttp3.Response;

/**
 * A received response; its body is read once through {@link ResponseBody#string()}.
 */
public class FenneraResponse {
    private final Response response;
    private final ResponseBody body;

    FenneraResponse(Response response) {
        this.response = response;
        this.body = response.body() == null ? null : new ResponseBody(response.body());
    }

    public boolean isSuccessful() {
        return response.isSuccessful();
    }

    public ResponseBody body() {
        return body;
    }

    public String message() {
        return response.code() + " " + response.message();
    }

    public void close() {
        response.close();
    }
}
