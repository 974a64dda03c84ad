package com.fennera.sdk;

import android.text.TextUtils;
import android.view.View;

import com.fennera.db.BaconDB;
import com.fennera.manager.LogPrint;
import com.fennera.manager.Utils;

class RectClickListener implements View.OnClickListener {
    final RectBannerView$t click;

    RectClickListener(RectBannerView$t bannerClick) {
        click = bannerClick;
    }

    @Override
    public void onClick(View v) {
        LogPrint.d("landing url : " + click.url);
        // A click within 1000 ms of the last accepted click on this view is dropped. For example,
        // clicks at 0 and 800 ms count once, while a click at 1200 ms counts again.
        long curClickTime = System.currentTimeMillis();
        if (curClickTime - click.banner.mClickedTime < 1000) {
            LogPrint.d("ad double click !!!");
            return;
        }
        // Only accepted clicks move the timestamp, so the window counts from the last accepted
        // click.
        click.banner.mClickedTime = curClickTime;
        if (click.isTranslate) {
            try {
                String imgUrl = click.data.optString("site_icon");
                // The icon falls back in order: site_icon if it contains ".png", then
                // mimg_250_250, then img.
                if (!imgUrl.contains(".png")) {
                    imgUrl = click.data.optString("mimg_250_250");
                    if (TextUtils.isEmpty(imgUrl))
                        imgUrl = click.data.optString("img");
                }
                // If any step in this block throws, the remaining steps are skipped, the listeners
                // get no click event, and the error is only printed.
                Utils.makeShortCutAndShow(click.banner.mContext, click.extraH, imgUrl, click.extraI);
                new BaconDB(click.banner.mContext).insertInstallIcon(click.extraH, click.extraJ);
                Utils.getBrowserPackageName(click.banner.mContext, click.url, true);
                if (click.banner.mIBannerAdCallback != null)
                    click.banner.mIBannerAdCallback.onAdClicked();
                if (click.banner.mIBannerAdParamCallback != null)
                    click.banner.mIBannerAdParamCallback.onAdClicked(click.apFrequency, click.adType);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Utils.getBrowserPackageName(click.banner.mContext, click.url, false);
            if (click.banner.mIBannerAdCallback != null)
                click.banner.mIBannerAdCallback.onAdClicked();
            if (click.banner.mIBannerAdParamCallback != null)
                click.banner.mIBannerAdParamCallback.onAdClicked(click.apFrequency, click.adType);
        }
    }
}
