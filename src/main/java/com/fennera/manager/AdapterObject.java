/*
 * Wraps one mediation entry and, for an external network, an adapter object that is created and
 * called only by reflection. load must run first: it builds the adapter from the class name that
 * getAdapterPackageName derives and records whether loadAd returned true. Afterwards getAdView,
 * getNativeView and show invoke the same-named no-argument methods. Every reflective failure is
 * logged and turned into null or false rather than thrown.
 */
package com.fennera.manager;

import android.content.Context;
import android.view.View;

import java.util.Locale;

/**
 * One entry of a mediation response: its network name and unit id and, for another ad network,
 * that network's adapter instance, which is driven by reflection.
 *
 * An adapter class has a public constructor (Context, String unitId, String adType) and the public
 * methods boolean loadAd(), View getAdView(), View getNativeView() and boolean show().
 */
public class AdapterObject {
    private final String name;
    private final String unitId;
    private Object adapter;
    /**
     * Set only by load, and false until then.
     */
    private boolean adLoad;

    AdapterObject(String name, String unitId) {
        this.name = name;
        this.unitId = unitId;
    }

    public String getName() {
        return name;
    }

    public String getUnitId() {
        return unitId;
    }

    // Rule: "com.fennera.mediation." + the name in lower case with its first letter upper case + "Adapter" ("testnet" -> TestnetAdapter).
    public String getAdapterPackageName() {
        String lower = name.toLowerCase(Locale.ROOT);
        // An empty name yields com.fennera.mediation.Adapter rather than failing on charAt.
        String capitalised = lower.isEmpty() ? "" : Character.toUpperCase(lower.charAt(0)) + lower.substring(1);
        return "com.fennera.mediation." + capitalised + "Adapter";
    }

    /**
     * Creates the network's adapter and asks it for an ad. False when the class is missing or it
     * has no ad.
     */
    boolean load(Context context, String adType) {
        try {
            // A missing class, a missing constructor or a throwing constructor all land in the
            // catch, so adapter keeps whatever it held before.
            adapter = Class.forName(getAdapterPackageName())
                    .getConstructor(Context.class, String.class, String.class)
                    .newInstance(context, unitId, adType);
            // A null or non-Boolean result from loadAd counts as no ad.
            adLoad = Boolean.TRUE.equals(call("loadAd"));
        } catch (Exception e) {
            LogPrint.e("mediation adapter " + getAdapterPackageName() + " load", e);
            adLoad = false;
        }
        return adLoad;
    }

    public boolean isAdLoad() {
        return adLoad;
    }

    /**
     * The network's banner view, null when it has none.
     */
    public View getAdView() {
        return (View) call("getAdView");
    }

    /**
     * The network's native ad view, null when it has none.
     */
    public View getNativeView() {
        return (View) call("getNativeView");
    }

    /**
     * Shows the network's interstitial or ending ad. True when it showed.
     */
    public boolean show() {
        return Boolean.TRUE.equals(call("show"));
    }

    /**
     * Looks up a public no-argument method by name on the adapter's runtime class. A missing
     * method or one that throws is logged and yields null, as does any call made before a
     * successful load.
     */
    private Object call(String method) {
        if (adapter == null)
            return null;
        try {
            return adapter.getClass().getMethod(method).invoke(adapter);
        } catch (Exception e) {
            LogPrint.e("mediation adapter " + getAdapterPackageName() + " " + method, e);
            return null;
        }
    }
}
