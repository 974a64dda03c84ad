/*
 * Stand-in for the SDK's outside HTTP module, handed on to OkHttp.
 */
package com.httpmodule;

import java.io.IOException;

/**
 * A response body whose string() reports a read failure as an empty string.
 */
public class ResponseBody {
    private final okhttp3.ResponseBody body;

    ResponseBody(okhttp3.ResponseBody body) {
        this.body = body;
    }

    public String string() {
        try {
            return body.string();
        } catch (IOException e) {
            return "";
        }
    }
}
