package com.fennera.sdk.callback;

/**
 * Implement to receive native ad load outcome and click notifications.
 */
public interface iFenneraNativeCallback {
    public void onLoadedAdInfo(boolean adloaded,String msg); // 광고 로드 결과
    public void onAdClicked(); //클릭이벤트
}
