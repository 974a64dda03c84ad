/*
 * Replays a cached mediation list through CommonUtils.processAdData with the ad unit, flags, image
 * limit and callback held by the AdBannerCallback that created it, on whichever thread it is
 * posted to.
 */
package com.fennera.sdk;

final class CachedAdRunnable implements Runnable {
    final AdBannerCallback adCallback;
    final String cachedData;

    CachedAdRunnable(AdBannerCallback call, String data){
        this.adCallback = call;
        this.cachedData = data;
    }

    @Override
    public void run() {
        CommonUtils.processAdData(adCallback.context, cachedData, adCallback.adUnitId, adCallback.allAds, adCallback.imageLimit, adCallback.mediationEnabled, adCallback.callback);
    }
}
