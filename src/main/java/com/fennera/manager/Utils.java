/*
 * Static helpers used by the ad code. Most stand alone: size conversion, connectivity and package
 * checks, opening a link, posting an impression, reading the JSON bacon list and pinning a
 * shortcut. The two bacon-list readers expect a JSON object with a "data" array and never throw on
 * bad input. The network helpers return at once and finish on background threads.
 */
package com.fennera.manager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.TypedValue;

import com.fennera.sdk.ShortcutActivity;
import com.fennera.sdk.Url;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Helpers for the ad views: sizes, network and package checks, opening links, impressions, the
 * bacon list and home-screen shortcuts.
 */
public class Utils {

    public static int convertDpToPx(Context context, int dp) {
        // applyDimension multiplies by the display density and the result is rounded: 16 dp at
        // density 2.75 gives 44 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    public static boolean isConnectNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which reads as not
        // connected.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isPackageInstalled(String packageName, Context context) {
        try {
            // Only NameNotFoundException means the package is absent. Flag 0 asks for no extra
            // package details.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens url in a new task; a bacon click (isBacon) opens it in the search app bacon ads
     * require.
     */
    public static void getBrowserPackageName(Context context, String url, boolean isBacon) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets a context that is not an Activity start the activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (isBacon)
            intent.setPackage("com.nhn.android.search");
        context.startActivity(intent);
    }

    /**
     * Reports an ad view to Url.DOMAIN_PROTOCOL + url; the answer is only logged.
     */
    public static void sendAdImpression(Context context, String url, String increaseViewKey, String target, int count) {
        Map<String, String> params = new HashMap<>();
        params.put("increaseViewKey", increaseViewKey);
        params.put("target", target);
        params.put("count", String.valueOf(count));
        // The callbacks run on OkHttp's threads. Closing the response returns its connection to
        // the pool.
        FenneraHttpService.post(context, Url.DOMAIN_PROTOCOL + url, params, "").enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogPrint.d("API_AD_IMPRESSION ERROR", "error => " + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) {
                LogPrint.d("API_AD_IMPRESSION", response.message());
                response.close();
            }
        });
    }

    /**
     * The number of entries in the bacon list's "data" array, 0 when it has none or is no JSON.
     */
    public static int getBaconCount(String baconList) {
        try {
            JSONArray data = new JSONObject(baconList).optJSONArray("data");
            return data == null ? 0 : data.length();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * One random entry of the bacon list's "data" array as a JSON string, null when it has none.
     */
    public static String getRandomBacon(String baconList) {
        try {
            JSONArray data = new JSONObject(baconList).getJSONArray("data");
            // nextInt(length) picks an index in 0..length-1, and the length check avoids
            // nextInt(0), which throws. A missing data array or a non-object entry throws and
            // yields null.
            return data.length() < 1 ? null : data.getJSONObject(new Random().nextInt(data.length())).toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Asks the launcher to pin a shortcut named name that opens link through ShortcutActivity.
     * The icon is downloaded from iconUrl first; the app icon stands in when that fails. Pinning
     * needs API 26; below it nothing happens.
     */
    public static void makeShortCutAndShow(final Context context, final String name, final String iconUrl, final String link) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            return;
        // The icon download opens a network stream, which the main thread may not do, so the whole
        // shortcut is built on a fresh thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Icon icon = null;
                // try-with-resources closes the stream. An image that cannot be decoded gives a
                // null bitmap and falls back to the app icon, just like a download error.
                try (InputStream in = new URL(iconUrl).openStream()) {
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    if (bitmap != null)
                        icon = Icon.createWithBitmap(bitmap);
                } catch (Exception e) {
                    LogPrint.e("shortcut icon download failed", e);
                }
                if (icon == null)
                    icon = Icon.createWithResource(context, context.getApplicationInfo().icon);

                Intent intent = new Intent(context, ShortcutActivity.class);
                // ShortcutInfo rejects an intent without an action, so one is set here.
                intent.setAction(Intent.ACTION_VIEW);
                intent.putExtra("link", link);

                // The link is the shortcut id, so pinning the same link again reuses that id.
                ShortcutInfo info = new ShortcutInfo.Builder(context, link)
                        .setShortLabel(name)
                        .setIcon(icon)
                        .setIntent(intent)
                        .build();
                // No callback is passed, so success is not reported back, and the returned boolean
                // is not checked.
                context.getSystemService(ShortcutManager.class).requestPinShortcut(info, null);
            }
        }).start();
    }
}
