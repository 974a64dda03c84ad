/*
 * Receives the outcome of one mediation round started by InterstitialLoadRunnable and applies it
 * to the shared dialog. Plain ad data is cached in preferences with a timestamp and then
 * dispatched by adapter name. The appbacon adapter hands off to loadBaconAd, the mb adapters
 * render a script UI shortly after, and any other adapter has its data parsed as JSON and checked
 * for content. An adapter-based ad instead clears the cache and stores the adapter on the dialog.
 * Later adapter events such as close, cancel and click become listener calls without any flag
 * guard.
 */
package com.fennera.sdk;

import android.os.Handler;
import android.text.TextUtils;

import com.fennera.manager.AdapterObject;
import com.fennera.manager.LogPrint;
import com.fennera.manager.SpManager;
import com.fennera.sdk.callback.iFenneraMediationCallback;

import org.json.JSONObject;

/**
 * Mediation callback for the interstitial load. Results are cached in preferences and reported
 * through mInterstitialAdCallback, guarded by isSuccess and isFail.
 */
class InterstitialMediationCallback implements iFenneraMediationCallback {
   final InterstitialLoadRunnable loadTask;

   InterstitialMediationCallback(InterstitialLoadRunnable loadTask) {
      this.loadTask = loadTask;
   }

   /**
    * adapter is used only for non-empty data. Inside the try block, any exception while reading it
    * ends in the catch and is reported as no fill.
    */
   public void onLoadedAdData(String data, AdapterObject adapter) {
      // A missing callback is only logged, and processing continues.
      if(this.loadTask.parent.dialog.mInterstitialAdCallback == null) {
         LogPrint.d("Interstitial mInterstitialAdCallback null");
      }

      // Empty data and data containing the demo user id are both treated as no fill, and nothing
      // is cached.
      if(TextUtils.isEmpty(data) || data.contains("userid=demouser42")) {
         // If the listener is missing or a failure was already reported, nothing else happens for
         // empty data.
         if(this.loadTask.parent.dialog.mInterstitialAdCallback != null && !this.loadTask.parent.dialog.isFail) {
            this.loadTask.parent.dialog.setFail(true);
            this.loadTask.parent.dialog.mInterstitialAdCallback.onLoadedAdInfo(false, "No fill");
            return;
         }
      } else {
         try {
            // Data and time are cached before the adapter is inspected. The zero-length case below
            // overwrites the data with "".
            SpManager.setString(this.loadTask.parent.dialog.mContext, "Key.INTERSTITIAL_CACHE_DATA", data);
            SpManager.setLong(this.loadTask.parent.dialog.mContext, "Key.INTERSTITIAL_CACHE_DATA_TIME", System.currentTimeMillis());
            LogPrint.d("Interstitial getFenneraAdData adapter : " + adapter.getName());
            // Adapter names are compared in lower case. For appbacon the unit id becomes the site
            // code, the mediation entry leaves the cache, and loadBaconAd reports success once it
            // has cached a bacon entry.
            if(adapter.getName().toLowerCase().equals("appbacon")) {
               // The unit id is stored on the dialog as mBarconSiteCode before loadBaconAd runs,
               // so it is already set during that call.
               this.loadTask.parent.dialog.mBarconSiteCode = adapter.getUnitId();
               SpManager.setString(this.loadTask.parent.dialog.mContext, "Key.INTERSTITIAL_CACHE_DATA", "");
               this.loadTask.parent.dialog.loadBaconAd(data);
               return;
            } else if(!adapter.getName().toLowerCase().equals("mbadapter") && !adapter.getName().toLowerCase().equals("mbmixadapter")) {
               // A parse error, a missing client array or an empty array throws JSONException
               // here, and the catch below handles it. For example, {"client":[{"length":3}]}
               // counts as filled, while {"client":[{}]} counts as no fill.
               JSONObject json = new JSONObject(data);
               // optInt yields 0 when "length" is absent, so a missing length also counts as no
               // fill.
               if(json.getJSONArray("client").getJSONObject(0).optInt("length") == 0) {
                  LogPrint.d("Interstitial getFenneraAdData nofill");
                  SpManager.setString(this.loadTask.parent.dialog.mContext, "Key.INTERSTITIAL_CACHE_DATA", "");
                  if(this.loadTask.parent.dialog.mInterstitialAdCallback != null && !this.loadTask.parent.dialog.isFail) {
                     // The isFail check above keeps this report to one, not the order of these two
                     // calls.
                     this.loadTask.parent.dialog.mInterstitialAdCallback.onLoadedAdInfo(false, "No fill");
                     this.loadTask.parent.dialog.setFail(true);
                  }
                  return;
               } else {
                  LogPrint.d("Interstitial getFenneraAdData onLoadedAdInfo");
                  // Success is reported whether or not the dialog is showing.
                  if(this.loadTask.parent.dialog.mInterstitialAdCallback != null && !this.loadTask.parent.dialog.isSuccess) {
                     this.loadTask.parent.dialog.isSuccess = true;
                     this.loadTask.parent.dialog.mInterstitialAdCallback.onLoadedAdInfo(true, "");
                  }

                  // updateUI runs only if the dialog is already showing.
                  if(this.loadTask.parent.dialog.isShowing()) {
                     this.loadTask.parent.dialog.updateUI(json, false);
                  }
               }
            } else {
               // mbadapter and mbmixadapter update the script UI 10 ms later, via a Handler bound
               // to the current thread's Looper.
               String unitId = adapter.getUnitId();
               (new Handler()).postDelayed(new Runnable() {
                  public void run() {
                     // The runnable captures adapter and unitId, and UpdateScriptUI receives the
                     // adapter name together with the unit id.
                     loadTask.parent.dialog.UpdateScriptUI(adapter.getName(), unitId);
                  }
               }, 10L);
            }
         } catch (Exception e) {
            // Parse and adapter errors drop the cached data and report "No fill" once.
            e.printStackTrace();
            SpManager.setString(this.loadTask.parent.dialog.mContext, "Key.INTERSTITIAL_CACHE_DATA", "");
            if(this.loadTask.parent.dialog.mInterstitialAdCallback != null && !this.loadTask.parent.dialog.isFail) {
               this.loadTask.parent.dialog.setFail(true);
               this.loadTask.parent.dialog.mInterstitialAdCallback.onLoadedAdInfo(false, "No fill");
            }
         }

         // Reached after the JSON-with-content and script paths. The appbacon and zero-length
         // paths return before this.
         this.loadTask.parent.dialog.mInterstitialAdapter = null;
      }
   }

   public void onAdAdapter(AdapterObject adapter) {
      // An adapter-based ad clears the cached data, so no stale data remains next to the adapter.
      SpManager.setString(this.loadTask.parent.dialog.mContext, "Key.INTERSTITIAL_CACHE_DATA", "");
      // The adapter replaces whatever mInterstitialAdapter held, including the null that the data
      // paths set.
      this.loadTask.parent.dialog.mInterstitialAdapter = adapter;
      if(this.loadTask.parent.dialog.mInterstitialAdCallback != null && !this.loadTask.parent.dialog.isSuccess) {
         this.loadTask.parent.dialog.isSuccess = true;
         this.loadTask.parent.dialog.mInterstitialAdCallback.onLoadedAdInfo(true, "");
      }

      // show() is called only while the dialog is showing, but onOpened is reported either way.
      if(this.loadTask.parent.dialog.isShowing()) {
         // show() is called on the field just assigned, so it always acts on the adapter from this
         // call.
         this.loadTask.parent.dialog.mInterstitialAdapter.show();
         // The adapter shows its own ad, so this dialog closes shortly after.
         (new Handler()).postDelayed(new Runnable() {
            // Runs 200 ms after show(). The dialog is dismissed only if it is still showing.
            public void run() {
               if(loadTask.parent.dialog.isShowing()) {
                  loadTask.parent.dialog.dismiss();
               }

            }
         }, 200L);
      }

      if(this.loadTask.parent.dialog.mInterstitialAdCallback != null) {
         this.loadTask.parent.dialog.mInterstitialAdCallback.onOpened();
      }

   }

   /**
    * Impressions are not passed on to the listener.
    */
   public void onAdImpression() {
   }

   public void onAdClosed() {
      // CLOSE is sent as a click event before onClosed, so the listener sees both, in that order.
      if(this.loadTask.parent.dialog.mInterstitialAdCallback != null) {
         this.loadTask.parent.dialog.mInterstitialAdCallback.onClickEvent(Key.INTERSTITIAL_KEYCODE.CLOSE);
         this.loadTask.parent.dialog.mInterstitialAdCallback.onClosed();
      }
   }

   public void onAdCancel() {
      // A cancel reports only onClosed, without the CLOSE click event that onAdClosed sends first.
      if(this.loadTask.parent.dialog.mInterstitialAdCallback != null)
         this.loadTask.parent.dialog.mInterstitialAdCallback.onClosed();
   }

   public void onAdClicked() {
      // Clicks are passed on every time, and unlike load results no flag guards them.
      if(this.loadTask.parent.dialog.mInterstitialAdCallback != null)
         this.loadTask.parent.dialog.mInterstitialAdCallback.onClickEvent(Key.INTERSTITIAL_KEYCODE.ADCLICK);
   }

   /**
    * Reports "No fill" at most once, guarded by isFail.
    */
   public void onAdFailedToLoad(String message) {
      // The adapter's message is not passed on, so the listener always receives "No fill".
      if(this.loadTask.parent.dialog.mInterstitialAdCallback != null && !this.loadTask.parent.dialog.isFail) {
         this.loadTask.parent.dialog.setFail(true);
         this.loadTask.parent.dialog.mInterstitialAdCallback.onLoadedAdInfo(false, "No fill");
      }

   }

   public void onAppFinish() {
   }
}
