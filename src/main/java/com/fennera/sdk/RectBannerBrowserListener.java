package com.fennera.sdk;

import android.view.View;

import com.fennera.manager.Utils;

class RectBannerBrowserListener implements View.OnClickListener {
    final RectClick click;

    RectBannerBrowserListener(RectClick bannerClick) {
        click = bannerClick;
    }

    @Override
    public void onClick(View v) {
        // This opens fenneraInfo through the browser helper. The click is not reported to the
        // listeners.
        Utils.getBrowserPackageName(click.view.mContext, click.view.fenneraInfo, false);
    }
}
