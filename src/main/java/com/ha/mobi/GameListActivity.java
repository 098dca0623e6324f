/*
 * Shows one tab's game list inside a nested tab host, loading rows from GameDB in pages of twenty
 * as the user scrolls and routing row button clicks to coupon, detail and pre-registration
 * actions. The tab number from the launching intent decides the layout: tabs 10 and 11 get an
 * event banner header and adapter mode 0, and every other tab gets a search header, a coupon
 * banner and adapter mode 1. GameLoadTask is the single loader: listLoadSingleTask stays non-null
 * while one runs, so create, resume, scrolling and search start a new one only when it is null.
 * Row updates made elsewhere are queued in the static changeStateList and merged into the adapter
 * on each resume. Many calls go through getParent().getParent(), so the activity expects to sit
 * two levels under a MainTabActivity.
 */
package com.ha.mobi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.ha.mobi.adapter.GameAdapter;
import com.ha.mobi.customview.MatchWidthImageView;
import com.ha.mobi.customview.ScalableLayout;
import com.ha.mobi.data.BannerData;
import com.ha.mobi.data.DBResultData;
import com.ha.mobi.data.GameData;
import com.ha.mobi.data.MobiData;
import com.ha.mobi.db.BannerDB;
import com.ha.mobi.db.GameDB;
import com.ha.mobi.db.PublicDB;
import com.ha.mobi.util.BackHandler;
import com.ha.mobi.util.BannerLoadTask;
import com.ha.mobi.util.BundleUtil;
import com.ha.mobi.util.CheckFunctionTask;
import com.ha.mobi.util.DBBundleExecutor;
import com.ha.mobi.util.LocalDBManager;
import com.ha.mobi.util.MobiUtil;

import java.util.ArrayList;

public class GameListActivity extends Activity implements MobiUtil.OnActivityCalledListener,AbsListView.OnScrollListener,View.OnClickListener{

	private static final String TAG = "GameListActivity";
	
	/**
	 * Number of rows each GameLoadTask run appends; a run publishes items from the adapter's
	 * current count up to that count plus this limit, clipped to the full list size.
	 */
	private static final int LIST_LOAD_LIMIT = 20;
	
	private static final boolean TOP_BANNER_SLIDE = false;
	
	private static final boolean GAME_COUPON_BANNER_HEADER = true;
	
	private ListView mListView = null;
	private GameAdapter mAdapter = null;
	/**
	 * Complete result of the last GameDB query for this tab and search text. The adapter holds
	 * only the prefix published so far, and onScroll compares the two sizes to decide whether
	 * pages remain.
	 */
	private ArrayList<GameData> fullGameList;
	private BackHandler backPressCloseHandler;
	private int tabTag;
	/**
	 * Non-null while a pre-registration request is in flight, so a second tap only shows a toast.
	 */
	private AsyncTask singleTask = null;
	/**
	 * Non-null while a GameLoadTask runs; onPostExecute resets it so the next page or search may
	 * start.
	 */
	private AsyncTask listLoadSingleTask = null;
	private Handler handler=new Handler();
	private View listProgress;
	private View bannerProgress;
	/**
	 * Set by onScroll when the last row is on screen and rows remain; onScrollStateChanged loads
	 * the next page only when scrolling stops with this true.
	 */
	boolean isLastItemVisible = false;
	private View topBannerView;
	/**
	 * Search term passed to GameDB; null until the first search. It also picks which empty-list
	 * message is shown.
	 */
	private String searchText;
	/**
	 * Set when search runs while a load is active; that load's onPostExecute clears it and reruns
	 * search instead of finishing normally.
	 */
	private boolean searchPending = false;
	EditText searchInput;
	/**
	 * Coupon banner view, created lazily inside the coupon header and reset to null when its image
	 * fails, so a later load builds a new one.
	 */
	MatchWidthImageView bannerView;
	private View gameCouponHeader;
	private ImageView event_banner;
	/**
	 * Server-provided strings such as empty-list messages keyed by tab. It starts as an empty
	 * Bundle and is replaced from a background thread in onCreate, so readers before that finishes
	 * fall back to built-in text.
	 */
	private Bundle bundle = new Bundle();
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_list);
		
		MobiUtil.initStrictMode();
        
		backPressCloseHandler = new BackHandler(this,5);
		String tag = getIntent().getStringExtra("TabTag");
		// The TabTag extra arrives as a string; a missing or non-numeric value makes
		// Integer.parseInt throw and the activity fails to start.
		tabTag = Integer.parseInt(tag);
		
		// Must follow the tabTag parse, since initView picks the adapter mode and header from it
		// and also starts the first page load.
		initView();
		Log.d(TAG, tag+"탭 생성됨");
		// bundle is initialised empty, so this runs on each create; the lookup runs off the main
		// thread and swaps the field when done.
		if(bundle==null || bundle.size()==0) {
			MobiUtil.runInBackground(new Runnable() {
				public void run() {
					bundle = new PublicDB(GameListActivity.this).getBundle("game_list_activity");
				}
			});
		}
	}

	private void initView() {
		mListView = (ListView)findViewById(R.id.regilist);
		listProgress = findViewById(R.id.progress);
		// Tabs 10 and 11 use adapter mode 0 with the event banner header; all other tabs use mode
		// 1 with the search and coupon header.
		if(tabTag == 10 || tabTag == 11)
			mAdapter = new GameAdapter(this,0);
		else
			mAdapter = new GameAdapter(this,1);
		// Row buttons report to this activity's onClick, which reads the row position from the
		// view tag.
		mAdapter.setOnListButtonClickListener(this);
		if(tabTag == 10 || tabTag == 11) {
			// Headers are added here, before setAdapter below, which older ListView versions
			// require.
			initAdvancedRegistration();
		} else {
			initGameCoupon();
		}

		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(this);

		// Always null on a fresh instance, so this starts the first page load.
		if(listLoadSingleTask == null){
			listLoadSingleTask = new GameLoadTask();
			MobiUtil.parallelExecuteAsyncTask(listLoadSingleTask);
		}
	}
	
	/**
	 * Hides the top search bar and adds the event banner header, keeping its image, scalable
	 * container and progress view for refreshTopBanner2.
	 */
	private void initAdvancedRegistration() {
		LinearLayout search_layout = ((LinearLayout) findViewById(R.id.searchlist));
		View list_line_gray = (View) findViewById(R.id.list_line_gray);
		search_layout.setVisibility(View.GONE);
		list_line_gray.setVisibility(View.GONE);
		View header = getLayoutInflater().inflate(R.layout.header_game_list_banner, null, true);
		mListView.addHeaderView(header, null, true);
		event_banner = (ImageView)header.findViewById(R.id.list_event_bt);
		event_sl = (ScalableLayout)header.findViewById(R.id.list_event_sl);
		bannerProgress = header.findViewById(R.id.progress);
	}
	
	private void initGameCoupon() {
		LinearLayout layout = ((LinearLayout) findViewById(R.id.searchlist));
		View list_line_gray = findViewById(R.id.list_line_gray);
		ImageButton search_bt = (ImageButton) findViewById(R.id.searchButton_list);
		searchInput = (EditText) findViewById(R.id.searchBox_list);
		// The activity-level search bar is hidden and replaced by a copy inside the list header so
		// it scrolls with the rows; search_bt and searchInput are then reassigned to the header's
		// views.
		findViewById(R.id.searchlist).setVisibility(View.GONE);

		gameCouponHeader = getLayoutInflater().inflate(R.layout.header_game_coupon, null, true);
		LinearLayout search_layout =(LinearLayout) gameCouponHeader.findViewById(R.id.game_coupon_header);
		View list_line_gray_coupon = gameCouponHeader.findViewById(R.id.list_line_gray);
		search_bt = (ImageButton) gameCouponHeader.findViewById(R.id.searchButton_list);
		searchInput = (EditText) gameCouponHeader.findViewById(R.id.searchBox_list);
		mListView.addHeaderView(gameCouponHeader, null, true);
		search_layout.setVisibility(View.VISIBLE);
		list_line_gray_coupon.setVisibility(View.VISIBLE);
		
		search_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				search();
			}
		});
		// Both the button and the keyboard's search action run search; other editor actions return
		// false so default handling continues.
		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search();
					return true; 
				}
				return false;
			}
		});
		
		MobiUtil.setTouchEffect(search_bt);
	}
	
	private void loadGameCouponBanner() {

		// The cached banner JSON is kept in a static field on MobiApplication, so the task can
		// read back what an earlier load stored.
		BannerLoadTask task = new BannerLoadTask(getApplication(), "mobi_gamecoupon_banner") {
			
			@Override
			public String getBannerJson() {
				return MobiApplication.GameBannerJson;
			}
			
			@Override
			public void setBannerJson(String bannerDataListJson) {
				MobiApplication.GameBannerJson = bannerDataListJson;
			}
		};

		task.load(new BannerLoadTask.OnBannerLoadListener() {
			
			@Override
			public void onLoadFailed() {
				// A failed load passes an empty BannerData, which initGameCouponBanner ignores
				// because img_url is empty.
				initGameCouponBanner(new BannerData());
			}

			@Override
			public void onLoadCompleted(BannerData bannerData) {
				initGameCouponBanner(bannerData);
			}
		});
	}
	
	private void initGameCouponBanner(BannerData bannerData){
		
			
		// Without an image path nothing changes, so the header keeps whatever banner it already
		// had.
		if(!TextUtils.isEmpty(bannerData.img_url)) {
			LinearLayout layout = (LinearLayout) findViewById(R.id.regilist_layout);
			LinearLayout couponHeaderLayout = (LinearLayout) gameCouponHeader.findViewById(R.id.game_coupon_header);
			final LinearLayout finalHeaderLayout = couponHeaderLayout;
			// The banner view is created once and inserted at index 0 so it sits above the search
			// row; later resumes reuse it and only reload the image.
			if(bannerView == null) {
				bannerView = new MatchWidthImageView(getApplicationContext(), null);
				bannerView.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
				couponHeaderLayout.addView(bannerView,0);
				couponHeaderLayout.requestLayout();
				couponHeaderLayout.invalidate();
			}
			if(this instanceof Activity && ((Activity) this).isFinishing() || bannerView == null)
				return;
			Glide.with(getApplicationContext())
			.load("http://images.example/" + bannerData.img_url)
			.listener(new RequestListener<String, GlideDrawable>(){
				
				@Override
				public boolean onException(Exception e, String model,
						com.bumptech.glide.request.target.Target<GlideDrawable> target,
						boolean isFirstResource) {
					// On failure the view is detached and dropped, so the header collapses and the
					// next resume rebuilds it.
					if(bannerView.getParent() != null)
						finalHeaderLayout.removeView(bannerView);
					finalHeaderLayout.requestLayout();
					finalHeaderLayout.invalidate();
					bannerView = null;
					Log.e(TAG, "gameCoupon banner faillllllllllllllllllllllll");
					return false;
				}

				@Override
				public boolean onResourceReady(GlideDrawable resource,
						String model,
						com.bumptech.glide.request.target.Target<GlideDrawable> target,
						boolean isFromMemoryCache, boolean isFirstResource) {

					// bannerView may already be cleared by a failure callback, so the click
					// handler is attached only while it exists.
					if(bannerView != null) {
						bannerView.setOnClickListener(new View.OnClickListener() {
								private AsyncTask bannerSingleTask;

								@Override
								public void onClick(View v) {
									// Taps do nothing without an event URL; otherwise the
									// open-and-record step is handed to CheckFunctionTask under
									// the gamecoupon_banner key, and the click is recorded off the
									// main thread.
									if(!TextUtils.isEmpty(bannerData.event_url)) {
										CheckFunctionTask.getInstance(GameListActivity.this).ready("gamecoupon_banner", new CheckFunctionTask.SimpleExecuteDBResultData(getParent().getParent(), new Runnable() {
											
											@Override
											public void run() {
												
												MobiUtil.openUrl(getApplicationContext(), bannerData.event_url);
												new AsyncTask<Void, Void, Void>(){
													
													@Override
													protected Void doInBackground(Void... params) {
														new BannerDB(getApplicationContext()).clickGameCouponBanner(bannerData.idx);
														return null;
													}
												}.execute();
											}
										})).start();
									}
								}
							});
							
						finalHeaderLayout.requestLayout();
						finalHeaderLayout.invalidate();
						Log.d(TAG, "gameCoupon banner load successsssssssssssssss");
					}
					// Returning false lets Glide put the drawable into bannerView itself.
					return false;
				}}).into(bannerView);
		}		
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(MobiData.DEBUG)
			Log.d(this.getLocalClassName(),"onresume");

		// Banners are reloaded on every resume, not only on create.
		if(tabTag == 11 || tabTag == 10){ // 상단 배너를 위한 호출
			refreshTopBanner2();
		}
		
		//게임쿠폰 배너
		if(tabTag != 11 && tabTag != 10) {
			loadGameCouponBanner();
		}
		
		// Restarts loading only when no rows are held and no load is running.
		if(MobiUtil.isListEmpty(fullGameList) && listLoadSingleTask == null) {
			listLoadSingleTask = new GameLoadTask();
			MobiUtil.parallelExecuteAsyncTask(listLoadSingleTask);
		}
		
		// Applies coupon or join changes queued while another screen was open.
		changeState(mAdapter);
	}
	
	/**
	 * Static queue shared by every instance, filled by changeState(GameData) and drained by the
	 * instance method below as matching rows are found.
	 */
	private static ArrayList<GameData> changeStateList = new ArrayList<GameData>();
	
	/**
	 * For each queued change, finds the adapter row with the same idx, copies coupon (only when
	 * non-empty), join flag and states, then drops that entry; entries with no matching row stay
	 * queued. Example: queue [A, B] with only B in the adapter: A is kept at i=0, B matches at i=1
	 * and is removed, i steps back to 0 then 1, and the loop ends with [A].
	 */
	private void changeState(GameAdapter mAdapter) {
		
		if(MobiUtil.isListEmpty(changeStateList) || mAdapter == null) {
			Log.e(TAG, "MobiUtil.isListEmpty(changeStateList) || mAdapter == null");
			return;
		}
		
		Log.e(TAG, "changeStateList Size : " + changeStateList.size());
		if(MobiUtil.isListEmpty(mAdapter.mGameListData))
			return;
		
		for(int i = 0 ; i < changeStateList.size(); i++) {
			GameData changeData = changeStateList.get(i);
			boolean changed = false;
			
			for(int j = 0 ; j < mAdapter.mGameListData.size() ; j++) {
				GameData data = mAdapter.mGameListData.get(j);
				//바꿀 데이터를 찾았을 때
				if(data.idx.equals(changeData.idx)) {
					
					if(!TextUtils.isEmpty(changeData.coupon))
						data.coupon = changeData.coupon;
					data.isJoined = changeData.isJoined;
					data.coupState = changeData.coupState;
					
					data.oneCoupon = changeData.oneCoupon;
					data.oneState = changeData.oneState;
					
					changed = true;
					mAdapter.notifyDataSetChanged();
					break;
				}
			}
			
			//하나라도 찾았다면 changeStatList 에서 제거
			if(changed) {
				changeStateList.remove(i);
				// Step back so the entry that shifted into slot i is not skipped.
				i--;
			}
		}
	}
	
	// 메인 화면 인텐트에 게임 인덱스가 있으면 게임 상세 화면을 연다.
	private void onIntent() {
		if(MobiData.DEBUG)
			Log.d(getClass().getSimpleName(), "openGameInfoAutomatic start");
        // Deep-link extras are read from the grandparent tab host: game holds the index to open
        // and url is optional.
        Activity activity = getParent().getParent();
        if(activity != null  && activity.getIntent() != null) {
            String gameIndex = activity.getIntent().getStringExtra("game");
            // The cast assumes the grandparent is a MainTabActivity; the detail screen opens only
            // while it reports being resumed.
            if(!TextUtils.isEmpty(gameIndex) && ((MainTabActivity)activity).isResume()) {
				Intent gameIntent = new Intent(GameListActivity.this, GameDetailActivity.class);
				gameIntent.putExtra("idx", gameIndex);
				String url = activity.getIntent().getStringExtra("url");
				if(!TextUtils.isEmpty(url)){
					gameIntent.putExtra("url", url);
				}
				getParent().getParent().startActivityForResult(gameIntent, 1);
				if(MobiData.DEBUG)
					Log.d(getClass().getSimpleName(), "openGameInfoAutomatic startActivity");
				// Extras are cleared after use so later onIntent calls, made after every page load
				// and on request -999, do not open the same game again.
				MobiUtil.clearAllIntentExtras(getParent().getParent());
				
				if(MobiData.DEBUG)
					Log.d(getClass().getSimpleName(), "OpenGameInfoTask(this,gameIndex).execute();");
            } else {
            	if(MobiData.DEBUG)
            		Log.d(getClass().getSimpleName(), "openGameInfoAutomatic noIntent");
            }
                
        }
     }
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	public void onBackPressed() {
		backPressCloseHandler.onBackPressed();
	}
	
	private void initTopBanner() {
		topBannerView = getLayoutInflater().inflate(R.layout.header_game_list_top_banner, null, true);
		mListView.addHeaderView(topBannerView, null, true);
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
		// Loads the next page once scrolling settles at the bottom with rows left and no load
		// running, so one fling gives one load rather than one per scroll event.
		if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isLastItemVisible && listLoadSingleTask == null) {
			listLoadSingleTask = new GameLoadTask();
			MobiUtil.parallelExecuteAsyncTask(listLoadSingleTask);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		int currentListSize = mAdapter.getCount();
		if(fullGameList == null)
			isLastItemVisible = false;
		else {
			int fullListSize = fullGameList.size();

			// totalItemCount includes header rows. Example: 20 rows plus one header, first=15 and
			// visible=6 gives 21 >= 21, and with 35 games in fullGameList the flag becomes true.
			isLastItemVisible = (totalItemCount > 0) && (firstVisibleItem + visibleItemCount >= totalItemCount) && (currentListSize < fullListSize);
		}
	}
	
	
	/**
	 * 배너를 refresh하는 함수
	 */
	private void refreshTopBanner2(){
		
		// The spinner stays up until a load or image callback hides it.
		if(bannerProgress != null)
			bannerProgress.setVisibility(View.VISIBLE);
		
		BannerLoadTask task = new BannerLoadTask(getApplicationContext(),"mobi_event") {

			@Override
			public void setBannerJson(String bannerDataListJson) {
				MobiApplication.PartiBannerJson = bannerDataListJson;
			}

			@Override
			public String getBannerJson() {
				return MobiApplication.PartiBannerJson;
			}
		};
		task.load(new BannerLoadTask.OnBannerLoadListener() {
			
			@Override
			public void onLoadFailed() {
				// The container gets the zero-height scale when nothing can be shown and the
				// 248-height scale as soon as data arrives, before the image loads.
				event_sl.setScaleSize(720,0);
				if(bannerProgress != null)
					bannerProgress.setVisibility(View.GONE);
			}
			
			@Override
			public void onLoadCompleted(final BannerData bannerData) {
				Log.e(TAG, "bannerData.subject"+bannerData.subject);
				Log.e(TAG, "bannerData.img_url"+bannerData.img_url);
				event_sl.setScaleSize(720,248);
				Glide.with(getApplicationContext())
				.load("http://images.example/" + bannerData.img_url).listener(new RequestListener<String,GlideDrawable>(){
				
						@Override
						public boolean onException(Exception e, String model,
								com.bumptech.glide.request.target.Target<GlideDrawable> target,
								boolean isFirstResource) {
							if(bannerProgress != null)
								bannerProgress.setVisibility(View.GONE);
							event_sl.setScaleSize(720,0);
							
							return false;
						}

						@Override
						public boolean onResourceReady(
								GlideDrawable resource,
								String model,
								com.bumptech.glide.request.target.Target<GlideDrawable> target,
								boolean isFromMemoryCache,
								boolean isFirstResource) {
							if(bannerProgress != null)
								bannerProgress.setVisibility(View.GONE);
							
							// clickBanner is sent in the background as soon as the image is ready,
							// and again from the tap handler after the URL opens.
							MobiUtil.parallelExecuteAsyncTask(new AsyncTask<Void, Void, Void>(){

						
								@Override
								protected Void doInBackground(Void... params) {
									new BannerDB(getApplicationContext()).clickBanner(bannerData.idx,"mobi_event");
									return null;
								}
							});
							
							event_banner.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									
									// The tap's open-and-record step is handed to
									// CheckFunctionTask under the top_banner key.
									CheckFunctionTask.getInstance(GameListActivity.this).ready("top_banner", new CheckFunctionTask.SimpleExecuteDBResultData(getParent().getParent(), new Runnable(){
		
										@Override
										public void run() {
											MobiUtil.openUrl(getApplicationContext(), bannerData.event_url);
											MobiUtil.parallelExecuteAsyncTask(new AsyncTask<Void, Void, Void>(){

												@Override
												protected Void doInBackground(
														Void... arg0) {
													new BannerDB(getApplicationContext()).clickBanner(bannerData.idx,"mobi_event");
													return null;
												}
												
											});
										}
										
									})).start();
								}
							});
							return false;
						}
					
				}).into(event_banner);
			}
		});		
	}
	
    /**
     * Only set for tabs 10 and 11, which are also the only tabs that call refreshTopBanner2.
     */
    private ScalableLayout event_sl;
	
	private void search() {
		// 키패드 내리기
		InputMethodManager imm = (InputMethodManager) GameListActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
			                        imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
		// A fresh list plus an emptied adapter makes the next GameLoadTask see zero rows and query
		// GameDB again with the new text.
		if(fullGameList != null)
			fullGameList.clear();
		fullGameList = new ArrayList<GameData>();
		searchText = searchInput.getText().toString();
		mAdapter.removeall();
		// A running load is allowed to finish; its onPostExecute reruns search, which reads the
		// box again.
		if(listLoadSingleTask == null) {
			listLoadSingleTask = new GameLoadTask();
			MobiUtil.parallelExecuteAsyncTask(listLoadSingleTask);
		} else {
			searchPending = true;
		}
	}
	
	/**
	 * Loads one page: queries GameDB only when the adapter or full list is empty, then publishes
	 * up to LIST_LOAD_LIMIT rows from the adapter's current count, each added on the main thread
	 * through onProgressUpdate.
	 */
	class GameLoadTask extends AsyncTask<Void,GameData,Void>{
		

		@Override
		protected void onPreExecute() {
			findViewById(R.id.nolist).setVisibility(View.GONE);
			if(listProgress != null) {
				listProgress.setVisibility(View.VISIBLE);
				// The progress overlay consumes every touch so the list cannot be tapped while
				// loading.
				listProgress.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return true;
					}
				});
			}
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			try {
				

				// The adapter count is checked first, so on the first run fullGameList.size() is
				// not reached while the list is still null.
				if(mAdapter.getCount() < 1 || fullGameList.size() < 1) {
					GameDB db = new GameDB(GameListActivity.this);
					fullGameList = db.loadGameList(tabTag+"",searchText);
				}
				
				// Example: with 20 rows shown and 35 in the full list, start is 20 and limit 40,
				// and the loop publishes indexes 20 to 34 before the size check breaks it.
				int start = mAdapter.getCount();
				int limit = start + LIST_LOAD_LIMIT;
				
				for (int i = start; i < limit; i++) {
					if(i >= fullGameList.size())
						break;
					publishProgress(fullGameList.get(i));
				}
			}catch (Exception e) {
				// Any error, including a failed query, ends the page quietly; onPostExecute then
				// shows the empty message if nothing was loaded.
				if(MobiData.DEBUG)
					Log.e("error 01",e.getMessage());
			}
			return null;
		}
		
		@Override
		protected void onProgressUpdate(GameData... params) {
			GameData mGame = params[0];
			mAdapter.addItem(mGame);
		};

		protected void onPostExecute(Void result) {
			super.onPreExecute();
			if(isFinishing())
				return;
			// A search requested mid-load wins: this run clears the guard and restarts through
			// search without hiding the progress or running onIntent.
			if(searchPending) {
				searchPending = false;
				listLoadSingleTask = null;
				search();
				return;
			}
			
			if(listProgress != null) {
				listProgress.setVisibility(View.GONE);
				listProgress.invalidate();
			}
			mAdapter.dataChange();
			
			
			// An empty result shows a message from bundle keyed by tab, the search variant when a
			// term is set, falling back to built-in text when the bundle has none.
			if(fullGameList == null || fullGameList.size() == 0) {
				if(TextUtils.isEmpty(searchText))
				{
					String gameEmptyMsg = "";
					if(bundle != null)
						gameEmptyMsg = bundle.getString("game_empty_msg_"+tabTag);
					
					if(TextUtils.isEmpty(gameEmptyMsg))
						gameEmptyMsg = "게임 로드 중 오류가 발생하였습니다.\n모비를 재실행해주세요.";
					((TextView)findViewById(R.id.nolist)).setText(gameEmptyMsg);
				}
				else
				{
					String searchEmptyMsg = ""; 
							if(bundle != null)
								searchEmptyMsg = bundle.getString("search_empty_msg_"+tabTag);
					if(TextUtils.isEmpty(searchEmptyMsg))
						searchEmptyMsg = "검색 결과가 없습니다.";
					((TextView)findViewById(R.id.nolist)).setText(searchEmptyMsg);
				}
				findViewById(R.id.nolist).setVisibility(View.VISIBLE);
			}
			
			
				
			// The deep-link check runs after each completed page, so a pending game index opens
			// once the list is ready.
			onIntent();
			
			// Clearing the guard lets scrolling, resume or search start the next load.
			listLoadSingleTask = null;
			cancel(true);
		};
	}
	
	/**
	 * Queues a row update for the next resume; the list is created on demand, though its
	 * initialiser normally makes it non-null.
	 */
	public static void changeState(GameData changeData) {
		if(changeStateList == null)
			changeStateList = new ArrayList<GameData>();
		changeStateList.add(changeData);
	}

	@Override
	public void onActivityCalled(int requestCode, int resultCode, Intent data) {
		// Request code -999 reruns the deep-link check.
		if(requestCode == -999)
			onIntent();
	}

	@Override
	public void onClick(final View v) {
		// Row views carry their position as a plain tag or as a tag under R.id.background; -1
		// means neither held a number, and such clicks are ignored.
		int pos =  -1;
		
		try {
			if(v.getTag() !=null )
				pos = Integer.parseInt(v.getTag().toString()); // pos 값이 0일 때를 위해서 디폴트 값을 -1로 함. 
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		
		try {
			if(pos == -1 && v.getTag(R.id.background) != null)
				pos = Integer.parseInt(v.getTag(R.id.background).toString());
		}catch (NumberFormatException e) {
			e.printStackTrace();
		}
		
		if(pos == -1) {
			Log.e(TAG, "???");
			return;
		}

		if(mAdapter == null || mAdapter.mGameListData == null)
			return;
		final GameData mData = mAdapter.mGameListData.get(pos);
		onItemClick(v.getId(), pos, mData, mAdapter);
		
	}

	private void onItemClick(final int id, final int pos, final GameData mData, final GameAdapter mAdapter) {
		final GameAdapter fAdapter = mAdapter;
		final int fPos = pos;

		final GameData fData = mData;
		
		// GameData.onClickCopyOrGift gets the first chance at every click and ends handling when
		// it returns true.
		if(GameData.onClickCopyOrGift(getParent().getParent(),id, mData, bundle == null ? "" : bundle.getString("no_coupon_msg")))
			return;
		
		switch(id){
		case R.id.one_coupon_background:
		case R.id.coupon_background:
		case R.id.coupon_text:
		case R.id.one_coupon_text:
			// Coupon requests use type o for the one_coupon views and an empty type for the
			// others.
			final boolean isOneStore = (id == R.id.one_coupon_text || id == R.id.one_coupon_background);
			String coupType = "";
			if(isOneStore)
				coupType = "o";
			// The Runnable shows the row's spinner when the request starts; the listener hides it
			// and, on a true result, stores result_code as the state (default -1) and data as the
			// coupon when non-empty.
			GameData.getCoupon(getParent().getParent(), mData, coupType, new Runnable() {
				
				@Override
				public void run() {
					if(isOneStore)
						fAdapter.setOneProgressVisible(pos, true);
					else
						fAdapter.setCouponProgressVisible(pos, true);
				}
			}, new DBBundleExecutor.OnLoadedListener() {
				
				@Override
				public void onLoaded(Context context, Bundle bundle) {
					if(isOneStore)
						fAdapter.setOneProgressVisible(pos, false);
					else
						fAdapter.setCouponProgressVisible(pos, false);
					boolean result = BundleUtil.getBoolean(bundle, "result", false);
					
					if(result) {
						if(isOneStore) {
							fAdapter.mGameListData.get(fPos).oneState = BundleUtil.getInt(bundle,"result_code", -1);
							if(!TextUtils.isEmpty(bundle.getString("data"))) {
								fAdapter.mGameListData.get(fPos).oneCoupon = bundle.getString("data");
							}
						} else {
							fAdapter.mGameListData.get(fPos).coupState = BundleUtil.getInt(bundle,"result_code", -1);
							if(!TextUtils.isEmpty(bundle.getString("data"))) {
								fAdapter.mGameListData.get(fPos).coupon = bundle.getString("data");
							}
						}
						fAdapter.notifyDataSetChanged();
					}
				}

			});
			break;
		case R.id.gameBanner:
		case R.id.background:
			// The banner or row background opens the game's detail screen through the grandparent,
			// using request code 1.
			Intent intent = new Intent(GameListActivity.this,GameDetailActivity.class);
			intent.putExtra("idx", mData.idx);
			getParent().getParent().startActivityForResult(intent, 1);
			break;
		case R.id.couponButton:
			// Pre-registration applies only to event type 0 games that are not released; every
			// other game opens its store page from game_link.
			if(mData.event_type ==  0 && !mData.isReleased)	{
				if(singleTask != null)
					Toast.makeText(getApplicationContext(), getString(R.string.processing), Toast.LENGTH_SHORT).show();
				else {
					fAdapter.setRegistrationProgressVisible(pos, true);
					singleTask = new AsyncTask<Void, Void, DBResultData>(){

						@Override
						protected DBResultData doInBackground(Void... params) {
							// Runs off the main thread and also passes whether the game's package
							// is installed.
							return new PublicDB(getApplicationContext()).tryAdvanceRegistration(fData.idx, LocalDBManager.getInstance(getApplicationContext()).isInstalledPackage(mData.pkgName));
						}
						
						@Override
						protected void onPostExecute(DBResultData result) {
							// A true result marks the row joined; data is shown as a toast and msg
							// as a dialog, with a generic error dialog when neither a message nor
							// success came back.
							if(result.result)
								fData.isJoined = true;

							if(!TextUtils.isEmpty(result.data))
								Toast.makeText(getApplicationContext(), result.data, Toast.LENGTH_SHORT).show();
							
							if(!TextUtils.isEmpty(result.msg))
								MobiUtil.showDialog(getParent().getParent(), result.msg);
							else if(!result.result)
								MobiUtil.showDialog(getParent().getParent(), "오류가 발생했습니다.\n잠시후 다시 시도해주세요.");
							
							fAdapter.setRegistrationProgressVisible(pos, false);
							fAdapter.dataChange();
							
							// Releases the guard so another request may start.
							singleTask = null;
						}
						
					}.execute();
				}
			} else {
				MobiUtil.openGooglePlay(getParent().getParent(), mData.game_link);
			}
			break;
		}
	}
	
}
