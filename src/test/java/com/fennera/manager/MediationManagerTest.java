/*
 * Drives MediationManager with hand-written mediation responses and a callback that records each
 * call as a string, to check the order in which LoadMediation and next() walk the list. Entries
 * whose network has no adapter class are skipped. An entry with an adapter is handed on as a
 * loaded adapter, and any other entry is handed on with its data. A response without a list counts
 * as a single fennera entry, and init() replaces the list and starts over.
 */
package com.fennera.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.fennera.sdk.callback.iFenneraMediationCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules of walking a mediation list; "testnet" is the stand-in network (TestnetAdapter),
 * "nonet" a network without an adapter class.
 */
@RunWith(RobolectricTestRunner.class)
public class MediationManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> calls = new ArrayList<>();
    /**
     * Adapters in the order they were handed on; while no failure is recorded, index i matches
     * calls.get(i).
     */
    private final List<AdapterObject> adapters = new ArrayList<>();

    /**
     * Only the three load outcomes are recorded; the other callbacks do nothing.
     */
    private final iFenneraMediationCallback callback = new iFenneraMediationCallback() {
        public void onLoadedAdData(String data, AdapterObject adapter) { record("data " + adapter.getName() + " " + data, adapter); }
        public void onAdAdapter(AdapterObject adapter) { record("adapter " + adapter.getName(), adapter); }
        public void onAdFailedToLoad(String msg) { calls.add("failed " + msg); }
        public void onAdImpression() { }
        public void onAdClosed() { }
        public void onAdClicked() { }
        public void onAdCancel() { }
        public void onAppFinish() { }
    };

    private void record(String call, AdapterObject adapter) {
        calls.add(call);
        adapters.add(adapter);
    }

    @Test
    public void walksTheListInOrderSkippingMissingAdapters() throws Exception {
        // Five entries: nonet with no adapter, fennera with data, testnet with an adapter, nonet
        // again, and mbadapter without data.
        MediationManager manager = new MediationManager(context, new JSONObject("{\"list\":["
                + "{\"name\":\"nonet\",\"unitid\":\"n1\"},"
                + "{\"name\":\"fennera\",\"unitid\":\"f1\",\"data\":{\"client\":[]}},"
                + "{\"name\":\"testnet\",\"unitid\":\"t1\"},"
                + "{\"name\":\"nonet\",\"unitid\":\"n2\"},"
                + "{\"name\":\"mbadapter\",\"unitid\":\"m1\"}]}"), "BANNER_320x50");

        // The first nonet is passed over silently, and the walk stops at fennera, whose data
        // object is handed on as it is.
        manager.LoadMediation(callback);
        assertEquals(Arrays.asList("data fennera {\"client\":[]}"), calls);
        assertEquals("fennera", manager.getCurMediationName());

        // next() returns true once it has handed on another entry. testnet's adapter arrives
        // already loaded, with its view and the entry's unitid.
        assertTrue(manager.next());
        assertEquals("adapter testnet", calls.get(1));
        assertEquals("t1", adapters.get(1).getUnitId());
        assertTrue(adapters.get(1).isAdLoad());
        assertNotNull(adapters.get(1).getAdView());
        assertEquals("testnet", manager.getCurMediationName());

        // The second nonet is skipped; an entry without data hands on the entry itself.
        assertTrue(manager.next());
        assertEquals("data mbadapter {\"name\":\"mbadapter\",\"unitid\":\"m1\"}", calls.get(2));
        assertEquals("m1", adapters.get(2).getUnitId());

        // None left: false, and the caller is the one to report it.
        assertFalse(manager.next());
        // The count stays at 3, so next() running out adds no failed call of its own.
        assertEquals(3, calls.size());
    }

    @Test
    public void responseWithoutListIsOneFenneraEntryAndInitStartsOver() throws Exception {
        // The response has no "list", so the whole object becomes the data of one fennera entry,
        // as the event text shows.
        JSONObject fennera = new JSONObject("{\"client\":[{\"length\":0}]}");
        MediationManager manager = new MediationManager(context, fennera, "ENDING");
        manager.LoadMediation(callback);
        assertEquals(Arrays.asList("data fennera " + fennera), calls);
        // With a single entry there is nothing to move on to.
        assertFalse(manager.next());

        // init() swaps in a new list and resets to its first entry, which is current before any
        // load. Its string data "bacon" is handed on unchanged.
        manager.init(new JSONObject("{\"list\":[{\"name\":\"appbacon\",\"unitid\":\"b1\",\"data\":\"bacon\"},{\"name\":\"testnet\"}]}"));
        assertEquals("appbacon", manager.getCurMediationName());
        manager.LoadMediation(callback);
        assertEquals("data appbacon bacon", calls.get(1));
        assertEquals("b1", adapters.get(1).getUnitId());
    }

    @Test
    public void noEntryWithAnAdFailsToLoad() throws Exception {
        // A list holding only an adapterless entry and an empty list both fail at once with "No
        // fill"; this is asserted without waiting.
        new MediationManager(context, new JSONObject("{\"list\":[{\"name\":\"nonet\"}]}"), "NATIVE_FEED").LoadMediation(callback);
        assertEquals(Arrays.asList("failed No fill"), calls);
        calls.clear();
        new MediationManager(context, new JSONObject("{\"list\":[]}"), "NATIVE_FEED").LoadMediation(callback);
        assertEquals(Arrays.asList("failed No fill"), calls);
    }
}
