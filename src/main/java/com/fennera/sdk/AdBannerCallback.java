/*
 * Routes the result of the banner request started by CommonUtils.getFenneraAdData to the caller's
 * iFenneraCommonAdCallback. A transport failure replays the ad unit's cached mediation list
 * through CachedAdRunnable if one is stored, and otherwise reports the exception through
 * ErrorRunnable; both are posted to the main looper. An unsuccessful or bodiless response posts
 * NoNetworkRunnable. A usable body goes to CommonUtils.processAdData on the thread that delivered
 * the response. The fields are package-private so these runnables can reuse the request settings.
 */
package com.fennera.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import com.fennera.manager.LogPrint;
import com.fennera.manager.SpManager;
import com.fennera.sdk.callback.iFenneraCommonAdCallback;

import java.io.IOException;

final class AdBannerCallback implements Callback {
    final String adUnitId;
    final iFenneraCommonAdCallback callback;
    final Context context;
    final int imageLimit;
    final boolean allAds;
    final boolean mediationEnabled;

    AdBannerCallback(final Context context, final String adUnitId, final boolean isAllAds, final int imageLimit, final boolean mediationFlag, final iFenneraCommonAdCallback callback){
        this.context = context;
        this.adUnitId = adUnitId;
        this.allAds = isAllAds;
        this.imageLimit = imageLimit;
        this.mediationEnabled = mediationFlag;
        this.callback = callback;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        LogPrint.d("API_MOBILE_BANNER ERROR", "error => " + e.toString());

        // The key is the fixed prefix plus the ad unit id, the same key processAdData writes when
        // a mediation list holds other networks.
        String medInfoData = SpManager.getString(context, "Key.MEDIATION_INFO_ARRAY" + adUnitId);
        if (!TextUtils.isEmpty(medInfoData))
            new Handler(Looper.getMainLooper()).post(new CachedAdRunnable(this, medInfoData));
        else
            new Handler(Looper.getMainLooper()).post(new ErrorRunnable(this, e));
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (response == null || !response.isSuccessful() || response.body() == null) {
            if (response != null) response.close();
            new Handler(Looper.getMainLooper()).post(new NoNetworkRunnable(this));
            return;
        }

        // The body is read fully into a string before the response is closed, and every path
        // closes it.
        String adData = response.body().string();
        LogPrint.d("getFenneraAdData data : " + adData);
        response.close();

        CommonUtils.processAdData(context, adData, adUnitId, allAds, imageLimit, mediationEnabled, callback);
    }
}
