/*
 * Wraps the coupon-related server requests. Each method fills a Hashtable with an action key, the
 * current user id from MobiApplication.USER_ID and any coupon index or mission fields, then passes
 * it to the inherited send with getServerUrl(). It turns the returned string into
 * SpecialCouponData, DBResultData or MissionData. The methods keep no state of their own and can
 * be called in any order; each parses send's return value directly, so it waits for the reply.
 */
package com.ha.mobi.db;

import android.content.Context;

import com.ha.mobi.MobiApplication;
import com.ha.mobi.data.DBResultData;
import com.ha.mobi.data.MissionData;
import com.ha.mobi.data.SpecialCouponData;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 쿠폰 관련 DB
 */
public class CouponDB extends DBManager {

	public CouponDB(Context context) {
		super(context);
	}

	// 특별음원쿠폰리스트
	public ArrayList<SpecialCouponData> getSpecialCouponList() {
		// Every request carries one action key (load, get, play or use) whose value names the
		// server operation, while the URL is the same for all of them.
		Hashtable<String, Object> data = new Hashtable<String, Object>();
		data.put("load", "SPECIAL_COUPON");
		data.put("userid", MobiApplication.USER_ID);

		return SpecialCouponData.toArrayList(send(getServerUrl(), data, false));
	}
	
	// 내가 게임한 특별음원쿠폰리스트
	public ArrayList<SpecialCouponData> getMySpecialCouponList() {
		Hashtable<String, Object> data = new Hashtable<String, Object>();
		data.put("load", "MY_SPECIAL_COUPON");
		data.put("userid", MobiApplication.USER_ID);

		return SpecialCouponData.toArrayList(send(getServerUrl(), data, false));
	}

	// 특별음원쿠폰 상세보기
	public SpecialCouponData getSpecialCouponData(String idx) {
		Hashtable<String, Object> data = new Hashtable<String, Object>();
		data.put("load", "SPECIAL_COUPON_DETAIL");
		data.put("idx", idx);
		data.put("userid", MobiApplication.USER_ID);

		// arr stays null when the response is not a JSON array, because the JSONException is only
		// printed and not rethrown.
		JSONArray arr = null;

		try {
			arr = new JSONArray(send(getServerUrl(), data, false));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Only the first element of the response array is used. When the array is missing or its
		// first element is not a JSON object, null is handed to valueOf_2.
		String tempStr = null;
		if (arr != null && arr.optJSONObject(0) != null)
			tempStr = arr.optJSONObject(0).toString();

		return SpecialCouponData.valueOf_2(tempStr);
	}

	// 특별음원쿠폰 미션실행 (얻음)
	public DBResultData getPlaySpecialCouponMission(String spResIdx, String missionType, String state) {
		Hashtable<String, Object> data = new Hashtable<String, Object>();
		data.put("play", "SPECIAL_COUPON_MISSION");
		data.put("useid", MobiApplication.USER_ID);
		data.put("sp_res_idx", spResIdx);
		data.put("mission_type", missionType);
		data.put("state", state);

		return DBResultData.valueOf(send(getServerUrl(), data, false));		
	}
	
	// 특별음원쿠폰 얻음
	public DBResultData getSpecialCoupon(String spResIdx) {
		Hashtable<String, Object> data = new Hashtable<String, Object>();
		data.put("get", "SPECIAL_COUPON");
		data.put("userid", MobiApplication.USER_ID);
		data.put("sp_res_idx", spResIdx);

		return DBResultData.valueOf(send(getServerUrl(), data, false));
	}
	
	// 특별음원쿠폰 미션 (미션완료체크)
	public MissionData getSpecialCouponMission(String spResIdx, String missionType) {
		Hashtable<String, Object> data = new Hashtable<String, Object>();
		data.put("get", "SPECIAL_COUPON_MISSION");
		data.put("userid", MobiApplication.USER_ID);
		data.put("sp_res_idx", spResIdx);
		data.put("mission_type", missionType);

		return MissionData.valueOf(send(getServerUrl(), data, false));
	}

	// 일반음원 내쿠폰보기에서 used 상태만 업데이트
	public DBResultData setUsedCoupon(String mobiIdx, boolean used) {
		Hashtable<String, Object> data = new Hashtable<String, Object>();
		data.put("use", "COUPON");
		data.put("userid", MobiApplication.USER_ID);
		data.put("mobi_idx", mobiIdx);
		// The boolean is sent as a string state: true becomes "1" and false becomes "0".
		data.put("state", used?"1":"0");

		return DBResultData.valueOf(send(getServerUrl(), data, false));
	}
	
	// 특별음원 내쿠폰보기에서 used 상태만 업데이트
	public DBResultData setUserSpecialCoupon(String spResIdx, boolean used) {
		Hashtable<String, Object> data = new Hashtable<String, Object>();
		data.put("use", "SPECIAL_COUPON");
		data.put("userid", MobiApplication.USER_ID);
		data.put("sp_res_idx", spResIdx);
		data.put("state", used?"1":"0");

		return DBResultData.valueOf(send(getServerUrl(), data, false));
	}
}
