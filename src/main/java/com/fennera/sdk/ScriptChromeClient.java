/*
 * Chrome client for the banner's script WebView. It answers requests to open a window with a child
 * WebView whose PopupWebViewClient hands URLs to outside apps. It reads the page's console output
 * as a signal channel. Syntax or reference errors and adapter fail messages mark the banner failed
 * and schedule the next mediation step. The matching adapter success message reports a loaded ad.
 */
package com.fennera.sdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 팝업 웹뷰 오픈 설정
 */
class ScriptChromeClient extends WebChromeClient {

    final WebViewLoader loader;

    ScriptChromeClient(WebViewLoader loader) {
        this.loader = loader;
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {

        WebView newwebview = new WebView(loader.bannerView.mContext);
        // The child WebView is attached to the calling view and handed back through the transport
        // object; sending the message finishes the window creation.
        view.addView(newwebview);
        ((WebView.WebViewTransport) resultMsg.obj).setWebView(newwebview);
        resultMsg.sendToTarget();
        newwebview.setWebViewClient(new PopupWebViewClient(this));
        return true;
    }

    @Override
    public void onConsoleMessage(String message, int lineNumber, String sourceID) {
        // A message containing wp_json never counts as a failure, even with an error text in it. A
        // fail message matches either the plain name or the name with the current script number
        // appended.
        if (((message.contains("Uncaught SyntaxError:") || message.contains("Uncaught ReferenceError:")) ||
            (message.equals("AdapterFailCallback_" + loader.bannerView.mScriptNo) || message.equals("AdapterFailCallback")) ) &&
            !message.contains("wp_json")
        ) {
            if (loader.bannerView.mWebview == null) return;

            // isFail stops a second failure message from being handled for the same load; the next
            // mediation step then runs 500 ms later on the main looper.
            if (loader.bannerView.isFail) return;
            loader.bannerView.mWebview.onPause();
            loader.bannerView.mMainLayout.removeAllViews();
            loader.bannerView.isFail = true;
            new Handler(Looper.getMainLooper()).postDelayed(new FailNextRunnable(this), 500);
        } else {
            if (message.equals("AdapterSuccessCallback_" + loader.bannerView.mScriptNo) && loader.bannerView.mWebview != null) {
                if (loader.bannerView.mIBannerAdCallback != null) {
                    loader.bannerView.mIBannerAdCallback.onLoadedAdInfo(true, "");
                }

                if (loader.bannerView.mIBannerAdParamCallback != null) {
                    loader.bannerView.mIBannerAdParamCallback.onLoadedAdInfo(true, "");
                }
            }
        }
    }
}
