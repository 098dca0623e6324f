/*
 * Lists game entries for one of two tabs, chosen by tabType and kept in the arguments. A
 * ScrollLoader fills a GameAdapter from GameDB, using a category id picked by the tab, and
 * attaches a tab-specific empty text once loading finishes. Taps reach onItemClick:
 * GameData.onClickCopyOrGift is tried first. After that, banner taps open the detail page, and the
 * coupon button opens a board page, the game link or a notice. The used checkbox saves its state
 * through GameDB and flips back if the save does not succeed.
 */
package com.ha.mobi.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ha.mobi.R;
import com.ha.mobi.activity.GameDetailActivity;
import com.ha.mobi.adapter.GameAdapter;
import com.ha.mobi.data.GameData;
import com.ha.mobi.db.GameDB;
import com.ha.mobi.util.MobiUtil;
import com.ha.mobi.util.ProgressDialogTask;
import com.ha.template.HaFragment;
import com.ha.util.HaLog;
import com.ha.util.HaUtil;
import com.ha.util.ResponseHelper;
import com.ha.util.ScrollLoader;

import java.util.ArrayList;

public class MyCouponFragment extends HaFragment implements AdapterView.OnItemClickListener {
    private Bundle bundle = new Bundle();
    private int tabType;
    private GameAdapter mAdapter;
    private ListView mListView;
    private View listProgress;
    private ScrollLoader<GameData> scrollLoader;

    public MyCouponFragment() {
    }

    // The tab is kept in the arguments too, so a fragment that the system rebuilds with the
    // empty constructor shows the same tab.
    public MyCouponFragment(int tabType) {
        this.tabType = tabType;
        Bundle arguments = new Bundle();
        arguments.putInt("tabType", tabType);
        setArguments(arguments);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_my_coupon;
    }

    @Override
    protected void onCreateView() {
        // Arguments win, so a rebuilt fragment gets its tab back.
        if (getArguments() != null) tabType = getArguments().getInt("tabType");
        listProgress = findViewById(R.id.listProgress);
        // The adapter mode is 2 + tabType, so tab 0 gives 2 and tab 1 gives 3.
        mAdapter = new GameAdapter(getAttachedActivity(), 2 + tabType);
        mAdapter.setOnItemClickListener(this);

        mListView = (ListView) findViewById(R.id.listview);
        scrollLoader = new ScrollLoader<>(getAttachedActivity(), mListView,
                mAdapter, new ScrollLoader.OnLoadListener<GameData>() {
            @Override
            public ArrayList<GameData> onLoad(Context context, int pageNo, Bundle bundle) {
                // pageNo and bundle are ignored, so every call loads the same list for the tab:
                // category 19 for tab 0 and 20 for any other tab.
                int categoryId = tabType == 0 ? 19 : 20;
                return new GameDB(getAttachedActivity()).loadGameList("" + categoryId, null);
            }
        });
        scrollLoader.setLoadingView(listProgress);
        // The empty view is attached only here, after a load finishes, so before then an empty
        // list shows no message.
        scrollLoader.setOnLoadCompleteAction(new Runnable() {
            @Override
            public void run() {
                TextView emptyView = (TextView) findViewById(R.id.emptyView);
                if (tabType == 0) {
                    emptyView.setText("참여한 사전등록이 없습니다.");
                } else {
                    emptyView.setText("발급받은 게임쿠폰이 없습니다.");
                }
                mListView.setEmptyView(emptyView);
            }
        });
        scrollLoader.load();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        final GameData mData = mAdapter.getItem(position);

        // Copy and gift taps are handled inside GameData.onClickCopyOrGift. A true return means
        // the tap was consumed, and the switch below is skipped.
        if (GameData.onClickCopyOrGift(getAttachedActivity(), view.getId(), mData, bundle == null ? "" : bundle.getString("no_coupon_msg")))
            return;

        switch (view.getId()) {
            case R.id.background:
            case R.id.gameBanner:
                GameDetailActivity.start(getAttachedActivity(), mData.idx);
                break;
            case R.id.couponButton:
                // A released game whose package is installed opens the board page. Otherwise an
                // unreleased entry with event_type 0 ignores the tap, and the others open
                // game_link or report that the link is not ready.
                if (mData.isReleased && MobiUtil.isInstalled(getAttachedActivity(), MobiUtil.toPackageName(mData.game_link))) {
                    openHungryapp(mData);
                } else {
                    if (mData.event_type == 0 && mData.isReleased == false)
                        return;
                    else if (TextUtils.isEmpty(mData.game_link)) {
                        HaUtil.showDialog(getAttachedActivity(), "바로가기 준비 중입니다.");
                    } else
                        HaUtil.open(getAttachedActivity(), mData.game_link);
                }
                break;
            case R.id.used_checkbox:
                final CheckBox checkBox = (CheckBox) view;
                // The checkbox already shows its new state, and that state is what gets saved. A
                // flag other than 1 flips the box back, so the screen matches the server; on
                // success the item and the adapter row are updated.
                MobiUtil.parallelExecuteAsyncTask(new ProgressDialogTask<Bundle>(getAttachedActivity(), null, null, "처리 중입니다...") {
                    @Override
                    protected Bundle doInBackground(Object... objects) {
                        return new GameDB(getContext()).setUsedCoupon(mData.idx, checkBox.isChecked());
                    }

                    @Override
                    protected void onPostExecute(Bundle result) {
                        super.onPostExecute(result);
                        ResponseHelper.with(getAttachedActivity()).noAlert()
                                .completed(new ResponseHelper.OnCompletedListener() {
                                    @Override
                                    public void onCompleted(Context context, int flag, int result, Bundle bundle) {
                                        if (flag == 1) {
                                            mData.isUsed = checkBox.isChecked();
                                            mAdapter.update(mData, position);
                                            mAdapter.notifyDataSetChanged();
                                        } else {
                                            checkBox.setChecked(!checkBox.isChecked());
                                        }
                                    }
                                }).execute(result);
                    }
                });
                break;
        }

    }

    private void openHungryapp(GameData data) {
        // Opens the board list for bcode, or shows the preparing toast when bcode is empty.
        if (!TextUtils.isEmpty(data.bcode)) {
            MobiUtil.open(getAttachedActivity(), "http://m.board-site.example/bbs/list.php?bcode=" + data.bcode);
        } else {
            Toast.makeText(getAttachedActivity(), getString(R.string.prepairing), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        HaLog.d();

        // Loads only when the loader holds no rows, so coming back to the tab keeps the rows
        // already loaded.
        if (isVisibleToUser) {
            if (scrollLoader != null && scrollLoader.getCount() == 0)
                scrollLoader.load();
        }
    }
}
