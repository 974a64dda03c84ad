/*
 * Handles navigation in the popup WebViews that InterstitialChromeClient creates, and reaches the
 * dialog through the chrome client and its loader. Each URL becomes an ACTION_VIEW intent launched
 * as a new task. A successful launch also reports a click and calls mixerClickFn in the main ad
 * view.
 */
package com.fennera.sdk;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fennera.manager.SpManager;

/**
 * Client for popup windows created by onCreateWindow. Every navigation is handed to an external
 * activity instead of loading in the popup.
 */
class InterstitialPopupWebViewClient extends WebViewClient {
   final InterstitialChromeClient chromeClient;

   InterstitialPopupWebViewClient(InterstitialChromeClient chromeClient) {
      this.chromeClient = chromeClient;
   }

   public boolean shouldOverrideUrlLoading(WebView view, String url) {
      Intent intent = new Intent(Intent.ACTION_VIEW);
      // For the ad host, the stored AUID is appended with "&", which assumes the URL already
      // carries a query string.
      if(url.contains("adhost.example")) {
         url = url + "&au_id=" + SpManager.getString(this.chromeClient.task.dialog.mContext, "Key.AUID");
      }

      intent.setData(Uri.parse(url));
      // Starting an activity from a context that is not an Activity requires
      // FLAG_ACTIVITY_NEW_TASK, so with this flag the launch works whatever kind of context
      // mContext is.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

      try {
         this.chromeClient.task.dialog.mContext.startActivity(intent);
         if(this.chromeClient.task.dialog.mInterstitialAdCallback != null) {
            this.chromeClient.task.dialog.mInterstitialAdCallback.onClickEvent(Key.INTERSTITIAL_KEYCODE.ADCLICK);
         }

         if(this.chromeClient.task.dialog.mWebview != null) {
            // onResume comes before loadUrl, so the script call goes to a resumed view.
            this.chromeClient.task.dialog.mWebview.onResume();
            this.chromeClient.task.dialog.mWebview.loadUrl("javascript:mixerClickFn();");
         }
      } catch (ActivityNotFoundException e) {
         // With no matching activity a chooser is started instead, and the click callback and
         // mixerClickFn are skipped.
         this.chromeClient.task.dialog.mContext.startActivity(Intent.createChooser(intent, "Title"));
      }

      // This runs after either launch path. For the linfo page, the main WebView steps back one
      // page.
      if(this.chromeClient.task.dialog.mWebview != null && url.contains("//img.adcdn.example/ad/linfo.php")) {
         // goBack acts on the main ad view, not on the popup that received this URL.
         this.chromeClient.task.dialog.mWebview.goBack();
      }

      // Always true, so the popup never loads the URL itself.
      return true;
   }
}
