/*
 * Shows the event banner list in a ListView paged by ScrollLoader, inside a parent activity that
 * handles back presses. Each load reads the banners stored under the key mobi_banner_event from
 * BannerDB, and onResume reloads when the list is still empty or only shows the empty-message row.
 */
package com.ha.mobi.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;

import com.ha.mobi.R;
import com.ha.mobi.adapter.EventAdapter;
import com.ha.mobi.data.BannerData;
import com.ha.mobi.db.BannerDB;
import com.ha.template.HaActivity;
import com.ha.util.HaLog;
import com.ha.util.ScrollLoader;

import java.util.ArrayList;

public class EventActivity extends HaActivity {
	private static final String TAG = "EventActivity";
    
    private ListView mListView;
    private EventAdapter mAdapter;
    private ScrollLoader<BannerData> scrollLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event);
        
        mAdapter = new EventAdapter(getRootParent());
        mListView = (ListView) findViewById(R.id.listView);
        
        scrollLoader = new ScrollLoader<BannerData>(getRootParent(), mListView, mAdapter, new ScrollLoader.OnLoadListener<BannerData>() {
			
			@Override
			public ArrayList<BannerData> onLoad(Context context, int page, Bundle logData) {
				HaLog.d();
				// The page argument is not used, so each load returns the whole stored list.
				return BannerData.listOf(new BannerDB(context).loadBannerList("mobi_banner_event"));
			}
		});
        
        if("ko".equals("ja")) {
        	scrollLoader.setEmptyMessage("表示する項目はありません。");
        }
        
        scrollLoader.setTaskKey("event");
        scrollLoader.reload();
    }


    @Override
    public void onBackPressed() {
        // Delegated to the parent so the hosting screen decides what back does.
        getParent().onBackPressed();
    }
    
    
    @Override
    protected void onResume() {
        super.onResume();
        
        // 목록이 비어 있거나 마지막 항목이 빈 목록 메시지일 때 다시 불러온다
        if(scrollLoader != null && mAdapter != null) {
        	// A last item with a non-empty emptyMsg is the empty-list row; for example, a count of
        	// 1 whose item carries emptyMsg triggers a reload.
        	if(mAdapter.getCount() == 0 || !TextUtils.isEmpty(((BannerData) mAdapter.getItem(mAdapter.getCount() - 1)).emptyMsg)) {
        		scrollLoader.reload();
        	}
        }
    }
}
