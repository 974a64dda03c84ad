/*
 * Runs on the main looper with the data delivered to InterstitialLoadCallback. In preload mode it
 * does one of three things: starts mediation, reports no fill for empty data, or caches the data
 * and reports success once. Without preload it renders the data right away.
 */
package com.fennera.sdk;

import com.fennera.manager.LogPrint;
import com.fennera.manager.MediationManager;
import com.fennera.manager.SpManager;

import org.json.JSONObject;

/**
 * Applies fetched ad data. preload true takes the load path, and false rebuilds the UI directly from
 * the data.
 */
class InterstitialLoadRunnable implements Runnable {
   final JSONObject data;
   final InterstitialLoadCallback parent;

   InterstitialLoadRunnable(InterstitialLoadCallback parent, JSONObject data) {
      this.parent = parent;
      this.data = data;
   }

   public void run() {
      // preload is fixed when the load callback is created, so every result of that callback takes
      // the same branch.
      if(this.parent.preload) {
         // With Key.isMediation, a new MediationManager is created on every run, replacing any
         // earlier one.
         if(Key.isMediation) {
            // The callback wraps this runnable, which gives mediation results a path back to the
            // same dialog.
            this.parent.dialog.mediationManager = new MediationManager(this.parent.dialog.mContext, this.data, this.parent.dialog.mAdType);
            this.parent.dialog.mediationManager.LoadMediation(new InterstitialMediationCallback(this));
         } else if(this.data.length() == 0) {
            LogPrint.d("Interstitial getFenneraAdData1 nofill");
            if(this.parent.dialog.mInterstitialAdCallback != null && !this.parent.dialog.isFail) {
               this.parent.dialog.setFail(true);
               this.parent.dialog.mInterstitialAdCallback.onLoadedAdInfo(false, "No fill");
               return;
            }
         } else {
            // The non-mediation path caches the JSON string with its save time and clears any
            // previous adapter.
            SpManager.setString(this.parent.dialog.mContext, "Key.INTERSTITIAL_CACHE_DATA", this.data.toString());
            SpManager.setLong(this.parent.dialog.mContext, "Key.INTERSTITIAL_CACHE_DATA_TIME", System.currentTimeMillis());
            // Clears any adapter that an earlier onAdAdapter call stored, so only the cached data
            // represents this ad.
            this.parent.dialog.mInterstitialAdapter = null;
            LogPrint.d("Interstitial getFenneraAdData1 onLoadedAdInfo");
            if(this.parent.dialog.mInterstitialAdCallback != null && !this.parent.dialog.isSuccess) {
               this.parent.dialog.isSuccess = true;
               this.parent.dialog.mInterstitialAdCallback.onLoadedAdInfo(true, "");
            }
         }
      } else {
         // The UI is built from this data first, and the cache is emptied afterwards.
         this.parent.dialog.updateUI(this.data, false);
         SpManager.setString(this.parent.dialog.mContext, "Key.INTERSTITIAL_CACHE_DATA", "");
      }

   }
}
