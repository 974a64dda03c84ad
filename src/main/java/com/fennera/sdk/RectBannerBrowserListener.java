package com.fennera.sdk;

import android.view.View;

import com.fennera.manager.Utils;

class RectBannerBrowserListener implements View.OnClickListener {
    final RectBannerView$t click;

    RectBannerBrowserListener(RectBannerView$t bannerClick) {
        click = bannerClick;
    }

    @Override
    public void onClick(View v) {
        // This opens fenneraInfo through the browser helper. The click is not reported to the
        // listeners.
        Utils.getBrowserPackageName(click.banner.mContext, click.banner.fenneraInfo, false);
    }
}
