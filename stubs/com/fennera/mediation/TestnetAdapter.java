// Stand-in for another ad network's SDK adapter: the network "testnet" in a mediation list. It always
// has an ad; its banner and native views are plain views and show() only logs that it showed.
package com.fennera.mediation;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Loaded by reflection through MediationManager/AdapterObject for entries named "testnet".
 */
public class TestnetAdapter {
    private final Context context;
    private final String unitId;
    private final String adType;

    public TestnetAdapter(Context context, String unitId, String adType) {
        this.context = context;
        this.unitId = unitId;
        this.adType = adType;
    }

    public boolean loadAd() {
        return true;
    }

    public View getAdView() {
        TextView text = new TextView(context);
        text.setText("Stand-in network ad");
        return text;
    }

    public View getNativeView() {
        FrameLayout layout = new FrameLayout(context);
        layout.addView(getAdView());
        return layout;
    }

    public boolean show() {
        Log.d("TestnetAdapter", "showed " + adType + " ad for unit " + unitId);
        return true;
    }
}
