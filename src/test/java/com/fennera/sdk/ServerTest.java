package com.fennera.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.fennera.stub.StandInAdServer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Base of the tests that run the SDK against the stand-in ad server, which answers from the test
 * data folder addata.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    protected StandInAdServer server;
    protected Activity activity;

    @Before
    public void startServer() throws Exception {
        // getResource gives null when addata is not on the test classpath, and toURI then fails
        // before any server starts.
        server = new StandInAdServer(new File(ServerTest.class.getResource("/addata").toURI()));
        Url.DOMAIN_PROTOCOL = "http://127.0.0.1:" + server.start(0) + "/";
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Runs the main looper, moving its clock on in small steps, until the condition holds; fails
     * after 20 s of real time.
     */
    protected static void await(BooleanSupplier condition) {
        // 20_000_000_000 ns is 20 s of real time, measured on nanoTime's monotonic clock.
        long end = System.nanoTime() + 20_000_000_000L;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < end);
            // Runs the main-thread tasks due within the next 20 ms of the looper's clock; the 10
            // ms sleep then gives real background threads time to post their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Points the SDK at a loopback port where no server listens; returns where it pointed. */
    protected static String pointAtNoServer() {
        String server = Url.DOMAIN_PROTOCOL;
        // Binding port 0 and closing the socket at once yields a port that was just free and now
        // has no listener, so connections to it are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            Url.DOMAIN_PROTOCOL = "http://127.0.0.1:" + closed.getLocalPort() + "/";
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return server;
    }

    /**
     * Plays the WebView's part: a load of the page itself (mainFrame) or of one of its
     * subresources fails with the error code.
     */
    protected static void pageError(WebView view, boolean mainFrame, int code) {
        // The proxy implements the interface at run time: isForMainFrame answers mainFrame, and
        // other calls, such as getUrl, get a fixed URI.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) ->
                        method.getName().equals("isForMainFrame") ? mainFrame : Uri.parse("https://ads.example/part"));
        // The client is the one the SDK set on the view; calling its onReceivedError directly
        // stands in for a real WebView reporting a failed load.
        shadowOf(view).getWebViewClient().onReceivedError(view, request, new WebResourceError() {
            public int getErrorCode() {
                return code;
            }

            public CharSequence getDescription() {
                return "error " + code;
            }
        });
    }
}
