package com.fennera.sdk;

import android.text.TextUtils;
import android.view.View;

import com.fennera.db.BaconDB;
import com.fennera.manager.LogPrint;
import com.fennera.manager.Utils;

class RectClickListener implements View.OnClickListener {
    final RectClick click;

    RectClickListener(RectClick bannerClick) {
        click = bannerClick;
    }

    @Override
    public void onClick(View v) {
        LogPrint.d("landing url : " + click.landingUrl);
        // A click within 1000 ms of the last accepted click on this view is dropped. For example,
        // clicks at 0 and 800 ms count once, while a click at 1200 ms counts again.
        long curClickTime = System.currentTimeMillis();
        if (curClickTime - click.view.mClickedTime < 1000) {
            LogPrint.d("ad double click !!!");
            return;
        }
        // Only accepted clicks move the timestamp, so the window counts from the last accepted
        // click.
        click.view.mClickedTime = curClickTime;
        if (click.isShortcut) {
            try {
                String imgUrl = click.adJson.optString("site_icon");
                // The icon falls back in order: site_icon if it contains ".png", then
                // mimg_250_250, then img.
                if (!imgUrl.contains(".png")) {
                    imgUrl = click.adJson.optString("mimg_250_250");
                    if (TextUtils.isEmpty(imgUrl))
                        imgUrl = click.adJson.optString("img");
                }
                // If any step in this block throws, the remaining steps are skipped, the listeners
                // get no click event, and the error is only printed.
                Utils.makeShortCutAndShow(click.view.mContext, click.shortcutName, imgUrl, click.shortcutParam);
                new BaconDB(click.view.mContext).insertInstallIcon(click.shortcutName, click.installIconUrl);
                Utils.getBrowserPackageName(click.view.mContext, click.landingUrl, true);
                if (click.view.mIBannerAdCallback != null)
                    click.view.mIBannerAdCallback.onAdClicked();
                if (click.view.mIBannerAdParamCallback != null)
                    click.view.mIBannerAdParamCallback.onAdClicked(click.clickParamFirst, click.clickParamSecond);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Utils.getBrowserPackageName(click.view.mContext, click.landingUrl, false);
            if (click.view.mIBannerAdCallback != null)
                click.view.mIBannerAdCallback.onAdClicked();
            if (click.view.mIBannerAdParamCallback != null)
                click.view.mIBannerAdParamCallback.onAdClicked(click.clickParamFirst, click.clickParamSecond);
        }
    }
}
