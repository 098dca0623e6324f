/*
 * Shows a list of recommended games. A ScrollLoader binds the ListView to a RecommendAdapter and
 * fills it from RecommendGameDB under the task key "recommend". Loading runs once at creation and
 * again on resume when the list is empty or ends in an item with an emptyMsg. Back presses go to
 * the parent activity.
 */
package com.ha.mobi.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;

import com.ha.mobi.R;
import com.ha.mobi.adapter.RecommendAdapter;
import com.ha.mobi.data.RecommendData;
import com.ha.mobi.db.RecommendGameDB;
import com.ha.template.HaActivity;
import com.ha.util.ScrollLoader;
import com.ha.view.ScalableLayout;

import java.util.ArrayList;

public class RecommendActivity extends HaActivity {

	private ListView mListView;
	private RecommendAdapter mAdapter;
	private ScrollLoader<RecommendData> scrollLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend_game);
		mAdapter = new RecommendAdapter(getRootParent());
		mListView = (ListView) findViewById(R.id.listView);
		// Thin 720-by-5 ScalableLayouts serve as spacer header and footer rows.
		ScalableLayout header = new ScalableLayout(getRootParent(), 720, 5);
		mListView.addHeaderView(header);
		ScalableLayout footer = new ScalableLayout(getRootParent(), 720, 5);
		mListView.addFooterView(footer);
		scrollLoader = new ScrollLoader<RecommendData>(getRootParent(),
				mListView, mAdapter, new ScrollLoader.OnLoadListener<RecommendData>() {
					@Override
					public ArrayList<RecommendData> onLoad(Context context,
							int index, Bundle data) {
						// The index and data arguments are ignored, so every call reads the whole
						// list from the database.
						return new RecommendGameDB(getApplicationContext())
								.load();
					}
				});
		scrollLoader.setTaskKey("recommend");
		scrollLoader.load();
	}

	@Override
	public void onBackPressed() {
		getParent().onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (scrollLoader != null && mAdapter != null) {
			// A populated list is kept as it is. A reload happens only when nothing is shown or
			// the last item carries a non-empty emptyMsg.
			if (mAdapter.getCount() == 0
					|| !TextUtils.isEmpty(((RecommendData) mAdapter
							.getItem(mAdapter.getCount() - 1)).emptyMsg)) {
				scrollLoader.load();
			}
		}
	}

}
