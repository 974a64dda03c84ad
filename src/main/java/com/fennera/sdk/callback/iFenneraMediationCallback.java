/*
 * A mediation result comes in one of two forms. onLoadedAdData gives data plus its adapter for the
 * SDK to render. onAdAdapter gives another network's ready adapter. onAdFailedToLoad ends the
 * attempt, and the other methods relay that ad's later events.
 */
package com.fennera.sdk.callback;

import com.fennera.manager.AdapterObject;

/**
 * Implement to receive the outcome of a mediation load: data that the SDK renders itself, or
 * another network's loaded adapter, and that ad's events.
 */
public interface iFenneraMediationCallback {
    public void onLoadedAdData(String data, AdapterObject adapter); // fennera, appbacon, mbadapter, mbmixadapter data
    public void onAdAdapter(AdapterObject adapter); // another network's adapter has an ad
    public void onAdImpression(); // impression
    public void onAdFailedToLoad(String msg); // no network left
    public void onAdClosed(); // closed
    public void onAdClicked(); // click event
    public void onAdCancel(); // cancelled
    public void onAppFinish(); // app finish
}
