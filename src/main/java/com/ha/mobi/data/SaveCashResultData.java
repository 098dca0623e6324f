/*
 * Reads a save-cash server reply into the inherited result flag and message plus a URL. valueOf is
 * declared with the base DBResultData return type and delegates to valueOf_2, which returns the
 * subclass type.
 */
package com.ha.mobi.data;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveCashResultData extends DBResultData {
	public String url;
	
	public static DBResultData valueOf(String s){
		return SaveCashResultData.valueOf_2(s);
	}
	
	/**
	 * An empty string gives a default object with no fields set, whereas text that is not a JSON
	 * object gives null.
	 */
	public static SaveCashResultData valueOf_2(String s){
		SaveCashResultData resultData = new SaveCashResultData();
		
		if(!TextUtils.isEmpty(s)){
			JSONObject jsonObj = null;
			
			try { jsonObj = new JSONObject(s); }
			catch (JSONException e) { resultData = null; e.printStackTrace(); }
			
			if(jsonObj == null){
				resultData = null;
			}
			else {
				if(jsonObj.has("result")){
					// Only the exact string "1" counts as success; a numeric 1 also becomes "1"
					// through optString, but "true" becomes false.
					resultData.result = jsonObj.optString("result").equals("1");
				}
				
				if(jsonObj.has("msg")){
					resultData.msg = jsonObj.optString("msg");
				}
				
				if(jsonObj.has("url")){
					resultData.url = jsonObj.optString("url");
				}
			}
		}
		
		return resultData;
	}
}
