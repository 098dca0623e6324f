/*
 * Shows a scrolling list of FGT entries under a top banner, and hides or shows an empty view after
 * each load. Rows come from a ScrollLoader whose load callback reads the full list from FGTDB. Row
 * taps are routed by the tapped child view: the banner opens FGTDetailActivity for that entry's
 * idx, and the button calls FGTData.joinFGT. Returned results are matched to an adapter row by the
 * "idx" extra and passed to FGTData.onActivityResult, which redraws the list through a callback.
 */
package com.ha.mobi.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ha.mobi.R;
import com.ha.mobi.adapter.FGTAdapter;
import com.ha.mobi.data.FGTData;
import com.ha.mobi.db.FGTDB;
import com.ha.mobi.db.PublicDB;
import com.ha.mobi.util.MobiUtil;
import com.ha.template.HaActivity;
import com.ha.util.BannerManager;
import com.ha.util.ScrollLoader;

import java.util.ArrayList;

public class FGTActivity extends HaActivity implements AdapterView.OnItemClickListener {
	private static final String TAG = "FGTActivity";
	private static final int REQUEST_CODE_OPEN_DETAIL = 123;

	private ListView mListView = null;
	private FGTAdapter mAdapter = null;
	private ScrollLoader<FGTData> scrollLoader;
	private BannerManager.TopBanner topBanner;

	/**
	 * Static, so it outlives any one activity instance; initView replaces it with a new empty list
	 * on every creation.
	 */
	private static ArrayList<FGTData> mList;
	/**
	 * Shared by all instances; a size of zero serves as the not-yet-loaded check in onCreate.
	 */
	private static Bundle bundle = new Bundle();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fgt);
		
		initView();

		// The PublicDB read repeats on later creations only while the shared Bundle is still
		// empty.
		if (bundle.size() == 0) {
			MobiUtil.runInBackground(new Runnable() {
				@Override
				public void run() {
					FGTActivity.bundle = new PublicDB(getApplicationContext()).getBundle("fgt_activity");
				}
			});
		}
	}

	private void initView() {
		mListView = (ListView) findViewById(R.id.listView);
		mListView.setItemsCanFocus(true);
		
		// 배너
		topBanner = new BannerManager.TopBanner(getRootParent());
		mListView.addHeaderView(topBanner.rootView);
		
		// 리스트 구성
		mList = new ArrayList<FGTData>();
		mAdapter = new FGTAdapter(getRootParent());
		mAdapter.setOnItemClickListener(this);

		// The page and bundle arguments are not used: every load calls getFGTList with no
		// arguments and returns whatever list it gives.
		scrollLoader = new ScrollLoader<FGTData>(getRootParent(), mListView, mAdapter, new ScrollLoader.OnLoadListener<FGTData>() {
			@Override
			public ArrayList<FGTData> onLoad(Context context, int page, Bundle bundle) {
				return new FGTDB(getRootParent()).getFGTList();
			}
		});
		
		final FGTActivity activity = this;
		// Runs after each load: an adapter with one or more rows hides the empty view, and a null
		// or empty adapter shows it.
		scrollLoader.setOnLoadCompleteAction(() -> {
            if (mAdapter != null && mAdapter.getCount() >= 1) {
                activity.findViewById(R.id.emptyView).setVisibility(View.GONE);
            } else {
                activity.findViewById(R.id.emptyView).setVisibility(View.VISIBLE);
            }
        });
		scrollLoader.load();
		
		// 배너 로드
		loadBanner();
	}

	private void loadBanner() {
		BannerManager.showTopBanner("mobi_banner_fgt", topBanner);
	}

	@Override
	protected void onResume() {
		super.onResume();

		loadBanner();

		// Reloads only when the loader holds no rows, so a populated list is kept as it is on
		// resume.
		if (scrollLoader != null && scrollLoader.getCount() == 0)
			scrollLoader.reload();
	}

	@Override
	public void onBackPressed() {
		// Back is handed to the root parent instead of finishing this activity directly.
		getRootParent().onBackPressed();
	}

	@Override
	public void onItemClick(AdapterView<?> viewGroup, View itemView, int position, long id) {
		if (mAdapter == null) {
			return;
		}

		FGTData data = mAdapter.getItem(position);

		// Dispatch uses the id of the clicked child view, not the row; clicks on any other view id
		// do nothing.
		switch (itemView.getId()) {
		case R.id.game_banner:
			FGTDetailActivity.start(getRootParent(), data.idx);
			break;
		case R.id.fgtButton:
			FGTData.joinFGT(getRootParent(), data);
			break;
		}
	}

	/**
	 * Linear scan of the adapter by idx; returns null when the adapter is null or no row matches.
	 */
	private FGTData findByIdx(String idx) {
		if (mAdapter == null) {
			return null;
		}

		for (int i = 0; i < mAdapter.getCount(); i++) {
			if (((FGTData) mAdapter.getItem(i)).idx.equals(idx))
				return (FGTData) mAdapter.getItem(i);
		}

		return null;
	}


	/**
	 * Copies joinState onto every mList entry with the same idx, and joinButtonText only when it
	 * is non-empty; a null list or argument returns at once.
	 */
	private void changeState(FGTData fgtData) {
		if (mList == null || fgtData == null)
			return;

		for (int i = 0; i < mList.size(); i++) {
			FGTData fgt = mList.get(i);

			if (fgt.idx.equals(fgtData.idx)) {
				mList.get(i).joinState = fgtData.joinState;

				if (!TextUtils.isEmpty(fgtData.joinButtonText)) {
					mList.get(i).joinButtonText = fgtData.joinButtonText;
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (data == null) {
			return;
		}

		// With no or empty idx, null is passed as the entry; the Runnable calls
		// notifyDataSetChanged so changed rows redraw.
		String idx = data.getStringExtra("idx");
		FGTData fgtData = TextUtils.isEmpty(idx) ? null : findByIdx(idx);
		FGTData.onActivityResult(requestCode, resultCode, data, getRootParent(), fgtData, new Runnable() {

			@Override
			public void run() {
				mAdapter.notifyDataSetChanged();
			}
		});
	}
}
