/*
 * Reports a failed request to the AdBannerCallback's listener, using the IOException's text as the
 * message; the call is skipped when no listener was given.
 */
package com.fennera.sdk;

import java.io.IOException;

final class ErrorRunnable implements Runnable {
    final IOException exception;
    final AdBannerCallback adCallback;

    ErrorRunnable(AdBannerCallback call, IOException e){
        this.adCallback = call;
        this.exception = e;
    }

    @Override
    public void run() {
        if (adCallback.callback != null)
            adCallback.callback.onLoadedFenneraAdData(false, null, exception.toString());
    }
}
