/*
 * Receives the raw ad-data result and routes it. Success data is posted to the main looper as an
 * InterstitialLoadRunnable that carries the preload flag, and a failure is reported at once with
 * the given message.
 */
package com.fennera.sdk;

import android.os.Handler;
import android.os.Looper;

import com.fennera.sdk.callback.iFenneraCommonAdCallback;

import org.json.JSONObject;

/**
 * Load callback. A failure reaches the listener only once, because isFail is checked and then set
 * before the listener is called.
 */
class InterstitialLoadCallback implements iFenneraCommonAdCallback {
    final boolean preload;
    final InterstitialDialog dialog;

    InterstitialLoadCallback(InterstitialDialog dialog, boolean preload) {
        this.dialog = dialog;
        this.preload = preload;
    }

    @Override
    public void onLoadedFenneraAdData(boolean success, JSONObject adData, String message) {
        // Posting moves the view and preference work onto the main thread, whatever thread
        // delivers this callback.
        if (success) {
            (new Handler(Looper.getMainLooper())).post(new InterstitialLoadRunnable(this, adData));
        } else if (dialog.mInterstitialAdCallback != null && !dialog.isFail) {
            dialog.setFail(true);
            dialog.mInterstitialAdCallback.onLoadedAdInfo(false, message);
        }

    }
}
