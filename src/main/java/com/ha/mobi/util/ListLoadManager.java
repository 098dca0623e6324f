/*
 * Pages a list into a BaseCustomAdapter. The first load() fetches either the whole list or a
 * search result on a background SingleTask keyed by mSingleTaskKey. Each later load() appends the
 * next mLoadLimit items from that cached list until the list runs out. Subclasses supply the fetch
 * methods and getCount, which serves as the index of the next item to append. isLoadFinish blocks
 * further loads until clear() resets it, and search() waits while a task under the same key is
 * still running. The nested views are the search bar, the empty or failure message and the
 * next-page spinner that this manager shows and hides.
 */
package com.ha.mobi.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ha.mobi.R;
import com.ha.mobi.parent.BaseCustomAdapter;

import java.util.ArrayList;

@SuppressLint("NewApi")
public abstract class ListLoadManager<T> {

	public static final String SINGLE_TASK_KEY_EVENT = "event";

	private static final String TAG = "ListLoadManager";

	private static final boolean DEBUG = false;

	private Context mContext;

	/**
	 * Page size; a loadLimit of 0 passed to the constructor keeps this value of 20.
	 */
	private int mLoadLimit = 20;

	private View mLoadingView;
	/**
	 * Set once the last cached item has been appended or the fetch came back empty; load() returns
	 * at once while it is true.
	 */
	private boolean isLoadFinish;
	private String mSingleTaskKey;
	/**
	 * Runs after each finished page, and also when load() is refused because a task is still
	 * running, so the caller hears back either way.
	 */
	private Runnable mOnLoadCompleteAction;

	private NextLoadingView mNextLoadingView;
	private EmptyView mConnectionFailedView;
	private EmptyView mEmptyView;

	private BaseCustomAdapter<T, ?> mAdapter;

	public ListLoadManager(Context context, int loadLimit, String singleTaskKey, View loadingView,
			NextLoadingView nextLoadingView, EmptyView connectionFailedView, Runnable onLoadCompleteAction,
			BaseCustomAdapter<T, ?> adapter) {
		mContext = context;
		if (loadLimit != 0) {
			mLoadLimit = loadLimit;
		}
		mLoadingView = loadingView;
		mSingleTaskKey = singleTaskKey;
		mNextLoadingView = nextLoadingView;
		mConnectionFailedView = connectionFailedView;
		mOnLoadCompleteAction = onLoadCompleteAction;
		mAdapter = adapter;
	}

	public abstract int getCount();

	public abstract ArrayList<T> loadFullList();

	public abstract ArrayList<T> loadSearchList(String searchType, String searchText);

	/**
	 * Optional; when it is absent, an empty result shows the connection-failed view instead.
	 */
	public void setEmptyView(EmptyView emptyView) {
		mEmptyView = emptyView;
	}

	// The search that waits for a load still running under this key: { type, text }.
	private String[] mPendingSearch;

	public void search(final String searchType, final String searchText) {
		// A load still running under this key is left to finish; the search runs after it.
		if (SingleTask.isRunning(mSingleTaskKey)) {
			// Only the newest pending search is kept, so a second call before the load ends
			// overwrites the first. It is replayed at the end of onPostExecute.
			mPendingSearch = new String[] { searchType, searchText };
			return;
		}
		// clear() empties the cache and resets isLoadFinish, so the load below fetches afresh
		// instead of paging the old list.
		clear();
		load(searchType, searchText);
	}

	public void load() {
		// Null type and text make doInBackground call loadFullList.
		load(null, null);
	}

	private void load(final String searchType, final String searchText) {
		if (DEBUG) {
			Log.d(TAG, "load");
		}
		if (isLoadFinish) {
			if (DEBUG) {
				Log.d(TAG, "load cancel : isLoadFinish");
			}
			return;
		}
		if (SingleTask.isRunning(mSingleTaskKey)) {
			if (DEBUG) {
				Log.d(TAG, "load cancel : SingleTask.isRunning(" + mSingleTaskKey + ")");
			}
			// The completion action still runs here, even though nothing is appended.
			if (mOnLoadCompleteAction != null) {
				mOnLoadCompleteAction.run();
			}
			return;
		}

		SingleTask<Void, Void, Void> singleTask = new SingleTask<Void, Void, Void>(mContext) {

			@Override
			protected void onPreExecute() {
				if (mConnectionFailedView != null) {
					mConnectionFailedView.setVisible(false);
				}
				if (mEmptyView != null) {
					mEmptyView.setVisible(false);
				}

				if (DEBUG) {
					Log.e(TAG, "mLoadingView : " + mLoadingView);
				}
				if (DEBUG) {
					Log.e(TAG, "getCount : " + getCount());
				}
				if (DEBUG) {
					Log.e(TAG, "MobiUtil.isListEmpty(fullDataList)) : " + MobiUtil.isListEmpty(fullDataList));
				}
				// The full-screen loading view appears only for the first page. It swallows every
				// touch (onTouch returns true), so the list underneath cannot be used until
				// onPostExecute hides it.
				if (mLoadingView != null && (getCount() < 1 || MobiUtil.isListEmpty(fullDataList))) {
					mLoadingView.setVisibility(View.VISIBLE);
					mLoadingView.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							return true;
						}
					});
				}
			}

			@Override
			protected Void doInBackground(Void... params) {
				// The fetch happens only when nothing is shown or nothing is cached; later pages
				// reuse fullDataList without touching the source.
				if (getCount() < 1 || MobiUtil.isListEmpty(fullDataList)) {

					if (DEBUG) {
						Log.d(TAG, "getFullDataList() start");
					}

					// A search needs both a type and a text; if either is null or empty, the full
					// list is fetched.
					if (TextUtils.isEmpty(searchType) || TextUtils.isEmpty(searchText)) {
						fullDataList = loadFullList();
					} else {
						fullDataList = loadSearchList(searchType, searchText);
					}

					if (DEBUG) {
						Log.d(TAG, "getFullDataList() end");
					}

				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// When the result cannot be delivered, only the failure view is shown: no items
				// are added, no completion action runs and isLoadFinish keeps its value.
				if (!MobiUtil.canPostExecute(mContext)) {
					if (mConnectionFailedView != null) {
						mConnectionFailedView.setVisible(true);
					}

					super.onPostExecute(result);
					return;
				}

				// getCount() is used as the index of the first item not yet appended, so it must
				// equal the number of items already added to the adapter.
				int start = getCount();
				if (!MobiUtil.isListEmpty(fullDataList)) {
					// Example with 45 cached items and a limit of 20: start 0 adds items 0-19 and
					// i never reaches 44; start 20 adds 20-39; start 40 adds 40-44 and sets
					// isLoadFinish at i 44. With exactly 20 items, the first page finishes at i
					// 19.
					for (int i = start; i < mLoadLimit + start; i++) {
						if (i < fullDataList.size()) {
							if (DEBUG) {
								Log.e(TAG, i + " : add");
							}
							mAdapter.addWithUI(fullDataList.get(i));
						}
						// Also reached when start already lies past the end, which marks the list
						// finished without adding anything.
						if (i >= fullDataList.size() - 1) {
							if (DEBUG) {
								Log.e(TAG, i + " : finish");
							}
							isLoadFinish = true;
							break;
						}
					}
				} else {
					// An empty or null fetch result ends loading until clear() is called.
					isLoadFinish = true;
					if (mEmptyView != null) {
						mEmptyView.setVisible(true);
					} else if (mConnectionFailedView != null) {
						mConnectionFailedView.setVisible(true);
					}
				}

				if (mOnLoadCompleteAction != null) {
					mOnLoadCompleteAction.run();
				}

				if (mLoadingView != null) {
					mLoadingView.setVisibility(View.GONE);
				}
				if (mNextLoadingView != null) {
					// The spinner stays visible only while more cached items remain to be
					// appended.
					if (isLoadFinish || getCount() < 1 || MobiUtil.isListEmpty(fullDataList)) {
						if (DEBUG) {
							Log.e(TAG, "mNextLoadingView.setVisible(false)");
						}
						mNextLoadingView.setVisible(false);
					} else {
						if (DEBUG) {
							Log.e(TAG, "mNextLoadingView.setVisible(true)");
						}
						mNextLoadingView.setVisible(true);
					}
				}
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				super.onPostExecute(result);
				// The pending field is cleared before search() runs, because search() may store a
				// new pending search again.
				if (mPendingSearch != null) {
					String[] pending = mPendingSearch;
					mPendingSearch = null;
					search(pending[0], pending[1]);
				}
			}
		};
		singleTask.setKey(mSingleTaskKey);
		singleTask.executeSingle();
	}

	public ArrayList<T> getFullDataList() {
		return fullDataList;
	}

	private ArrayList<T> fullDataList = new ArrayList<T>();

	Handler handler = new Handler();

	public boolean isLoadFinish() {
		return isLoadFinish;
	}

	/**
	 * Must run before a fresh fetch, since load() only refetches when the count or the cache is
	 * empty.
	 */
	public void clear() {

		if (mNextLoadingView != null) {
			mNextLoadingView.setVisible(false);
		}

		if (fullDataList != null) {
			fullDataList.clear();
		}
		// A new list replaces the cleared one, so a list handed out earlier by getFullDataList is
		// left empty and is no longer the cache.
		fullDataList = new ArrayList<T>();

		if (mAdapter != null) {
			mAdapter.clear();
			mAdapter.notifyDataSetChanged();
		}

		isLoadFinish = false;
	}

	public static class SearchView extends ViewUtil.BaseListExtraView {

		public EditText searchInput;
		public Button searchButton;

		public static interface OnSearchListener {
			public void onSearch(String searchText);
		}

		public static SearchView getView(final Context context, final OnSearchListener searchListener) {
			final SearchView view = new SearchView();

			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view.rootView = inflater.inflate(R.layout.layer_list_search, null);
			view.container = view.rootView.findViewById(R.id.container);

			// 검색창
			view.searchInput = (EditText) view.rootView.findViewById(R.id.searchInput);
			view.searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView paramTextView, int paramInt, KeyEvent paramKeyEvent) {
					// Only the ENTER key's down event triggers a search; actions that arrive
					// without a KeyEvent are ignored.
					if (paramKeyEvent != null && paramKeyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
						if (paramKeyEvent.getAction() == KeyEvent.ACTION_DOWN) {

							// The keypad is hidden first, and a null text becomes an empty string
							// before the listener gets it.
							String searchText = "";
							if (view != null && view.searchInput != null) {
								MobiUtil.hideKeypad(context, view.searchInput);
								searchText = view.searchInput.getText() == null ? "" : view.searchInput.getText()
										.toString();
							}
							if (searchListener != null) {
								searchListener.onSearch(searchText);
							}
						}
					}
					// Returning false leaves the event to the editor's default handling.
					return false;
				}
			});

			// 검색 버튼
			view.searchButton = (Button) view.rootView.findViewById(R.id.searchButton);
			ViewUtil.setClickEffect(view.searchButton);
			view.searchButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View paramView) {
					// Same steps as the ENTER handler: hide the keypad, read the text, then notify
					// the listener.
					String searchText = "";
					if (view != null && view.searchInput != null) {
						MobiUtil.hideKeypad(context, view.searchInput);
						searchText = view.searchInput.getText() == null ? "" : view.searchInput.getText().toString();
					}
					if (searchListener != null) {
						searchListener.onSearch(searchText);
					}
				}
			});

			return view;
		}

	}

	public static class EmptyView extends ViewUtil.BaseListExtraView {

		public static final String CONNECTION_FAILED_MSG = "서버 접속이 원활하지 않습니다.";

		/**
		 * Returns null when the message is null or empty, and a hidden view otherwise; callers
		 * must check for null.
		 */
		public static EmptyView getView(Context context, String emptyemptyMessage) {
			EmptyView view = null;
			if (!TextUtils.isEmpty(emptyemptyMessage)) {
				view = new EmptyView();

				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view.rootView = inflater.inflate(R.layout.layer_list_empty, null);
				view.container = view.rootView.findViewById(R.id.container);

				TextView emptyView = (TextView) view.rootView.findViewById(R.id.emptyView);
				emptyView.setText(emptyemptyMessage);

				view.setVisible(false);
			}
			return view;
		}

	}

	public static class NextLoadingView extends ViewUtil.BaseListExtraView {
		public static NextLoadingView getNextLoadingView(Context context) {
			NextLoadingView view = new NextLoadingView();
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view.rootView = inflater.inflate(R.layout.view_list_next_loading, null);
			// container is bound to the progress view itself rather than to a separate container
			// id.
			view.container = view.rootView.findViewById(R.id.progress);
			view.setVisible(false);
			return view;
		}
	}

}
