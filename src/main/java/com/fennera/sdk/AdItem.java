/*
 * Builds a display record for one ad or product from a JSON object, and carries it between Android
 * components as a Parcelable. The constructor fills one of two field sets, chosen by whether
 * "pcode" is empty. writeToParcel and the private Parcel constructor must handle the same seven
 * values in the same order, or restored fields shift.
 */
package com.fennera.sdk;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AdItem implements Parcelable {

    public String imgUrl;
    public String title;
    public String desc;
    public String landingUrl;
    public String price;
    public String viewKey;
    public boolean isAD;

    /**
     * The context and value arguments are not read. A JSONException from any required getString
     * key is caught, so fields set before it keep their values and the rest stay null or false.
     */
    public AdItem(Context context, String value, JSONObject jsonObject) {
        try {
            viewKey = jsonObject.optString("increaseViewKey");
            // An empty or absent "pcode" marks an ad: price is empty and the image is picked from
            // several candidates. Otherwise the record is a product whose price gets a currency
            // suffix.
            if (TextUtils.isEmpty(jsonObject.optString("pcode"))) {
                isAD = true;
                title = jsonObject.getString("pnm");
                // Uses "desc" only when "site_desc1" is empty.
                desc = TextUtils.isEmpty(jsonObject.getString("site_desc1")) ? jsonObject.getString("desc") : jsonObject.getString("site_desc1");
                title = jsonObject.getString("pnm");
                price = "";
                String[] lists = new String[]{
                        jsonObject.optString("mimg_320_50"),
                        jsonObject.optString("mimg_720_120"),
                        jsonObject.optString("mimg_728_90"),
                        jsonObject.optString("img")
                };
                // first candidate with a supported image extension wins
                for (int i = 0; i < lists.length; i++) {
                    // The extension is the text after the last dot, so "a/b.png" gives "png". With
                    // no dot, the index is -1 + 1 = 0 and the whole string is compared. If no
                    // candidate matches, imgUrl stays null.
                    String s = lists[i].substring(lists[i].lastIndexOf(".") + 1);
                    if (s.equals("jpg") || s.equals("png") || s.equals("gif")) {
                        imgUrl = lists[i];
                        break;
                    }
                }
            } else {
                isAD = false;
                title = jsonObject.getString("pnm");
                desc = jsonObject.getString("site_desc1");
                price = jsonObject.getString("price") + "원";
                imgUrl = jsonObject.getString("img");
            }
            landingUrl = jsonObject.getString("purl");
        } catch (JSONException e) {
            e.toString();
        }
    }

    private AdItem(Parcel in) {
        imgUrl = in.readString();
        title = in.readString();
        desc = in.readString();
        landingUrl = in.readString();
        price = in.readString();
        viewKey = in.readString();
        // The boolean was written as 1 or 0, so any other value reads as false.
        isAD = in.readInt() == 1;
    }

    public static final Parcelable.Creator CREATOR = new Creator() {

        @Override
        public AdItem createFromParcel(Parcel source) {
            return new AdItem(source);
        }

        @Override
        public AdItem[] newArray(int size) {
            return new AdItem[size];
        }

    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imgUrl);
        dest.writeString(title);
        dest.writeString(desc);
        dest.writeString(landingUrl);
        dest.writeString(price);
        dest.writeString(viewKey);
        dest.writeInt(isAD ? 1 : 0);
    }

}
