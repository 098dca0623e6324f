/*
 * Turns board post JSON into BoardData objects, one at a time or from an array. A field is set
 * only when its key is present, so absent keys keep the defaults: type -1, viewId "", auth and
 * admin false, other numbers 0 and other strings null. Unparseable input gives a default object or
 * an empty list instead of null.
 */
package com.ha.mobi.data;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BoardData implements Serializable
{
	/**
	 * Codes for the type field; a post whose JSON has no type keeps -1, which matches none of
	 * them.
	 */
	public static final int TYPE_COMPLETE = 0;
	public static final int TYPE_GET = 1;
	public static final int TYPE_GIVE = 2;
	public int idx;
	public String userid;
	public String subject;
	public int type = -1;
	public String coupon;
	public String contents;
	public String regDate;
	public String viewId = "";
	public String nickname;
	public int replyCount;
	public int count;
	public int listPerPage;
	public String gcmId;
	public boolean auth = false;
	public int viewReplyIdx = 0;
	public boolean admin = false;

	/**
	 * optInt gives 0 when a key is present but not numeric, so "idx":"abc" sets idx to 0 while
	 * "idx":"12" sets 12.
	 */
	public static BoardData valueOf(String jsonString)
	{
		BoardData data = new BoardData();
		if (TextUtils.isEmpty(jsonString)) return data;
		JSONObject jsonObject = null;
		try
		{
			jsonObject = new JSONObject(jsonString);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		if (jsonObject == null) return data;
		if (jsonObject.has("idx")) data.idx = jsonObject.optInt("idx");
		if (jsonObject.has("userid")) data.userid = jsonObject.optString("userid");
		if (jsonObject.has("subject")) data.subject = jsonObject.optString("subject");
		if (jsonObject.has("type")) data.type = jsonObject.optInt("type");
		if (jsonObject.has("coupon")) data.coupon = jsonObject.optString("coupon");
		if (jsonObject.has("contents")) data.contents = jsonObject.optString("contents");
		if (jsonObject.has("reg_date")) data.regDate = jsonObject.optString("reg_date");
		if (jsonObject.has("viewid")) data.viewId = jsonObject.optString("viewid");
		if (jsonObject.has("usernick")) data.nickname = jsonObject.optString("usernick");
		if (jsonObject.has("reply_count")) data.replyCount = jsonObject.optInt("reply_count");
		if (jsonObject.has("count")) data.count = jsonObject.optInt("count");
		if (jsonObject.has("list_per_page")) data.listPerPage = jsonObject.optInt("list_per_page");
		if (jsonObject.has("gcmid")) data.gcmId = jsonObject.optString("gcmid");
		// auth and admin become true only when the value reads as "1", so either the string "1" or
		// the number 1 counts; any other value leaves them false.
		if (jsonObject.has("hpno_auth")) data.auth = jsonObject.optString("hpno_auth").equals("1");
		if (jsonObject.has("view_reply_idx")) data.viewReplyIdx = jsonObject.optInt("view_reply_idx");
		if (jsonObject.has("admin")) data.admin = jsonObject.optString("admin").equals("1");
		return data;
	}

	/**
	 * Array elements that are not objects are skipped; each object is turned back into a string
	 * and parsed by valueOf.
	 */
	public static ArrayList<BoardData> listOf(String jsonString)
	{
		ArrayList<BoardData> list = new ArrayList<BoardData>();
		if (TextUtils.isEmpty(jsonString)) return list;
		JSONArray jsonArray = null;
		try
		{
			jsonArray = new JSONArray(jsonString);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		if (jsonArray == null) return list;
		for (int i = 0; i < jsonArray.length(); i++)
		{
			if (jsonArray.optJSONObject(i) != null)
				list.add(valueOf(jsonArray.optJSONObject(i).toString()));
		}
		return list;
	}
}
