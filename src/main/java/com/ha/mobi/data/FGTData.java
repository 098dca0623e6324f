/*
 * Models a game test recruitment entry (FGT or CBT) parsed from server JSON and drives its join
 * and survey buttons. valueOf and listOf fill the fields, and setByFGTState maps joinState and
 * surveyState to each button's color, text, enabled flag and click action. joinFGT and surveyFGT
 * open the info or survey URL after a server function check. onActivityResult sends the join or
 * survey completion for the returned idx in a background task, writes the server's new states and
 * texts back into the same FGTData, then runs reloadAction.
 */
package com.ha.mobi.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.ha.mobi.R;
import com.ha.mobi.db.FGTDB;
import com.ha.mobi.db.PublicDB;
import com.ha.mobi.util.MobiUtil;
import com.ha.mobi.util.ProgressDialogTask;
import com.ha.util.BundleUtil;
import com.ha.util.HaUtil;
import com.ha.util.ResponseHelper;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FGTData implements Serializable {

	public static final String TYPE_FGT = "FGT";
	public static final String TYPE_CBT = "CBT";

	public static final int JOIN_STATE_ENABLE = 0;
	public static final int JOIN_STATE_ING = 1;
	public static final int JOIN_STATE_DOWNLOAD = 2;
	public static final int JOIN_STATE_DISABLE = 3;
	public static final int JOIN_STATE_DISABLE_DIM = 4;

	public static final int SURVEY_STATE_DISABLE = 0;
	public static final int SURVEY_STATE_ENABLE = 1;
	public static final int SURVEY_STATE_COMPLETE = 2;

	/**
	 * 0: 참여불가, 1: 참여가능, 2: 완료
	 */
	public int surveyState;
	/**
	 * 0: 신청가능, 1: 신청중, 2: 다운로드 가능, 3: 신청마감, 4 : 신청미정
	 */
	public int joinState;

	/** cbt / fgt */
	public String type;
	/**
	 * onActivityResult takes the idx from the result Intent, not from this field.
	 */
	public String idx;
	public String title;
	public String gameName;
	public String gameDev;
	public String gameGenre;
	public String gameIntro;
	public String testPrecaution;
	public String gameUrl;
	/** 게임 다운로드 URL 이 없을 때 보여질 메세지 */
	public String downloadUrlEmptyMsg = "다운로드 링크 준비 중입니다.";

	public String benefit;
	public String bannerImg;
	public String iconImg;
	/** 설문조사가 미완료 됬을 때 보여질 메세지 */
	public String surveyDisableMsg = "정해진 미션 진행 후 설문조사를 참여하실 수 있습니다.";
	public String surveyUrl;
	public String infoUrl;
	public String recruitText;
	public String recruitDateText;
	public String testDateText;
	public String joinButtonText;
	public String surveyButtonText;
	public ArrayList<String> imgList = new ArrayList<String>();

	/**
	 * Empty or unparsable text gives an instance with only the two default messages and an empty
	 * image list; otherwise each field is copied only when its key exists, so the default messages
	 * survive unless the JSON overrides them.
	 */
	public static FGTData valueOf(String json) {
		FGTData fgtData = new FGTData();

		if (TextUtils.isEmpty(json)) {
			return fgtData;
		}

		JSONObject jObject = null;

		try {
			jObject = new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (jObject == null) {
			return fgtData;
		}

		if (jObject.has("idx")) {
			fgtData.idx = jObject.optString("idx");
		}

		if (jObject.has("fgt_type")) {
			fgtData.type = jObject.optString("fgt_type");
		}

		if (jObject.has("fgt_title")) {
			fgtData.title = jObject.optString("fgt_title");
		}

		if (jObject.has("fgt_game")) {
			fgtData.gameName = jObject.optString("fgt_game");
		}

		if (jObject.has("fgt_dev")) {
			fgtData.gameDev = jObject.optString("fgt_dev");
		}

		if (jObject.has("fgt_genre")) {
			fgtData.gameGenre = jObject.optString("fgt_genre");
		}

		if (jObject.has("fgt_game_intro")) {
			fgtData.gameIntro = jObject.optString("fgt_game_intro");
		}

		if (jObject.has("fgt_precaution")) {
			fgtData.testPrecaution = jObject.optString("fgt_precaution");
		}

		if (jObject.has("fgt_url")) {
			fgtData.gameUrl = jObject.optString("fgt_url");
		}

		if (jObject.has("fgt_bnf")) {
			fgtData.benefit = jObject.optString("fgt_bnf");
		}

		if (jObject.has("banner_img")) {
			fgtData.bannerImg = jObject.optString("banner_img");
		}

		if (jObject.has("icon_img")) {
			fgtData.iconImg = jObject.optString("icon_img");
		}

		if (jObject.has("srvy_url")) {
			fgtData.surveyUrl = jObject.optString("srvy_url");
		}

		if (jObject.has("img")) {
			if (fgtData.imgList == null) {
				fgtData.imgList = new ArrayList<String>();
			}

			// Images keep server order; a non-array img value adds nothing.
			JSONArray imageArray = jObject.optJSONArray("img");

			if (imageArray != null) {
				for (int i = 0; i < imageArray.length(); i++) {
					fgtData.imgList.add(imageArray.optString(i));
				}
			}
		}

		// infoUrl is read without a has check, so a missing key gives "" rather than null.
		fgtData.infoUrl = jObject.optString("info_url");

		if (jObject.has("recruit_text")) {
			fgtData.recruitText = jObject.optString("recruit_text");
		}

		if (jObject.has("recruit_date")) {
			fgtData.recruitDateText = jObject.optString("recruit_date");
		}

		if (jObject.has("test_date")) {
			fgtData.testDateText = jObject.optString("test_date");
		}

		// A missing join_state leaves 0, which is JOIN_STATE_ENABLE; a missing survey_state
		// likewise leaves SURVEY_STATE_DISABLE.
		if (jObject.has("join_state")) {
			fgtData.joinState = jObject.optInt("join_state");
		}

		if (jObject.has("survey_state")) {
			fgtData.surveyState = jObject.optInt("survey_state");
		}
		
		if (jObject.has("survey_disable_msg")) {
			fgtData.surveyDisableMsg = jObject.optString("survey_disable_msg");
		}
		
		if (jObject.has("join_button_text")) {
			fgtData.joinButtonText = jObject.optString("join_button_text");
		}
		
		if (jObject.has("survey_button_text")) {
			fgtData.surveyButtonText = jObject.optString("survey_button_text");
		}
		
		if (jObject.has("download_url_empty_msg")) {
			fgtData.downloadUrlEmptyMsg = jObject.optString("download_url_empty_msg");
		}

		return fgtData;
	}

	/**
	 * Each array element is turned back into text and parsed again by valueOf, so that method's
	 * per-field rules hold here too.
	 */
	public static ArrayList<FGTData> listOf(String json) {
		ArrayList<FGTData> list = new ArrayList<FGTData>();

		if (TextUtils.isEmpty(json)) {
			return list;
		}

		JSONArray jArray = null;

		try {
			jArray = new JSONArray(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (jArray == null) {
			return list;
		}

		for (int i = 0; i < jArray.length(); i++) {

			JSONObject jObject = jArray.optJSONObject(i);

			FGTData fgtData = FGTData.valueOf(jObject.toString());
			list.add(fgtData);
		}

		return list;
	}

	/**
	 * onActivityResult acts only on these two codes; any other request code returns after the idx
	 * check without a network call.
	 */
	private static final int REQUEST_CODE_JOIN = 222;
	private static final int REQUEST_CODE_SURVAY = 333;

	public static void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity, final FGTData mData, final Runnable reloadAction) {
		// Guards run in order: a non-OK result or a null Intent only logs, while a missing idx
		// also shows a toast; none of them touches mData.
		if (resultCode != Activity.RESULT_OK) {
			Log.e("fgt data", "result not ok");
			return;
		}

		if (data == null) {
			Log.e("fgt data", "data null");
			return;
		}

		final String idx = data.getStringExtra("idx");

		if (TextUtils.isEmpty(idx)) {
			Toast.makeText(activity, "올바르지 않은 데이터입니다.", Toast.LENGTH_SHORT).show();
			return;
		}

		if (requestCode == REQUEST_CODE_JOIN) {
			// doInBackground makes the server call off the main thread; onPostExecute passes the
			// Bundle to ResponseHelper, whose completed callback changes mData only when status is
			// 1.
			ProgressDialogTask<Bundle> joinTask = new ProgressDialogTask<Bundle>(activity, "처리 중입니다...") {
				@Override
				protected Bundle doInBackground(Object... params) {
					return new FGTDB(activity).joinFGT(idx);
				}

				@Override
				protected void onPostExecute(Bundle result) {
					super.onPostExecute(result);

					ResponseHelper.with(activity).completed((context, status, code, bundle) -> {
						if (status == 1) {
							// A missing result_code gives 0, which is JOIN_STATE_ENABLE.
							mData.joinState = BundleUtil.getInt(bundle, "result_code", 0);

							String msg = bundle.getString("data");

							if (!TextUtils.isEmpty(msg)) {
								mData.joinButtonText = msg;
							}

							// reloadAction runs only after mData is updated, and only on status 1.
							reloadAction.run();
						}
					}).execute(result);
				}
			};

			MobiUtil.parallelExecuteAsyncTask(joinTask);
		} else if (requestCode == REQUEST_CODE_SURVAY) {
			ProgressDialogTask<Bundle> completeTask = new ProgressDialogTask<Bundle>(activity, "처리 중입니다...") {
				@Override
				protected Bundle doInBackground(Object... params) {
					return new PublicDB(getContext()).completeSurvey(idx);
				}

				@Override
				protected void onPostExecute(Bundle result) {
					super.onPostExecute(result);

					ResponseHelper.with(activity).completed((context, status, code, bundle) -> {
						if (status == 1) {
							// A missing result_code gives 0, which is SURVEY_STATE_DISABLE.
							mData.surveyState = BundleUtil.getInt(bundle, "result_code", 0);

							String surveyMsg = bundle.getString("data");

							if (!TextUtils.isEmpty(surveyMsg)) {
								mData.surveyButtonText = surveyMsg;
							}

							// -1 is no valid join state, so it marks a missing join_state and
							// leaves mData.joinState unchanged.
							int joinState = BundleUtil.getInt(bundle, "join_state", -1);

							String joinMsg = bundle.getString("join_button_text");

							if (joinState != -1) {
								mData.joinState = joinState;
							}

							if (!TextUtils.isEmpty(joinMsg)) {
								mData.joinButtonText = joinMsg;
							}

							reloadAction.run();
						}
					}).execute(result);
				}
			};

			MobiUtil.parallelExecuteAsyncTask(completeTask);
		}
	}

	/**
	 * Does nothing unless joinState is JOIN_STATE_ENABLE; otherwise the join_fgt function check
	 * runs and, on success, infoUrl opens; mData is not changed here.
	 */
	public static void joinFGT(final Activity activity, final FGTData mData) {
		if (mData.joinState != JOIN_STATE_ENABLE) {
			return;
		}

		MobiUtil.checkFunction(activity, "join_fgt", new ResponseHelper.OnSuccessedListener() {
			@Override
			public void onSuccessed(Context context, int resultCode, Bundle bundle) {
				HaUtil.open(activity, mData.infoUrl);
			}

		});
	}

	/**
	 * Same pattern as joinFGT: only SURVEY_STATE_ENABLE passes, and the survey_fgt check gates
	 * opening surveyUrl.
	 */
	public static void surveyFGT(final Activity activity, final FGTData mData) {
		if (mData.surveyState != SURVEY_STATE_ENABLE) {
			return;
		}

		MobiUtil.checkFunction(activity, "survey_fgt", new ResponseHelper.OnSuccessedListener() {
			@Override
			public void onSuccessed(Context context, int resultCode, Bundle bundle) {
				HaUtil.open(activity, mData.surveyUrl);
			}

		});
	}

	/**
	 * The text is set, the dim layer hidden and the button enabled before the switch, so a reused
	 * button drops its previous state. The ENABLE case sets no click listener and keeps whatever
	 * listener the button already has. A state outside the known values keeps these reset values
	 * and the old background.
	 */
	public static void setByFGTState(final FGTData fgtData, final Activity activity, Button joinButton, Button surveyButton, View layoutDim) {
		joinButton.setText(fgtData.joinButtonText);
		if (layoutDim != null) {
			layoutDim.setVisibility(View.GONE);
		}

		joinButton.setEnabled(true);

		switch (fgtData.joinState) {
			case FGTData.JOIN_STATE_ENABLE:
				joinButton.setBackgroundResource(R.drawable.tester_bt_blue);
				break;
			case FGTData.JOIN_STATE_ING:
				joinButton.setBackgroundResource(R.drawable.tester_bt_red);
				joinButton.setOnClickListener(null);
				joinButton.setEnabled(false);
				break;
			case FGTData.JOIN_STATE_DOWNLOAD:
				joinButton.setBackgroundResource(R.drawable.tester_bt_orange);
				joinButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// gameUrl is read at click time, so a later change to the field takes
						// effect; an empty one shows downloadUrlEmptyMsg instead.
						if (TextUtils.isEmpty(fgtData.gameUrl)) {
							MobiUtil.showDialog(activity, fgtData.downloadUrlEmptyMsg);
						} else {
							MobiUtil.open(activity, fgtData.gameUrl);
						}
					}
				});
				break;
			case FGTData.JOIN_STATE_DISABLE:
				joinButton.setBackgroundResource(R.drawable.tester_bt_gray);
				joinButton.setOnClickListener(null);
				joinButton.setEnabled(false);
				break;
			case FGTData.JOIN_STATE_DISABLE_DIM:
				joinButton.setBackgroundResource(R.drawable.tester_bt_gray);
				joinButton.setOnClickListener(null);
				joinButton.setEnabled(false);
				if (layoutDim != null) {
					layoutDim.setVisibility(View.VISIBLE);
				}
				break;
		}

		// With no survey button, only the join button and dim layer are updated.
		if (surveyButton == null) {
			return;
		}

		surveyButton.setText(fgtData.surveyButtonText);
		surveyButton.setEnabled(true);

		switch (fgtData.surveyState) {
			case FGTData.SURVEY_STATE_DISABLE:
				surveyButton.setBackgroundResource(R.drawable.tester_bt_gray);
				// A disabled survey stays clickable to show surveyDisableMsg, unlike the completed
				// state, which disables the button.
				surveyButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MobiUtil.showDialog(activity, fgtData.surveyDisableMsg);
					}
				});
				break;
			case FGTData.SURVEY_STATE_ENABLE:
				surveyButton.setBackgroundResource(R.drawable.tester_bt_yellow);
				break;
			case FGTData.SURVEY_STATE_COMPLETE:
				surveyButton.setBackgroundResource(R.drawable.tester_bt_gray);
				surveyButton.setOnClickListener(null);
				surveyButton.setEnabled(false);
				break;
		}
	}
}
