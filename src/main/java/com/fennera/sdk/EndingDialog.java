/*
 * Shows a one-ad ending popup as a Dialog and manages where its ad data comes from. Callers
 * configure it with setType, setUnitId_2 and setImageSizeLimit_2, then call build_2, whose init_2
 * waits for FenneraSDK and sets the content view and window size. loadAd preloads: it checks the
 * bacon list, the one-hour cache stored through SpManager, or fetches over the network, and can
 * hand the result to MediationManager. show consumes a mediation adapter, a random bacon entry or
 * the cache, and updateUI parses that JSON, reports an impression and posts EndingAdViewTask to
 * draw it. State passes between calls through SpManager keys and the fields mEndingAdapter and
 * mIsBacon. Without a callback, several close and failure paths finish the hosting Activity, so
 * the context must then be an Activity.
 */
package com.fennera.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fennera.manager.AdapterObject;
import com.fennera.manager.LogPrint;
import com.fennera.manager.MediationManager;
import com.fennera.manager.SpManager;
import com.fennera.manager.Utils;
import com.fennera.sdk.callback.iFenneraCommonAdCallback;
import com.fennera.sdk.callback.iFenneraEndingPopupCallback;
import com.fennera.sdk.callback.iFenneraMediationCallback;

import java.net.URLDecoder;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EndingDialog extends Dialog implements View.OnClickListener {
    /**
     * Used both as a Context and, on several close and failure paths without a callback, cast to
     * Activity.
     */
    final Context mContext;
    /**
     * Container that EndingAdViewTask inflates into; it stays null until init_2 has run past the
     * SDK wait.
     */
    LinearLayout mTagetLayout;
    iFenneraEndingPopupCallback mIEndingAdCallback = null;
    /**
     * Taken from the first client object in updateUI and read by EndingAdViewTask to decide
     * whether the mark is clickable.
     */
    String fenneraInfo;
    ImageView mContentIv;
    /**
     * True only in shortcut mode with the checkable flag set; loadAd(boolean) clears it when the
     * bacon list has no entries.
     */
    private boolean mIsBacon;
    private boolean isbaconInstalled;
    private CheckBox mCheckbox;
    private String mEndingSiteCode = null;
    /**
     * Passed unchanged to CommonUtils.getFenneraAdData; it stays -1 unless setImageSizeLimit_2 is
     * called.
     */
    private int mImageLimit = -1;
    /**
     * Counts loadAd reschedules while the unit id is empty; it is reset only when the retries give
     * up.
     */
    private final AtomicInteger RetryCount = new AtomicInteger(0);

    /**
     * Set by the mediation callback; null makes show() fall back to bacon or cached data.
     */
    AdapterObject mEndingAdapter;
    MediationManager mMediationManager;
    iFenneraMediationCallback mMediationCallback;

    /**
     * isFull comes from setType and must be set before build_2, because init_2 reads it;
     * isImageLoad is written by EndingAdViewTask.
     */
    boolean isFull, isImageLoad;

    public EndingDialog(Context context, iFenneraEndingPopupCallback adCallback) {
        super(context, R.style.ThemeDim);
        mContext = context;
        this.mIEndingAdCallback = adCallback;
    }

    public EndingDialog(Context context) {
        super(context, R.style.ThemeDim);
        mContext = context;
    }

    /**
     * Sets up the popup layout; retries every second until the SDK is available.
     */
    private void init_2() {
        // A no-argument Handler posts to the calling thread's looper, and the check repeats every
        // 1000 ms with no limit until FenneraSDK.get returns non-null; build_2 returns before the
        // layout exists in the meantime.
        if (FenneraSDK.get(mContext) == null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    init_2();
                }
            }, 1000L);
            return;
        }

        // requestWindowFeature has to come before setContentView, or Dialog throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        //PopupType
        if (isFull) {
            setContentView(R.layout.fennera_fullending_popup);
            findViewById(R.id.btn_layout).setOnClickListener(this);
        } else {
            setContentView(R.layout.fennera_ending_popup);
            findViewById(R.id.okBtn).setOnClickListener(this);
            findViewById(R.id.closeBtn).setOnClickListener(this);

            DisplayMetrics dpMetrics = mContext.getResources().getDisplayMetrics();
            if (getWindow() != null) {
                WindowManager.LayoutParams p = getWindow().getAttributes();
                // Example: with a 1080 px screen at density 3, 80 dp is 240 px, so the width is
                // 840 and the height is (int)(840 * 1.9) = 1596.
                p.width = dpMetrics.widthPixels - Utils.convertDpToPx(mContext, 80);
                p.height = (int) (p.width * 1.9f);
                float dimValue = SpManager.getFloat(mContext);
                // A negative stored value counts as unset and gives the default dim of 0.6.
                p.dimAmount = dimValue < 0.f ? 0.6f : dimValue;
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(p);
            }
        }
        mTagetLayout = (LinearLayout) findViewById(R.id.t_layout);

        // The cache is emptied when the popup is set up, so data stored before this dialog was
        // built is never shown by it.
        SpManager.setString(mContext, "Key.ENDING_CACHE_DATA", "");
        // Runs last because it reads the popup type that setType may have stored.
        setBacon();
    }

    // Enables bacon mode for shortcut-type popups when it is allowed
    private void setBacon() {
        // Reset first, so mIsBacon becomes true only if the stored type equals SHORTCUT and the
        // checkable flag is set.
        mIsBacon = false;

        String type = SpManager.getString(mContext, "Key.ENDING_POPUP_TYPE");
        if (!TextUtils.isEmpty(type) && type.equals(Key.ENDING_TYPE.SHORTCUT.toString())) {
            if (SpManager.getBoolean(mContext, "Key.BACON_ENDING_CHECKABLE")) {
                mIsBacon = true;
            }
        }
    }

    /**
     * Update and show UI layout with cache data or network data of the ending ads
     *
     * @param data
     */
    final void updateUI(final JSONObject data, final boolean isBacon) {
        // Any failure inside, such as a missing client array or a null jsonArray, is reported as
        // onLoadedAdInfo(false, e.toString()).
        try {
            LogPrint.d("ending data : " + data.toString());
            if (mTagetLayout != null) {
                // remove child view
                mTagetLayout.removeAllViews();
            }
            // This makes bacon and normal ads take turns: a normal show sets visible to true for
            // next time, and a bacon show sets it to false.
            if (mIsBacon)
                SpManager.setBoolean(mContext, "Key.BACON_ENDING_VISIBLE", isBacon ? false : true);

            if (mContext != null) {
                LogPrint.d("ending popup updatUI show!!!");
                JSONArray jsonArray = null;
                String target = "";

                // Normal data looks like client[0] holding fenneraInfo, a data array and target,
                // while bacon data is itself the ad object.
                if (!isBacon) {
                    JSONObject jsonObject = data.getJSONArray("client").getJSONObject(0);
                    fenneraInfo = jsonObject.optString("fenneraInfo");
                    jsonArray = jsonObject.getJSONArray("data");
                    target = jsonObject.optString("target");
                }

                // An empty data array reports No fill, and the dialog is never shown.
                if (!isBacon && jsonArray.length() == 0) {
                    if (mIEndingAdCallback != null) {
                        mIEndingAdCallback.onLoadedAdInfo(false, "No fill");
                    }
                } else {
                    // super.show() is called so that the overridden show(), which reads cache and
                    // adapters, does not run again.
                    super.show();
                    if (mIEndingAdCallback != null) {
                        mIEndingAdCallback.onOpened();
                    }
                    JSONObject jsonData = isBacon ? data : jsonArray.getJSONObject(0);
                    // Get ad data
                    String pcode = jsonData.optString("pcode");
                    // The ad's own s is used when present, otherwise the unit id from setUnitId_2.
                    String s = TextUtils.isEmpty(jsonData.optString("s")) ? mEndingSiteCode : jsonData.optString("s");
                    String site_url = jsonData.optString("site_url");
                    String userid = jsonData.optString("user_id");
                    // Bacon ads build the landing URL from drc_link plus the stored AUID and a
                    // bacon_drc flag; normal ads use purl as given.
                    String purl = isBacon ? jsonData.optString("drc_link") + "&au_id=" + SpManager.getString(mContext, "Key.AUID") + "&bacon_drc=Y" : jsonData.optString("purl");
                    String site_name = isBacon ? URLDecoder.decode(jsonData.optString("site_title"), "UTF-8") : jsonData.optString("site_name");
                    // For normal ads the site code is taken from the sc query parameter of purl.
                    String site_code = isBacon ? URLDecoder.decode(jsonData.optString("site_code"), "UTF-8") : CommonUtils.getParameter(purl, "sc");
                    String increaseViewKey = jsonData.optString("increaseViewKey");
                    String advrtsType = jsonData.optString("advrtsReplcCode", "");
                    String ctaText = jsonData.optString("cta_text", "");

                    // setting ap frequency info when gubun is adgubun==AT.
                    if (purl.contains("adgubun=AT")) {
                        if (!TextUtils.isEmpty(site_code))
                            CommonUtils.setApFrequency(mContext, site_code);
                    }

                    // report the view impression
                    if (!TextUtils.isEmpty(increaseViewKey)) {
                        // The impression is sent only when increaseViewKey is present, with s in
                        // the path and a count of 1.
                        String apiUrl = "www.mediacategory.com/servlet/API/ver3.0/JSON/sNo/" + s + "/VIEW";
                        Utils.sendAdImpression(mContext, apiUrl, increaseViewKey, target, 1);
                    }
                    EndingAdViewTask task = new EndingAdViewTask(this, pcode, jsonData, site_name, isBacon, advrtsType, ctaText, purl);
                    // Posted to the main looper so the view work runs on the UI thread even when
                    // updateUI is reached from a network callback.
                    new Handler(Looper.getMainLooper()).post(task);
                }
            } else {
                LogPrint.d("ending popup context error!!!");
                dismiss();
                if (mIEndingAdCallback != null) {
                    mIEndingAdCallback.onLoadedAdInfo(false, "Activity finish or context error");
                } else {
                    ((Activity) mContext).finish();
                }
            }
        } catch (Exception e) {
            if (mIEndingAdCallback != null) {
                mIEndingAdCallback.onLoadedAdInfo(false, e.toString());
            }
        }
    }

    /**
     * True only when the device has neither a permanent menu key nor a hardware back key.
     */
    private boolean hasSoftMenu() {
        boolean hasMenuKey = ViewConfiguration.get(mContext).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        return !hasMenuKey && !hasBackKey;
    }


    /**
     * FULL only sets isFull; SHORTCUT is stored under Key.ENDING_POPUP_TYPE, which setBacon reads
     * during build_2. Any other type changes nothing.
     */
    public EndingDialog setType(Key.ENDING_TYPE type) {
        if (type == Key.ENDING_TYPE.FULL) {
            isFull = true;
        } else if (type == Key.ENDING_TYPE.SHORTCUT) {
            SpManager.setString(mContext, "Key.ENDING_POPUP_TYPE", type.toString());
        }
        return this;
    }

    /**
     * The site code is required by loadAd, which keeps retrying while it is empty.
     */
    public EndingDialog setUnitId_2(String siteCode) {
        mEndingSiteCode = siteCode;
        return this;
    }

    public EndingDialog build_2() {
        init_2();
        return this;
    }

    public EndingDialog setImageSizeLimit_2(int limit) {
        mImageLimit = limit;
        return this;
    }

    /**
     * Load the ending ads to cache data
     */
    public void loadAd() {
        // The kids age flag short-circuits to No fill before any retry or fetch.
        if (SpManager.getBoolean(mContext, "Key.AGE_LEVEL_KIDS")) {
            if (mIEndingAdCallback != null)
                mIEndingAdCallback.onLoadedAdInfo(false, "No fill");
            return;
        }

        // Trace while the unit id stays empty: counts 0 to 5 reschedule with delays of 300, 600,
        // 900, 1200, 1500 and 1800 ms. The next call sees 6 > 5, resets the count and reports
        // Empty UnitId.
        if (RetryCount.get() > 5) {
            RetryCount.getAndSet(0);
            if (mIEndingAdCallback != null)
                mIEndingAdCallback.onLoadedAdInfo(false, "Empty UnitId");
        } else if (TextUtils.isEmpty(mEndingSiteCode)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadAd();
                }
            }, RetryCount.incrementAndGet() * 300);
        } else {
            // With a unit id present, the preload runs as loadAd(true) after 10 ms on this
            // thread's looper.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadAd(true);
                }
            }, 10);
        }
    }

    /**
     * Load the ending ads to cache data or show popup
     */
    protected void loadAd(boolean isLoad) {
        // isLoad true is the preload path from loadAd(); false fetches and shows directly. Bacon
        // is considered only when the visible flag was set by a previous normal show.
        if (mIsBacon && SpManager.getBoolean(mContext, "Key.BACON_ENDING_VISIBLE")) {
            final String baconData = SpManager.getString(mContext, "Key.BACON_URL_LIST_DATA");
            if (isLoad) {
                // A preload succeeds at once when at least one bacon entry exists, with no network
                // request.
                int s = Utils.getBaconCount(baconData);
                if (s >= 1) {
                    if (mIEndingAdCallback != null)
                        mIEndingAdCallback.onLoadedAdInfo(true, "");
                    return;
                }
                //not have bacon data.
                mIsBacon = false;
                // With no entries, bacon mode is switched off and the code falls through to the
                // normal cache and network path.
                SpManager.setBoolean(mContext, "Key.BACON_ENDING_VISIBLE", false);
            } else {
                if (!TextUtils.isEmpty(baconData)) {
                    final String data = Utils.getRandomBacon(baconData);
                    if (!TextUtils.isEmpty(data)) {
                        isbaconInstalled = false;
                        try {
                            updateUI(new JSONObject(data), true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return;
                    }
                }
            }
        }
        // Cached data expires 3600000 ms (one hour) after the time stored with it.
        if (System.currentTimeMillis() > SpManager.getLong(mContext, "Key.ENDING_CACHE_DATA_TIME") + 3600000L)
            SpManager.setString(mContext, "Key.ENDING_CACHE_DATA", "");

        String data = SpManager.getString(mContext, "Key.ENDING_CACHE_DATA");
        // With fresh cache, a preload only dismisses and sends no callback, while a direct load
        // shows the cache and then empties it.
        if (!TextUtils.isEmpty(data)) {
            if (isLoad) {
                dismiss();
            } else {
                try {
                    updateUI(new JSONObject(data), false);
                    SpManager.setString(mContext, "Key.ENDING_CACHE_DATA", "");
                } catch (JSONException e) {
                    e.toString();
                }
            }
            return;
        }

        // Offline: with a callback, report noConnectNetwork; without one, a direct load also
        // finishes the Activity.
        if (!Utils.isConnectNetwork(mContext)) {
            if (mIEndingAdCallback != null) {
                mIEndingAdCallback.onLoadedAdInfo(false, "noConnectNetwork");
                dismiss();
            } else {
                dismiss();
                if (!isLoad) ((Activity) mContext).finish();
            }
            return;
        }

        Map<String, String> params = CommonUtils.getDefaultParams(mContext);
        params.put("s", mEndingSiteCode);

        CommonUtils.getFenneraAdData(mContext, mEndingSiteCode, params, false, mImageLimit, false, new iFenneraCommonAdCallback() {
            @Override
            public void onLoadedFenneraAdData(boolean isSuccess, JSONObject jsonObject, String fail) {
                if (isSuccess) {
                    if (isLoad) {
                        // The MediationManager and its callback are created on the first mediation
                        // load only; later loads re-init the same manager with new data.
                        if (Key.isMediation) {
                            if (mMediationManager == null) {
                                mMediationManager = new MediationManager(mContext, jsonObject, "ENDING");
                                mMediationCallback = new iFenneraMediationCallback() {
                                    @Override
                                    public void onAdAdapter(AdapterObject adapterObject) {
                                        // An external adapter won. The fennera cache is cleared so
                                        // show() hands display to the adapter.
                                        SpManager.setString(mContext, "Key.ENDING_CACHE_DATA", "");
                                        mEndingAdapter = adapterObject;
                                        if (mIEndingAdCallback != null)
                                            mIEndingAdCallback.onLoadedAdInfo(true, "");
                                    }

                                    @Override
                                    public void onLoadedAdData(String result, AdapterObject adapterObject) {
                                        // Parse errors below are only printed, and the result is
                                        // still cached; only an empty result or a client length of
                                        // 0 counts as No fill.
                                        if (TextUtils.isEmpty(result)) {
                                            if (mIEndingAdCallback != null) {
                                                mIEndingAdCallback.onLoadedAdInfo(false, "No fill");
                                            }
                                        } else {
                                            try {
                                                JSONObject jsonObject = new JSONObject(result);
                                                JSONObject client = jsonObject.getJSONArray("client").getJSONObject(0);
                                                if (client.optInt("length") == 0) {
                                                    if (mIEndingAdCallback != null) {
                                                        mIEndingAdCallback.onLoadedAdInfo(false, "No fill");
                                                    }
                                                    return;
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            SpManager.setString(mContext, "Key.ENDING_CACHE_DATA", result);
                                            SpManager.setLong(mContext, "Key.ENDING_CACHE_DATA_TIME", System.currentTimeMillis());
                                            // A null adapter makes show() use the cached fennera
                                            // data.
                                            mEndingAdapter = null;
                                            if (mIEndingAdCallback != null) {
                                                mIEndingAdCallback.onLoadedAdInfo(true, "");
                                            }
                                        }
                                    }

                                    @Override
                                    public void onAdImpression() {
                                    }

                                    @Override
                                    public void onAdFailedToLoad(String s) {
                                        if (mIEndingAdCallback != null) {
                                            mIEndingAdCallback.onLoadedAdInfo(false, "No fill");
                                        }
                                        mEndingAdapter = null;
                                    }

                                    @Override
                                    public void onAdClosed() {
                                        if (mIEndingAdCallback != null)
                                            mIEndingAdCallback.onClickEvent(Key.ENDING_KEYCODE.CANCEL);
                                    }

                                    @Override
                                    public void onAdClicked() {
                                        if (mIEndingAdCallback != null)
                                            mIEndingAdCallback.onClickEvent(Key.ENDING_KEYCODE.ADCLICK);
                                    }

                                    @Override
                                    public void onAdCancel() {
                                        if (mIEndingAdCallback != null)
                                            mIEndingAdCallback.onClickEvent(Key.ENDING_KEYCODE.BACKKEY_CLOSE);
                                    }

                                    @Override
                                    public void onAppFinish() {
                                        if (mIEndingAdCallback != null)
                                            mIEndingAdCallback.onClickEvent(Key.ENDING_KEYCODE.CLOSE);
                                    }
                                };
                            } else {
                                mMediationManager.init(jsonObject);
                            }
                            mMediationManager.LoadMediation(mMediationCallback);
                        } else {
                            // JSONObject.length() counts top-level keys, so only a response with
                            // no keys at all counts as No fill here.
                            if (jsonObject.length() == 0) {
                                if (mIEndingAdCallback != null) {
                                    mIEndingAdCallback.onLoadedAdInfo(false, "No fill");
                                }
                            } else {
                                SpManager.setString(mContext, "Key.ENDING_CACHE_DATA", jsonObject.toString());
                                SpManager.setLong(mContext, "Key.ENDING_CACHE_DATA_TIME", System.currentTimeMillis());
                                mEndingAdapter = null;
                                if (mIEndingAdCallback != null) {
                                    mIEndingAdCallback.onLoadedAdInfo(true, "");
                                }
                            }
                        }
                        // Preload always dismisses right after handing off, without waiting for
                        // mediation to report.
                        dismiss();
                    } else {
                        // A direct load shows the fresh data at once without caching it.
                        updateUI(jsonObject, false);
                    }
                } else {
                    if (mIEndingAdCallback != null) {
                        mIEndingAdCallback.onLoadedAdInfo(false, fail);
                        dismiss();
                    } else {
                        dismiss();
                        if (!isLoad) ((Activity) mContext).finish();
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // OK reports CLOSE and then onClosed; without a callback, the Activity is finished
        // instead.
        if (v.getId() == R.id.okBtn) {
            dismiss();
            if (mIEndingAdCallback != null) {
                mIEndingAdCallback.onClickEvent(Key.ENDING_KEYCODE.CLOSE);
                mIEndingAdCallback.onClosed();
            } else {
                ((Activity) mContext).finish();
            }
        } else if (v.getId() == R.id.closeBtn) {
            // Close reports CANCEL; the container is emptied only when a callback is set.
            dismiss();
            if (mIEndingAdCallback != null) {
                mIEndingAdCallback.onClickEvent(Key.ENDING_KEYCODE.CANCEL);
                mIEndingAdCallback.onClosed();
                mTagetLayout.removeAllViews();
            }
        } else if (v.getId() == R.id.btn_layout) {
            // The full-screen button dismisses after 200 ms when a callback is set; without one it
            // dismisses at once and finishes the Activity.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, 200);

            if (mIEndingAdCallback != null) {
                mIEndingAdCallback.onClickEvent(Key.ENDING_KEYCODE.CLOSE);
                mIEndingAdCallback.onClosed();
            } else {
                dismiss();
                ((Activity) mContext).finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the popup only when the cancelable preference is set. super.onBackPressed() is
        // never called, so Dialog's own cancel handling does not run from back.
        boolean isCancelable = SpManager.getBoolean(mContext, "Key.ENDING_POPUP_CANCELABLE");
        if (!isCancelable) {
            return;
        }

        dismiss();
        if (mIEndingAdCallback != null) {
            mIEndingAdCallback.onClickEvent(Key.ENDING_KEYCODE.CANCEL);
            mIEndingAdCallback.onClosed();
        }
    }

    @Override
    public void show() {
        // A non-fennera mediation adapter shows its own ad, and this dialog stays hidden.
        if (mEndingAdapter != null && !mEndingAdapter.getName().contains("fennera")) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mEndingAdapter.show();
                }
            }, 10);
            return;
        }

        // Cancelable follows the same stored flag that onBackPressed checks.
        setCancelable(SpManager.getBoolean(mContext, "Key.ENDING_POPUP_CANCELABLE"));
        // In bacon mode, no bacon list reports an error, and an empty random pick returns without
        // any callback.
        if (mIsBacon && SpManager.getBoolean(mContext, "Key.BACON_ENDING_VISIBLE")) {
            final String baconData = SpManager.getString(mContext, "Key.BACON_URL_LIST_DATA");
            if (!TextUtils.isEmpty(baconData)) {
                final String data = Utils.getRandomBacon(baconData);
                if (!TextUtils.isEmpty(data)) {
                    isbaconInstalled = false;
                    try {
                        updateUI(new JSONObject(data), true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return;
                } else
                    return;
            } else {
                if (mIEndingAdCallback != null) {
                    mIEndingAdCallback.onLoadedAdInfo(false, "Empty Ad data.. please load() first");
                }
                return;
            }
        }
        // The cache is emptied before parsing, so a second show() without a new load reports Empty
        // Ad data.
        final String cacheData = SpManager.getString(mContext, "Key.ENDING_CACHE_DATA");
        if (!TextUtils.isEmpty(cacheData)) {
            // Posted to the main looper because updateUI shows the dialog and touches views.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        SpManager.setString(mContext, "Key.ENDING_CACHE_DATA", "");
                        updateUI(new JSONObject(cacheData), false);
                    } catch (JSONException e) {
                        e.toString();
                    }
                }
            });

        } else {
            if (mIEndingAdCallback != null) {
                mIEndingAdCallback.onLoadedAdInfo(false, "Empty Ad data.. please load() first");
            }
        }
    }

    /**
     * onClosed is sent only if the dialog was showing, so repeated calls report once.
     */
    public void close() {
        if (this.isShowing()) {
            dismiss();
            if (mIEndingAdCallback != null) {
                mIEndingAdCallback.onClosed();
            }
        }
    }

    /**
     * True in bacon mode even with no entries; the cache check here does not apply the one-hour
     * expiry that loadAd(boolean) uses.
     */
    public boolean isLoaded() {
        return (mIsBacon
                || !TextUtils.isEmpty(SpManager.getString(mContext, "Key.ENDING_CACHE_DATA"))
                || mEndingAdapter != null);
    }

    /**
     * Replaces any callback given to the constructor, including for results of loads already
     * running.
     */
    public void setAdListener(iFenneraEndingPopupCallback adListener) {
        mIEndingAdCallback = adListener;
    }

}
