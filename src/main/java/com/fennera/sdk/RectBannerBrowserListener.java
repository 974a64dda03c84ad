package com.fennera.sdk;

import android.view.View;

import com.fennera.manager.Utils;

class RectBannerBrowserListener implements View.OnClickListener {
    final RectBannerAdViewTask task;

    RectBannerBrowserListener(RectBannerAdViewTask task) {
        this.task = task;
    }

    @Override
    public void onClick(View v) {
        // This opens fenneraInfo through the browser helper. The click is not reported to the
        // listeners.
        Utils.getBrowserPackageName(task.banner.mContext, task.banner.fenneraInfo, false);
    }
}
