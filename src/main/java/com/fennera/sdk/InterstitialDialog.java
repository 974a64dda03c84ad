/*
 * Builds, loads and shows interstitial ads in an Android Dialog, either as a windowed popup or
 * full screen. loadAd() waits until a unit id is set and then calls loadAd(boolean). That method
 * either reuses JSON cached in shared preferences or requests new data with an
 * InterstitialLoadCallback. show() then either hands off to a loaded mediation adapter or posts
 * the cached JSON to the main thread, where updateUI picks a layout and fills it with images
 * through ImageModule. Script ads go through UpdateScriptUI and a WebView instead. The isFail and
 * isSuccess flags are shared by every path and guard most callback reports, and setFail(true) also
 * closes the dialog.
 */
package com.fennera.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.imgmodule.ImageModule;
import com.imgmodule.load.DataSource;
import com.imgmodule.load.engine.ImageModuleException;
import com.imgmodule.request.RequestListener;
import com.imgmodule.request.target.Target;
import com.fennera.db.BaconDB;
import com.fennera.manager.AdapterObject;
import com.fennera.manager.BlurTransformation;
import com.fennera.manager.LogPrint;
import com.fennera.manager.MediationManager;
import com.fennera.manager.FenneraHttpService;
import com.fennera.manager.SpManager;
import com.fennera.manager.Utils;
import com.fennera.sdk.callback.iFenneraBannerCallback;
import com.fennera.sdk.callback.iFenneraInterstitialAdCallback;

import java.net.URLDecoder;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InterstitialDialog extends Dialog implements View.OnClickListener {

    /**
     * Used as the dialog context, for preferences and for image loading. close() and the offline
     * branch of loadAd(boolean) also cast it to Activity.
     */
    final Context mContext;
    /**
     * Counts the delayed retries loadAd() makes while no unit id is set. Above 5 it is reset to 0
     * and "Empty UnitId" is reported.
     */
    private final AtomicInteger RetryCount = new AtomicInteger(0); // 로드재시도
    /**
     * May be null. Every report in this class checks for null first, so without a listener, loads
     * and failures happen silently.
     */
    iFenneraInterstitialAdCallback mInterstitialAdCallback = null;
    /**
     * Set by setUnitId. It is sent as the "s" request parameter, and it is the fallback site code
     * for the impression URL and the small-type banner.
     */
    private String mInterstitialSiteCode = null;
    /**
     * Stays -1 unless setImageSizeLimit is called, and is passed unchanged to
     * CommonUtils.getFenneraAdData.
     */
    private int mImageLimit = -1;
    /**
     * Holds the first "_" part of an SSP code, or the whole script number, of the last script
     * load.
     */
    String mScriptNo = "";
    /**
     * Set to true by loadBaconAd and to false by loadAd(boolean). While it is true, isLoaded()
     * returns true whatever the cache holds.
     */
    private boolean mIsBacon;
    /**
     * Read from the first "client" entry. When it is non-empty, a tap on the mark view opens it in
     * a browser.
     */
    private String fenneraInfo;
    /**
     * Set only by setType(FULL), and read by init() when the window is sized. The constructors
     * size the window from the stored popup type instead.
     */
    private boolean isFull;
    /**
     * A failure was already recorded for the current load. Failure paths that check it report only
     * once, and loadAd() and UpdateScriptUI reset it to false.
     */
    boolean isFail = false;
    /**
     * The popup type as a string, compared with SMALL and FULL to choose the window size, the
     * layout and the close-button margins.
     */
    String mAdType = null;
    private boolean isEmptyVideoInterstitialAd = false;
    /**
     * When it is non-null and reports a loaded ad, show() delegates to it instead of the cached
     * JSON.
     */
    AdapterObject mInterstitialAdapter;
    /**
     * next() returns whether another ad source took over. The script loaders report "No fill"
     * themselves only when it returns false.
     */
    MediationManager mediationManager;
    private boolean isbaconInstalled;
    /**
     * Empty or null makes loadBaconAd fail at once. Otherwise it is part of the URL that refreshes
     * the bacon list.
     */
    String mBarconSiteCode = null;
    /**
     * Window height divided by width, recomputed on every setDialogSize call. For example, 1536 /
     * 864 gives about 1.78.
     */
    private float mDisplayRatio;
    /**
     * While it is false, onBackPressed does nothing, so the back key cannot close the dialog.
     */
    private boolean isBackCancel = false;
    /**
     * Set when a successful load has been reported, so later successes within the same load are
     * not reported again. loadAd() resets it.
     */
    boolean isSuccess = false;

    /**
     * Makes UpdateScriptUI set the empty cookie only the first time it runs on this instance.
     */
    private boolean isCookieInit = false;
    /**
     * Created by UpdateScriptUI and cleared by dismiss(). The script loaders treat null as a
     * failure and hand off to mediation.
     */
    WebView mWebview;

    /**
     * The outer layout of the image layouts. It receives the ad click listener and, for full-image
     * ads, an extra ImageView.
     */
    private RelativeLayout root_layout;
    /**
     * The container that each layout inflates its ad views into, and that is cleared on close or
     * on script failure.
     */
    LinearLayout mTagetLayout;

    /**
     * requestWindowFeature must run before any setContentView, which happens later in updateUI,
     * updateSmallUI or UpdateScriptUI. The window is sized at once from the popup type stored in
     * preferences.
     */
    public InterstitialDialog(Context context,iFenneraInterstitialAdCallback callback) {
        super(context, R.style.ThemeDim);
        mInterstitialAdCallback = callback;
        this.mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mAdType = SpManager.getString(mContext,"Key.INTERSTITIAL_POPUP_TYPE");
        setDialogSize(mAdType.equals(Key.INTERSTITIAL_TYPE.FULL.toString()));
    }

    /**
     * Same as the other constructor but with no listener. A listener can be attached later with
     * setAdListener.
     */
    public InterstitialDialog(Context context) {
        super(context, R.style.ThemeDim);
        this.mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mAdType = SpManager.getString(mContext,"Key.INTERSTITIAL_POPUP_TYPE");
        setDialogSize(mAdType.equals(Key.INTERSTITIAL_TYPE.FULL.toString()));
    }

    /**
     * Sets the window size, dim amount and flags. The full type uses the whole display. The small
     * type uses a 300dp square. Any other type uses 80% of each side, with a floor of 320dp by
     * 560dp.
     */
    private void setDialogSize(boolean isFull) {
        final DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        // The window can be null, and then nothing is sized and mDisplayRatio keeps its old value.
        if (getWindow() != null) {
            WindowManager.LayoutParams params = getWindow().getAttributes();

            if (isFull){
                params.width = displayMetrics.widthPixels;
                params.height = displayMetrics.heightPixels;
            } else {
                if(mAdType.equals(Key.INTERSTITIAL_TYPE.SMALL.toString())){
                    params.width = Utils.convertDpToPx(mContext, 300);
                    params.height = Utils.convertDpToPx(mContext, 300);
                }else {
                    // Example: a 1080x1920 display gives 864x1536 pixels, which already exceeds
                    // both floors at density 2.
                    params.width = (int) (displayMetrics.widthPixels * 0.80f);
                    params.height = (int) (displayMetrics.heightPixels * 0.80f);

                    // Example: a 720x1280 display at density 2 first gives 576x1024. The floors
                    // raise this to 640x1120 (320dp and 560dp), for a ratio of 1.75.
                    if (params.width < Utils.convertDpToPx(mContext, 320))
                        params.width = Utils.convertDpToPx(mContext, 320);
                    if (params.height < Utils.convertDpToPx(mContext, 560))
                        params.height = Utils.convertDpToPx(mContext, 560);
                }
            }
            mDisplayRatio = (float) params.height / (float)params.width;

            // A negative stored value means none was set, so the dim falls back to 0.6.
            float dim = SpManager.getFloat(mContext);
            if(dim < 0){
                dim = 0.6f;
            }
            params.dimAmount = dim;

            // The full type gets FLAG_FULLSCREEN and never FLAG_DIM_BEHIND, so dimAmount has a
            // visible effect only on the windowed types.
            getWindow().addFlags(isFull ? WindowManager.LayoutParams.FLAG_FULLSCREEN : WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            getWindow().setAttributes(params);
            getWindow().setGravity(Gravity.CENTER);
        }
    }

    /**
     * 바콘 광고 로드
     */
    final void loadBaconAd(String clickEvent) {
        // The flag is set before any check, so isLoaded() returns true from here on, even when the
        // load fails.
        mIsBacon = true;
        // Without a bacon site code there is nothing to request. A failure is reported once, and
        // setFail then closes the dialog.
        if(TextUtils.isEmpty(mBarconSiteCode)){
            if(mInterstitialAdCallback != null) {
                if (!isFail) {
                    mInterstitialAdCallback.onLoadedAdInfo(false, "Empty bacon UnitId");
                    setFail(true);
                }
            }
            return;
        }

        // Bacon ads are offered only when a specific other app package is installed on the device.
        // Otherwise the result is "No fill".
        if(!Utils.isPackageInstalled("com.nhn.android.search",mContext)){
            if(mInterstitialAdCallback != null) {
                if (!isFail) {
                    mInterstitialAdCallback.onLoadedAdInfo(false, "No fill");
                    setFail(true);
                }
            }
            return;
        }

        // Returns true only while the stored list is less than an hour old. Otherwise it starts a
        // refresh and this method reports nothing.
        if(getBaconUrlListData()) {
            String baconData = CommonUtils.getBaconData(mContext);
            if (TextUtils.isEmpty(baconData)) {
                if(mInterstitialAdCallback != null) {
                    if (!isFail) {
                        mInterstitialAdCallback.onLoadedAdInfo(false, "wrong bacon Unit or No fill");
                        setFail(true);
                    }
                }
            } else {
                // The data becomes the shared interstitial cache. show(), isLoaded() and
                // loadAd(boolean) read it, and loadAd(boolean) clears it once the stamp is more
                // than 360000 ms old.
                SpManager.setString(mContext, "Key.INTERSTITIAL_CACHE_DATA", baconData);
                SpManager.setLong(mContext, "Key.INTERSTITIAL_CACHE_DATA_TIME", System.currentTimeMillis());
                // isSuccess ensures a success is reported once, even if the bacon data arrives
                // more than once.
                if(mInterstitialAdCallback != null && !isSuccess) {
                    isSuccess = true;
                    mInterstitialAdCallback.onLoadedAdInfo(true, "");
                }
            }
        }
    }

    /**
     * dialog형태 UI
     */
    final void updateUI(JSONObject adData,final boolean isBacon) {
        // Non-bacon data must look like {"client":[{"data":[ad,...],"fenneraInfo","target"}]} and
        // only the first ad is used. Bacon data is already the ad object. Any exception here ends
        // as a single "No fill".
        try {
            LogPrint.d("Intersitial AdData : " + adData.toString());
            // Small popups use a banner view instead, so none of the layout code below runs for
            // them.
            if(mAdType.equals(Key.INTERSTITIAL_TYPE.SMALL.toString())){
                updateSmallUI(adData);
            }else {
                JSONArray dataAry = null;
                String target = "";
                // Bacon data is already a single ad. Other data needs the "client" wrapper, and
                // getJSONArray throws if it is missing, which ends in the catch.
                if (!isBacon) {
                    JSONArray adAry = adData.getJSONArray("client");
                    JSONObject obj = adAry.getJSONObject(0);
                    fenneraInfo = obj.optString("fenneraInfo");
                    dataAry = obj.getJSONArray("data");
                    target = obj.optString("target");
                    // An empty "data" array is a normal no-ad answer, reported once.
                    if(dataAry.length() == 0){
                        if (mInterstitialAdCallback != null) {
                            if (!isFail) {
                                setFail(true);
                                mInterstitialAdCallback.onLoadedAdInfo(false, "No fill");
                            }
                        }
                        return;
                    }
                }

                // The flag is cleared right after use, so the resize to the default size happens
                // at most once per flag.
                if (isEmptyVideoInterstitialAd) {
                    setDialogSize(false);
                }
                isEmptyVideoInterstitialAd = false;

                // When the host Activity is not visible, the ad is dropped without a show and
                // without a report.
                if (!CommonUtils.isActivityVisible(mContext)) {
                    LogPrint.d("Intersitial isActivityVisible  false");
                    return;
                }

                // super.show() is needed here, because this class's show() would read the cache
                // again and post another update.
                super.show();

                LogPrint.d("Intersitial updateUI !!!!!!" );

                // onOpened fires before the layout exists, and for bacon ads the dialog may be
                // hidden again below until an image loads.
                if (mInterstitialAdCallback != null) {
                    mInterstitialAdCallback.onOpened();
                }

                // Only the first ad of the "data" array is shown.
                if (!isBacon)
                    adData = dataAry.getJSONObject(0);

                final String pcode = adData.optString("pcode");
                // An ad-level "s" value overrides the unit id in the impression URL.
                String sCode = TextUtils.isEmpty(adData.optString("s")) ? mInterstitialSiteCode : adData.optString("s");
                final String site_url = adData.optString("site_url");
                adData.optString("user_id");
                String drclink = adData.optString("drc_link", "");
                String drcUrl = "";
                // The click URL comes from "drc_link" for bacon, and from "drcUrl" for other ads,
                // falling back to "purl" when that is empty.
                if (isBacon)
                    drcUrl = drclink;
                else {
                    drcUrl = TextUtils.isEmpty(adData.optString("drcUrl")) ? adData.optString("purl") : adData.optString("drcUrl");
                }

                // For bacon, a "slink" query parameter replaces the click URL. getQueryParameter
                // decodes once and URLDecoder once more, so a raw "a%252Fb" ends up as "a/b".
                if (isBacon) {
                    Uri targetUrl = Uri.parse(drcUrl);
                    String slinkQuery = targetUrl.getQueryParameter("slink");
                    if (!TextUtils.isEmpty(slinkQuery)) {
                        slinkQuery = URLDecoder.decode(slinkQuery, "UTF-8");
                        drcUrl = slinkQuery;
                    }
                }

                // Bacon text fields are URL-encoded and are decoded here. Other ads use the plain
                // "site_name".
                String nm = (isBacon) ? URLDecoder.decode(adData.optString("site_title"), "UTF-8") : adData.optString("site_name");

                // For other ads, the site code is the "sc" parameter of the click URL. It is used
                // only for the frequency record below.
                String site_code = (isBacon) ? URLDecoder.decode(adData.optString("site_code"), "UTF-8") : CommonUtils.getParameter(drcUrl, "sc");
                String increaseViewKey = adData.optString("increaseViewKey");
                String advrtsReplcCode = adData.optString("advrtsReplcCode", "");
                String cta_text = adData.optString("cta_text", "");
                final boolean isBaconData = isBacon;

                final int[] layouts = new int[]{R.layout.fennera_interstitial_bg, R.layout.fennera_interstitial_bg2, R.layout.fennera_interstitial_bg3};

                // Index 0 is the default layout. A non-bacon ad with an empty pcode can switch to
                // layout 1 or 2, chosen at random, if neither tall image URL has its last dot at
                // index 30 or later. An absent image gives -1, which counts as short.
                int previewIndex = 0;
                if (!isBacon) {
                    boolean isExeption = pcode.equals("");
                    if (isExeption) {
                        isExeption = (adData.optString("mimg_720_1230").lastIndexOf(".") >= 30 || adData.optString("mimg_800_1500").lastIndexOf(".") >= 30);
                        if (!isExeption)
                            previewIndex = (new Random().nextInt(2) + 1);
                    }
                }

                // setContentView runs after show(), so the dialog is briefly visible with no
                // content.
                setContentView(layouts[previewIndex]);

                root_layout = (RelativeLayout) findViewById(R.id.fullimg_layout);
                mTagetLayout = (LinearLayout) findViewById(R.id.t_layout);

                RelativeLayout btn = null;
                btn = (RelativeLayout) findViewById(R.id.btn_layout);
                // The close button is optional in a layout. In full-screen mode it gets 14dp top
                // and right margins.
                if (btn != null) {
                    btn.setOnClickListener(this);
                    if (mAdType.equals(Key.INTERSTITIAL_TYPE.FULL.toString())){
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) btn.getLayoutParams();
                        int margin = Utils.convertDpToPx(mContext,14);
                        layoutParams.setMargins(0,margin,margin,0);
                        btn.setLayoutParams(layoutParams);
                    }
                }

                final RelativeLayout mBtnLayout = btn;

                // An empty pcode leads to the image layouts. A non-empty pcode leads to the
                // product layout in the else branch further down.
                if (pcode.equals("")) {
                    // Index 0 shows one image. It prefers a tall full-size image, then falls back
                    // to the smaller ones below.
                    if (previewIndex == 0) {
                        findViewById(R.id.fennera_light).setVisibility(View.INVISIBLE);
                        View.inflate(mContext, R.layout.interstitial_fennera_ad_layout2, mTagetLayout);

                        ImageView blurImg = (ImageView) mTagetLayout.findViewById(R.id.blur_img);
                        ImageView t_img = (ImageView) mTagetLayout.findViewById(R.id.t_img);
                        TextView t_title = (TextView) mTagetLayout.findViewById(R.id.t_title);
                        LinearLayout desc_fennera_layout = (LinearLayout) mTagetLayout.findViewById(R.id.desc_fennera_layout);
                        TextView t_desc = (TextView) mTagetLayout.findViewById(R.id.t_desc);

                        if (root_layout != null) {
                            root_layout.setBackgroundColor(Color.parseColor("#ffffff"));
                        }

                        // The title uses "pnm" when it is present, and the site name otherwise.
                        t_title.setText(!TextUtils.isEmpty(adData.optString("pnm")) ? adData.optString("pnm") : nm);

                        String desc = adData.optString("desc");
                        // The description falls back to "site_desc1", which is URL-decoded for
                        // bacon.
                        if (TextUtils.isEmpty(desc))
                            desc = (isBacon) ? URLDecoder.decode(adData.optString("site_desc1")) : adData.optString("site_desc1");

                        t_desc.setText(desc);

                        // The order sets the priority. The two tall images come first and are
                        // shown as a full overlay. The rest fill the smaller t_img view.
                        String[] imgurl = new String[]{adData.optString("mimg_720_1230"), adData.optString("mimg_800_1500"), adData.optString("mimg_640_350"), adData.optString("mimg_850_800"), adData.optString("mimg_250_250"), adData.optString("img")};

                        String[] allowExt = new String[]{"jpg", "png", "gif"};
                        // Takes the first URL whose text after its last dot is exactly jpg, png or
                        // gif. A URL with no dot yields the whole string, and a trailing query
                        // such as "png?x=1" does not match.
                        for (int i = 0; i < imgurl.length; i++) {
                            String ext = imgurl[i].substring(imgurl[i].lastIndexOf(".") + 1);
                            boolean isExt = false;
                            for (String e : allowExt) {
                                if (ext.equals(e)) {
                                    isExt = true;
                                    break;
                                }
                            }

                            if (isExt) {
                                // A tall image is drawn in a new full-size ImageView added over
                                // the root layout. The old blurImg reference is replaced with it.
                                if (i < 2) {
                                    if (root_layout != null) {
                                        root_layout.bringToFront();
                                    }

                                    // The close button is raised again after the root layout, so
                                    // it stays above the ad.
                                    if (mBtnLayout != null)
                                        mBtnLayout.bringToFront();

                                    blurImg = new ImageView(mContext);
                                    blurImg.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                                    root_layout.addView(blurImg);
                                    String fullImage = imgurl[i];
                                    LogPrint.d("!!!!!!!!!!!!!! fullImage : " + blurImg.getWidth() + ":" + blurImg.getHeight());
                                    ImageModule.with(mContext).load(fullImage).fitCenter().dontAnimate()
                                            .listener(new RequestListener<Drawable>() {
                                                @Override
                                                public boolean onLoadFailed(@Nullable ImageModuleException e, Object o, Target<Drawable> target, boolean b) {
                                                    return false;
                                                }

                                                @Override
                                                public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {


                                                    return false;
                                                }
                                            }).into(blurImg);

                                    // For bacon, the dialog is hidden until the "img" picture has
                                    // loaded into the overlay, and the overlay's drawable is then
                                    // checked before t_img is filled.
                                    if (isBaconData) {
                                        super.hide();
                                        final int index = i;
                                        final ImageView finalBlurImg = blurImg;
                                        ImageModule.with(mContext).load(adData.optString("img")).fitCenter().dontAnimate().listener(new RequestListener<Drawable>() {
                                            @Override
                                            public boolean onLoadFailed(@Nullable ImageModuleException e, Object o, Target<Drawable> target, boolean b) {
                                                return false;
                                            }

                                            @Override
                                            public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {

                                                int palette = 0;
                                                try {
                                                    // If the overlay has no drawable yet, the dialog is
                                                    // shown again without the colour check, provided the
                                                    // Activity is still visible.
                                                    if (finalBlurImg.getDrawable() == null) {
                                                        if (!CommonUtils.isActivityVisible(mContext))
                                                            return false;

                                                        InterstitialDialog.super.show();

                                                    } else {
                                                        BitmapDrawable bd = (BitmapDrawable) finalBlurImg.getDrawable();
                                                        // A palette value of 0xFFFFFF is reported as "No
                                                        // Image" and stops the load. A failed cast lands in
                                                        // the catch with the same report.
                                                        palette = CommonUtils.setPalette(bd.getBitmap());
                                                        if (palette == 0xFFFFFF) {
                                                            if (mInterstitialAdCallback != null) {
                                                                if (!isFail) {
                                                                    setFail(true);
                                                                    mInterstitialAdCallback.onLoadedAdInfo(false, "No Image");
                                                                }
                                                            }
                                                            return false;
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();

                                                    if (mInterstitialAdCallback != null) {
                                                        if (!isFail) {
                                                            setFail(true);
                                                            mInterstitialAdCallback.onLoadedAdInfo(false, "No Image");
                                                        }
                                                    }
                                                    palette = 0;
                                                }

                                                // Reached after the catch with palette 0, so only
                                                // the earlier checks can stop the load from here.
                                                if (palette == 0xFFFFFF) {
                                                    if (mInterstitialAdCallback != null) {
                                                        if (!isFail) {
                                                            setFail(true);
                                                            mInterstitialAdCallback.onLoadedAdInfo(false, "No Image");
                                                        }
                                                    }
                                                    return false;
                                                }

                                                ImageModule.with(mContext).load(imgurl[index]).fitCenter().centerCrop().dontAnimate().into(t_img);

                                                return false;
                                            }
                                        }).into(blurImg);
                                    }

                                    // The first matching tall image ends the search.
                                    break;

                                } else {
                                    // Index 2 is "mimg_640_350", the only image that also shows
                                    // the description block.
                                    if (i == 2)
                                        desc_fennera_layout.setVisibility(View.VISIBLE);

                                    if (blurImg != null) {
                                        final int index = i;
                                        ImageModule.with(mContext).load(imgurl[i])
                                                .fitCenter().dontAnimate().into(t_img);

                                        if (isBaconData) {
                                            super.hide();
                                        }

                                        // The same picture is drawn at half alpha with a radius-5
                                        // blur behind t_img. Its outcome decides the sharp version
                                        // of t_img.
                                        blurImg.setAlpha(0.5f);
                                        ImageModule.with(mContext).load(imgurl[index])
                                                .transform(new BlurTransformation(mContext, 5))
                                                .fitCenter()
                                                .dontAnimate()
                                                .listener(new RequestListener<Drawable>() {
                                                    @Override
                                                    public boolean onLoadFailed(@Nullable ImageModuleException e, Object o, Target<Drawable> target, boolean b) {
                                                        // If the blur fails, t_img is widened to match its
                                                        // parent and loaded center-cropped without the
                                                        // backdrop.
                                                        RelativeLayout.LayoutParams imageLayoutParams = (RelativeLayout.LayoutParams) t_img.getLayoutParams();
                                                        imageLayoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                                                        t_img.setLayoutParams(imageLayoutParams);

                                                        ImageModule.with(mContext).load(imgurl[index]).fitCenter().centerCrop().dontAnimate().into(t_img);
                                                        return false;
                                                    }

                                                    @Override
                                                    public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {

                                                        try {

                                                            // For bacon, the dialog stays hidden while t_img's
                                                            // bitmap is checked. A palette value of 0xFFFFFF
                                                            // reports "No Image". Otherwise the dialog is shown
                                                            // again if the Activity is visible.
                                                            if (isBaconData) {
                                                                if (t_img.getDrawable() != null) {
                                                                    BitmapDrawable bd = (BitmapDrawable) t_img.getDrawable();
                                                                    int palette = CommonUtils.setPalette(bd.getBitmap());
                                                                    if (palette == 0xFFFFFF) {
                                                                        if (mInterstitialAdCallback != null) {
                                                                            if (!isFail) {
                                                                                setFail(true);
                                                                                mInterstitialAdCallback.onLoadedAdInfo(false, "No Image");
                                                                            }
                                                                        }
                                                                        return false;
                                                                    }
                                                                }

                                                                if (!CommonUtils.isActivityVisible(mContext))
                                                                    return false;

                                                                InterstitialDialog.super.show();
                                                            }

                                                            ImageModule.with(mContext).load(imgurl[index]).fitCenter().centerCrop().dontAnimate().into(t_img);


                                                        } catch (Exception e) {
                                                            e.printStackTrace();

                                                            if (mInterstitialAdCallback != null) {
                                                                if (!isFail) {
                                                                    setFail(true);
                                                                    mInterstitialAdCallback.onLoadedAdInfo(false, "No Image");
                                                                }
                                                            }
                                                        }

                                                        return false;
                                                    }
                                                }).into(blurImg);
                                    }
                                    // The first usable smaller image ends the loop, so at most one
                                    // image per ad is loaded here.
                                    break;
                                }
                            }
                        }
                    } else {
                        // Layouts 1 and 2 share one structure, with layout 2 or 3 inflated and a
                        // matching click drawable.
                        View.inflate(mContext, (previewIndex == 1) ? R.layout.interstitial_fennera_ad_layout2 : R.layout.interstitial_fennera_ad_layout3, mTagetLayout);

                        ImageView logo1_img = (ImageView) mTagetLayout.findViewById(R.id.logo1_img);
                        ImageView logo2_img = (ImageView) mTagetLayout.findViewById(R.id.logo2_img);
                        ImageView t_img = (ImageView) mTagetLayout.findViewById(R.id.t_img);
                        ImageView t_btn = (ImageView) mTagetLayout.findViewById(R.id.t_btn);
                        TextView t_title = (TextView) mTagetLayout.findViewById(R.id.t_title);
                        TextView t_desc = (TextView) mTagetLayout.findViewById(R.id.t_desc);

                        String logo1 = adData.optString("logo2");
                        String logo2 = adData.optString("schon_logo");

                        String[] imgurl = new String[]{adData.optString("mimg_850_800"), adData.optString("mimg_250_250"), adData.optString("img")};

                        // Here a URL matches when its extension only contains jpg, png or gif, so
                        // "png?x=1" is accepted, unlike the exact check above.
                        for (String anImgurl : imgurl) {
                            String ext = anImgurl.substring(anImgurl.lastIndexOf(".") + 1);
                            if (ext.contains("jpg") || ext.contains("png") || ext.contains("gif")) {
                                ImageModule.with(mContext).load(anImgurl).fitCenter().centerCrop().dontAnimate().into(t_img);
                                break;
                            }
                        }

                        if (!TextUtils.isEmpty(logo1))
                            ImageModule.with(mContext).load(logo1).into(logo1_img);

                        if (!TextUtils.isEmpty(logo2))
                            ImageModule.with(mContext).load(logo2).into(logo2_img);

                        ImageModule.with(mContext).load((previewIndex == 1) ? R.drawable.interstitial_click_2 : R.drawable.interstitial_click_3).fitCenter().into(t_btn);

                        // Title and description each fall back to a second field when the first is
                        // empty.
                        String desc1 = adData.optString("desc");
                        if (TextUtils.isEmpty(desc1))
                            desc1 = adData.optString("pnm");

                        String desc2 = adData.optString("site_desc1");

                        if (TextUtils.isEmpty(desc2))
                            desc2 = adData.optString("site_desc2");

                        t_title.setText(desc1);
                        t_desc.setText(desc2);
                    }
                } else {
                    // The product layout hides the bacon background and shows the light view, when
                    // the layout has them.
                    RelativeLayout baconBg = (RelativeLayout) findViewById(R.id.bacon_bg);

                    if (baconBg != null)
                        baconBg.setVisibility(View.GONE);
                    ImageView fenneraLight = (ImageView) findViewById(R.id.fennera_light);
                    if (fenneraLight != null)
                        fenneraLight.setVisibility(View.VISIBLE);


                    View.inflate(mContext, R.layout.interstitial_sr_layout, mTagetLayout);

                    root_layout.setBackgroundColor(Color.parseColor("#eaeaea"));

                    ImageView t_logo = (ImageView) mTagetLayout.findViewById(R.id.t_logo);
                    ImageView t_img = (ImageView) mTagetLayout.findViewById(R.id.t_img);
                    TextView t_title = (TextView) mTagetLayout.findViewById(R.id.t_title);
                    TextView t_price = (TextView) mTagetLayout.findViewById(R.id.t_price);
                    TextView t_title1 = (TextView) mTagetLayout.findViewById(R.id.t_title1);
                    TextView t_title2 = (TextView) mTagetLayout.findViewById(R.id.t_title2);
                    ImageView blur_img = (ImageView) mTagetLayout.findViewById(R.id.blur_img);
                    RelativeLayout image_layout = (RelativeLayout) mTagetLayout.findViewById(R.id.image_layout);

                    String logo2 = adData.optString("logo2");
                    if (!TextUtils.isEmpty(logo2))
                        ImageModule.with(mContext).load(logo2).into(t_logo);

                    String desc1 = adData.optString("pnm");
                    String price = adData.optString("price");

                    if (TextUtils.isEmpty(desc1))
                        desc1 = adData.optString("site_desc1");

                    String site_name = adData.optString("site_name");
                    String site_desc = adData.optString("site_desc");
                    t_title1.setText(site_name);
                    t_title2.setText(site_desc);

                    if (mAdType.equals(Key.INTERSTITIAL_TYPE.FULL.toString())){
                        t_title.setMaxLines(2);
                    }
                    t_title.setText(desc1);

                    // Replacement code "02" or "2" turns the price view into a call-to-action
                    // button, 42dp tall and at least 200dp wide, showing "cta_text".
                    if (TextUtils.equals(advrtsReplcCode, "02") || TextUtils.equals(advrtsReplcCode, "2")) {
                        ViewGroup.LayoutParams layoutParams = t_price.getLayoutParams();
                        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        layoutParams.height = Utils.convertDpToPx(mContext, 42);
                        t_price.setLayoutParams(layoutParams);
                        t_price.setGravity(Gravity.CENTER);
                        t_price.setMinWidth(Utils.convertDpToPx(mContext, 200));
                        t_price.setTextColor(Color.WHITE);
                        t_price.setText(cta_text);
                        t_price.setTextSize(Utils.convertDpToPx(mContext, 6));
                        t_price.setBackground(mContext.getResources().getDrawable(R.drawable.round_banner_text));
                    } else if (!TextUtils.isEmpty(price) && t_price != null)
                        t_price.setText(CommonUtils.getCommaNumeric(price) + mContext.getResources().getString(R.string.fennera_won));

                    String GIFOrJPGUrl1 = adData.optString("img");
                    String[] allowExt = new String[]{"jpg", "png", "gif"};
                    if (!TextUtils.isEmpty(GIFOrJPGUrl1)) {
                        String ext = GIFOrJPGUrl1.substring(GIFOrJPGUrl1.lastIndexOf(".") + 1);
                        boolean isExt = false;
                        for (String e : allowExt) {
                            // Any extension containing jpg, png or gif is accepted. With any other
                            // extension, "No fill" is reported without the isFail check and the
                            // dialog is dismissed.
                            if (ext.contains(e)) {
                                isExt = true;
                                break;
                            }
                        }

                        if (!isExt) {
                            if (mInterstitialAdCallback != null) {
                                mInterstitialAdCallback.onLoadedAdInfo(false, "No fill");
                            }
                            dismiss();
                            return;
                        }

                        // The image area becomes a square as wide as the window minus its side
                        // margins. For example, an 864px window with 24px margins gives 816x816.
                        RelativeLayout.LayoutParams imageLayoutParams = (RelativeLayout.LayoutParams) image_layout.getLayoutParams();
                        imageLayoutParams.width = getWindow().getAttributes().width - imageLayoutParams.leftMargin - imageLayoutParams.rightMargin;
                        imageLayoutParams.height = imageLayoutParams.width;
                        image_layout.setLayoutParams(imageLayoutParams);
                        if (blur_img != null) {
                            // t_img is loaded center-cropped whether the blurred backdrop succeeds
                            // or fails, so the sharp image does not depend on the blur.
                            ImageModule.with(mContext).load(GIFOrJPGUrl1).transform(new BlurTransformation(mContext, 5)).dontAnimate()
                                    .listener(new RequestListener<Drawable>() {
                                        @Override
                                        public boolean onLoadFailed(@Nullable ImageModuleException e, Object o, Target<Drawable> target, boolean b) {
                                            ImageModule.with(mContext).load(GIFOrJPGUrl1).fitCenter().centerCrop().dontAnimate().into(t_img);
                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                                            ImageModule.with(mContext).load(GIFOrJPGUrl1).fitCenter().centerCrop().dontAnimate().into(t_img);
                                            return false;
                                        }
                                    }).into(blur_img);
                        } else
                            ImageModule.with(mContext).load(GIFOrJPGUrl1).fitCenter().centerCrop().dontAnimate().into(t_img);
                    }
                }

                // Click URLs marked "adgubun=AT" record an impression frequency for their site
                // code.
                if (drcUrl.contains("adgubun=AT")) {
                    if (!TextUtils.isEmpty(site_code))
                        CommonUtils.setApFrequency(mContext, site_code);
                }

                // An impression is sent only when the ad carries a view key, with the site code in
                // the path and the ad's "target".
                if (!TextUtils.isEmpty(increaseViewKey))
                    Utils.sendAdImpression(mContext, "www.mediacategory.com/servlet/API/ver3.0/JSON/sNo/" + sCode + "/VIEW", increaseViewKey, target, 1);

                ImageView fennera_mark = (ImageView) findViewById(R.id.fennera_mark);
                if (fennera_mark != null) {
                    // The mark is raised above the image overlays added earlier. It opens
                    // fenneraInfo only when that value is present.
                    fennera_mark.bringToFront();

                    if (!TextUtils.isEmpty(fenneraInfo)) {
                        fennera_mark.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Utils.getBrowserPackageName(mContext, fenneraInfo, false);
                            }
                        });
                    }
                }

                // Copies for the click listener, which runs after this method returns.
                final String finalSite_url = site_url;
                final String finalNm = nm;
                final JSONObject finalAdData = adData;
                final String finalDrcUrl = drcUrl;
                final String finalDrclink = drclink;
                root_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The click is reported before any navigation, so the listener still hears
                        // it if the browser launch throws.
                        if (mInterstitialAdCallback != null)
                            mInterstitialAdCallback.onClickEvent(Key.INTERSTITIAL_KEYCODE.ADCLICK);

                        if (isBacon) {

                            try {
                                String iconUrl = finalAdData.optString("site_icon");
                                // The shortcut icon is "site_icon" when it contains ".png", then
                                // "mimg_250_250" when it is non-empty, and "img" otherwise.
                                if (!iconUrl.contains(".png")) {
                                    if (TextUtils.isEmpty((iconUrl = finalAdData.optString("mimg_250_250"))))
                                        iconUrl = finalAdData.optString("img");

                                }

                                // A bacon click creates a home-screen shortcut, records it in
                                // BaconDB, and then opens the click URL with the flag set to true.
                                Utils.makeShortCutAndShow(mContext, finalNm, iconUrl, finalDrclink);

                                BaconDB db = new BaconDB(mContext);
                                db.insertInstallIcon(finalNm, finalSite_url);

                                Utils.getBrowserPackageName(mContext, finalDrcUrl, true);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else
                            Utils.getBrowserPackageName(mContext, finalDrcUrl, false);

                    }
                });
            }
        } catch (Exception e) {
            // Any parsing, decoding or cast error ends as a single "No fill" report and a closed
            // dialog.
            e.printStackTrace();
            if (mInterstitialAdCallback != null) {
                if (!isFail){
                    setFail(true);
                    mInterstitialAdCallback.onLoadedAdInfo(false, "No fill");
                }
            }
            System.gc();
        }
    }


    /**
     * Shows the small type. It parses the same wrapper as updateUI, shows the dialog, and places a
     * 300x250 banner view in the container. Unlike updateUI, an exception here is only printed and
     * is never reported to the listener.
     */
    private void updateSmallUI(JSONObject adData){

        try {
            JSONArray adAry = adData.getJSONArray("client");
            JSONObject obj = adAry.getJSONObject(0);
            JSONArray dataAry = obj.getJSONArray("data");
            if(dataAry.length() == 0){
                if (mInterstitialAdCallback != null) {
                    if (!isFail) {
                        setFail(true);
                        mInterstitialAdCallback.onLoadedAdInfo(false, "No fill");
                    }
                }
                return;
            }

            // As in updateUI, an invisible Activity drops the ad without any report.
            if (!CommonUtils.isActivityVisible(mContext))
                return;

            // super.show() is used so this class's show() does not post another update.
            super.show();

            if (mInterstitialAdCallback != null) {
                mInterstitialAdCallback.onOpened();
            }

            // The small layout replaces any earlier content. Its container is found under a
            // different id than in the other layouts.
            setContentView(R.layout.interstitial_fennera_small_layout);

            mTagetLayout = (LinearLayout) findViewById(R.id.container);

            RelativeLayout btn = null;
            btn = (RelativeLayout) findViewById(R.id.btn_layout);
            if (btn != null) {
                btn.bringToFront();
                btn.setOnClickListener(this);
                if (mAdType.equals(Key.INTERSTITIAL_TYPE.FULL.toString())){
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) btn.getLayoutParams();
                    int margin = Utils.convertDpToPx(mContext,14);
                    layoutParams.setMargins(0,margin,margin,0);
                    btn.setLayoutParams(layoutParams);
                }
            }

            // The banner uses this dialog's unit id, so the same id must also be valid for the
            // banner size.
            final RectBannerView bannerView = new RectBannerView(mContext,"BANNER_300x250").setBannerUnitId(mInterstitialSiteCode);
            // The banner leaves its parent while it draws, and is put back once it has loaded.
            bannerView.setAdListener(new iFenneraBannerCallback() {
                @Override
                public void onLoadedAdInfo(boolean loaded, String msg) {
                    if (loaded && bannerView.getParent() == null)
                        mTagetLayout.addView(bannerView);
                }

                @Override
                public void onAdClicked() {
                }
            });

            // The banner is added and filled 10 ms later, on the looper of the calling thread,
            // with the whole response passed as a string.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mTagetLayout.addView(bannerView);
                    bannerView.setMainLayout(adData.toString());
                    bannerView.updateUI(adData.toString(),false);
                }
            },10);

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * 바콘 URL 목록의 갱신 여부 체크 (만료 시 다시 받고 false)
     */
    private boolean getBaconUrlListData() {
        // A stored time of 0, meaning never saved, always counts as expired.
        long barconlist_save_time = SpManager.getLong(mContext, "Key.BACON_LIST_DOWNLOAD_SAVE_TIME");
        long now_save_time = System.currentTimeMillis();
        // The list is valid for 3600000 ms (one hour). With a save time T, T+3600000 still counts
        // as fresh, and T+3600001 starts a refresh.
        if (now_save_time > (barconlist_save_time + 3600000L)) {

            String url = Url.DOMAIN_PROTOCOL + "www.mediacategory.com/servlet/API/ver2.0/JSON/sNo/" + mBarconSiteCode + "/BACON?type=availableUrlList";
            // The response goes to InterstitialBaconCallback, which keeps a reference to this
            // dialog. This method returns false before it completes.
            FenneraHttpService.get(mContext, url, null).enqueue(new InterstitialBaconCallback(this));

            return false;

        }
        return true;
    }

    /**
     * Switches to the WebView layout for a script ad. It resets isFail, wires the close button,
     * enables cookies, and posts the actual load to the main thread through
     * InterstitialWebViewLoader.
     */
    final void UpdateScriptUI(final String contentType,final String script) {
        try {
            setContentView(R.layout.fennera_interstitial_web);
            mTagetLayout = (LinearLayout) findViewById(R.id.t_layout);
            mWebview = findViewById(R.id.webview);
            isFail = false;

            RelativeLayout btn = null;
            btn = (RelativeLayout) findViewById(R.id.btn_layout);
            if (btn != null) {
                btn.setOnClickListener(this);
                if (mAdType.equals(Key.INTERSTITIAL_TYPE.FULL.toString())) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) btn.getLayoutParams();
                    int margin = Utils.convertDpToPx(mContext, 14);
                    layoutParams.setMargins(0, margin, margin, 0);
                    btn.setLayoutParams(layoutParams);
                }
            }

            final CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);

            // The empty cookie for the script base URL is set only the first time this runs on
            // this instance.
            if (!isCookieInit) {
                cookieManager.setCookie("https://mediacategory.com", "");
            }

            isCookieInit = true;

            // The loader runs on the next main-loop pass, after the new content view is in place.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new InterstitialWebViewLoader(this, contentType, script, cookieManager));

        } catch (Exception e) {
            e.printStackTrace();

            LogPrint.d("ERROR", "error => " + e.toString());

            // On an error, mediation gets the next chance. "No fill" is reported only when no
            // other source takes over.
            boolean isCall = false;
            if (mediationManager != null) {
                isCall = mediationManager.next();
            }
            if (!isCall) {
                if (mInterstitialAdCallback != null) {
                    if (!isFail) {
                        setFail(true);
                        mInterstitialAdCallback.onLoadedAdInfo(false, "No fill");
                    }
                }
            }
        }
    }

    /**
     * Loads an SSP script into the WebView that UpdateScriptUI created. The code must look like
     * "number_rest", and a missing WebView or a code with no "_" hands off to mediation or reports
     * "No fill".
     */
    final void loadSSPScript(String sspCode) {

        if (mWebview == null) {
            boolean isCall = false;
            if (mediationManager != null) {
                isCall = mediationManager.next();
            }
            if (!isCall) {
                mTagetLayout.removeAllViews();
                if (mInterstitialAdCallback != null) {
                    if (!isFail) {
                        setFail(true);
                        mInterstitialAdCallback.onLoadedAdInfo(false, "No fill");
                    }
                }
            }
            return;
        }

        // "123_456" splits into two parts, so "123" becomes mScriptNo. "123" alone gives one part
        // and takes the failure path.
        String[] pcodeSplit = sspCode.split("_");
        if(pcodeSplit.length < 2){
            boolean isCall = false;
            if (mediationManager != null) {
                isCall = mediationManager.next();
            }
            if (!isCall) {
                mTagetLayout.removeAllViews();
                if (mInterstitialAdCallback != null) {
                    if (!isFail) {
                        setFail(true);
                        mInterstitialAdCallback.onLoadedAdInfo(false, "No fill");
                    }
                }
            }
            return;
        }else
            mScriptNo = pcodeSplit[0];

        String script = SciptSource.getMobMixerScript(mContext, sspCode, pcodeSplit);
        try {
            if (mWebview != null) {
                // onResume undoes the onPause that dismiss() applies before the WebView was last
                // dropped.
                mWebview.onResume();
                mWebview.loadDataWithBaseURL("https://mediacategory.com", script, "text/html; charset=utf-8", "UTF-8", null);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Loads a Fennera script ad at the 320_480 size. Success is reported 500 ms later, and only if
     * no failure was recorded in the meantime. isSuccess ensures this happens once per load.
     */
    final void loadFenneraScript(String scriptNo) {
        // mWebview exists only after UpdateScriptUI and is null again after dismiss(), so the
        // order of calls matters.
        if(mWebview == null){
            boolean isCall = false;
            if(mediationManager != null){
                isCall = mediationManager.next();
            }
            if(!isCall) {
                mTagetLayout.removeAllViews();

                if (mInterstitialAdCallback != null) {
                    if (!isFail) {
                        setFail(true);
                        mInterstitialAdCallback.onLoadedAdInfo(false, "No fill");
                    }
                }
            }

            return;
        }

        // The script is built for the fixed 320_480 size, whatever the dialog's real size is.
        String script = SciptSource.getFenneraScript(mContext, scriptNo, "320_480");
        mScriptNo = scriptNo;
        if(mWebview != null) {
            mWebview.onResume();
            mWebview.loadDataWithBaseURL("https://mediacategory.com",script,"text/html; charset=utf-8","UTF-8",null);
        }

        if(mInterstitialAdCallback != null){
            if(!isSuccess) {
                isSuccess = true;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(!isFail)
                            mInterstitialAdCallback.onLoadedAdInfo(true,"");
                    }
                },500);
            }
        }
    }

    // Dialog.show() without this class's override, for the runnables that show the dialog.
    final void showDialog() {
        super.show();
    }

    /**
     * true closes the dialog through close(). false only clears the flag and leaves the dialog as
     * it is.
     */
    final void setFail(boolean isFail){
        this.isFail = isFail;
        if(isFail)
            close();
    }

    /**
     * Builder-style setters return this so they can be chained before build().
     */
    public InterstitialDialog setUnitId(String unitId){
        this.mInterstitialSiteCode = unitId;
        return this;
    }

    /**
     * build() runs init(), which may retry later if the SDK is not ready yet.
     */
    public InterstitialDialog build(){
        init();
        return this;
    }

    public InterstitialDialog setImageSizeLimit(final int limit){
        mImageLimit = limit;
        return this;
    }

    /**
     * Only SHORTCUT is written to preferences, where later constructors read it. FULL only sets
     * isFull for init(), and every type updates mAdType.
     */
    public InterstitialDialog setType(Key.INTERSTITIAL_TYPE type){
        if(type == Key.INTERSTITIAL_TYPE.FULL){
            isFull = true;
        }else if(type == Key.INTERSTITIAL_TYPE.SHORTCUT){
            SpManager.setString(mContext,"Key.INTERSTITIAL_POPUP_TYPE",type.toString());
        }

        mAdType = type.toString();

        return this;
    }

    /**
     * When enabled, back dismisses the dialog and reports onClosed.
     */
    public InterstitialDialog setBackCancel(boolean enable){
        this.isBackCancel = enable;
        return this;
    }

    /**
     * If FenneraSDK.get returns null, init retries every 1000 ms, as often as needed, on the
     * calling thread's looper. Once ready, it clears the cached ad data and sizes the window from
     * isFull.
     */
    protected void init(){
        if(FenneraSDK.get(mContext) == null){ // 초기화 오류
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    init();
                }
            },1000);
            return;
        }

        SpManager.setString(mContext, "Key.INTERSTITIAL_CACHE_DATA","");
        setDialogSize(isFull);
    }

    /**
     * Resizes only. Unlike init(), it does not check the SDK or clear the cache.
     */
    protected void init(boolean isFull) {
       setDialogSize(isFull);
    }

    public void loadAd(){
        // A child-age flag in preferences reports "No fill" without setting isFail.
        if(SpManager.getBoolean(mContext,"Key.AGE_LEVEL_KIDS")){
            if (mInterstitialAdCallback != null) {
                mInterstitialAdCallback.onLoadedAdInfo(false,"No fill");
            }
            return;
        }

        // Clears the last load's failure and success flags, so this load can report again.
        setFail(false);

        isSuccess = false;

        // Each call made while the unit id is empty raises the count and waits count x 300 ms:
        // 300, 600, up to 1800 ms, 6300 ms in total. The call after the sixth retry sees 6, resets
        // to 0 and reports "Empty UnitId".
        if(RetryCount.get() > 5) {
            RetryCount.getAndSet(0);
            if(mInterstitialAdCallback != null){
                mInterstitialAdCallback.onLoadedAdInfo(false, "Empty UnitId");
                setFail(true);
            }
            return;
        }
        // With a unit id set, this always runs the preload variant, loadAd(true), after 10 ms. The
        // retry count is not reset on this path.
        if(!TextUtils.isEmpty(mInterstitialSiteCode)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadAd(true);
                }
            }, 10);
        }else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadAd();
                }
            }, RetryCount.incrementAndGet() * 300);
        }
    }

    /**
     * Pausing and dropping the WebView here means later script loads take the no-WebView failure
     * path until UpdateScriptUI runs again.
     */
    @Override
    public void dismiss(){
        if(mWebview != null){
            mWebview.onPause();
            mWebview = null;
        }

        super.dismiss();
    }

    /**
     * @param isPreload true면 로드 결과만 알리고, false면 받은 광고를 바로 노출
     */
    protected void loadAd(boolean isPreload) {
        // Resolves an ad from the cache or the network. isPreload decides whether success is only
        // reported or the ad is shown at once.
        mIsBacon = false;
        long now = System.currentTimeMillis();

        // The cache expires 360000 ms (six minutes) after its time stamp. Data stamped at T is
        // cleared from T+360001 on.
        if (now > SpManager.getLong(mContext, "Key.INTERSTITIAL_CACHE_DATA_TIME") + 360000L )
            SpManager.setString(mContext, "Key.INTERSTITIAL_CACHE_DATA","");

        final String cacheData = SpManager.getString(mContext, "Key.INTERSTITIAL_CACHE_DATA");
        if(!TextUtils.isEmpty(cacheData)){
            // A preload with cached data only reports success once and dismisses the dialog. The
            // data stays in the cache for show().
            if(isPreload) {
                if(mInterstitialAdCallback != null ){
                    if(!isSuccess) {
                        LogPrint.d("Interstitial loadAd onLoadedAdInfo");
                        isSuccess = true;
                        mInterstitialAdCallback.onLoadedAdInfo(true, "");
                    }
                }
                dismiss();
                return;
            }

            // For an immediate show, the cache is drawn on the main thread and cleared afterwards,
            // so it is used once. A JSON parse error is swallowed without a report.
            Handler h = new Handler(Looper.getMainLooper());
            h.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        updateUI(new JSONObject(cacheData),false);
                        SpManager.setString(mContext, "Key.INTERSTITIAL_CACHE_DATA","");
                    } catch (JSONException e) {
                        e.toString();
                    }
                }
            });
            return;
        }
        // Offline with a listener and no earlier failure, the error is reported and setFail closes
        // the dialog. Otherwise the dialog is dismissed and, for a non-preload, the host Activity
        // is finished.
        if (!Utils.isConnectNetwork(mContext)) {
            if(mInterstitialAdCallback != null && !isFail){
                LogPrint.d("Interstitial loadAd noConnectNetwork");
                mInterstitialAdCallback.onLoadedAdInfo(false,"noConnectNetwork");
                setFail(true);
            }else{
                dismiss();

                if(!isPreload)
                    ((Activity)mContext).finish();
            }
            return;
        }

        // The request carries the default parameters plus the unit id as "s". Its callback
        // receives this dialog and the preload flag.
        Map<String,String> params = CommonUtils.getDefaultParams(mContext);
        params.put("s",mInterstitialSiteCode);

        CommonUtils.getFenneraAdData(mContext,mInterstitialSiteCode,params,false,mImageLimit,false,new InterstitialLoadCallback(this, isPreload));
    }

    public void loadBaconAd(){
        loadBaconAd("");
    }

    /**
     * Dismisses only a showing dialog whose context is an Activity that is not finishing. Any
     * error from the dismiss is printed.
     */
    public void close(){
        if (isShowing() && mContext != null && mContext instanceof Activity) {
            try {
                if (!((Activity) mContext).isFinishing()) {
                    dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }



    @Override
    public void show() {
       LogPrint.d("Intersitial show");
       // A loaded mediation adapter wins over any cached JSON. Its show runs 10 ms later, while
       // onOpened is reported at once, before the adapter's result is known.
       if(mInterstitialAdapter != null && mInterstitialAdapter.isAdLoad()) {
           new Handler().postDelayed(new Runnable() {
               @Override
               public void run() {
                   // A false result from the adapter's show counts as "No fill", reported once.
                   if(!mInterstitialAdapter.show()){
                       if(mInterstitialAdCallback != null){
                           if(!isFail) {
                               setFail(true);
                               LogPrint.d("Intersitial onLoadedAdInfo no fill");
                               mInterstitialAdCallback.onLoadedAdInfo(false, "No fill");
                           }
                       }
                   }
               }
           },10);

            if (mInterstitialAdCallback != null) {
                mInterstitialAdCallback.onOpened();
            }

           return;
       }


        // Cached JSON is drawn by InterstitialShowRunnable on the main thread. Without it, show()
        // reports that a load is needed first.
        final String cacheData = SpManager.getString(mContext, "Key.INTERSTITIAL_CACHE_DATA");
        if(!TextUtils.isEmpty(cacheData)){
            Handler h = new Handler(Looper.getMainLooper());
            h.post(new InterstitialShowRunnable(this, cacheData));
            return;
        }

        LogPrint.d("Intersitial cashData Null");
       if(mInterstitialAdCallback != null){
           if(!isFail) {
               LogPrint.d("Interstitial onLoadedAdInfo Empty Ad data.. please load() first");
               setFail(true);
               mInterstitialAdCallback.onLoadedAdInfo(false, "Empty Ad data.. please load() first");
           }
       }
    }

    /**
     * True if a bacon load was started, if any cache string exists, or if the adapter has an ad.
     * The age of the cache is not checked here.
     */
    public boolean isLoaded() {
        String resultString = SpManager.getString(mContext, "Key.INTERSTITIAL_CACHE_DATA");
        return (mIsBacon || !TextUtils.isEmpty(resultString)
                || (mInterstitialAdapter != null && mInterstitialAdapter.isAdLoad()));
    }

    @Override
    public void onClick(View v) {

        // Only the close button is handled. It reports CLOSE, then onClosed, then clears both
        // layouts before dismissing.
        if (v.getId() == R.id.btn_layout) {
            if (mInterstitialAdCallback != null) {
                mInterstitialAdCallback.onClickEvent(Key.INTERSTITIAL_KEYCODE.CLOSE);
                mInterstitialAdCallback.onClosed();
            }
            if(mTagetLayout != null)
                mTagetLayout.removeAllViews();
            if(root_layout != null)
                root_layout.removeAllViews();

            dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        try {
            if (isBackCancel) {
                if (isShowing())
                    dismiss();

                if (mInterstitialAdCallback != null)
                    mInterstitialAdCallback.onClosed();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Replaces any listener given to the constructor, and applies to every report made afterwards.
     */
    public void setAdListener(iFenneraInterstitialAdCallback callback){
        this.mInterstitialAdCallback = callback;
    }

}
