/*
 * Builds chat-session objects from server JSON and routes incoming chat pushes. valueOf reads one
 * session together with its message log, while listOf reads a bare array of session summaries that
 * carry no log. onReceiveChatting first runs reload hooks held in static fields of other screens.
 * It then sends the push to at most one of a popup, the open chat screen's listener or the local
 * store, and its result depends on the chatting_push_enable preference.
 */
package com.ha.mobi.data;

import android.content.Context;
import android.text.TextUtils;

import com.ha.mobi.activity.ChattingActivity;
import com.ha.mobi.activity.ChattingPopupActivity;
import com.ha.mobi.activity.MyChattingActivity;
import com.ha.mobi.activity.NewSettingActivity;
import com.ha.util.PreferenceUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChattingData {

	public static final int STATE_REQUEST = 0;
	public static final int STATE_ACCEPT = 1;
	public static final int STATE_DENY = 2;
	public static final int STATE_BLOCK = 3;
	public static final int STATE_EXIT = 4;
	/**
	 * STATE_CHATTING is -1, outside the 0..4 request lifecycle states, and it is the only state
	 * that affects the return value of onReceiveChatting.
	 */
	public static final int STATE_CHATTING = -1;

	public String usernick;
	public String userid;
	public String targetUserid;
	public String msg;
	public String inviteMsg;
	public String enterMsg;
	public String regdate;
	public boolean isEnable = true;
	/**
	 * -999 matches none of the STATE_ constants, so it shows that no state key was parsed.
	 */
	public int state = -999;

	public ArrayList<ChattingMessageData> chattingList = new ArrayList<ChattingMessageData>();

	public ChattingData() {
		super();
	}

	/**
	 * Empty or unparsable text yields a default instance (isEnable true, state -999, empty log),
	 * not null; each field is set only when its key is present.
	 */
	public static ChattingData valueOf(String json) {
		ChattingData data = new ChattingData();

		if (TextUtils.isEmpty(json)) {
			return data;
		}

		JSONObject obj = null;
		try {
			obj = new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (obj == null) {
			return data;
		}
		if (obj.has("enable")) {
			// Only the exact string "1" enables; "0", "true" or any other value turns isEnable
			// off.
			data.isEnable = obj.optString("enable").equals("1");
		}

		if (obj.has("userid")) {
			data.userid = obj.optString("userid");
		}
		if (obj.has("target_userid")) {
			data.targetUserid = obj.optString("target_userid");
		}

		if (obj.has("msg")) {
			data.msg = obj.optString("msg");
		}
		if (obj.has("invite_msg")) {
			data.inviteMsg = obj.optString("invite_msg");
		}
		if (obj.has("enter_msg")) {
			data.enterMsg = obj.optString("enter_msg");
		}
		if (obj.has("state")) {
			data.state = obj.optInt("state");
		}
		if (obj.has("reg_date")) {
			data.regdate = obj.optString("reg_date");
		}

		// obj is reused for each log item below; a missing or non-array chatting_log leaves
		// chattingList empty, and non-object items are skipped.
		JSONArray array = obj.optJSONArray("chatting_log");

		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				obj = array.optJSONObject(i);
				if (obj != null) {
					ChattingMessageData msgData = new ChattingMessageData();

					if (obj.has("userid")) {
						msgData.userid = obj.optString("userid");
					}
					if (obj.has("usernick")) {
						msgData.usernick = obj.optString("usernick");
					}
					if (obj.has("target_userid")) {
						msgData.targetUserid = obj.optString("target_userid");
					}
					if (obj.has("contents")) {
						msgData.contents = obj.optString("contents");
					}
					if (obj.has("reg_date")) {
						msgData.regdate = obj.optString("reg_date");
					}
					if (obj.has("type")) {
						msgData.type = obj.optInt("type");
					}

					data.chattingList.add(msgData);
				}
			}
		}

		return data;
	}

	/**
	 * 1:1채팅 요청/수락/거부, 차단된 유저 List<ChattingData>를 생성 한다.
	 */
	public static ArrayList<ChattingData> listOf(String json) {
		// Here the top-level JSON is an array, and entries get no log or enable flag; empty or
		// unparsable input returns an empty list.
		ArrayList<ChattingData> list = new ArrayList<ChattingData>();
		if (TextUtils.isEmpty(json)) {
			return list;
		}

		JSONObject obj = null;
		JSONArray array = null;

		try {
			array = new JSONArray(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (array == null) {
			return list;
		}

		for (int i = 0; i < array.length(); i++) {
			obj = array.optJSONObject(i);
			if (obj == null) {
				continue;
			}

			ChattingData data = new ChattingData();
			if (obj.has("userid")) {
				data.userid = obj.optString("userid");
			}
			if (obj.has("target_userid")) {
				data.targetUserid = obj.optString("target_userid");
			}
			if (obj.has("usernick")) {
				data.usernick = obj.optString("usernick");
			}
			if (obj.has("msg")) {
				data.msg = obj.optString("msg");
			}
			if (obj.has("state")) {
				data.state = obj.optInt("state");
			}
			if (obj.has("reg_date")) {
				data.regdate = obj.optString("reg_date");
			}

			list.add(data);
		}

		return list;
	}

	/**
	 * 채팅메세지 수신처리. 푸시 데이터를 받아 채팅 상태에 따라 액티비티를 띄운다
	 */
	public static boolean onReceiveChatting(Context context, MobiNotificationData mobiPushData) {
		// Only pushes whose type is exactly "chatting" are handled; anything else returns false
		// with no side effects.
		if (mobiPushData == null || TextUtils.isEmpty(mobiPushData.type) || !mobiPushData.type.equals("chatting")) {
			return false;
		}
		
		boolean isPush = PreferenceUtil.with(context).get("chatting_push_enable", true);

		// Both reload hooks run for every chatting push, before and regardless of the branch
		// below.
		if (MyChattingActivity.reloadAction != null) {
			MyChattingActivity.reloadAction.run();
		}

		if (NewSettingActivity.nowChattingReload != null) {
			NewSettingActivity.nowChattingReload.run();
		}

		// The branches exclude each other: a request (state 0) with push on opens the popup even
		// while a chat screen listens; otherwise a set listener gets it; otherwise it is stored
		// unless it is a deny or block. For example, state 2 with no listener is neither shown nor
		// stored.
		if (mobiPushData.state == 0 && isPush) {
			ChattingPopupActivity.showPopup(context, mobiPushData.sendUserid, mobiPushData.sendUsernick, mobiPushData.title, mobiPushData.message, false);
		} else if (ChattingActivity.mListener != null) {
			ChattingActivity.mListener.onRecieve(mobiPushData.sendUserid, mobiPushData.sendUsernick, mobiPushData.message, mobiPushData.sendDate,
					mobiPushData.state);
		} else if (mobiPushData.state != ChattingData.STATE_DENY && mobiPushData.state != ChattingData.STATE_BLOCK) {
			ChattingActivity.addChattingToDB(context, mobiPushData.sendUserid, mobiPushData.sendUsernick, mobiPushData.message, mobiPushData.sendDate, mobiPushData.state);
		}
		
		// True for a STATE_CHATTING push while a listener is set, else true only when push is off;
		// e.g. state 1, push on, no listener gives false.
		if (mobiPushData.state == ChattingData.STATE_CHATTING && ChattingActivity.mListener != null) {
			return true;
		}

		return !isPush;
	}
}
