/*
 * Shows regular coupons in pages through a ListLoadManager that fetches
 * RegularCouponDB.load(myCoupon) and loads 20 items per page into the adapter. The first page
 * loads in initView. onScroll asks for the next page whenever the last row is visible and fewer
 * items are shown than the full list holds. Two footers serve as the next-page indicator and as
 * the empty view, and the completion action hides the progress view and refreshes the adapter.
 * Clicking a row opens RegularDetailActivity, and a result carrying a RegularData replaces the
 * rows with the same idx.
 */
package com.ha.mobi.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ha.mobi.R;
import com.ha.mobi.activity.RegularDetailActivity;
import com.ha.mobi.adapter.RegularCouponAdapter;
import com.ha.mobi.data.RegularData;
import com.ha.mobi.db.RegularCouponDB;
import com.ha.util.ListLoadManager;
import com.ha.mobi.util.MobiUtil;
import com.ha.util.ScrollLoader;

import java.io.Serializable;
import java.util.ArrayList;

public class RegularFragment extends Fragment implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
	private static final int LIST_LOAD_LIMIT = 20;

	/**
	 * Kept from onAttach. getActivity2 prefers it and falls back to getActivity.
	 */
	private FragmentActivity activity;
	private View mView;
	private View progress;

	private ListView mListView = null;
	private RegularCouponAdapter mAdapter = null;
	private boolean myCoupon = false;

	private ListLoadManager<RegularData> mListLoadManager;

	public RegularFragment() {
	}

	/**
	 * myCoupon is passed to RegularCouponDB.load for both the full list and the search list. It is
	 * kept in the arguments too, so a fragment rebuilt through the no-argument constructor keeps it.
	 */
	public RegularFragment(boolean myCoupon) {
		this.myCoupon = myCoupon;
		Bundle arguments = new Bundle();
		arguments.putBoolean("myCoupon", myCoupon);
		setArguments(arguments);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof FragmentActivity) {
			activity = (FragmentActivity) context;
		}
	}

	protected FragmentActivity getActivity2() {
		return activity == null ? getActivity() : activity;
	}

	/**
	 * Returns the view inflated in onCreateView, which findViewById below also searches. It is
	 * null before inflation.
	 */
	@Override
	public View getView() {
		return mView;
	}

	private View findViewById(int id) {
		return mView == null ? null : mView.findViewById(id);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_regular_coupon, container, false);
		// Reads myCoupon back from the arguments, so an instance built with the no-argument
		// constructor still gets the stored flag.
		if (getArguments() != null) myCoupon = getArguments().getBoolean("myCoupon");
		initView();
		return mView;
	}

	private void initView() {
		progress = findViewById(R.id.progress);

		mListView = (ListView) findViewById(R.id.listView);

		ScrollLoader.NextLoadingView nextLoadingView = new ScrollLoader.NextLoadingView(getActivity2());
		// Starts hidden. The manager receives it and controls it while pages load.
		nextLoadingView.setVisible(false);
		ListLoadManager.EmptyView connectionFailedView = new ListLoadManager.EmptyView(getActivity2(), "서버 접속이 원활하지 않습니다.");
		mAdapter = new RegularCouponAdapter(getActivity2());
		mAdapter.setOnItemClickListener(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(this);
		mListView.addFooterView(nextLoadingView.rootView);
		mListView.addFooterView(connectionFailedView.rootView);

		Runnable onLoadCompleteAction = new Runnable() {
			@Override
			public void run() {
				// Skips UI updates once the host activity can no longer take results.
				if (MobiUtil.canPostExecute(getActivity2())) {
					if (progress != null)
						progress.setVisibility(View.GONE);
					if (mAdapter != null)
						mAdapter.notifyDataSetChanged();
				}
			}
		};

		mListLoadManager = new ListLoadManager<RegularData>(getActivity2(), LIST_LOAD_LIMIT, "regular", findViewById(R.id.listProgress),
				nextLoadingView, false, onLoadCompleteAction, mAdapter) {

			@Override
			public ArrayList<RegularData> loadFullList() {
				return new RegularCouponDB(getActivity2()).load(myCoupon);
			}

			@Override
			public int getCount() {
				return mAdapter.getCount();
			}

			@Override
			public ArrayList<RegularData> loadSearchList(String searchType, String strSearch) {
				// Ignores searchType and strSearch, so a search returns the same list as
				// loadFullList.
				return new RegularCouponDB(getActivity2()).load(myCoupon);
			}
		};
		// This manager shows an empty list through its empty view, which is the footer added above.
		mListLoadManager.setEmptyView(connectionFailedView);
		mListLoadManager.load();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		boolean isLastItemVisible = false;
		if (mListLoadManager != null) {
			int currentListSize = mListLoadManager.getCount();
			int fullListSize = mListLoadManager.getFullDataList() == null ? 0 : mListLoadManager.getFullDataList().size();
			// For example, with 20 rows shown and 45 in the full list, a visible range that
			// reaches totalItemCount requests the next page. Once all 45 are shown, no further
			// load is asked for.
			isLastItemVisible = (totalItemCount > 0) && ((firstVisibleItem + visibleItemCount) >= totalItemCount) && currentListSize < fullListSize;
			if (isLastItemVisible) {
				mListLoadManager.load();
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mAdapter != null && position <= mAdapter.getCount()) {
			RegularData data = mAdapter.getItem(position);
			RegularDetailActivity.start(getActivity2(), data.idx);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (data != null && mAdapter != null) {
			// An extra that is not a RegularData leaves regularData null, and the result is then
			// ignored.
			Serializable obj = data.getSerializableExtra("data");
			RegularData regularData = null;
			try {
				regularData = (RegularData) obj;
			} catch (ClassCastException e) {
			}

			if (regularData != null) {
				// Every row whose idx matches is updated in place, not only the first one.
				for (int i = 0; i < mAdapter.getCount(); i++) {
					if (mAdapter.getItem(i).idx.equals(regularData.idx)) {
						mAdapter.update(regularData, i);
					}
				}
			}
		}
	}
}
