/*
 * Pages a list into an adapter in slices. The first load fetches the whole data set in the
 * background through loadFullList or loadSearchList. Each later load copies the next mLoadLimit
 * items from that cached fullDataList into the adapter on the UI thread. Loads run as a SingleTask
 * under mSingleTaskKey: a load called while one is running only fires the completion action, and a
 * search arriving then is parked and replayed after the running task posts. isLoadFinish blocks
 * further loads until clear resets the cache, the adapter and the flag.
 */
package com.ha.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ha.R;
import com.ha.template.BaseCustomAdapter;

import java.util.ArrayList;

@SuppressLint("NewApi")
public abstract class ListLoadManager<T> {

    private static final String TAG = "ListLoadManager";
    private static final boolean DEBUG = false;
    private static final int DEFAULT_LOAD_LIMIT = 20;

    /**
     * List extra view showing one message. The text is kept in mEmptyText so it can be set before
     * the layout is inflated; onCreate applies it once it finds the TextView.
     */
    public static class EmptyView extends ViewUtil.BaseListExtraView {

        public static final String CONNECTION_FAILED_MSG = "서버 접속이 원활하지 않습니다.\n리스트를 당겨서 새로고침해주세요.";

        private TextView emptyTextView;
        String mEmptyText;

        public EmptyView(Context cxt, String emptyText) {
            super(cxt);
            mEmptyText = emptyText;
        }

        public void setEmptyText(String emptyText) {
            mEmptyText = emptyText;
        }

        @Override
        public void setVisible(boolean visible) {
            // A null text becomes an empty string, so the TextView is never handed null. The
            // TextView exists only after onCreate, so before that the text is just stored.
            if (TextUtils.isEmpty(mEmptyText)) {
                mEmptyText = "";
            }

            if (emptyTextView != null) {
                emptyTextView.setText(mEmptyText);
            }

            super.setVisible(visible);
        }

        @Override
        protected void onCreate() {
            emptyTextView = (TextView) findViewById(R.id.emptyView);
            emptyTextView.setText(mEmptyText);
            // Starts hidden; the manager shows it only when a load ends with no data.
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
     * Page size; a constructor argument of 0 keeps the default of 20.
     */
    private int mLoadLimit = DEFAULT_LOAD_LIMIT;
    private View mLoadingView;
    private String mSingleTaskKey;
    private ViewUtil.BaseListExtraView mNextLoadingView;
    private EmptyView mEmptyView;
    private EmptyView mConnectionFailedView;
    private Context mContext;

    /**
     * Runs after each finished load, and also at once when load is called while a task under the
     * same key is still running.
     */
    private Runnable mOnLoadCompleteAction;

    public ListLoadManager(Context cxt, int loadLimit, String key, View loadingView, ViewUtil.BaseListExtraView nextLoadingView, boolean showConnectionFailedView, Runnable onLoadCompleteAction,
                           BaseCustomAdapter<T, ?> adapter) {
        this.mContext = cxt;
        if (loadLimit != 0)
            mLoadLimit = loadLimit;
        this.mLoadingView = loadingView;
        this.mSingleTaskKey = key;
        this.mNextLoadingView = nextLoadingView;
        // Built only when requested; otherwise the connection-failed message is never shown.
        if (showConnectionFailedView) {
            this.mConnectionFailedView = new EmptyView(cxt, EmptyView.CONNECTION_FAILED_MSG);
        }
        mOnLoadCompleteAction = onLoadCompleteAction;
        mAdapter = adapter;
    }

    public void setEmptyView(EmptyView emptyView) {
        mEmptyView = emptyView;
    }

    public void load() {
        load(null, null);
    }

    // The search that waits for a load still running under this key: { key, value }.
    private String[] mPendingSearch;

    /**
     * Starts a fresh keyed load: clear drops the cached list and resets isLoadFinish so load is
     * not blocked. A second search during a running load replaces the parked one, so only the last
     * is replayed.
     */
    public void search(String key, String value) {
        // A load still running under this key is left to finish; the search runs after it.
        if (SingleTask.isRunning(mSingleTaskKey)) {
            mPendingSearch = new String[]{key, value};
            return;
        }
        clear();
        load(key, value);
    }

    private void load(final String key, final String value) {
        // Once the cached list has been fully handed to the adapter, further loads do nothing
        // until clear.
        if (isLoadFinish) {
            return;
        }

        // Only one task per key runs at a time; a plain load is dropped here rather than parked
        // like a search.
        if (SingleTask.isRunning(mSingleTaskKey)) {
            if (mOnLoadCompleteAction != null) {
                mOnLoadCompleteAction.run();
            }
            return;
        }

        SingleTask<Object, Void, Void> singleTask = new SingleTask<Object, Void, Void>(mContext) {

            @Override
            protected void onPreExecute() {
                if (mConnectionFailedView != null) {
                    mConnectionFailedView.setVisible(false);
                }
                if (mEmptyView != null) {
                    mEmptyView.setVisible(false);
                }
                // 로딩뷰 노출
                if (mLoadingView != null && (getCount() < 1 || fullDataList == null || fullDataList.size() == 0)) {
                    // The full-screen loading view is shown only for the first page, when nothing
                    // is loaded yet; its touch listener returns true so touches are consumed while
                    // it covers the list.
                    mLoadingView.setVisibility(View.VISIBLE);
                    mLoadingView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            return true;
                        }
                    });
                }
            }

            @Override
            protected Void doInBackground(Object... params) {
                // 아직 불러온 데이터가 없다면 전체 목록을 불러온다.
                if (getCount() < 1 || fullDataList == null || fullDataList.size() == 0) {
                    // Search is used only when both key and value are non-empty, otherwise the
                    // full list is loaded. Later loads skip this fetch and page through the cached
                    // fullDataList.
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                        fullDataList = loadSearchList(key, value);
                    } else {
                        fullDataList = loadFullList();
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // 결과를 반영할 수 없는 상태면 연결 실패 뷰를 보여준다.
                if (!HaUtil.canPostExecute(mContext)) {
                    // Nothing is added to the adapter here and isLoadFinish stays as it was, so a
                    // later load can try again.
                    Log.e(TAG, "!HaUtil.canPostExecute(mContext)");
                    if (mConnectionFailedView != null) {
                        mConnectionFailedView.setVisible(true);
                    }
                    super.onPostExecute(result);
                    return;
                }

                int count = getCount();
                Log.e(TAG, "getCount() : " + count);

                // 더이상 로드 할 데이터가 없다면...
                if (fullDataList == null || fullDataList.size() == 0) {
                    // An empty result ends paging; the empty view is shown in preference to the
                    // connection-failed view when both exist.
                    isLoadFinish = true;

                    if (mEmptyView != null) {
                        mEmptyView.setVisible(true);
                    } else if (mConnectionFailedView != null) {
                        mConnectionFailedView.setVisible(true);
                    }
                } else {
                    // Each page starts at getCount(). With 45 items and a limit of 20, the first
                    // load adds 0–19, the second 20–39, and the third adds 40–44 and stops at i =
                    // 44, which is size − 1.
                    int start = count;
                    int end = start + mLoadLimit;

                    for (int i = start; i < end; i++) {
                        if (i < fullDataList.size()) {
                            mAdapter.addWithUI(fullDataList.get(i));
                        }
                        // 끝까지 왔다면
                        if (i >= fullDataList.size() - 1) {
                            // The end is detected on reaching the last index even if the page is
                            // not full. A page ending exactly at size − 1 also finishes: with 40
                            // items and a limit of 20, the second page ends at i = 39, so no extra
                            // empty load is needed.
                            isLoadFinish = true;
                            break;
                        }
                    }
                }

                if (mOnLoadCompleteAction != null)
                    mOnLoadCompleteAction.run();

                // 로딩뷰 제거
                if (mLoadingView != null) {
                    mLoadingView.setVisibility(View.GONE);
                }
                // The next-page indicator stays visible only while items remain in fullDataList.
                if (mNextLoadingView != null) {
                    // 로딩 끝났거나 맨 처음 데이터를 불러와서 널인 경우라면 로딩 뷰를 그리지 않는다.
                    if (isLoadFinish || getCount() < 1 || fullDataList == null || fullDataList.size() == 0) {
                        mNextLoadingView.setVisible(false);
                    } else {
                        mNextLoadingView.setVisible(true);
                    }
                }

                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }

                super.onPostExecute(result);
                // The parked search is taken and cleared before search runs, so search can park a
                // new one if the key is still running.
                if (mPendingSearch != null) {
                    String[] pending = mPendingSearch;
                    mPendingSearch = null;
                    search(pending[0], pending[1]);
                }
            }
        };
        // This key is what SingleTask.isRunning checks in load and search.
        singleTask.setKey(mSingleTaskKey);
        singleTask.execute();
    }

    /**
     * Both are called from the task's background step, and their result becomes fullDataList.
     * Returning null or an empty list ends paging and shows the empty view.
     */
    public abstract ArrayList<T> loadFullList();
    public abstract ArrayList<T> loadSearchList(String key, String value);

    private ArrayList<T> fullDataList = new ArrayList<T>();
    private boolean isLoadFinish;
    Handler handler = new Handler();

    private BaseCustomAdapter<T, ?> mAdapter;

    /**
     * Supplies how many items are already shown. It is the start index of each page and, when
     * below 1, causes the whole list to be fetched again.
     */
    public abstract int getCount();

    public ArrayList<T> getFullDataList() {
        return fullDataList;
    }

    public boolean isLoadFinish() {
        return isLoadFinish;
    }

    /**
     * Resets for a new listing. The old list is emptied in place before being replaced, so a
     * reference obtained earlier from getFullDataList also ends up empty.
     */
    public void clear() {
        if (mNextLoadingView != null) {
            mNextLoadingView.setVisible(false);
        }
        if (fullDataList != null) {
            fullDataList.clear();
        }
        fullDataList = new ArrayList<T>();
        if (mAdapter != null) {
            mAdapter.clear();
            mAdapter.notifyDataSetChanged();
        }
        isLoadFinish = false;
    }

}
