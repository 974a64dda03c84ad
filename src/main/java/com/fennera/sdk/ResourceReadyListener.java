/*
 * Image-load listener for the banner that does nothing when a load fails. When an image is ready,
 * it marks the banner's listener flag as called. For the "partnerapp" media code, with an image
 * view present, it registers a LayoutSizeListener to fit the view to the drawable's ratio after
 * layout. The intrinsic size is read now because the layout listener receives only the two
 * numbers, not the drawable.
 */
package com.fennera.sdk;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.imgmodule.load.DataSource;
import com.imgmodule.load.engine.ImageModuleException;
import com.imgmodule.request.RequestListener;
import com.imgmodule.request.target.Target;
import com.fennera.manager.SpManager;

/**
 * 배너 이미지 load 리스너
 */
class ResourceReadyListener implements RequestListener<Drawable> {

    final RectBannerView bannerView;

    ResourceReadyListener(RectBannerView bannerView) {
        this.bannerView = bannerView;
    }

    @Override
    public boolean onLoadFailed(@Nullable ImageModuleException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

        bannerView.isCallListner = true;

        if (TextUtils.equals(SpManager.getString(bannerView.mContext, "com.fennera.sdk.MediaCode"), "partnerapp") &&
            bannerView.mContentIv != null
        ) {
            int drawableHeight = resource.getIntrinsicHeight();
            int drawableWidth = resource.getIntrinsicWidth();

            bannerView.mContentIv.getViewTreeObserver().addOnGlobalLayoutListener(
                new LayoutSizeListener(this, drawableHeight, drawableWidth)
            );
        }
        return false;
    }
}
