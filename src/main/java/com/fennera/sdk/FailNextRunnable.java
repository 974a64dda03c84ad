/*
 * Posted after a script failure. It asks the banner's mediation manager to move to the next entry.
 * Only when there is no manager, or next() returns false, does it report a failed load with "No
 * fill" to each set callback.
 */
package com.fennera.sdk;

/**
 * 스크립트 실패 시 다음 미디에이션 시도
 */
class FailNextRunnable implements Runnable {

    final ScriptChromeClient chromeClient;

    FailNextRunnable(ScriptChromeClient chromeClient) {
        this.chromeClient = chromeClient;
    }

    @Override
    public void run() {
        boolean isNext = (chromeClient.loader.bannerView.mediationManager != null) &&
            chromeClient.loader.bannerView.mediationManager.next();

        if (!isNext) {
            if (chromeClient.loader.bannerView.mIBannerAdCallback != null) {
                chromeClient.loader.bannerView.mIBannerAdCallback.onLoadedAdInfo(false, "No fill");
            }
            if (chromeClient.loader.bannerView.mIBannerAdParamCallback != null) {
                chromeClient.loader.bannerView.mIBannerAdParamCallback.onLoadedAdInfo(false, "No fill");
            }
        }
    }
}
