/*
 * Holds string constants, nested enums and two mutable static flags for the SDK; nothing here
 * computes anything, so all behavior lives in whatever code reads these values. Most constants are
 * text labels prefixed with "Key.", so two labels collide only if their full strings match
 * exactly. The date patterns and scale names are plain values rather than labels. Public members
 * are open to callers outside the com.fennera.sdk package, while protected ones are reachable only
 * from that package and from subclasses of Key.
 */
package com.fennera.sdk;

/**
 * Key declares no constructor and no instance state, so every member is used statically.
 */
public class Key {
    /**
     * Unlike most labels here, this one carries no "Key." prefix, so it must be matched by its
     * exact full string.
     */
    public static final String META_DATA_MEDIA_CODE = "com.fennera.sdk.MediaCode";

    protected static final String CHILD_PACKAGE_NAME = "Key.FENNERA_CHILD_PACKAGE_NAME";
    protected static final String URL = "Key.FENNERA_URL";
    protected static final String URL_LIST_DOWNLOAD_SAVE_DATE = "Key.FENNERA_URL_LIST_DOWNLOAD_SAVE_DATE";
    protected static final String FIRST_APP_INSTALL = "Key.FENNERA_FIRST_APP_INSTALL";

    protected static final String CHECK_CLOSE_POPUP_DATE = "Key.FENNERA_CHECK_CLOSE_POPUP_DATE";

    public static final String ENDING_POPPUP_DIM_ALPHA = "Key.ENDING_POPPUP_DIM_ALPHA";

    /**
     * ENDING_KEYCODE and INTERSTITIAL_KEYCODE both have CLOSE and ADCLICK, but they are distinct
     * enum types, so a value of one never equals a value of the other, and each type needs its own
     * switch.
     */
    public enum ENDING_KEYCODE{CANCEL, BACKKEY_CLOSE, CLOSE, ADCLICK};
    public enum INTERSTITIAL_KEYCODE{CLOSE, ADCLICK};
    protected static final String ENDING_POPUP_CANCELABLE = "Key.ENDING_POPUP_CANCELABLE";
    protected static final String INTERSTITIAL_CANCELABLE = "Key.INTERSTITIAL_CANCELABLE";

    protected static final String RUNNING_SAVE_DATE = "Key.RUNNING_SAVE_DATE";
    public static final String BROWSER_ORDER_DATA = "Key.BROWSER_ORDER_DATA";
    /**
     * Read as a java.text.SimpleDateFormat pattern, kk is the hour from 1 to 24, so five minutes
     * after midnight prints as 24:05 rather than 00:05. Apart from that hour, the zero-padded
     * fixed-width fields make two strings in this pattern compare in time order.
     */
    public static final String DATE_COMPARE_FORMAT_TIME = "yyyy.MM.dd kk:mm";
    /**
     * This pattern drops the time, so two moments on the same calendar day format to equal
     * strings.
     */
    public static final String DATE_COMPARE_FORMAT_DAY = "yyyy.MM.dd";
    public static final String BACON_LIST_DOWNLOAD_SAVE_TIME = "Key.BACON_LIST_DOWNLOAD_SAVE_TIME";

    protected static final String BANNER_ON_OFF_INTRO = "Key.FENNERA_BANNER_ON_OFF_INTRO";     //배너 on,off 인트로
    protected static final String BANNER_ON_OFF_CLOSE = "Key.FENNERA_BANNER_ON_OFF_CLOSE";     //배너 on,off 닫기 off
    protected static final String ENDING_BG_COLOR = "Key.FENNERA_ENDING_BG_COLOR";             //엔딩 bg color
    protected static final String ENDING_TEXT_COLOR = "Key.FENNERA_ENDING_TEXT_COLOR";         //엔딩 text color
    protected static final String INTRO_POPUP_TODAY_CLOSED_VISIBILITY = "Key.INTRO_POPUP_TODAY_CLOSED_VISIBILITY";   // 인트로 팝업 오늘하루 그만보기 버튼 visibility
    protected static final String FENNERA_API_KEY = "Key.FENNERA_API_KEY";                        //모본 API key
    protected static final String FENNERA_AUID_REFRESH = "Key.FENNERA_AUID_REFRESH";
    protected static final String FENNERA_MEDIA_U_VALUE = "Key.FENNERA_MEDIA_U_VALUE";
    protected static final String FENNERA_MEDIA_US_VALUE = "Key.FENNERA_MEDIA_US_VALUE";
    protected static final String FENNERA_MEDIA_MCOVER_FQ_VALUE = "Key.FENNERA_MEDIA_MCOVER_FQ_VALUE";
    protected static final String FENNERA_MEDIA_AUID_FQ_VALUE = "Key.FENNERA_MEDIA_AUID_FQ_VALUE";
    public static final String FENNERA_MEDIA_CROSS_BROWSER_VALUE = "Key.FENNERA_MEDIA_CROSS_BROWSER_VALUE";
    public static final String FENNERA_MEDIA_BACON_PERIOD_VALUE = "Key.FENNERA_MEDIA_BACON_PERIOD_VALUE";

    protected static final String BACON_BANNER_VISIBLE = "Key.BACON_BANNER_VISIBLE";         //isVisible true -> 배너 on, false -> 배너 off
    protected static final String BACON_INTERSTITIAL_VISIBLE = "Key.BACON_INTERSTITIAL_VISIBLE";         //isVisible true -> 전면 on, false -> 전면 off
    protected static final String BACON_ENDING_VISIBLE = "Key.BACON_ENDING_VISIBLE";
    protected static final String BACON_BANNER_CHECKABLE = "Key.BACON_BANNER_CHECKABLE";         //isCheckable true -> cehck가능
    protected static final String BACON_INTERSTITIAL_CHECKABLE = "Key.BACON_INTERSTITIAL_CHECKABLE";         //isCheckable true -> cehck가능
    protected static final String BACON_ENDING_CHECKABLE = "Key.BACON_ENDING_CHECKABLE";
    public static final String BACON_URL_LIST_DATA = "Key.BACON_URL_LIST_DATA";  //검색엔진, 크롭브라우져 리스트 저장소 (json array)
    protected static final String MCOVER_DISPLAY_SHOWTIME = "Key.MCOVER_DISPLAY_SHOWTIME";
    protected static final String ENDING_POPUP_TYPE = "Key.ENDING_POPUP_TYPE";
    protected static final String INTERSTITIAL_POPUP_TYPE = "Key.INTERSTITIAL_POPUP_TYPE";
    protected static final String AGE_LEVEL_KIDS = "Key.AGE_LEVEL_KIDS";
    public enum ENDING_TYPE {NORMAL, FULL, SHORTCUT};
    /**
     * INTERSTITIAL_TYPE has SMALL, which ENDING_TYPE lacks, so the two enums cannot be mapped one
     * to one by name.
     */
    public enum INTERSTITIAL_TYPE {NORMAL, FULL, SMALL, SHORTCUT};
    public static final String AUID = "Key.AUID";
    public static final String ADID = "Key.ADID";
    protected static final String UUID = "Key.UUID";
    protected static final String ENDING_CACHE_DATA = "Key.ENDING_CACHE_DATA";
    protected static final String ENDING_CACHE_DATA_TIME = "Key.ENDING_CACHE_DATA_TIME";
    protected static final String INTERSTITIAL_CACHE_DATA = "Key.INTERSTITIAL_CACHE_DATA";
    protected static final String INTERSTITIAL_CACHE_DATA_TIME = "Key.INTERSTITIAL_CACHE_DATA_TIME";
    protected static final String AUID_GET_TIME = "Key.AUID_GET_TIME";
    protected static final String AT_FREQUENCY_DATA = "Key.AT_FREQUENCY_DATA";

    protected static final String EMPTY_AD_KEYWORD = "userid=demouser001";

    /**
     * These two have no "Key." prefix; each value is just the constant's own name, so they would
     * clash with any other label spelled the same way.
     */
    protected static final String USER_AGENT = "USER_AGENT";
    protected static final String APP_INFO_SEND_SAVE_DATE = "APP_INFO_SEND_SAVE_DATE";

    /**
     * Equality against this text is case and space sensitive, so "No fill" does not match "no
     * fill" or "NoFill".
     */
    public static final String NOFILL = "No fill";

    /**
     * Both flags are non-final static fields that start as true. Any class in the package, or any
     * subclass, can reassign them, and the new value is shared by every later read in the process.
     * They are neither volatile nor synchronized, so a write on one thread is not guaranteed to be
     * seen on another.
     */
    protected static boolean isEncryption = true;
    protected static boolean isMediation = true;

    /**
     * Scale names are bare words without the "Key." prefix, so they are values to compare rather
     * than labels.
     */
    public static final String SCALE_CENTER_CROP = "CENTER_CROP";
    public static final String SCALE_CENTER_INSIDE = "CENTER_INSIDE";
    public static final String SCALE_FIT = "FIT";


    public static final String CHROME_BROWSER_RUN = "Key.CHROME_BROWSER_RUN";
    public static final String NAVER_BROWSER_RUN = "Key.NAVER_BROWSER_RUN";
    public static final String SAMSUNG_BROWSER_RUN = "Key.SAMSUNG_BROWSER_RUN";
    public static final String DAUM_BROWSER_RUN = "Key.DAUM_BROWSER_RUN";

    protected static final String MEDIATION_INFO_ARRAY = "Key.MEDIATION_INFO_ARRAY";
}
