/*
 * Shows the special coupon list inside a parent activity, with an ad banner and a search pane as
 * list headers above the rows. A ScrollLoader fills the adapter from SpecialDB, using the optional
 * "search" keyword from its params bundle. search() sends new params to the loader, and onResume
 * reloads only when nothing has been loaded yet. Tapping a row's game banner opens the detail
 * screen. A result coming back for request code 8375 copies the returned coupon value into the
 * matching row, located by idx.
 */
package com.ha.mobi.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ha.mobi.R;
import com.ha.mobi.adapter.SpecialCouponAdapter;
import com.ha.mobi.data.SpecialData;
import com.ha.mobi.db.SpecialDB;
import com.ha.mobi.util.MobiUtil;
import com.ha.template.HaActivity;
import com.ha.util.BannerManager;
import com.ha.util.BundleUtil;
import com.ha.util.ScrollLoader;
import com.ha.util.ViewUtil;

import java.util.ArrayList;

/**
 * Registers itself with the adapter as the item click listener, so row clicks arrive in
 * onItemClick below.
 */
public class SpecialActivity extends HaActivity implements AdapterView.OnItemClickListener {
	private static final String TAG = "SpecialActivity";

    private ListView mListView = null;
    private SpecialCouponAdapter mAdapter = null;
    private BannerManager.TopBanner topBanner;
    private ScrollLoader<SpecialData> scrollLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_special_coupon);
		MobiUtil.initStrictMode();
		
        this.initView();
	}

    private View searchView;
    private EditText searchInput;
    private ImageButton searchButton;

    private void initView() {
        mListView = (ListView) findViewById(R.id.listView);

        // The banner header is added before the search pane, so the banner sits above the search
        // box in the list.
        topBanner = new BannerManager.TopBanner(getRootParent());
        mListView.addHeaderView(topBanner.rootView);

        this.initSearchView();

        mAdapter = new SpecialCouponAdapter(getRootParent(), 0);
        mAdapter.setOnItemClickListener(this);

        // Scroll Loader Start
        scrollLoader = new ScrollLoader<SpecialData>(getRootParent(), mListView, mAdapter,
                new ScrollLoader.OnLoadListener<SpecialData>() {
            @Override
            public ArrayList<SpecialData> onLoad(Context context, int page, Bundle params) {
                // With no params the keyword is null. The page argument is not passed to the
                // query, so each load asks SpecialDB by keyword alone.
                String keyword = params == null ? null : params.getString("search");
                return new SpecialDB(getApplicationContext()).getSpecialCouponList(keyword);
            }
        });
        scrollLoader.load();

        this.loadSpecialCouponBanner();
    }

    private void initSearchView() {
        searchView = getLayoutInflater().inflate(R.layout.pane_search, null, true);
        mListView.addHeaderView(searchView, null, true);

        searchButton = (ImageButton) searchView.findViewById(R.id.searchButton);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        searchInput = (EditText) searchView.findViewById(R.id.searchBox);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                }
                // Returning false leaves the editor to carry on with its default handling after
                // the search starts.
                return false;
            }
        });
        ViewUtil.setClickEffect(searchButton);
    }

    /**
     * The raw text is sent even when it is empty, so clearing the box and searching reloads the
     * list with an empty keyword.
     */
    private void search() {
        Bundle params = new Bundle();
        params.putString("search", searchInput.getText().toString());
        scrollLoader.search(params);
    }

    private void loadSpecialCouponBanner() {
        BannerManager.showTopBanner("mobi_specialcoupon_banner", topBanner);
    }

    @Override
	protected void onResume() {
		super.onResume();
		
		//---------- 리스트 업데이트 ----------//
		this.loadSpecialCouponBanner();
		// Reloads only when the loader holds no rows. Returning from another screen therefore
		// keeps the rows already loaded, while an empty first load is retried.
		if (scrollLoader != null && scrollLoader.getCount() == 0) {
		    scrollLoader.reload();
		}
	}

	@Override
	public void onBackPressed() {
		// Back presses go to the hosting parent activity rather than finishing this one.
		getParent().onBackPressed();
	}

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mAdapter == null)
            return;

        SpecialData data = mAdapter.getItem(position);

        // Only clicks on the game_banner view open the detail screen; clicks on other registered
        // views fall through and do nothing.
        switch (view.getId()) {
        case R.id.game_banner:
            SpecialDetailActivity.start(getRootParent(), data.idx);
            break;
        }
    }

	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case 8375:
            // The result intent carries a serialized SpecialData under "data", and updateData
            // ignores it if it is null.
            SpecialData sdata = (SpecialData) BundleUtil.getSerializable(data, "data", SpecialData.class);
            updateData(sdata);
            break;
        default :
            break;
        }
    }

    /**
     * Scans every row and updates each one whose idx equals the returned idx, so duplicate idx
     * rows all change. A row changes only when the returned coupon is non-empty, which means an
     * empty coupon never wipes a value already shown.
     */
    private void updateData(SpecialData date) {
        if (mAdapter == null || date == null)
            return;
        SpecialData tmps = null;
        for (int i = 0; i < mAdapter.getCount(); i++) {
            tmps = mAdapter.getItem(i);
            if (tmps.idx != null && tmps.idx.equals(date.idx)) {
                if (!TextUtils.isEmpty(date.coupon)) {
                    tmps.coupon = date.coupon;
                    mAdapter.update(tmps, i);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }

}
