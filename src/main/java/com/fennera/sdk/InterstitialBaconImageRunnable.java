/*
 * Second step of the bacon image load, run on the handler's thread after the listener returns. It
 * inspects the ImageView's drawable through CommonUtils.setPalette. It then either reports a blank
 * image or shows the dialog and records the icon.
 */
package com.fennera.sdk;

import android.graphics.drawable.BitmapDrawable;

import com.fennera.db.BaconDB;

/**
 * Checks the image once the ImageView holds it. A blank image is reported as "No Image" once.
 * Otherwise, if the activity is visible, the dialog is shown and the URLs go into BaconDB.
 */
class InterstitialBaconImageRunnable implements Runnable {
        final InterstitialBaconImageListener listener;

        InterstitialBaconImageRunnable(InterstitialBaconImageListener listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            // a plain white image counts as no image
            if (listener.imageView.getDrawable() != null && CommonUtils.setPalette(((BitmapDrawable)listener.imageView.getDrawable()).getBitmap()) == 0xFFFFFF) {
                if (listener.dialog.mInterstitialAdCallback != null && !listener.dialog.isFail) {
                    listener.dialog.setFail(true);
                    listener.dialog.mInterstitialAdCallback.onLoadedAdInfo(false, "No Image");
                }

            } else {
                // If the activity is not visible, nothing is shown and no failure is reported.
                if (CommonUtils.isActivityVisible(listener.dialog.mContext)) {
                    listener.dialog.showDialog();
                    // The icon is recorded only after the dialog is shown, so an image that loaded
                    // while the activity was hidden is not added.
                    BaconDB bacon = new BaconDB(listener.dialog.mContext);
                    bacon.insertInstallIcon(listener.imgUrl, listener.clickUrl);
                }

            }
        }
    }
