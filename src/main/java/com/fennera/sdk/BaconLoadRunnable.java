/*
 * Runs on the main thread and calls the banner's loadBaconAd through the callback that posted it.
 */
package com.fennera.sdk;

/**
 * main thread 베이컨 광고 로딩
 */
class BaconLoadRunnable implements Runnable {

    final BaconCallback callback;

    BaconLoadRunnable(BaconCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.bannerView.loadBaconAd();
    }
}
