package com.fennera.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennera.manager.SpManager;
import com.fennera.sdk.Key;
import com.fennera.sdk.Url;
import com.fennera.stub.StandInAdServer;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The host's part of the example, which Robolectric plays: starts the stand-in ad server with the
 * example's ad data, starts the app's Activity, runs its looper until the ads are shown, and
 * prints what each ad put on screen and the URL that a click on the banner opens.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    @Test
    public void run() throws Exception {
        StandInAdServer server = new StandInAdServer(new File(ExampleRun.class.getResource("/addata").toURI()));
        // start(0) returns the port the server listens on. The base URL is set before the Activity
        // is built so that requests made from setup() onward go to the local server.
        Url.DOMAIN_PROTOCOL = "http://127.0.0.1:" + server.start(0) + "/";
        try {
            ExampleActivity app = Robolectric.buildActivity(ExampleActivity.class).setup().get();
            // A 30-second deadline in nanoseconds (30 × 10^9).
            long end = System.nanoTime() + 30_000_000_000L;
            // Each pass advances the main looper's clock by 50 ms and sleeps 10 ms of real time,
            // so work on other threads can finish and post back. The loop ends when all four ads
            // are ready or the deadline passes; the asserts then show what is missing.
            while (System.nanoTime() < end && !(app.banner.getParent() != null && app.endingLoaded
                    && app.nativeTitle.getText().length() > 0 && app.interstitial.isShowing())) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(10);
            }
            // The back press brings up the ending popup, which the asserts below expect to be
            // showing beside the interstitial; the 500 ms idle lets it appear.
            app.onBackPressed();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

            List<String> banner = texts(app.bannerContainer);
            print("banner", banner);
            // Any shown dialog that is not the app's interstitial is printed as the ending popup.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                print(dialog == app.interstitial ? "interstitial" : "ending", texts(dialog.getWindow().getDecorView()));
            }
            print("native", texts(app.nativeTitle, app.nativeDescription));

            // The banner's last child is clicked, and the Intent it starts holds the URL that is
            // printed and checked.
            app.banner.getChildAt(app.banner.getChildCount() - 1).performClick();
            Intent click = shadowOf(app).getNextStartedActivity();
            System.out.println("[host] banner click opens " + click.getData());

            assertTrue(banner.contains("Sunny Shoes"));
            assertTrue(app.ending.isShowing());
            // Exactly two dialogs: the interstitial and the ending popup.
            assertEquals(2, ShadowDialog.getShownDialogs().size());
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                assertTrue(texts(dialog.getWindow().getDecorView()).contains("Sunny Shoes"));
            }
            assertTrue(texts(app.nativeTitle, app.nativeDescription).toString().contains("Sunny Shoes"));
            assertTrue(click.getData().toString().endsWith("&au_id=" + SpManager.getString(app, Key.AUID)));
        } finally {
            server.stop();
        }
    }

    private static void print(String format, List<String> texts) {
        System.out.println("[host] " + format + " shows " + texts);
    }

    /**
     * Collects the texts of non-empty TextViews depth first, in child order. Empty TextViews and
     * views that are neither TextView nor ViewGroup add nothing, so such a view alone gives an
     * empty list.
     */
    private static List<String> texts(View... views) {
        List<String> texts = new ArrayList<>();
        for (View view : views) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                texts.add(((TextView) view).getText().toString());
            } else if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return texts;
    }
}
