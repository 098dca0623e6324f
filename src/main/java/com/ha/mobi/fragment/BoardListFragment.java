/*
 * Shows one page of board posts, either a share list picked by tab index or a board picked by
 * board code, with search, a "my posts" mode, a write button and a footer pager of five page
 * slots. Each load goes from loadBoardList to BoardLoadTask, whose onPreExecute clears the list,
 * doInBackground queries BoardDB, and onPostExecute fills the adapter or shows an empty or error
 * state. The fields page, searchword and bList hold the current query, and every reload reads
 * them. The first row of a result carries the total count and page size, which setPageView uses to
 * rebuild the pager.
 */
package com.ha.mobi.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ha.mobi.R;
import com.ha.mobi.activity.BoardActivity;
import com.ha.mobi.adapter.BoardAdapter;
import com.ha.mobi.data.BoardData;
import com.ha.mobi.db.BoardDB;
import com.ha.mobi.util.MobiUtil;
import com.ha.mobi.util.ProgressDialogTask;
import com.ha.template.HaFragment;
import com.ha.util.BannerManager;
import com.ha.util.HaLog;
import com.ha.util.HaUtil;
import com.ha.util.ViewUtil;
import com.ha.view.HaSwipeRefreshLayout;

import java.util.ArrayList;

public class BoardListFragment extends HaFragment implements AdapterView.OnItemClickListener, View.OnClickListener,
        TextView.OnEditorActionListener {
    private BoardAdapter boardAdapter;
    private ListView boardListView;
    private HaSwipeRefreshLayout swipeLayout;
    private String searchword = "";
    private EditText searchBox;
    private BoardLoadTask loadTask;
    private long delayTime;
    private int tabIndex = -1;
    private View footerView;
    private int page = 1;
    private TextView emptyView;
    /**
     * Static, like totalDataCount, so the value from the last load is shared by every instance of
     * this fragment.
     */
    private static int listPerPage;
    private TextView[] pageTextViews;
    private BannerManager.TopBanner topBanner;
    private static int totalDataCount;
    /**
     * True for the full list and false for the user's own posts; doInBackground reads it when the
     * task runs, not when the task is built.
     */
    private boolean bList = true;
    private String bcode;

    public BoardListFragment() {
    }

    // The tab or board code is kept in the arguments too, so a fragment that the system rebuilds
    // with the empty constructor shows the same list.
    public BoardListFragment(int index) {
        tabIndex = index;
        Bundle arguments = new Bundle();
        arguments.putInt("tabIndex", index);
        setArguments(arguments);
    }

    public BoardListFragment(String bcode) {
        this.bcode = bcode;
        Bundle arguments = new Bundle();
        arguments.putString("bcode", bcode);
        setArguments(arguments);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_board;
    }

    /**
     * Values in the arguments override the fields, so a rebuilt fragment gets its tab index or
     * board code back before anything loads.
     */
    protected void onCreateView() {
        if (getArguments() != null) {
            tabIndex = getArguments().getInt("tabIndex", tabIndex);
            bcode = getArguments().getString("bcode", bcode);
        }
        // Start time for the delay logged by BoardLoadTask.onPreExecute.
        delayTime = System.currentTimeMillis();
        topBanner = new BannerManager.TopBanner(getRootActivity());
        // The footer and empty view are inflated without a parent so they can later be attached to
        // the list as footer and header.
        footerView = getLayoutInflater().inflate(R.layout.footer_board, null, false);
        emptyView = (TextView) getLayoutInflater().inflate(R.layout.pane_empty_view, null, false);
        init();
    }

    private void init() {
        ImageButton writeButton = (ImageButton) footerView.findViewById(R.id.writeButton);
        writeButton.setOnClickListener(this);

        searchBox = (EditText) findViewById(R.id.searchBox);
        searchBox.setOnEditorActionListener(this);
        ImageButton searchButton = (ImageButton) findViewById(R.id.searchButton);
        searchButton.setOnClickListener(this);
        // The array order page1 to page5 is the slot index that updatePage and setPageView use, so
        // slot i shows the i-th page of the current set.
        pageTextViews = new TextView[]{(TextView) footerView.findViewById(R.id.page1),
                (TextView) footerView.findViewById(R.id.page2), (TextView) footerView.findViewById(R.id.page3),
                (TextView) footerView.findViewById(R.id.page4), (TextView) footerView.findViewById(R.id.page5)};

        ImageButton myListButton = (ImageButton) footerView.findViewById(R.id.myListButton);
        myListButton.setOnClickListener(this);

        ViewUtil.setClickEffect(writeButton);
        ViewUtil.setClickEffect(myListButton);
        ViewUtil.setClickEffect(searchButton);

        initBoardList();
    }

    private void initBoardList() {
        boardAdapter = new BoardAdapter(getRootActivity());
        boardAdapter.setOnItemClickListener(this);
        boardListView = (ListView) findViewById(R.id.boardView);
        swipeLayout = (HaSwipeRefreshLayout) findViewById(R.id.swipeLayout);
        swipeLayout.setOnRefreshListener(() -> BoardListFragment.this.loadBoardList());
        // Header and footer are added before setAdapter, which older ListView versions require.
        boardListView.addHeaderView(topBanner.rootView);
        boardListView.addFooterView(footerView);
        registerForContextMenu(boardListView);
        boardListView.setAdapter(boardAdapter);
        boardListView.setFooterDividersEnabled(false);

        HaUtil.hideKeypad(getRootActivity());

        // Highlights page 1 before the first load; the pager numbers are only filled in once a
        // result arrives.
        updatePage(page);
        loadBoardList();

        showBanner();
    }

    /**
     * Reads the current tabIndex, page and searchword, so callers set these before calling; the
     * adapter is cleared at once so old rows vanish while loading.
     */
    private void loadBoardList() {
        if (boardAdapter != null) boardAdapter.clear();
        loadTask = new BoardLoadTask(getActivity(), tabIndex, page, searchword);
        loadTask.execute();
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        HaLog.d();
        BoardActivity.showDetail(getRootActivity(), boardAdapter.getItem(position), bcode);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.searchButton:
                search();
                break;
            case R.id.writeButton:
                // Writing needs a nickname; without one the click does nothing further here.
                if (MobiUtil.hasNickName(getActivity()) == false) return;
                if (TextUtils.isEmpty(bcode)) {
                    BoardActivity.showWrite(getRootActivity(), tabIndex);
                } else {
                    BoardActivity.showWrite(getRootActivity(), bcode);
                }
                break;
            case R.id.myListButton:
                // A load still running is cancelled so its rows cannot land after the switch to
                // the user's own posts; the search word is kept, so "my posts" is filtered by it.
                if (loadTask != null && loadTask.isCancelled() == false) loadTask.cancel(true);
                updatePage(1);
                bList = false;
                loadBoardList();
                break;
            case R.id.prevPageButton:
                prevPage();
                break;
            case R.id.nextPageButton:
                nextPage();
                break;
            default:
                return;
        }
    }

    /**
     * Goes back to the full list at page 1; the concatenation turns the box's Editable into a
     * String.
     */
    private void search() {
        bList = true;
        updatePage(1);
        searchword = "" + searchBox.getText();
        loadBoardList();
    }

    private void updatePage(int currPage) {
        page = currPage;

        // On a tab list page 1 only the first slot is highlighted and the method returns before
        // showBanner, so the banner is left as it was.
        if (currPage == 1 && TextUtils.isEmpty(bcode)) {
            pageTextViews[0].setBackgroundColor(0xFFFFA500);
            return;
        }

        for (int i = 0; i < 5; i++) {
            // Slots not yet numbered by setPageView are skipped, since parsing an empty string
            // would throw.
            if (TextUtils.isEmpty(pageTextViews[i].getText().toString()))
                continue;

            if (Integer.parseInt(pageTextViews[i].getText().toString()) == (currPage + i))
                pageTextViews[i].setBackgroundColor(0xFFFFA500);
            else pageTextViews[i].setBackgroundColor(Color.WHITE);
        }

        // Hides the top banner on any page other than 1.
        showBanner(currPage);
    }

    private void showBanner() {
        showBanner(page);
    }

    private void showBanner(int page) {
        if (page != 1) {
            topBanner.setVisible(false);
            return;
        }
        String bcode = this.bcode;
        // The banner key is built from the board code, or a fixed share name when there is none;
        // for a board code "free" the key is "mobi_bbs_free_banner".
        BannerManager.showTopBanner("mobi_bbs_" + (TextUtils.isEmpty(bcode) ? "coupon_share_top" : bcode) + "_banner", topBanner);
    }

    private void nextPage() {
        movePage(page + 1);
    }

    private void prevPage() {
        movePage(page - 1);
    }

    /**
     * No range check here; only the footer buttons call it, and setPageView enables them just for
     * pages that exist.
     */
    private void movePage(int page) {
        updatePage(page);
        loadBoardList();
    }

    private void setEnableNextPage(boolean enable) {
        ImageButton nextPageButton = (ImageButton) footerView.findViewById(R.id.nextPageButton);
        if (enable) {
            nextPageButton.setImageResource(R.drawable.board_bt_pn_on);
            nextPageButton.setOnClickListener(this);
        } else {
            nextPageButton.setImageResource(R.drawable.board_bt_pn);
            nextPageButton.setOnClickListener(null);
        }
    }

    /**
     * The target page is captured by the listener; when disabled the listener is removed, so the
     * dimmed button ignores taps.
     */
    private void setEnableMoreNextPage(boolean enable, final int page) {
        ImageButton nextPageButton = (ImageButton) footerView.findViewById(R.id.moreNextPageButton);
        if (enable) {
            nextPageButton.setImageResource(R.drawable.board_bt_pn2_on);
            nextPageButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    movePage(page);
                }
            });
        } else {
            nextPageButton.setImageResource(R.drawable.board_bt_pn2);
            nextPageButton.setOnClickListener(null);
        }
    }

    private void setEnablePrevPage(boolean enable) {
        ImageButton prevPageButton = (ImageButton) footerView.findViewById(R.id.prevPageButton);
        if (enable) {
            prevPageButton.setImageResource(R.drawable.board_bt_pp_on);
            prevPageButton.setOnClickListener(this);
        } else {
            prevPageButton.setImageResource(R.drawable.board_bt_pp);
            prevPageButton.setOnClickListener(null);
        }
    }

    private void setEnableMorePrevPage(boolean enable, final int page) {
        ImageButton prevPageButton = (ImageButton) footerView
                .findViewById(R.id.morePrevPageButton);
        if (enable) {
            prevPageButton.setImageResource(R.drawable.board_bt_pp2_on);
            prevPageButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    movePage(page);
                }
            });
        } else {
            prevPageButton.setImageResource(R.drawable.board_bt_pp2);
            prevPageButton.setOnClickListener(null);
        }
    }

    /**
     * pagePerSet must be at most 5, since slots index pageTextViews and dividers. Example:
     * currPage 7, 5 per set, 20 per page, 150 rows gives startPage 6 and endPage 10.
     */
    private void setPageView(int currPage, int listPerPage, int totalDataCount, int pagePerSet) {
        int startPage = ((currPage - 1) / pagePerSet) * pagePerSet + 1;
        int endPage = startPage + pagePerSet - 1;
        if (currPage <= pagePerSet) {
            setEnableMorePrevPage(false, 0);
        } else {
            // Jumps to the last page of the previous set, page 5 in the example above.
            setEnableMorePrevPage(true, startPage - 1);
        }
        if (currPage == 1) {
            setEnablePrevPage(false);
        } else {
            setEnablePrevPage(true);
        }

        View[] pageDividers = {footerView.findViewById(R.id.page2Divider),
                footerView.findViewById(R.id.page3Divider), footerView.findViewById(R.id.page4Divider),
                footerView.findViewById(R.id.page5Divider)};
        for (int i = 0; i < pagePerSet; i++) {
            final int page = startPage + i;
            if (currPage == page) {
                pageTextViews[i].setBackgroundColor(0xFFFFA500);
            } else {
                pageTextViews[i].setBackgroundColor(Color.WHITE);
            }

            // A slot is hidden once no row reaches it: page 9 needs more than 160 rows, so with
            // 150 it is gone, while page 8 needs more than 140 and stays.
            if (totalDataCount <= (startPage - 1 + i) * listPerPage) {
                pageTextViews[i].setVisibility(View.GONE);
                // Slot 0 has no divider before it, so divider i-1 belongs to slot i.
                if (i != 0) pageDividers[i - 1].setVisibility(View.GONE);
            } else {
                pageTextViews[i].setVisibility(View.VISIBLE);
                if (i != 0) pageDividers[i - 1].setVisibility(View.VISIBLE);
                pageTextViews[i].setText("" + page);
                if (currPage != page) {
                    pageTextViews[i].setOnTouchListener(new View.OnTouchListener() {
                        public boolean onTouch(View v, MotionEvent event) {
                            movePage(page);
                            return false;
                        }
                    });
                }
            }
        }
        // Next stays on while rows go past the current page: 150 > 7*20 enables it.
        if (totalDataCount > currPage * listPerPage) {
            setEnableNextPage(true);
        } else {
            setEnableNextPage(false);
        }
        // The jump to the next set needs rows past endPage; 150 is not over 20*10, so it is
        // disabled in the example.
        if (totalDataCount > listPerPage * endPage) {
            setEnableMoreNextPage(true, endPage + 1);
        } else {
            setEnableMoreNextPage(false, 0);
        }
    }

    /**
     * Returns false so the key event is not consumed and the editor keeps its default handling.
     */
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (actionId) {
            case EditorInfo.IME_ACTION_SEARCH:
                search();
                break;
        }
        return false;
    }


    /**
     * page, tabIndex and search are copied when the task is built; bcode and bList are read from
     * the fragment when it runs.
     */
    class BoardLoadTask extends ProgressDialogTask<ArrayList<BoardData>> {
        private static final String TAG = "BoardLoadTask";

        private int page, tabIndex;
        private String search;

        public BoardLoadTask(Activity context, int tabIndex, int page, String search) {
            super(context, "로딩 중입니다...");
            this.tabIndex = tabIndex;
            this.page = page;
            this.search = search;
        }

        protected void onPreExecute() {
            Log.d(TAG, "Task start : delay time : " + (System.currentTimeMillis() - delayTime));
            delayTime = System.currentTimeMillis();
            super.onPreExecute();
            // Takes down an empty message left by the previous load, and hides the footer and
            // paging buttons until the new result decides them.
            if (emptyView != null) boardListView.removeHeaderView(emptyView);
            footerView.setVisibility(View.GONE);
            boardAdapter.clear();
            boardAdapter.notifyDataSetChanged();
            setEnableNextPage(false);
            setEnablePrevPage(false);
        }

        @Override
        protected ArrayList<BoardData> doInBackground(Object[] params) {
            if (!TextUtils.isEmpty(bcode)) {
                if (bList)
                    return new BoardDB(getContext()).getBoardList(bcode, page, search);
                else
                    return new BoardDB(getContext()).getMyBoardList(bcode, page, search);
            } else {
                if (bList)
                    return new BoardDB(getRootActivity()).getShareList(tabIndex, page, search);
                else
                    return new BoardDB(getRootActivity()).getMyShareList(tabIndex, page, search);
            }
        }

        /**
         * result must not be null, since size() is called on it directly.
         */
        protected void onPostExecute(ArrayList<BoardData> result) {
            super.onPostExecute(result);
            swipeLayout.setRefreshing(false);

            delayTime = System.currentTimeMillis();

            setEnableNextPage(false);
            if (result.size() == 0) {
                String emptyText;
                // The message is chosen in order: a search word first, then the user's own posts,
                // then a plain empty board.
                if (!TextUtils.isEmpty(searchword))
                    emptyText = "검색 결과가 없습니다.";
                else if (!bList)
                    emptyText = "작성한 글, 댓글이 없습니다.";
                else emptyText = "게시글이 없습니다!";
                if (emptyView != null) {
                    emptyView.setText(emptyText);
                    emptyView.setVisibility(View.VISIBLE);
                    // The empty view goes in as a list header, while the footer is shown without
                    // its pager so the write and my-posts buttons stay reachable.
                    boardListView.addHeaderView(emptyView);
                    footerView.findViewById(R.id.navigator).setVisibility(View.GONE);
                    footerView.setVisibility(View.VISIBLE);
                }
                return;
            } else if (result.size() != 0) {
                // A first row whose userid contains that word is taken as an error message from
                // the query and shown in a dialog; dismissing it reloads the same page.
                if (result.get(0).userid.contains("데이터")) {
                    MobiUtil
                            .showDialog(getRootActivity(), result.get(0).userid, null, "새로고침")
                            .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                public void onDismiss(DialogInterface dialog) {
                                    loadBoardList();
                                }
                            });
                    return;
                } else if (result.get(0).idx == 0) {
                    MobiUtil
                            .showDialog(getRootActivity(), "데이터를 불러 오는 중 에러가 발생하였습니다.", null, "새로고침")
                            .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                public void onDismiss(DialogInterface dialog) {
                                    loadBoardList();
                                }
                            });
                    return;
                } else {
                    footerView.setVisibility(View.VISIBLE);
                    footerView.findViewById(R.id.navigator).setVisibility(View.VISIBLE);
                    // Total count and page size are read only from the first row and taken to
                    // cover the whole query.
                    totalDataCount = result.get(0).count;
                    listPerPage = result.get(0).listPerPage;
                    setPageView(page, listPerPage, totalDataCount, 5);
                }
                for (int i = 0; i < result.size(); i++) {
                    boardAdapter.add(result.get(i));
                }
            }
            // delayTime is reset here so the next task logs the time since this load finished.
            boardAdapter.notifyDataSetChanged();
            HaUtil.hideKeypad(getActivity());
            delayTime = System.currentTimeMillis();
        }
    }
}
