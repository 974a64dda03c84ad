/*
 * Builds the single HTML page a WebView loads for a script ad. Each public builder chooses a
 * script path and its query string, then hands it to page. page puts the protocol prefix in front,
 * appends the stored AUID and wraps the result in one script tag.
 */
package com.fennera.sdk;

import android.content.Context;

import com.fennera.manager.SpManager;

/**
 * The HTML pages that the WebView loads for script ads. Each page loads the ad's script from the
 * ad server; the script reports through the console messages AdapterSuccessCallback_<no> and
 * AdapterFailCallback_<no>, and the page reports the failure itself when the script can't load.
 */
class SciptSource {
    static String getFenneraScript(Context context, String scriptNo, String size) {
        return page(context, scriptNo, "www.mediacategory.com/script/fennera/" + scriptNo + ".js?size=" + size);
    }

    static String getMobMixerScript(Context context, String code, String[] codeParts) {
        // codeParts[0] serves as both the script number in the failure message and the file name
        // in the path. An empty array therefore throws.
        return page(context, codeParts[0], "www.mediacategory.com/script/mobmixer/" + codeParts[0] + ".js?code=" + code);
    }

    private static String page(Context context, String scriptNo, String scriptPath) {
        // Both callers' paths already contain a "?", so "&" is the right joiner. For example,
        // scriptNo "7" and size "320x50" give a path ending "/fennera/7.js?size=320x50&au_id="
        // plus the stored AUID.
        String src = Url.DOMAIN_PROTOCOL + scriptPath + "&au_id=" + SpManager.getString(context, Key.AUID);
        // The onerror handler logs the same failure tag the script itself would log, so the
        // listener sees one message format whether the script failed to load or the ad failed.
        return "<html><head><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"></head>"
                + "<body style=\"margin:0\"><script src=\"" + src + "\""
                + " onerror=\"console.log('AdapterFailCallback_" + scriptNo + "')\"></script></body></html>";
    }
}
