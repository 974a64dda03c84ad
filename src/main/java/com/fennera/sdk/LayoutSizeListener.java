/*
 * Layout listener registered by ResourceReadyListener. On the first layout pass where the content
 * image view exists and the banner is visible, it unregisters itself. It then gives the view the
 * drawable's aspect ratio at its measured width. Unlike AspectRatioLayoutListener, it replaces the
 * view's layout params with new ones instead of editing the existing ones.
 */
package com.fennera.sdk;

import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * RectView 이미지 레이아웃 크기 맞춤 (특정 매체 코드일 때 적용)
 */
class LayoutSizeListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final ResourceReadyListener listener;
    final int drawableHeight;
    final int drawableWidth;

    LayoutSizeListener(ResourceReadyListener listener, int drawableHeight, int drawableWidth) {
        this.listener = listener;
        this.drawableHeight = drawableHeight;
        this.drawableWidth = drawableWidth;
    }

    @Override
    public void onGlobalLayout() {
        if (listener.bannerView.mContentIv == null || !listener.bannerView.viewVisible) return;
        listener.bannerView.mContentIv.getViewTreeObserver().removeOnGlobalLayoutListener(this);

        int currentWidth = listener.bannerView.mContentIv.getMeasuredWidth();
        int aspectHeight = (currentWidth * drawableHeight) / drawableWidth;

        // New params are LinearLayout ones only when the current params are; any other type gets
        // RelativeLayout params, and nothing from the old params is copied over.
        if (listener.bannerView.mContentIv.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            listener.bannerView.mContentIv.setLayoutParams(
                new LinearLayout.LayoutParams(currentWidth, aspectHeight)
            );
        } else {
            listener.bannerView.mContentIv.setLayoutParams(
                new RelativeLayout.LayoutParams(currentWidth, aspectHeight)
            );
        }
    }
}
