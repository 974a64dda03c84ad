/*
 * The load report matches iFenneraBannerCallback. Only the click differs, passing two strings
 * instead of none.
 */
package com.fennera.sdk.callback;

/**
 * Like iFenneraBannerCallback, but the click also reports the ad's sc code and pcode.
 */
public interface iFenneraBannerParamCallback {
    public void onLoadedAdInfo(boolean adloaded, String msg); // 광고 로드 결과
    public void onAdClicked(String sc, String pcode); //클릭이벤트
}
