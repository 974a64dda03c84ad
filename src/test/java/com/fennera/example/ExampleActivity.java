/*
 * An example host that creates all four ad formats in onCreate after FenneraSDK.init. Each format
 * gets its own listener that logs every callback under one shared unit id. The banner joins its
 * container only once it reports a successful load, and the interstitial shows itself as soon as
 * it loads. The ending popup's load result is stored so that onBackPressed can show the popup
 * instead of leaving. The native ad fills views the activity created and laid out beforehand.
 */
package com.fennera.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennera.sdk.BannerType;
import com.fennera.sdk.EndingDialog;
import com.fennera.sdk.FenneraSDK;
import com.fennera.sdk.InterstitialDialog;
import com.fennera.sdk.Key;
import com.fennera.sdk.NativeAdView;
import com.fennera.sdk.RectBannerView;
import com.fennera.sdk.callback.iFenneraBannerCallback;
import com.fennera.sdk.callback.iFenneraEndingPopupCallback;
import com.fennera.sdk.callback.iFenneraInterstitialAdCallback;
import com.fennera.sdk.callback.iFenneraNativeCallback;

/**
 * The app's part of the example: an Activity as an app would write it, showing the four formats.
 */
public class ExampleActivity extends Activity {
    /**
     * One unit id is shared by every format here, so all four requests name the same unit.
     */
    static final String UNIT = "example";

    FrameLayout bannerContainer;
    RectBannerView banner;
    InterstitialDialog interstitial;
    EndingDialog ending;
    boolean endingLoaded;
    TextView nativeTitle;
    TextView nativeDescription;
    ImageView nativeImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called first, before any view or ad object is built.
        FenneraSDK.init(this);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        bannerContainer = new FrameLayout(this);
        FrameLayout nativeContainer = new FrameLayout(this);
        nativeTitle = new TextView(this);
        nativeDescription = new TextView(this);
        nativeImage = new ImageView(this);
        root.addView(bannerContainer);
        // Fixed pixel sizes are set for the native container and image, while the other children
        // wrap their content.
        root.addView(nativeContainer, new LinearLayout.LayoutParams(600, 400));
        root.addView(nativeTitle);
        root.addView(nativeDescription);
        root.addView(nativeImage, new LinearLayout.LayoutParams(300, 300));
        setContentView(root);

        // setBannerUnitId returns the view, so construction and setting the id chain into one
        // assignment.
        banner = new RectBannerView(this, BannerType.BANNER_320x50).setBannerUnitId(UNIT);
        banner.setAdListener(new iFenneraBannerCallback() {
            public void onLoadedAdInfo(boolean loaded, String msg) {
                log("banner onLoadedAdInfo(" + loaded + ", \"" + msg + "\")");
                // The banner view enters the layout only after a successful load. If the load
                // fails, the container stays empty.
                if (loaded) bannerContainer.addView(banner);
            }

            public void onAdClicked() {
                log("banner onAdClicked()");
            }
        });
        banner.loadAd();

        // The anonymous listener reads the interstitial field, which holds the built dialog only
        // after this whole statement completes.
        interstitial = new InterstitialDialog(this, new iFenneraInterstitialAdCallback() {
            public void onLoadedAdInfo(boolean loaded, String msg) {
                log("interstitial onLoadedAdInfo(" + loaded + ", \"" + msg + "\")");
                if (loaded) interstitial.show();
            }

            public void onOpened() {
                log("interstitial onOpened()");
            }

            public void onClickEvent(Key.INTERSTITIAL_KEYCODE keyCode) {
                log("interstitial onClickEvent(" + keyCode + ")");
            }

            public void onClosed() {
                log("interstitial onClosed()");
            }
        }).setUnitId(UNIT).build();
        interstitial.loadAd();

        ending = new EndingDialog(this, new iFenneraEndingPopupCallback() {
            public void onLoadedAdInfo(boolean loaded, String msg) {
                log("ending onLoadedAdInfo(" + loaded + ", \"" + msg + "\")");
                // Only the flag is kept here. The popup itself is shown later, from onBackPressed.
                endingLoaded = loaded;
            }

            public void onOpened() {
                log("ending onOpened()");
            }

            public void onClickEvent(Key.ENDING_KEYCODE keyCode) {
                log("ending onClickEvent(" + keyCode + ")");
            }

            public void onClosed() {
                log("ending onClosed()");
            }
        }).setUnitId_2(UNIT).build_2();
        ending.loadAd();

        // Each setter returns the view, binding the activity's own title, description and image
        // views for the ad to fill.
        NativeAdView nativeAd = new NativeAdView(this, nativeContainer).setUnitId(UNIT)
                .setTitleView(nativeTitle).setDescritionView(nativeDescription).setAdImageView(nativeImage);
        nativeAd.setAdListener(new iFenneraNativeCallback() {
            public void onLoadedAdInfo(boolean loaded, String msg) {
                log("native onLoadedAdInfo(" + loaded + ", \"" + msg + "\")");
            }

            public void onAdClicked() {
                log("native onAdClicked()");
            }
        });
        nativeAd.loadAd();
    }

    /** The ending popup is the ad shown when the user leaves the app. */
    @Override
    public void onBackPressed() {
        // A failed or pending load leaves endingLoaded false, so Back then falls through to the
        // default and finishes the activity.
        if (endingLoaded) ending.show();
        else super.onBackPressed();
    }

    void log(String line) {
        // Prefixes each line with "[app]" so the host app's callback logs stand apart in the
        // output.
        System.out.println("[app] " + line);
    }
}
