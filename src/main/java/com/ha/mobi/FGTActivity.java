/*
 * Shows the FGT list from FGTDB with a banner header on top, adding rows in pages of
 * LIST_LOAD_LIMIT. ListLoadTask fetches the full list into fullDataList once, then appends the
 * next slice to mList on the UI thread. A new page starts only when scrolling stops with the last
 * row visible and no task is running, because listLoadSingleTask is non-null while a load runs.
 * Row buttons either join an entry, using a static bundle read from PublicDB, or open
 * FGTDetailActivity. Detail results update entries through FGTData.onActivityResult, and the
 * static changeState updates the shared static mList.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ha.mobi.adapter.FGTAdapter;
import com.ha.mobi.customview.MatchWidthImageView;
import com.ha.mobi.data.BannerData;
import com.ha.mobi.data.FGTData;
import com.ha.mobi.data.MobiData;
import com.ha.mobi.db.BannerDB;
import com.ha.mobi.db.FGTDB;
import com.ha.mobi.db.PublicDB;
import com.ha.mobi.util.BackHandler;
import com.ha.mobi.util.BannerLoadTask;
import com.ha.mobi.util.CheckFunctionTask;
import com.ha.mobi.util.MobiUtil;

import java.util.ArrayList;

public class FGTActivity extends Activity implements MobiUtil.OnActivityCalledListener, AbsListView.OnScrollListener {
    private static final String TAG = "FGTActivity";
    private static final int LIST_LOAD_LIMIT = 20;	//리스트 한번 로딩에 추가할 항목 개수 제한
    /**
     * Request code used for both ways of opening FGTDetailActivity.
     */
    private static final int REQUEST_CODE_OPEN_DETAIL = 123;
 
    /**
     * Static, so it is shared by all instances. It is filled once in the background from PublicDB
     * and passed to FGTData.joinFGT.
     */
    private static Bundle bundle = new Bundle();
    
	private ListView mListView=null;
	/**
	 * Static so that changeState can update shown entries without an instance. It holds the prefix
	 * of fullDataList that has been paged in so far.
	 */
	private static ArrayList<FGTData> mList; //현재 화면에 그리고 있는 리스트
	
	private FGTAdapter mAdapter=null;
	/**
	 * Non-null only while a ListLoadTask runs. Every starter checks for null, and onPostExecute
	 * resets it, so at most one load runs at a time from these paths.
	 */
	private AsyncTask<Integer, Integer, Void> listLoadSingleTask = null;
    
  	boolean isLastItemVisible = false;	//마지막 항목이 보이고 있는지 여부

	Handler handler = new Handler();
	private BackHandler backButtonHandler = new BackHandler(this, 5);
	private String searchText;	//검색어
	private View searchView;
	private ImageButton searchButton;
	private EditText searchInput;
    private MatchWidthImageView bannerView;

    /**
     * Full result from FGTDB, fetched once when it is null or empty. mList is the part of it
     * already shown.
     */
    private ArrayList<FGTData> fullDataList;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fgt);
		MobiUtil.initStrictMode();
		MobiUtil.initIgawInOnCreate(this);

        initView();

        // Reads only while the bundle is empty. The background read replaces the static reference
        // instead of filling the existing bundle.
        if (bundle.size() == 0) {
            MobiUtil.runInBackground(new Runnable() {
                @Override
                public void run() {
                    bundle = new PublicDB(getApplicationContext())
                            .getBundle("fgt_activity");
                }
            });
        }
	}

	private void initView(){
		mListView = (ListView) findViewById(R.id.listView);
		mListView.setItemsCanFocus(true);
        // The banner is wrapped in a LinearLayout header with full width and wrapped height. It is
        // added before setAdapter so the header shows on older Android versions.
        LinearLayout header = new LinearLayout(this);
        bannerView = new MatchWidthImageView(this, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
        lp.bottomMargin = MobiUtil.dpToPx(this, 5);
        bannerView.setLayoutParams(lp);
        header.addView(bannerView);
        mListView.addHeaderView(header);

		// Each onCreate replaces the static mList with a new empty list bound to the new adapter.
		mList = new ArrayList<FGTData>();
		mAdapter =new FGTAdapter(this,mList);
		mAdapter.setOnListButtonClickListener(new OnListItemClickListener());
		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(this); //가변 리스트 추가
		
		loadBanner();

		// Starts the first page load as soon as the views exist.
		listLoadSingleTask = new ListLoadTask();
		listLoadSingleTask.execute();

	}
	private void initSearchView() {
		searchView = getLayoutInflater().inflate(R.layout.pane_search,null,true);
    	mListView.addHeaderView(searchView,null,true);
        searchButton = (ImageButton)searchView.findViewById(R.id.searchButton);
        searchButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				search();
			}
		});
        searchInput = (EditText)searchView.findViewById(R.id.searchBox);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                    KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                	search();
                }
                return false;
            }
        });
	}
	private void search(){
		Log.d(TAG,"onclick");
		if(fullDataList!=null){
			fullDataList.clear();
		}
    	fullDataList = new ArrayList<FGTData>(); //전체 리스트
    	searchText = searchInput.getText().toString();
    	mList.clear();
		mAdapter.notifyDataSetChanged();
    	if(listLoadSingleTask==null){
    		listLoadSingleTask = new ListLoadTask();
    		listLoadSingleTask.execute();
    	}
    	
	}

    /**
     * BannerLoadTask reads and writes its cached JSON through MobiApplication.FGTBannerJson. On
     * failure, an empty BannerData is passed on, whose header is removed when its img_url is null
     * or empty.
     */
    private void loadBanner() {
        BannerLoadTask bannerLoadTask = new BannerLoadTask(getApplicationContext(), "mobi_banner_fgt") {
            @Override
            public void setBannerJson(String json) { MobiApplication.FGTBannerJson = json; }

            @Override
            public String getBannerJson() { return MobiApplication.FGTBannerJson; }
        };

        bannerLoadTask.load(new BannerLoadTask.OnBannerLoadListener() {

            @Override
            public void onLoadFailed() {
                initBanner(new BannerData());
            }

            @Override
            public void onLoadCompleted(BannerData bannerData) {
                initBanner(bannerData);
            }
        });
    }

    private void initBanner(final BannerData bannerData) {
        Log.d(TAG, "banner name : " + bannerData.subject);
        // With no image URL the banner header is dropped instead of showing an empty view.
        if (TextUtils.isEmpty(bannerData.img_url)) {
            mListView.removeHeaderView(bannerView);
        } else {
            // img_url is relative and gets the fixed base address prepended. Both listener methods
            // return false, so Glide still handles errors and sets the image itself.
            Glide.with(FGTActivity.this)
                    .load("http://appdata.example/" + bannerData.img_url)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            mListView.removeHeaderView(bannerView);
                            Log.e(TAG, "gameCoupon banner faillllllllllllllllllllllll");
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            // draw banner & click event
                            bannerView.setOnClickListener(new View.OnClickListener() {
                                AsyncTask bannerSingleTask;
                                @Override
                                public void onClick(View view) {
                                    if (!TextUtils.isEmpty(bannerData.event_url)) {
                                        // CheckFunctionTask gates the click under the key
                                        // "fgt_banner". The runnable opens event_url and then
                                        // records the click in BannerDB on a background thread.
                                        CheckFunctionTask.getInstance(getParent()).ready("fgt_banner",
                                                new CheckFunctionTask.SimpleExecuteDBResultData(getParent(), new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        MobiUtil.openUrl(getApplicationContext(), bannerData.event_url);
                                                        MobiUtil.runInBackground(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                new BannerDB(getApplicationContext())
                                                                        .clickBanner(bannerData.idx, "mobi_banner_fgt");
                                                            }
                                                        });
                                                    }
                                                })).start();
                                    }
                                }
                            });
                            Log.d(TAG, "gameCoupon banner load successsssssssssssssss");
                            return false;
                        }
                    })
                    .into(bannerView);
        }
    }
	@Override
	protected void onResume() {
        super.onResume();
  		if (MobiData.DEBUG)
  			Log.d(getLocalClassName(), "onresume");

  		//reload banner
        loadBanner();

		// Reloads only when no data has been fetched and no load is already running, so returning
		// to the screen does not restart paging.
		if(MobiUtil.isListEmpty(fullDataList) &&listLoadSingleTask==null){
			listLoadSingleTask = new ListLoadTask();
			listLoadSingleTask.execute();
		}
		if (mAdapter != null) {
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					mAdapter.notifyDataSetChanged();

				}
			}, 300); //300ms 딜레이
		}
		
		// A leftover detail screen is finished on return, and the static reference is cleared so
		// it is not finished twice.
		if (FGTDetailActivity.instance!=null) {
			FGTDetailActivity.instance.finish();
			FGTDetailActivity.instance = null;
		} 
	}

    /**
     * Opens the detail screen for the index in the parent tab activity's "fgt" extra, and only
     * while that parent, cast to MainTabActivity, is resumed. The extras are then cleared so the
     * same request does not open the detail again. This runs after every page load and on request
     * code -999.
     */
    private void actionByIntent() {
        if (MobiData.DEBUG)
            Log.d(getClass().getSimpleName(), "actionByIntent start");

        Activity parent = getParent();
        if (parent.getIntent() != null) {
            String gameIndex = parent.getIntent().getStringExtra("fgt");

            if (!TextUtils.isEmpty(gameIndex) && ((MainTabActivity) parent).isResume()) {
                Intent intent = new Intent(FGTActivity.this, FGTDetailActivity.class);
                intent.putExtra("idx", gameIndex);
                startActivityForResult(intent, REQUEST_CODE_OPEN_DETAIL);
                if (MobiData.DEBUG)
                    Log.d(getClass().getSimpleName(), "openGameInfoAutomatic startActivity");

                MobiUtil.clearAllIntentExtras(getParent());
                if (MobiData.DEBUG)
                    Log.d(getClass().getSimpleName(), "OpenGameInfoTask(this,gameIndex).execute();");
            } else {
                if (MobiData.DEBUG)
                    Log.d(getClass().getSimpleName(), "openGameInfoAutomatic noIntent");
            }
        }
    }

	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override public void onBackPressed() {		
		backButtonHandler.onBackPressed();
	}
	/**
	 * fgtButton joins the entry using the shared bundle and the parent activity. game_banner opens
	 * its detail screen by idx.
	 */
	private void onClickInList(int v_id, int pos, FGTData mData){
  		Intent intent;
		Log.d(TAG,"pos : "+pos);
		switch(v_id){
			case R.id.fgtButton:
				FGTData.joinFGT(getParent(), bundle, mData);
				break;
			case R.id.game_banner:
                intent = new Intent(this, FGTDetailActivity.class);
                intent.putExtra("idx", mData.idx);
                startActivityForResult(intent, REQUEST_CODE_OPEN_DETAIL);
				break;
		}
	}

	//리스트뷰의 List에 onClickListener 설정
	class OnListItemClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The adapter-set tag holds the row position as text. A missing or non-numeric tag
			// leaves -1, and the click is then ignored.
			int pos = -1;
			try {
				pos = Integer.parseInt(v.getTag().toString());//View에 Tag 설정된 pos 값
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.d(TAG, "onListItemClick : " + pos);
			if (pos != -1) {
				FGTData mData = mList.get(pos);

				onClickInList(v.getId(),pos,mData);
			}
		}
  	}
	
	class ReDraw extends AsyncTask<Integer, Integer, Void>{
		private long delay=0;
		
		public ReDraw(int delay){
			this.delay = delay;
		}

		@Override
		protected Void doInBackground(Integer... arg0) {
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

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loading waits for scrolling to stop, and it is skipped when a task is already running.
        if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
            && isLastItemVisible){
            if(listLoadSingleTask==null){
                listLoadSingleTask = new ListLoadTask();
                listLoadSingleTask.execute();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

        // Header rows count in totalItemCount but not in the adapter count. For example, with 20
        // of 45 entries shown and the end reached, 20 < 45 marks the last item visible.
        int currentListSize = mAdapter == null ? 0 : mAdapter.getCount();
        int fullListSize = fullDataList == null ? 0 : fullDataList.size();
        isLastItemVisible = totalItemCount > 0 && (firstVisibleItem + visibleItemCount) >= totalItemCount
                && currentListSize < fullListSize;
    }

    class ListLoadTask extends AsyncTask<Integer, Integer, Void> {
        Dialog dialog = null;

        @Override
        protected void onPreExecute() {
            // The empty view is hidden during loading and shown again in onPostExecute if nothing
            // was added.
            FGTActivity.this.findViewById(R.id.emptyView).setVisibility(View.GONE);
            dialog = MobiUtil.showProgressDialog(FGTActivity.this,
                    "로딩중입니다. 잠시만 기다려주세요", false);
        }

        @Override
        protected Void doInBackground(Integer... arg0) {
            // The full list is fetched only when it is null or empty, using searchText as the
            // filter. Later pages reuse the same list.
            if(MobiUtil.isListEmpty(fullDataList)){
                fullDataList = new FGTDB(FGTActivity.this).getFGTList(searchText);
            }
            // Publishes indexes that follow the rows already shown, one progress update each. Only
            // indexes below fullDataList.size() pass, so with 40 of 45 shown only 40 to 44 are
            // published.
            for(int i = mList.size(); i < mList.size() + LIST_LOAD_LIMIT; i++){
                if(i < fullDataList.size()){
                    publishProgress(i);
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Rows are appended on the UI thread in published order, and the adapter is refreshed
            // after each one.
            mList.add(fullDataList.get(values[0]));
            mAdapter.notifyDataSetChanged();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPreExecute();
            mAdapter.notifyDataSetChanged();
            // dismiss can throw IllegalArgumentException when the dialog's window is already
            // detached, so that case is ignored.
            if (dialog != null && dialog.isShowing()) {
                try {
                    dialog.dismiss();
                } catch (IllegalArgumentException ignored) {}
            }
            // The empty-view text depends on whether a search text is set. The view itself is
            // shown only when the adapter has no rows.
            if(!TextUtils.isEmpty(searchText)){
                TextView emptyView = (TextView) findViewById(R.id.emptyView);
                emptyView.setText("존재하지 않는 테스터 모집입니다.");
            }else {
                TextView emptyView = (TextView) findViewById(R.id.emptyView);
                emptyView.setText("테스터 모집 준비 중입니다.");
            }
            if (mAdapter != null && mAdapter.getCount() < 1) {
                findViewById(R.id.emptyView).setVisibility(View.VISIBLE);
            }
            // Runs after every page so a pending "fgt" extra can open its detail once data exists.
            actionByIntent();

            // Cleared last, so scroll and resume handlers can start the next load.
            listLoadSingleTask = null;
            cancel(true);
        }

    }
	
	@Override
	public void onActivityCalled(int requestCode, int resultCode, Intent data) {
		if (requestCode == -999) { // 특정 Request 발동 시 ACTIVITY로부터 RequestCode -999가 도달하면 intent 처리
			actionByIntent();
		}
	}
	
	/**
	 * Linear scan of fullDataList that returns the first entry whose idx matches, or null when
	 * none does.
	 */
	private FGTData findByIdx(String idx) {
		FGTData fgtData = null;
		for (int i = 0; i < fullDataList.size(); i++) {
			if (fullDataList.get(i).idx.equals(idx)) {
				fgtData = fullDataList.get(i);
				break;
			}
			
		}
		
		return fgtData;
	} 
	
	/**
	 * Copies joinState to every shown entry with the same idx. joinButtonText is copied only when
	 * it is non-empty, so an empty one keeps the current text. The adapter is not refreshed here.
	 */
	public static void changeState(final FGTData fgtData) {
		if (mList != null && fgtData != null) {
			for (int i = 0; i < mList.size(); i++) {
				FGTData curData = mList.get(i);
				if (curData.idx.equals(fgtData.idx)) {
					mList.get(i).joinState = fgtData.joinState;
					if (!TextUtils.isEmpty(fgtData.joinButtonText)) {
						mList.get(i).joinButtonText = fgtData.joinButtonText;
					}
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("FGTActivity", "onActivityResult");
		// Without result data, only a log entry is written.
		if (data == null) {
			Log.e("FGTActivity", "data null");
		} else {
			FGTData fgtData = null;
			String idx = data.getStringExtra("idx");
			// fgtData stays null when the "idx" extra is empty or not found. It is passed on
			// together with a runnable that refreshes the adapter.
			if (!TextUtils.isEmpty(idx)) {
				fgtData = findByIdx(idx);
			}

			FGTData.onActivityResult(requestCode, resultCode, data, this, fgtData, new Runnable() {
				@Override
				public void run() {
					mAdapter.notifyDataSetChanged();
				}
			});
		}
	}
}
