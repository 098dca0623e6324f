/*
 * Lists the user's special coupons through a ScrollLoader over SpecialDB, using the same layout as
 * the game coupon list. Banner taps open the coupon's detail page. The used checkbox saves its new
 * state in the background, keeps it on the item when the flag is 1 and flips the box back
 * otherwise.
 */
package com.ha.mobi.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.ha.mobi.R;
import com.ha.mobi.activity.SpecialDetailActivity;
import com.ha.mobi.adapter.SpecialCouponAdapter;
import com.ha.mobi.data.SpecialData;
import com.ha.mobi.db.SpecialDB;
import com.ha.mobi.util.MobiUtil;
import com.ha.mobi.util.ProgressDialogTask;
import com.ha.template.HaFragment;
import com.ha.util.HaLog;
import com.ha.util.ResponseHelper;
import com.ha.util.ScrollLoader;

public class MySpecialFragment extends HaFragment implements AdapterView.OnItemClickListener {
    private SpecialCouponAdapter mAdapter;
    private ListView mListView;
    private ScrollLoader<SpecialData> scrollLoader;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_my_coupon;
    }

    @Override
    protected void onCreateView() {
        mAdapter = new SpecialCouponAdapter(getActivity(), 1);
        mAdapter.setOnItemClickListener(this);
        mListView = (ListView) findViewById(R.id.listview);
        TextView emptyView = (TextView) findViewById(R.id.emptyView);
        emptyView.setText("발급받은 스페셜쿠폰이 없습니다.");
        // The empty view is attached before the first load, so it can show while that load is
        // still running.
        mListView.setEmptyView(emptyView);
        // pageNo and bundle are unused, so every page request fetches the same full list.
        scrollLoader = new ScrollLoader<>(getAttachedActivity(), mListView, mAdapter,
                (context, pageNo, bundle) ->
                        new SpecialDB(getContext()).getMySpecialCouponList());
        scrollLoader.load();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        SpecialData mData = mAdapter.getItem(position);
        switch (view.getId()) {
            case R.id.game_banner:
                SpecialDetailActivity.start(getAttachedActivity(), mData.idx);
                break;
            case R.id.used_checkbox:
                final CheckBox checkBox = (CheckBox) view;
                // The saved value is the checkbox state that the tap just produced.
                MobiUtil.parallelExecuteAsyncTask(new ProgressDialogTask<Bundle>(getActivity(), null, null, "처리 중입니다...") {
                    @Override
                    protected Bundle doInBackground(Object... objects) {
                        return new SpecialDB(getContext()).setUserSpecialCoupon(mData.idx, checkBox.isChecked());
                    }

                    @Override
                    protected void onPostExecute(Bundle result) {
                        super.onPostExecute(result);
                        ResponseHelper.with(getAttachedActivity())
                                .completed((context, flag, result1, bundle) -> {
                                    // Only the item's isUsed field changes on success. The adapter
                                    // is not refreshed, because the checkbox already shows the new
                                    // state.
                                    if (flag == 1) {
                                        mData.isUsed = checkBox.isChecked();
                                    } else {
                                        checkBox.setChecked(!checkBox.isChecked());
                                    }
                                })
                                .execute(result);
                    }
                });
                break;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        HaLog.d();

        // Loads only when the loader holds no rows, so returning to this page keeps the rows
        // already shown.
        if (isVisibleToUser) {
            if (scrollLoader != null && scrollLoader.getCount() == 0)
                scrollLoader.load();
        }
    }
}
