/*
 * Takes a JSON response string and the dialog, clears the cached data, and then picks how to
 * present the response from the name of the current mediation entry. The mb adapter names show the
 * dialog and post an InterstitialResumeRunnable. Appbacon and every other case parse the string
 * and pass it to updateUI, with true as the second argument only for appbacon. A string that is
 * not a JSON object is logged and dropped, and the dialog stays unchanged.
 */
package com.fennera.sdk;

import android.os.Handler;
import android.text.TextUtils;

import com.fennera.manager.LogPrint;
import com.fennera.manager.SpManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Applies a loaded response to the dialog. The current mediation name picks the path.
 */
class InterstitialShowRunnable implements Runnable {
        final String json;
        final InterstitialDialog dialog;

        InterstitialShowRunnable(InterstitialDialog dialog, String json) {
            this.dialog = dialog;
            this.json = json;
        }

        @Override
        public void run() {
            try {
                // Cleared first, so the cache is emptied even when parsing throws or a branch
                // returns early.
                SpManager.setString(dialog.mContext, "Key.INTERSTITIAL_CACHE_DATA", "");
                if (dialog.mediationManager != null) {
                    String mediationName = dialog.mediationManager.getCurMediationName();
                    // The adapter paths never render json here. They only show the dialog if no
                    // failure was reported and the activity is visible.
                    if (TextUtils.equals(mediationName, "mbadapter") || TextUtils.equals(mediationName, "mbmixadapter")) {
                        // A failure already reported for this load stops the show, but the cache
                        // has still been cleared.
                        if (dialog.isFail) {
                            return;
                        }

                        LogPrint.d(mediationName + " call");
                        // While the activity is not visible nothing is shown, and the method
                        // returns without rendering.
                        if (CommonUtils.isActivityVisible(dialog.mContext)) {
                            if (!dialog.isShowing()) {
                                // Dialog.show() without the subclass override
                                dialog.showDialog();
                            }

                            (new Handler()).post(new InterstitialResumeRunnable(this));
                        }

                        return;
                    }

                    if (TextUtils.equals(mediationName, "appbacon")) {
                        LogPrint.d("appbacon call");
                        // Only this path passes true to updateUI. Other names, or no
                        // mediationManager, pass false.
                        dialog.updateUI(new JSONObject(json), true);
                        return;
                    }

                    LogPrint.d("mediationManager not null call");
                    // Any other mediation name follows the same path as having no mediation
                    // manager.
                    dialog.updateUI(new JSONObject(json), false);
                } else {
                    LogPrint.d("mediationManager null call");
                    dialog.updateUI(new JSONObject(json), false);
                }
            } catch (JSONException e) {
                // Only JSONException is caught, so any other exception from updateUI propagates to
                // the caller of run.
                e.printStackTrace();
            }

        }
    }
