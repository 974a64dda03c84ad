/*
 * Listens for the bacon image request of an InterstitialDialog. It carries what the follow-up step
 * needs: the image and click URLs, the ImageView and whether to record the icon. A failure is
 * reported once and dismisses the dialog at once. Success posts an InterstitialBaconImageRunnable,
 * which reads these fields back to decide whether to show the dialog.
 */
package com.fennera.sdk;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.imgmodule.load.DataSource;
import com.imgmodule.load.engine.ImageModuleException;
import com.imgmodule.request.RequestListener;
import com.imgmodule.request.target.Target;
import com.fennera.db.BaconDB;

/**
 * Image-load listener. A failed load always dismisses the dialog, while a ready image is checked
 * later on a posted pass.
 */
class InterstitialBaconImageListener implements RequestListener<Drawable> {
        /**
         * Read only on the failure path. The success path records the icon whenever the dialog is
         * shown.
         */
        final boolean insert;
        final String imgUrl;
        final String clickUrl;
        final ImageView imageView;
        final InterstitialDialog dialog;

        InterstitialBaconImageListener(InterstitialDialog dialog, boolean insert, String imgUrl, String clickUrl, ImageView imageView) {
            this.dialog = dialog;
            this.insert = insert;
            this.imgUrl = imgUrl;
            this.clickUrl = clickUrl;
            this.imageView = imageView;
        }

        @Override
        public boolean onLoadFailed(@Nullable ImageModuleException exception, Object model, Target<Drawable> target, boolean isFirstResource) {
            // This is the same once-only guard as the other failure paths: isFail is set before
            // the listener is called.
            if (dialog.mInterstitialAdCallback != null && !dialog.isFail) {
                dialog.setFail(true);
                dialog.mInterstitialAdCallback.onLoadedAdInfo(false, "No Image");
            }

            // The dialog is dismissed whether or not this failure was reported, so a repeated
            // failure still closes it.
            dialog.dismiss();
            // The icon URLs are stored only when insert is true, even though the image failed.
            if (insert) {
                BaconDB bacon = new BaconDB(dialog.mContext);
                // The image URL goes into the name column and the click URL into url, which is the
                // column isInstallIconInfo matches on.
                bacon.insertInstallIcon(imgUrl, clickUrl);
                return false;
            } else {
                return false;
            }
        }

        @Override
        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
            // new Handler() binds to the calling thread's looper and throws on a thread without
            // one. That case is reported as "No Image" rather than failing silently.
            try {
                (new Handler()).post(new InterstitialBaconImageRunnable(this));
            } catch (Exception e) {
                e.printStackTrace();
                if (dialog.mInterstitialAdCallback != null && !dialog.isFail) {
                    dialog.setFail(true);
                    dialog.mInterstitialAdCallback.onLoadedAdInfo(false, "No Image");
                }
            }

            return false;
        }
    }
