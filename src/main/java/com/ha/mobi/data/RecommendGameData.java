/*
 * Parses one JSON object string into a serializable holder of six string fields, returning null
 * when the string is empty or is not a valid JSON object.
 */
package com.ha.mobi.data;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendGameData implements Serializable{
	private static final long serialVersionUID = 1L;
	
	private static final String TAG = "RecommendGameData";
	
	public String idx;
	public String img;
	public String link;
	public String packageName;
	public String emptyMsg;
	public String background;
	
	/**
	 * The object is created up front but replaced with null on empty or unparseable input, so
	 * callers must null-check the result.
	 */
	public static RecommendGameData valueOf(String s){
		RecommendGameData _return = new RecommendGameData();
		
		if(TextUtils.isEmpty(s)){
			_return = null;
		}
		else {
			JSONObject object = null;
			
			try {
				object = new JSONObject(s);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if(object == null){
				_return = null;
			}
			else {
				// optString gives an empty string for a missing key, so every field is non-null
				// once parsing succeeds.
				_return.idx = object.optString("idx");
				_return.img = object.optString("img");
				_return.link = object.optString("link");
				_return.packageName = object.optString("package_name");
				_return.emptyMsg = object.optString("empty_msg");
				_return.background = object.optString("background");
			}
		}
		
		return _return;
	}
}
