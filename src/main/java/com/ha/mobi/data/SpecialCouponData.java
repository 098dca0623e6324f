/*
 * Converts server JSON for a special coupon event into a GameData subclass that adds coupon state,
 * seven fixed mission slots and a map of per-user mission records. valueOf_2 copies each key only
 * when it is present, so absent keys leave field defaults untouched, and it builds the missions
 * map from the "missions" array. toArrayList runs every element of a JSON array through valueOf_2
 * to produce a list.
 */
package com.ha.mobi.data;

import android.text.TextUtils;
import android.util.Log;

import com.ha.mobi.util.TextUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Apart from the fields copied here, the remaining values such as idx, game_name and the img array
 * are inherited from GameData.
 */
public class SpecialCouponData extends GameData implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public static final int TYPE_PREINSTALL_NO  = 0;
	public static final int TYPE_PREINSTALL_OK  = 1;
	public static final int TYPE_REINSTALL_OK   = 2;
	
	public String coupon;
	public String game_opday;
	public String restrictMsg; 
	
	/**
	 * Both flags are true only when the "coup" or "srv" value is exactly the string "1".
	 */
	public boolean isCouponed; 
	public boolean isServiced; 
	public int coup_empty;

	public int missionVisitSeq;
	public String missionVisitInfo;
	public int missionVisitCount;
	
	public int missionFacebookSeq;
	public String missionFacebookInfo;
	public String missionFacebookUrl;

	public int missionAdvanceRegistrationSeq;
	public String missionAdvanceRegistrationInfo;
	public String missionAdvanceRegistrationResIdx;

	public int missionPlaySeq;
	public int missionPlayMinute;
	public int missionPlayType;
	public String missionPlayInfo;
	public String missionPlayUrl;
	
	public int missionDownload1Seq;
	public int missionDownload1Type;
	public String missionDownload1Info;
	public String missionDownload1Url;
	
	public int missionDownload2Seq;
	public int missionDownload2Type;
	public String missionDownload2Info;
	public String missionDownload2Url;
	
	public int missionLikeSeq;
	public String missionLikeInfo;
	public String missionLikeUrl;
	
	/**
	 * Keyed by each record's mission_type, so a later record with the same type replaces an
	 * earlier one; stays null when "missions" is missing or empty.
	 */
	public Hashtable<String, MissionData> missions;
	
	/**
	 * Declared with the GameData return type and delegates to valueOf_2, which returns the full
	 * subclass.
	 */
	public static GameData valueOf(String s){
		return SpecialCouponData.valueOf_2(s);
	}
	
	/**
	 * Never returns null: an empty or unparseable string gives a fresh object with only default
	 * values, which differs from the null result of the sibling data classes.
	 */
	public static SpecialCouponData valueOf_2(String s){
		SpecialCouponData addData = new SpecialCouponData();
		if (!TextUtils.isEmpty(s)){
			JSONObject jsonobj = null;
			try {jsonobj = new JSONObject(s);} catch (JSONException e) {e.printStackTrace();}
			if (jsonobj != null){
				if (jsonobj.has("idx")) addData.idx = jsonobj.optString("idx");

				if (jsonobj.has("game_name")) addData.game_name = jsonobj.optString("game_name");
				if (jsonobj.has("game_dev")) addData.game_dev = jsonobj.optString("game_dev");
				if (jsonobj.has("game_genre")) addData.game_genre = jsonobj.optString("game_genre");
				if (jsonobj.has("game_bnf")) addData.game_benefit = jsonobj.optString("game_bnf");
				if (jsonobj.has("coup_xls")) addData.coup_xls = jsonobj.optString("coup_xls");
				if (jsonobj.has("coup_begin")) addData.coup_begin = jsonobj.optString("coup_begin");
				if (jsonobj.has("coup_end")) addData.coup_end = jsonobj.optString("coup_end");
				if (jsonobj.has("srv_begin")) addData.srv_begin = jsonobj.optString("srv_begin");
				if (jsonobj.has("srv_end")) addData.srv_end = jsonobj.optString("srv_end");
				if (jsonobj.has("game_opday")) addData.game_opday = jsonobj.optString("game_opday");
				if (jsonobj.has("movie")) addData.movie = jsonobj.optString("movie");

				if (jsonobj.has("banner_img")) addData.banner_img = jsonobj.optString("banner_img");
				if (jsonobj.has("icon_img")) addData.icon_img = jsonobj.optString("icon_img");
				// Keys img1 through img8 go to indices 0 through 7 of the inherited img array, one
				// below each key's number.
				if (jsonobj.has("img1")) addData.img[0] = jsonobj.optString("img1");
				if (jsonobj.has("img2")) addData.img[1] = jsonobj.optString("img2");
				if (jsonobj.has("img3")) addData.img[2] = jsonobj.optString("img3");
				if (jsonobj.has("img4")) addData.img[3] = jsonobj.optString("img4");
				if (jsonobj.has("img5")) addData.img[4] = jsonobj.optString("img5");
				if (jsonobj.has("img6")) addData.img[5] = jsonobj.optString("img6");
				if (jsonobj.has("img7")) addData.img[6] = jsonobj.optString("img7");
				if (jsonobj.has("img8")) addData.img[7] = jsonobj.optString("img8");
				if (jsonobj.has("game_link")) addData.game_link = jsonobj.optString("game_link");				
				if (jsonobj.has("game_intro")) addData.game_intro = jsonobj.optString("game_intro");
				
				if (jsonobj.has("event_type")) addData.event_type = jsonobj.optInt("event_type");
				if (jsonobj.has("bcode")) addData.bcode = jsonobj.optString("bcode");
				if (jsonobj.has("coupon")) addData.coupon = jsonobj.optString("coupon");
				// A value counts as set only when it reads as "1" through optString, so "release":
				// 1 and "release": "1" give true, but "true" gives false.
				if (jsonobj.has("release")) addData.isReleased = jsonobj.optString("release").equals("1");
				if (jsonobj.has("srv")) addData.isServiced = jsonobj.optString("srv").equals("1");
				if (jsonobj.has("coup")) addData.isCouponed = jsonobj.optString("coup").equals("1");
				
				// Each numbered prefix from m1 to m7 fills one fixed mission slot: m1 is visit, m2
				// Facebook, m3 advance registration, m4 play, m5 and m6 the two downloads, and m7
				// like.
				if (jsonobj.has("m1_seq")) addData.missionVisitSeq = jsonobj.optInt("m1_seq");
				if (jsonobj.has("m1_count")) addData.missionVisitCount = jsonobj.optInt("m1_count");
				if (jsonobj.has("m1_info")) addData.missionVisitInfo = jsonobj.optString("m1_info");
				
				if (jsonobj.has("m2_seq")) addData.missionFacebookSeq = jsonobj.optInt("m2_seq");
				if (jsonobj.has("m2_url")) addData.missionFacebookUrl = jsonobj.optString("m2_url");
				if (jsonobj.has("m2_info")) addData.missionFacebookInfo = jsonobj.optString("m2_info");
				
				if (jsonobj.has("m3_seq")) addData.missionAdvanceRegistrationSeq = jsonobj.optInt("m3_seq");
				if (jsonobj.has("m3_res_idx")) addData.missionAdvanceRegistrationResIdx = jsonobj.optString("m3_res_idx");
				if (jsonobj.has("m3_info")) addData.missionAdvanceRegistrationInfo = jsonobj.optString("m3_info");
				
				if (jsonobj.has("m4_seq")) addData.missionPlaySeq = jsonobj.optInt("m4_seq");
				// optInt gives 0 for a non-numeric value, so "m4_minute": "ten" leaves 0 even
				// though the key exists.
				if (jsonobj.has("m4_minute")) addData.missionPlayMinute = jsonobj.optInt("m4_minute");
				if (jsonobj.has("m4_type")) addData.missionPlayType = jsonobj.optInt("m4_type");
				if (jsonobj.has("m4_url")) addData.missionPlayUrl = jsonobj.optString("m4_url");
				if (jsonobj.has("m4_info")) addData.missionPlayInfo = jsonobj.optString("m4_info");
				
				if (jsonobj.has("m5_seq")) addData.missionDownload1Seq = jsonobj.optInt("m5_seq");
				if (jsonobj.has("m5_type")) addData.missionDownload1Type = jsonobj.optInt("m5_type");
				if (jsonobj.has("m5_url")) addData.missionDownload1Url = jsonobj.optString("m5_url");
				if (jsonobj.has("m5_info")) addData.missionDownload1Info = jsonobj.optString("m5_info");
				
				if (jsonobj.has("m6_seq")) addData.missionDownload2Seq = jsonobj.optInt("m6_seq");
				if (jsonobj.has("m6_type")) addData.missionDownload2Type = jsonobj.optInt("m6_type");
				if (jsonobj.has("m6_url")) addData.missionDownload2Url = jsonobj.optString("m6_url");
				if (jsonobj.has("m6_info")) addData.missionDownload2Info = jsonobj.optString("m6_info");

				if (jsonobj.has("m7_seq")) addData.missionLikeSeq = jsonobj.optInt("m7_seq");
				if (jsonobj.has("m7_url")) addData.missionLikeUrl = jsonobj.optString("m7_url");
				if (jsonobj.has("m7_info")) addData.missionLikeInfo = jsonobj.optString("m7_info");
				
				if (jsonobj.has("restrict_msg")) addData.restrictMsg = jsonobj.optString("restrict_msg");
				
				if(jsonobj.has("missions")){
					JSONArray missionArray = jsonobj.optJSONArray("missions");
					// An empty array leaves missions null rather than an empty map.
					if(missionArray != null && missionArray.length() > 0){
						addData.missions = new Hashtable<String, MissionData>();
						for(int i = 0; i < missionArray.length(); i++){
							MissionData mData = new MissionData();
							
							JSONObject mJSON = missionArray.optJSONObject(i);
							if(mJSON.has("idx")) mData.idx = mJSON.optString("idx");
							if(mJSON.has("sp_res_idx")) mData.spResIdx = mJSON.optString("sp_res_idx");
							if(mJSON.has("userid")) mData.userid = mJSON.optString("userid");
							if(mJSON.has("mission_type")) mData.missionType = mJSON.optString("mission_type");
							// A record counts as complete only when its "state" value reads as
							// "1".
							if(mJSON.has("state")) mData.complete = mJSON.optString("state").equals("1");
							if(mJSON.has("visit_count")) mData.visitCount = mJSON.optInt("visit_count");
							// Both timestamps are passed to TextUtil.toDate with the pattern
							// yyyy-MM-dd HH:mm:ss, for example "2020-01-31 09:05:00" in that
							// layout.
							if(mJSON.has("visit_date")) mData.visitDate = TextUtil.toDate(mJSON.optString("visit_date"), "yyyy-MM-dd HH:mm:ss");
							if(mJSON.has("reg_date")) mData.regDate = TextUtil.toDate(mJSON.optString("reg_date"), "yyyy-MM-dd HH:mm:ss");
							if(mJSON.has("visitable")) mData.visitable = mJSON.optString("visitable").equals("1");
							
							// The mission_type string read above becomes the map key.
							addData.missions.put(mData.missionType, mData);
						}
					}
				}
				
				if (jsonobj.has("is_used")) addData.isUsed = jsonobj.optString("is_used").equals("1");
				// pkgName and youtubeThumbnail are assigned even when their keys are missing,
				// falling back to an empty string, unlike the keys above that are copied only when
				// present.
				addData.pkgName = jsonobj.optString("pkg_name", "");
				addData.youtubeThumbnail = jsonobj.optString("youtube_thumbnail", "");
				
				// Logged only while MobiData.DEBUG is set.
				if(MobiData.DEBUG) Log.e("SpecialCouponData velouOf", "addData.pkgName : " + addData.pkgName);
			}
		}
		return addData;
	}
	
	/**
	 * Always returns a list, which is empty for empty or invalid input. Each element is turned
	 * back into text and parsed again by valueOf_2, so an empty object {} still adds an entry with
	 * default values.
	 */
	public static ArrayList<SpecialCouponData> toArrayList(String s){
		ArrayList<SpecialCouponData> list = new ArrayList<SpecialCouponData>();
		
		if(!TextUtils.isEmpty(s)){
			JSONArray jsonArray = null;
			try {jsonArray = new JSONArray(s);} catch(JSONException e) { e.printStackTrace();}
			
			if(jsonArray != null){
				for(int i = 0; i < jsonArray.length(); i++){
					list.add(SpecialCouponData.valueOf_2(jsonArray.optJSONObject(i).toString()));
				}
			}
		}
		
		return list;
	}
}
