/*
 * Parses server JSON into coupon entries for games, each holding its display strings, an image URL
 * list and a list of nested coupons. listOf turns a JSON array into a list of entries by handing
 * each element's text to valueOf, and valueOf does the same for each element of its "coupons"
 * array through RegularCoupon.valueOf. Every level returns null when its input is empty or cannot
 * be parsed, and the level above skips those null results.
 */
package com.ha.mobi.data;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegularCouponData implements Serializable{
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
	public ArrayList<String> images;
	public ArrayList<RegularCoupon> coupons;
	public String divider;
	public int dividerHeight;
	public String dividerUrl;
	public String emptyMsg;
	public String background;	
	
	/**
	 * One coupon within an entry, built only by its own valueOf from a JSON object string.
	 */
	public static class RegularCoupon implements Serializable{
		public String regIdx;
		public String type;
		public String name;
		public String listBenefit;
		public String viewBenefit;
		public String coupon;
		public String couponAction;
		public String listBg;
		public String listTitleBg;
		public int listTitleWidth;
		public String listTitle;
		public String listText;
		
		public boolean listHide;
		public String viewBg;
		public String copy;
		public String gift;
		public boolean got;
		
		/**
		 * Returns null for an empty or unparseable string; otherwise every field is filled, with
		 * missing keys giving an empty string, 0 or false.
		 */
		public static RegularCoupon valueOf(String s){
			RegularCoupon _return = null;
			
			if(!TextUtils.isEmpty(s)){
				JSONObject object = null;
				try {
					object = new JSONObject(s);
				} catch (JSONException e) {
					e.printStackTrace();
				}				
					
				if(object != null){
					_return = new RegularCoupon();
					
					_return.regIdx = object.optString("reg_idx");
					_return.type = object.optString("type");
					_return.name = object.optString("name");
					_return.listBenefit = object.optString("list_benefit");
					_return.viewBenefit = object.optString("view_benefit");
					_return.coupon = object.optString("coupon");
					_return.couponAction = object.optString("coupon_action");
					_return.listBg = object.optString("list_bg");
					_return.listTitleBg = object.optString("list_title_bg");
					// optInt also converts numeric strings, so "120" and 120 both give 120, while
					// a missing or non-numeric value gives 0.
					_return.listTitleWidth = object.optInt("list_title_width");
					_return.listTitle = object.optString("list_title");
					_return.listText = object.optString("list_text");
					// optBoolean accepts true or the string "true" in any case, so a value of 1 or
					// "1" gives false.
					_return.listHide = object.optBoolean("list_hide");
					_return.viewBg = object.optString("view_bg");
					_return.copy = object.optString("copy");
					_return.gift = object.optString("gift");
					_return.got = object.optBoolean("got");
				}
			}
			return _return;
		}
	}	
	
	/**
	 * Same contract as RegularCoupon.valueOf: null for empty or invalid input, otherwise a filled
	 * object whose missing string keys read as empty strings.
	 */
	public static RegularCouponData valueOf(String s){
		RegularCouponData _return = null;
		
		if(!TextUtils.isEmpty(s)){  
			JSONObject object = null;
			try {
				object = new JSONObject(s);
			} catch (JSONException e) {
				e.printStackTrace();
			}
				
			if(object != null){
				_return = new RegularCouponData();
				
				_return.idx = object.optString("idx");
				_return.icon = object.optString("icon");
				_return.name = object.optString("name");
				_return.youtube = object.optString("youtube");
				_return.youtubeThumbnail = object.optString("youtube_thumb");
				_return.youtubeThumbnailTemp = object.optString("youtube_thumb_temp");
				_return.company = object.optString("company");
				_return.genre = object.optString("genre");
				_return.period = object.optString("period");
				_return.link = object.optString("link");
				_return.hungryapp = object.optString("hungryapp");
				_return.infoUrl = object.optString("info_url");
				_return.divider = object.optString("divider");
				// The explicit default 0 applies when the key is missing or its value is not a
				// number.
				_return.dividerHeight = object.optInt("divider_height", 0);
				_return.dividerUrl = object.optString("divider_url");
				_return.emptyMsg = object.optString("empty_msg");
				_return.background = object.optString("background");
				
				// images and coupons stay null when their key is missing or not an array, and
				// become an empty list when the array has no usable items, so callers must tell
				// these two cases apart.
				JSONArray imageArray = object.optJSONArray("images");

				if(imageArray != null){	
					_return.images = new ArrayList<String>();
					
					for(int i = 0 ; i < imageArray.length() ; i++){
						String img = imageArray.optString(i);
						
						// Empty entries and JSON null entries are dropped, so for ["a.png", "",
						// null] the list holds only "a.png".
						if(TextUtils.isEmpty(img) == false){
							_return.images.add(img);
						}
					}
				}
				
				JSONArray couponArray = object.optJSONArray("coupons");
				
				if(couponArray != null){
					_return.coupons = new ArrayList<RegularCoupon>();
					
					for(int i = 0 ; i < couponArray.length() ; i++){
						// optString on an object element gives its JSON text, which
						// RegularCoupon.valueOf then parses again; a plain string element such as
						// "x" fails that parse and is skipped.
						String coupon = couponArray.optString(i);
						
						if(TextUtils.isEmpty(coupon) == false){
							RegularCoupon parsedCoupon = RegularCoupon.valueOf(coupon);
							
							if(parsedCoupon != null){
								_return.coupons.add(parsedCoupon);
							}
						}
					}					
				}
			}
		}
		
		return _return;
	}
	
	/**
	 * Returns null for empty or invalid text and an empty list for a valid array with no parseable
	 * objects; for example, [{"idx":"1"}, 5] yields one entry, because "5" does not parse as an
	 * object.
	 */
	public static ArrayList<RegularCouponData> listOf(String s){
		ArrayList<RegularCouponData> _return = null;
		
		if(!TextUtils.isEmpty(s)){ 
			JSONArray array = null;
			try {
				array = new JSONArray(s);
			} catch (JSONException e) {
				e.printStackTrace();
			}
				
			if(array != null){
				_return = new ArrayList<RegularCouponData>();
				
				for(int i = 0 ; i < array.length() ; i++){
					String gameString = array.optString(i);
					RegularCouponData gameData = RegularCouponData.valueOf(gameString);
					
					if(gameData != null){
						_return.add(gameData);
					}
				}				
			}
		}
		return _return;
	}
}
