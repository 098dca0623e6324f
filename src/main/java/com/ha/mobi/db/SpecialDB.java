/*
 * Builds a request map for each special-coupon operation and passes it to the inherited send
 * method with false, then parses the string reply into a list of SpecialData, a single SpecialData
 * or a Bundle. Each map carries one action key ("load", "play", "get" or "use") whose value names
 * the operation, plus that operation's parameters. No state is kept between calls, and every
 * method builds a fresh HashMap.
 */
package com.ha.mobi.db;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.ha.mobi.data.SpecialData;
import com.ha.service.WindowChangeDetectingService;
import com.ha.util.BundleUtil;
import com.ha.util.HaUtil;
import com.ha.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpecialDB extends DBManager {

	public SpecialDB(Context context) {
		super(context);
	}

	public ArrayList<SpecialData> getSpecialCouponList(String search) {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("load", "SPECIAL_COUPON");
		// A null or empty search adds no "search" key at all, rather than an empty one.
		if (!TextUtils.isEmpty(search)) {
			data.put("search", search);
		}
		return SpecialData.specialListOf(send(data, false));
	}

	public ArrayList<SpecialData> getMySpecialCouponList() {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("load", "MY_SPECIAL_COUPON");
		return SpecialData.specialListOf(send(data, false));
	}

	public SpecialData getSpecialCouponData(String idx) {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("load", "SPECIAL_COUPON_DETAIL");
		data.put("idx", idx);
		JSONArray array = null;
		try {
			// A malformed reply is caught and printed here and not rethrown, so the method still
			// returns whatever valueOf makes of null.
			array = new JSONArray(send(data, false));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Only the first element of the reply array is used. A parse failure leaves array null and
		// passes null to valueOf. An empty array makes optJSONObject(0) return null, so null is
		// passed to valueOf as well.
		JSONObject first = array != null ? array.optJSONObject(0) : null;
		return SpecialData.valueOf(first != null ? first.toString() : null);
	}

	public Bundle getPlaySpecialCouponMission(String sp_res_idx, String mission_type, String mission_id) {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("play", "SPECIAL_COUPON_MISSION");
		data.put("sp_res_idx", sp_res_idx);
		data.put("mission_type", mission_type);
		data.put("state", mission_id);
		return BundleUtil.valueOf(send(data, false));
	}

	public Bundle getSpecialCoupon(String sp_res_idx) {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("get", "SPECIAL_COUPON");
		data.put("sp_res_idx", sp_res_idx);
		return BundleUtil.valueOf(send(data, false));
	}

	/**
	 * Besides the ids, this reports device state read at call time, each as "1" or "0": whether
	 * HaUtil.isInstalled and HaUtil.isInstalledOnce hold for mission_id, and whether
	 * WindowChangeDetectingService is activated.
	 */
	public Bundle getSpecialCouponMission(String sp_res_idx, String mission_type, String mission_id) {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("get", "SPECIAL_COUPON_MISSION");
		data.put("sp_res_idx", sp_res_idx);
		data.put("mission_type", mission_type);
		data.put("is_installed", HaUtil.isInstalled(getContext(), mission_id) ? "1" : "0");
		data.put("is_installed_once", HaUtil.isInstalledOnce(getContext(), mission_id) ? "1" : "0");
		data.put("accessibility", WindowChangeDetectingService.isActivated(getContext()) ? "1" : "0");
		// Reads "play_mission_failed_count" from preferences, defaulting to 0 when it was never
		// stored, and sends it as an Integer rather than as a "1"/"0" string like the flags above.
		data.put("failed_count", PreferenceUtil.with(getContext()).getInt("play_mission_failed_count", 0));
		return BundleUtil.valueOf(send(data, false));
	}

	/**
	 * The mission_id argument is sent under the "sp_res_idx" key, and state is sent as "1" for
	 * true and "0" for false.
	 */
	public Bundle setUserSpecialCoupon(String mission_id, boolean state) {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("use", "SPECIAL_COUPON");
		data.put("sp_res_idx", mission_id);
		data.put("state", state ? "1" : "0");
		return BundleUtil.valueOf(send(data, false));
	}
}
