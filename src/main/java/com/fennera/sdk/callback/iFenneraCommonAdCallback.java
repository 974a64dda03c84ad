/*
 * A single-method listener that gets a success flag, the response as a JSONObject, and a text
 * message.
 */
package com.fennera.sdk.callback;

import org.json.JSONObject;

/**
 * Receives the parsed ad response of one ad request, or why there is none.
 */
public interface iFenneraCommonAdCallback {
    public void onLoadedFenneraAdData(boolean isSuccess, JSONObject data, String msg);
}
