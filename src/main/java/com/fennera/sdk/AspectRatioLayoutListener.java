/*
 * Resizes the banner's content image view to a drawable's aspect ratio after layout has run. It
 * waits for a global layout pass, then unregisters itself. It then sets the view's height from its
 * measured width, scaled by the drawable's height-to-width ratio.
 */
package com.fennera.sdk;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * RectView 이미지 레이아웃 크기 맞춤 (특정 매체 코드일 때 적용)
 */
class AspectRatioLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final ContentImageListener listener;
    final int drawableHeight;
    final int drawableWidth;

    AspectRatioLayoutListener(ContentImageListener listener, int drawableHeight, int drawableWidth) {
        this.listener = listener;
        this.drawableHeight = drawableHeight;
        this.drawableWidth = drawableWidth;
    }

    @Override
    public void onGlobalLayout() {
        // Returns while the image view is absent or the banner is not visible, so the listener
        // stays registered and tries again on a later layout pass.
        if (listener.bannerView.mContentIv == null || !listener.bannerView.viewVisible)  return;
        listener.bannerView.mContentIv.getViewTreeObserver().removeOnGlobalLayoutListener(this);

        int currentWidth = listener.bannerView.mContentIv.getMeasuredWidth();
        // Integer arithmetic truncates the height: a view 1080 wide with a drawable 600 wide and
        // 300 high gives 1080*300/600 = 540.
        int aspectHeight = (currentWidth * drawableHeight) / drawableWidth;

        ViewGroup.LayoutParams layoutParams = listener.bannerView.mContentIv.getLayoutParams();

        layoutParams.width = currentWidth;
        layoutParams.height = aspectHeight;
        listener.bannerView.mContentIv.setLayoutParams(layoutParams);
    }
}
