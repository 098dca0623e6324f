/*
 * Holds a special game coupon entry, extending GameData with coupon and service flags, seven
 * mission slots read from flat m1_ to m7_ keys, and a per-type map of mission records. valueOf and
 * specialListOf build entries from server JSON and never return null. showMissionNotification
 * posts a local notification through GCMManager. updateMission runs a SpecialDB query off the main
 * thread and passes the resulting Bundle to ResponseHelper.
 */
package com.ha.mobi.data;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.ha.mobi.db.SpecialDB;
import com.ha.mobi.util.MobiUtil;
import com.ha.util.GCMManager;
import com.ha.util.HaUtil;
import com.ha.util.ResponseHelper;
import com.ha.util.SingleTask;
import com.ha.util.TextUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpecialData extends GameData implements Serializable {
	private static final long serialVersionUID = 99L;

	/**
	 * isCouponed and isServiced are true only when the coup or srv key holds exactly the string
	 * "1"; "0", "true" or a missing key leave them false.
	 */
	public boolean isCouponed;
	public boolean isServiced;
	public String game_opday;
	public int coup_empty;
	public String restrictMsg;

	public String coupon;

	/**
	 * Mission records keyed by mission_type; null, not empty, when the missions key is missing or
	 * its array is empty.
	 */
	public Hashtable<String,MissionData> missions;

	// start checking mission
	public int missionVisitSeq;
	/**
	 * These slots are filled from numbered key groups: m1 into the Visit fields, m2 into Facebook,
	 * m3 into AdvanceRegistration, m4 into Play, m5 into Download1, m6 into Download2 and m7 into
	 * Like. Int fields stay 0 and strings stay null when their key is absent.
	 */
	public int missionVisitCount;
    public String missionVisitInfo;
    
    public int missionFacebookSeq;
	public String missionFacebookUrl;
	public String missionFacebookInfo;
    
	public int missionAdvanceRegistrationSeq;
	public String missionAdvanceRegistrationResIdx;
	public String missionAdvanceRegistrationInfo;
    
	public int missionPlaySeq;
	public int missionPlayMinute;
	public int missionPlayType;
	public String missionPlayUrl;
	public String missionPlayInfo;
	
	public int missionLikeSeq;
	public String missionLikeUrl;
	public String missionLikeInfo;
	
	public int missionDownload1Seq;
	public int missionDownload1Type;
	public String missionDownload1Url;
	public String missionDownload1Info;
	
	public int missionDownload2Seq;
	public int missionDownload2Type;
	public String missionDownload2Url;
	public String missionDownload2Info;
	
	public static final int TYPE_PREINSTALL_NO = 0;
	public static final int TYPE_PREINSTALL_OK = 1;
	public static final int TYPE_REINSTALL_OK = 2;
	// end checking mission

	public static SpecialData valueOf(String json) {
		// Unlike the sibling parsers this never returns null: empty or malformed input yields a
		// blank instance. Each key is copied only when present, so an absent key leaves the field
		// at its default rather than overwriting it with an empty string or 0.
		SpecialData data = new SpecialData();

		if(TextUtils.isEmpty(json)) {
			return data;
		}

		JSONObject j = null;

		try {
			j = new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if(j == null) {
			return data;
		}

		if(j.has("idx")) {
			data.idx = j.optString("idx");
		}

		if(j.has("game_name")) {
			data.game_name = j.optString("game_name");
		}

		if(j.has("game_dev")) {
			data.game_dev = j.optString("game_dev");
		}

		if(j.has("game_genre")) {
			data.game_genre = j.optString("game_genre");
		}

		if(j.has("game_bnf")) {
			data.game_benefit = j.optString("game_bnf");
		}

		if(j.has("coup_xls")) {
			data.coup_xls = j.optString("coup_xls");
		}

		if(j.has("coup_begin")) {
			data.coup_begin = j.optString("coup_begin");
		}

		if(j.has("coup_end")) {
			data.coup_end = j.optString("coup_end");
		}

		if(j.has("srv_begin")) {
			data.srv_begin = j.optString("srv_begin");
		}

		if(j.has("srv_end")) {
			data.srv_end = j.optString("srv_end");
		}

		if(j.has("game_opday")) {
			data.game_opday = j.optString("game_opday");
		}

		if(j.has("movie")) {
			data.movie = j.optString("movie");
		}

		if(j.has("banner_img")) {
			data.banner_img = j.optString("banner_img");
		}

		if(j.has("icon_img")) {
			data.icon_img = j.optString("icon_img");
		}

		// img1 to img8 go to positions 0 to 7 of the inherited img array.
		if(j.has("img1")) {
			data.img[0] = j.optString("img1");
		}

		if(j.has("img2")) {
			data.img[1] = j.optString("img2");
		}

		if(j.has("img3")) {
			data.img[2] = j.optString("img3");
		}

		if(j.has("img4")) {
			data.img[3] = j.optString("img4");
		}

		if(j.has("img5")) {
			data.img[4] = j.optString("img5");
		}

		if(j.has("img6")) {
			data.img[5] = j.optString("img6");
		}

		if(j.has("img7")) {
			data.img[6] = j.optString("img7");
		}

		if(j.has("img8")) {
			data.img[7] = j.optString("img8");
		}

		if(j.has("game_link")) {
			data.game_link = j.optString("game_link");
		}

		if(j.has("game_intro")) {
			data.game_intro = j.optString("game_intro");
		}
		
		if(j.has("event_type")) {
			data.event_type = j.optInt("event_type");
		}

		if(j.has("bcode")) {
			data.bcode = j.optString("bcode");
		}
		
		if(j.has("coupon")) {
			data.coupon = j.optString("coupon");
		}

		if(j.has("release")) {
			data.isReleased = j.optString("release").equals("1");
		}
		if(j.has("srv")) {
			data.isServiced = j.optString("srv").equals("1");
		}

		if(j.has("coup")) {
			data.isCouponed = j.optString("coup").equals("1");
		}
		
		if(j.has("m1_seq")) {
			data.missionVisitSeq = j.optInt("m1_seq");
		}

		if(j.has("m1_count")) {
			data.missionVisitCount = j.optInt("m1_count");
		}
		
		if(j.has("m1_info")) {
			data.missionVisitInfo = j.optString("m1_info");
		}

		if(j.has("m2_seq")) {
			data.missionFacebookSeq = j.optInt("m2_seq");
		}
		
		if(j.has("m2_url")) {
			data.missionFacebookUrl = j.optString("m2_url");
		}
		if(j.has("m2_info")) {
			data.missionFacebookInfo = j.optString("m2_info");
		}
		
		if(j.has("m3_seq")) {
			data.missionAdvanceRegistrationSeq = j.optInt("m3_seq");
		}
		
		if(j.has("m3_res_idx")) {
			data.missionAdvanceRegistrationResIdx = j.optString("m3_res_idx");
		}
		if(j.has("m3_info")) {
			data.missionAdvanceRegistrationInfo = j.optString("m3_info");
		}
		
		if(j.has("m4_seq")) {
			data.missionPlaySeq = j.optInt("m4_seq");
		}
		if(j.has("m4_minute")) {
			data.missionPlayMinute = j.optInt("m4_minute");
		}
		if(j.has("m4_type")) {
			data.missionPlayType = j.optInt("m4_type");
		}
		if(j.has("m4_url")) {
			data.missionPlayUrl = j.optString("m4_url");
		}
		if(j.has("m4_info")) {
			data.missionPlayInfo = j.optString("m4_info");
		}
		
		if(j.has("m5_seq")) {
			data.missionDownload1Seq = j.optInt("m5_seq");
		}
		if(j.has("m5_type")) {
			data.missionDownload1Type = j.optInt("m5_type");
		}
		if(j.has("m5_url")) {
			data.missionDownload1Url = j.optString("m5_url");
		}
		if(j.has("m5_info")) {
			data.missionDownload1Info = j.optString("m5_info");
		}
		
		if(j.has("m6_seq")) {
			data.missionDownload2Seq = j.optInt("m6_seq");
		}
		if(j.has("m6_type")) {
			data.missionDownload2Type = j.optInt("m6_type");
		}
		if(j.has("m6_url")) {
			data.missionDownload2Url = j.optString("m6_url");
		}
		if(j.has("m6_info")) {
			data.missionDownload2Info = j.optString("m6_info");
		}
		
		if(j.has("m7_seq")) {
			data.missionLikeSeq = j.optInt("m7_seq");
		}
		if(j.has("m7_url")) {
			data.missionLikeUrl = j.optString("m7_url");
		}
		if(j.has("m7_info")) {
			data.missionLikeInfo = j.optString("m7_info");
		}

		if(j.has("restrict_msg")) {
			data.restrictMsg = j.optString("restrict_msg");
		}

		if(j.has("missions")) {
			JSONArray ary = j.optJSONArray("missions");

			if(ary != null && ary.length() > 0) {
				data.missions = new Hashtable<String, MissionData>();

				// Each element is read key by key in the same way. state and visitable are true
				// only for "1", and the two dates are converted with TextUtil.toDate using the
				// pattern yyyy-MM-dd HH:mm:ss.
				for(int i = 0; i < ary.length(); i++) {
					MissionData e = new MissionData();
					JSONObject r = ary.optJSONObject(i);

					if(r.has("idx")) {
						e.idx = r.optString("idx");
					}
					if(r.has("sp_res_idx")) {
						e.spResIdx = r.optString("sp_res_idx");
					}
					if(r.has("userid")) {
						e.userid = r.optString("userid");
					}
					if(r.has("mission_type")) {
						e.missionType = r.optString("mission_type");
					}
					if(r.has("state")) {
						e.complete = r.optString("state").equals("1");
					}
					if(r.has("visit_count")) {
						e.visitCount = r.optInt("visit_count");
					}
					if(r.has("visit_date")) {
						e.visitDate = TextUtil.toDate(r.optString("visit_date"),"yyyy-MM-dd HH:mm:ss");
					}
					if(r.has("reg_date")) {
						e.regDate = TextUtil.toDate(r.optString("reg_date"),"yyyy-MM-dd HH:mm:ss");
					}
					if(r.has("visitable")) {
						e.visitable = r.optString("visitable").equals("1");
					}
					// Keyed by missionType; a later entry with the same type replaces an earlier
					// one, and an entry with no type is skipped.
					if(e.missionType != null) {
						data.missions.put(e.missionType, e);
					}
				}
			}
		}

		if(j.has("is_used")) {
			data.isUsed = j.optString("is_used").equals("1");
		}

		// Unlike the fields above, these two are always assigned, falling back to an empty string
		// when the key is missing.
		data.pkgName = j.optString("pkg_name","");
		data.youtubeThumbnail = j.optString("youtube_thumbnail", "");
		return data;
	}

	/**
	 * Returns a list, empty for empty or malformed input. Each element is turned back into text
	 * and reparsed by valueOf, and because valueOf never returns null, the result has one entry
	 * per array element, in array order.
	 */
	public static ArrayList<SpecialData> specialListOf(String json) {
		ArrayList<SpecialData> temp = new ArrayList<SpecialData>();

		if(TextUtils.isEmpty(json)) {
			return temp;
		}

		JSONArray ary = null;

		try {
			ary = new JSONArray(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if(ary == null) {
			return temp;
		}

		for(int i = 0; i < ary.length(); i++) {
			temp.add(SpecialData.valueOf(ary.optJSONObject(i).toString()));
		}
		return temp;
	}

	public static void showMissionNotification(final Context context, final String message, final String couponIdx) {
		Intent i = new Intent();
		if(!TextUtils.isEmpty(couponIdx)) {
			i.putExtra("link", "mobi://?special_coupon="+couponIdx);
		}
		i.putExtra("notify_id","4");
		i.putExtra("message", message);
		GCMManager.with(context).showNotification(i);
	}
	
	/**
	 * Same as the five-argument form with no success listener.
	 */
	public static void updateMission (final Context context, final String missionType, final String idx, final String state) {
		updateMission(context, missionType, idx, state, null);
	}

	/**
	 * Shows a progress dialog only when context is an Activity, then runs the SpecialDB lookup for
	 * idx, missionType and state on a background SingleTask. On completion it dismisses the dialog
	 * and passes the returned Bundle to ResponseHelper together with listener.
	 */
	public static void updateMission(final Context context, final String missionType, final String idx, final String state, final ResponseHelper.OnSuccessedListener listener) {
		final Dialog fDialog = context instanceof Activity ? MobiUtil.showProgressDialog((Activity)context, "미션 참여 중입니다.") : null;

		new SingleTask<Object, Void, Bundle>(context, true) {
			@Override
			protected Bundle doInBackground(Object... params) {
				return new SpecialDB(context).getPlaySpecialCouponMission(idx, missionType, state);
			}

			@Override
			protected void onPostExecute(Bundle result) {
				// Runs after doInBackground with its Bundle; fDialog is null here whenever context
				// was not an Activity.
				super.onPostExecute(result);
				HaUtil.dismiss(fDialog);
				ResponseHelper.with(context).completed(listener).execute(result);
			}
		}.execute();
	}
}
