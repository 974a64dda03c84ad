/*
 * Mirrors the ending popup listener method for method, except that clicks are typed as
 * Key.INTERSTITIAL_KEYCODE. ExampleActivity calls show() from onLoadedAdInfo when the flag is
 * true.
 */
package com.fennera.sdk.callback;

import com.fennera.sdk.Key;

/**
 * Implement to receive interstitial ad load outcome, open, click and close notifications.
 */
public interface iFenneraInterstitialAdCallback {
    public void onLoadedAdInfo(boolean adloaded, String msg); // 광고 로드 결과
    public void onOpened();
    public void onClickEvent(Key.INTERSTITIAL_KEYCODE keyCode);
    public void onClosed();
}
