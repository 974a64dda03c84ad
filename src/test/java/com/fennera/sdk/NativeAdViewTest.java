package com.fennera.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Parcel;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennera.manager.Utils;
import com.fennera.sdk.callback.iFenneraNativeCallback;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class NativeAdViewTest extends ServerTest {
    /**
     * Callbacks in arrival order: "true " or "false <msg>" for loads, and "clicked" for clicks.
     */
    private final List<String> events = new ArrayList<>();
    private FrameLayout container;
    private TextView title, desc, price;
    private ImageView image;

    /** Builds the native ad view for the unit as an app does, with all its views, and loads it. */
    private void load(String unit) {
        container = new FrameLayout(activity);
        title = new TextView(activity);
        desc = new TextView(activity);
        price = new TextView(activity);
        image = new ImageView(activity);
        // Gives the image view its 600x100 size before any ad arrives, because the image is picked
        // by the view's aspect ratio.
        image.layout(0, 0, 600, 100);
        NativeAdView view = new NativeAdView(activity, container).setUnitId(unit)
                .setTitleView(title).setDescritionView(desc).setAdImageView(image)
                .setAdLogoView(new ImageView(activity)).setAdPriceView(price);
        view.setAdListener(new iFenneraNativeCallback() {
            @Override
            public void onLoadedAdInfo(boolean adloaded, String msg) {
                // A success with an empty message reads "true ", which is the form the tests
                // compare against.
                events.add(adloaded + " " + msg);
            }

            @Override
            public void onAdClicked() {
                events.add("clicked");
            }
        });
        view.loadAd();
    }

    @Test
    public void feedAdShowsTitleTextImageCountsTheViewAndOpensOnClick() {
        FenneraSDK.init(activity);
        load("native_feed");
        await(() -> !events.isEmpty());
        assertEquals("true ", events.get(0));
        assertEquals("Sunny Shoes", title.getText().toString());
        assertEquals("Light shoes for every day", desc.getText().toString());
        // 600x100 is a 6:1 view, so the 720x120 image (wide.png, 72 px wide) is shown.
        await(() -> image.getDrawable() instanceof BitmapDrawable);
        assertEquals(72, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        // One impression is reported, carrying the ad's increaseViewKey joined to the unit id by
        // &&&.
        await(() -> server.impressionCount() == 1);
        assertEquals("view-native-1&&&native_feed", server.impressions().get(0).get("increaseViewKey"));

        // Clicking the container, not a child view, opens the link as an ACTION_VIEW intent and
        // then notifies the listener as the second event.
        container.performClick();
        Intent opened = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertTrue(opened.getDataString().startsWith("https://www.mediacategory.com/servlet/drc?no=2&sc=s102"));
        assertEquals("clicked", events.get(1));
    }

    @Test
    public void portraitImageViewShowsThePortraitImage() {
        FenneraSDK.init(activity);
        load("native_feed");
        // Resized to a 1:2 shape right after the load starts, before the image arrives, so the
        // tall image is picked instead.
        image.layout(0, 0, 50, 100);
        // A 1:2 view gets mimg_800_1500 (tall.png, 16 px wide), not the plain img.
        await(() -> image.getDrawable() instanceof BitmapDrawable);
        assertEquals(16, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void gridAdShowsShopProductAndPrice() {
        FenneraSDK.init(activity);
        load("native_grid");
        await(() -> !events.isEmpty());
        assertEquals("true ", events.get(0));
        assertEquals("Sunny Shop", title.getText().toString());
        assertEquals("Rain boots", desc.getText().toString());
        assertEquals("12,000원", price.getText().toString());
        await(() -> server.impressionCount() == 1);
    }

    @Test
    public void adWithoutMediationIsShownToo() {
        FenneraSDK.init(activity);
        // Turned back on in finally, so a failed wait cannot leave later tests without mediation.
        Key.isMediation = false;
        load("native_plain");
        try {
            await(() -> !events.isEmpty());
        } finally {
            Key.isMediation = true;
        }
        assertEquals("true ", events.get(0));
        assertEquals("Sunny Shop", title.getText().toString());
        assertEquals("12,000원", price.getText().toString());
    }

    @Test
    public void emptyAnswerIsNoFillAndNothingLoadsBeforeTheStart() throws Exception {
        FenneraSDK.init(activity);
        load("native_empty");
        await(() -> !events.isEmpty());
        assertEquals("false No fill", events.get(0));

        // Clears the SDK's static instance through reflection so that init seems never to have
        // run; finally puts it back.
        Field instance = FenneraSDK.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        Object started = instance.get(null);
        instance.set(null, null);
        try {
            events.clear();
            load("native_feed");
            // A real sleep gives any background request time to run, and idling the main looper
            // runs any posted callback, so empty results mean no load happened.
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertNull(server.lastAdRequest("native_feed"));
            assertTrue(events.isEmpty());
        } finally {
            instance.set(null, started);
        }
    }

    @Test
    public void adItemFromAdAndProductSurvivesAParcel() throws Exception {
        // This item has no pcode and does have increaseViewKey, and it parses as an ad. desc comes
        // from desc, mimg_720_120 replaces img, and price stays empty.
        AdItem ad = new AdItem(activity, "", new JSONObject("{\"pnm\":\"Sunny Shoes\",\"site_desc1\":\"\",\"desc\":\"Light shoes\","
                + "\"img\":\"s.png\",\"mimg_720_120\":\"w.png\",\"purl\":\"https://a.example/1\",\"increaseViewKey\":\"k1\"}"));
        assertTrue(ad.isAD);
        assertEquals("Light shoes", ad.desc);
        assertEquals("w.png", ad.imgUrl);
        assertEquals("", ad.price);

        // With a pcode the item parses as a product, and price 12000 becomes "12000원" without the
        // thousands separator that the bound price view shows.
        AdItem product = new AdItem(activity, "", new JSONObject("{\"pcode\":\"P7\",\"pnm\":\"Rain boots\",\"site_desc1\":\"Sunny Shop\","
                + "\"price\":\"12000\",\"img\":\"p.jpg\",\"purl\":\"https://a.example/2\"}"));
        assertFalse(product.isAD);
        assertEquals("12000원", product.price);

        Parcel parcel = Parcel.obtain();
        ad.writeToParcel(parcel, 0);
        // Rewinds the parcel so CREATOR reads from the start. The joined string checks every
        // written field, including the empty price and isAD.
        parcel.setDataPosition(0);
        AdItem back = (AdItem) AdItem.CREATOR.createFromParcel(parcel);
        assertEquals("Sunny Shoes|Light shoes|w.png|https://a.example/1||k1|true",
                String.join("|", back.title, back.desc, back.imgUrl, back.landingUrl, back.price, back.viewKey, "" + back.isAD));
    }

    @Test
    public void pinnedShortcutOpensItsLinkAfterThreeSeconds() {
        String link = "https://www.mediacategory.com/servlet/drc?no=4";
        Utils.makeShortCutAndShow(activity, "Sunny", Url.DOMAIN_PROTOCOL + "img.fennera.net/ad/imgfile/square.png", link);
        ShortcutManager shortcuts = activity.getSystemService(ShortcutManager.class);
        await(() -> !shortcuts.getPinnedShortcuts().isEmpty());
        ShortcutInfo info = shortcuts.getPinnedShortcuts().get(0);
        assertEquals("Sunny", info.getShortLabel().toString());
        assertEquals(ShortcutActivity.class.getName(), info.getIntent().getComponent().getClassName());

        Robolectric.buildActivity(ShortcutActivity.class, info.getIntent()).setup();
        // At 2.9 seconds nothing has opened yet; another 0.2 seconds crosses three seconds and the
        // link opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent opened = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(link, opened.getDataString());
    }
}
