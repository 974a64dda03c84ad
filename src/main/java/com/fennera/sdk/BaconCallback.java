/*
 * Handles the HTTP response for the bacon URL list. A failure, an unsuccessful or bodiless
 * response, or an exception while reading reports a failed load with "No fill" to whichever of the
 * banner's two callbacks are set. On a non-empty body it stores the text and the current time in
 * shared preferences. It then posts a BaconLoadRunnable to the main looper, and the banner loads
 * the bacon ad from there.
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
 * 베이컨 url 리스트 응답 처리
 */
class BaconCallback implements Callback {

    final RectBannerView bannerView;

    BaconCallback(RectBannerView bannerView) {
        this.bannerView = bannerView;
    }

    @Override
    public void onFailure(final Call call, final IOException e) {
        // A network failure reports "No fill" to both callbacks, like a bad response.
        LogPrint.d("API_FENNERA_BACON_URL_LIST ERROR", "error => " + e.toString());
        if (bannerView.mIBannerAdCallback != null) bannerView.mIBannerAdCallback.onLoadedAdInfo(false, "No fill");
        if (bannerView.mIBannerAdParamCallback != null) bannerView.mIBannerAdParamCallback.onLoadedAdInfo(false, "No fill");
    }

    @Override
    public void onResponse(final Call call, final Response response) {
        // The response is closed before the early return so its connection is released; a null
        // response has nothing to close.
        if (response == null || !response.isSuccessful() || response.body() == null) {
            LogPrint.d("API_FENNERA_BACON_URL_LIST ERROR", "error => " + (response != null ? response.message() : ""));
            if (response != null) response.close();
            if (bannerView.mIBannerAdCallback != null) bannerView.mIBannerAdCallback.onLoadedAdInfo(false, "No fill");
            if (bannerView.mIBannerAdParamCallback != null) bannerView.mIBannerAdParamCallback.onLoadedAdInfo(false, "No fill");
            return;
        }

        try {
            LogPrint.d("call API_FENNERA_BACON_URL_LIST");
            // The body is read into a string in full and the response closed right after, since
            // everything later works only on the string.
            String bodyData = response.body().string();
            response.close();
            // An empty body ends here: nothing is saved, no load is posted and neither callback is
            // told.
            if (!TextUtils.isEmpty(bodyData)) {
                SpManager.setString(bannerView.mContext, "Key.BACON_URL_LIST_DATA", bodyData);
                SpManager.setLong(bannerView.mContext, "Key.BACON_LIST_DOWNLOAD_SAVE_TIME", System.currentTimeMillis());
                // Posting to the main looper moves loadBaconAd off OkHttp's callback thread onto
                // the main thread.
                new Handler(Looper.getMainLooper()).post(new BaconLoadRunnable(this));
            }
        }
        catch (Exception e) {
            LogPrint.d("API_FENNERA_BACON_URL_LIST ERROR", "error => " + e.toString());
            if (bannerView.mIBannerAdCallback != null) bannerView.mIBannerAdCallback.onLoadedAdInfo(false, "No fill");
            if (bannerView.mIBannerAdParamCallback != null) bannerView.mIBannerAdParamCallback.onLoadedAdInfo(false, "No fill");
        }
    }
}
