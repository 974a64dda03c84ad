/*
 * Handles a click on a rectangular banner ad. Clicks within a second of the last accepted one are
 * ignored. An accepted click either installs a shortcut, records it and opens the landing URL, or
 * simply opens the URL, and is then reported to both listeners. The last-click time is kept on the
 * shared banner, so clicks made through any task of that banner share one debounce window.
 */
package com.fennera.sdk;

import android.text.TextUtils;
import android.view.View;

import com.fennera.db.BaconDB;
import com.fennera.manager.LogPrint;
import com.fennera.manager.Utils;

class RectClickListener implements View.OnClickListener {
    final RectBannerAdViewTask task;

    RectClickListener(RectBannerAdViewTask task) {
        this.task = task;
    }

    @Override
    public void onClick(View v) {
        LogPrint.d("landing url : " + task.url);
        long curClickTime = System.currentTimeMillis();
        // With the last accepted click at 5000 ms, a click at 5800 ms gives 800 < 1000 and is
        // dropped; a click at 6000 ms passes.
        if (curClickTime - task.banner.mClickedTime < 1000) {
            LogPrint.d("ad double click !!!");
            return;
        }
        // Only accepted clicks update the time, so in a burst of rapid taps one gets through a
        // full second after the first.
        task.banner.mClickedTime = curClickTime;
        if (task.isTranslate) {
            try {
                // site_icon is used if it contains ".png"; otherwise mimg_250_250, then img if
                // that is empty. optString gives "" for a missing key, so a missing site_icon
                // falls through.
                String imgUrl = task.data.optString("site_icon");
                if (!imgUrl.contains(".png")) {
                    imgUrl = task.data.optString("mimg_250_250");
                    if (TextUtils.isEmpty(imgUrl))
                        imgUrl = task.data.optString("img");
                }
                Utils.makeShortCutAndShow(task.banner.mContext, task.siteName, imgUrl, task.drcLink);
                new BaconDB(task.banner.mContext).insertInstallIcon(task.siteName, task.siteUrl);
                Utils.getBrowserPackageName(task.banner.mContext, task.url, true);
                if (task.banner.mIBannerAdCallback != null)
                    task.banner.mIBannerAdCallback.onAdClicked();
                if (task.banner.mIBannerAdParamCallback != null)
                    task.banner.mIBannerAdParamCallback.onAdClicked(task.siteCode, task.pcode);
            } catch (Exception e) {
                // An exception stops the remaining steps, so the browser may not open and the
                // listeners may not be told.
                e.printStackTrace();
            }
        } else {
            // Same browser call, but with false, and with no shortcut or database record.
            Utils.getBrowserPackageName(task.banner.mContext, task.url, false);
            if (task.banner.mIBannerAdCallback != null)
                task.banner.mIBannerAdCallback.onAdClicked();
            if (task.banner.mIBannerAdParamCallback != null)
                task.banner.mIBannerAdParamCallback.onAdClicked(task.siteCode, task.pcode);
        }
    }
}
