/*
 * Shows the user's point history. onCreate finds the views, binds the adapter to a shared list and
 * calls loadCashLog. loadCashLog reads a CashLogListData from CashDB on a background thread behind
 * a progress dialog. When the read ends it fills the banner, the total text, the empty-list text
 * and the rows. onScroll records whether the last row is on screen, and onScrollStateChanged uses
 * that to show a toast when scrolling stops. Entry and exit use slide animations, set in onCreate
 * and in the overridden finish.
 */
package com.ha.mobi;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ha.mobi.adapter.CashLogAdapter;
import com.ha.mobi.data.CashLogData;
import com.ha.mobi.db.CashDB;
import com.ha.mobi.dialog.MobiDialog;
import com.ha.mobi.util.MobiUtil;
import com.ha.mobi.util.ViewUtil;

import java.util.ArrayList;

public class CashLogActivity extends FragmentActivity implements View.OnClickListener, AbsListView.OnScrollListener {

	private static final String TAG = "SavingReportActivity";

	/**
	 * The adapter holds this same list instance, so onPostExecute changes it in place and then
	 * calls notifyDataSetChanged instead of replacing it.
	 */
	private ArrayList<CashLogData> saveReportList = new ArrayList<>();

	private ListView saveReportListView;
	private CashLogAdapter saveReportAdapter;
	private View bannerPane;
	private ImageView faqBanner;
	private TextView totalPoint;

	/**
	 * Written by onScroll and read by onScrollStateChanged when scrolling comes to rest.
	 */
	boolean isLastItemVisible = false;
	/**
	 * Default end-of-list toast text, replaced only when the server result carries a non-empty
	 * scrollEndMsg.
	 */
	private String scrollEndMsg = "마지막 적립 내역입니다.";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before setContentView so the screen slides in from the right while the previous one
		// stays still.
		overridePendingTransition(R.anim.slide_in_right, R.anim.do_nothing);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cash_log);

		saveReportListView = (ListView) findViewById(R.id.saveReportListView);

		saveReportAdapter = new CashLogAdapter(this, saveReportList);
		saveReportListView.setAdapter(saveReportAdapter);
		saveReportListView.setOnScrollListener(this);

		bannerPane = findViewById(R.id.faqBannerPane);
		faqBanner = (ImageView) findViewById(R.id.faqBanner);

		Button button = (Button) findViewById(R.id.backButton);
		button.setOnClickListener(this);

		Button button1 = (Button) findViewById(R.id.exitButton);
		button1.setOnClickListener(this);

		totalPoint = (TextView) findViewById(R.id.totalPoint);

		// Runs last because onPostExecute writes to the views found above.
		loadCashLog();
	}

	private void loadCashLog() {
		new AsyncTask<Void, Void, CashLogData.CashLogListData>() {
			Dialog dialog;

			@Override
			protected void onPreExecute() {
				// The returned dialog is kept so onPostExecute can dismiss it.
				dialog = MobiUtil.showProgressDialog(CashLogActivity.this, "적립 내역을 불러오는 중입니다.\n" + "잠시만 기다려주세요..." , false);
			}

			@Override
			protected void onPostExecute(final CashLogData.CashLogListData result) {
				// The dialog is dismissed before the canPostExecute check so it closes even when
				// the rest is skipped; an IllegalArgumentException from a window that is already
				// gone is ignored.
				if (dialog != null && dialog.isShowing()) {
					try {
						dialog.dismiss();
					} catch (IllegalArgumentException ignore) {
					}
				}
				if (MobiUtil.canPostExecute(CashLogActivity.this) == false) {
					return;
				}

				// A null result means the read failed, so a message is shown and closing it
				// finishes the activity.
				if(result == null) {
					MobiDialog.show(CashLogActivity.this, "서버 연결이 원활하지 않습니다.\n"
							+ "잠시 후에 다시 시도해주세요.")
							.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialogInterface) {
									finish();
								}
							});
					return;
				}

				if (!TextUtils.isEmpty(result.bannerImg)) {
					bannerPane.setVisibility(View.VISIBLE);
					Glide.with(CashLogActivity.this).load(result.bannerImg).into(faqBanner);
				} else {
					bannerPane.setVisibility(View.GONE);
				}

				// The click effect is applied in every case, but the banner only responds to taps
				// when a bannerUrl was supplied.
				ViewUtil.setClickEffect(faqBanner, false, false);
				if(!TextUtils.isEmpty(result.bannerUrl)) {
					faqBanner.setEnabled(true);
					faqBanner.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							MobiUtil.openUrl(CashLogActivity.this, result.bannerUrl);
						}
					});
				} else {
					faqBanner.setEnabled(false);
				}

				if(!TextUtils.isEmpty(result.totalPointMsg)) {
					totalPoint.setVisibility(View.VISIBLE);
					totalPoint.setText(ViewUtil.fromHtml(result.totalPointMsg));
				} else {
					totalPoint.setVisibility(View.GONE);
				}
				if(!TextUtils.isEmpty(result.scrollEndMsg)) {
					scrollEndMsg = result.scrollEndMsg;
				}

				// 데이터 초기화
				saveReportList.clear();

				TextView emptyView = (TextView) findViewById(R.id.emptyView);
				// Once bound, the ListView shows emptyView whenever the adapter has no rows;
				// without an emptyMsg the layout's own text stays.
				saveReportListView.setEmptyView(emptyView);

				if(!TextUtils.isEmpty(result.emptyMsg)) {
					emptyView.setText(ViewUtil.fromHtml(result.emptyMsg));
				}

				if (result.cashLogList != null) {
					for (int i = 0; i < result.cashLogList.size(); i++) {
						saveReportList.add(result.cashLogList.get(i));
					}
					saveReportAdapter.notifyDataSetChanged();
				}
			}

			@Override
			protected CashLogData.CashLogListData doInBackground(Void... params) {
				// Runs off the main thread and uses the application context, so the database
				// object does not keep this activity alive.
				return new CashDB(getApplicationContext()).getCashLogList();
			}

		}.execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		// Both the back and exit buttons just close the screen.
		switch (v.getId()) {
		case R.id.backButton:
		case R.id.exitButton:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 화면이 멈추고 마지막 아답터 아이템을 보여주고 있으면
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			Log.d(TAG, "isLastItemvisible : " + isLastItemVisible);
			// The toast fires only once scrolling has stopped, so a fling past the end shows it
			// once rather than on every onScroll call.
			if (isLastItemVisible && !TextUtils.isEmpty(scrollEndMsg)) {
				// 마지막 아이템입니다.
				Toast.makeText(this, scrollEndMsg, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 스크롤하여 보고 있는 마지막 아이템이 전체 아이템 갯수에 포함되며녀서, 전체 아이템이 0보다 크고.
		if (saveReportList == null) {
			isLastItemVisible = false;
		} else {
			// Example: totalItemCount 10, firstVisibleItem 6 and visibleItemCount 4 give 10 >= 10,
			// so true; an empty list gives false because totalItemCount is 0.
			isLastItemVisible = (totalItemCount > 0) && (firstVisibleItem + visibleItemCount >= totalItemCount);
		}
	}

	@Override
	public void finish() {
		// Every close path (buttons, the error dialog, system back) goes through here, so each
		// gets the slide-out animation.
		super.finish();
		overridePendingTransition(R.anim.do_nothing, R.anim.slide_out_left);
	}

	public static void start(Activity activity, int remainPoint) {
		Intent intent = new Intent(activity, CashLogActivity.class);
		// FLAG_ACTIVITY_NEW_TASK is set, and remainPoint travels under the "totalPoint" extra.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("totalPoint", remainPoint);
		activity.startActivity(intent);
	}

}
