/*
 * Turns server JSON into regular product records, each holding display strings, an optional list
 * of image URLs and an optional list of coupon tiers. listOf parses a JSON array and hands each
 * element's text to RegularData.valueOf, which in turn hands each coupon element's text to
 * RegularCoupon.valueOf, so every level reparses a string rather than sharing a JSONObject. At
 * each level, input that is empty or not valid JSON yields null, and null results are dropped from
 * the enclosing list rather than stored.
 */
package com.ha.mobi.data;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 정기 상품 정보
 */
public class RegularData implements Serializable {
    /**
     * One coupon tier of a product; every field is copied straight from the key of the same JSON
     * object in valueOf.
     */
    public static class RegularCoupon implements Serializable {
        public String regIdx;
        public String type;
        public String name;                 // 이름
        public String listBenefit;          // 등급 목록용 혜택

        public String viewBenefit;
        public String coupon;
        public String couponAction;
        public String listBg;               // 등급 목록용 배경
        public String listTitleBg;          // 등급 목록용 이름 배경
        public int listTitleWidth;           // 등급 목록용 이름 배경 너비
        public String listTitle;            // 등급 목록용 이름
        public String listText;             // 등급 목록용 설명
        public boolean listHide;
        public String viewBg;               // 등급 상세 배경
        public String copy;
        public String gift;
        public boolean got;

        /**
         * Returns null for empty or malformed input. A missing string key becomes an empty string,
         * a missing list_title_width becomes 0 and a missing list_hide or got becomes false, so
         * callers cannot tell an absent key from an explicit empty, zero or false value.
         */
        public static RegularCoupon valueOf(String json) {
            if (TextUtils.isEmpty(json)) return null;

            JSONObject jsonObject = null;

            try {
                jsonObject = new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (jsonObject == null) return null;

            RegularCoupon regularCoupon = new RegularCoupon();
            regularCoupon.regIdx = jsonObject.optString("reg_idx");
            regularCoupon.type = jsonObject.optString("type");
            regularCoupon.name = jsonObject.optString("name");
            regularCoupon.listBenefit = jsonObject.optString("list_benefit");

            regularCoupon.viewBenefit = jsonObject.optString("view_benefit");
            regularCoupon.coupon = jsonObject.optString("coupon");
            regularCoupon.couponAction = jsonObject.optString("coupon_action");
            regularCoupon.listBg = jsonObject.optString("list_bg");
            regularCoupon.listTitleBg = jsonObject.optString("list_title_bg");
            regularCoupon.listTitleWidth = jsonObject.optInt("list_title_width");
            regularCoupon.listTitle = jsonObject.optString("list_title");
            regularCoupon.listText = jsonObject.optString("list_text");
            regularCoupon.listHide = jsonObject.optBoolean("list_hide");

            regularCoupon.viewBg = jsonObject.optString("view_bg");
            regularCoupon.copy = jsonObject.optString("copy");
            regularCoupon.gift = jsonObject.optString("gift");
            regularCoupon.got = jsonObject.optBoolean("got");

            return regularCoupon;
        }
    }

    public String idx;
    public String icon;
    public String name;
    public String youtube;
    public String youtubeThumbnail;
    public String youtubeThumbnailTemp;
    public String company;
    public String genre;
    public String period;
    public String link;
    public String hungryapp;
    public String infoUrl;
    public String divider;
    public int dividerHeight;
    public String dividerUrl;
    public String emptyMsg;
    public String background;
    public ArrayList<String> images;
    public ArrayList<RegularCoupon> coupons;

    /**
     * Returns null for empty or malformed input. Scalar fields follow the optString and optInt
     * defaults, so a missing key gives an empty string or, for divider_height, 0.
     */
    public static RegularData valueOf(String json) {
        if (TextUtils.isEmpty(json)) return null;

        JSONObject jsonObject = null;

        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (jsonObject == null) return null;

        RegularData regularData = new RegularData();

        regularData.idx = jsonObject.optString("idx");
        regularData.icon = jsonObject.optString("icon");
        regularData.name = jsonObject.optString("name");
        regularData.youtube = jsonObject.optString("youtube");
        regularData.youtubeThumbnail = jsonObject.optString("youtube_thumb");
        regularData.youtubeThumbnailTemp = jsonObject.optString("youtube_thumb_temp");
        regularData.company = jsonObject.optString("company");
        regularData.genre = jsonObject.optString("genre");
        regularData.period = jsonObject.optString("period");
        regularData.link = jsonObject.optString("link");
        regularData.hungryapp = jsonObject.optString("hungryapp");
        regularData.infoUrl = jsonObject.optString("info_url");
        regularData.divider = jsonObject.optString("divider");
        regularData.dividerHeight = jsonObject.optInt("divider_height", 0);
        regularData.dividerUrl = jsonObject.optString("divider_url");
        regularData.emptyMsg = jsonObject.optString("empty_msg");
        regularData.background = jsonObject.optString("background");

        // images stays null when the key is absent or not an array, but becomes an empty list when
        // the array has no usable entries. Blank entries are skipped, so ["a.png", "", "b.png"]
        // yields two images and later positions shift down.
        JSONArray aryImageData = jsonObject.optJSONArray("images");

        if (aryImageData != null) {
            regularData.images = new ArrayList<>();

            for (int i = 0; i < aryImageData.length(); i++) {
                String json2 = aryImageData.optString(i);

                if (!TextUtils.isEmpty(json2)) {
                    regularData.images.add(json2);
                }
            }
        }

        // Each coupon element is turned back into text by optString and reparsed. An element that
        // is blank or not a JSON object is left out, so coupons may be shorter than the array;
        // like images, it is null only when the key is missing or not an array.
        JSONArray coupons = jsonObject.optJSONArray("coupons");

        if (coupons != null) {
            regularData.coupons = new ArrayList<>();

            for (int i = 0; i < coupons.length(); i++) {
                String json2 = coupons.optString(i);

                if (!TextUtils.isEmpty(json2)) {
                    RegularCoupon regularCoupon = RegularCoupon.valueOf(json2);

                    if (regularCoupon != null) {
                        regularData.coupons.add(regularCoupon);
                    }
                }
            }
        }

        return regularData;
    }

    /**
     * Returns null when the input is empty or not a JSON array, otherwise a list that may be
     * empty.
     */
    public static ArrayList<RegularData> listOf(String json) {
        if (TextUtils.isEmpty(json)) return null;

        JSONArray jsonArray = null;

        try {
            jsonArray = new JSONArray(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (jsonArray == null) return null;

        ArrayList<RegularData> temp = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            // optString turns an object element into its JSON text. Elements that do not parse as
            // objects come back null from valueOf and are dropped, so a list index need not match
            // the array index.
            RegularData json2 = RegularData.valueOf(jsonArray.optString(i));
            if (json2 != null) {
                temp.add(json2);
            }
        }

        return temp;
    }
}
