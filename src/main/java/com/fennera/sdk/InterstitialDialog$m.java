package com.fennera.sdk;

import android.os.Handler;
import android.os.Looper;

import com.fennera.sdk.callback.iFenneraCommonAdCallback;

import org.json.JSONObject;

/**
 * Load callback. A failure reaches the listener only once, because isFail is checked and then set
 * before the listener is called.
 */
class InterstitialDialog$m implements iFenneraCommonAdCallback {
    final boolean val$a;
    final InterstitialDialog val$b;

    InterstitialDialog$m(InterstitialDialog dialog, boolean preload) {
        this.val$b = dialog;
        this.val$a = preload;
    }

    @Override
    public void onLoadedFenneraAdData(boolean success, JSONObject adData, String message) {
        if (success) {
            (new Handler(Looper.getMainLooper())).post(new InterstitialDialog$m$a(this, adData));
        } else if (val$b.mInterstitialAdCallback != null && !val$b.isFail) {
            val$b.setFail(true);
            val$b.mInterstitialAdCallback.onLoadedAdInfo(false, message);
        }

    }
}
