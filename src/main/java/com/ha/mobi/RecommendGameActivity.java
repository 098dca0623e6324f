/*
 * Lists recommended games in a ListView whose loading is managed by a ListLoadManager. The manager
 * gets the adapter, a page size of 10, the progress, next-loading and connection-failed views, and
 * a callback that refreshes the adapter. Its data comes from RecommendGameDB.load(), which serves
 * both the full and the search loads. onScroll asks for more rows once the last row is visible and
 * the adapter still holds fewer items than the full list. onResume reloads when the list is empty
 * or ends with an item that carries an emptyMsg.
 */
package com.ha.mobi;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.AbsListView;
import android.widget.ListView;

import com.ha.mobi.adapter.RecommendGameAdapter;
import com.ha.mobi.customview.ScalableLayout;
import com.ha.mobi.data.RecommendGameData;
import com.ha.mobi.db.RecommendGameDB;
import com.ha.mobi.dialog.CloseDialog;
import com.ha.mobi.util.ListLoadManager;
import com.ha.mobi.util.MobiUtil;

import java.util.ArrayList;

public class RecommendGameActivity extends Activity implements AbsListView.OnScrollListener {
	
	private static final String TAG = "RecommendGameActivity";
	private static final int LIST_LOAD_LIMIT = 10;
	
	private ListLoadManager<RecommendGameData> mListLoadManager;
    private RecommendGameAdapter mAdapter;
    private ListView mListView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend_game);
		
		mAdapter = new RecommendGameAdapter(this);
        mListView = (ListView)findViewById(R.id.listView);
		
		// 상단 하단에 헤더, 푸터를 추가해서 패딩을 준다.
        ScalableLayout headerPadding = new ScalableLayout(this, 720, 5);
        mListView.addHeaderView(headerPadding);
        ScalableLayout footerPadding = new ScalableLayout(this, 720, 5);
        mListView.addFooterView(footerPadding);
        
        ListLoadManager.NextLoadingView nextLoadingView = ListLoadManager.NextLoadingView.getNextLoadingView(this);
        ListLoadManager.EmptyView connectionFailedView = ListLoadManager.EmptyView.getView(this, "서버 접속이 원활하지 않습니다.");
        
        // Footers appear below the rows in the order added: padding first, then the next-loading
        // view, then the connection-failed view.
        mListView.addFooterView(nextLoadingView.rootView);
        mListView.addFooterView(connectionFailedView.rootView);
        mListView.setAdapter(mAdapter);
        mListView.setItemsCanFocus(true);
        mListView.setOnScrollListener(this);
        
        Runnable onLoadCompleteAction = new Runnable() {
        	@Override
        	public void run() {
        		// The adapter is refreshed only when MobiUtil.canPostExecute returns true for this
        		// activity.
        		if (MobiUtil.canPostExecute(RecommendGameActivity.this)) {
            		mAdapter.notifyDataSetChanged();
            	}
        	}
        };
		
		mListLoadManager = new ListLoadManager<RecommendGameData>(this, 
				LIST_LOAD_LIMIT, 
				"event", 
				findViewById(R.id.listProgress), 
				nextLoadingView,
				connectionFailedView,
				onLoadCompleteAction, mAdapter) {
            
			@Override
			public ArrayList<RecommendGameData> loadFullList() {
				return new RecommendGameDB(getApplicationContext()).load();
			}
			
			@Override
			public int getCount() {
				// Counts only adapter rows, not the ListView's header and footers; onScroll
				// compares this with the full list size.
				return mAdapter.getCount();
			}
			
			@Override
			public ArrayList<RecommendGameData> loadSearchList(String orderBy, String filter) {
				// orderBy and filter are not used, so a search returns the same list as a full
				// load.
				return new RecommendGameDB(getApplicationContext()).load();
			}
		};
		
		mListLoadManager.load();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mListLoadManager != null) {
        	int sizeCount = mListLoadManager.getCount();
        	int sizeOriginal = mListLoadManager.getFullDataList() == null ? 0 : mListLoadManager.getFullDataList().size();
        	// totalItemCount includes the one header and three footers. With a full list of 25 and
        	// 10 rows loaded, total is 14, so first 5 plus 9 visible reaches 14 and triggers a
        	// load. Once all 25 rows are loaded, no more loads are triggered.
        	boolean isLastItemVisible = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && sizeCount < sizeOriginal;
            if (isLastItemVisible) mListLoadManager.load();
        }
	}
	
	@Override
	public void onBackPressed() {
		// super.onBackPressed is not called; back shows the close dialog against
		// MainTabActivity.instance instead.
		CloseDialog.show(MainTabActivity.instance);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if (mListLoadManager != null && mAdapter != null) {
			// The last adapter item is cast to RecommendGameData; a non-empty emptyMsg on it
			// counts as "nothing loaded", the same as an empty adapter.
			if (mAdapter.getCount() == 0 || !TextUtils.isEmpty(((RecommendGameData) mAdapter.getItem(mAdapter.getCount() - 1)).emptyMsg)) {
				Log.e("RecommendGameActivity", "[onResume] load");
				mListLoadManager.load();
			}
		}
	}
}
