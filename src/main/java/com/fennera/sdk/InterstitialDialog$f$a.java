package com.fennera.sdk;

/**
 * Runs loadBaconAd on the main thread once the URL list has been saved.
 */
class InterstitialDialog$f$a implements Runnable {
   final InterstitialDialog$f callback;

   InterstitialDialog$f$a(InterstitialDialog$f callback) {
      this.callback = callback;
   }

   public void run() {
      this.callback.dialog.loadBaconAd();
   }
}
