/*
 * Feeds rows into an AbsListView adapter as the user scrolls near its end, with a footer spinner
 * for further loading and a footer message for empty or failed results. Each load runs as a
 * SingleTask under one key: doInBackground calls OnLoadListener.onLoad for the current page and
 * appends to fullList, and onPostExecute moves items from fullList into the adapter. In full-load
 * mode onLoad runs once and the cached list is revealed mAddLimit rows per step; in page mode each
 * call fetches page mPage and adds all new rows. mPage, fullList, isLoadComplete and loadLock are
 * shared by these steps and reset by clear, which search and reload call before loading again.
 */
package com.ha.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ha.HungryAppSdk;
import com.ha.R;
import com.ha.template.BaseCustomAdapter;
import com.ha.view.HaGridView;
import com.ha.view.ProgressWheel;

import java.util.ArrayList;
import java.util.Random;

@SuppressLint("NewApi")
public class ScrollLoader<T> implements AbsListView.OnScrollListener {
    /**
     * Called from the task's background step with a page number starting at 1 and the current
     * search bundle, which is null after load(); returning null signals a connection failure.
     */
    public interface OnLoadListener<T> {
        ArrayList<T> onLoad(Context context, int page, Bundle data);
    }
    private OnLoadListener<T> onLoadListener;
    private final static int DEFAULT_ADD_LIMIT = 20;
    private Context mContext;
    private AbsListView mListView;
    private BaseCustomAdapter<T, ?> mAdapter;
    /**
     * Rows revealed per step in full-load mode; setAddLimit ignores values of zero or below.
     */
    private int mAddLimit = DEFAULT_ADD_LIMIT;
    private boolean isFullLoad = true;
    private EmptyView mEmptyView;
    private View mLoadingView;
    private ViewUtil.BaseListExtraView mNextLoadingView;
    /**
     * Raised by one after every result that is not a failure, so a failed page is fetched again on
     * retry.
     */
    private int mPage = 1;
    /**
     * Once true, loadProc does nothing until clear resets it.
     */
    private boolean isLoadComplete = false;
    private boolean isConnectionFailedView = true;
    /**
     * Takes the static text as it stands when this loader is built; setConnectionFailedMessage
     * replaces it.
     */
    private String connectionFailedMsg = EmptyView.CONNECTION_FAILED_MSG;
    private String emptyMsg = "표시할 항목이 없습니다.";
    private ArrayList<T> fullList = new ArrayList<T>();
    /**
     * Key shared by every task this loader starts, so at most one of its loads is treated as
     * running; a random key is made if none was set.
     */
    private String mSingleTaskKey;

    public static class NextLoadingView extends ViewUtil.BaseListExtraView {
        private ProgressWheel wheel;

        public NextLoadingView(Context context) {
            super(context);
        }

        @Override
        protected void onCreate() {
            wheel = (ProgressWheel) findViewById(R.id.wheel);
            wheel.setBarColor(HungryAppSdk.sThemeColor);

        }

        @Override
        protected int getLayoutResId() {
            return R.layout.ha_sdk_view_next_loading;
        }

        @Override
        protected int getContainerResId() {
            return R.id.container;
        }

        public void setBarColor(int color) {
            wheel.setBarColor(color);
        }
    }

    public static class EmptyView extends ViewUtil.BaseListExtraView {
        private TextView emptyTextView;
        String mEmptyText;
        /**
         * Static, so every EmptyView construction overwrites it from the string resource for all
         * instances.
         */
        public static String CONNECTION_FAILED_MSG;

        @Override
        public void setVisible(boolean visible) {
            // A null or empty text becomes "" before it is shown.
            if (TextUtils.isEmpty(mEmptyText)) {
                mEmptyText = "";
            }
            if(emptyTextView != null)
                emptyTextView.setText(mEmptyText);
            super.setVisible(visible);
        }

        public EmptyView(Context context, String emptyText) {
            super(context);
            this.mEmptyText = emptyText;
            CONNECTION_FAILED_MSG = context.getResources().getString(R.string.server_con_false_list_pull);
        }

        public void setEmptyText(String emptyText) {
            this.mEmptyText = emptyText;
        }

        @Override
        protected void onCreate() {
            emptyTextView = (TextView) findViewById(R.id.emptyView);
            emptyTextView.setText(mEmptyText);
            setVisible(false);
        }

        @Override
        protected int getLayoutResId() {
            return R.layout.ha_sdk_view_empty;
        }

        @Override
        protected int getContainerResId() {
            return R.id.container;
        }
    }


    /**
     * Registers itself as the list's scroll listener, replacing any earlier one, and adds both
     * footers here, before loadProc sets the adapter, since older ListView versions reject
     * addFooterView after setAdapter.
     */
    public ScrollLoader(Context context, AbsListView listView, BaseCustomAdapter<T, ?> adapter, OnLoadListener<T> onLoadListener) {
        mContext = context;
        mListView = listView;
        mAdapter = adapter;
        this.onLoadListener = onLoadListener;
        mListView.setOnScrollListener(this);
        setNextLoading(true);
        setEmptyView(true);
    }


    public void setOnConnectionFailedAction(Runnable onConnectionFailed) {
        this.mOnConnectionFailedAction = onConnectionFailed;
    }

    private Runnable mOnConnectionFailedAction;

    public void setOnEmptyAction(Runnable onEmptyAction) {
        this.mOnEmptyAction = onEmptyAction;
    }

    private Runnable mOnEmptyAction;

    public void setLoadingView(View view) {
        this.mLoadingView = view;
    }

    /**
     * Removes any current next-loading footer before adding the new one, so only one is attached.
     */
    public void setNextLoadingView(ViewUtil.BaseListExtraView baseListExtraView) {
        if (mNextLoadingView != null) {
            setNextLoading(false);
        }
        this.mNextLoadingView = baseListExtraView;
        addFooterView(this.mNextLoadingView.rootView);
    }

    /**
     * false detaches and forgets the footer; true builds the default NextLoadingView only when
     * none exists.
     */
    public void setNextLoading(boolean isLoadingView) {
        if (!isLoadingView) {
            if (mNextLoadingView != null) {
                removeFooterView(mNextLoadingView.rootView);
                mNextLoadingView = null;
            }
            return;
        } else if (mNextLoadingView != null)
            return;

        mNextLoadingView = new NextLoadingView(mContext);
        addFooterView(this.mNextLoadingView.rootView);
    }

    public void setNextLoadingColor(int color) {
        if (mNextLoadingView == null)
            return;
        // The color applies only to the default NextLoadingView; a custom footer is left
        // unchanged.
        if (mNextLoadingView instanceof NextLoadingView) {
            ((NextLoadingView) mNextLoadingView).setBarColor(color);
        }
    }

    public void setAddLimit(int addLimit) {
        if (addLimit <= 0)
            return;
        mAddLimit = addLimit;
    }

    public void setFullLoad(boolean isFullLoad) {
        this.isFullLoad = isFullLoad;
    }

    public void setTaskKey(String key) {
        this.mSingleTaskKey = key;
    }

    private Runnable mOnLoadCompleteAction;

    public void setOnLoadCompleteAction(Runnable onLoadCompleteAction) {
        this.mOnLoadCompleteAction = onLoadCompleteAction;
    }

    public void setConnectionFailedView(boolean isConnectionFailedView) {
        this.isConnectionFailedView = isConnectionFailedView;
    }

    /**
     * Setting a message also turns the failure message back on.
     */
    public void setConnectionFailedMessage(String message) {
        if (!isConnectionFailedView)
            isConnectionFailedView = true;
        this.connectionFailedMsg = message;
    }

    /**
     * The footer is built with emptyMsg at that moment; onPostExecute applies the current emptyMsg
     * again before showing it.
     */
    public void setEmptyView(final boolean visible) {
        if (visible) {
            if (mEmptyView == null) {
                mEmptyView = new EmptyView(mContext, emptyMsg);
                addFooterView(this.mEmptyView.rootView);
            }
        } else if (mEmptyView != null) {
            removeFooterView(mEmptyView.rootView);
            mEmptyView = null;
        }
    }

    public void setEmptyMessage(String emptyMessage) {
        this.emptyMsg = emptyMessage;
    }

    public int getCount() {
        return mAdapter.getCount();
    }

    /**
     * Keeps the rows already loaded and loads the next step without search data.
     */
    public void load() {
        searchData = null;
        loadProc();
    }

    private Bundle searchData = null;
    private Bundle mPendingSearch = null;
    private boolean isSearchPending = false;

    public void search(Bundle bundle) {
        HaUtil.hideKeypad(mContext);
        // A load still running under this loader's key is left to finish; the search runs after it.
        if (!TextUtils.isEmpty(mSingleTaskKey) && SingleTask.isRunning(mSingleTaskKey)) {
            mPendingSearch = bundle;
            isSearchPending = true;
            return;
        }
        // clear resets the page to 1 and empties the list, so the search starts from the first
        // page.
        clear();
        searchData = bundle;

        loadProc();
    }

    private void loadProc() {
        // The adapter is attached on the first load, after the constructor has added the footers.
        if (mListView.getAdapter() == null) {
            mListView.setAdapter(mAdapter);
        }
        if (isLoadComplete)
            return;
        if(!TextUtils.isEmpty(mSingleTaskKey) && com.ha.util.SingleTask.isRunning(mSingleTaskKey)) {
            HaLog.d("canceled");
            return;
        }
        if (mEmptyView != null)
            mEmptyView.setVisible(false);
        /**
         * 첫로드시 로딩뷰
         */
        if (getCount() < 1) {
            HaLog.d("First Load");
            if (mLoadingView != null) {
                HaLog.d("mLoadingView not null");
                if (mNextLoadingView != null)
                    mNextLoadingView.setVisible(false);
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.postInvalidateDelayed(500);
                mLoadingView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
            } else if (mNextLoadingView != null) {
                HaLog.d("mLoadingView is null");
                mNextLoadingView.setVisible(true);
            }
        }

        if (TextUtils.isEmpty(mSingleTaskKey))
            mSingleTaskKey = "" + new Random().nextInt();

        SingleTask<Object, Void, Boolean> singleTask = new SingleTask<Object, Void, Boolean>(mContext) {
            @Override
            protected Boolean doInBackground(Object... params) {
                return ScrollLoader.this.doInBackground();
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                ScrollLoader.this.onPostExecute(result);
                // A search queued while this task ran is posted rather than called directly, so it
                // runs in a later message after this callback returns.
                if (isSearchPending) {
                    final Bundle pending = mPendingSearch;
                    isSearchPending = false;
                    mPendingSearch = null;
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            search(pending);
                        }
                    });
                }
            }

        };
        singleTask.setKey(mSingleTaskKey);
        singleTask.execute();
    }

    /**
     * Returns true, meaning a connection failure, only when onLoad returns null; a missing
     * listener counts as an empty result.
     */
    private boolean doInBackground() {
        if(onLoadListener == null)
            return false;
        // In full-load mode a non-empty cache is not fetched again; later steps only reveal more
        // of it.
        if (isFullLoad) {
            if (fullList != null && fullList.size() > 0)
                return false;
        }

        ArrayList<T> list = onLoadListener.onLoad(mContext, mPage, searchData);
        if (list == null)
            return true;
        if (fullList == null)
            fullList = new ArrayList<T>();
        for (T item : list) {
            fullList.add(item);
        }
        return false;
    }

    /**
     * Returns before touching any view when HaUtil.canPostExecute rejects the context.
     */
    private void onPostExecute(Boolean isConnectionFailed) {
        if (!HaUtil.canPostExecute(mContext)) {
            HaLog.e("!HaUtil.canPostExecute(mContext)");
            return;
        }
        // Failure shows the failure text if enabled, runs the failure action, hides the overlay
        // and releases the scroll lock, leaving mPage unchanged.
        if (isConnectionFailed) {
            HaLog.e("isConnectionFailed");
            if (isConnectionFailedView) {
                if (mEmptyView != null) {
                    mEmptyView.setEmptyText(connectionFailedMsg);
                    mEmptyView.setVisible(true);
                }
            }
            if(mOnConnectionFailedAction != null)
                mOnConnectionFailedAction.run();
            if (mLoadingView != null)
                mLoadingView.setVisibility(View.GONE);
            loadLock = false;
            return;
        }

        // 글이 없을때
        if (fullList == null || fullList.size() == 0) {
            // An empty result ends loading; in page mode the empty message and action appear only
            // when page 1 was empty.
            isLoadComplete = true;

            if (isFullLoad || (!isFullLoad && mPage == 1)) {
                if (mEmptyView != null) {
                    mEmptyView.setEmptyText(emptyMsg);
                    mEmptyView.setVisible(true);
                }
                if(mOnEmptyAction != null)
                    mOnEmptyAction.run();
            }
        } else {

            // Example in full-load mode with 45 cached items and a limit of 20: the steps add rows
            // 0–19, then 20–39, then 40–44, and reaching index 44 marks loading complete.
            if (getCount() >= fullList.size())
                isLoadComplete = true;
            int startIdx = getCount();
            int loadIdx = getCount() + mAddLimit;

            // In page mode, the loop walks the newly loaded items up to the end of fullList.
            if (!isFullLoad) {
                // Page mode adds every item past the adapter's count, that is the whole page just
                // fetched; a fetch that added nothing has already set isLoadComplete, so the loop
                // adds nothing.
                loadIdx = fullList.size();
            }
            for (int i = startIdx; !isLoadComplete && i < loadIdx; i++) {
                if (i < fullList.size()) {
                    mAdapter.addWithUI(fullList.get(i));
                }
                // In full-load mode, reaching the last index of fullList ends loading, so the
                // next-loading footer hides.
                if (isFullLoad && i >= (fullList.size() - 1)) {
                    isLoadComplete = true;
                    break;
                }
            }
        }
        // The page advances after both empty and non-empty results.
        mPage++;
        if(mOnLoadCompleteAction != null)
            mOnLoadCompleteAction.run();
        if (mLoadingView != null) {
            HaLog.d("mLoadingView gone");
            mLoadingView.setVisibility(View.GONE);
            mLoadingView.postInvalidateDelayed(500);
        } else
            HaLog.d("mLoadingView is null");
        if (mNextLoadingView != null)
            mNextLoadingView.setVisible(!isLoadComplete);
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
        loadLock = false;
        if(mContext instanceof Activity){
            // Forces a relayout of the whole window 1000 ms later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((Activity) mContext).getWindow().getDecorView().requestLayout();
                    ((Activity) mContext).getWindow().getDecorView().invalidate();
                }
            }, 1000);
        }
    }

    public ArrayList<T> getFullList() {
        return fullList;
    }

    public boolean isLoadComplete(){
        return isLoadComplete;
    }

    /**
     * Empties the old list before replacing it, so a list returned earlier by getFullList is
     * emptied as well.
     */
    public void clear() {
        mPage = 1;
        if (mNextLoadingView != null)
            mNextLoadingView.setVisible(false);
        if (fullList != null) {
            fullList.clear();
        }
        fullList = new ArrayList<T>();
        if (mAdapter != null) {
            mAdapter.clear();
            mAdapter.notifyDataSetChanged();
        }
        isLoadComplete = false;
        loadLock = false;
    }

    public void reload() {
        // A load still running under this loader's key is left to finish: clearing would drop its rows.
        if (!TextUtils.isEmpty(mSingleTaskKey) && SingleTask.isRunning(mSingleTaskKey))
            return;
        // clear followed by load also drops any search bundle.
        clear();
        load();
    }

    /**
     * Set when onScroll starts a load and released at the end of onPostExecute or by clear, so
     * repeated scroll callbacks start only one load.
     */
    private boolean loadLock = false;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        boolean loadNext = false;
        if (getCount() < (getFullList() == null ? 0 : getFullList().size()))
            loadNext = true;
        if (totalItemCount > 0 && (firstVisibleItem + visibleItemCount >= (totalItemCount - 2)) && loadNext)
            loadNext = true;
        else
            loadNext = false;
        if (loadNext && !loadLock) {
            loadLock = true;
            loadProc();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Only ListView and HaGridView accept footers; on any other AbsListView the footer is not
     * attached.
     */
    private void addFooterView(View view){
        if(mListView instanceof ListView){
            ((ListView)mListView).addFooterView(view);
        } else if(mListView instanceof HaGridView){
            ((HaGridView)mListView).addFooterView(view);
        }
    }
    private void removeFooterView(View view){
        if(mListView instanceof ListView){
            ((ListView)mListView).removeFooterView(view);
        } else if(mListView instanceof HaGridView){
            ((HaGridView)mListView).removeFooterView(view);
        }
    }
}
