/*
 * Renders one banner creative into RectBannerView.mMainLayout from the ad JSON and the values
 * taken from it. A goods ad, marked by a non-empty pcode, gets a layout chosen by banner type,
 * picked at random among theme or size variants, and filled with name, price or price badge, logo
 * and goods image. Any other ad gets an image creative. An ordered list of candidate image URLs is
 * built for the banner type and orientation, and the first entry with an image extension picks the
 * layout: a plain image layout for a size-specific image, or a title-and-text layout for one of
 * the two generic images. Every run ends by wiring the info mark and the banner's click listeners,
 * which receive this task.
 */
package com.fennera.sdk;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.imgmodule.load.resource.drawable.DrawableTransitionOptions;
import com.fennera.manager.Utils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

import org.json.JSONObject;

/**
 * Rebuilds the banner content from one ad's JSON. It touches views, so it has to run on the thread
 * that owns them.
 */
class RectBannerAdViewTask implements Runnable {
        /**
         * All fields are set once in the constructor, then read by run and by the click listeners
         * this task is handed to.
         */
        final JSONObject data;
        final String priceType;
        final String siteCode;
        final String pcode;
        final String priceText;
        final String siteName;
        final String drcLink;
        final String siteUrl;
        final boolean isTranslate;
        final String url;
        final RectBannerView banner;

        RectBannerAdViewTask(RectBannerView banner, String url, String siteCode, String pcode, JSONObject data,
                         boolean isTranslate, String priceType, String priceText, String siteName, String drcLink,
                         String siteUrl) {
            this.banner = banner;
            this.url = url;
            this.siteCode = siteCode;
            this.pcode = pcode;
            this.data = data;
            this.isTranslate = isTranslate;
            this.priceType = priceType;
            this.priceText = priceText;
            this.siteName = siteName;
            this.drcLink = drcLink;
            this.siteUrl = siteUrl;
        }

        @Override
        public void run() {
            // Every inflate below attaches to mMainLayout, so it is emptied first; otherwise a
            // second run would stack a new layout on the old one.
            this.banner.mMainLayout.removeAllViews();
            // The AP frequency is stored only for URLs carrying adgubun=AT and only when a value
            // came with them.
            if(this.url.contains("adgubun=AT") && !TextUtils.isEmpty(this.siteCode)) {
                CommonUtils.setApFrequency(this.banner.mContext, this.siteCode);
            }

            // A non-empty pcode selects the goods layouts, which are filled from pnm and price.
            // Otherwise an image creative is picked from the size-specific URL list.
            if(!TextUtils.isEmpty(this.pcode)) {
                // mBannerType is a String, so the switch compares it with equals, and a null type
                // throws NullPointerException here.
                switch(this.banner.mBannerType) {
                    case "BANNER_300x250":
                        // The three fixed-size goods layouts are chosen by type alone, with no
                        // orientation check.
                        View.inflate(this.banner.mContext, R.layout.banner_sr_300_250_layout, this.banner.mMainLayout);
                        break;
                    case "BANNER_600x600":
                        View.inflate(this.banner.mContext, R.layout.banner_sr_600_600_layout, this.banner.mMainLayout);
                        break;
                    case "BANNER_RATIO_14":
                        View.inflate(this.banner.mContext, R.layout.banner_sr_ratio_14_layout, this.banner.mMainLayout);
                        break;
                    case "BANNER_FILLx90":
                        int[] themeLayouts = new int[]{R.layout.banner_90_theme1_layout, R.layout.banner_90_theme2_layout, R.layout.banner_90_theme3_layout};
                        // nextInt(3) yields 0 to 2, matching the three theme layouts.
                        View.inflate(this.banner.mContext, themeLayouts[(new Random()).nextInt(3)], this.banner.mMainLayout);
                        break;
                    default:
                        // Each layout-id array must be non-empty, since nextInt(0) throws.
                        if(this.banner.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                            // In portrait, BANNER_320x100 picks from Banner_100_Layout_ids, and
                            // every other unlisted type uses Banner_50_Layout_ids.
                            if(this.banner.mBannerType.equals("BANNER_320x100")) {
                                View.inflate(this.banner.mContext, this.banner.Banner_100_Layout_ids[(new Random()).nextInt(this.banner.Banner_100_Layout_ids.length)], this.banner.mMainLayout);
                                break;
                            }
                            View.inflate(this.banner.mContext, this.banner.Banner_50_Layout_ids[(new Random()).nextInt(this.banner.Banner_50_Layout_ids.length)], this.banner.mMainLayout);
                            break;
                        }
                        // In landscape, every unlisted type uses the landscape list,
                        // BANNER_320x100 included.
                        View.inflate(this.banner.mContext, this.banner.Banner_50_Land_Layout_ids[(new Random()).nextInt(this.banner.Banner_50_Land_Layout_ids.length)], this.banner.mMainLayout);
                        // In landscape, CENTER_HORIZONTAL is dropped so the root is no longer
                        // centred, except for BANNER_CUSTOM. If the cast fails, it is
                        // logged and the centring stays.
                        if(!this.banner.mBannerType.equals("BANNER_CUSTOM")) {
                            // findViewById searches only the newly inflated tree, because
                            // mMainLayout was emptied at the start.
                            RelativeLayout rootLayout = (RelativeLayout)this.banner.mMainLayout.findViewById(R.id.root_layout);
                            if(rootLayout != null) {
                                try {
                                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)rootLayout.getLayoutParams();
                                    layoutParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
                                    rootLayout.setLayoutParams(layoutParams);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        break;
                }

                // mTitle is used without a null check, so every layout inflated above must contain
                // t_title.
                this.banner.mContentIv = (ImageView)this.banner.mMainLayout.findViewById(R.id.t_img);
                this.banner.mTitle = (TextView)this.banner.mMainLayout.findViewById(R.id.t_title);
                this.banner.mPrice = (TextView)this.banner.mMainLayout.findViewById(R.id.t_price);
                // mark_img and blur_img may be absent. markImg is null-checked below, and blurImg
                // is passed on as it is.
                ImageView markImg = (ImageView)this.banner.mMainLayout.findViewById(R.id.mark_img);
                ImageView blurImg = (ImageView)this.banner.mMainLayout.findViewById(R.id.blur_img);
                this.banner.image_layout = (LinearLayout)this.banner.mMainLayout.findViewById(R.id.image_layout);
                // optString gives "" for a missing key, so a missing pnm clears the title and a
                // missing price skips the price text.
                String pnm = this.data.optString("pnm");
                String price = this.data.optString("price");
                if(this.banner.mBannerType.equals("BANNER_320x50")) {
                    // BANNER_320x50 limits the title to one line, and other types keep the
                    // layout's own line limit.
                    this.banner.mTitle.setMaxLines(1);
                }

                this.banner.mTitle.setText(pnm);
                // Price type "02" or "2" shows priceText as a badge. Any other type shows the
                // numeric price with the won suffix, and only when price is present and the layout
                // has t_price.
                if(!TextUtils.equals(this.priceType, "02") && !TextUtils.equals(this.priceType, "2")) {
                    if(!TextUtils.isEmpty(price) && this.banner.mPrice != null) {
                        // CommonUtils.getCommaNumeric formats the raw price, and the fennera_won
                        // string is appended to the result.
                        this.banner.mPrice.setText(CommonUtils.getCommaNumeric(price) + this.banner.mContext.getResources().getString(R.string.fennera_won));
                    }
                } else {
                    // mPrice is not null-checked on this path, so a badge-type ad needs a layout
                    // with t_price.
                    ViewGroup.LayoutParams priceLayoutParams = this.banner.mPrice.getLayoutParams();
                    priceLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    // The badge height is fixed at 9 dp, while its width wraps the text.
                    priceLayoutParams.height = Utils.convertDpToPx(this.banner.mContext, 9);
                    this.banner.mPrice.setLayoutParams(priceLayoutParams);
                    this.banner.mPrice.setGravity(Gravity.CENTER);
                    this.banner.mPrice.setTextColor(Color.WHITE);
                    // For the badge types priceText is shown as given, and the numeric price is
                    // not used.
                    this.banner.mPrice.setText(this.priceText);
                    // The dp conversion gives pixels, so the size is set in pixels.
                    this.banner.mPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.convertDpToPx(this.banner.mContext, 3));
                    this.banner.mPrice.setBackground(this.banner.getResources().getDrawable(R.drawable.round_banner_text));
                }

                String logo = this.data.optString("logo2");
                // Without a logo2 URL the mark is hidden rather than left showing layout content.
                if(!TextUtils.isEmpty(logo) && markImg != null) {
                    // The logo goes through the banner's request manager straight into the mark,
                    // with no transition or placeholder.
                    this.banner.mRequestManager.load(logo).into(markImg);
                } else if(markImg != null) {
                    markImg.setVisibility(View.GONE);
                }

                // The layout is shown before the goods image is handed to drawGoodsImage together
                // with the blur view.
                this.banner.mMainLayout.setVisibility(View.VISIBLE);
                this.banner.drawGoodsImage(this.data, blurImg);
            } else {
                // Both image-creative branches below share these locals.
                ArrayList<String> list;
                Iterator<String> it;
                String imgUrl;
                String type;

                // List order is preference order. The first entry with an image extension wins and
                // the loop stops, so at most one layout is inflated. If none match, nothing is
                // inflated and visibility is left as it was.
                if(this.banner.mBannerType.equals("BANNER_300x250") || this.banner.mBannerType.equals("BANNER_600x600")) {
                    list = new ArrayList<>();
                    if(this.banner.mBannerType.equals("BANNER_300x250")) {
                        // BANNER_300x250 prefers its own size, then the larger images, then the
                        // square image and the generic img.
                        list.add(this.data.optString("mimg_300_250"));
                        list.add(this.data.optString("mimg_640_350"));
                        list.add(this.data.optString("mimg_850_800"));
                        list.add(this.data.optString("mimg_250_250"));
                        list.add(this.data.optString("img"));
                    } else {
                        // BANNER_600x600 prefers the 850x800 image over the square and generic
                        // ones.
                        list.add(this.data.optString("mimg_850_800"));
                        list.add(this.data.optString("mimg_250_250"));
                        list.add(this.data.optString("img"));
                        list.add(this.data.optString("img"));
                    }

                    it = list.iterator();

                    while(it.hasNext()) {
                        // imgUrl keeps the matched entry so that it can still be loaded after the
                        // extension check.
                        imgUrl = it.next();
                        // A missing key gives "", and a URL without a dot yields the whole string;
                        // neither matches an extension, so both are skipped. This check is
                        // case-sensitive, so "JPG" is skipped here.
                        type = imgUrl.substring(imgUrl.lastIndexOf(".") + 1);
                        // For example, "a/b.png" gives "png" and matches, while "a/b.jpeg" gives
                        // "jpeg" and is skipped.
                        if(type.equals("jpg") || type.equals("png") || type.equals("gif")) {
                            if(this.banner.mBannerType.equals("BANNER_300x250")) {
                                View.inflate(this.banner.mContext, R.layout.banner_ad_300_250_layout, this.banner.mMainLayout);
                            } else if (this.banner.mBannerType.equals("BANNER_RATIO_14")) {
                                View.inflate(this.banner.mContext, R.layout.banner_default_ratio_14_layout, this.banner.mMainLayout);
                            }
                            else {
                                // BANNER_600x600 lands here and uses the 600 layout.
                                View.inflate(this.banner.mContext, R.layout.banner_ad_600_600_layout, this.banner.mMainLayout);
                            }

                            // t_img is looked up again in the new layout, replacing any mContentIv
                            // from a previous run.
                            this.banner.mContentIv = (ImageView)this.banner.mMainLayout.findViewById(R.id.t_img);
                            // The white placeholder shows until the image arrives, and the
                            // cross-fade then replaces it.
                            this.banner.mRequestManager.load(imgUrl)
                                    .fitCenter().centerCrop()
                                    .transition(DrawableTransitionOptions.withCrossFade())
                                    .placeholder(new ColorDrawable(Color.WHITE))
                                    .into(this.banner.mContentIv);

                            this.banner.mMainLayout.setVisibility(View.VISIBLE);
                            break;
                        }
                    }
                } else {
                    list = new ArrayList<>();
                    // BANNER_320x100 tries six URLs, from its exact size down to the square image
                    // and the generic img.
                    if(this.banner.mBannerType.equals("BANNER_320x100")) {
                        list.add(this.data.optString("mimg_320_100"));
                        list.add(this.data.optString("mimg_300_180"));
                        list.add(this.data.optString("mimg_640_350"));
                        list.add(this.data.optString("mimg_300_65"));
                        list.add(this.data.optString("mimg_250_250"));
                        list.add(this.data.optString("img"));
                    } else if (this.banner.mBannerType.equals("BANNER_RATIO_14")) {
                        // BANNER_RATIO_14 tries the two tall images first, then the square image
                        // and img.
                        list.add(this.data.optString("mimg_720_1230"));
                        list.add(this.data.optString("mimg_800_1500"));
                        list.add(this.data.optString("mimg_250_250"));
                        list.add(this.data.optString("img"));
                    }
                    else {
                        // In portrait the wide strip images come first, giving four entries. In
                        // landscape only the two generic entries exist, so any match takes the
                        // title-and-text branch.
                        if(this.banner.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                            list.add(this.data.optString("mimg_720_120"));
                            list.add(this.data.optString("mimg_728_90"));
                        }

                        list.add(this.data.optString("mimg_250_250"));
                        list.add(this.data.optString("img"));
                    }

                    // listSize is always at least 2, because every branch adds the square image
                    // and img last, so the last two indices always hold those generic images.
                    int listSize = list.size();

                    // Example: BANNER_320x100 has six entries, so indices 4 and 5 (mimg_250_250,
                    // img) use layout2 and indices 0 to 3 use the plain image layout.
                    for(int index = 0; index < listSize; ++index) {
                        type = list.get(index).substring(list.get(index).lastIndexOf(".") + 1);
                        // Unlike the square sizes, extensions are compared here without regard to
                        // case.
                        if(!type.equalsIgnoreCase("jpg") && !type.equalsIgnoreCase("png") && !type.equalsIgnoreCase("gif")) {
                            continue;
                        }

                        // Only the generic last two images matched: use the layout with title and text
                        if(index >= listSize - 2) {
                            // The title-and-text layout has a portrait form and a landscape form,
                            // and the current orientation picks one.
                            if(this.banner.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                // For BANNER_RATIO_14 a match on one of the generic images ends
                                // the loop without inflating anything.
                                if (this.banner.mBannerType.equals("BANNER_RATIO_14")) {
                                    break;
                                }
                                View.inflate(this.banner.mContext, R.layout.banner_ad_layout2, this.banner.mMainLayout);
                                // The title falls back from pnm to site_title. If both are empty,
                                // the layout's own text stays.
                                String title = "";
                                // optString is read again for each check, and a value that is
                                // present but empty counts as missing.
                                if(!TextUtils.isEmpty(this.data.optString("pnm"))) {
                                    title = this.data.optString("pnm");
                                } else if(!TextUtils.isEmpty(this.data.optString("site_title"))) {
                                    title = this.data.optString("site_title");
                                }

                                if(!TextUtils.isEmpty(title)) {
                                    try {
                                        // If the layout has no t_title, tv is null and setText
                                        // throws. The catch logs it, and the title is not shown.
                                        TextView tv = (TextView)this.banner.mMainLayout.findViewById(R.id.t_title);
                                        if(this.isTranslate) {
                                            // Decoding turns "+" into a space. A malformed %
                                            // escape throws, is logged, and the title is then left
                                            // unset.
                                            title = URLDecoder.decode(title, "UTF-8");
                                        }

                                        tv.setText(title);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                if (this.banner.mBannerType.equals("BANNER_RATIO_14")) {
                                    break;
                                }
                                // The landscape form also fills t_desc, which the portrait form
                                // leaves untouched.
                                View.inflate(this.banner.mContext, R.layout.banner_ad_land_layout2, this.banner.mMainLayout);
                                // As in the goods path, CENTER_HORIZONTAL is removed for
                                // non-custom banners, but here without a try, so the root must
                                // carry RelativeLayout.LayoutParams.
                                if(!this.banner.mBannerType.equals("BANNER_CUSTOM")) {
                                    RelativeLayout rootLayout = (RelativeLayout)this.banner.mMainLayout.findViewById(R.id.root_layout);
                                    if(rootLayout != null) {
                                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)rootLayout.getLayoutParams();
                                        layoutParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
                                        rootLayout.setLayoutParams(layoutParams);
                                    }
                                }
                                String title = "";
                                if(!TextUtils.isEmpty(this.data.optString("pnm"))) {
                                    title = this.data.optString("pnm");
                                } else if(!TextUtils.isEmpty(this.data.optString("site_title"))) {
                                    title = this.data.optString("site_title");
                                }

                                if(!TextUtils.isEmpty(title)) {
                                    try {
                                        // Title and description are decoded separately, so a
                                        // decoding failure in one leaves the other untouched.
                                        TextView tv = (TextView)this.banner.mMainLayout.findViewById(R.id.t_title);
                                        if(this.isTranslate) {
                                            title = URLDecoder.decode(title, "UTF-8");
                                        }

                                        tv.setText(title);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                // The variable is reused for the description, which falls back
                                // from desc to desc_web.
                                title = "";
                                if(!TextUtils.isEmpty(this.data.optString("desc"))) {
                                    title = this.data.optString("desc");
                                } else if(!TextUtils.isEmpty(this.data.optString("desc_web"))) {
                                    title = this.data.optString("desc_web");
                                }

                                if(!TextUtils.isEmpty(title)) {
                                    try {
                                        TextView tv = (TextView)this.banner.mMainLayout.findViewById(R.id.t_desc);
                                        if(this.isTranslate) {
                                            title = URLDecoder.decode(title, "UTF-8");
                                        }

                                        tv.setText(title);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            // Both orientation forms look up the logo and image views after their
                            // text is set.
                            ImageView markImg = (ImageView)this.banner.mMainLayout.findViewById(R.id.mark_img);
                            imgUrl = this.data.optString("logo2");
                            // Unlike the goods path, a missing logo leaves mark_img visible with
                            // its layout content.
                            if(!TextUtils.isEmpty(imgUrl) && markImg != null) {
                                this.banner.mRequestManager.load(imgUrl).into(markImg);
                            }

                            this.banner.mContentIv = (ImageView)this.banner.mMainLayout.findViewById(R.id.t_img);
                            LinearLayout llInner = (LinearLayout)this.banner.mMainLayout.findViewById(R.id.image_layout);
                            // The image is loaded only when mMainLayout has a parent and the
                            // layout has image_layout; otherwise the layout is still shown without
                            // it.
                            if (this.banner.mMainLayout.getParent() != null) {
                                if (llInner != null){
                                    // Using the parent height as minimum width keeps the image
                                    // area at least square. Before the first layout pass the
                                    // height is 0, and the step is skipped.
                                    int height = ((View)this.banner.mMainLayout.getParent()).getHeight();
                                    if (height > 0) {
                                        llInner.setMinimumWidth(height);
                                    }
                                    // list.get(index) is the generic image that matched, so the
                                    // loop index carries the chosen URL into the load.
                                    this.banner.mRequestManager.load(list.get(index))
                                            .transition(DrawableTransitionOptions.withCrossFade())
                                            .placeholder(new ColorDrawable(Color.WHITE))
                                            .into(this.banner.mContentIv);
                                }
                            }
                            this.banner.mMainLayout.setVisibility(View.VISIBLE);
                            break;
                        }

                        // Reached only for a size-specific image, meaning an index below listSize
                        // - 2.
                        if (this.banner.mBannerType.equals("BANNER_RATIO_14")) {
                            // Only the ratio layout stores image_layout in this branch, and the
                            // other layouts leave that field unchanged.
                            View.inflate(this.banner.mContext, R.layout.banner_default_ratio_14_layout, this.banner.mMainLayout);
                            this.banner.image_layout = (LinearLayout)this.banner.mMainLayout.findViewById(R.id.image_layout);
                        }
                        else if(this.banner.mBannerType.equals("BANNER_FILLx90")) {
                            // A one-entry array, so nextInt(1) always picks index 0.
                            int[] fillLayouts = new int[]{R.layout.banner_90_ad_layout2};
                            View.inflate(this.banner.mContext, fillLayouts[(new Random()).nextInt(fillLayouts.length)], this.banner.mMainLayout);
                        } else if(this.banner.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                            // For the remaining types, portrait and landscape each have a plain
                            // image layout.
                            View.inflate(this.banner.mContext, R.layout.banner_ad_layout, this.banner.mMainLayout);
                        } else {
                            View.inflate(this.banner.mContext, R.layout.banner_ad_land_layout, this.banner.mMainLayout);
                        }

                        // Every layout picked above must contain t_img, since setAdjustViewBounds
                        // below is called without a null check.
                        this.banner.mContentIv = (ImageView)this.banner.mMainLayout.findViewById(R.id.t_img);
                        // BANNER_320x50 is the only type that keeps the image's own bounds
                        // unadjusted.
                        if(!this.banner.mBannerType.equals("BANNER_320x50")) {
                            this.banner.mContentIv.setAdjustViewBounds(true);
                        }

                        if(this.banner.mBannerBgColor != null) {
                            this.banner.setBackgroundColor(this.banner.mBannerBgColor.getDefaultColor());
                        }

                        // The scale type defaults to "fit" when none was set.
                        if(this.banner.mBannerScaleType == null) {
                            this.banner.mBannerScaleType = "fit";
                        }

                        if(this.banner.mBannerType.equals("BANNER_RATIO_14")) {
                            // BANNER_RATIO_14 loads the image directly with fitCenter and skips
                            // the background and drawImage steps below.
                            this.banner.mRequestManager.load(list.get(index))
                                    .fitCenter()
                                    .transition(DrawableTransitionOptions.withCrossFade())
                                    .placeholder(new ColorDrawable(Color.WHITE))
                                    .into(this.banner.mContentIv);
                            this.banner.mMainLayout.setVisibility(View.VISIBLE);
                            break;
                        }

                        // bg_img may be absent, and both checks below guard against null, so
                        // layouts without it skip the background step.
                        ImageView bgImg = (ImageView)this.banner.mMainLayout.findViewById(R.id.bg_img);
                        // bg_img is shown when colour extraction is off, or when a fixed
                        // background colour is set. A value of -1, which is also opaque white,
                        // counts as none.
                        if(bgImg != null && !this.banner.isExtractColor) {
                            // With colour extraction off, bg_img is shown even without a fixed
                            // colour, keeping its layout background.
                            bgImg.setVisibility(View.VISIBLE);
                        }

                        if(bgImg != null && this.banner.mBackgroundColor != -1) {
                            bgImg.setVisibility(View.VISIBLE);
                            // The colour is set after visibility, so a fixed mBackgroundColor
                            // always paints bg_img when the view exists.
                            bgImg.setBackgroundColor(this.banner.mBackgroundColor);
                        }

                        // The counter is reset to 0 before every drawImage call from this path.
                        this.banner.drawImageCount = 0;
                        // drawImage receives the chosen URL and bg_img, which may be null, and the
                        // break ends the search at the first matching size-specific image.
                        this.banner.drawImage(list.get(index), bgImg);
                        break;
                    }
                }
            }

            // The info mark gets its click handler only when fenneraInfo is non-empty. The whole
            // banner always gets one, even when nothing was inflated.
            this.banner.mFenneraMark = (ImageView)this.banner.mMainLayout.findViewById(R.id.fennera_mark);
            if(this.banner.mFenneraMark != null && !TextUtils.isEmpty(this.banner.fenneraInfo)) {
                // The listener receives this task and so holds the ad fields it carries.
                this.banner.mFenneraMark.setOnClickListener(new RectBannerBrowserListener(this));
            }

            // setOnClickListener replaces any listener from an earlier run, so only the latest
            // task handles banner clicks.
            this.banner.mMainLayout.setOnClickListener(new RectClickListener(this));
        }
    }
