/*
 * Fills a host-supplied container with one native ad built from the caller's own title,
 * description, price, image and logo views. loadAd checks that the SDK is ready and that the
 * kids-age flag is off, then getAdData requests the ad JSON. On success, work moves to the main
 * thread, where either a MediationManager takes the response or initContainer and updateUI render
 * it directly. updateUI chooses a feed or grid layout from the first data item, loads images with
 * ImageModule, reports an impression and sets the container click to open the landing URL. The
 * listener is shared state: several failure paths clear it after reporting, but updateUI's success
 * and exception paths leave it set.
 */
package com.fennera.sdk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.imgmodule.ImageModule;
import com.imgmodule.RequestBuilder;
import com.fennera.manager.AdapterObject;
import com.fennera.manager.LogPrint;
import com.fennera.manager.MediationManager;
import com.fennera.manager.SpManager;
import com.fennera.manager.Utils;
import com.fennera.sdk.callback.iFenneraCommonAdCallback;
import com.fennera.sdk.callback.iFenneraMediationCallback;
import com.fennera.sdk.callback.iFenneraNativeCallback;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The ad content goes into mContainer, not into this view; this view supplies rounded clipping and
 * window callbacks that stop interval work and empty the container.
 */
public class NativeAdView extends RelativeLayout {

    /**
     * Holds the logo overlay, a mediation view or the rendered ad, and the ad click listener; the
     * constructor rejects null, so later null checks never fire.
     */
    final ViewGroup mContainer;
    final Context mContext;
    /**
     * Defaults to the rectangle type; updateUI only restores this default when the field is null.
     */
    private String mAdType = NativeType.NATIVE_RECTAGLE;
    /* 그리드 이미지 정보 */
    private TextView mTitleView;
    private TextView mDescView;
    private TextView mPriceView;
    private ImageView mADImageView;

    private ImageView mLogoImageView;
    private boolean isImageLoad;
    iFenneraNativeCallback mINativeAdCallback = null;
    /**
     * Info URL from the latest rendered response; empty until updateUI runs, so the logo tap stays
     * inert before then.
     */
    private String fenneraInfo;
    /**
     * When greater than zero, getAdData passes true as the interval flag to getFenneraAdData;
     * onDetachedFromWindow resets it to zero.
     */
    private int mInterval;
    /**
     * Pending work on this handler is dropped when the window goes GONE or this view detaches.
     */
    private Handler mIntervalHandler;
    /**
     * When isRounded is set, dispatchDraw clips children to a rounded rectangle of radius
     * mRoundRidius using the cached path.
     */
    private boolean isRounded;
    private int mRoundRidius;
    private Path path;
    /**
     * Unit id. It is sent as the "s" request parameter and is the fallback code in the impression
     * URL; loadAd throws if it is empty.
     */
    private String mNativeCode;
    /**
     * Passed unchanged to getFenneraAdData with every request.
     */
    private int mImageLimit;

    /**
     * Set by onAdAdapter to the adapter's native view, and reset to null when mediation returns
     * its own ad data instead.
     */
    Object mMediationAdView;
    /**
     * True only while onAdAdapter detaches this view from its parent and attaches the mediation
     * view.
     */
    boolean isParantRemove;

    public NativeAdView(final Context context, final ViewGroup adContainter) {
        super(context);
        this.mContext = context;
        this.mContainer = adContainter;
        // Checked before any other setup, so a null container fails at construction instead of at
        // load time.
        if (this.mContainer == null) {
            throw new IllegalArgumentException("nativeAdView container view null");
        }
    }

    /**
     * Adds a new RelativeLayout to the container with a logo pinned top-right by 5dp margins.
     * Called before each direct render, it does not remove children added earlier.
     */
    final void initContainer() {
        if (mContainer == null) {
            throw new IllegalArgumentException("nativeAdView container view null");
        }
        ImageView logo = null;
            RelativeLayout adView = new RelativeLayout(mContext);
        logo = new ImageView(mContext);
        logo.setImageDrawable(mContext.getResources().getDrawable(R.drawable.btn_mobion));
        LayoutParams mlayoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Margins are converted from dp so the logo inset looks the same on every screen density.
        mlayoutParams.setMargins(0, Utils.convertDpToPx(mContext, 5), Utils.convertDpToPx(mContext, 5), 0);
        mlayoutParams.addRule(ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        logo.setLayoutParams(mlayoutParams);
        logo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the logo does nothing until a response has supplied fenneraInfo.
                if(!TextUtils.isEmpty(fenneraInfo))
                    Utils.getBrowserPackageName(mContext, fenneraInfo, false);
            }
        });
        adView.addView(logo);

        mContainer.addView(adView);
        // INVISIBLE keeps the container's layout space while the response is checked; updateUI
        // makes it VISIBLE only after the length check passes.
        mContainer.setVisibility(View.INVISIBLE);
    }

    /**
     * Fennera sdk 통신이용한 BusinessData 받아오는 함수
     */
    private void getAdData() {
        // Starts from the shared default parameters and adds the unit id as "s" before the
        // request.
        Map<String, String> params = CommonUtils.getDefaultParams(mContext);
        params.put("s", mNativeCode);
        // The fourth argument is true exactly when an interval is set; the callback may run off
        // the main thread.
        CommonUtils.getFenneraAdData(mContext, mNativeCode, params, (mInterval > 0) ?true :false, mImageLimit, false, new iFenneraCommonAdCallback() {
            @Override
            public void onLoadedFenneraAdData(boolean isOk, final JSONObject response, String message) {
                if (isOk) {
                    // All view work from the response is posted to the main looper, because views
                    // may only be touched on the UI thread.
                    final Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A global flag decides whether the response goes through mediation or
                            // is rendered directly.
                            if (Key.isMediation) {
                                // The manager receives the whole response with the "NATIVE_FEED"
                                // type and calls back through one of the methods below.
                                MediationManager mediationManager = new MediationManager(mContext, response, "NATIVE_FEED");
                                mediationManager.LoadMediation(new iFenneraMediationCallback() {
                                    @Override
                                    public void onLoadedAdData(String adData, AdapterObject apObj) {
                                        LogPrint.d("onLoadedAdData fennera  : " + adData);
                                        try {
                                            //container 초기화
                                            initContainer();
                                            // A malformed adData string throws here; the catch
                                            // only prints it, so no listener callback fires on
                                            // that path.
                                            JSONObject json = new JSONObject(adData);
                                            updateUI(json);
                                            mMediationAdView = null;
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onAdAdapter(AdapterObject apObj) {
                                        mMediationAdView = apObj.getNativeView();
                                        if (mMediationAdView != null) {
                                            LogPrint.d("onAdAdapter " + apObj.getAdapterPackageName() + " getView Not NULL!!!! ");
                                            // Order matters: the container is emptied and this
                                            // view is taken off its parent before the adapter view
                                            // is added.
                                            mContainer.removeAllViews();
                                            if (NativeAdView.this.getParent() != null) {
                                                isParantRemove = true;
                                                ((ViewGroup) NativeAdView.this.getParent()).removeView(NativeAdView.this);
                                            }
                                            mContainer.addView((View) mMediationAdView);

                                            // Reporting and then clearing the listener keeps a
                                            // second outcome from reaching the caller.
                                            if (mINativeAdCallback != null) {
                                                mINativeAdCallback.onLoadedAdInfo(true, "");
                                                mINativeAdCallback = null;
                                            }
                                            isParantRemove = false;
                                        } else {
                                            if (mINativeAdCallback != null) {
                                                mINativeAdCallback.onLoadedAdInfo(false, "ERROR " + apObj.getAdapterPackageName() + " load");
                                                mINativeAdCallback = null;
                                            }
                                        }
                                    }

                                    @Override
                                    public void onAdFailedToLoad(String message) {
                                        // No fill empties the container, including any logo
                                        // overlay, before reporting.
                                        mContainer.removeAllViews();
                                        if (mINativeAdCallback != null) {
                                            mINativeAdCallback.onLoadedAdInfo(false, "No fill");
                                            mINativeAdCallback = null;
                                        }
                                    }

                                    @Override
                                    public void onAdClosed() {
                                    }

                                    @Override
                                    public void onAdCancel() {
                                    }

                                    @Override
                                    public void onAdImpression() {
                                    }

                                    @Override
                                    public void onAdClicked() {
                                    }

                                    @Override
                                    public void onAppFinish() {
                                    }
                                });
                            } else {
                                initContainer();
                                updateUI(response);
                            }
                        }
                    });

                } else {
                    // On a failed request the server message goes to the listener, which is then
                    // cleared.
                    synchronized (this) {
                        if (mINativeAdCallback != null) {
                            mINativeAdCallback.onLoadedAdInfo(false, message);
                        }
                        mINativeAdCallback = null;
                    }
                }
            }
        });

    }

    /**
     * 취득한 UI update
     */
    final void updateUI(JSONObject adData) {
        // Renders client[0].data[0] into the registered views. Missing "client" or "data" keys
        // throw JSONException, which the catch turns into a failed listener call.
        try {
            if (mAdType == null) {
                mAdType = NativeType.NATIVE_RECTAGLE;
            }

            //--------------------------------------------------- check length
            final JSONObject adInfo = adData.getJSONArray("client").getJSONObject(0);
            int length = adInfo.optInt("length");
            // optInt returns 0 when "length" is absent, so a response without that key is handled
            // as no fill, the same as an explicit zero.
            if (length == 0) {
                // destroyAd empties the container asynchronously on the main looper, after this
                // method returns.
                destroyAd();
                if (mINativeAdCallback != null) {
                    mINativeAdCallback.onLoadedAdInfo(false, "No fill");
                    mINativeAdCallback = null;
                }
                return;
            }
            //---------------------------------------------------

            mContainer.setVisibility(View.VISIBLE);

            fenneraInfo = adInfo.optString("fenneraInfo");
            JSONArray businessData = adInfo.getJSONArray("data");
            String target = adInfo.optString("target");

            // Only the first business item is shown, even when the array holds more.
            final JSONObject business_data = businessData.getJSONObject(0);
            String pcode = business_data.optString("pcode");
            String nativeCode;
            // A per-item "s" overrides the unit code, and only for the impression URL built below.
            if (TextUtils.isEmpty(business_data.optString("s"))) {
                nativeCode = mNativeCode;
            } else {
                nativeCode = business_data.optString("s");
            }

            String siteUrl = business_data.optString("site_url", "");
            String userId = business_data.optString("user_id");
            final String purl = business_data.optString("purl", "");
            String siteName = business_data.optString("site_name");
            // The sc value comes from the landing URL's query string and is used only for the
            // frequency record below.
            String siteCode = CommonUtils.getParameter(purl, "sc");
            String increaseViewKey = business_data.optString("increaseViewKey");
            String replcCode = business_data.optString("advrtsReplcCode", "");
            String cta_text = business_data.optString("cta_text", "");

            // The AP frequency is recorded only for adgubun=AT landing URLs that carry an sc
            // parameter.
            if (purl.contains("adgubun=AT") && !TextUtils.isEmpty(siteCode)) {
                CommonUtils.setApFrequency(mContext, siteCode);
            }

            // An empty pcode selects the feed layout, and any pcode selects the grid layout.
            if (TextUtils.isEmpty(pcode)) {
                /** START : 피드형 **/
                if (mADImageView != null) {
                    // Both sizes are zero until the image view has been laid out. With w=0, h=200,
                    // w becomes 400 and ratio 2.0. With w=300, h=0, h becomes 150 and ratio 2.0.
                    // With both zero, neither changes and 0f/0f gives NaN, which fails every
                    // comparison in getImageUrl, so the plain "img" URL is used.
                    int w = mADImageView.getWidth();
                    int h = mADImageView.getHeight();
                    float ratio = 1.2f;
                    if(w == 0 || h == 0) {
                        if (w != 0 || h != 0) {
                            if (w <= 0) {
                                w = h * 2;
                            }
                            if (h <= 0){
                                h = w / 2;
                            }                        }
                        // The derived size is pinned as a minimum so the view does not collapse
                        // while the image loads.
                        mADImageView.setMinimumWidth(w);
                        mADImageView.setMinimumHeight(h);

                        ratio = (float) w / (float) h;
                    }else {
                        ratio = (float) w / (float) h;
                    }

                    String imgUrl = getImageUrl(business_data, ratio);
                    // getImageUrl can return an empty string through optString, so "img" is tried
                    // again here.
                    if (TextUtils.isEmpty(imgUrl)) {
                        imgUrl = business_data.optString("img");
                    }
                    ImageModule.with(mContext)
                            .load(imgUrl)
                            .fitCenter()
                            .centerInside()
                            .dontAnimate()
                            .into(mADImageView);
                }

                if (mTitleView != null) {
                    // Uses the "pnm" product name as the title and falls back to "site_title" when
                    // it is empty.
                    String mPnm = business_data.optString("pnm");
                    if (TextUtils.isEmpty(business_data.optString("pnm")))
                        mPnm = business_data.optString("site_title");
                    mTitleView.setText(mPnm);
                }

                if (mDescView != null) {
                    mDescView.setText(business_data.optString("desc"));
                }

                if (mLogoImageView != null) {
                    ImageModule.with(mContext).load(business_data.optString("logo2")).fitCenter().into(mLogoImageView);
                }

                /** END : 피드형**/
            } else {
                /** START : 그리드형 **/
                if (mADImageView != null) {
                    // The grid layout always uses the plain "img" URL, with no size matching.
                    String imgUrl = business_data.optString("img");
                    ImageModule.with(mContext)
                            .load(imgUrl)
                            .fitCenter()
                            .centerInside()
                            .dontAnimate()
                            .into(mADImageView);
                }

                if (mTitleView != null) {
                    String textTitle ="";
                    // Uses "site_name" as the title when present, otherwise "site_desc".
                    if(!TextUtils.isEmpty(business_data.optString("site_name")))
                        textTitle = business_data.optString("site_name");
                    else
                        textTitle = business_data.optString("site_desc");
                    mTitleView.setText(textTitle);
                }

                if (mDescView != null) {
                    String textDesc = business_data.optString("pnm");
                    // Without a price view the price is appended into this view, so it gets three
                    // lines instead of two to make room.
                    mDescView.setMaxLines((mPriceView != null) ?2 :3);
                    mDescView.setEllipsize(TextUtils.TruncateAt.END);
                    mDescView.setText(textDesc);

                    String textPrice = business_data.optString("price");
                    String subTextDesc = business_data.optString("pnm");
                    // getLayout is null before the first layout pass; in that case subTextDesc
                    // stays the full "pnm" text instead of only its first visible line.
                    if (mDescView.getLayout() != null) {
                        int start = mDescView.getLayout().getLineStart(0);
                        int last = mDescView.getLayout().getLineEnd(0);
                        subTextDesc = mDescView.getText().subSequence(start, last).toString();
                    }

                    // Replacement code "02" or "2" shows cta_text in bold red in place of the
                    // price.
                    if(TextUtils.equals(replcCode, "02") || TextUtils.equals(replcCode, "2")) {
                        if (mPriceView != null) {
                            mPriceView.setText(Html.fromHtml("<br/>&nbsp;&nbsp; <b><font color='red'>" + cta_text + "</font></b>"));
                        } else {
                            mDescView.setText(Html.fromHtml(subTextDesc + "<br/>&nbsp;&nbsp; <b><font color='red'>" + cta_text + "</font></b>"));
                        }
                    }else {
                            // A non-empty price gets digit grouping from
                            // CommonUtils.getCommaNumeric and the R.string.fennera_won suffix.
                            if (!TextUtils.isEmpty(textPrice)) {
                                textPrice = CommonUtils.getCommaNumeric(textPrice) + mContext.getResources().getString(R.string.fennera_won);
                            }
                            if (mPriceView != null) {
                                mPriceView.setText(textPrice);
                            } else {
                                // Without a price view, the formatted price goes in red on a new
                                // line under the first line of the description.
                                mDescView.setText(Html.fromHtml(subTextDesc + "<br/>&nbsp;&nbsp; <b><font color='red'>" + textPrice + "</font></b>"));
                            }
                    }
                }

                if (mLogoImageView != null) {
                    ImageModule.with(mContext)
                            .load(business_data.optString("logo2"))
                            .fitCenter()
                            .into(mLogoImageView);
                }
                /** END : 그리드형 **/

            }

            // An impression is sent only when the item carries an increaseViewKey; the path embeds
            // nativeCode, and target and 1 are passed along.
            if(!TextUtils.isEmpty(increaseViewKey)) {
                String viewUrl = "www.ad-api.example/servlet/API/ver3.0/JSON/" +
                        "sNo/" + nativeCode + "/VIEW";
                Utils.sendAdImpression(mContext, viewUrl, increaseViewKey, target, 1);
            }

            // Replaces any earlier container listener; each tap opens purl and notifies the
            // listener if one is still set.
            mContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogPrint.d("landing url : " + purl);
                    Utils.getBrowserPackageName(mContext, purl, false);
                    if (mINativeAdCallback != null) {
                        mINativeAdCallback.onAdClicked();
                    }
                }
            });

            // Success does not clear the listener, so the click handler above can still deliver
            // onAdClicked.
            if (mINativeAdCallback != null) {
                mINativeAdCallback.onLoadedAdInfo(true, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogPrint.d("ERROR", "error => " + e.toString());
            // The exception text is reported, but the container may already be VISIBLE with part
            // of the ad filled in.
            if (mINativeAdCallback != null) {
                mINativeAdCallback.onLoadedAdInfo(false, e.toString());
            }
        }
    }
    /**
     * Fennera sdk 통신이용해서 받아온 BusinessData 중에서 mimg 고르는 함수
     * Feed 형에서만 활용됨.
     */
    private String getImageUrl(JSONObject data, float ratio) {
        // Maps the width/height ratio to the closest pre-sized creative. For example, ratio 6.0
        // tries mimg_720_120 first and, if that URL fails isExitImageUrl, falls to mimg_300_65,
        // mimg_320_100 and lower bands in turn.
        String imageUrl = null;
        // A strictly open band around 1.0 is treated as square, trying the largest square creative
        // first and ending with "img".
        if (ratio > 0.7F && ratio < 1.1F){
            //스퀘어 760
            if (isExitImageUrl(data.optString("mimg_850_800"))) {
                imageUrl = data.optString("mimg_850_800");
            //스퀘어 320
            }else if(isExitImageUrl(data.optString("mimg_300_300"))) {
                imageUrl = data.optString("mimg_300_300");
            }else if(isExitImageUrl(data.optString("mimg_250_250"))) {
                imageUrl = data.optString("mimg_250_250");
            } else {
                imageUrl = data.optString("img");
            }
        } else {
            // Thresholds descend, and each one also needs a valid URL, so a missing size falls
            // through to the next lower band.
            if (ratio >= 9.0F && isExitImageUrl(data.optString("mimg_960_100"))) {
                imageUrl = data.optString("mimg_960_100");
            } else if (ratio >= 8.0F && isExitImageUrl(data.optString("mimg_728_90"))) {
                imageUrl = data.optString("mimg_728_90");
            } else if (ratio >= 6.0F && isExitImageUrl(data.optString("mimg_720_120"))) {
                imageUrl = data.optString("mimg_720_120");
            } else if (ratio >= 4.0F && isExitImageUrl(data.optString("mimg_300_65"))) {
                imageUrl = data.optString("mimg_300_65");
            } else if (ratio >= 3.0F && isExitImageUrl(data.optString("mimg_320_100"))) {
                imageUrl = data.optString("mimg_320_100");
            } else if (ratio >= 1.8F && isExitImageUrl(data.optString("mimg_640_350"))) {
                imageUrl = data.optString("mimg_640_350");
            } else if (ratio >= 1.6F && isExitImageUrl(data.optString("mimg_300_180"))) {
                imageUrl = data.optString("mimg_300_180");
            } else if (ratio >= 1.2F && isExitImageUrl(data.optString("mimg_300_250"))) {
                imageUrl = data.optString("mimg_300_250");
            } else if (ratio >= 0.6F && isExitImageUrl(data.optString("mimg_720_1230"))) {
                imageUrl = data.optString("mimg_720_1230");
            //스퀘어 스크린
            } else if(ratio >= 0.5F){
                if(isExitImageUrl(data.optString("mimg_800_1500"))) {
                    imageUrl = data.optString("mimg_800_1500");
                }else if(isExitImageUrl(data.optString("mimg_160_300"))) {
                    imageUrl = data.optString("mimg_160_300");
                }else if(isExitImageUrl(data.optString("mimg_850_800"))) {
                    //스퀘어 760
                    imageUrl = data.optString("mimg_850_800");
                }else {
                    imageUrl = data.optString("img");
                }
            } else if (ratio >= 0.26F && isExitImageUrl(data.optString("mimg_160_600"))) {
                imageUrl = data.optString("mimg_160_600");
            } else if (ratio >= 0.1F && isExitImageUrl(data.optString("mimg_120_600"))) {
                imageUrl = data.optString("mimg_120_600");
            } else {
                imageUrl = data.optString("img");
            }
        }
        return imageUrl;
    }

    /**
     * Fennera sdk 통신해서 받아온 data의 image url 유무에 관한 함수
     */
    private boolean isExitImageUrl(String imageUrl) {
        // Takes the text after the last dot and compares it case-sensitively. "a.JPG" and
        // "a.jpg?x=1" both return false, and a URL with no dot compares the whole string.
        if (TextUtils.isEmpty(imageUrl)) return false;
        String extension = imageUrl.substring(imageUrl.lastIndexOf(".") + 1);
        if (extension.equals("jpg") || extension.equals("png") || extension.equals("gif")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 광고 타이틀을 등록하는 함수
     */
    public NativeAdView setTitleView(TextView tv) {
        // The setters below return this so they can be chained before loadAd.
        mTitleView = tv;
        return this;
    }

    /**
     * 광고 설명글을 등록하는 함수
     */
    public NativeAdView setDescritionView(TextView tv) {
        mDescView = tv;
        return this;
    }

    /**
     * 대표 이미지를 등록하는 함수
     */
    public NativeAdView setAdImageView(ImageView iv) {
        mADImageView = iv;
        return this;
    }

    /**
     * default 로고 이미지를 등록하는 함수
     */
    public NativeAdView setAdLogoView(ImageView iv) {
        mLogoImageView = iv;
        return this;
    }

    /**
     * 광고 가격을 등록하는 함수 - grid
     */
    public NativeAdView setAdPriceView(TextView tv) {
        mPriceView = tv;
        return this;
    }
    /**
     * Must be non-empty by the time loadAd runs, or loadAd throws.
     */
    public NativeAdView setUnitId(String nativeCode) {
        mNativeCode = nativeCode;
        return this;
    }

    /**
     * 창이 GONE 이 되면 interval 핸들러의 예약된 작업을 지우는 함수
     */
    @Override
    protected void onWindowVisibilityChanged(final int visibility) {
        LogPrint.d("onWindowVisibilityChanged = " + visibility);
        // Only GONE acts: it drops all pending interval work, while VISIBLE and INVISIBLE change
        // nothing.
        switch (visibility) {
            case View.VISIBLE:
                break;
            case View.INVISIBLE:
                break;
            case View.GONE:
                if (mIntervalHandler != null) {
                    mIntervalHandler.removeCallbacksAndMessages(null);
                }
                break;
            default:
                break;
        }

        super.onWindowVisibilityChanged(visibility);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        LogPrint.d("hasWindowFocus = " + hasWindowFocus);
        super.onWindowFocusChanged(hasWindowFocus);
    }

    /**
     * 창에서 떨어질 때 interval 작업을 멈추고 광고를 삭제하는 함수
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mIntervalHandler != null) {
            mIntervalHandler.removeCallbacksAndMessages(null);
        }
        mInterval = 0;
        destroyAd();
    }

    /**
     * Get Ad Data. Update UI.
     */
    public void loadAd() {
        // Returns silently when FenneraSDK.get yields null; no callback fires.
        if (FenneraSDK.get(mContext) == null) {
            System.out.println("context null");
            return;
        }
        // The preference key is the literal string "Key.AGE_LEVEL_KIDS". When it is set, No fill
        // is reported without a request and the listener is left in place.
        boolean isKids = SpManager.getBoolean(mContext, "Key.AGE_LEVEL_KIDS");
        if(isKids) {
            if(mINativeAdCallback != null)
                mINativeAdCallback.onLoadedAdInfo(false,"No fill");
            return;
        }

        LogPrint.d("NativeAdView onInit !!!!");
        if (!TextUtils.isEmpty(mNativeCode)) {
            getAdData();
        } else {
            // An empty unit id throws on the caller's thread instead of reporting through the
            // listener.
            throw new IllegalArgumentException("nativeAdView empty unitId");
        }
    }

    /**
     * isRounded 일 때 모서리를 둥글게 잘라 그리는 함수
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (isRounded) {
            // The clip path is built once from the first canvas size and reused, so a later size
            // change keeps the original outline.
            if (path == null) {
                path = new Path();
                RectF rect = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
                path.addRoundRect(rect, mRoundRidius, mRoundRidius, Path.Direction.CW);
            }
            canvas.clipPath(path);
        }
        super.dispatchDraw(canvas);
    }

    /**
     * 생성된 광고를 삭제하는 함수
     */
    public void destroyAd() {
        // Posting to the main looper lets this be called from any thread; the container is cleared
        // after this method returns.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mContainer != null) {
                    mContainer.removeAllViews();
                }
            }
        });
    }

    /**
     * Read by the next getAdData call; onDetachedFromWindow resets it to zero.
     */
    public void setInterval(int interval) {
        mInterval = interval;
    }

    /**
     * The ad flow may clear this listener after reporting, so it must be set again before the next
     * loadAd.
     */
    public void setAdListener(iFenneraNativeCallback callback) {
        mINativeAdCallback = callback;
    }
}
