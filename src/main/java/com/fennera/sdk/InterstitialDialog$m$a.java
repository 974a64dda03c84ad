package com.fennera.sdk;

import com.fennera.manager.LogPrint;
import com.fennera.manager.MediationManager;
import com.fennera.manager.SpManager;

import org.json.JSONObject;

/**
 * Applies fetched ad data. val$a true takes the load path, and false rebuilds the UI directly from
 * the data.
 */
class InterstitialDialog$m$a implements Runnable {
   final JSONObject data;
   final InterstitialDialog$m parent;

   InterstitialDialog$m$a(InterstitialDialog$m parent, JSONObject data) {
      this.parent = parent;
      this.data = data;
   }

   public void run() {
      if(this.parent.val$a) {
         // With Key.isMediation, a new MediationManager is created on every run, replacing any
         // earlier one.
         if(Key.isMediation) {
            this.parent.val$b.mediationManager = new MediationManager(this.parent.val$b.mContext, this.data, this.parent.val$b.mAdType);
            this.parent.val$b.mediationManager.LoadMediation(new InterstitialDialog$m$a$a(this));
         } else if(this.data.length() == 0) {
            LogPrint.d("Interstitial getFenneraAdData1 nofill");
            if(this.parent.val$b.mInterstitialAdCallback != null && !this.parent.val$b.isFail) {
               this.parent.val$b.setFail(true);
               this.parent.val$b.mInterstitialAdCallback.onLoadedAdInfo(false, "No fill");
               return;
            }
         } else {
            // The non-mediation path caches the JSON string with its save time and clears any
            // previous adapter.
            SpManager.setString(this.parent.val$b.mContext, "Key.INTERSTITIAL_CACHE_DATA", this.data.toString());
            SpManager.setLong(this.parent.val$b.mContext, "Key.INTERSTITIAL_CACHE_DATA_TIME", System.currentTimeMillis());
            this.parent.val$b.mInterstitialAdapter = null;
            LogPrint.d("Interstitial getFenneraAdData1 onLoadedAdInfo");
            if(this.parent.val$b.mInterstitialAdCallback != null && !this.parent.val$b.isSuccess) {
               this.parent.val$b.isSuccess = true;
               this.parent.val$b.mInterstitialAdCallback.onLoadedAdInfo(true, "");
            }
         }
      } else {
         // The UI is built from this data first, and the cache is emptied afterwards.
         this.parent.val$b.updateUI(this.data, false);
         SpManager.setString(this.parent.val$b.mContext, "Key.INTERSTITIAL_CACHE_DATA", "");
      }

   }
}
