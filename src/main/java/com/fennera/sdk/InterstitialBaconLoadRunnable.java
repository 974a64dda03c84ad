/*
 * Carries the callback into the main-thread queue and calls its dialog's loadBaconAd there.
 */
package com.fennera.sdk;

/**
 * Runs loadBaconAd on the main thread once the URL list has been saved.
 */
class InterstitialBaconLoadRunnable implements Runnable {
   final InterstitialBaconCallback callback;

   InterstitialBaconLoadRunnable(InterstitialBaconCallback callback) {
      this.callback = callback;
   }

   public void run() {
      this.callback.dialog.loadBaconAd();
   }
}
