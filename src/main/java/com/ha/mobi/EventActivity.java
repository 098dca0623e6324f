/*
 * Shows event banners in a paged list whose data comes from locally stored banner JSON under the
 * key "mobi_banner_event". ListLoadManager does the loading and shows a progress view, a next-page
 * footer and an empty-message footer, then refreshes the adapter through onLoadComplete. Scrolling
 * to the end requests another page while fewer items are shown than the full list holds. onResume
 * loads again when nothing is shown or the last row carries an empty message.
 */
package com.ha.mobi;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.AbsListView;
import android.widget.ListView;

import com.ha.mobi.adapter.EventAdapter;
import com.ha.mobi.data.BannerData;
import com.ha.mobi.db.BannerDB;
import com.ha.mobi.dialog.CloseDialog;
import com.ha.mobi.util.ListLoadManager;
import com.ha.mobi.util.MobiUtil;

import java.util.ArrayList;

public class EventActivity extends Activity implements AbsListView.OnScrollListener {
    private static final String TAG = "EventActivity";
    /**
     * Page size handed to ListLoadManager for each load.
     */
    private static final int LIST_LOAD_LIMIT = 20;
    private ListLoadManager<BannerData> mListLoadManager;
    private EventAdapter mAdapter;
    private ListView mListView;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event);

        mAdapter = new EventAdapter(this);
        mListView = (ListView) findViewById(R.id.listView);

        ListLoadManager.NextLoadingView nextView = ListLoadManager.NextLoadingView.getNextLoadingView(this);
        ListLoadManager.EmptyView emptyView = ListLoadManager.EmptyView.getView(this
                , "서버 접속이 원활하지 않습니다.");

        // Both footers are added before setAdapter, which older Android versions require for
        // footer rows to appear.
        mListView.addFooterView(nextView.rootView);
        mListView.addFooterView(emptyView.rootView);

        mListView.setAdapter(mAdapter);
        mListView.setItemsCanFocus(true);
        mListView.setOnScrollListener(this);


        // Refreshes the adapter after a load only when MobiUtil.canPostExecute allows it for this
        // activity.
        Runnable onLoadComplete = new Runnable() {
            @Override
            public void run() {
                if (MobiUtil.canPostExecute(EventActivity.this))
                    mAdapter.notifyDataSetChanged();
            }
        };
        String singleTaskKey = "event";
        mListLoadManager = new ListLoadManager<BannerData>(this, LIST_LOAD_LIMIT, singleTaskKey
                , findViewById(R.id.listProgress), nextView, emptyView, onLoadComplete, mAdapter) {

            @Override
            public ArrayList<BannerData> loadFullList() {
                // Parses the stored banner JSON into a new list on each call, through a fresh
                // BannerDB.
                return BannerData.jsonStringToBannerDataList(new BannerDB(getApplicationContext()).
                        loadBannerListString("mobi_banner_event"));
            }

            @Override
            public int getCount() {
                return mAdapter.getCount();
            }

            @Override
            public ArrayList<BannerData> loadSearchList(String searchType, String query) {
                // Ignores searchType and query and returns the same list as loadFullList.
                return BannerData.jsonStringToBannerDataList(new BannerDB(getApplicationContext()).
                        loadBannerListString("mobi_banner_event"));
            }
        };

        mListLoadManager.load();

    }


    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mListLoadManager != null) {
            int currentListSize = mListLoadManager.getCount();
            int fullListSize = mListLoadManager.getFullDataList() == null ? 0 : mListLoadManager.getFullDataList().size();

            // totalItemCount includes the two footer rows. For example, with 20 items shown out of
            // 35 and the last rows on screen, currentListSize 20 < fullListSize 35, so the next
            // page is requested.
            boolean isLastItemVisible = totalItemCount > 0 && (firstVisibleItem + visibleItemCount) >= totalItemCount
                    && currentListSize < fullListSize;

            if (isLastItemVisible)
                mListLoadManager.load();
        }
    }

    @Override
    public void onBackPressed() {
        // Shows the close dialog on the static MainTabActivity.instance instead of finishing this
        // activity.
        CloseDialog.show(MainTabActivity.instance);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mListLoadManager != null && mAdapter != null) {
            // The last adapter item is cast to BannerData, and a non-empty emptyMsg on it is
            // treated as a sign that the list still needs loading.
            if (mAdapter.getCount() == 0 || !TextUtils.isEmpty(((BannerData) mAdapter.getItem(mAdapter.getCount() - 1)).emptyMsg)) {
                Log.e(TAG, "[onResume] load");
                mListLoadManager.load();
            }
        }
    }
}
