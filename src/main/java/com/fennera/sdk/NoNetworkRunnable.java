/*
 * Reports failure with the message "NoConnectNetwork"; AdBannerCallback posts it for any
 * unsuccessful status or missing body, not only when connectivity is lost.
 */
package com.fennera.sdk;

final class NoNetworkRunnable implements Runnable  {
    final AdBannerCallback adCallback;

    NoNetworkRunnable(AdBannerCallback call){
        this.adCallback = call;
    }

    @Override
    public void run() {
        if (adCallback.callback != null)
            adCallback.callback.onLoadedFenneraAdData(false, null, "NoConnectNetwork");
    }
}
