/*
 * Handles navigation in a popup WebView made by ScriptChromeClient by sending each URL out as an
 * ACTION_VIEW intent instead of loading it in the popup. A launch that succeeds counts as an ad
 * click for both callbacks and runs the page's click function in the banner WebView. If no
 * activity matches, a chooser is started instead.
 */
package com.fennera.sdk;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fennera.manager.SpManager;

/**
 * 팝업 웹뷰 url 로딩
 */
class PopupWebViewClient extends WebViewClient {

    final ScriptChromeClient chromeClient;

    PopupWebViewClient(ScriptChromeClient chromeClient) {
        this.chromeClient = chromeClient;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);

        if (url.contains("adnetwork.example")) {
            // For ad network links the stored AUID is appended after "&", so such URLs are
            // expected to carry a query string already.
            url += "&au_id=" + SpManager.getString(chromeClient.loader.bannerView.mContext, "Key.AUID");
        }

        intent.setData(Uri.parse(url));
        // NEW_TASK is needed to start an activity from a context that may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            chromeClient.loader.bannerView.mContext.startActivity(intent);
            if (chromeClient.loader.bannerView.mIBannerAdCallback != null) {
                chromeClient.loader.bannerView.mIBannerAdCallback.onAdClicked();
            }
            if (chromeClient.loader.bannerView.mIBannerAdParamCallback != null) {
                chromeClient.loader.bannerView.mIBannerAdParamCallback.onAdClicked("", "");
            }
            if (chromeClient.loader.bannerView.mWebview != null) {
                chromeClient.loader.bannerView.mWebview.onResume();
                chromeClient.loader.bannerView.mWebview.loadUrl("javascript:mixerClickFn();");
            }
        } catch (ActivityNotFoundException e) {
            Intent dialogIntent = Intent.createChooser(intent, "title");
            chromeClient.loader.bannerView.mContext.startActivity(dialogIntent);
        }

        // For this one info link the banner WebView also steps back in its history.
        if (chromeClient.loader.bannerView.mWebview != null && url.contains("//img.adserver.example/ad/linfo.php")) {
            chromeClient.loader.bannerView.mWebview.goBack();
        }
        // Returning true keeps the popup from loading the URL itself.
        return true;
    }
}
