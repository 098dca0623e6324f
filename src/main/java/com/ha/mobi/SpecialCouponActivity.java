/*
 * Shows special coupons in pages under two list headers, a banner and a search box. A
 * ListSettingTask reads the full list from CouponDB only when it is empty, filters it by the
 * search text into searchDataList, and appends up to 20 items per run to the static mList that the
 * adapter displays. Scrolling to the end, searching and resuming start a run only while
 * listLoadSingleTask is null, and onPostExecute sets it back to null. After each finished run,
 * actionByIntent may open the detail screen for a coupon index passed in the main tab's intent.
 * Other code can update a coupon value in mList through the static changeState.
 */
package com.ha.mobi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ha.mobi.adapter.SpecialCouponAdapter;
import com.ha.mobi.customview.MatchWidthImageView;
import com.ha.mobi.data.BannerData;
import com.ha.mobi.data.MobiData;
import com.ha.mobi.data.SpecialCouponData;
import com.ha.mobi.db.BannerDB;
import com.ha.mobi.db.CouponDB;
import com.ha.mobi.util.BackHandler;
import com.ha.mobi.util.BannerLoadTask;
import com.ha.mobi.util.CheckFunctionTask;
import com.ha.mobi.util.MobiUtil;

import java.util.ArrayList;

public class SpecialCouponActivity extends Activity implements MobiUtil.OnActivityCalledListener {

	private static final String TAG = "SpecialCouponActivity";

	private ListView mListView = null;
	private SpecialCouponAdapter mAdapter = null;
	/**
	 * Static so that the static changeState can reach the displayed list; initView replaces it
	 * with a new list each time the activity is built.
	 */
	private static ArrayList<SpecialCouponData> mList;
	private EditText searchInput;
	private ImageButton searchButton;
	private View searchView;
	private String searchText;
	private MatchWidthImageView bannerView;
	private static final int LIST_LOAD_LIMIT = 20;
	/**
	 * fullDataList is the complete list from the database and is reused across pages.
	 * searchDataList is the filtered list the task pages through.
	 */
	private ArrayList<SpecialCouponData> fullDataList, searchDataList;
	/**
	 * Non-null while a ListSettingTask run is in flight; used as a guard so scroll, search and
	 * resume do not start a second run.
	 */
	private AsyncTask<Integer, Integer, Void> listLoadSingleTask = null;
	/**
	 * Written by onScroll on every scroll callback and read when scrolling becomes idle.
	 */
	boolean isLastItemVisible = false;

	Handler handler = new Handler();

	private BackHandler backButtonHandler = new BackHandler(this, 5);

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_special_coupon);
		MobiUtil.initStrictMode();
		initView();
	}

	private void initView() {
		mListView = (ListView) findViewById(R.id.listView);
		// Added before the search pane, so the banner sits above the search box in the header
		// order.
		bannerView = new MatchWidthImageView(this, null);
		bannerView.setLayoutParams(new android.widget.AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		mListView.addHeaderView(bannerView);
		initSearchView();
		mList = new ArrayList<SpecialCouponData>();
		mAdapter = new SpecialCouponAdapter(this, mList, 0);
		mAdapter.setOnListButtonClickListener(new onListItemClickListener(mAdapter));
		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// Loads the next page only once scrolling stops, not on each of the many onScroll
				// callbacks.
				if (scrollState == SCROLL_STATE_IDLE) {
					if (isLastItemVisible && listLoadSingleTask == null) {
						listLoadSingleTask = new ListSettingTask();
						listLoadSingleTask.execute();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				int currentListSize = mAdapter == null ? 0 : mAdapter.getCount();
				int fullListSize = fullDataList == null ? 0 : fullDataList.size();
				// totalItemCount includes the two headers. For example, with 20 coupons shown and
				// 45 in fullDataList, totalItemCount is 22, and firstVisibleItem 15 plus 7 visible
				// reaches 22, so this is true. The size is compared with fullDataList, not the
				// filtered list.
				isLastItemVisible = (totalItemCount > 0) && ((firstVisibleItem + visibleItemCount) >= totalItemCount) && currentListSize < fullListSize;
			}
		});
		loadSpecialCouponBanner();
		listLoadSingleTask = new ListSettingTask();
		listLoadSingleTask.execute();
	}

	private void initSearchView() {
		searchView = getLayoutInflater().inflate(R.layout.pane_search, null, true);
		mListView.addHeaderView(searchView, null, true);

		searchButton = (ImageButton) searchView.findViewById(R.id.searchButton);
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});
		searchInput = (EditText) searchView.findViewById(R.id.searchBox);
		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				switch (actionId) {
				case EditorInfo.IME_ACTION_SEARCH:
					search();
					break;
				default:
					break;
				}
				return false;
			}
		});

		MobiUtil.setTouchEffect(searchButton);
	}

	private void search() {
		Log.d(TAG, "onclick");
		// Replacing the old list with an empty one makes the task's isListEmpty check rebuild it,
		// so the new search text is applied.
		if (searchDataList != null) {
			searchDataList.clear();
			searchDataList = new ArrayList<SpecialCouponData>();
		}
		searchText = searchInput.getText().toString();
		// Emptying mList makes the next run start paging from index 0.
		mList.clear();
		mAdapter.notifyDataSetChanged();
		// If a run is already in flight, no new one starts here, and the new text is only used by
		// a later run.
		if (listLoadSingleTask == null) {
			listLoadSingleTask = new ListSettingTask();
			listLoadSingleTask.execute();
		}
	}

	private void loadSpecialCouponBanner() {
		// The loaded banner JSON is kept in MobiApplication.SpecialBannerJson through these get
		// and set overrides.
		new BannerLoadTask(getApplicationContext(), "mobi_specialcoupon_banner") {

			@Override
			public void setBannerJson(String bannerDataListJson) {
				MobiApplication.SpecialBannerJson = bannerDataListJson;
			}

			@Override
			public String getBannerJson() {
				return MobiApplication.SpecialBannerJson;
			}
		}.load(new BannerLoadTask.OnBannerLoadListener() {

			@Override
			public void onLoadFailed() {
				initSpecialCouponBanner(new BannerData());
			}

			@Override
			public void onLoadCompleted(BannerData bannerData) {
				initSpecialCouponBanner(bannerData);
			}
		});
	}

	private void initSpecialCouponBanner(final BannerData bannerData) {
		Log.d(TAG, "banner name : " + bannerData.subject);
		// Without an image URL, the banner header is removed so no blank row is shown above the
		// search box.
		if (TextUtils.isEmpty(bannerData.img_url)) {
			mListView.removeHeaderView(bannerView);
		} else {
			// Skips the Glide request once the activity is finishing.
			if (this instanceof Activity && isFinishing() || bannerView == null)
				return;
			Glide.with(this).load("http://appdata.example/" + bannerData.img_url).listener(new RequestListener<String, GlideDrawable>() {

				@Override
				public boolean onException(Exception event, String model, Target<GlideDrawable> target, boolean isFirstResource) {
					// Removes the header when the image fails; returning false leaves Glide's own
					// failure handling in place.
					mListView.removeHeaderView(bannerView);
					Log.e(TAG, "gameCoupon banner faillllllllllllllllllllllll");
					return false;
				}

				@Override
				public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache,
						boolean isFirstResource) {
					// The click handler is attached only after the image has loaded, so a banner
					// that never appears cannot be clicked.
					bannerView.setOnClickListener(new View.OnClickListener() {

						private AsyncTask bannerSingleTask;

						@Override
						public void onClick(View v) {
							if (!TextUtils.isEmpty(bannerData.event_url)) {
								// CheckFunctionTask runs the Runnable under the
								// "specialcoupon_banner" key. That Runnable opens the event URL
								// and records the click through BannerDB on a background thread.
								CheckFunctionTask.getInstance(SpecialCouponActivity.this).ready("specialcoupon_banner",
										new CheckFunctionTask.SimpleExecuteDBResultData(SpecialCouponActivity.this, new Runnable() {

											@Override
											public void run() {
												MobiUtil.openUrl(getApplicationContext(), bannerData.event_url);
												new AsyncTask<Void, Void, Void>() {

													@Override
													protected Void doInBackground(Void... params) {
														new BannerDB(getApplicationContext()).clickSpecialCouponBanner(bannerData.idx);
														return null;
													}
												}.execute();
											}
										})).start();
							}
						}
					});
					Log.d(TAG, "gameCoupon banner load successsssssssssssssss");
					return false;
				}
			}).into(bannerView);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (MobiData.DEBUG) {
			Log.d(getLocalClassName(), "onresume");
		}
		// Reloads the banner on every resume. The delayed refresh redraws rows whose coupon values
		// changeState may have changed while this screen was hidden, because changeState itself
		// does not notify the adapter.
		loadSpecialCouponBanner();
		if (mAdapter != null) {
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					mAdapter.notifyDataSetChanged();
				}
			}, 300);
		}
		// Retries the first page when the full list is still empty and no run is in flight.
		if (MobiUtil.isListEmpty(fullDataList) && listLoadSingleTask == null) {
			listLoadSingleTask = new ListSettingTask();
			listLoadSingleTask.execute();
		}
	}

	private void actionByIntent(MainTabActivity tab) {
		if (MobiData.DEBUG) {
			Log.d(this.getClass().getSimpleName(), "actionByIntent" + " start");
		}
		String gameIndex = tab.getIntent().getStringExtra("special_coupon");
		// Acts only while the main tab is resumed and carries a non-empty "special_coupon" extra.
		// The detail screen gets a SpecialCouponData whose only field set is idx.
		if (!TextUtils.isEmpty(gameIndex) && tab.isResume()) {
			SpecialCouponData data = new SpecialCouponData();
			data.idx = gameIndex;

			Intent intent = new Intent(this, SpecialCouponDetailActivity.class);
			intent.putExtra("data", data);
			startActivityForResult(intent, 0);
			if (MobiData.DEBUG) {
				Log.d(this.getClass().getSimpleName(), "openGameInfoAutomatic" + " startActivity");
			}
			// Clears the tab's extras so the next finished run does not open the same detail
			// again.
			MobiUtil.clearAllIntentExtras(MainTabActivity.instance);
			if (MobiData.DEBUG) {
				Log.d(this.getClass().getSimpleName(), "OpenGameInfoTask(this,gameIndex)" + ".execute();");
			}
		} else {
			if (MobiData.DEBUG) {
				Log.d(this.getClass().getSimpleName(), "openGameInfoAutomatic" + " noIntent");
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		backButtonHandler.onBackPressed();
	};

	private void onClickInList(int id, int pos, SpecialCouponData mData, SpecialCouponAdapter mAdapter) {
		Log.d(TAG, "pos : " + pos);
		switch (id) {
		// Only a click on the view with the game_banner id opens the detail screen; other ids are
		// ignored.
		case R.id.game_banner:
			Intent intent = new Intent(this, SpecialCouponDetailActivity.class);
			intent.putExtra("data", mData);
			startActivityForResult(intent, 0);
			break;
		default:
			break;
		}
	}

	class ListSettingTask extends AsyncTask<Integer, Integer, Void> {

		Dialog dialog = null;
		ArrayList<SpecialCouponData> sourceList;

		@Override
		protected void onPreExecute() {
			// The empty view is hidden while loading and shown again in onPostExecute only if the
			// list is still empty.
			findViewById(R.id.emptyView).setVisibility(View.GONE);
			dialog = MobiUtil.showProgressDialog(MainTabActivity.instance, "로딩중입니다. 잠시만 기다려주세요", false);
		}

		@Override
		protected Void doInBackground(Integer... params) {
			// The database is read only when the cached full list is empty, so later pages reuse
			// it.
			if (MobiUtil.isListEmpty(fullDataList)) {
				fullDataList = new CouponDB(getApplicationContext()).getSpecialCouponList();
			}
			if (MobiUtil.isListEmpty(searchDataList)) {
				searchDataList = getSearchDataList();
			}

			// Held in a field so onProgressUpdate on the UI thread reads from the same list that
			// the loop indexes.
			sourceList = searchDataList;

			// Publishes indices starting at the current size of mList, at most LIST_LOAD_LIMIT of
			// them, and never past the end of the source. For example, with 20 items shown and 45
			// in the source, it publishes indices 20 to 39.
			for (int i = mList.size(); i < (mList.size() + LIST_LOAD_LIMIT) && i < sourceList.size(); i++) {
				publishProgress(i);
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// Items are appended one at a time on the UI thread, because mList backs the adapter.
			mList.add(sourceList.get(values[0]));
			mAdapter.notifyDataSetChanged();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPreExecute();

			// Touches views only while the activity can still take the result. Otherwise the guard
			// field stays set.
			if (MobiUtil.canPostExecute(SpecialCouponActivity.this)) {
				mAdapter.notifyDataSetChanged();
				if (dialog != null && dialog.isShowing() && MobiUtil.canPostExecute(SpecialCouponActivity.this)) {
					dialog.dismiss();
				}
				// The empty-list message depends on whether a search text is active.
				if (!TextUtils.isEmpty(searchText)) {
					((TextView) findViewById(R.id.emptyView)).setText("존재하지 않는 스페셜 쿠폰입니다.");
				} else {
					((TextView) findViewById(R.id.emptyView)).setText("스페셜 쿠폰 준비 중입니다.");
				}
				if (mAdapter != null && mAdapter.getCount() < 1) {
					findViewById(R.id.emptyView).setVisibility(View.VISIBLE);
				}
				// Checks for a pending coupon index after each page finishes loading.
				actionByIntent(MainTabActivity.instance);
				// Clearing the guard lets the next scroll, search or resume start a new run.
				listLoadSingleTask = null;
				cancel(true);
			}
		}

		private ArrayList<SpecialCouponData> getSearchDataList() {
			ArrayList<SpecialCouponData> searchList;
			// With no search text, this returns fullDataList itself, not a copy. Otherwise it
			// keeps each coupon whose trimmed, lowercased game_name contains the trimmed,
			// lowercased text. For example, "Star" matches " SuperStar ".
			if (TextUtils.isEmpty(searchText)) {
				searchList = fullDataList;
			} else {

				searchList = new ArrayList<SpecialCouponData>();
				String keyword = searchText.trim().toLowerCase();
				for (int i = 0; i < fullDataList.size(); i++) {
					SpecialCouponData data = fullDataList.get(i);
					if (data.game_name.trim().toLowerCase().contains(keyword)) {
						searchList.add(data);
					}
				}
			}
			return searchList;
		}

	}

	/**
	 * Sleeps for the given number of milliseconds on a background thread, then refreshes the
	 * adapter on the UI thread.
	 */
	class ReDraw extends AsyncTask<Integer, Integer, Void> {
		private long delay = 0;

		public ReDraw(int delay) {
			this.delay = delay;
		}

		@Override
		protected Void doInBackground(Integer... params) {
			try {
				Thread.sleep(delay);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mAdapter.notifyDataSetChanged();
		}
	}

	class onListItemClickListener implements View.OnClickListener {
		SpecialCouponAdapter adapter;

		public onListItemClickListener(SpecialCouponAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public void onClick(View v) {
			int pos = 0;
			try {
				// The clicked view's tag holds its list position as text. If parsing fails,
				// position 0 is used.
				pos = Integer.parseInt(v.getTag().toString());
			} catch (Exception e) {
				e.printStackTrace();
			}

			Log.d(TAG, "onListItemClick : " + pos);

			SpecialCouponData mData = mList.get(pos);

			onClickInList(v.getId(), pos, mData, adapter);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG, "onActivityResult");
	}

	public static void changeState(SpecialCouponData data) {
		if (mList != null && data != null) {
			for (int i = 0; i < mList.size(); i++) {
				SpecialCouponData target = mList.get(i);
				// Copies the coupon value to every mList entry with the same idx, and only when
				// the new value is non-empty. It does not notify the adapter.
				if (target.idx != null && target.idx.equals(data.idx) && !TextUtils.isEmpty(data.coupon)) {
					mList.get(i).coupon = data.coupon;
				}
			}
		}
	}

	@Override
	public void onActivityCalled(int requestCode, int resultCode, Intent data) {
		// A request code of -999 triggers the check for a coupon index passed through the intent.
		if (requestCode == -999) {
			actionByIntent(MainTabActivity.instance);
		}
	}

}
