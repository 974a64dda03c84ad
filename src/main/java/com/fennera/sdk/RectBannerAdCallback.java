/*
 * Turns the result of a rectangular banner data request into views or listener reports on a
 * RectBannerView. A successful result is posted to the main thread. There, when Key.isMediation is
 * set, the JSON goes to a new MediationManager, whose callback does one of three things: loads the
 * chosen adapter's data into the view, attaches an adapter-supplied ad view to mMainLayout, or
 * reports failure. Without mediation, the JSON goes to updateUI, or to a "No fill" report when it
 * is empty. All state is kept on the shared view, whose fields this callback reads and writes
 * directly.
 */
package com.fennera.sdk;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.fennera.manager.AdapterObject;
import com.fennera.manager.LogPrint;
import com.fennera.manager.MediationManager;
import com.fennera.sdk.callback.iFenneraCommonAdCallback;
import com.fennera.sdk.callback.iFenneraMediationCallback;

import org.json.JSONObject;

/**
 사각 배너 데이터콜백 이벤트 수신
 Rectangular banner data callback event reception
 */

class RectBannerAdCallback implements iFenneraCommonAdCallback {
    /**
     * The banner whose fields and listeners every branch below reads or overwrites.
     */
    final RectBannerView view;

    RectBannerAdCallback(RectBannerView rectBannerView) {
        view = rectBannerView;
    }

    /**
     * A successful load is handled on the main thread because every branch touches views. A failed
     * load reports msg to both listeners.
     */
    @Override
    public void onLoadedFenneraAdData(boolean result, JSONObject object, String msg) {
        if (result) {
            // The Runnable captures object and view, so they are used as they are when the post
            // runs, not when this method returns.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (Key.isMediation) {
                        // Only with a positive refresh interval is adView_count reset before each
                        // mediation load; zero or a negative mInterval leaves it unchanged.
                        if (view.mInterval > 0)
                            view.adView_count = 0;
                        // Each successful load replaces view.mediationManager with a new manager
                        // built from the whole received object and the view's banner type.
                        view.mediationManager = new MediationManager(view.mContext, object, view.mBannerType);
                        view.mediationManager.LoadMediation(new iFenneraMediationCallback() {
                            @Override
                            public void onLoadedAdData(String data, AdapterObject adapter) {
                                LogPrint.d("onLoadedAdData : " + adapter.getName() + " : " + data);
                                try {
                                    // Old children are cleared and the view is detached from its
                                    // parent before the chosen adapter's data is loaded, so the
                                    // new ad never lands next to an old one.
                                    if (view.mMainLayout != null)
                                        view.mMainLayout.removeAllViews();
                                    if (view.getParent() != null) {
                                        view.isParantRemove = true;
                                        ((ViewGroup) view.getParent()).removeView(view);
                                    }
                                    // Adapter names are matched ignoring case. "appbacon" stores
                                    // its unit id before loading. Every name except mbadapter and
                                    // mbmixadapter goes to loadFenneraAd. Those two take the script
                                    // path.
                                    if (adapter.getName().equalsIgnoreCase("appbacon")) {
                                        view.mBarconSiteCode = adapter.getUnitId();
                                        view.loadBaconAd(data);
                                    } else if (!adapter.getName().equalsIgnoreCase("mbadapter") && !adapter.getName().equalsIgnoreCase("mbmixadapter")) {
                                        view.loadFenneraAd(data);
                                    } else {
                                        // The unit id is read before the delayed post, so the
                                        // Runnable uses the value taken at this point.
                                        String unitId = adapter.getUnitId();
                                        // 스크립트 UI 갱신은 메인 스레드에서 잠시 지연 후 실행
                                        // Script UI update runs on the main thread after a short delay
                                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                view.UpdateScriptUI(adapter.getName(), unitId);
                                            }
                                        }, 10L);
                                    }
                                    // Clears any adapter view kept by an earlier onAdAdapter call,
                                    // since this path hands the data to the view's own load
                                    // methods instead.
                                    view.mMediationAdView = null;
                                } catch (Exception e) {
                                    // Any exception from clearing, detaching or loading is
                                    // reported to both listeners as a failed load carrying its
                                    // localized message, which can be null.
                                    e.printStackTrace();
                                    if (view.mIBannerAdCallback != null)
                                        view.mIBannerAdCallback.onLoadedAdInfo(false, e.getLocalizedMessage());
                                    if (view.mIBannerAdParamCallback != null)
                                        view.mIBannerAdParamCallback.onLoadedAdInfo(false, e.getLocalizedMessage());
                                }
                            }

                            @Override
                            public void onAdAdapter(AdapterObject adapter) {
                                // The adapter's view, or null, is stored on the banner; null takes
                                // the failure branch below.
                                view.mMediationAdView = adapter.getAdView();
                                if (view.mMediationAdView != null) {
                                    LogPrint.d("onAdAdapter " + adapter.getAdapterPackageName() + " getView Not NULL!!!! ");
                                    if (view.mMainLayout != null)
                                        view.mMainLayout.removeAllViews();
                                    if (view.getParent() != null) {
                                        view.isParantRemove = true;
                                        ((ViewGroup) view.getParent()).removeView(view);
                                    }
                                    // The adapter view is added only after old children and the
                                    // parent link are cleared, and success is then reported with
                                    // an empty message.
                                    view.mMainLayout.addView((View) view.mMediationAdView);
                                    if (view.mIBannerAdCallback != null)
                                        view.mIBannerAdCallback.onLoadedAdInfo(true, "");
                                    if (view.mIBannerAdParamCallback != null)
                                        view.mIBannerAdParamCallback.onLoadedAdInfo(true, "");
                                    // isParantRemove goes back to false only after both listeners
                                    // have been told, so it is still true while their callbacks
                                    // run.
                                    view.isParantRemove = false;
                                } else {
                                    // The message names the adapter package; for package "a.b"
                                    // both listeners get "ERROR a.b load".
                                    if (view.mIBannerAdCallback != null)
                                        view.mIBannerAdCallback.onLoadedAdInfo(false, "ERROR " + adapter.getAdapterPackageName() + " load");
                                    if (view.mIBannerAdParamCallback != null)
                                        view.mIBannerAdParamCallback.onLoadedAdInfo(false, "ERROR " + adapter.getAdapterPackageName() + " load");
                                }
                            }

                            // Closing is not forwarded to either listener.
                            @Override
                            public void onAdClosed() {
                            }

                            @Override
                            public void onAdCancel() {
                            }

                            @Override
                            public void onAdFailedToLoad(String error) {
                                // "No fill" is sent; the listeners stay set for the next load.
                                if (view.mIBannerAdCallback != null) {
                                    view.mIBannerAdCallback.onLoadedAdInfo(false, "No fill");
                                }
                                if (view.mIBannerAdParamCallback != null) {
                                    view.mIBannerAdParamCallback.onLoadedAdInfo(false, "No fill");
                                }
                            }

                            // Impressions produce no listener call for this banner.
                            @Override
                            public void onAdImpression() {
                            }

                            @Override
                            public void onAdClicked() {
                                // The plain listener gets no arguments, while the param listener
                                // gets empty strings for site code and pcode, because none are
                                // taken from the adapter here.
                                if (view.mIBannerAdCallback != null)
                                    view.mIBannerAdCallback.onAdClicked();
                                if (view.mIBannerAdParamCallback != null)
                                    view.mIBannerAdParamCallback.onAdClicked("", "");
                            }

                            // App finish is ignored by this banner.
                            @Override
                            public void onAppFinish() {
                            }
                        });
                    } else if (object.length() == 0) {
                        // An object with no keys reports "No fill" only to mIBannerAdCallback;
                        // mIBannerAdParamCallback gets no call on this path.
                        if (view.mIBannerAdCallback != null)
                            view.mIBannerAdCallback.onLoadedAdInfo(false, "No fill");
                    } else {
                        // A non-empty object is serialized back to text for updateUI, with false
                        // as the second argument.
                        view.updateUI(object.toString(), false);
                    }
                }
            });
        } else {
            // Failure reports on this callback object run one at a time.
            synchronized (this) {
                // 데이터 수신 실패
                // Data reception failed
                if (view.mIBannerAdCallback != null)
                    view.mIBannerAdCallback.onLoadedAdInfo(false, msg);
                if (view.mIBannerAdParamCallback != null)
                    view.mIBannerAdParamCallback.onLoadedAdInfo(false, msg);
            }
        }
    }

}
