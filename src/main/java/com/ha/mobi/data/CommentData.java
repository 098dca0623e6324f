/*
 * Turns server JSON into comment records: listOf hands the text of each non-empty array element to
 * valueOf, which reads a fixed set of keys into the public fields. Unparsable input gives an empty
 * list or a default record rather than an exception.
 */
package com.ha.mobi.data;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentData {

	public int idx;
	public String userid;
	public String nickname;
	public String regDate;
	public String contents;
	public String gcmId;
	public int lockState;
	public int parentIdx;
	public boolean auth = false;
	/** true : 자기가 쓴 글에 대댓글 */
	public boolean isMyReply;
	/** 무권한이면서 무시글 */
	public boolean isNoSecret;
	/** true : 인증글 확인함 */
	public boolean shownApprove;
	/** true : 인증글임 */
	public boolean isApprove = false;
	/** true : 삭제됨 */
	public boolean del = false;
	/** true : 운영자임 */
	public boolean admin = false;
	public int listIndex;
	public String bcode;

	public static CommentData valueOf(String json) {
		CommentData data = new CommentData();
		JSONObject j = null;
		try {
			j = new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (j == null) {
			return data;
		}

		// Keys are read without has checks, so a missing string key becomes "" and a missing
		// number 0; flags are true only for the exact string "1". isMyReply, isNoSecret,
		// shownApprove, isApprove, listIndex and bcode are never set here.
		data.idx = j.optInt("idx");
		data.userid = j.optString("userid");
		data.nickname = j.optString("usernick");
		data.contents = j.optString("contents");
		data.regDate = j.optString("reg_date");
		data.lockState = j.optInt("lock_state");
		data.gcmId = j.optString("gcmid");
		data.auth = j.optString("hpno_auth").equals("1");
		data.parentIdx = j.optInt("parent_idx");
		data.del = j.optString("del").equals("1");
		data.admin = j.optString("admin").equals("1");

		return data;
	}

	public static ArrayList<CommentData> listOf(String json) {
		ArrayList<CommentData> list = new ArrayList<CommentData>();

		JSONArray j = null;
		try {
			j = new JSONArray(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (j == null) {
			return list;
		}

		for (int i = 0; i < j.length(); i++) {
			// Elements whose string form is empty are skipped; the rest are parsed again from
			// their text.
			if (!TextUtils.isEmpty(j.optString(i))) {
				list.add(valueOf(j.optString(i)));
			}
		}

		return list;
	}
}
