/*
 * Sets up the banner's script WebView and decides how to load the ad script. It inflates the
 * script layout into the main layout and configures JavaScript, storage, mixed content and
 * hardware rendering. It installs ScriptChromeClient and a WebViewClient that turns link taps into
 * outside intents and treats SSL and main-frame errors as failures that move mediation on. If the
 * ad network cookie already holds the stored AUID, it loads the script at once. Otherwise it first
 * loads the AUID servlet page, and onPageFinished loads the script once that page ends.
 */
package com.fennera.sdk;

import android.app.Activity;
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
import android.view.WindowManager;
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
 * WebView - script 로딩
 */
class WebViewLoader implements Runnable {

    final RectBannerView bannerView;
    /**
     * Chooses which banner method loads the script: "mbadapter" picks the mbadapter loader, any
     * other value picks loadSSPScript.
     */
    final String adapterType;
    final String scriptUrl;
    /**
     * Used to accept third-party cookies for this WebView and to read the ad network cookie for
     * the AUID check.
     */
    final CookieManager cookieManager;

    WebViewLoader(RectBannerView bannerView, String adapterType, String scriptUrl, CookieManager cookieManager) {
        this.bannerView = bannerView;
        this.adapterType = adapterType;
        this.scriptUrl = scriptUrl;
        this.cookieManager = cookieManager;
    }

    @Override
    public void run() {

        // Inflating attaches the layout to mMainLayout, so the WebView is then looked up by id
        // inside it.
        View.inflate(bannerView.mContext, R.layout.banner_script_layout, bannerView.mMainLayout);
        bannerView.mWebview = bannerView.mMainLayout.findViewById(R.id.webview);

        // Without a WebView the loader moves to the next mediation entry. Only when none is left
        // does it clear the layout and report "No fill".
        if (bannerView.mWebview == null) {
            boolean isNext = (bannerView.mediationManager != null) &&
                bannerView.mediationManager.next();

            if (!isNext) {
                bannerView.mMainLayout.removeAllViews();

                if (bannerView.mIBannerAdCallback != null) {
                    bannerView.mIBannerAdCallback.onLoadedAdInfo(false, "No fill");
                }
                if (bannerView.mIBannerAdParamCallback != null) {
                    bannerView.mIBannerAdParamCallback.onLoadedAdInfo(false, "No fill");
                }
            }
            return;
        }

        WebSettings websettings = bannerView.mWebview.getSettings();
        websettings.setJavaScriptEnabled(true);
        websettings.setBuiltInZoomControls(false);
        // Automatic window opening together with multiple-window support lets the page's popup
        // requests reach ScriptChromeClient.onCreateWindow.
        websettings.setJavaScriptCanOpenWindowsAutomatically(true);
        websettings.setSupportMultipleWindows(true);
        String databasepath = bannerView.mContext.getDir("database", Context.MODE_PRIVATE).getPath();
        websettings.setDatabaseEnabled(true);
        websettings.setDatabasePath(databasepath);
        websettings.setDomStorageEnabled(true);
        websettings.setBlockNetworkLoads(false);

        // Https의 경우 http 이미지 호출 가능하도록
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            websettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            bannerView.mWebview.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        else {
            bannerView.mWebview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // Hardware acceleration is also requested on the host window when the context is an
        // Activity; any other context skips this.
        if (bannerView.mContext instanceof Activity) {
            ((Activity) bannerView.mContext).getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
            );
        }

        bannerView.mWebview.setVerticalScrollBarEnabled(false);
        bannerView.mWebview.setHorizontalScrollBarEnabled(false);
        bannerView.mWebview.setBackgroundColor(Color.TRANSPARENT);

        // The drawing cache is enabled only in color-extraction mode, the same mode in which
        // onPageFinished calls drawScriptBg.
        if (bannerView.isExtractColor) bannerView.mWebview.setDrawingCacheEnabled(true);

        bannerView.mWebview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true for ACTION_MOVE consumes drags, so the banner content cannot be
                // scrolled, while other touch actions still reach the WebView.
                return (event.getAction() == MotionEvent.ACTION_MOVE);
            }
        });

        bannerView.mWebview.setWebChromeClient(new ScriptChromeClient(this));
        bannerView.mWebview.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Each navigation started by the page is sent out as an ACTION_VIEW intent. A
                // launch that succeeds counts as a click and returns true, so the WebView stays on
                // the ad.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                if (url.contains("adnetwork.example")) {
                    url += "&au_id=" + SpManager.getString(bannerView.mContext, "Key.AUID");
                }

                intent.setData(Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    bannerView.mContext.startActivity(intent);
                    if (bannerView.mIBannerAdCallback != null) {
                        bannerView.mIBannerAdCallback.onAdClicked();
                    }
                    if (bannerView.mIBannerAdParamCallback != null) {
                        bannerView.mIBannerAdParamCallback.onAdClicked("", "");
                    }
                    if (bannerView.mWebview != null) {
                        bannerView.mWebview.onResume();
                        bannerView.mWebview.loadUrl("javascript:mixerClickFn();");
                    }
                    return true;
                } catch (ActivityNotFoundException e) {
                    Intent dialogIntent = Intent.createChooser(intent, "title");
                    bannerView.mContext.startActivity(dialogIntent);
                    // The default WebViewClient returns false here, so after the chooser the
                    // WebView also loads the URL itself.
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }

            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

                handler.cancel(); // SSL 에러 시 로딩 취소

                LogPrint.d("!!!!!!!!!!!!!!!!!!!!!!! onReceivedSslError : ");
                // After cancelling, the failure is handled once: isFail blocks repeats, and the
                // WebView is paused and removed. Mediation then moves on, with "No fill" reported
                // only when no entry is left.
                if (bannerView.mWebview == null) return;
                if (bannerView.isFail) return;
                bannerView.mWebview.onPause();
                bannerView.mMainLayout.removeAllViews();
                bannerView.isFail = true;
                boolean isNext = (bannerView.mediationManager != null) &&
                    bannerView.mediationManager.next();

                if (!isNext) {
                    if (bannerView.mIBannerAdCallback != null) {
                        bannerView.mIBannerAdCallback.onLoadedAdInfo(false, "No fill");
                    }
                    if (bannerView.mIBannerAdParamCallback != null) {
                        bannerView.mIBannerAdParamCallback.onLoadedAdInfo(false, "No fill");
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                LogPrint.d("!!!!!!!!!!!!!!!!!!!!!!! onReceivedError : " + error.getDescription());
                LogPrint.d("!!!!!!!!!!!!!!!!!!!!!!! onReceivedError url : " + request.getUrl());
                // ERROR_UNKNOWN and ERROR_UNSUPPORTED_SCHEME are ignored, as is any error after a
                // failure or on a subresource.
                if ((error.getErrorCode() == ERROR_UNKNOWN || error.getErrorCode() == ERROR_UNSUPPORTED_SCHEME) || bannerView.isFail || !request.isForMainFrame()) return;

                // The main frame is blanked and paused before the views are removed.
                if (bannerView.mWebview != null) {
                    bannerView.mWebview.loadUrl("about:blank");
                    bannerView.mWebview.onPause();
                }

                if (bannerView.mMainLayout != null) {
                    bannerView.mMainLayout.removeAllViews();
                }

                boolean isNext = (bannerView.mediationManager != null) &&
                    bannerView.mediationManager.next();

                // Unlike the SSL path, isFail is set only when no next mediation entry exists, so
                // an error while the next entry loads is still handled.
                if (!isNext) {
                    bannerView.isFail = true;
                    if (bannerView.mIBannerAdCallback != null) {
                        bannerView.mIBannerAdCallback.onLoadedAdInfo(false, "No fill");
                    }
                    if (bannerView.mIBannerAdParamCallback != null) {
                        bannerView.mIBannerAdParamCallback.onLoadedAdInfo(false, "No fill");
                    }
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The AUID servlet page is the cookie step started at the end of run(); when it
                // finishes, the script is loaded with the loader picked by adapterType.
                if (url.contains("/servlet/auid")) {
                    if (adapterType.equals("mbadapter")) {
                        bannerView.loadFenneraScript(scriptUrl);
                    }
                    else {
                        bannerView.loadSSPScript(scriptUrl);
                    }
                }
                else if (bannerView.isExtractColor) {
                    bannerView.drawCount = 0;
                    bannerView.drawScriptBg(view);
                }
                else {
                    bannerView.mMainLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        // cookie sync 작업
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Third-party cookies are accepted for this WebView on Lollipop and later.
            cookieManager.setAcceptThirdPartyCookies(bannerView.mWebview, true);
        }

        String cookies = cookieManager.getCookie("https://adnetwork.example");
        String auid = SpManager.getString(bannerView.mContext, "Key.AUID");
        // The script loads at once only when the ad network cookie string and the stored AUID are
        // both non-empty and the cookie contains the AUID. For example, an AUID "a1" with a cookie
        // string holding "a1" skips the servlet step.
        if (!TextUtils.isEmpty(cookies) && !TextUtils.isEmpty(auid) &&
          (cookies == null || cookies.contains(auid))
        ) {
            if (adapterType.equals("mbadapter")) {
                bannerView.loadFenneraScript(scriptUrl);
            }
            else {
                bannerView.loadSSPScript(scriptUrl);
            }
        }
        else {
            // The main layout is hidden while the servlet page loads; onPageFinished later makes
            // it visible for other pages when color extraction is off.
            bannerView.mMainLayout.setVisibility(View.INVISIBLE);

            // The servlet URL carries the stored ADID as its only query parameter.
            String url = Url.DOMAIN_PROTOCOL + "www.adnetwork.example/servlet/auid" +
                "?adid=" + SpManager.getString(bannerView.mContext, "Key.ADID");
            if (bannerView.mWebview != null) {
                bannerView.mWebview.onResume();
                bannerView.mWebview.loadUrl(url);
            }
        }
    }
}
