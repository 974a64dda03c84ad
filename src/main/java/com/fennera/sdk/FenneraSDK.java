/*
 * Holds the SDK's single instance and its start-up steps. init replaces the static instance,
 * stores the media code read from the manifest, and passes the instance to CommonUtils.getAdId.
 * onConnectGetAUID_API asks the server for an AUID for the stored ad id and saves the reply in
 * SpManager.
 */
package com.fennera.sdk;

import android.content.Context;

import com.fennera.manager.FenneraHttpService;
import com.fennera.manager.LogPrint;
import com.fennera.manager.SpManager;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's start. The app calls init() once; the ad views and dialogs wait until get() answers.
 */
public class FenneraSDK {
    /**
     * Written by init and read by get, both synchronized on the class.
     */
    private static FenneraSDK sInstance;

    private final Context mContext;

    private FenneraSDK(Context context) {
        // Holding the application context means the static instance never keeps an Activity alive.
        mContext = context.getApplicationContext();
    }

    /**
     * Stores the app's media code from its manifest meta-data, then fetches the ad id and the AUID.
     */
    public static synchronized FenneraSDK init(Context context) {
        // Each call builds a new instance, so a repeated init replaces the old one rather than
        // returning it.
        sInstance = new FenneraSDK(context);
        SpManager.setString(context, Key.META_DATA_MEDIA_CODE, CommonUtils.getMetaData(context, Key.META_DATA_MEDIA_CODE));
        CommonUtils.getAdId(sInstance.mContext, sInstance);
        return sInstance;
    }

    /**
     * The started SDK, or null before init().
     */
    public static synchronized FenneraSDK get(Context context) {
        // The context argument is ignored.
        return sInstance;
    }

    /**
     * Asks the ad server for this device's AUID with the stored ad id, and stores the answer.
     */
    void onConnectGetAUID_API() {
        Map<String, String> params = new HashMap<>();
        params.put("adid", SpManager.getString(mContext, Key.ADID));
        FenneraHttpService.get(mContext, Url.DOMAIN_PROTOCOL + "www.mediacategory.com/servlet/auid", params)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        LogPrint.d("AUID ERROR", "error => " + e.toString());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful() && response.body() != null) {
                            // Only a successful response with a body is stored, trimmed of
                            // surrounding whitespace. Any other answer leaves the earlier AUID in
                            // place.
                            SpManager.setString(mContext, Key.AUID, response.body().string().trim());
                        }
                        response.close();
                    }
                });
    }
}
