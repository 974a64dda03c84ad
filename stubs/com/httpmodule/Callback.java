/*
 * Stand-in for the SDK's outside HTTP module, handed on to OkHttp.
 */
package com.httpmodule;

import java.io.IOException;

/**
 * Receives the outcome of an enqueued Call on OkHttp's threads.
 */
public interface Callback {
    void onFailure(Call call, IOException e);

    void onResponse(Call call, FenneraResponse response);
}
