package com.fennera.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewRootImpl;
import android.webkit.ConsoleMessage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennera.db.BaconDB;
import com.fennera.manager.SpManager;
import com.fennera.manager.Utils;
import com.fennera.sdk.callback.iFenneraBannerCallback;
import com.fennera.sdk.callback.iFenneraBannerParamCallback;
import com.imgmodule.load.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/**
 * Banner ads (RectBannerView) end to end against the stand-in ad server.
 */
public class RectBannerViewTest extends ServerTest {
    private LinearLayout container;

    /** What the app hears from one banner; like an app, it puts the banner in when it loads. */
    private class Listener implements iFenneraBannerCallback, iFenneraBannerParamCallback {
        /**
         * On success the entry is "loaded" plus the message, so just "loaded" when the message is
         * empty. On failure it is the bare message. Clicks add "clicked" or "clicked sc pcode".
         */
        final List<String> events = new ArrayList<>();
        final RectBannerView banner;

        Listener(RectBannerView banner) {
            this.banner = banner;
        }

        public void onLoadedAdInfo(boolean loaded, String msg) {
            events.add(loaded ? "loaded" + msg : msg);
            // Adds the banner only while it has no parent, because a repeated success or a refresh
            // would otherwise add it twice, and addView throws for a view that already has a
            // parent.
            if (loaded && banner.getParent() == null)
                container.addView(banner);
        }

        public void onAdClicked() {
            events.add("clicked");
        }

        public void onAdClicked(String sc, String pcode) {
            events.add("clicked " + sc + " " + pcode);
        }
    }

    @Before
    public void setUp() {
        Key.isMediation = true;
        container = new LinearLayout(activity);
        container.setOrientation(LinearLayout.VERTICAL);
        activity.setContentView(container);
    }

    private Listener listen(RectBannerView banner) {
        Listener listener = new Listener(banner);
        // The cast picks the iFenneraBannerCallback overload. Listener implements both callback
        // interfaces, so without the cast the call would be ambiguous.
        banner.setAdListener((iFenneraBannerCallback) listener);
        return listener;
    }

    private Listener load(String type, String unit) {
        Listener listener = listen(new RectBannerView(activity, type).setBannerUnitId(unit));
        listener.banner.loadAd();
        return listener;
    }

    private static String text(View root, int id) {
        TextView view = root.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    /** The container the banner drew its current ad in: its last child, on top of any older one. */
    private static View adView(RectBannerView banner) {
        return banner.getChildAt(banner.getChildCount() - 1);
    }

    /** The width of the bitmap shown in t_img, 0 while none is shown. */
    private static int imageWidth(View root) {
        ImageView image = root.findViewById(R.id.t_img);
        return image != null && image.getDrawable() instanceof BitmapDrawable
                ? ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() : 0;
    }

    @Test
    public void imageBannerShowsTheAdCountsTheViewAndOpensTheLinkOncePerSecond() {
        FenneraSDK.init(activity);
        // Waits until the AUID is stored, because the expected click URL ends with it.
        await(() -> !SpManager.getString(activity, Key.AUID).isEmpty());
        RectBannerView banner = new RectBannerView(activity, BannerType.BANNER_320x50).setBannerUnitId("banner-img");
        Listener listener = listen(banner);
        // Registering the param callback as well makes a click also report sc and pcode.
        banner.setAdListener((iFenneraBannerParamCallback) listener);
        banner.loadAd();

        // The size-specific image (wide.png, 72 px) in banner_ad_layout, which has no title.
        await(() -> imageWidth(banner) == 72);
        assertNotNull(banner.findViewById(R.id.bg_img));
        assertNull(banner.findViewById(R.id.t_title));
        // This image banner reports success twice for one load.
        assertEquals(List.of("loaded", "loaded"), listener.events);
        await(() -> server.impressionCount() == 1);
        assertEquals("view-img-1&&&banner-img", server.impressions().get(0).get("increaseViewKey"));

        View ad = adView(banner);
        // Two clicks at the same instant start only one activity, as the null second intent below
        // shows.
        ad.performClick();
        ad.performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://www.mediacategory.com/servlet/drc?no=2&sc=s201&adgubun=AT&au_id="
                + SpManager.getString(activity, Key.AUID), open.getDataString());
        assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(List.of("loaded", "loaded", "clicked", "clicked s201 "), listener.events);
    }

    @Test
    public void imageThatIsNoBitmapStillShowsTheMark() {
        Listener listener = load(BannerType.BANNER_320x50, "banner-img");
        await(() -> imageWidth(listener.banner) == 72);
        ImageView mark = listener.banner.findViewById(R.id.fennera_mark);
        // Hidden first, so the assertion proves that onResourceReady shows the mark again.
        mark.setVisibility(View.GONE);
        // An animated image arrives as a drawable that is no bitmap.
        new ContentImageListener(listener.banner, "anim.gif", null)
                .onResourceReady(new ColorDrawable(Color.RED), "anim.gif", null, DataSource.REMOTE, true);
        assertEquals(View.VISIBLE, mark.getVisibility());
    }

    @Test
    public void goodsBannerShowsTitleAndPriceInEachSize() {
        // Loads the same unit in three sizes, and each assert's message names the size that
        // failed.
        for (String type : new String[]{BannerType.BANNER_320x50, BannerType.BANNER_300x250, BannerType.BANNER_FILLx90}) {
            Listener listener = load(type, "banner-goods");
            await(() -> imageWidth(listener.banner) == 50);
            assertEquals(type, "Blue Mug", text(listener.banner, R.id.t_title));
            assertEquals(type, "12,900원", text(listener.banner, R.id.t_price));
        }
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void badgeTextIsThreeDpOnADenseScreen() {
        Listener listener = load(BannerType.BANNER_320x50, "banner-badge");
        await(() -> "Buy".equals(text(listener.banner, R.id.t_price)));
        TextView badge = listener.banner.findViewById(R.id.t_price);
        // On xxhdpi, 3 dp is 9 px; getTextSize returns a float, hence the 0.5 tolerance.
        assertEquals(Utils.convertDpToPx(activity, 3), badge.getTextSize(), 0.5f);
    }

    @Test
    public void bannerFromXmlAttributesLoadsItsUnit() {
        // LayoutInflater's constructor.
        RectBannerView banner = new RectBannerView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.adUnitId, "banner-plain")
                .addAttribute(R.attr.adType, BannerType.BANNER_320x50)
                .addAttribute(android.R.attr.layout_height, "50dip") // read back as "50.0dip", as on a device
                .build());
        Listener listener = listen(banner);
        banner.loadAd();

        // Only the plain img fits: banner_ad_layout2 with the title.
        await(() -> imageWidth(banner) == 50);
        assertEquals("Plain Tea", text(banner, R.id.t_title));
        assertEquals(List.of("loaded"), listener.events);

        // A height in px (or from a resource) still leaves the defaults of what is not given.
        RectBannerView custom = new RectBannerView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.adUnitId, "banner-plain")
                .addAttribute(android.R.attr.layout_height, "150px")
                .build());
        // A height given in px makes the type custom, while the scale and background colour keep
        // their defaults.
        assertEquals(BannerType.BANNER_CUSTOM, custom.mBannerType);
        assertEquals("fit", custom.mBannerScaleType);
        assertEquals(0, custom.mBannerBgColor.getDefaultColor());
    }

    @Test
    public void refreshWaitsWhileHiddenAndLoadsAgainEachIntervalWhenVisible() {
        // The app's window is in the background at first.
        ViewRootImpl window = activity.getWindow().getDecorView().getViewRootImpl();
        // Only the window is hidden; the banner is still added and loads once.
        window.dispatchAppVisibility(false);
        RectBannerView banner = new RectBannerView(activity, BannerType.BANNER_320x50)
                .setBannerUnitId("banner-img").setInterval(1);
        listen(banner);
        container.addView(banner);
        banner.loadAd();
        await(() -> server.impressionCount() == 1);
        // Waits three seconds of uptime. The count still being 1 afterwards shows that no refresh
        // ran while hidden.
        long end = SystemClock.uptimeMillis() + 3000;
        await(() -> SystemClock.uptimeMillis() >= end);
        assertEquals(1, server.impressionCount());

        window.dispatchAppVisibility(true);
        // Once the window is visible, each of the next two intervals adds an impression.
        await(() -> server.impressionCount() >= 2);
        await(() -> server.impressionCount() >= 3);
    }

    @Test
    public void baconBannerNeedsTheSearchAppAndPinsTheShortcutOnClick() {
        // Before the package below is installed, the bacon unit answers No fill.
        Listener noApp = load(BannerType.BANNER_320x50, "banner-bacon");
        await(() -> !noApp.events.isEmpty());
        assertEquals(List.of("No fill"), noApp.events);

        PackageInfo searchApp = new PackageInfo();
        // Installs the package the bacon banner requires; the click intent later targets this same
        // package.
        searchApp.packageName = "com.nhn.android.search";
        shadowOf(activity.getPackageManager()).installPackage(searchApp);
        // The user installed the first entry before; the server's setting (which SpManager only
        // reads) lets entries come round again after 5 installs.
        new BaconDB(activity).insertInstallIcon("Old Shop", "https://old.example");
        activity.getSharedPreferences("fennera_sdk", 0).edit().putInt(Key.FENNERA_MEDIA_BACON_PERIOD_VALUE, 5).commit();

        // The list can't be fetched: the ad request is made, then the server is gone.
        Listener noList = load(BannerType.BANNER_320x50, "banner-bacon");
        // Idling 10 ms lets the ad request go out first, so the failure that follows is the list
        // fetch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        // Keeps the real address, which is restored through Url.DOMAIN_PROTOCOL once No fill is
        // seen.
        String server = pointAtNoServer();
        await(() -> !noList.events.isEmpty());
        assertEquals(List.of("No fill"), noList.events);
        Url.DOMAIN_PROTOCOL = server;

        Listener listener = load(BannerType.BANNER_320x50, "banner-bacon");
        // The entry shown is not Old Shop, which BaconDB already records as installed.
        await(() -> "녹차 Shop".equals(text(listener.banner, R.id.t_title)));
        assertEquals(List.of("loaded"), listener.events);

        adView(listener.banner).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://tea.example/shop?q=tea", open.getDataString());
        assertEquals("com.nhn.android.search", open.getPackage());
        assertEquals(List.of("loaded", "clicked"), listener.events);
        // The click records the shown entry's site in BaconDB, so it now counts as installed.
        assertTrue(new BaconDB(activity).isInstallIconInfo("", "https://tea.example"));
        ShortcutManager shortcuts = activity.getSystemService(ShortcutManager.class);
        await(() -> !shortcuts.getPinnedShortcuts().isEmpty());
        ShortcutInfo pinned = shortcuts.getPinnedShortcuts().get(0);
        assertEquals("녹차 Shop", pinned.getShortLabel().toString());
        assertEquals(ShortcutActivity.class.getName(), pinned.getIntent().getComponent().getClassName());
        // The shortcut's link is a redirect whose slink parameter carries the URL-encoded landing
        // page.
        assertEquals("https://drc.example/bacon?no=2&slink=https%3A%2F%2Ftea.example%2Fshop%3Fq%3Dtea",
                pinned.getIntent().getStringExtra("link"));
    }

    /** Plays the WebView's part: the AUID page finishes, then the script page; returns its HTML. */
    private static String finishAuidPage(RectBannerView banner) {
        // Waits until the banner holds a WebView with a loaded URL, which must be the AUID servlet
        // page.
        await(() -> webView(banner) != null && shadowOf(webView(banner)).getLastLoadedUrl() != null);
        WebView web = webView(banner);
        String auidUrl = shadowOf(web).getLastLoadedUrl();
        assertTrue(auidUrl, auidUrl.contains("/servlet/auid?adid="));
        // Calling onPageFinished by hand stands in for the page finishing, and the banner then
        // loads the script page as data with a base URL.
        shadowOf(web).getWebViewClient().onPageFinished(web, auidUrl);
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    private static WebView webView(RectBannerView banner) {
        return banner.findViewById(R.id.webview);
    }

    private static void console(RectBannerView banner, String message) {
        // Delivers the message to the WebChromeClient as a console log from the script would,
        // which is how the banner hears the script's callbacks.
        shadowOf(webView(banner)).getWebChromeClient().onConsoleMessage(
                new ConsoleMessage(message, "", 1, ConsoleMessage.MessageLevel.LOG));
    }

    @Test
    public void scriptBannerReportsTheScriptsAnswerAndMovesOnWhenItFails() {
        Listener listener = load(BannerType.BANNER_320x50, "banner-script");
        // The first script tried for this unit is 4401.
        assertTrue(finishAuidPage(listener.banner).contains("/script/fennera/4401.js"));
        // A part of the page that fails to load leaves the ad as it is.
        pageError(webView(listener.banner), false, WebViewClient.ERROR_HOST_LOOKUP);
        // The last loaded URL is still the AUID page, so the error did not reload the banner or
        // move it on.
        assertTrue(shadowOf(webView(listener.banner)).getLastLoadedUrl().contains("/servlet/auid"));
        // The banner reports the script it loaded, and again when the script reports success.
        await(() -> !listener.events.isEmpty());
        console(listener.banner, "AdapterSuccessCallback_4401");
        assertEquals(List.of("loaded", "loaded"), listener.events);

        // A fail callback moves on to the next script, 4402, through the AUID page again; when
        // that fails too, No fill is reported.
        console(listener.banner, "AdapterFailCallback_4401");
        assertTrue(finishAuidPage(listener.banner).contains("/script/fennera/4402.js"));
        console(listener.banner, "AdapterFailCallback_4402");
        await(() -> listener.events.contains("No fill"));
    }

    @Test
    public void emptyHouseKidsAndFailedLoadsReportWhy() {
        // The stored kids flag blocks the load at once: No fill arrives without waiting, and no
        // request reaches the server.
        SpManager.setBoolean(activity, "Key.AGE_LEVEL_KIDS", true);
        Listener kids = load(BannerType.BANNER_320x50, "banner-goods");
        assertEquals(List.of("No fill"), kids.events);
        assertNull(server.lastAdRequest("banner-goods"));
        SpManager.setBoolean(activity, "Key.AGE_LEVEL_KIDS", false);

        Listener empty = load(BannerType.BANNER_320x50, "banner-empty");
        Listener house = load(BannerType.BANNER_320x50, "banner-house");
        // Both loads run at the same time, and the wait needs an answer from each.
        await(() -> !empty.events.isEmpty() && !house.events.isEmpty());
        assertEquals(List.of("No fill"), empty.events);
        assertEquals(List.of("No fill"), house.events);
        // Without mediation, a response of house ads alone is No fill too.
        Key.isMediation = false;
        Listener plainHouse = load(BannerType.BANNER_320x50, "plain-house");
        try {
            await(() -> !plainHouse.events.isEmpty());
        } finally {
            Key.isMediation = true;
        }
        assertEquals(List.of("No fill"), plainHouse.events);
        // None of these answers counted an impression.
        assertEquals(0, server.impressionCount());
        // A banner that got no ad still tells its listener of the next load.
        for (Listener noAd : List.of(empty, plainHouse)) {
            // Reloads the same banner and listener with a unit that fills, so the second answer
            // follows the earlier No fill.
            noAd.banner.setBannerUnitId("banner-img").loadAd();
            await(() -> imageWidth(noAd.banner) == 72);
            assertEquals(List.of("No fill", "loaded"), noAd.events);
        }

        // This successful first load is what leaves the unit a cached mediation list to replay.
        Listener cached = load(BannerType.BANNER_320x50, "banner-cached");
        await(() -> !cached.events.isEmpty());

        // The server can't be reached: the unit's cached mediation list is replayed, else the error.
        pointAtNoServer();
        Listener replayed = load(BannerType.BANNER_320x50, "banner-cached");
        Listener failed = load(BannerType.BANNER_320x50, "banner-img");
        await(() -> !replayed.events.isEmpty() && !failed.events.isEmpty());
        assertEquals(List.of("loaded"), replayed.events);
        assertEquals("Stand-in network ad", ((TextView) ((ViewGroup) adView(replayed.banner)).getChildAt(0)).getText().toString());
        // The uncached unit reports the connection exception's text as its failure message.
        assertTrue(failed.events.get(0), failed.events.get(0).startsWith("java.net.ConnectException"));
    }

    @Test
    public void atAdsAreCountedInTheNextRequestOfTheSameDay() {
        Listener first = load(BannerType.BANNER_320x50, "banner-img");
        await(() -> imageWidth(first.banner) == 72);
        // The first request of the day sends an empty fbAt.
        assertEquals("", server.lastAdRequest("banner-img").get("fbAt"));

        Listener second = load(BannerType.BANNER_320x50, "banner-img");
        await(() -> imageWidth(second.banner) == 72);
        // The AT ad shown before, keyed by its sc s201, is counted once in the next request.
        assertEquals("{\"s201\":1}", server.lastAdRequest("banner-img").get("fbAt"));

        // A saved date in the past starts a new day, so fbAt is empty again.
        SpManager.setString(activity, "Key.RUNNING_SAVE_DATE", "2000.01.01");
        Listener nextDay = load(BannerType.BANNER_320x50, "banner-img");
        await(() -> imageWidth(nextDay.banner) == 72);
        assertEquals("", server.lastAdRequest("banner-img").get("fbAt"));
    }
}
