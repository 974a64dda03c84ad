package com.fennera.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennera.manager.SpManager;
import com.fennera.sdk.callback.iFenneraEndingPopupCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class EndingDialogTest extends ServerTest {
    /**
     * Expected click target for ending_ad; a click opens it with "&au_id=" and the AUID appended.
     */
    private static final String AD_LINK = "https://www.mediacategory.com/servlet/drc?no=1&sc=s101&adgubun=SR";
    /**
     * Callbacks add to this list while the test reads it in await(), so it must tolerate both.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Counts every dismiss() on dialogs from build(); loadAndShow() waits for it to rise after a
     * server load.
     */
    private final AtomicInteger dismissals = new AtomicInteger();
    private String auid;

    @Before
    public void startSdk() {
        // Set before FenneraSDK.init() so the SDK starts with the flag on.
        Key.isMediation = true;
        FenneraSDK.init(activity);
        // The AUID arrives in the background. It is kept because every expected click link ends
        // with it.
        await(() -> !SpManager.getString(activity, Key.AUID).isEmpty());
        auid = SpManager.getString(activity, Key.AUID);
    }

    @Test
    public void popupShowsTheAdReportsItAndCloses() {
        EndingDialog d = build("ending_ad", Key.ENDING_TYPE.NORMAL);
        loadAndShow(d, true);
        assertSame(d, ShadowDialog.getLatestDialog());
        assertEquals(List.of("opened"), events);
        assertEquals("Sunny Shoes", text(d, R.id.t_title));
        assertEquals("Light shoes for every day", text(d, R.id.t_desc));
        assertEquals(50, imageWidth(d, R.id.t_img)); // the popup prefers mimg_300_250
        // The impression reaches the server with a key that ends in the unit id after "&&&" and
        // with target "app".
        await(() -> server.impressions().stream().anyMatch(i ->
                "view-ending-1&&&ending_ad".equals(i.get("increaseViewKey")) && "app".equals(i.get("target"))));

        events.clear();
        // A click on the ad's body reports ADCLICK alone and opens AD_LINK with the AUID.
        d.findViewById(R.id.t_layout).performClick();
        assertEquals(List.of("ADCLICK"), events);
        assertEquals(AD_LINK + "&au_id=" + auid, shadowOf(activity).getNextStartedActivity().getDataString());
        events.clear();
        // okBtn reports CLOSE, then onClosed, and dismisses the popup.
        d.findViewById(R.id.okBtn).performClick();
        assertEquals(List.of("CLOSE", "closed"), events);
        assertFalse(d.isShowing());

        loadAndShow(d, true);
        events.clear();
        // closeBtn reports CANCEL rather than CLOSE.
        d.findViewById(R.id.closeBtn).performClick();
        assertEquals(List.of("CANCEL", "closed"), events);
        assertFalse(d.isShowing());

        loadAndShow(d, true);
        events.clear();
        // Back does nothing until the preference stored under "Key.ENDING_POPUP_CANCELABLE" is
        // true. It is read at each press: the second press on the same showing popup closes it,
        // with the same events as closeBtn.
        d.onBackPressed();
        assertEquals(List.of(), events);
        assertTrue(d.isShowing());
        SpManager.setBoolean(activity, "Key.ENDING_POPUP_CANCELABLE", true);
        d.onBackPressed();
        assertEquals(List.of("CANCEL", "closed"), events);
        assertFalse(d.isShowing());

        // Changing the unit on the same dialog gives the product ad, which also fills a price and
        // a logo. Each image is told apart by its bitmap width.
        d.setUnitId_2("ending_sr");
        loadAndShow(d, true);
        assertEquals("Blue Mug", text(d, R.id.t_title));
        assertEquals("12,900원", text(d, R.id.t_price));
        assertEquals(72, imageWidth(d, R.id.t_logo));
        assertEquals(50, imageWidth(d, R.id.t_img));
    }

    @Test
    public void fullTypeUsesTheFullLayouts() {
        // The FULL layout has no okBtn, and its title and price are 20sp.
        EndingDialog d = build("ending_ad", Key.ENDING_TYPE.FULL);
        loadAndShow(d, true);
        assertNull(d.findViewById(R.id.okBtn));
        assertEquals(sp(20), ((TextView) d.findViewById(R.id.t_title)).getTextSize(), 0.01f);
        assertEquals(72, imageWidth(d, R.id.t_img)); // the full popup prefers mimg_640_350
        events.clear();
        // btn_layout closes with CLOSE; the dismissal is waited for rather than checked at once.
        d.findViewById(R.id.btn_layout).performClick();
        assertEquals(List.of("CLOSE", "closed"), events);
        await(() -> !d.isShowing());

        d.setUnitId_2("ending_sr");
        loadAndShow(d, true);
        assertEquals(sp(20), ((TextView) d.findViewById(R.id.t_price)).getTextSize(), 0.01f);
    }

    @Test
    public void baconModeAlternatesBaconAndServerAds() {
        // With this preference and a stored bacon list, loads alternate between a server ad and an
        // entry of that list, starting with the server. The list's fields are URL-encoded, so %20
        // must show as a space.
        SpManager.setBoolean(activity, "Key.BACON_ENDING_CHECKABLE", true);
        SpManager.setString(activity, "Key.BACON_URL_LIST_DATA", "{\"data\":[{\"site_title\":\"Bacon%20Search\","
                + "\"site_desc1\":\"Search%20it%20all\",\"drc_link\":\"https://bacon.example/drc?no=7\"}]}");
        EndingDialog d = build("ending_ad", Key.ENDING_TYPE.SHORTCUT);

        loadAndShow(d, true);
        assertEquals("Sunny Shoes", text(d, R.id.t_title));
        d.findViewById(R.id.okBtn).performClick();

        // The bacon entry is not a server load, so no preload dismissal is awaited; its title and
        // description come back decoded.
        loadAndShow(d, false);
        assertEquals("Bacon Search", text(d, R.id.t_title));
        assertEquals("Search it all", text(d, R.id.t_desc));
        d.findViewById(R.id.t_layout).performClick();
        // A bacon click appends the AUID and then "&bacon_drc=Y" to drc_link.
        assertEquals("https://bacon.example/drc?no=7&au_id=" + auid + "&bacon_drc=Y",
                shadowOf(activity).getNextStartedActivity().getDataString());
        d.findViewById(R.id.okBtn).performClick();

        // The third load is a server ad again.
        loadAndShow(d, true);
        assertEquals("Sunny Shoes", text(d, R.id.t_title));
    }

    @Test
    public void showNeedsALoadAndLoadsAnswerNoFill() {
        EndingDialog d = build("ending_empty", Key.ENDING_TYPE.NORMAL);
        // show() before any load only reports a failed load, with the reason as its message.
        d.show();
        assertEquals(List.of("loaded false Empty Ad data.. please load() first"), events);

        events.clear();
        // With the kids age level set, loadAd() fails with "No fill" before it returns, since the
        // assert needs no wait.
        SpManager.setBoolean(activity, "Key.AGE_LEVEL_KIDS", true);
        d.loadAd();
        assertEquals(List.of("loaded false No fill"), events);
        SpManager.setBoolean(activity, "Key.AGE_LEVEL_KIDS", false);

        events.clear();
        // The server answers ending_empty with no ad, so this "No fill" arrives later.
        d.loadAd();
        await(() -> !events.isEmpty());
        assertEquals(List.of("loaded false No fill"), events);

        // Offline, the load ends there: no request is made.
        events.clear();
        ConnectivityManager network = activity.getSystemService(ConnectivityManager.class);
        NetworkInfo online = network.getActiveNetworkInfo();
        // Robolectric reports no active network while this is null.
        shadowOf(network).setActiveNetworkInfo(null);
        d.setUnitId_2("ending_sr");
        d.loadAd();
        // Waits a full second of the looper clock so that any late callback or request would show
        // up before the checks.
        long end = SystemClock.uptimeMillis() + 1000;
        await(() -> SystemClock.uptimeMillis() >= end);
        assertEquals(List.of("loaded false noConnectNetwork"), events);
        // No request for the unit reached the server.
        assertNull(server.lastAdRequest("ending_sr"));
        shadowOf(network).setActiveNetworkInfo(online);

        // Data cached two hours ago is dropped and loaded anew.
        SpManager.setString(activity, "Key.ENDING_CACHE_DATA", "{\"client\":[{\"length\":1,\"data\":[{\"pnm\":\"Stale\"}]}]}");
        SpManager.setLong(activity, "Key.ENDING_CACHE_DATA_TIME", System.currentTimeMillis() - 7_200_000L);
        d.setUnitId_2("ending_ad");
        loadAndShow(d, true);
        assertEquals("Sunny Shoes", text(d, R.id.t_title));
    }

    /** The popup as an app builds it; it counts dismissals, as a finished preload ends with one. */
    private EndingDialog build(String unit, Key.ENDING_TYPE type) {
        // On success msg is empty, so the event reads "loaded true " with a trailing space, the
        // exact string loadAndShow() waits for.
        EndingDialog d = new EndingDialog(activity, new iFenneraEndingPopupCallback() {
            public void onLoadedAdInfo(boolean adloaded, String msg) {
                events.add("loaded " + adloaded + " " + msg);
            }

            public void onOpened() {
                events.add("opened");
            }

            public void onClickEvent(Key.ENDING_KEYCODE keyCode) {
                events.add(keyCode.name());
            }

            public void onClosed() {
                events.add("closed");
            }
        }) {
            @Override
            public void dismiss() {
                super.dismiss();
                dismissals.incrementAndGet();
            }
        };
        // The setters return the dialog, so the chain ends in build_2(), whose result the tests
        // use.
        return d.setType(type).setUnitId_2(unit).build_2();
    }

    /**
     * loadAd() until it reports the ad loaded (and, for a server ad, the preload's dismiss() is
     * done), then show() until the ad's views are filled. Leaves the events after the load.
     */
    private void loadAndShow(EndingDialog d, boolean fromServer) {
        // Taken before loadAd() so that only a dismissal caused by this load counts.
        int before = dismissals.get();
        events.clear();
        d.loadAd();
        await(() -> events.contains("loaded true ") && (!fromServer || dismissals.get() > before));
        events.clear();
        d.show();
        // The views are filled after show() returns, so their presence is waited for.
        await(() -> d.isShowing() && d.findViewById(R.id.t_title) != null);
    }

    private static String text(EndingDialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static int imageWidth(EndingDialog d, int id) {
        ImageView view = d.findViewById(id);
        // Images are set asynchronously, so the drawable is waited for before its width is read.
        await(() -> view.getDrawable() != null);
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
    }

    private float sp(int value) {
        // getTextSize() is in pixels, so sp values are converted with the same display metrics.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, activity.getResources().getDisplayMetrics());
    }
}
