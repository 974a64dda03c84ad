/*
 * Runs on OkHttp's callback thread and shares the dialog's isFail flag with the image listener and
 * runnable. Because of that flag, the first failure anywhere in the load is the only one reported.
 * On success it hands off to the main thread through InterstitialBaconLoadRunnable.
 */
package com.fennera.sdk;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import com.fennera.manager.LogPrint;
import com.fennera.manager.SpManager;

import java.io.IOException;

/**
 * HTTP callback for the URL list request. A failed request or a failed or unreadable response
 * reports "No fill" at most once, guarded by isFail.
 */
class InterstitialBaconCallback implements Callback {
   final InterstitialDialog dialog;
   InterstitialBaconCallback(InterstitialDialog dialog) {
      this.dialog = dialog;
   }

   public void onFailure(Call call, IOException e) {
      LogPrint.d("API_FENNERA_BACON_URL_LIST ERROR", "error => " + e.toString());
      // Both checks are needed: with no callback there is no one to tell, and a set isFail means a
      // failure was already reported.
      if(this.dialog.mInterstitialAdCallback != null && !this.dialog.isFail) {
         this.dialog.setFail(true);
         this.dialog.mInterstitialAdCallback.onLoadedAdInfo(false, "No fill");
      }
   }

   public void onResponse(Call call, Response response) {
      if(response != null && response.isSuccessful() && response.body() != null) {
         try {
            LogPrint.d("call API_FENNERA_BACON_URL_LIST");
            String body;
            // An empty body stores nothing. It triggers no load and no failure report.
            if(!TextUtils.isEmpty(body = response.body().string())) {
               // The body and its save time are stored before the main-thread load is posted.
               SpManager.setString(this.dialog.mContext, "Key.BACON_URL_LIST_DATA", body);
               SpManager.setLong(this.dialog.mContext, "Key.BACON_LIST_DOWNLOAD_SAVE_TIME", System.currentTimeMillis());
               (new Handler(Looper.getMainLooper())).post(new InterstitialBaconLoadRunnable(this));
            }

            response.close();
            return;
         } catch (Exception e) {
            LogPrint.d("API_FENNERA_BACON_URL_LIST ERROR", "error => " + e.toString());
            if(this.dialog.mInterstitialAdCallback != null && !this.dialog.isFail) {
               this.dialog.setFail(true);
               this.dialog.mInterstitialAdCallback.onLoadedAdInfo(false, "No fill");
            }
         }
      } else {
         // On an unsuccessful status or a missing body, the message is logged and the response
         // closed before the report.
         LogPrint.d("API_FENNERA_BACON_URL_LIST ERROR", "error => " + response.message());
         response.close();
         if(this.dialog.mInterstitialAdCallback != null && !this.dialog.isFail) {
            this.dialog.setFail(true);
            this.dialog.mInterstitialAdCallback.onLoadedAdInfo(false, "No fill");
         }
      }
   }
}
