/*
 * Fills the ending dialog's target container with one ad and wires its clicks, and is meant to run
 * on the main looper, where EndingDialog.updateUI posts it. An empty pcode selects a plain layout:
 * its title falls back to the site name, its description to site_desc1, and its image is the first
 * candidate URL ending in jpg, png or gif. Any other pcode selects a product layout with a logo, a
 * title, a square main image and either a price or a CTA button. Both paths then wire the mark and
 * the whole container to open URLs through Utils and report ADCLICK. It reads and writes the
 * dialog's package fields, so the dialog's init_2 must already have set mTagetLayout.
 */
package com.fennera.sdk;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.imgmodule.ImageModule;
import com.fennera.manager.LogPrint;
import com.fennera.manager.Utils;

import java.net.URLDecoder;

import org.json.JSONObject;

/**
* UI(TextView-img) update on main thread
*/
class EndingAdViewTask implements Runnable {
    /**
     * Captured at construction and read only in run(); the dialog is shared, so the task writes
     * mContentIv and isImageLoad back into it.
     */
    final EndingDialog ending;
    final String pcode;
    final JSONObject data;
    final String siteName;
    /**
     * When true, site_desc1 is URL-decoded before it is shown as the plain-layout description.
     */
    final boolean bacon;
    /**
     * Compared with "02" and "2" to decide whether the price view becomes a CTA button.
     */
    final String advrtsCode;
    final String ctaText;
    final String landingUrl;

    EndingAdViewTask(EndingDialog ending, String pcode, JSONObject data, String siteName, boolean bacon, String advrtsCode, String ctaText, String landingUrl) {
        this.ending = ending;
        this.pcode = pcode;
        this.data = data;
        this.siteName = siteName;
        this.bacon = bacon;
        this.advrtsCode = advrtsCode;
        this.ctaText = ctaText;
        this.landingUrl = landingUrl;
    }

    @Override
    public void run() {
        // The container is made visible before inflation so both branches draw into a shown view.
        ending.mTagetLayout.setVisibility(View.VISIBLE);

        // An empty or null pcode means no product code, so the plain ad layout is used; isFull
        // picks the full-screen variant in both branches.
        if (TextUtils.isEmpty(pcode)) {
            // inflate ending_ad_layout
            View.inflate(ending.mContext, ending.isFull ? R.layout.full_ending_ad_layout : R.layout.ending_ad_layout, ending.mTagetLayout);

            // find inflated view
            ending.mContentIv = (ImageView) ending.mTagetLayout.findViewById(R.id.t_img);
            TextView t_title = (TextView) ending.mTagetLayout.findViewById(R.id.t_title);
            TextView t_desc = (TextView) ending.mTagetLayout.findViewById(R.id.t_desc);
            // setContentText
            String contentTitle = TextUtils.isEmpty(data.optString("pnm")) ? siteName : data.optString("pnm");
            t_title.setText(contentTitle);
            // Order of preference is desc, then site_desc1; the one-argument URLDecoder.decode
            // uses the platform default charset.
            String des = TextUtils.isEmpty(data.optString("desc")) ? (bacon ? URLDecoder.decode(data.optString("site_desc1")) : data.optString("site_desc1")) : data.optString("desc");
            t_desc.setText(des);
            // setPreImage
            String[] sizes;
            // The full layout prefers 850x800, then 640x350, 300x250 and the raw img; the compact
            // one also tries 250x250 before 640x350.
            if (ending.isFull) {
                sizes = new String[]{data.optString("mimg_850_800"), data.optString("mimg_640_350"), data.optString("mimg_300_250"), data.optString("img")};
            } else {
                sizes = new String[]{data.optString("mimg_850_800"), data.optString("mimg_300_250"), data.optString("mimg_250_250"), data.optString("mimg_640_350"), data.optString("img")};
            }

            // The extension is the text after the last dot, compared case-sensitively: "a/b.JPG"
            // is skipped, and an empty entry gives substring(0) of "", which never matches. If no
            // candidate matches, no image is loaded.
            for (int i = 0; i < sizes.length; i++) {
                String extn = sizes[i].substring(sizes[i].lastIndexOf(".") + 1);
                if ((extn.equals("jpg")) || (extn.equals("png")) || (extn.equals("gif"))) {
                    ImageModule.with(ending.mContext)
                            .load(sizes[i])
                            .centerInside()
                            .dontAnimate()
                            .into(ending.mContentIv);
                    break;
                }
            }

        } else {
            // The bacon background lives on the dialog, not the target container, and is hidden
            // for product ads when present.
            RelativeLayout bacon_bg = (RelativeLayout) ending.findViewById(R.id.bacon_bg);
            if (bacon_bg != null) {
                bacon_bg.setVisibility(View.GONE);
            }
            // inflate ending_sr_layout
            View.inflate(ending.mContext, ending.isFull ? R.layout.full_ending_sr_layout : R.layout.ending_sr_layout, ending.mTagetLayout);

            // Componet
            ImageView t_logo = (ImageView) ending.mTagetLayout.findViewById(R.id.t_logo);
            ending.mContentIv = (ImageView) ending.mTagetLayout.findViewById(R.id.t_img);
            TextView t_title = (TextView) ending.mTagetLayout.findViewById(R.id.t_title);
            TextView t_price = (TextView) ending.mTagetLayout.findViewById(R.id.t_price);

            // The logo is loaded only when logo2 is non-empty; otherwise t_logo keeps its layout
            // default.
            String logoUrl = data.optString("logo2");
            if (!TextUtils.isEmpty(logoUrl)) {
                ImageModule.with(ending.mContext)
                        .load(logoUrl)
                        .dontAnimate()
                        .into(t_logo);
            }

            String title = data.optString("pnm"); //title
            String price = data.optString("price"); //price
            // Unlike the plain layout, the site_desc1 fallback here is used without URL decoding.
            if (TextUtils.isEmpty(title))
                title = data.optString("site_desc1"); //desc
            t_title.setText(title);

            // Codes "02" or "2" turn the price view into a CTA button: 42 dp high and at least 200
            // dp wide, with 6 dp text, set in pixels.
            if (TextUtils.equals(advrtsCode, "02") || TextUtils.equals(advrtsCode, "2")) {
                ViewGroup.LayoutParams params = t_price.getLayoutParams();
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.height = Utils.convertDpToPx(ending.mContext, 42);
                t_price.setLayoutParams(params);
                t_price.setGravity(Gravity.CENTER);
                t_price.setMinWidth(Utils.convertDpToPx(ending.mContext, 200));
                t_price.setTextColor(Color.WHITE);
                t_price.setText(ctaText);
                t_price.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.convertDpToPx(ending.mContext, 6));
                t_price.setBackground(ending.mContext.getResources().getDrawable(R.drawable.round_banner_text));

            } else {
                // The price gets comma grouping from CommonUtils.getCommaNumeric, followed by the
                // fennera_won string; an empty price leaves the layout's text as it is.
                if (!TextUtils.isEmpty(price) && t_price != null) {
                    t_price.setText(CommonUtils.getCommaNumeric(price) + ending.mContext.getResources().getString(R.string.fennera_won));
                }
            }

            String imgUrl = data.optString("img");
            if (!TextUtils.isEmpty(imgUrl)) {
                // This is the only place isImageLoad is set, and it is set before the image
                // request starts.
                ending.isImageLoad = true;
                LinearLayout.LayoutParams mParams = ((LinearLayout.LayoutParams) ending.mContentIv.getLayoutParams());
                // The image is square and fills the screen width minus its own side margins, e.g.
                // 1080 - 16 - 16 = 1048 px for both width and height. The cast requires t_img to
                // sit inside a LinearLayout.
                mParams.width = ending.mContext.getResources().getDisplayMetrics().widthPixels - mParams.leftMargin - mParams.rightMargin;
                mParams.height = mParams.width;
                ending.mContentIv.setLayoutParams(mParams);
                ImageModule.with(ending.mContext)
                        .load(imgUrl)
                        .centerInside()
                        .dontAnimate()
                        .into(ending.mContentIv);
            }
        }

        // for show fennera mark
        ImageView mark = (ImageView) ending.findViewById(R.id.fennera_mark);
        // The mark is looked up on the whole dialog, so it can sit outside the inflated ad layout.
        if (mark != null) {
            // The mark is clickable only when the ad supplied fenneraInfo.
            if (!TextUtils.isEmpty(ending.fenneraInfo)) {
                mark.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utils.getBrowserPackageName(ending.mContext, ending.fenneraInfo, false);
                    }
                });
            }
        }

        // setOnClickListener
        ending.mTagetLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                LogPrint.d("landing url : " + landingUrl);
                intent.setData(Uri.parse(landingUrl));
                // The landing URL goes to Utils.getBrowserPackageName, and only then is ADCLICK
                // reported to the callback.
                Utils.getBrowserPackageName(ending.mContext, landingUrl, false);
                if (ending.mIEndingAdCallback != null) {
                    ending.mIEndingAdCallback.onClickEvent(Key.ENDING_KEYCODE.ADCLICK);
                }
            }
        });
    }


}
