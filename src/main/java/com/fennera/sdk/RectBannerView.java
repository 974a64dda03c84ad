/*
 * Hosts a banner ad inside a RelativeLayout. It takes its type, size, colour, refresh interval and
 * unit id from XML attributes or setters, then builds an inner container (mMainLayout) sized for
 * that type on the main looper. loadAd requests ad JSON through loadData, and updateUI parses it
 * and posts a RectBannerAdViewTask that renders the entry; loadBaconAd instead renders from a
 * cached URL list. Script ads go through UpdateScriptUI into a WebView fed by loadSSPScript or
 * loadFenneraScript. Outcomes go to whichever of the two listener types is set. isParantRemove
 * marks self-removal during re-rendering, so that onDetachedFromWindow only tears down (destroyAd)
 * on a real detach.
 */
package com.fennera.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.imgmodule.ImageModule;
import com.imgmodule.RequestBuilder;
import com.imgmodule.RequestManager;
import com.imgmodule.load.DataSource;
import com.imgmodule.load.engine.ImageModuleException;
import com.imgmodule.load.resource.drawable.DrawableTransitionOptions;
import com.imgmodule.request.RequestListener;
import com.imgmodule.request.target.Target;
import com.fennera.manager.LogPrint;
import com.fennera.manager.MediationManager;
import com.fennera.manager.FenneraHttpService;
import com.fennera.manager.SpManager;
import com.fennera.manager.Utils;
import com.fennera.sdk.callback.iFenneraBannerCallback;
import com.fennera.sdk.callback.iFenneraBannerParamCallback;

import java.net.URLDecoder;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The XML constructors call onInit right away, while the code constructors wait for
 * setBannerUnitId to do it, so a view built in code has no container until a unit id is given.
 */
public class RectBannerView extends RelativeLayout {

	/**
	 * Replaced on every setMainLayout call and only recreated inside a posted runnable, so it is
	 * null for a moment after a rebuild; updateUI and UpdateScriptUI report "No fill" if they run
	 * in that gap.
	 */
	RelativeLayout mMainLayout;
	ImageView mContentIv;
	ImageView mFenneraMark;
	TextView mTitle;
	TextView mPrice;
	final Context mContext;
	final int[] Banner_50_Layout_ids = new int[]{R.layout.banner_50_theme3_layout, R.layout.banner_50_theme4_layout, R.layout.banner_50_theme5_red_layout, R.layout.banner_50_theme5_gray_layout, R.layout.banner_50_theme5_blue_layout};
	final int[] Banner_100_Layout_ids = new int[]{R.layout.banner_100_theme4_layout, R.layout.banner_100_theme5_red_layout, R.layout.banner_100_theme5_gray_layout, R.layout.banner_100_theme5_blue_layout};
	final int[] Banner_50_Land_Layout_ids = new int[]{R.layout.banner_sr_land_layout, R.layout.banner_sr_land_layout2};
	/**
	 * Stays 0 for views built with the code constructors, so drawGoodsImage then falls back to the
	 * dimension resources.
	 */
	private int mXmlHeight;
	/**
	 * Shared by the unit-id retries in onInit and loadData: each retry waits 500 ms times the new
	 * count, and a count above 5 resets it and stops retrying.
	 */
	private final AtomicInteger RetryCount = new AtomicInteger(0);
	private final int mParentHeight = 0;
	private String mBannerSiteCode = null;
	String mBarconSiteCode = null;
	String mBannerType = "BANNER_320x50";
	String mBannerScaleType;
	ColorStateList mBannerBgColor;
	/**
	 * Refresh period in seconds; 0 means no refresh. onDetachedFromWindow forces it to 0 so a
	 * detached view does not reload.
	 */
	int mInterval;
	iFenneraBannerCallback mIBannerAdCallback = null;
	iFenneraBannerParamCallback mIBannerAdParamCallback = null;
	/**
	 * -1 until setImageSizeLimit is called; passed unchanged to the ad data request in loadData.
	 */
	private int mImageLimit = -1;
	String fenneraInfo;
	String mScriptNo = "";
	LinearLayout image_layout;
	WebView mWebview;
	private Handler mScheduleHandler;
	/**
	 * Cleared by updateUI; the one-second retries in drawImage and drawGoodsImage run only while
	 * it is still false.
	 */
	boolean isCallListner;
	/**
	 * Counts drawScriptBg calls; only the first one schedules colour sampling, and later calls
	 * just make the container visible.
	 */
	int drawCount;
	/**
	 * Counts draw attempts that saw a zero parent height; the second one in a row falls back to 50
	 * and resets the count.
	 */
	int drawImageCount;

	MediationManager mediationManager;
	private boolean isCookieInit;
	/**
	 * Index of the entry in the "data" array that updateUI renders.
	 */
	int adView_count;
	boolean isFail;
	long mClickedTime;
	/**
	 * Set to true just before this view removes itself from its parent, so the resulting
	 * onDetachedFromWindow does not destroy the ad; updateUI and onInit set it back to false.
	 */
	boolean isParantRemove;

	Object mMediationAdView;

	RequestManager mRequestManager;

	/**
	 * Refresh tick, posted again every mInterval seconds by itself. A load happens only while the
	 * window is visible and the screen is on.
	 */
	private final Runnable runnableCode = new Runnable() {
		@SuppressLint("InvalidWakeLockTag")
		@Override
		public void run() {
			// Returning here does not repost, so clearing the handler in destroyAd or losing the
			// parent ends the refresh chain.
			if(mScheduleHandler == null || getParent() == null) return;
			PowerManager pm = (PowerManager)mContext.getSystemService(Context.POWER_SERVICE);
			// Hidden or screen-off ticks only count up, and the 101st one in a row returns without
			// reposting, which stops refreshing until bannerSchedule runs again.
			if(!viewVisible || !pm.isScreenOn()){
				if(++waitCount>100) return;
			}else{
				waitCount = 0;
			    long temp = System.currentTimeMillis()-prev_scheduleTime;
				// prev_scheduleTime starts at 0, so the first visible tick always loads; with
				// mInterval 30, a tick less than 30000 ms after the last load is skipped.
				if(temp >= mInterval*1000){
					prev_scheduleTime = System.currentTimeMillis();
					loadData();
				}
			}
			if(mScheduleHandler != null) {
				mScheduleHandler.postDelayed(runnableCode, mInterval * 1000);
			}
		}
	};
	private int waitCount;
	boolean viewVisible;
	private long prev_scheduleTime;

	/**
	 * No onInit here, so mMainLayout stays null until setBannerUnitId is called.
	 */
	public RectBannerView(Context context) {
		super(context);
		this.mContext = context;
		mBannerType = "BANNER_320x50";

	}

	/**
	 * XML path: attributes are read first so that onInit sees the unit id and type.
	 */
	public RectBannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initAdAttrs(context, attrs);
		onInit();
	}

	public RectBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mContext = context;
		initAdAttrs(context, attrs);
		onInit();
	}

	/**
	 * Like the one-argument constructor but with the banner type given; onInit still waits for
	 * setBannerUnitId.
	 */
	public RectBannerView(Context context, String adType_String) {
		super(context);
		this.mContext = context;
		this.mBannerType = adType_String;

	}


	/**
	 * Reads the FenneraAdView XML attributes. A missing scale type becomes "fit" and a missing type
	 * becomes BANNER_CUSTOM.
	 */
	private void initAdAttrs(Context context, AttributeSet attrs) {
//		type이 안들어올때가 있음.. 이런경우 custom XMLType 처리함.
		TypedArray a = null;
		try {
			a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.FenneraAdView, 0,
					0);
			mBannerType = a.getString(R.styleable.FenneraAdView_adType);
			mBannerBgColor = a.getColorStateList(R.styleable.FenneraAdView_adBgColor);
			mBannerScaleType = a.getString(R.styleable.FenneraAdView_adScaleType);
			// An attribute that is left out gives 0, meaning no automatic refresh.
			mInterval = a.getInteger(R.styleable.FenneraAdView_adInterval, 0);
			mBannerSiteCode = a.getString(R.styleable.FenneraAdView_adUnitId);
			if(mBannerBgColor == null) {
				mBannerBgColor = ColorStateList.valueOf(Color.TRANSPARENT);
			}

			if(TextUtils.isEmpty(mBannerScaleType)){
				mBannerScaleType = "fit"; //adScaleType 속성이 없다면 fit로 부여함.
			}

			if(TextUtils.isEmpty(mBannerType)) {
				mBannerType = "BANNER_CUSTOM";
			}
			// Keeps the numeric part of android:layout_height, e.g. "50.0dip" gives 50.
			// drawGoodsImage later uses it as the ad height in dp. Read after the defaults, since a
			// height in other units (px, a resource) fails to parse and leaves it 0.
			mXmlHeight = (int)Float.parseFloat(attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "layout_height").replace("dip",""));
		} catch (Exception e) {
			// Any failure is only logged; fields assigned before the failing step keep their
			// values, and mXmlHeight stays 0.
			LogPrint.e("RectBannerView occurred Exception!", e);
		} finally {
			if (a != null) {
				a.recycle();
			}
		}
	}

	/**
	 * Waits for a unit id with a Timer backoff, then builds an empty container through
	 * setMainLayout. Trace with no id: RetryCount goes 1 through 6 with delays of 500 to 3000 ms,
	 * and the seventh call sees 6 > 5, resets and returns with no callback.
	 */
	private void onInit() {

		if(mContext==null) {
			if (mIBannerAdCallback != null)
				mIBannerAdCallback.onLoadedAdInfo(false, "context null");
			if (mIBannerAdParamCallback != null)
				mIBannerAdParamCallback.onLoadedAdInfo(false, "context null");
		}
		// Bound to the application context, so image loads are not tied to this view's Activity.
		mRequestManager = ImageModule.with(mContext.getApplicationContext());

		LogPrint.d("rectBanner onInit bannerId :: " + mBannerSiteCode);
		if (RetryCount.get() > 5) {
			RetryCount.set(0);
			return;
		}

		if (TextUtils.isEmpty(mBannerSiteCode)) {
			LogPrint.d("fennera banner 설정값을 아직 받지못하여 재시도!!!");

			// The retry runs on the Timer's thread, but setMainLayout posts its view work to the
			// main looper, so views are still touched only on the main thread.
			new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					onInit();
				}
			}, RetryCount.incrementAndGet() * 500);
			return;
		}
		// A unit id is present, so the backoff starts over for the next wait.
		RetryCount.set(0);

		if (TextUtils.isEmpty(mBannerType)) {
			mBannerType = "BANNER_320x50";
		}

		// An empty string only creates the sized container; nothing is rendered until updateUI
		// receives data.
		setMainLayout("");
		isParantRemove = false;
	}

	/**
	 * The order is fixed: unit id, then the installed-package check, then the cached URL list. A
	 * stale list starts a download here, and the result arrives through BaconCallback.
	 */
	final void loadBaconAd(String fennera_info) {

		if(TextUtils.isEmpty(mBarconSiteCode)) {
			if (mIBannerAdCallback != null)
				mIBannerAdCallback.onLoadedAdInfo(false, "Empty bacon UnitId");
			if (mIBannerAdParamCallback != null)
				mIBannerAdParamCallback.onLoadedAdInfo(false, "Empty bacon UnitId");
			return;
		}

		// Without this particular app installed the request is not made and "No fill" is reported
		// at once.
		if(!Utils.isPackageInstalled("com.nhn.android.search", mContext)){
			if (mIBannerAdCallback != null)
				mIBannerAdCallback.onLoadedAdInfo(false, "No fill");
			if (mIBannerAdParamCallback != null)
				mIBannerAdParamCallback.onLoadedAdInfo(false, "No fill");
			return;
		}
		// True only while the cached list is under an hour old; otherwise a download has been
		// queued and this call does nothing more.
		if(getBaconUrlListData()) {
			final String baconStr = CommonUtils.getBaconData(mContext);
			// With no cached entry, a non-empty fennera_info is rendered instead; the no-argument
			// overload passes "", so it reports failure.
			if(TextUtils.isEmpty(baconStr)) {
				if(!TextUtils.isEmpty(fennera_info)) {
					loadFenneraAd(fennera_info);
				}else {
					if (mIBannerAdCallback != null)
						mIBannerAdCallback.onLoadedAdInfo(false, "wrong bacon Unit or No fill");
					if (mIBannerAdParamCallback != null){
						mIBannerAdParamCallback.onLoadedAdInfo(false, "wrong bacon Unit or No fill");
					}
				}
				return;
			}


			// onInit posts the container rebuild without delay, and updateUI is posted 10 ms later
			// so it finds the new mMainLayout instead of null.
			onInit();
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					updateUI(baconStr,true);
				}
			},10);
		}

	}

	final void loadFenneraAd(String fennera_info) {
		try {
			// Expects an object whose "client" array holds a first element; a missing key or
			// malformed JSON ends in the catch below.
			JSONArray client_array = new JSONObject(fennera_info).getJSONArray("client");
			JSONObject client_object = client_array.getJSONObject(0);
			// No fill is reported; the listeners stay set for the next load or refresh.
			if (client_object.optInt("length") == 0) {
				//광고 데이터수가 0 인경우 광고를 받을 수 없음으로 간주.
				if (mIBannerAdCallback != null)
					mIBannerAdCallback.onLoadedAdInfo(false, "No fill");
				if (mIBannerAdParamCallback != null){
					mIBannerAdParamCallback.onLoadedAdInfo(false, "No fill");
				}
				return;
			}

			// The flag must be set before removeView, because removal triggers
			// onDetachedFromWindow, which would otherwise call destroyAd.
			if (getParent() != null) {
				isParantRemove = true;
				((ViewGroup) getParent()).removeView(this);
			}
			if (TextUtils.isEmpty(mBannerType)) {
				mBannerType = "BANNER_320x50";
			}
			// Clearing it first makes setMainLayout skip the removeAllViews on the old container
			// and simply build a new one that renders fennera_info.
			mMainLayout = null;
			setMainLayout(fennera_info);
		} catch (Exception e) {
			// Parse and layout errors are reported to the listeners with the exception's message.
			if (mIBannerAdCallback != null)
				mIBannerAdCallback.onLoadedAdInfo(false, e.getLocalizedMessage());
			if (mIBannerAdParamCallback != null)
				mIBannerAdParamCallback.onLoadedAdInfo(false, e.getLocalizedMessage());
		}
	}

	private void loadData() {
		// Unlike onInit, running out of retries here is reported to the listeners as "Empty
		// UnitId".
		if (RetryCount.get() > 5) {
			if (mIBannerAdCallback != null)
				mIBannerAdCallback.onLoadedAdInfo(false, "Empty UnitId");
			if (mIBannerAdParamCallback != null)
				mIBannerAdParamCallback.onLoadedAdInfo(false, "Empty UnitId");
			RetryCount.getAndSet(0);
			return;
		}

		if (TextUtils.isEmpty(mBannerSiteCode)) {
			// Same 500 ms-times-count backoff as onInit, but posted to the main looper instead of
			// a Timer.
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					loadData();
				}
			}, RetryCount.incrementAndGet() * 500);
			return;
		}

		// The stored flag is flipped on every request, so consecutive loads see alternating
		// values.
		boolean boolBacon = SpManager.getBoolean(mContext, "Key.BACON_BANNER_VISIBLE");
		SpManager.setBoolean(mContext, "Key.BACON_BANNER_VISIBLE", !boolBacon);


		Map<String, String> para = CommonUtils.getDefaultParams(mContext);
		para.put("s", mBannerSiteCode);
		// Tells the request whether refresh is on (mInterval > 0) and passes the image limit; the
		// response comes back through RectBannerAdCallback.
		CommonUtils.getFenneraAdData(mContext, mBannerSiteCode, para, (mInterval > 0),
				mImageLimit, false, new RectBannerAdCallback(this));
	}

	/**
	 * Keeps at most one refresh chain: an existing handler has its pending posts cleared before
	 * the first tick is queued mInterval seconds out.
	 */
	private void bannerSchedule() {
		if(mScheduleHandler == null) {
			mScheduleHandler = new Handler(Looper.getMainLooper());
		}else {
			mScheduleHandler.removeCallbacksAndMessages(null);
		}
		mScheduleHandler.postDelayed(runnableCode, mInterval * 1000);
	}

	/**
	 * Loads imgUrl into mContentIv once a usable height exists. If the container has no parent, 50
	 * is used; a parent height of 0 on the first try waits one second, and on the second try falls
	 * back to 50.
	 */
	final void drawImage(final String imgUrl, final ImageView callbackImageView) {

		int rl_height;
		if(mMainLayout.getParent()==null){
			rl_height = 50;
		}else {
			rl_height = ((View) mMainLayout.getParent()).getHeight();
		}

		if(rl_height<1){
			if(++drawImageCount>1){
				rl_height = 50;
			    drawImageCount = 0;
			}
		}
		if(rl_height>0) {
			LogPrint.d("drawImage() height : " + rl_height);
			// ContentImageListener is given the URL and the callback view, so the outcome can be
			// handled after the load finishes.
			mRequestManager.load(imgUrl).fitCenter().dontAnimate().listener(new ContentImageListener(this, imgUrl, callbackImageView)).into(mContentIv);
		}else{
			LogPrint.d("drawImage() height 0 count : " + drawImageCount);
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					// The retry is dropped once the listener has set isCallListner, so a late
					// retry does not reload over a finished image.
					if(!isCallListner) {
						LogPrint.d("drawImage() not call retry ");
						drawImage(imgUrl, callbackImageView);
					}
				}
			},1000);
			return;
		}
	}


	/**
	 * Shows a product image. The two large square types load straight into mContentIv; the other
	 * types first size image_layout as a square and then load into the callback view or
	 * mContentIv. The zero-height handling matches drawImage.
	 */
	final void drawGoodsImage(final JSONObject dataObj, final ImageView callbackImageView) {
		int rl_height;
		if(mMainLayout.getParent()==null){
			rl_height = 50;
		}else {
			rl_height = ((View) mMainLayout.getParent()).getHeight();
		}

		if(rl_height<1){
			if(++drawImageCount>1){
				rl_height = 50;
				drawImageCount = 0;
			}
		}
		if(rl_height>0) {
			// Pixel height of the 50 dp banner, the fallback when no XML height is known.
			int mDefaultBannerHeight50 = getResources().getDimensionPixelOffset(R.dimen.rect_banner_height_50);

			if(mBannerType.equals("BANNER_300x250") || mBannerType.equals("BANNER_600x600")) {
				RequestBuilder<Drawable> rb = mRequestManager.load(dataObj.optString("img")).transition(DrawableTransitionOptions.withCrossFade()).placeholder(new ColorDrawable(Color.WHITE)).fitCenter().centerCrop();
				rb.into(mContentIv);
				mMainLayout.setVisibility(View.VISIBLE);
				RetryCount.set(0);
			}else{
				RetryCount.set(0);
				image_layout = mMainLayout.findViewById(R.id.image_layout);

				if (image_layout != null && image_layout.getLayoutParams() != null && image_layout.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) image_layout.getLayoutParams();
					// mXmlHeight is in dp, so 50 becomes 150 px at 3x density; 0 from a code-built
					// view keeps the 50 dp default, or the 100 dp one for BANNER_320x100.
					int adLayoutHeight = Utils.convertDpToPx(mContext, mXmlHeight);
					if (adLayoutHeight < 1) {
						if (mBannerType.equals("BANNER_320x100")) {
							mDefaultBannerHeight50 = getResources().getDimensionPixelOffset(R.dimen.rect_banner_height_100);
						}
					}else {
						mDefaultBannerHeight50 = adLayoutHeight;
					}
					// Landscape custom banners get a square image the height of the ad minus the
					// top margin, for example 150 px with a 10 px margin gives 140 x 140, with 2
					// px margins.
					if( getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE &&  mBannerType.equals("BANNER_CUSTOM")) {
						params.height = mDefaultBannerHeight50 - params.topMargin;
						params.width = params.height;
						params.setMargins(2,2,2,2);
						// Posted so the title is measured after the current layout pass; the text
						// block is then widened to the title's measured text width plus its own
						// margins.
						mTitle.post(new Runnable() {
							@Override
							public void run() {
								Rect bounds = new Rect();
								Paint textPaint = mTitle.getPaint();
								textPaint.getTextBounds(mTitle.getText().toString(), 0, mTitle.getText().length(), bounds);

								LinearLayout t_contents = mMainLayout.findViewById(R.id.t_contents);
								if (t_contents != null && t_contents.getLayoutParams() != null && t_contents.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
									RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) t_contents.getLayoutParams();
									layoutParams.width = (bounds.width() + layoutParams.leftMargin + layoutParams.rightMargin);
									t_contents.setLayoutParams(layoutParams);
								}
							}
						});
					}else {
						// Below 10 px the image has not been laid out yet, so the square is
						// derived from the ad height minus both margins (150 - 2 * 10 = 130);
						// otherwise the width follows the image's current height.
						if(mContentIv.getHeight()<10) {
							params.height = mDefaultBannerHeight50 - params.topMargin*2;
							params.width = params.height;
						}else{
							params.width = mContentIv.getHeight();
						}
					}

					image_layout.setLayoutParams(params);

					// The image itself is made square using params.height for both sides.
					mContentIv.setLayoutParams(new LinearLayout.LayoutParams(new RelativeLayout.LayoutParams(params.height, params.height)));
				}

				// With a callback view the image is loaded there first, and whether that load
				// succeeds or fails it is loaded again into mContentIv with a cross-fade;
				// returning false leaves the module's default handling in place.
				if (callbackImageView != null) {
					RequestBuilder<Drawable> rb = mRequestManager.load(dataObj.optString("img")).placeholder(new ColorDrawable(Color.WHITE)).dontAnimate();
					rb.listener(new RequestListener<Drawable>() {
						@Override
						public boolean onLoadFailed(@Nullable ImageModuleException e, Object model, Target<Drawable> target, boolean isFirstResource) {
							RequestBuilder<Drawable> rb = mRequestManager.load(dataObj.optString("img")).transition(DrawableTransitionOptions.withCrossFade()).fitCenter().placeholder(new ColorDrawable(Color.WHITE));
							rb.into(mContentIv);
							return false;
						}

						@Override
						public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
							RequestBuilder<Drawable> rb = mRequestManager.load(dataObj.optString("img")).transition(DrawableTransitionOptions.withCrossFade()).fitCenter().placeholder(new ColorDrawable(Color.WHITE));
							rb.into(mContentIv);
							return false;
						}
					}).into(callbackImageView);

				} else {
					// Without a callback view, ResourceReadyListener handles completion and the
					// container is shown right away.
					RequestBuilder<Drawable> rb = mRequestManager.load(dataObj.optString("img")).transition(DrawableTransitionOptions.withCrossFade()).placeholder(new ColorDrawable(Color.WHITE)).centerCrop();
					rb.listener(new ResourceReadyListener(this));
					rb.into(mContentIv);
					mMainLayout.setVisibility(View.VISIBLE);
				}
			}
		}else {
			// Same one-second retry as drawImage, stopped once isCallListner is set.
			LogPrint.d("drawGoodsImage() height 0 count : " + drawImageCount);
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					if(!isCallListner) {
						LogPrint.d("drawGoodsImage() not call retry ");
						drawGoodsImage(dataObj, callbackImageView);
					}
				}
			},1000);
			return;
		}
	}

	// Requests a fresh URL list once the saved one is older than an hour; returns true while it is still valid.
	private boolean getBaconUrlListData() {
		long collTime = SpManager.getLong(mContext, "Key.BACON_LIST_DOWNLOAD_SAVE_TIME");
		long tempTime = System.currentTimeMillis();
		long bacon_banner_hour = (60*60*1000);
		// One hour is 3,600,000 ms: a list saved at time T is reused until T plus that amount, and
		// anything later triggers a new download.
		if(tempTime  > collTime+bacon_banner_hour){
			String bacon_api = Url.DOMAIN_PROTOCOL + "www.adhost.example/servlet/API/ver2.0/JSON/sNo/"+mBarconSiteCode+"/BACON?type=availableUrlList";
			FenneraHttpService.get(mContext, bacon_api, null).enqueue(new BaconCallback(this));
		}else {
			return true;
		}

		// Reached only after a download was enqueued, so the caller does nothing now and relies on
		// BaconCallback.
		return false;
	}

	/**
	 * Tints the target's parent with a colour sampled from its drawing cache 50 ms later. A null
	 * cache or a 0xffffff result calls this again, but drawCount is then above 1, so that call
	 * only shows the container; a single sample is taken per view.
	 */
	final void drawScriptBg(View target) {
		if(target==null)  return;
		if(++drawCount>1){
			mMainLayout.setVisibility(View.VISIBLE);
            return;
		}
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					if (target != null) {
						Bitmap bitmap = target.getDrawingCache();
						if (bitmap != null) {
							Bitmap resized = Bitmap.createBitmap(bitmap);
							if (resized != null) {
								int paletteColor = CommonUtils.setPalette(resized);
								if (paletteColor != 0xffffff) {
									((View) target.getParent()).setBackgroundColor(paletteColor);
								}else{
								    drawScriptBg(target);
								}
								resized.recycle();
							}
						}else{
							drawScriptBg(target);
						}
					}
				} catch (Exception ign) {
					ign.printStackTrace();
				}finally {
					// Whatever happened while sampling, the container is made visible at the end.
					if(mMainLayout!=null) {
						mMainLayout.setVisibility(View.VISIBLE);
					}
				}
			}
		},50);
	}


	/**
	 * Clears the container, prepares cookies for the ad host and posts a WebViewLoader that loads
	 * the script; the container stays hidden until a later step makes it visible.
	 */
	final void UpdateScriptUI(final String script, final String scriptNo) {

		if (mMainLayout == null) {
			if (mIBannerAdCallback != null)
				mIBannerAdCallback.onLoadedAdInfo(false, "No fill");

			if (mIBannerAdParamCallback != null)
				mIBannerAdParamCallback.onLoadedAdInfo(false, "No fill");
			return;
		}

		try {
			// Set before removing, for the same detach reason as in loadFenneraAd.
			if (getParent() != null) {
				isParantRemove = true;
				((ViewGroup) getParent()).removeView(this);
            }

			// Resets the failure flag for this new script load.
			isFail = false;
			mMainLayout.removeAllViews();

			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			cookieManager.getCookie("https://adhost.example");

			// The ad host's cookie is emptied only on this view's first script load; later loads
			// keep what the page has set.
			if(!isCookieInit) {
				cookieManager.setCookie("https://adhost.example","");
			}
			isCookieInit = true;
			mMainLayout.setVisibility(View.INVISIBLE);


			// Posted, so the WebView work runs after this method has returned and the view has
			// left its parent.
			new Handler(Looper.getMainLooper()).post(new WebViewLoader(this,script, scriptNo, cookieManager));
		} catch (Exception e) {
			e.printStackTrace();
			LogPrint.d("ERROR", "error => " + e.toString());
		}
	}


	/**
	 * Reports "No fill" when no WebView exists. The script must look like "<adNo>_<rest>" with at
	 * least one underscore; otherwise the mediation manager tries its next source, and "No fill"
	 * is reported only when it has none left or there is no manager.
	 */
	final void loadSSPScript(String script) {


		if (mWebview == null) {
			mMainLayout.removeAllViews();
			if (mIBannerAdCallback != null) {
				mIBannerAdCallback.onLoadedAdInfo(false, "No fill");
			}
			if (mIBannerAdParamCallback != null) {
				mIBannerAdParamCallback.onLoadedAdInfo(false, "No fill");
			}
			return;
		}

		// For example "123_abc" splits into ["123", "abc"], so the ad number becomes "123".
		String[] arr = script.split("_");
		if (arr.length < 2) {
			if (mediationManager != null) {
				if (!mediationManager.next()) {
					mMainLayout.removeAllViews();
					if (mIBannerAdCallback != null) {
						mIBannerAdCallback.onLoadedAdInfo(false, "No fill");
					}
					if (mIBannerAdParamCallback != null) {
						mIBannerAdParamCallback.onLoadedAdInfo(false, "No fill");
					}
				}
			} else {
				mMainLayout.removeAllViews();
				if (mIBannerAdCallback != null) {
					mIBannerAdCallback.onLoadedAdInfo(false, "No fill");
				}
				if (mIBannerAdParamCallback != null) {
					mIBannerAdParamCallback.onLoadedAdInfo(false, "No fill");
				}
			}
			return;
		}

		String adNo = arr[0];
		mScriptNo = adNo;



		String scriptStr = SciptSource.getMobMixerScript(mContext, script, arr);
		try {
			if (mWebview != null) {
				mWebview.onResume();
				// The base URL matches the host whose cookies UpdateScriptUI prepared, so the page
				// loads with that origin.
				mWebview.loadDataWithBaseURL("https://adhost.example", scriptStr, "text/html; charset=utf-8",
						"UTF-8", null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads the script for adNo with a fixed "320_50" size whatever mBannerType is. Success is
	 * reported 10 ms after loading starts if the WebView still exists, without waiting for the
	 * page to finish.
	 */
	final void loadFenneraScript(String adNo) {
		if (mWebview == null) {
			mMainLayout.removeAllViews();
			if (mIBannerAdCallback != null) {
				mIBannerAdCallback.onLoadedAdInfo(false, "No fill");
			}
			if (mIBannerAdParamCallback != null) {
				mIBannerAdParamCallback.onLoadedAdInfo(false, "No fill");
			}
			return;
		}

		String scriptStr = SciptSource.getFenneraScript(mContext, adNo, "320_50");
		mScriptNo = adNo;
		try {
			if (mWebview != null) {
				mWebview.onResume();
				mWebview.loadDataWithBaseURL("https://adhost.example", scriptStr, "text/html; charset=utf-8",
						"UTF-8", null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				if(mWebview!=null) {
					if (mIBannerAdCallback != null) {
						mIBannerAdCallback.onLoadedAdInfo(true, "");
					}
					if (mIBannerAdParamCallback != null) {
						mIBannerAdParamCallback.onLoadedAdInfo(true, "");
					}
				}
			}
		},10);

	}


	/**
	 * The limit reaches the server only through the next loadData call.
	 */
	public RectBannerView setImageSizeLimit(int size) {
		mImageLimit = size;
		return this;
	}

	public RectBannerView setAdType(String type) {
		mBannerType = type;
		return this;
	}

	boolean isExtractColor = true;

	public RectBannerView setExtractColor(boolean isExtract) {
		this.isExtractColor = isExtract;
		return this;
	}

	int mBackgroundColor = -1;

	/**
	 * Extraction is switched off before parsing, so a colour string that Color.parseColor rejects
	 * throws but still leaves extraction off and the colour unchanged.
	 */
	public RectBannerView setBackgroundColor(String color) {
		isExtractColor = false;
		mBackgroundColor = Color.parseColor(color);
		return this;
	}

	/**
	 * A colour string that cannot be parsed is ignored and the previous colour is kept.
	 */
	public void setBgColor(String color) {
		try {
			mBannerBgColor = ColorStateList.valueOf(Color.parseColor(color));
		}catch (Exception g) {

		}
	}
	public void setBgColor(int color) {
		try {
			mBannerBgColor = ColorStateList.valueOf(color);
		}catch (Exception g) {

		}
	}


	public void setScaleType(String scaleType) {
		mBannerScaleType = scaleType;
	}


	/**
	 * Changes no state; it only returns this view for chaining.
	 */
	public RectBannerView setBacon() {
		return this;
	}

	/**
	 * Setting the id runs onInit, which rebuilds the empty container, so it should come before
	 * loadAd.
	 */
	public RectBannerView setBannerUnitId(String unitId) {
		mBannerSiteCode = unitId;
		onInit();
		return this;
	}

	/**
	 * GONE pauses the WebView and marks the view hidden for the refresh tick. VISIBLE resumes it
	 * and re-squares image_layout to its current height. INVISIBLE leaves viewVisible as it was.
	 */
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		LogPrint.d("onWindowVisibilityChanged = "+visibility);

		if (visibility == View.GONE) {
			viewVisible = false;
			if (mWebview != null) mWebview.onPause();
		} else if (visibility == View.VISIBLE) {
			viewVisible = true;
			if (mWebview != null) mWebview.onResume();

			if (image_layout != null) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						try {
							ViewGroup.LayoutParams lp = image_layout.getLayoutParams();
							lp.width = image_layout.getHeight();
							image_layout.setLayoutParams(lp);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		}
		super.onWindowVisibilityChanged(visibility);
	}


	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}


	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		LogPrint.d("hasWindowFocus = "+hasWindowFocus);
		super.onWindowFocusChanged(hasWindowFocus);
	}

	/**
	 * Only a detach that this view did not cause itself tears down the ad; zeroing mInterval also
	 * stops a later loadAd from starting a schedule.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if(!isParantRemove) {
		    mInterval = 0; //다시 로드 되지 않게 함.
		    destroyAd();
		}
	}


	/**
	 * The old container is cleared at once, but the new one is built in a main-looper post, so
	 * mMainLayout is null until that post runs. A non-empty income_info is rendered right after
	 * the container is added.
	 */
	protected void setMainLayout(final String income_info) {
		if (mMainLayout != null) {
			mMainLayout.removeAllViews();
			mMainLayout = null;
		}

		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				setGravity(Gravity.CENTER_HORIZONTAL);
				mMainLayout = new RelativeLayout(mContext);
				int MATCH_PARENT = LinearLayout.LayoutParams.MATCH_PARENT;
				int WRAP_CONTENT = LinearLayout.LayoutParams.WRAP_CONTENT;
				RelativeLayout.LayoutParams params = null;
				// A switch on a String throws NullPointerException for null, so mBannerType must
				// be set before this runs.
				switch (mBannerType) {
					case "BANNER_320x50":
						params = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.rect_banner_width), (int) getResources().getDimension(R.dimen.rect_banner_height_50));
						params.width = (int) getResources().getDimension(R.dimen.rect_banner_width);
						params.height = (int) getResources().getDimension(R.dimen.rect_banner_height_50);
						break;
					case "BANNER_320x100":
						params = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.rect_banner_width), (int) getResources().getDimension(R.dimen.rect_banner_height_100));
						params.width = (int) getResources().getDimension(R.dimen.rect_banner_width);
						params.height = (int) getResources().getDimension(R.dimen.rect_banner_height_100);
						break;
					case "BANNER_300x250":
						params = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.rect_banner_width_300), (int) getResources().getDimension(R.dimen.rect_banner_height_250));
						params.width = (int) getResources().getDimension(R.dimen.rect_banner_width_300);
						params.height = (int) getResources().getDimension(R.dimen.rect_banner_height_250);
						break;
					case "BANNER_FILLx60":
						params = new RelativeLayout.LayoutParams(MATCH_PARENT, (int) getResources().getDimension(R.dimen.rect_banner_height_60));
						params.height = (int) getResources().getDimension(R.dimen.rect_banner_height_60);
						break;
					case "BANNER_FILLx90":
						params = new RelativeLayout.LayoutParams(MATCH_PARENT, (int) getResources().getDimension(R.dimen.rect_banner_height_90));
						params.height = (int) getResources().getDimension(R.dimen.rect_banner_height_90);
						break;
					case "BANNER_RATIO_14":
						params = new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
						break;
					case "BANNER_600x600":

						DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();

						// The square takes the short side of the screen, for example 1080 x 1080
						// on a 1080 x 2400 portrait display.
						if(mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
							params = new RelativeLayout.LayoutParams(displayMetrics.widthPixels, displayMetrics.widthPixels);
							params.height = displayMetrics.widthPixels;
							params.width = displayMetrics.widthPixels;
						}else {
							params = new RelativeLayout.LayoutParams(displayMetrics.heightPixels, displayMetrics.heightPixels);
							params.height = displayMetrics.heightPixels;
							params.width = displayMetrics.heightPixels;
						}
						break;
					// Covers BANNER_CUSTOM and any unlisted type: full width and content height.
					default:
						params = new RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
				}

				mMainLayout.setLayoutParams(params);
				mMainLayout.setGravity(Gravity.CENTER);
				addView(mMainLayout);
				if(!TextUtils.isEmpty(income_info)) {
					updateUI(income_info, false);
				}
			}
		});
	}

	/**
	 * With the kids flag stored, "No fill" is reported and no request is made. Otherwise, 10 ms
	 * later, the refresh schedule starts if mInterval is positive and the first request goes out.
	 */
	public void loadAd(){
		if(SpManager.getBoolean(mContext, "Key.AGE_LEVEL_KIDS")){
				if (mIBannerAdCallback != null) {
					mIBannerAdCallback.onLoadedAdInfo(false, "No fill");
				}
				if (mIBannerAdParamCallback != null) {
					mIBannerAdParamCallback.onLoadedAdInfo(false, "No fill");
				}
		}else {
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					if (mInterval > 0) {
						bannerSchedule();
					}
					loadData();
				}
			}, 10);
		}
	}
	/**
	 * Passes "" so an empty cache reports failure instead of falling back to other ad data.
	 */
	public void loadBaconAd(){
        loadBaconAd("");
	}

	/**
	 * Renders one ad entry into mMainLayout. Bacon data is one flat object; normal data is
	 * {"client":[{"data":[...]}]}, and the entry at adView_count is used. The view removes itself
	 * from its parent before clearing the container.
	 */
	protected void updateUI(String income_info, boolean isBacon) {
		if (mMainLayout == null) {
			if (mIBannerAdCallback != null) {
				mIBannerAdCallback.onLoadedAdInfo(false, "No fill");
			}
			if (mIBannerAdParamCallback != null) {
				mIBannerAdParamCallback.onLoadedAdInfo(false, "No fill");
			}
			return;
		}
		isParantRemove = false;
		isCallListner = false;

		try {

			String fenneraLink;
			String fenneraTitle;
			String fenneraSiteCode;
			String fenneraCode, site_cd, increaseViewKey, advrtsReplcCode, cta_txt, drc_link, site_url;
			String market = "";
			JSONArray data_array = null;

			if (getParent() != null) {
				isParantRemove = true;
				((ViewGroup) getParent()).removeView(this);
			}
			mMainLayout.removeAllViews();


			if (mBannerType == null) {
				mBannerType = "BANNER_320x50";
			}

			if(!isBacon) {

				// "fenneraInfo" is kept on the view, and "target" is sent as the market with the
				// impression.
				JSONObject data_object = new JSONObject(income_info).getJSONArray("client").getJSONObject(0);
				fenneraInfo = data_object.optString("fenneraInfo");

				data_array = data_object.getJSONArray("data");
				market = data_object.optString("target");
			}
			// Success is reported once the payload has parsed, before the entry's fields are read;
			// exceptions after this point are only logged.
			if (this.mIBannerAdCallback != null) {
				mIBannerAdCallback.onLoadedAdInfo(true, "");
			}
			if (this.mIBannerAdParamCallback != null) {
				mIBannerAdParamCallback.onLoadedAdInfo(true, "");
			}

			isParantRemove = false;

			// A data array shorter than adView_count + 1 throws here, and the exception is only
			// logged.
			JSONObject dataObj = isBacon ? new JSONObject(income_info) : data_array.getJSONObject(adView_count);

			fenneraCode = dataObj.optString("pcode");



			// An entry without its own "s" falls back to this view's unit id.
			if(TextUtils.isEmpty(dataObj.optString("s"))) {
				site_cd = mBannerSiteCode;
			}else{
				site_cd = dataObj.optString("s");
			}

			site_url = dataObj.optString("site_url", "");
			drc_link = dataObj.optString("drc_link", "");

			if(isBacon) {
				fenneraLink = drc_link;
			}else{
				// "drcUrl" is preferred, and "purl" is used when it is empty.
				fenneraLink = TextUtils.isEmpty(dataObj.optString("drcUrl")) ? dataObj.optString("purl") : dataObj.optString("drcUrl");
			}

			if(isBacon) {
				// A bacon link carrying an "slink" query parameter is replaced by that parameter's
				// URL-decoded value.
				Uri slink_uri = Uri.parse(fenneraLink);
				String slink_extract = slink_uri.getQueryParameter("slink");
				if(!TextUtils.isEmpty(slink_extract)) {
					fenneraLink = URLDecoder.decode(slink_extract,"UTF-8");
				}
			}


			if(isBacon) {
				fenneraTitle = URLDecoder.decode(dataObj.optString("site_title"), "UTF-8");
			}else{
				fenneraTitle = dataObj.optString("site_name");
			}

			if(isBacon) {
				fenneraSiteCode = URLDecoder.decode(dataObj.optString("site_code"), "UTF-8");
			}else{
				// The site code comes from the "sc" parameter of the link.
				fenneraSiteCode = CommonUtils.getParameter(fenneraLink, "sc");
			}

			increaseViewKey = dataObj.optString("increaseViewKey");

			advrtsReplcCode = dataObj.optString("advrtsReplcCode", "");
			cta_txt = dataObj.optString("cta_text", "");

			// An impression is sent only when the entry has a view key, addressed with the chosen
			// site code.
			if(!TextUtils.isEmpty(increaseViewKey)) {
				String postUrl = "www.adhost.example/servlet/API/ver3.0/JSON/sNo/" + site_cd + "/VIEW";
				Utils.sendAdImpression(mContext, postUrl, increaseViewKey, market, 1);
			}

			// The parsed values are handed to RectBannerAdViewTask on the main looper, which does
			// the actual view building.
			new Handler(Looper.getMainLooper()).post(new RectBannerAdViewTask(this, fenneraLink, fenneraSiteCode, fenneraCode, dataObj, isBacon, advrtsReplcCode, cta_txt, fenneraTitle, drc_link, site_url));
		} catch (Exception e) {
			e.printStackTrace();
			LogPrint.d("ERROR", "error => "+e.toString());
		}
	}


	/**
	 * View removal is posted to the main looper. The WebView is paused, destroyed and dropped, and
	 * clearing the handler makes runnableCode exit at its null check.
	 */
	public void destroyAd() {

		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				RectBannerView.this.removeAllViews();
			}
		});

		if (mWebview != null) {
			try {
				mWebview.onPause();
				mWebview.destroy();
				// With the WebView dropped, later loadSSPScript or loadFenneraScript calls report
				// "No fill".
				mWebview = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (mScheduleHandler != null) {
			mScheduleHandler.removeCallbacksAndMessages(null);
			mScheduleHandler = null;
		}

	}

    /**
     * loadAd reads it to decide whether to schedule, and runnableCode reads it again on every
     * tick.
     */
    public RectBannerView setInterval(int sec){
        mInterval = sec;
        return this;
    }


	/**
	 * Both listener types may be set together; every outcome is sent to each one that is non-null.
	 */
	public void setAdListener(final iFenneraBannerCallback callback) {
		mIBannerAdCallback = callback;
	}


	public void setAdListener(final iFenneraBannerParamCallback callback) {
		mIBannerAdParamCallback = callback;
	}

	public void onClick() {

	}


	@Override
	public int getDescendantFocusability(){
		return super.getDescendantFocusability();
	}

}
