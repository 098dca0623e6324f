/*
 * Parsed settings for one ad spot, built by valueOf from the JSON stored per spot in preferences,
 * plus a close listener attached at run time by ADBoxAd.
 */
package com.ha.adbox.sdk;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ADBoxAdData {
    public boolean enable = ADBoxAdConfig.DEFAULT_ENABLE ;
    public String color, url, spotKey, adType;
    public float width;
    public float height;
    public boolean startVisible;
    public ADBoxAd.OnClosedListener onClosedListener;
	public boolean enableErrorPage;

    ADBoxAdData(){}

    /**
     * Returns null for empty or invalid JSON. Missing fields get defaults: enable true,
     * start_visible and enable_error_page false, width and height 0 (no fixed size), and empty
     * strings from optString. Flags count as true only for the exact string "1".
     */
    public static ADBoxAdData valueOf(String data)   {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        JSONObject packet = null;
        try  {
            packet = new JSONObject(data);
        }
        catch(JSONException e)   {
            e.printStackTrace();
        }
        if (packet == null)  {
            return null;
        }
        ADBoxAdData adData = new ADBoxAdData();
        adData.spotKey = packet.optString("spot_key");
        adData.adType = packet.optString("ad_type");
        adData.url = packet.optString("url");
        adData.enable = packet.optString("enable", "1").equals("1");
        adData.color = packet.optString("color");
        adData.width = (float)packet.optDouble("width", 0);
        adData.height = (float)packet.optDouble("height", 0);
        adData.startVisible = packet.optString("start_visible", "0").equals("1");
        adData.enableErrorPage = packet.optString("enable_error_page", "0").equals("1");
        return adData;
    }
}
