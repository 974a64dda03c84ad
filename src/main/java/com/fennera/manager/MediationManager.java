/*
 * Drives a mediation waterfall. init turns the response into a list and resets the position,
 * LoadMediation starts from the first entry, and next resumes after the current one. load scans
 * forward from mIndex and stops at the first in-house entry, which goes to onLoadedAdData without
 * any check for an ad. It also stops at the first external adapter whose load succeeds, which goes
 * to onAdAdapter. mIndex then stays on that entry, so getCurMediationName names it and next()
 * moves past it.
 */
package com.fennera.manager;

import android.content.Context;

import com.fennera.sdk.Key;
import com.fennera.sdk.callback.iFenneraMediationCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Walks the entries of a mediation response in order. fennera, appbacon, mbadapter and
 * mbmixadapter hand their data to the caller; any other name is another ad network whose adapter
 * is loaded by reflection, and one without an ad is skipped.
 */
public class MediationManager {
    private final Context mContext;
    private final String mAdType;
    private JSONArray mList;
    private int mIndex;
    /**
     * Set by LoadMediation and used by load, so next() needs LoadMediation to have run first.
     */
    private iFenneraMediationCallback mCallback;

    public MediationManager(Context context, JSONObject response, String adType) {
        mContext = context;
        mAdType = adType;
        init(response);
    }

    /**
     * Takes a new response: {"list":[{"name","unitid","mediaKey","data"}…]}, or without "list" one
     * fennera response, which counts as a single "fennera" entry whose data is the response.
     */
    public void init(JSONObject response) {
        mList = response.optJSONArray("list");
        if (mList == null) {
            Map<String, Object> entry = new HashMap<>();
            entry.put("name", "fennera");
            entry.put("data", response);
            // The map becomes the single entry {"name":"fennera","data":response}.
            mList = new JSONArray().put(new JSONObject(entry));
        }
        mIndex = 0;
    }

    /**
     * Loads from the first entry; onAdFailedToLoad when no entry has an ad.
     */
    public void LoadMediation(iFenneraMediationCallback callback) {
        mCallback = callback;
        mIndex = 0;
        if (!load())
            mCallback.onAdFailedToLoad(Key.NOFILL);
    }

    /**
     * Moves to the next entry and loads it. False when none is left; the caller reports that.
     */
    public boolean next() {
        mIndex++;
        return load();
    }

    public String getCurMediationName() {
        // Past the end, for example after next() returned false, the name comes back empty.
        return mIndex < mList.length() ? mList.optJSONObject(mIndex).optString("name") : "";
    }

    private boolean load() {
        for (; mIndex < mList.length(); mIndex++) {
            JSONObject entry = mList.optJSONObject(mIndex);
            AdapterObject adapter = new AdapterObject(entry.optString("name"), entry.optString("unitid"));
            String name = adapter.getName();
            if (name.equalsIgnoreCase("fennera") || name.equalsIgnoreCase("appbacon")
                    || name.equalsIgnoreCase("mbadapter") || name.equalsIgnoreCase("mbmixadapter")) {
                LogPrint.d("mediation " + name);
                // When data is missing or JSON null, the whole entry goes out as a string.
                // Otherwise optString turns a nested object into its JSON text.
                mCallback.onLoadedAdData(entry.isNull("data") ? entry.toString() : entry.optString("data"), adapter);
                return true;
            }
            if (adapter.load(mContext, mAdType)) {
                LogPrint.d("mediation " + adapter.getAdapterPackageName() + " loaded");
                mCallback.onAdAdapter(adapter);
                return true;
            }
        }
        return false;
    }
}
