/*
 * Parses banner records from JSON object or array strings, writes a list back to a JSON array, and
 * binds a banner image to an ImageView through Glide. setImageViewByBannerData shows an optional
 * progress view, loads img_url, hides the progress view on either outcome, and, only when
 * event_url is non-empty, sets a click handler that opens the URL and records the click in
 * BannerDB on a background thread. valueOf and listOf never return null: empty or unparseable
 * input gives an empty object or list. toJson writes the same keys valueOf reads, so a list
 * survives a round trip.
 */
package com.ha.mobi.data;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ha.mobi.AppConfig;
import com.ha.mobi.db.BannerDB;
import com.ha.mobi.util.MobiUtil;
import com.ha.util.ViewUtil;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BannerData implements Serializable
{
	private static final long serialVersionUID = 1L;
	private static final String TAG = "BannerData";
	public String idx;
	public String subject;
	public String img_url;
	public String event_url;
	public boolean visible;
	public String background;
	public String emptyMsg;
	public String divider;
	public int dividerHeight;

	public static void setImageViewByBannerData(ImageView imageView, final BannerData data, final String tableName, final View progress)
	{
		// These guards return before the progress view is touched, so a view that cannot post
		// work, a null banner or an empty img_url leaves both the image and the progress view
		// unchanged.
		if (!MobiUtil.canPostExecute(imageView)) return;
		if (data == null) return;
		if (TextUtils.isEmpty(data.img_url)) return;

		if (progress != null)
		{
			progress.setVisibility(View.VISIBLE);
		}

		// The same context serves Glide, the URL opening and the BannerDB write in the click
		// handler.
		final Context context = imageView.getContext();
		Glide.with(context)
			.load(data.img_url)
			.listener(new RequestListener<Drawable>() {
				@Override
				public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
					if (progress != null)
					{
						progress.setVisibility(View.GONE);
					}
					// Returning false lets Glide carry on with its own failure handling; no click
					// listener is set, so a failed banner is not clickable.
					return false;
				}

				@Override
				public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
					if (progress != null)
					{
						progress.setVisibility(View.GONE);
					}
					// With no event_url the drawable is left for Glide to set and no click
					// listener or click effect is added.
					if (TextUtils.isEmpty(data.event_url)) return false;

					imageView.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							Log.e(TAG, "banner click");
							if (TextUtils.isEmpty(data.event_url))
								return;

							// Ext Link는 구글플레이 전용
							if (AppConfig.APP_STORE != "GOOGLE_PLAY" && (data.event_url.startsWith("https://play.google.com/") || data.event_url.startsWith("market://")))
								return;

							Log.e(TAG, "banner url : " + data.event_url);
							MobiUtil.open(context, data.event_url);
							// The click is recorded after the URL is opened, off the UI thread, in
							// the table named by the caller's tableName.
							MobiUtil.runInBackground(new Runnable()
							{
								@Override
								public void run()
								{
									new BannerDB(context).clickBanner(data.idx, tableName);
								}
							});
						}
					});
					imageView.setImageDrawable(resource);
					ViewUtil.setClickEffect(imageView);
					return false;
				}
			})
			.into(imageView)
		;
	}

	/**
	 * Both "url" and "event_url" fill event_url, and event_url wins because it is read second:
	 * {"url":"a","event_url":"b"} gives event_url "b".
	 */
	public static BannerData valueOf(String jsonString)
	{
		BannerData data = new BannerData();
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
		// If one getString throws, later keys in this block stay unset, but the opt reads below
		// still run.
		try
		{
			if (jsonObject.has("idx")) data.idx = jsonObject.getString("idx");
			if (jsonObject.has("subject")) data.subject = jsonObject.getString("subject");
			if (jsonObject.has("url")) data.event_url = jsonObject.getString("url");
			if (jsonObject.has("event_url")) data.event_url = jsonObject.getString("event_url");
			if (jsonObject.has("img_url")) data.img_url = jsonObject.getString("img_url");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		// visible is true only when state reads as "1"; a missing state, "0" or anything else
		// leaves it false.
		data.visible = jsonObject.optString("state", "").equals("1");
		data.background = jsonObject.optString("background", "");
		data.emptyMsg = jsonObject.optString("empty_msg", "");
		data.divider = jsonObject.optString("divider", "");
		// A missing or non-numeric divider_height gives 0.
		data.dividerHeight = jsonObject.optInt("divider_height", 0);
		return data;
	}

	/**
	 * Array elements that are not JSON objects are skipped; each object is turned back into a
	 * string and parsed by valueOf, so an array of three objects and one number gives three
	 * entries.
	 */
	public static ArrayList<BannerData> listOf(String jsonString)
	{
		ArrayList<BannerData> list = new ArrayList<BannerData>();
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

	/**
	 * A null or empty list gives an empty string rather than "[]", which listOf reads back as an
	 * empty list.
	 */
	public static String toJson(ArrayList<BannerData> list)
	{
		if (list == null) return "";
		if (list.size() == 0) return "";
		JSONArray array = new JSONArray();
		JSONObject jObject = new JSONObject();
		for (int i =0; i < list.size(); i++)
		{
			JSONObject object = new JSONObject();
			BannerData b = list.get(i);
			try
			{
				if (b.idx != null) object.put("idx", b.idx);
				if (b.subject != null) object.put("subject", b.subject);
				if (b.img_url != null) object.put("img_url", b.img_url);
				if (b.event_url != null) object.put("event_url", b.event_url);
				// state is always written, while null fields, empty strings and a non-positive
				// dividerHeight are left out; valueOf reads those back as null, "" and 0.
				object.put("state", b.visible ? "1" : "0");
				if (!TextUtils.isEmpty(b.background)) object.put("background", b.background);
				if (!TextUtils.isEmpty(b.emptyMsg)) object.put("empty_msg", b.emptyMsg);
				if (!TextUtils.isEmpty(b.divider)) object.put("divider", b.divider);
				if (b.dividerHeight > 0) object.put("divider_height", b.dividerHeight);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			// Each banner adds one entry even if a put failed, so the array length matches the
			// list size.
			array.put(object);
		}
		return array.toString();
	}
}
