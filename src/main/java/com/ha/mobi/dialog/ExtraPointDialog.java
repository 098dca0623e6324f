/*
 * Shows the user's remaining point balance, with buttons that open offer walls, ad screens or the
 * cash log. Two display texts come from a static cache that loadData fills from the
 * "extra_point_dialog" bundle, and clear empties it. If the cache is still empty when a dialog is
 * built, the layout's own texts stay. Each new dialog fetches the balance from CashDB in the
 * background, and a progress view is shown until that fetch returns.
 */
package com.ha.mobi.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.ha.mobi.R;
import com.ha.mobi.activity.CashLogActivity;
import com.ha.mobi.data.CashUserData;
import com.ha.mobi.db.CashDB;
import com.ha.mobi.db.PublicDB;
import com.ha.mobi.util.MobiUtil;
import com.ha.util.TextUtil;
import com.ha.util.ViewUtil;

public class ExtraPointDialog extends Dialog implements View.OnClickListener {

	/**
	 * Set from the fetched balance, and left at 0 when the fetch returns null.
	 */
	private int remainPoint = 0;

	private Activity mActivity;

	/**
	 * Static, so the value is shared by every instance and kept across dialogs until clear runs.
	 */
	private static String extraPointMsg;
	private static String myPointText;

	private ExtraPointDialog(Activity activity) {
		super(activity);
		mActivity = activity;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.dialog_extra_point);
		init();
	}

	private void init() {
		findViewById(R.id.rootView).setOnClickListener(this);

		// A null or empty cached message leaves the layout's default text and typeface in place.
		if (!TextUtils.isEmpty(extraPointMsg)) {
			TextView msg = (TextView) findViewById(R.id.msg);
			msg.setTypeface(Typeface.DEFAULT);
			msg.setText(ViewUtil.fromHtmlWithImage(getContext(), extraPointMsg, msg));
		}

		if (!TextUtils.isEmpty(myPointText)) {
			TextView myPointLabel = (TextView) findViewById(R.id.myPointLabel);
			myPointLabel.setTypeface(Typeface.DEFAULT);
			myPointLabel.setText(ViewUtil.fromHtml(myPointText));
		}

		findViewById(R.id.myPointButton).setOnClickListener(this);

		View blueButton = findViewById(R.id.blueButton);
		blueButton.setOnClickListener(this);
		ViewUtil.setClickEffect(blueButton);

		View redButton = findViewById(R.id.redButton);
		redButton.setOnClickListener(this);
		ViewUtil.setClickEffect(redButton);

		View greenButton = findViewById(R.id.greenButton);
		greenButton.setOnClickListener(this);
		ViewUtil.setClickEffect(greenButton);

		View purpleButton = findViewById(R.id.purpleButton);
		purpleButton.setOnClickListener(this);
		ViewUtil.setClickEffect(purpleButton);

		// The progress view shows and the point text hides until the task finishes. onPostExecute
		// swaps them back whether or not the fetch succeeded.
		final View progress = findViewById(R.id.progress);
		progress.setVisibility(View.VISIBLE);

		final TextView point = (TextView) findViewById(R.id.point);
		point.setVisibility(View.GONE);

		MobiUtil.parallelExecuteAsyncTask(new AsyncTask<Object, Void, CashUserData>() {
			@Override
			protected CashUserData doInBackground(Object... params) {
				return new CashDB(getContext()).getCashUserDate();
			}

			@Override
			protected void onPostExecute(CashUserData result) {
				super.onPostExecute(result);
				progress.setVisibility(View.GONE);
				point.setVisibility(View.VISIBLE);
				// A null result shows "0P" and a toast instead of a balance.
				if (result == null) {
					point.setText("0P");
					Toast.makeText(mActivity, "포인트를 불러오는 중 오류가 발생했습니다.", Toast.LENGTH_SHORT).show();
				} else {
					remainPoint = result.remainPoint;
					point.setText(TextUtil.numberFormat(remainPoint) + "P");
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		// Every click closes the dialog first, then runs its action. A tap on the root view has no
		// case below, so it only closes.
		dismiss();

		switch (v.getId()) {
		case R.id.blueButton:
			MobiUtil.showOfferwall(mActivity, 0);
			break;
		case R.id.redButton:
			MobiUtil.showOfferwall(mActivity, 1);
			break;
		case R.id.greenButton:
			MobiUtil.showAdWall(mActivity);
			break;
		case R.id.purpleButton:
			MobiUtil.showAdPlay(mActivity);
			break;
		case R.id.myPointButton:
			CashLogActivity.start(mActivity);
			break;
		default:
			break;
		}
	}

	public static void show(Activity activity) {
		new ExtraPointDialog(activity).show();
	}

	public static void loadData(final Context context) {
		// Fetches only when both cached texts are null. A reply lacking both keys leaves them
		// null, so a later call fetches again.
		if (null == extraPointMsg && null == myPointText) {
			MobiUtil.parallelExecuteAsyncTask(new AsyncTask<Object, Void, Bundle>() {
				@Override
				protected Bundle doInBackground(Object... params) {
					return new PublicDB(context).getBundle("extra_point_dialog");
				}

				@Override
				protected void onPostExecute(Bundle result) {
					super.onPostExecute(result);
					// A null reply leaves the cache unchanged, so the next loadData retries.
					if (result == null) {
						return;
					} else {
						extraPointMsg = result.getString("extra_point_msg");
						myPointText = result.getString("my_point_text");
					}
				}
			});
		}
	}

	/**
	 * After this, the next loadData call fetches fresh texts, and dialogs built before that fetch
	 * completes use the layout defaults.
	 */
	public static void clear() {
		extraPointMsg = null;
		myPointText = null;
	}

}
