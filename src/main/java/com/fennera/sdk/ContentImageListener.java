/*
 * Image-load listener for the banner's content image. On success it marks the banner's listener
 * flag as called. It may tint the banner background with a color taken from the bitmap and hide
 * the placeholder, and it shows the mark view. For one media code it also registers an
 * AspectRatioLayoutListener that resizes the image view after layout.
 */
package com.fennera.sdk;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.imgmodule.load.DataSource;
import com.imgmodule.load.engine.ImageModuleException;
import com.imgmodule.request.RequestListener;
import com.imgmodule.request.target.Target;
import com.fennera.manager.LogPrint;
import com.fennera.manager.SpManager;

/**
 * 배너 이미지 load 리스너
 */
class ContentImageListener implements RequestListener<Drawable> {

    final RectBannerView bannerView;
    final String imageUrl;
    final ImageView placeholderView;

    ContentImageListener(RectBannerView bannerView, String imageUrl, ImageView placeholderView) {
        this.bannerView = bannerView;
        this.imageUrl = imageUrl;
        this.placeholderView = placeholderView;
    }

    @Override
    public boolean onLoadFailed(@Nullable ImageModuleException e, Object model, Target<Drawable> target, boolean isFirstResource) {

        // A failed load is only printed: no banner callback is told and the placeholder is left as
        // it is.
        System.out.println("!!!!!!!!! RectView image load fail : " + imageUrl);
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

        try {
            LogPrint.d("drawImage() onResourceReady ");
            // Set before the null check below, so the flag records that a result arrived even when
            // the image view is already gone.
            bannerView.isCallListner = true;

            if (bannerView.mContentIv == null) {
                LogPrint.d("drawImage() mContentIv null ");
                return false;
            }

            // Only bitmap drawables give pixels to sample; any other drawable keeps the current
            // background and placeholder.
            if (bannerView.isExtractColor && resource instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) resource;
                int pbgColor = CommonUtils.setPalette(bitmapDrawable.getBitmap());
                // When setPalette returns 0xFFFFFF, the placeholder and the background are left
                // unchanged.
                if (pbgColor != 0xFFFFFF) {
                    if (placeholderView != null) placeholderView.setVisibility(View.GONE);
                    bannerView.setBackgroundColor(pbgColor);
                }
            }

            if (bannerView.mFenneraMark != null) {
                bannerView.mFenneraMark.setVisibility(View.VISIBLE);
            }

            // The resize applies only when the stored media code equals "partnerapp". The view's
            // measured width is not known until layout, so the work is deferred to a global layout
            // listener.
            if (TextUtils.equals(SpManager.getString(bannerView.mContext, "com.fennera.sdk.MediaCode"), "partnerapp") &&
                bannerView.mContentIv != null
            ) {
                int drawableHeight = resource.getIntrinsicHeight();
                int drawableWidth = resource.getIntrinsicWidth();

                bannerView.mContentIv.getViewTreeObserver().addOnGlobalLayoutListener(
                    new AspectRatioLayoutListener(this, drawableHeight, drawableWidth)
                );
            }

        } catch (Exception e) {
            // Any exception is printed and swallowed, so the method still returns false.
            e.printStackTrace();
        }
        return false;
    }
}
