/*
 * Prepares the dialog's ad WebView and starts the ad load, using the adapter type, script name and
 * cookie manager given at construction. It enables scripts, storage and multiple windows, and
 * installs InterstitialChromeClient plus an inline WebViewClient. It then loads the script at
 * once, unless no cookie holds the stored AUID; in that case it first loads the AUID page and
 * waits for onPageFinished. SSL errors, main-frame load errors and a missing WebView all lead to
 * one outcome: the layout is cleared and the mediation manager is asked for its next adapter, with
 * "No fill" reported when none remains. The isFail flag, shared with the other load callbacks,
 * keeps that report to one.
 */
package com.fennera.sdk;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fennera.manager.LogPrint;
import com.fennera.manager.SpManager;

/**
 * Configures the ad WebView and loads the ad script. adapterType "mbadapter" selects
 * loadFenneraScript, and any other value selects loadSSPScript.
 */
class InterstitialWebViewLoader implements Runnable {
   /**
    * The fields are fixed at construction, and the inline client reads adapterType and scriptName
    * later, when a page finishes.
    */
   final InterstitialDialog dialog;
   final String adapterType;
   final String scriptName;
   final CookieManager cookieManager;
   InterstitialWebViewLoader(InterstitialDialog dialog, String adapterType, String scriptName, CookieManager cookieManager) {
      this.dialog = dialog;
      this.adapterType = adapterType;
      this.scriptName = scriptName;
      this.cookieManager = cookieManager;
   }

   public void run() {
      // With no WebView, the next mediation adapter is tried. Only when none remains is the layout
      // cleared and failure considered.
      if(this.dialog.mWebview == null) {
         boolean hasNext = false;
         if(this.dialog.mediationManager != null) {
            hasNext = this.dialog.mediationManager.next();
         }

         // When next() returns true, the layout is left as it is and nothing is reported.
         if(!hasNext) {
            this.dialog.mTagetLayout.removeAllViews();
            if(this.dialog.mInterstitialAdCallback != null && !this.dialog.isFail) {
               this.dialog.setFail(true);
               this.dialog.mInterstitialAdCallback.onLoadedAdInfo(false, "No fill");
            }
         }

      } else {
         WebSettings settings = this.dialog.mWebview.getSettings();
         settings.setJavaScriptEnabled(true);
         settings.setAppCacheEnabled(true);
         settings.setBuiltInZoomControls(false);
         settings.setLoadsImagesAutomatically(true);
         // Together with setSupportMultipleWindows, this lets script-opened windows reach
         // onCreateWindow in the chrome client.
         settings.setJavaScriptCanOpenWindowsAutomatically(true);
         settings.setSupportMultipleWindows(true);
         // The database path is an app-private directory named "database".
         String databasePath = this.dialog.mContext.getDir("database", Context.MODE_PRIVATE).getPath();
         settings.setDatabaseEnabled(true);
         settings.setDatabasePath(databasePath);
         // The ad script's web storage depends on DOM storage, and without it localStorage is
         // unavailable.
         settings.setDomStorageEnabled(true);
         settings.setBlockNetworkLoads(false);
         // setMixedContentMode exists only from API 21.
         if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // MIXED_CONTENT_ALWAYS_ALLOW lets an HTTPS page load HTTP resources, which the default
            // mode on API 21 and later blocks.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
         }

         this.dialog.mWebview.setVerticalScrollBarEnabled(false);
         this.dialog.mWebview.setHorizontalScrollBarEnabled(false);
         this.dialog.mWebview.setBackgroundColor(Color.WHITE);
         // Swallow move events so the ad content cannot be scrolled.
         this.dialog.mWebview.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
               // Returning true consumes only ACTION_MOVE, so down and up events still reach the
               // WebView and taps keep working.
               return event.getAction() == MotionEvent.ACTION_MOVE;
            }
         });
         // The chrome client gets this loader so that it can reach the dialog and its flags.
         this.dialog.mWebview.setWebChromeClient(new InterstitialChromeClient(this));
         this.dialog.mWebview.setWebViewClient(new WebViewClient() {
            // Links in the main view open in an external activity, with the stored AUID appended
            // for the ad host. After a successful launch it returns true, so the WebView does not
            // load the URL.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
               Intent intent = new Intent(Intent.ACTION_VIEW);
               if(url.contains("adhost.example")) {
                  url = url + "&au_id=" + SpManager.getString(InterstitialWebViewLoader.this.dialog.mContext, "Key.AUID");
               }

               intent.setData(Uri.parse(url));
               intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

               try {
                  InterstitialWebViewLoader.this.dialog.mContext.startActivity(intent);
                  if(InterstitialWebViewLoader.this.dialog.mInterstitialAdCallback != null) {
                     InterstitialWebViewLoader.this.dialog.mInterstitialAdCallback.onClickEvent(Key.INTERSTITIAL_KEYCODE.ADCLICK);
                  }

                  if(InterstitialWebViewLoader.this.dialog.mWebview != null) {
                     InterstitialWebViewLoader.this.dialog.mWebview.onResume();
                     InterstitialWebViewLoader.this.dialog.mWebview.loadUrl("javascript:mixerClickFn();");
                  }

                  return true;
               } catch (ActivityNotFoundException e) {
                  // With no matching activity a chooser is started, and the superclass result then
                  // decides whether the WebView loads the URL itself.
                  InterstitialWebViewLoader.this.dialog.mContext.startActivity(Intent.createChooser(intent, "title"));
                  return super.shouldOverrideUrlLoading(view, url);
               }
            }

            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
               // Any certificate error cancels the load and abandons this ad: the view is paused,
               // the layout cleared and the next adapter tried. When a mediation manager exists,
               // isFail is set before next() is called.
               handler.cancel();
               LogPrint.d("!!!!!!!!!!!!!!!!!!!!!!! onReceivedSslError : ");
               if(InterstitialWebViewLoader.this.dialog.mWebview != null && !InterstitialWebViewLoader.this.dialog.isFail) {
                  InterstitialWebViewLoader.this.dialog.mWebview.onPause();
                  boolean hasNext = false;
                  InterstitialWebViewLoader.this.dialog.mTagetLayout.removeAllViews();
                  if(InterstitialWebViewLoader.this.dialog.mediationManager != null) {
                     // Once isFail is set here, every failure path that checks it skips its report
                     // for as long as the flag stays set.
                     InterstitialWebViewLoader.this.dialog.setFail(true);
                     hasNext = InterstitialWebViewLoader.this.dialog.mediationManager.next();
                  }

                  // setFail is called again here, which matters when no mediation manager exists,
                  // because isFail was not set above in that case.
                  if(!hasNext && InterstitialWebViewLoader.this.dialog.mInterstitialAdCallback != null) {
                     InterstitialWebViewLoader.this.dialog.setFail(true);
                     InterstitialWebViewLoader.this.dialog.mInterstitialAdCallback.onLoadedAdInfo(false, "No fill");
                  }
               }

            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
               // This two-argument overload with WebResourceRequest is called only from API 23
               // onward.
               super.onReceivedError(view, request, error);
               LogPrint.d("!!!!!!!!!!!!!!!!!!!!!!! onReceivedError : " + error.getDescription());
               LogPrint.d("!!!!!!!!!!!!!!!!!!!!!!! onReceivedError url : " + request.getUrl());
               LogPrint.d("!!!!!!!!!!!!!!!!!!!!!!! onReceivedError getErrorCode : " + error.getErrorCode());
               // ERROR_UNKNOWN and ERROR_UNSUPPORTED_SCHEME are ignored, as are subresource errors.
               // Any other code on the page itself abandons this ad.
               if(error.getErrorCode() != ERROR_UNKNOWN && error.getErrorCode() != ERROR_UNSUPPORTED_SCHEME && request.isForMainFrame()) {
                  // Once isFail is set, later errors change nothing.
                  if(InterstitialWebViewLoader.this.dialog.isFail) {
                     return;
                  }

                  if(InterstitialWebViewLoader.this.dialog.mWebview != null) {
                     // The failed page is replaced with a blank one and the view paused before the
                     // layout is cleared.
                     InterstitialWebViewLoader.this.dialog.mWebview.loadUrl("about:blank");
                     InterstitialWebViewLoader.this.dialog.mWebview.onPause();
                  }

                  if(InterstitialWebViewLoader.this.dialog.mTagetLayout != null) {
                     InterstitialWebViewLoader.this.dialog.mTagetLayout.removeAllViews();
                  }

                  boolean hasNext = false;
                  if(InterstitialWebViewLoader.this.dialog.mediationManager != null) {
                     hasNext = InterstitialWebViewLoader.this.dialog.mediationManager.next();
                  }

                  // When another adapter remains, no report is made and isFail stays unset here,
                  // so a later failure can still report.
                  if(!hasNext && InterstitialWebViewLoader.this.dialog.mInterstitialAdCallback != null) {
                     InterstitialWebViewLoader.this.dialog.setFail(true);
                     InterstitialWebViewLoader.this.dialog.mInterstitialAdCallback.onLoadedAdInfo(false, "No fill");
                  }
               }

            }

            public void onPageFinished(WebView view, String url) {
               // The AUID page finishing is the signal to load the script chosen by adapterType.
               // Any other finished page makes the hidden layout visible again.
               if(url.contains("/servlet/auid")) {
                  if(InterstitialWebViewLoader.this.adapterType.equals("mbadapter")) {
                     InterstitialWebViewLoader.this.dialog.loadFenneraScript(InterstitialWebViewLoader.this.scriptName);
                  } else {
                     InterstitialWebViewLoader.this.dialog.loadSSPScript(InterstitialWebViewLoader.this.scriptName);
                  }
               } else {
                  // The layout was made INVISIBLE before the AUID page loaded, and this undoes
                  // that for any other page.
                  InterstitialWebViewLoader.this.dialog.mTagetLayout.setVisibility(View.VISIBLE);
               }

            }
         });
         // setAcceptThirdPartyCookies exists only from API 21, so older versions keep their
         // default.
         if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.cookieManager.setAcceptThirdPartyCookies(this.dialog.mWebview, true);
         }

         // getCookie returns all cookies for the ad host as one string, and the check below looks
         // only for the AUID as a substring of it.
         String cookie = this.cookieManager.getCookie("https://adhost.example");
         String auid = SpManager.getString(this.dialog.mContext, "Key.AUID");
         // Without a matching AUID cookie, the AUID page is loaded first and the script follows in onPageFinished.
         if(TextUtils.isEmpty(cookie) || TextUtils.isEmpty(auid) || cookie != null && !cookie.contains(auid) || !cookie.contains(auid)) {
            // This branch runs for an empty cookie, an empty stored AUID, or a cookie "a=1" while
            // the AUID is "X9". A cookie "a=1; id=X9" skips it. The layout is hidden while the
            // AUID page loads so that page never shows.
            this.dialog.mTagetLayout.setVisibility(View.INVISIBLE);
            // The ADID from preferences is sent as the adid query parameter.
            String auidUrl = Url.DOMAIN_PROTOCOL + "www.adhost.example/servlet/auid" + "?adid=" + SpManager.getString(this.dialog.mContext, "Key.ADID");
            if(this.dialog.mWebview != null) {
               // The view is resumed before loading, since the failure paths above pause it.
               this.dialog.mWebview.onResume();
               this.dialog.mWebview.loadUrl(auidUrl);
            }
         } else if(this.adapterType.equals("mbadapter")) {
            // With a matching cookie the script loads at once, chosen by adapterType in the same
            // way as in onPageFinished.
            this.dialog.loadFenneraScript(this.scriptName);
         } else {
            this.dialog.loadSSPScript(this.scriptName);
         }

      }
   }
}
