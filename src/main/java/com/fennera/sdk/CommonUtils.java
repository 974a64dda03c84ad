/*
 * Static helpers for the ad SDK: device identity (advertising id or a stored random UUID), request
 * defaults, per-day frequency counts and the ad-loading pipeline. getFenneraAdData posts the
 * request and AdBannerCallback receives it. processAdData then parses the JSON, normalises each ad
 * entry, trims the list and reports through iFenneraCommonAdCallback, optionally handing off to
 * mediationProcess for one extra network request. State is shared through SpManager keys: getAdId
 * writes the id that getAdid and getManPlusParam read, getDefaultParams resets the counts that
 * setApFrequency increments, and processAdData stores the per-unit mediation cache that the
 * failure path replays.
 */
package com.fennera.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import com.fennera.db.BaconDB;
import com.fennera.graphic.Palette;
import com.fennera.manager.DateManager;
import com.fennera.manager.LogPrint;
import com.fennera.manager.FenneraHttpService;
import com.fennera.manager.SpManager;
import com.fennera.sdk.callback.iFenneraCommonAdCallback;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtils {
    /**
     * Reads a string from the application's manifest meta-data. It returns "" when the package
     * lookup fails or there is no meta-data bundle; a bundle without the key yields null from
     * Bundle.getString.
     */
    public static final String getMetaData(Context context, String name) {
        String resultData = "";
        try {
            LogPrint.d("Package Name", context.getPackageName());
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (ai != null) {
                Bundle bundle = ai.metaData;
                if (bundle != null) {
                    resultData = bundle.getString(name);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogPrint.e("getMetaData() Exception!", e);
        }
        return resultData;
    }

    /**
     * Resolves the device identifier on the AsyncTask pool and stores it under Key.ADID. The
     * finally block then always calls adSdk.onConnectGetAUID_API, so the SDK continues even when
     * the lookup throws or appContext is null.
     */
    public static void getAdId(final Context appContext, final FenneraSDK adSdk) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                AdvertisingIdClient.Info adInfo = null;
                try {
                    // With the kids flag set, the lookup is skipped, adInfo stays null and the
                    // finally block stores the UUID instead.
                    if (appContext != null && !SpManager.getBoolean(appContext, "Key.AGE_LEVEL_KIDS")) {
                        adInfo = AdvertisingIdClient.getAdvertisingIdInfo(appContext);
                        if (adInfo != null && !adInfo.isLimitAdTrackingEnabled()) {
                            String gadid = adInfo.getId();
                            // An empty id, or one starting with "00", is not used; the stored UUID
                            // takes its place, as it also does when ad tracking is limited.
                            if (!TextUtils.isEmpty(gadid) && !gadid.startsWith("00")) {
                                SpManager.setString(appContext, "Key.ADID", gadid);
                            } else {
                                SpManager.setString(appContext, "Key.ADID", getUUID(appContext));
                            }
                        } else {
                            SpManager.setString(appContext, "Key.ADID", getUUID(appContext));
                        }
                    }
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Covers both the kids path and exceptions thrown before adInfo was assigned;
                    // if the lookup succeeded but the id was rejected, the UUID was already stored
                    // above.
                    if (adInfo == null && appContext != null) {
                        SpManager.setString(appContext, "Key.ADID", getUUID(appContext));
                    }
                    adSdk.onConnectGetAUID_API();
                }
            }
        });
    }

    /**
     * Returns the stored random UUID, generating and saving one on first use so later calls get
     * the same fallback id.
     */
    private static String getUUID(Context context) {
        String uuid = SpManager.getString(context, "Key.UUID");
        UUID uniqueKey;
        if (TextUtils.isEmpty(uuid)) {
            uniqueKey = UUID.randomUUID();
            if (uniqueKey != null) {
                uuid = uniqueKey.toString();
            } else {
                uuid = "";
            }
        }

        SpManager.setString(context, "Key.UUID", uuid);
        return uuid;
    }

    //Fennera SDK 파라미터로 기본 설정 데이터 전달
    public static Map<String, String> getDefaultParams(Context context) {
        // Clears the frequency counts once per day. When the stored date is missing or differs
        // from DateManager.getDate, the counts are emptied before fbAt is read below, so the first
        // request of a new day sends an empty fbAt.
        String todayDate = DateManager.getDate();
        String saveDate = SpManager.getString(context, "Key.RUNNING_SAVE_DATE");

        if ("".equals(saveDate) || !todayDate.equals(saveDate)) {
            SpManager.setString(context, "Key.AT_FREQUENCY_DATA", "");
            SpManager.setString(context, "Key.RUNNING_SAVE_DATE", todayDate);
        }

        Map<String, String> map = new HashMap<>();
        map.put("sdk_version", "1");
        map.put("fbAt", getAtFrequency(context));
        map.put("us", SpManager.getString(context, "Key.FENNERA_MEDIA_US_VALUE"));
        map.put("bntype", "99");
        map.put("cntsr", "1");
        map.put("cntad", "1");
        map.put("au_id", SpManager.getString(context, "Key.AUID"));
        map.put("deviceInfo", "android");
        map.put("increaseViewCnt", "false");
        // sdkYn is added only in mediation mode; otherwise the key is absent rather than set to
        // false.
        if (Key.isMediation)
            map.put("sdkYn", "true");
        return map;
    }

    /**
     * Returns null if the package cannot be found.
     */
    public static String getAppVersion(Context context) {
        String versionName;
        try {
            versionName = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = null;
        }

        return versionName;
    }

    public static String getAdid(Context context) {
        return SpManager.getString(context, "Key.ADID");
    }

    public static String getTelecom(Context context) {
        String telecom = "SKT";
        return telecom;
    }

    /**
     * Returns the stored per-day frequency JSON re-serialised, or "" when nothing is stored.
     */
    public static String getAtFrequency(Context context) {
        String atFrequency = SpManager.getString(context, "Key.AT_FREQUENCY_DATA");

        if (TextUtils.isEmpty(atFrequency)) {
            return "";
        }
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(atFrequency);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    /**
     * Increments the count for sc in the stored frequency object. Example: stored {"a":2} with sc
     * "a" becomes {"a":3}, and sc "b" gives {"a":2,"b":1}. A non-integer value fails getInt, and
     * the JSONException leaves the stored data unchanged.
     */
    public static void setApFrequency(Context context, String sc) {
        Map<String, Integer> countMap = new HashMap<>();
        String atFrequency = SpManager.getString(context, "Key.AT_FREQUENCY_DATA");
        try {
            JSONObject jsonArray = (TextUtils.isEmpty(atFrequency)) ? new JSONObject() : new JSONObject(atFrequency);
            Iterator it = jsonArray.keys();

            while (it.hasNext()) {
                String key = it.next().toString();
                int count = jsonArray.getInt(key);
                countMap.put(key, count);
            }

            countMap.put(sc, countMap.containsKey(sc) ? countMap.get(sc) + 1 : 1);

            // Writing back into the parsed object keeps every existing key, so only sc's entry
            // changes.
            for (Map.Entry<String, Integer> entry : countMap.entrySet()) {
                jsonArray.put(entry.getKey(), entry.getValue());
            }

            SpManager.setString(context, "Key.AT_FREQUENCY_DATA", jsonArray.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the URL has no such query parameter.
     */
    public static String getParameter(String url, String query) {
        Uri uri = Uri.parse(url);
        return uri.getQueryParameter(query);
    }

    /**
     * Formats a whole number with thousands separators, e.g. "1234567" becomes "1,234,567". Text
     * that does not parse as a long, such as "12.5", comes back unchanged; number must not be
     * null.
     */
    public static String getCommaNumeric(String number) {
        if (number.equals("")) {
            return "";
        }
        long longNumber = 0;
        try {
            longNumber = Long.parseLong(number); //입력된 문자열을 숫자로 변환
        } catch (Exception e) {
            return number;
        } //catch end

        DecimalFormat dF = new DecimalFormat("###,###"); // 3자리마다 쉼표를 도입한다.
        return dF.format(longNumber);
    }

    /**
     * Starts the asynchronous banner request. An empty ad unit id fails at once on the calling
     * thread. Otherwise defaultParams are posted with the ad unit id as the s query parameter, and
     * AdBannerCallback handles the reply.
     */
    protected static void getFenneraAdData(Context context, final String adUnitId, final Map<String, String> defaultParams, final boolean isAllAds, final int imageLimit, final boolean mediationFlag, @NonNull final iFenneraCommonAdCallback callback) {
        if (TextUtils.isEmpty(adUnitId)) {
            if (callback != null) callback.onLoadedFenneraAdData(false, null, "Ad UnitId Empty");
            return;
        }

        FenneraHttpService
                .post(context, Url.DOMAIN_PROTOCOL + "www.mediacategory.com/servlet/adbnMobileBanner" + "?s=" + adUnitId, defaultParams, "")
                .enqueue(new AdBannerCallback(context, adUnitId, isAllAds, imageLimit, mediationFlag, callback));
    }

    /**
     * Picks one random entry from the stored bacon list after pruning it. The pruned list is
     * written back, so pruning builds up across calls. Returns null when nothing is stored, when
     * the data array is empty or missing, or when parsing fails, which includes the case where
     * pruning stored "".
     */
    protected static String getBaconData(Context context) {
        String baconData = SpManager.getString(context, "Key.BACON_URL_LIST_DATA");
        if (TextUtils.isEmpty(baconData)) return null;
        baconData = removeInstallBaconData(context, baconData);
        SpManager.setString(context, "Key.BACON_URL_LIST_DATA", baconData);

        try {
            JSONObject jsonObject = new JSONObject(baconData);
            JSONArray dataArray = jsonObject.optJSONArray("data");
            if (dataArray != null) {
                if (dataArray.length() <= 0) return null;

                // Shuffling in place and taking index 0 gives each entry an equal chance.
                return shuffleJsonArray(dataArray).getJSONObject(0).toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    //bacon 데이터 돌아가면서 삭제&사용자 설치여부 체크
    protected static String removeInstallBaconData(Context context, String baconData) {
        try {
            int removeCount = SpManager.getInteger(context, "Key.FENNERA_MEDIA_BACON_PERIOD_VALUE");
            if (removeCount < 1) return baconData;

            JSONObject dataJson = new JSONObject(baconData);
            JSONArray dataArray = dataJson.optJSONArray("data");
            if (dataArray != null) {
                BaconDB baconDB = new BaconDB(context);
                baconDB.removeFirstIconInfo(removeCount);
                JSONArray removeDataArray = new JSONArray();

                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject json = dataArray.getJSONObject(i);
                    if (!baconDB.isInstallIconInfo("", json.optString("site_url"))) {
                        removeDataArray.put(json);
                    }
                }

                LogPrint.d("usable bacon count :: " + removeDataArray.length());

                dataJson.put("data", removeDataArray);
                return dataJson.toString();
            } else {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return baconData;
    }

    /**
     * Turns the raw ad JSON into the payload handed to the callback. Each ad in the client's data
     * array is edited in place, so the root object returned later carries the edits. When the
     * mediation list has more than one entry, mediationProcess delivers the result instead,
     * possibly later on a network thread. Any exception reports failure with its message.
     */
    static void processAdData(Context context, String adData, String adUnitId, boolean isAllAds, int imageLimit, boolean mediationFlag, @NonNull final iFenneraCommonAdCallback callback) {
        try {
            // fall back to the cached mediation info when no data was passed
            if (TextUtils.isEmpty(adData) && TextUtils.isEmpty(adData = SpManager.getString(context, "Key.MEDIATION_INFO_ARRAY" + adUnitId))) {
                if (callback != null)
                    callback.onLoadedFenneraAdData(false, null, "WARNING!!! Empty data.. ");
                return;
            }

            // Rewrites image host references to use Url.DOMAIN_PROTOCOL, covering
            // protocol-relative values inside JSON strings as well as explicit http and https,
            // then turns "\/" into "/".
            adData = adData.replaceAll(":\"//img.fennera.net", ":\"" + Url.DOMAIN_PROTOCOL + "img.fennera.net")
                    .replaceAll("http://img.fennera.net", Url.DOMAIN_PROTOCOL + "img.fennera.net")
                    .replaceAll("https://img.fennera.net", Url.DOMAIN_PROTOCOL + "img.fennera.net")
                    .replace("\\/", "/");

            JSONObject rootJsonObject = new JSONObject(adData);
            String auid = SpManager.getString(context, "Key.AUID");
            // Normalised so the "&au_id=" suffix appended below never carries the text null.
            auid = auid == null ? "" : auid;
            JSONArray dataArray;
            JSONObject client = null;
            JSONArray mediationInfoArray = null;
            // In mediation mode, the "fennera" entry supplies the client object. All other entries
            // are cached per ad unit for the failure path in AdBannerCallback.
            if (Key.isMediation) {
                JSONArray jsonArray = new JSONArray();
                JSONArray listJsonArray = rootJsonObject.optJSONArray("list");
                // The whole list, including the primary entry, is kept for the later
                // mediationProcess check, which needs more than one entry.
                mediationInfoArray = listJsonArray;
                if (listJsonArray != null) {
                    for (int i = 0; i < listJsonArray.length(); i++) {
                        JSONObject jsonObject = listJsonArray.getJSONObject(i);
                        // If several "fennera" entries are present, the last one wins. Only the
                        // first client of that entry is used.
                        if (TextUtils.equals(jsonObject.optString("name"), "fennera"))
                            client = jsonObject.getJSONObject("data").getJSONArray("client").getJSONObject(0);
                        else
                            jsonArray.put(jsonObject);
                    }

                    // The cache is overwritten only when other networks are present; otherwise any
                    // earlier cached list for this ad unit stays.
                    if (jsonArray.length() > 0) {
                        JSONObject mddaitionJsonObj = new JSONObject();
                        mddaitionJsonObj.put("list", jsonArray);
                        SpManager.setString(context, "Key.MEDIATION_INFO_ARRAY" + adUnitId, mddaitionJsonObj.toString());
                    }

                    // With no "fennera" entry, the root is handed back unchanged for the other
                    // networks to handle.
                    if (client == null) {
                        if (callback != null)
                            callback.onLoadedFenneraAdData(true, rootJsonObject, "");
                        return;
                    }
                } else {
                    // Mediation mode without a list falls back to the plain response shape with a
                    // top-level client array.
                    client = rootJsonObject.getJSONArray("client").getJSONObject(0);
                }
            } else {
                client = rootJsonObject.getJSONArray("client").getJSONObject(0);
            }
            dataArray = client.getJSONArray("data");
            JSONArray newDataArray = new JSONArray();

            // The length is taken before shuffling. The shuffle reorders in place, so the count
            // stays valid and the ads are processed in random order.
            int dataLegnth = dataArray.length();
            LogPrint.d("getFenneraAdData AD Length : " + dataLegnth);

            boolean isDownCheck = true;

            dataArray = shuffleJsonArray(dataArray);

            for (int i = 0; i < dataLegnth; i++) {
                JSONObject data = dataArray.getJSONObject(i);
                String drcUrl = data.optString("drcUrl");
                String purl = data.optString("purl");
                String adSc = getParameter(purl, "sc");
                String logoUrl = data.optString("img");
                // increaseViewKeyForAPP wins over increaseViewKey when present; the chosen key is
                // suffixed with the ad unit further down.
                String viewKey = TextUtils.isEmpty(data.optString("increaseViewKeyForAPP")) ? data.optString("increaseViewKey") : data.optString("increaseViewKeyForAPP");
                // Fills pnm from site_name, and desc from site_desc2 and then site_desc3, so later
                // consumers find these keys.
                data.put("pnm", !TextUtils.isEmpty(data.optString("pnm")) ? data.optString("pnm") : data.optString("site_name"));
                data.put("desc", !TextUtils.isEmpty(data.optString("site_desc2")) ? data.optString("site_desc2") : data.optString("site_desc3"));

                // Counting happens before the skip checks below, so an ad that is then skipped is
                // still counted.
                if (purl.contains("adgubun=AT") && !TextUtils.isEmpty(adSc) && mediationFlag)
                    setApFrequency(context, adSc);

                // house ads are skipped
                if (!TextUtils.isEmpty(drcUrl) && drcUrl.contains("userid=shoppul123")) {
                    LogPrint.d("FenneraAdListAPI house AD : " + drcUrl);
                    continue;
                } else if (!TextUtils.isEmpty(purl) && purl.contains("userid=shoppul123")) {
                    LogPrint.d("FenneraAdListAPI house AD : " + purl);
                    continue;
                }


                // When the protocol is https, plain-http images are wrapped in an https URL that
                // carries the original as its src parameter.
                if (Url.DOMAIN_PROTOCOL.startsWith("https") && !TextUtils.isEmpty(logoUrl) && logoUrl.startsWith("http://"))
                    data.put("img", "https://img.en-fennera.com/?src=" + logoUrl);

                // images larger than imageLimit KB are replaced
                if (imageLimit > 0 && isDownCheck) {
                    // Downloads each image to measure it. With imageLimit 50, anything over 50,000
                    // bytes is replaced with the bare image host URL.
                    for (String key : new String[]{"mimg_720_1230", "mimg_800_1500", "img"}) {
                        String url = data.optString(key);
                        if (!TextUtils.isEmpty(url)) {
                            try {
                                URL imageUrl = new URL(url);
                                InputStream in = imageUrl.openStream();
                                int size = IOUtils.toByteArray(in).length;
                                in.close();
                                // Once a nonzero image fits and not all ads are wanted,
                                // isDownCheck turns off. The remaining keys of this ad are still
                                // checked, but later ads skip the download; with isAllAds, every
                                // ad is checked.
                                if ((imageLimit * 1000) < size)
                                    data.put(key, "http://img.fennera.net");
                                else if (size > 0 && !isAllAds)
                                    isDownCheck = false;
                            } catch (Exception e) {
                                // A failed download leaves that URL as it was.
                                e.printStackTrace();
                            }
                        }
                    }
                }

                if (!TextUtils.isEmpty(drcUrl)) {
                    if (drcUrl.startsWith("http"))
                        data.put("purl", drcUrl + "&au_id=" + auid);
                } else if (!TextUtils.isEmpty(purl)) {
                    data.put("purl", purl.startsWith("http") ? purl + "&au_id=" + auid :
                            purl.startsWith("drc.") ? "https://" + purl + "&au_id=" + auid : "https://www.mediacategory.com" + purl + "&au_id=" + auid);

                    String s = Uri.parse(data.optString("purl")).getQueryParameter("s");
                    data.put("s", s);
                }


                if (!TextUtils.isEmpty(viewKey)) {
                    // The "&&&" separator joins the view key and the ad unit id into the one value
                    // stored as increaseViewKey.
                    viewKey = viewKey + "&&&" + adUnitId;
                    data.put("increaseViewKey", viewKey);
                }

                // The logo falls back from logo to logo2 to img and is then prefixed with the
                // image file path; logo2 is prefixed separately, and only if present.
                String logo = data.optString("logo");

                if (TextUtils.isEmpty(logo))
                    logo = data.optString("logo2");
                if (TextUtils.isEmpty(logo))
                    logo = data.optString("img");

                String replcCode = data.optString("advrtsReplcCode", "");

                // Replacement code "02" or "2" puts the call-to-action text in the price slot;
                // otherwise a numeric price gets separators, e.g. "15000" becomes "15,000".
                if (TextUtils.equals(replcCode, "02") || TextUtils.equals(replcCode, "2")) {
                    data.put("price", data.optString("cta_text", ""));
                } else {
                    String price = data.optString("price");
                    if (!TextUtils.isEmpty(price))
                        data.put("price", getCommaNumeric(price));
                }

                data.put("logo", Url.DOMAIN_PROTOCOL + "img.fennera.net/ad/imgfile/" + logo);

                if (!TextUtils.isEmpty(data.optString("logo2"))) {
                    data.put("logo2", Url.DOMAIN_PROTOCOL + "img.fennera.net/ad/imgfile/" + data.get("logo2"));
                }

                data.put("fennera_logo", Url.DOMAIN_PROTOCOL + "img.fennera.net/newAd/img/logoImg/fenneraLogo02.png");
                data.put("link_txt", data.optString("cta_text"));
                LogPrint.d("FenneraAdListAPI edit purl : " + data.getString("purl"));

                newDataArray.put(data);
            }


            // No fill is reported only when there is no mediation list; with a list present, an
            // empty result still continues so the mediation path can run.
            if (mediationInfoArray == null && newDataArray.length() < 1) {
                LogPrint.d("FenneraAdListAPI : " + newDataArray.toString());
                if (callback != null)
                    callback.onLoadedFenneraAdData(false, null, "No fill");
                return;
            }

            JSONArray buildClientData = new JSONArray();
            buildClientData.put((isAllAds || newDataArray.length() < 1) ? newDataArray : newDataArray.get(0));

            // Unless isAllAds is set, only the first surviving ad is kept. Example: three ads with
            // isAllAds false give length 1 and a one-element data array, while zero ads give
            // length 0 and an empty array.
            client.put("length", (isAllAds) ? newDataArray.length() : (newDataArray.length() > 0) ? 1 : 0);
            client.put("data", (isAllAds || newDataArray.length() < 1) ? newDataArray : new JSONArray().put(newDataArray.get(0)));

            JSONArray builtData = new JSONArray().put(client);

            // The wrapped result needs both the global mediation mode and the caller's
            // mediationFlag; the extra network request runs only when the list held more than the
            // primary entry.
            if (Key.isMediation && mediationFlag) {
                JSONObject rtnJsonObject = new JSONObject();
                rtnJsonObject.put("adNetwork", "fennera");
                rtnJsonObject.put("client", builtData);
                if (mediationInfoArray != null && mediationInfoArray.length() > 1) {
                    mediationProcess(context, mediationInfoArray, rtnJsonObject, callback);
                } else {
                    if (callback != null)
                        callback.onLoadedFenneraAdData(true, rtnJsonObject, "");
                }

            } else {
                // The root already contains the edited client, because client was taken from
                // inside it.
                LogPrint.d("final json : " + rootJsonObject.toString());

                if (callback != null)
                    callback.onLoadedFenneraAdData(true, rootJsonObject, "");
            }
        } catch (Exception e) {
            LogPrint.d("API_MOBILE_BANNER ERROR", "error => " + e.toString());
            if (callback != null)
                callback.onLoadedFenneraAdData(false, null, e.toString());
        }
    }

    /**
     * Scans the mediation list in order and sends one request for the first entry whose name
     * contains "cpadapter" or equals "admixersdk" ignoring case, then returns; that request's
     * callback delivers the result later on the HTTP client's thread. Every failure or unusable
     * reply still reports success with resultContent, so the primary ad is the fallback. When no
     * entry matches, resultContent is delivered at once.
     */
    public static void mediationProcess(Context context, JSONArray mediationArray, JSONObject resultContent, iFenneraCommonAdCallback callback) {
        try {
            for (int i = 0; i < mediationArray.length(); i++) {
                JSONObject mObj = mediationArray.getJSONObject(i);
                String adNetwork = mObj.optString("name");
                String adId = mObj.optString("unitid");
                String adKey = mObj.optString("mediaKey");

                if (adNetwork.contains("cpadapter")) {
                    Map<String, String> coupangParams = new HashMap<>();
                    // unitid is used as the channel id, with mediaKey as the fallback when unitid
                    // is empty.
                    coupangParams.put("channelId", TextUtils.isEmpty(adId) ? adKey : adId);
                    FenneraHttpService.post(context, Url.DOMAIN_PROTOCOL + "www.mediacategory.com/servlet/sdkCoupangApi", coupangParams, "")
                            .enqueue(new Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {
                                    LogPrint.d("API_COUPANG_CPS ERROR", "error => " + e.toString());
                                    if (callback != null)
                                        callback.onLoadedFenneraAdData(true, resultContent, "");

                                }

                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    if (response == null || !response.isSuccessful() || response.body() == null) {
                                        if (response != null) response.close();
                                        if (callback != null)
                                            callback.onLoadedFenneraAdData(true, resultContent, "");
                                        return;
                                    }

                                    String responseData = response.body().string();
                                    LogPrint.d("coupang cps data : " + responseData);
                                    response.close();

                                    try {
                                        JSONObject coupangResult = new JSONObject(responseData);
                                        // Only result_code "200" replaces the primary ad; the data
                                        // object is first tagged with its network name and with
                                        // logo and info links.
                                        if (TextUtils.equals(coupangResult.optString("result_code"), "200")) {
                                            JSONObject couAdData = coupangResult.getJSONObject("data");
                                            couAdData.put("adNetwork", "coupang");
                                            couAdData.put("fenneraLogo", "https://img.fennera.net/newAd/img/logoImg/fenneraLogo02.png");
                                            couAdData.put("fenneraUrl", "https://img.fennera.net/ad/linfo.php");

                                            if (callback != null)
                                                callback.onLoadedFenneraAdData(true, couAdData, "");

                                        } else {
                                            if (callback != null)
                                                callback.onLoadedFenneraAdData(true, resultContent, "");
                                        }
                                    } catch (Exception e) {
                                        if (callback != null)
                                            callback.onLoadedFenneraAdData(true, resultContent, "");
                                    }
                                }
                            });

                    return;
                } else if (adNetwork.equalsIgnoreCase("admixersdk")) {
                    Map<String, String> params = new HashMap<>();
                    params.put("ifa", getAdid(context));
                    // For this network the unitid field holds the request URL, and the stored
                    // advertising id is sent as ifa.
                    FenneraHttpService
                            .get(context, adId, params)
                            .enqueue(new Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {
                                    LogPrint.d("API_COUPANG_CPS ERROR", "error => " + e.toString());
                                    if (callback != null)
                                        callback.onLoadedFenneraAdData(true, resultContent, "");
                                }

                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    if (response == null || !response.isSuccessful() || response.body() == null) {
                                        if (response != null) response.close();
                                        if (callback != null)
                                            callback.onLoadedFenneraAdData(true, resultContent, "");
                                        return;
                                    }

                                    String responseData = response.body().string();
                                    LogPrint.d("mobmixer native data : " + responseData);
                                    response.close();

                                    try {
                                        // Only the first list entry's data is used, and it must
                                        // carry a non-empty client. A missing list leaves data
                                        // null, which ends in the catch and so also falls back to
                                        // resultContent.
                                        JSONArray list = new JSONObject(responseData).optJSONArray("list");
                                        JSONObject data = null;
                                        if (list != null) {
                                            data = list.getJSONObject(0).getJSONObject("data");
                                            data.put("adNetwork", "MOBMIXER");
                                        }

                                        if (!TextUtils.isEmpty(data.optString("client"))) {
                                            if (callback != null)
                                                callback.onLoadedFenneraAdData(true, data, "");
                                        } else {
                                            if (callback != null)
                                                callback.onLoadedFenneraAdData(true, resultContent, "");
                                        }
                                    } catch (Exception e) {
                                        if (callback != null)
                                            callback.onLoadedFenneraAdData(true, resultContent, "");
                                    }
                                }
                            });

                    return;
                }
            }

            if (callback != null)
                callback.onLoadedFenneraAdData(true, resultContent, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fisher–Yates shuffle that swaps entries in place and returns the same array, so existing
     * references see the new order. An empty array is returned as is.
     */
    public static JSONArray shuffleJsonArray(JSONArray array) throws JSONException {
        Random rnd = new Random();
        for (int i = array.length() - 1; i >= 0; i--) {
            int j = rnd.nextInt(i + 1);
            Object object = array.get(j);
            array.put(j, array.get(i));
            array.put(i, object);
        }
        return array;
    }

    /**
     * Accepts anything Double.parseDouble accepts, such as "1e3" or "NaN"; a null argument throws
     * NullPointerException, which this method does not catch.
     */
    public static boolean isNumber(String s) {
        try {
            Double.parseDouble(s);
            return true;
        } catch (NumberFormatException nfe) {
            return false;
        }
    }

    /**
     * Picks a colour from the bitmap, preferring the light vibrant swatch, then light muted, dark
     * vibrant and dark muted. It returns 0xFFFFFF when the bitmap is null or no swatch exists;
     * otherwise the value is the chosen swatch's RGB int.
     */
    public static int setPalette(Bitmap bitmapImage) {
        if (bitmapImage == null)
            return 0xFFFFFF;

        Palette palette = Palette.from(bitmapImage).generate();
        int result;

        if (palette != null && palette.getLightVibrantSwatch() != null)
            result = palette.getLightVibrantSwatch().getRgb();
        else if (palette != null && palette.getLightMutedSwatch() != null)
            result = palette.getLightMutedSwatch().getRgb();
        else if (palette != null && palette.getDarkVibrantSwatch() != null)
            result = palette.getDarkVibrantSwatch().getRgb();
        else if (palette != null && palette.getDarkMutedSwatch() != null)
            result = palette.getDarkMutedSwatch().getRgb();
        else
            result = 0xFFFFFF;

        return result;
    }

    /**
     * Builds a query fragment that starts with "&" so it can be appended to an existing URL, in
     * the form &adid=…&osIndex=3&osVer=…&appId=…&appName=…; adid is whatever getAdId stored.
     */
    public static String getManPlusParam(Context context) {
        String adid = "&adid=" + SpManager.getString(context, "Key.ADID");
        String osIndex = "&osIndex=3";
        String osVer = "&osVer=" + Build.VERSION.RELEASE;
        String appId = "&appId=" + context.getPackageName();
        String appName = "&appName=" + getApplicationName(context);

        return adid + osIndex + osVer + appId + appName;
    }

    /**
     * Uses the label resource when one is set, and otherwise the non-localised label.
     */
    public static String getApplicationName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
    }

    /**
     * True when the context is not backed by an Activity at all; otherwise true only while that
     * Activity is not finishing.
     */
    protected static boolean isActivityVisible(Context context) {
        Activity targetActivity = findActivity(context);
        return (targetActivity == null) || !targetActivity.isFinishing();
    }

    /**
     * Unwraps ContextWrapper layers recursively until it reaches an Activity or a context that is
     * neither.
     */
    @Nullable
    private static Activity findActivity(@NonNull Context context) {
        if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            ContextWrapper wrapper = (ContextWrapper) context;
            return findActivity(wrapper.getBaseContext());
        } else {
            return null;
        }
    }
}
