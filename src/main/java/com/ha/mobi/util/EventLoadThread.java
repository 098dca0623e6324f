/*
 * Builds the intro and event banner lists and publishes them as JSON strings in static
 * MobiApplication fields. Intro banners are read from BannerDB and filtered with a per-banner
 * SharedPreferences rule that hides a banner for the rest of the day once its "use" flag is false.
 * When PublicDB reports a function enabled, an extra entry passes through the same rule and is
 * inserted at the position the server gives. run() passes runInForeground to
 * MobiUtil.runInBackground; calling runInForeground directly does the same work on the current
 * thread.
 */
package com.ha.mobi.util;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

import com.ha.mobi.MobiApplication;
import com.ha.mobi.data.BannerData;
import com.ha.mobi.data.DBResultData;
import com.ha.mobi.data.MobiData;
import com.ha.mobi.db.BannerDB;
import com.ha.mobi.db.PublicDB;

import java.util.ArrayList;
import java.util.Date;

public class EventLoadThread extends Thread {
	private Activity context;
	/**
	 * Set at the start of each load and used only in the debug timing logs.
	 */
	private long startTime;

	public EventLoadThread(Activity activity) {
		this.context = activity;
	}

	public void runInForeground() {
		MobiUtil.initStrictMode();

		startTime = System.currentTimeMillis();

		if (MobiData.DEBUG) {
			Log.d("EventLoadThread", "이벤트 로드 시작");
		}

		// BannerData 로드
		ArrayList<BannerData> BannerDataList = new BannerDB(context)
				.loadBannerList("mobi_event_intro");
		for (int i = 0; i < BannerDataList.size(); i++) {
			SharedPreferences setting2;

			// Each banner has its own preferences file named "intro" plus its idx.
			setting2 = context.getSharedPreferences("intro"
					+ BannerDataList.get(i).idx, Activity.MODE_PRIVATE);

			SharedPreferences.Editor edit = setting2.edit();

			boolean use = setting2.getBoolean("use", true);

			// A false "use" hides the banner only while the stored "today" equals the current
			// yyyy-MM-dd date. A missing date (the "null" default) or an earlier one resets "use"
			// to true and commits it.
			if (use == false) {
				String today = setting2.getString("today", "null");

				if (today.equals("null")) {
					use = true;
					edit.putBoolean("use", true);
					edit.commit();
				} else {
					Date nowDate = new Date(System.currentTimeMillis());

					today = TextUtil.parseDateToString(nowDate, "yyyy-MM-dd");

					String check = setting2.getString("today", "null");

					if (today.equals(check)) {
						use = false;
					} else {
						use = true;
						edit.putBoolean("use", true);
						edit.commit();
					}
				}
			}

			if (use == false) {
				// Removal shifts later banners left by one, so i is decremented to revisit the
				// same index next pass.
				BannerDataList.remove(i);

				i--;
			}
		}
		
		// mocoplex introAD
		DBResultData dBResultData = new PublicDB(context).isEnableFunction("intro_mocoplex");
		// resultCode is reused below as the insertion index for the extra entry.
		if(dBResultData.result == true){					
			Log.i("EventLoadThread", "intro mocoplex on");			
			//AD index 가 BannerDataList 크기 이상이면 맨 마지막에 BannerData 추가
			BannerData temp = new BannerData();
			// idx "-444" gives this entry the preferences file "intro-444", so it follows the same
			// daily hide rule as real banners.
			temp.idx = "-444";
			SharedPreferences setting2 = context.getSharedPreferences("intro" + temp.idx, Activity.MODE_PRIVATE);
			SharedPreferences.Editor edit = setting2.edit();
			boolean use = setting2.getBoolean("use", true);
			if (use == false) {
				String today = setting2.getString("today", "null");
				if (today.equals("null")) {
					use = true;
					edit.putBoolean("use", true);
					edit.commit();
				} else {
					Date nowDate = new Date(System.currentTimeMillis());
					today = TextUtil.parseDateToString(nowDate, "yyyy-MM-dd");
					String check = setting2.getString("today", "null");
					if (today.equals(check)) {
						use = false;
					} else {
						use = true;
						edit.putBoolean("use", true);
						edit.commit();
					}
				}
			}
			if (use == true) {
				// The entry is inserted at resultCode when the list is longer than that, otherwise
				// appended; with 3 banners, resultCode 1 puts it second and resultCode 3 puts it
				// last.
				if(BannerDataList.size() > dBResultData.resultCode) {
					BannerDataList.add(dBResultData.resultCode, temp);
				} else{
					BannerDataList.add(temp);
				}
			}
		}else{
			Log.e("EventLoadThread", "intro mocoplex off");
		}
		
		// ArrayList -> Json String
		MobiApplication.IntroBannerJson = BannerData
				.bannerDataListToJsonString(BannerDataList);

		if (MobiData.DEBUG) {
			Log.d("EventLoadThread", "인트로 배너 로드 Time : "
					+ (System.currentTimeMillis() - startTime));
		}

		// BannerData 로드
		ArrayList<BannerData> EventDataList = new BannerDB(context)
				.loadBannerList("mobi_event");

		// ArrayList -> Json String
		MobiApplication.PartiBannerJson = BannerData
				.bannerDataListToJsonString(EventDataList);

		if (MobiData.DEBUG) {
			Log.d("EventLoadThread", "사전등록 & 종료 배너 로드 Time : "
					+ (System.currentTimeMillis() - startTime));
		}
	}

	@Override
	public void run() {
		MobiUtil.runInBackground(new Runnable() {

			@Override
			public void run() {
				runInForeground();
			}
		});
	}
}
