/*
 * Acts as the chrome client of the ad WebView that InterstitialWebViewLoader sets up, and reaches
 * the shared dialog state through that loader. Windows opened by the script become popup WebViews,
 * and InterstitialPopupWebViewClient takes over their navigations. Console output is how the ad
 * script reports back: a matching success message reports a load once, while an error or fail
 * message tears down the view and then either advances the mediation manager or reports "No fill".
 * The dialog's isSuccess and isFail flags are shared with the other load callbacks, so each
 * outcome reaches the listener at most once.
 */
package com.fennera.sdk;

import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.fennera.manager.LogPrint;

/**
 * Chrome client for the ad WebView. It opens popup windows and turns console messages into load
 * results.
 */
class InterstitialChromeClient extends WebChromeClient {
   /**
    * Holds the loader only to reach its dialog, whose flags and views the other load callbacks
    * also use.
    */
   final InterstitialWebViewLoader task;

   InterstitialChromeClient(InterstitialWebViewLoader task) {
      this.task = task;
   }

   /**
    * Returning true tells WebView that this method supplies the new window, so resultMsg must be
    * sent with the transport already holding the popup.
    */
   public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
      // The popup is attached to the calling view and handed to the transport before the message
      // is sent. Its client is set only afterwards.
      WebView popup = new WebView(this.task.dialog.mContext);
      view.addView(popup);
      ((WebView.WebViewTransport)resultMsg.obj).setWebView(popup);
      resultMsg.sendToTarget();
      popup.setWebViewClient(new InterstitialPopupWebViewClient(this));
      return true;
   }

   // The ad script reports success or failure through console messages.
   public void onConsoleMessage(String message, int lineNumber, String sourceId) {
      LogPrint.d("!!!!! onConsoleMessage " + message + " of " + sourceId);
      // Failure is a syntax or reference error, or AdapterFailCallback with or without this script
      // number. Any message containing wp_json is never treated as failure.
      if(!message.contains("Uncaught SyntaxError:") && !message.contains("Uncaught ReferenceError:") && !message.equals("AdapterFailCallback_" + this.task.dialog.mScriptNo) && !message.equals("AdapterFailCallback") || message.contains("wp_json")) {
         // Success is reported once, guarded by isSuccess, and only while isFail is unset.
         if(message.equals("AdapterSuccessCallback_" + this.task.dialog.mScriptNo) && this.task.dialog.mInterstitialAdCallback != null && !this.task.dialog.isSuccess) {
            this.task.dialog.isSuccess = true;
            if(!this.task.dialog.isFail) {
               this.task.dialog.mInterstitialAdCallback.onLoadedAdInfo(true, "");
            }
         }

      } else {
         // Nothing happens here if the view is already gone or a failure was already reported.
         if(this.task.dialog.mWebview != null && !this.task.dialog.isFail) {
            this.task.dialog.mWebview.onPause();
            this.task.dialog.mTagetLayout.removeAllViews();
            boolean hasNext = false;
            // Without a mediation manager there is no next adapter, so hasNext stays false.
            if(this.task.dialog.mediationManager != null) {
               // When next() returns true, another adapter remains and no result is reported here.
               hasNext = this.task.dialog.mediationManager.next();
            }

            if(!hasNext && this.task.dialog.mInterstitialAdCallback != null) {
               // isFail is set before the listener runs, so any later failure report that checks
               // isFail is suppressed.
               this.task.dialog.setFail(true);
               this.task.dialog.mInterstitialAdCallback.onLoadedAdInfo(false, "No fill");
               return;
            }
         }

      }
   }
}
