/*
 * Two listener methods: a load result with a text message, and a bare click notice.
 */
package com.fennera.sdk.callback;

/**
 * Implement to receive banner ad load outcome and click notifications.
 */
public interface iFenneraBannerCallback {
    public void onLoadedAdInfo(boolean adloaded, String msg); // 광고 로드 결과
    public void onAdClicked(); //클릭이벤트
}
