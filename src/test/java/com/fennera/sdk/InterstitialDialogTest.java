package com.fennera.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ShortcutManager;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennera.manager.SpManager;
import com.fennera.manager.Utils;
import com.fennera.sdk.callback.iFenneraInterstitialAdCallback;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

public class InterstitialDialogTest extends ServerTest {
    /**
     * Callbacks add to this list while await() reads it, so it must tolerate both.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final iFenneraInterstitialAdCallback callback = new iFenneraInterstitialAdCallback() {
        // A failure is recorded with its message, for example "failed No fill".
        public void onLoadedAdInfo(boolean loaded, String msg) { events.add(loaded ? "loaded" : "failed " + msg); }
        public void onOpened() { events.add("opened"); }
        public void onClickEvent(Key.INTERSTITIAL_KEYCODE code) { events.add("click " + code); }
        public void onClosed() { events.add("closed"); }
    };

    @Before
    public void mediationOn() {
        // A static flag, so it is set afresh before every test.
        Key.isMediation = true;
    }

    private InterstitialDialog dialog(String unit, Key.INTERSTITIAL_TYPE type) {
        // init() runs for every dialog. A null type keeps the dialog's default, and a null unit is
        // passed on as it is.
        FenneraSDK.init(activity);
        InterstitialDialog dialog = new InterstitialDialog(activity, callback).setUnitId(unit);
        return (type == null ? dialog : dialog.setType(type)).build();
    }

    private InterstitialDialog loaded(String unit, Key.INTERSTITIAL_TYPE type) {
        InterstitialDialog dialog = dialog(unit, type);
        dialog.loadAd();
        // events is not cleared here, so a "loaded" from an earlier load would satisfy the wait;
        // tests clear it first.
        await(() -> events.contains("loaded"));
        return dialog;
    }

    private InterstitialDialog shown(String unit, Key.INTERSTITIAL_TYPE type) {
        InterstitialDialog dialog = loaded(unit, type);
        dialog.show();
        await(() -> events.contains("opened"));
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static String text(InterstitialDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by ms, running whatever falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void imageAdShowsCountsOpensItsLinkAndClosesByItsButton() {
        InterstitialDialog dialog = shown("inter-image", null);
        assertEquals("Sunny Shoes", text(dialog, R.id.t_title));
        assertEquals("Light shoes for every day", text(dialog, R.id.t_desc));
        ViewGroup root = dialog.findViewById(R.id.fullimg_layout);
        // The full-screen image is the one view without an id that the dialog adds to its root.
        ImageView full = null;
        for (int i = 0; i < root.getChildCount(); i++)
            if (root.getChildAt(i).getId() == View.NO_ID)
                full = (ImageView) root.getChildAt(i);
        // A final copy for the lambda below.
        ImageView image = full;
        await(() -> image.getDrawable() != null);

        // Exactly one impression, keyed with the unit id after "&&&".
        await(() -> server.impressionCount() == 1);
        assertEquals("view-inter-1&&&inter-image", server.impressions().get(0).get("increaseViewKey"));

        // A click on the root opens the ad link as a VIEW intent. Only its start is checked, so
        // appended parameters are allowed.
        root.performClick();
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertTrue(link.getDataString().startsWith("https://www.mediacategory.com/servlet/drc?no=7&sc=s7"));

        dialog.findViewById(R.id.btn_layout).performClick();
        assertFalse(dialog.isShowing());
        // The click on btn_layout adds CLOSE and then onClosed to the full order of events.
        assertEquals(Arrays.asList("loaded", "opened", "click ADCLICK", "click CLOSE", "closed"), events);
    }

    @Test
    public void productAdShowsTitleAndPriceAndBackClosesOnlyWhenAllowed() {
        InterstitialDialog dialog = shown("inter-goods", null);
        assertEquals("Red Mug", text(dialog, R.id.t_title));
        assertEquals("Mug Shop", text(dialog, R.id.t_title1));
        assertEquals("12,900원", text(dialog, R.id.t_price));

        // Back is ignored until setBackCancel(true); closing by back sends no click event, only
        // onClosed.
        pressBack(dialog);
        assertTrue(dialog.isShowing());
        dialog.setBackCancel(true);
        pressBack(dialog);
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("loaded", "opened", "closed"), events);
    }

    /**
     * Sends both halves of a press, as a real key does.
     */
    private static void pressBack(InterstitialDialog dialog) {
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void fullFillsTheScreenAndSmallHostsARectBanner() {
        DisplayMetrics screen = activity.getResources().getDisplayMetrics();
        InterstitialDialog full = dialog("inter-image", Key.INTERSTITIAL_TYPE.FULL);
        // The FULL window is sized to the screen in pixels as soon as it is built, with no load
        // needed.
        assertEquals(screen.widthPixels, full.getWindow().getAttributes().width);
        assertEquals(screen.heightPixels, full.getWindow().getAttributes().height);

        InterstitialDialog small = shown("inter-image", Key.INTERSTITIAL_TYPE.SMALL);
        // SMALL is 300 dp wide, converted to pixels for the device.
        assertEquals(Utils.convertDpToPx(activity, 300), small.getWindow().getAttributes().width);
        ViewGroup container = small.findViewById(R.id.container);
        // One RectBannerView is added to the container after show; it is ready once its t_img
        // exists.
        await(() -> container.getChildCount() == 1 && container.getChildAt(0).findViewById(R.id.t_img) != null);
        RectBannerView banner = (RectBannerView) container.getChildAt(0);
        // The banner's last child is sized from the 300×250 dimensions.
        ViewGroup.LayoutParams size = banner.getChildAt(banner.getChildCount() - 1).getLayoutParams();
        assertEquals(activity.getResources().getDimension(R.dimen.rect_banner_width_300), size.width, 0);
        assertEquals(activity.getResources().getDimension(R.dimen.rect_banner_height_250), size.height, 0);
        ImageView image = banner.findViewById(R.id.t_img);
        await(() -> image.getDrawable() != null);
    }

    @Test
    public void baconAdDrawsAnEntryOfTheServersListAndItsClickPinsAShortcut() {
        // Without the search app, "No fill" is the only answer.
        dialog("inter-bacon", null).loadAd();
        await(() -> !events.isEmpty());
        idle(1000);
        // One second of idling leaves room for a second report, and none comes.
        assertEquals(Arrays.asList("failed No fill"), events);

        events.clear();
        PackageInfo search = new PackageInfo();
        search.packageName = "com.nhn.android.search";
        // Installing a package of that name is the condition that lets the bacon load go further.
        shadowOf(activity.getPackageManager()).installPackage(search);
        // The list can't be fetched: the ad request is made, then the server is gone.
        dialog("inter-bacon", null).loadAd();
        idle(10);
        // idle(10) lets the ad request go out first. The base URL is then pointed at no server, so
        // fetching the list fails, and the old URL is restored afterwards.
        String server = pointAtNoServer();
        await(() -> !events.isEmpty());
        assertEquals(Arrays.asList("failed No fill"), events);
        Url.DOMAIN_PROTOCOL = server;

        events.clear();
        // No list is stored yet: the load is reported once the list has arrived, and show() on
        // that callback draws one of its entries.
        InterstitialDialog dialog = loaded("inter-bacon", null);
        dialog.show();
        await(() -> events.contains("opened"));
        assertTrue(dialog.isShowing());
        assertEquals("Cafe coupons", text(dialog, R.id.t_title));

        // The click opens the entry's link in that package. It also pins a shortcut whose "link"
        // extra carries the same link URL-encoded in the slink parameter.
        dialog.findViewById(R.id.fullimg_layout).performClick();
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://cafe.example/coupon", link.getDataString());
        assertEquals("com.nhn.android.search", link.getPackage());
        ShortcutManager shortcuts = activity.getSystemService(ShortcutManager.class);
        await(() -> !shortcuts.getPinnedShortcuts().isEmpty());
        assertEquals("Bacon Cafe", shortcuts.getPinnedShortcuts().get(0).getShortLabel());
        assertEquals("https://m.search.example/go?slink=https%3A%2F%2Fcafe.example%2Fcoupon",
                shortcuts.getPinnedShortcuts().get(0).getIntent().getStringExtra("link"));
        // The click reports ADCLICK but does not close the dialog.
        assertEquals(Arrays.asList("loaded", "opened", "click ADCLICK"), events);
    }

    @Test
    public void scriptAdLoadsItsPageAndAFailingScriptMovesOnThenReportsNoFillOnce() {
        InterstitialDialog dialog = dialog("inter-script", null);
        dialog.loadAd();
        // The first page loaded is the AUID page; once it finishes, the first entry's page with
        // script 501 is loaded with a base URL.
        ShadowWebView web = playAuidPage(dialog, null);
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("script/fennera/501.js"));
        await(() -> events.contains("loaded"));
        dialog.show();
        await(dialog::isShowing);
        assertSame(dialog, ShadowDialog.getLatestDialog());

        // The first script fails: the next entry's page is loaded in a new WebView.
        fail(web, "501");
        // After the 501 failure a new WebView must appear, and the next entry uses script 502 with
        // its code parameter.
        ShadowWebView next = playAuidPage(dialog, web);
        assertTrue(next.getLastLoadDataWithBaseURL().data.contains("script/mobmixer/502.js?code=502_9"));
        fail(next, "502");
        // A second failure report for the same script must not add a second "No fill".
        fail(next, "502");
        idle(1000);
        // With no entry left, "No fill" is reported once and the shown dialog is closed, with no
        // onClosed after it.
        assertEquals(Arrays.asList("loaded", "failed No fill"), events);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void scriptAdPageErrorsMoveOnAndTheLastReportsNoFillOnce() {
        failEachPage(view -> {
            // A part of the page that fails to load leaves the ad as it is; the page itself
            // failing moves on to the next entry.
            pageError(view, false, WebViewClient.ERROR_HOST_LOOKUP);
            // After an error on a part of the page, the WebView still holds the AUID page.
            assertTrue(shadowOf(view).getLastLoadedUrl().contains("/servlet/auid"));
            pageError(view, true, WebViewClient.ERROR_HOST_LOOKUP);
        });
        // An SSL error counts as the page itself failing.
        failEachPage(view -> shadowOf(view).getWebViewClient().onReceivedSslError(view, new SslErrorHandler(), null));

        // The dialog is dismissed while the last entry's page is being set up.
        events.clear();
        InterstitialDialog dialog = dialog("inter-script", null);
        dialog.loadAd();
        ShadowWebView web = playAuidPage(dialog, null);
        // mWebview changes when the next entry's WebView is created. Up to 100 tasks are run one
        // at a time to stop right at that point.
        WebView first = dialog.mWebview;
        fail(web, "501");
        for (int task = 0; task < 100 && dialog.mWebview == first; task++)
            shadowOf(Looper.getMainLooper()).runOneTask();
        // Dismissing there must still end in a single "No fill" and no load report.
        dialog.dismiss();
        idle(1000);
        assertEquals(Arrays.asList("failed No fill"), events);
    }

    /** Loads the script ad and fails the page of each of its two entries: "No fill" comes once. */
    private void failEachPage(Consumer<WebView> failPage) {
        events.clear();
        InterstitialDialog dialog = dialog("inter-script", null);
        dialog.loadAd();
        ShadowWebView web = playAuidPage(dialog, null);
        // The view found is the current WebView, which is a new one on the second call.
        failPage.accept(dialog.findViewById(R.id.webview));
        playAuidPage(dialog, web);
        failPage.accept(dialog.findViewById(R.id.webview));
        idle(1000);
        assertEquals(Arrays.asList("failed No fill"), events);
    }

    /** Waits for a new WebView to load the AUID page and finishes that page, as WebView would. */
    private ShadowWebView playAuidPage(InterstitialDialog dialog, ShadowWebView previous) {
        // A WebView counts as new when its shadow differs from the previous one, and as ready once
        // it has loaded a URL.
        await(() -> {
            WebView view = dialog.findViewById(R.id.webview);
            return view != null && shadowOf(view) != previous && shadowOf(view).getLastLoadedUrl() != null;
        });
        WebView view = dialog.findViewById(R.id.webview);
        ShadowWebView web = shadowOf(view);
        assertTrue(web.getLastLoadedUrl().contains("/servlet/auid?adid="));
        // Robolectric's WebView loads no pages, so the page's finish is delivered to the client by
        // hand.
        web.getWebViewClient().onPageFinished(view, web.getLastLoadedUrl());
        return web;
    }

    private static void fail(ShadowWebView web, String scriptNo) {
        // The dialog takes a console message of "AdapterFailCallback_" plus the script number as
        // that script's failure report.
        web.getWebChromeClient().onConsoleMessage(
                new ConsoleMessage("AdapterFailCallback_" + scriptNo, "", 1, ConsoleMessage.MessageLevel.LOG));
    }

    @Test
    public void refusedLoadsReportTheirReason() {
        InterstitialDialog dialog = dialog("inter-image", null);
        dialog.show();
        // show() before any load reports a failure at once.
        assertEquals(Arrays.asList("failed Empty Ad data.. please load() first"), events);

        events.clear();
        InterstitialDialog empty = dialog("inter-empty", null);
        empty.loadAd();
        await(() -> !events.isEmpty());
        // show() after a failed load adds no event.
        empty.show();
        idle(1000);
        assertEquals(Arrays.asList("failed No fill"), events);

        events.clear();
        dialog("inter-demo", null).loadAd();
        await(() -> !events.isEmpty());
        assertEquals(Arrays.asList("failed No fill"), events);

        events.clear();
        // A null unit fails with "Empty UnitId".
        dialog(null, null).loadAd();
        await(() -> !events.isEmpty());
        assertEquals(Arrays.asList("failed Empty UnitId"), events);

        events.clear();
        SpManager.setBoolean(activity, "Key.AGE_LEVEL_KIDS", true);
        dialog("inter-image", null).loadAd();
        // Under the kids age level the failure is immediate. Even a second later, no request for
        // the unit has reached the server.
        assertEquals(Arrays.asList("failed No fill"), events);
        idle(1000);
        assertNull(server.lastAdRequest("inter-image"));
    }

    @Test
    public void cachedAdIsUsedForSixMinutesThenFetchedAgain() {
        InterstitialDialog dialog = loaded("inter-goods", null);
        // The request map is kept so later loads can be compared with it by identity.
        Map<String, String> first = server.lastAdRequest("inter-goods");
        assertNotNull(first);

        events.clear();
        age(5);
        dialog.loadAd();
        await(() -> events.contains("loaded"));
        // At five minutes old the cache is used, so the server's last request is still the same
        // object.
        assertSame(first, server.lastAdRequest("inter-goods"));

        events.clear();
        age(7);
        dialog.loadAd();
        await(() -> events.contains("loaded"));
        // At seven minutes a new request is made, so the limit lies between five and seven
        // minutes.
        assertNotSame(first, server.lastAdRequest("inter-goods"));
    }

    /** Makes the cached ad data the given number of minutes old. */
    private void age(int minutes) {
        // minutes × 60,000 ms, computed as a long; 7 gives 420,000 ms before now.
        SpManager.setLong(activity, "Key.INTERSTITIAL_CACHE_DATA_TIME", System.currentTimeMillis() - minutes * 60_000L);
    }
}
