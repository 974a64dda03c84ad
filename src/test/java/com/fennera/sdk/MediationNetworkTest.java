package com.fennera.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fennera.sdk.callback.iFenneraBannerCallback;
import com.fennera.sdk.callback.iFenneraEndingPopupCallback;
import com.fennera.sdk.callback.iFenneraInterstitialAdCallback;
import com.fennera.sdk.callback.iFenneraNativeCallback;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/**
 * Another ad network's ad through mediation: the stand-in network "testnet" (TestnetAdapter).
 */
public class MediationNetworkTest extends ServerTest {
    private static final String AD_TEXT = "Stand-in network ad";

    /** The first answer of a load listener, as "true" or the failure message. */
    private final AtomicReference<String> loaded = new AtomicReference<>();

    @Before
    public void mediation() {
        // Set before every test so each run starts in mediation mode, whatever an earlier test
        // left behind.
        Key.isMediation = true;
    }

    @Test
    public void bannerShowsTheNetworkListedFirst() {
        // The test name says net_banner lists the network first, so its view must be the one
        // drawn.
        RectBannerView banner = loadBanner("net_banner");
        await(() -> loaded.get() != null);
        assertEquals("true", loaded.get());
        assertNotNull(findText(banner, AD_TEXT));
        // The house ad's text must be absent, so the network's view was not drawn beside it.
        assertNull(findText(banner, "Fennera Shoes"));
    }

    @Test
    public void nativeAdViewShowsTheNetworksNativeView() {
        FenneraSDK.init(activity);
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        NativeAdView nativeAd = new NativeAdView(activity, container).setUnitId("net_testnet");
        nativeAd.setAdListener(new iFenneraNativeCallback() {
            // compareAndSet from null keeps the first answer, so a later callback cannot overwrite
            // a success or a failure message.
            public void onLoadedAdInfo(boolean ok, String msg) { loaded.compareAndSet(null, ok ? "true" : msg); }
            public void onAdClicked() { }
        });
        nativeAd.loadAd();
        await(() -> loaded.get() != null);
        assertEquals("true", loaded.get());
        assertNotNull(findText(container, AD_TEXT));
    }

    @Test
    public void interstitialAndEndingShowCallTheNetworksShow() {
        FenneraSDK.init(activity);
        AtomicReference<Boolean> opened = new AtomicReference<>(false);
        InterstitialDialog interstitial = new InterstitialDialog(activity, new iFenneraInterstitialAdCallback() {
            public void onLoadedAdInfo(boolean ok, String msg) { loaded.compareAndSet(null, ok ? "true" : msg); }
            public void onOpened() { opened.set(true); }
            public void onClickEvent(Key.INTERSTITIAL_KEYCODE keyCode) { }
            public void onClosed() { }
        }).setUnitId("net_testnet").build();
        interstitial.loadAd();
        await(() -> loaded.get() != null);
        assertEquals("true", loaded.get());
        interstitial.show();
        // The adapter logs one line starting with "showed" per show, so a count of one means the
        // network showed the interstitial, and the SDK's own dialog stays hidden.
        await(() -> shows() == 1);
        assertEquals(true, opened.get());
        assertFalse(interstitial.isShowing());

        // Cleared so the ending dialog's first answer can be recorded, which compareAndSet would
        // otherwise ignore.
        loaded.set(null);
        EndingDialog ending = new EndingDialog(activity, new iFenneraEndingPopupCallback() {
            public void onLoadedAdInfo(boolean ok, String msg) { loaded.compareAndSet(null, ok ? "true" : msg); }
            public void onOpened() { }
            public void onClickEvent(Key.ENDING_KEYCODE keyCode) { }
            public void onClosed() { }
        }).setUnitId_2("net_testnet").build_2();
        ending.loadAd();
        await(() -> loaded.get() != null);
        assertEquals("true", loaded.get());
        ending.show();
        // ShadowLog keeps every log line of the test, so the count is cumulative and must now
        // reach 2.
        await(() -> shows() == 2);
        assertFalse(ending.isShowing());
    }

    @Test
    public void missingAdapterMovesOnAndNoneLeftIsNoFill() {
        // The loader skips the adapter it cannot find and still reports success with the testnet
        // view.
        RectBannerView banner = loadBanner("net_missing");
        await(() -> loaded.get() != null);
        assertEquals("true", loaded.get());
        assertNotNull(findText(banner, AD_TEXT));

        loaded.set(null);
        // With no usable network left, the listener gets the message "No fill" and nothing of
        // testnet is drawn.
        banner = loadBanner("net_nofill");
        await(() -> loaded.get() != null);
        assertEquals("No fill", loaded.get());
        assertNull(findText(banner, AD_TEXT));
    }

    /**
     * Uses the default banner type and is never attached to the activity, so findText searches the
     * banner itself.
     */
    private RectBannerView loadBanner(String unit) {
        RectBannerView banner = new RectBannerView(activity);
        banner.setBannerUnitId(unit);
        banner.setAdListener(new iFenneraBannerCallback() {
            public void onLoadedAdInfo(boolean ok, String msg) { loaded.compareAndSet(null, ok ? "true" : msg); }
            public void onAdClicked() { }
        });
        banner.loadAd();
        return banner;
    }

    /** How often the stand-in network showed an interstitial or ending ad. */
    private static long shows() {
        return ShadowLog.getLogsForTag("TestnetAdapter").stream().filter(l -> l.msg.startsWith("showed")).count();
    }

    /**
     * A depth-first search: it checks the view itself first, then each child in order. It returns
     * the first TextView whose text equals text exactly, or null when none matches. contentEquals
     * compares any CharSequence, so styled text still matches.
     */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
            return (TextView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }
}
