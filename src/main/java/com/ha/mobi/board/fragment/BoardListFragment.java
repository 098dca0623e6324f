/*
 * Shows a paged board list in a pull-to-refresh list and switches between the full list and the
 * user's own posts. Rows come from BoardDB when a board code is set; otherwise they come from a
 * server post, or from BoardDB for the user's own posts. onCreateView inflates the views, and init
 * and initBoardList wire them up. onResume calls loadBoardList, which starts a BoardLoadTask: its
 * onPreExecute empties the shared row list and disables paging, and its onPostExecute refills the
 * list and rebuilds the footer pager through setPageView. Tab, page, search word and page totals
 * are static, so every instance of the fragment shares them. A banner fetched into boardBanners
 * sits as a list header on page 1 only.
 */
package com.ha.mobi.board.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ha.mobi.R;
import com.ha.mobi.board.activity.BoardMainActivity;
import com.ha.mobi.board.adapter.ListAdapterBoard;
import com.ha.mobi.board.util.BoardUtil;
import com.ha.mobi.board.util.ProgressDialogTask;
import com.ha.mobi.customview.MatchWidthImageView;
import com.ha.mobi.data.BannerData;
import com.ha.mobi.data.BoardData;
import com.ha.mobi.db.BannerDB;
import com.ha.mobi.db.BoardDB;
import com.ha.mobi.dialog.MobiDialog;
import com.ha.mobi.util.BackHandler;
import com.ha.mobi.util.CheckFunctionTask;
import com.ha.mobi.util.MobiUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;

public class BoardListFragment extends FragmentTemplete
		implements AdapterView.OnItemClickListener, View.OnClickListener, TextView.OnEditorActionListener {
	
	
	/**
	 * Log tag for the fragment; BoardLoadTask declares its own tag of the same name, which shadows
	 * this one inside the task.
	 */
	private static final String TAG = "BoardFragment";
	private View mView;

	private ListAdapterBoard boardListAdapter;
	private PullToRefreshListView boardListView;

	private static final int BOARD_SHARE_ALL = 0;
	private static final int BOARD_SHARE_GET = 1;
	private static final int BOARD_SHARE_GIVE = 2;
	private static final int BOARD_CHAT = 3;
	
	/**
	 * Static, so the value set by the tab constructor is shared by every instance; it is sent as
	 * the "type" value of the server request.
	 */
	private static int tabIndex = -1;
	/**
	 * Current page number, shared statically and updated only through updatePage before a load
	 * starts.
	 */
	private static int page = 1;
	/**
	 * Search text sent with each load; search() sets it from the search box, and the tab and
	 * board-code constructors clear it.
	 */
	private static String searchword = "";

	private BoardLoadTask loadTask;

	private ArrayList<BoardData> boardDataList = new ArrayList<>();
	private EditText searchBox;

	private TextView emptyView;

	private View headerView;

	private View footerView;

	private BackHandler handler;

	/**
	 * True for the full board list and false for the user's own posts; the my-list button clears
	 * it and search() sets it again.
	 */
	private boolean bList = true;
	/**
	 * Total row count and page size, both read from the first row of a successful load and passed
	 * to setPageView.
	 */
	private static int totalDataCount = 0;
	private static int listPerPage = 0;
	/**
	 * The five numbered page slots in the footer; setPageView and updatePage index them 0 to 4, so
	 * the count must stay five.
	 */
	private TextView[] pageTextViews;

	/**
	 * Routes the back key to BackHandler. Only the ACTION_DOWN of KEYCODE_BACK is consumed; all
	 * other keys return false and pass through.
	 */
	private View.OnKeyListener backKeyListener = new View.OnKeyListener() {
		
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			Log.d(TAG, "onkey");
			boolean result = false;
			if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK){
				handler.onBackPressed();
				result = true;
			}
			return result;
		}
	};

	private String bcode;

	private MatchWidthImageView bannerView;

	/**
	 * Timestamp used only for the elapsed-time log lines; each of those lines resets it, so every
	 * log shows the milliseconds since the previous stage.
	 */
	private long delayTime;

	/**
	 * Static, so a later fragment instance can cancel a banner fetch that an earlier instance
	 * started.
	 */
	private static AsyncTask<Void, Void, Void> bannerLoadTask;
	
	/**
	 * Banner list filled in the background by BannerDB; while it is empty, loadBoardBanner fetches
	 * it, and once filled it is reused.
	 */
	private List<BannerData> boardBanners = new ArrayList<>();
	
	
	public BoardListFragment() {
	}
	
	public BoardListFragment(BoardMainActivity activityMain) {
		super(activityMain);
	}

	/**
	 * Selects a tab and resets the shared page to 1 and the search text to empty, so the new tab
	 * starts unfiltered on its first page.
	 */
	public BoardListFragment(BoardMainActivity activityMain, int tabIndex) {
		super(activityMain);
		BoardListFragment.tabIndex = tabIndex;
		page = 1;
		searchword = "";
	}
	
	/**
	 * Board-code variant: a non-empty bcode switches loading to BoardDB, the banner key and the
	 * write-function name to that board.
	 */
	public BoardListFragment(BoardMainActivity activityMain, String bcode) {
		super(activityMain);
		this.bcode = bcode;
		page = 1;
		searchword = "";
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "oncreateView");
		delayTime = System.currentTimeMillis();
		
		mView = inflater.inflate(R.layout.fragment_board, container, false);
		headerView = inflater.inflate(R.layout.header_board, null, false);
		footerView = inflater.inflate(R.layout.footer_board, null, false);
		emptyView = (TextView)inflater.inflate(R.layout.pane_empty_view, null, false);

		// The back-key handler is built before the key listener is attached, because that listener
		// calls it.
		handler= new BackHandler(getActivity(), 5);
		
		// The root must be focusable in touch mode and hold focus, or its OnKeyListener never
		// receives the back key.
		mView.setFocusableInTouchMode(true);
		mView.requestFocus();
		
		mView.setOnKeyListener(backKeyListener);
			
		init();

		return mView;
	}

	/**
	 * Wires the footer and search controls, then builds the list. It must run after the footer is
	 * inflated, because the page slots and buttons are looked up in footerView.
	 */
	private void init() {
		ImageButton writeButton = (ImageButton)footerView.findViewById(R.id.writeButton);
		writeButton.setOnClickListener(this);
		searchBox = (EditText) mView.findViewById(R.id.searchBox);
		searchBox.setOnEditorActionListener(this);
		ImageButton searchButton = (ImageButton) mView.findViewById(R.id.searchButton);
		searchButton.setOnClickListener(this);
		pageTextViews = new TextView[]{
				(TextView)footerView.findViewById(R.id.page1),
				(TextView)footerView.findViewById(R.id.page2),
				(TextView)footerView.findViewById(R.id.page3),
				(TextView)footerView.findViewById(R.id.page4),
				(TextView)footerView.findViewById(R.id.page5),
		};
		
		ImageButton myListButton = (ImageButton)footerView.findViewById(R.id.myListButton);
		myListButton.setOnClickListener(this);
		
		MobiUtil.setTouchEffect(writeButton);
		MobiUtil.setTouchEffect(myListButton);
		MobiUtil.setTouchEffect(searchButton);
		initBoardList();
	}

	@Override
	public void onResume() {
		Log.d(TAG, "onresume");
		super.onResume();
		
		// Key listeners are attached again on each resume so the back key keeps reaching
		// BackHandler after the fragment returns.
		mView.setOnKeyListener(backKeyListener);
		boardListView.getRefreshableView().setOnKeyListener(backKeyListener);
		// When the parent activity's intent carries an "idx" extra, no list load starts and any
		// pending load is cancelled; otherwise the list reloads on every resume.
		if(getActivity().getParent().getIntent().getStringExtra("idx") == null){
			Log.d(TAG, "intent idx == null");
			Log.d(TAG, "onresume.loadBoardList start : delayTime : "+((System.currentTimeMillis() - delayTime)));
			delayTime = System.currentTimeMillis();
			loadBoardList();
		}else if(loadTask != null){
			Log.d(TAG, "loadTask cancel");
			loadTask.cancel(true);	
		}else{
			Log.d(TAG, "loadTask null");
		}
		// The banner is shown on every resume whether or not the list reloads; with an empty
		// banner list it does nothing.
		showBoardBanner();
	}

	@Override
	public void onAttach(Activity activity) {
		Log.d(TAG, "onattach");
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "oncreate");
		super.onCreate(savedInstanceState);
	}


	@Override
	public void onPause() {
		Log.d(TAG, "onpause");
		super.onPause();

		// A task still running when the fragment pauses is cancelled.
		if(loadTask != null){
			Log.d(TAG, "onpause loadTask cancel");
			loadTask.cancel(true);	
		}else{
			Log.d(TAG, "onpause loadTask not cancel");
		}
	}
	
	

	@Override
	public void onDetach() {
		Log.d(TAG, "ondetach");
		super.onDetach();
	}

	@Override
	public void onStart() {
		Log.d(TAG, "onstart");
		super.onStart();
	}

	@Override
	public void onStop() {
		Log.d(TAG, "onStop");
		super.onStop();
	}

	/**
	 * Loads one page of rows off the main thread. Its constructor arguments are a snapshot of tab,
	 * page and search word, so later changes to the static fields do not affect a task already
	 * running.
	 */
	class BoardLoadTask extends ProgressDialogTask<ArrayList<BoardData>> {

		private static final String TAG = "BoardLoadTask";

		private int tabIndex;
		private int page;
		private String search;

		public BoardLoadTask(Context context,int tabIndex, int page, String search) {
			super(context, "로딩 중입니다...");
			
			
			this.tabIndex = tabIndex;
			this.page = page;
			this.search = search;
		}

		@Override
		protected void onPreExecute() {
			Log.d(TAG, "Task start : delay time : "+((System.currentTimeMillis() - delayTime)));
			delayTime = System.currentTimeMillis();
			super.onPreExecute();
			
			// The empty-message header from a previous empty result is removed before the list is
			// cleared, so it does not stay above new rows.
			if(emptyView != null){
				((ListView)boardListView.getRefreshableView()).removeHeaderView(emptyView);
			}
			footerView.setVisibility(View.GONE);
			boardDataList.clear();
			boardListAdapter.notifyDataSetChanged();
			// Both paging buttons stay disabled while loading; onPostExecute enables them again
			// through setPageView when the load succeeds.
			setEnableNextPage(false);
			setEnablePrevPage(false);
		}

		@Override
		protected ArrayList<BoardData> doInBackground(Void... params) {
			
			ArrayList<BoardData> dataList;
			
			// bList chooses between the board's full list and the user's own posts in both
			// branches.
			if(!TextUtils.isEmpty(bcode)){
				if(bList)
					dataList = new BoardDB(getContext()).getBoardList(bcode, page, search);
				else
					dataList = new BoardDB(getContext()).getMyBoardList(bcode, page, search);
			}else{
				// keys and values are index-aligned pairs for the POST, so an entry added to one
				// array must be added at the same position in the other.
				String[] keys = {"load", "type", "page", "search", "app_version"};
				String[] values = {
						"BBS_COUPON_SHARE",
						tabIndex+"",
						page+"",
						search,
						MobiUtil.getVersionCode(getContext())+"",
				};
				dataList = new ArrayList<>();
				String jsonData;
				try {
					
					if(bList){
						Log.d(TAG, "db con start : delay time : "+((System.currentTimeMillis() - delayTime)));
						delayTime = System.currentTimeMillis();
					jsonData = MobiUtil.executeMobiSrvByPost(keys, values);
					}else{
						// In my-list mode without a board code, the raw data comes from BoardDB
						// instead of the server but is parsed the same way below.
						jsonData = new BoardDB(getContext()).getMyBoardListData(page);
					}
					
					
					dataList = BoardData.toArrayList(jsonData); 
					
				} catch (ClientProtocolException e) {
					// A failed request becomes a single row whose userid holds the message;
					// onPostExecute detects that row and shows the message instead of a list.
					BoardData errorData = new BoardData();

					errorData.userid = "데이터를 불러 오는 중 에러가 발생하였습니다.";
					dataList.add(errorData);
					e.printStackTrace();
				} catch (IOException e) {
					BoardData errorData = new BoardData();

					errorData.userid = "인터넷 연결 상태를 확인하여 주십시오.";
					dataList.add(errorData);
					e.printStackTrace();
				}
				Log.d(TAG, "db con end return : delay time : "+((System.currentTimeMillis() - delayTime)));
				delayTime = System.currentTimeMillis();
			}
			return dataList;
		}

		@Override
		protected void onPostExecute(ArrayList<BoardData> result) {
			super.onPostExecute(result);
			boardListView.onRefreshComplete();
			Log.d(TAG, "onpost start : delay time : "+((System.currentTimeMillis() - delayTime)));
			delayTime = System.currentTimeMillis();
			setEnableNextPage(false);
			// An empty result adds emptyView as a list header and shows the footer with the
			// navigator hidden. The message depends on the search word first, then on bList.
			if(result.size() == 0){
				String msg = "";
				if(!TextUtils.isEmpty(searchword)){
					msg = "검색 결과가 없습니다.";
				}else{

					if(!bList){
						msg = "작성한 글, 댓글이 없습니다.";
					}else{
						msg = "게시글이 없습니다!";
					}
				}

				if(emptyView != null){
					emptyView.setText(msg);
					emptyView.setVisibility(View.VISIBLE);
					((ListView)boardListView.getRefreshableView()).addHeaderView(emptyView);
					footerView.findViewById(R.id.navigator).setVisibility(View.GONE);
					footerView.setVisibility(View.VISIBLE);
				}
			}else{
				if(result.size() != 0){
					// Matches the text of the first error row built above; the text of the second
					// error row does not contain this word.
					if(result.get(0).userid.contains("데이터")){
						MobiUtil.showDialog(getActivity(), "MOBI", result.get(0).userid, "새로고침", new MobiDialog.OnOkClickListener() {
							
							@Override
							public void onOkClick(Dialog dialog) {
								dialog.dismiss();
								loadBoardList();
							}
						});
						return;
					}
					// A first row whose idx is 0 is treated as a failed load: a dialog offers a
					// reload, and the list, footer and paging stay as onPreExecute left them.
					if(result.get(0).idx == 0){
						MobiUtil.showDialog(getActivity(), "MOBI", "데이터를 불러 오는 중 에러가 발생하였습니다.", "새로고침", new MobiDialog.OnOkClickListener() {
							
							@Override
							public void onOkClick(Dialog dialog) {
								dialog.dismiss();
								loadBoardList();
							}
						});
						return;
					}else{
						footerView.setVisibility(View.VISIBLE);
						footerView.findViewById(R.id.navigator).setVisibility(View.VISIBLE);
						
						
						// Paging totals come from the first row only; each row is assumed to carry
						// the same count and listPerPage.
						totalDataCount = result.get(0).count;
						
						listPerPage = result.get(0).listPerPage;
						// This call enables the paging buttons again. Five slots are passed to
						// match the five page slots.
						setPageView(page, listPerPage, totalDataCount, 5);
						for(int i=0; i<result.size(); i++){
							boardDataList.add(result.get(i));
						}
					}
				}
				boardListAdapter.notifyDataSetChanged();
				BoardUtil.hideKeypad(getActivity(), searchBox);
				
				// Key listeners are set again on the root, the list and the search box so the back
				// key reaches BackHandler whichever view has focus after the keypad hides.
				mView.setOnKeyListener(backKeyListener);
				((ListView)boardListView.getRefreshableView()).setOnKeyListener(backKeyListener);
				searchBox.setOnKeyListener(backKeyListener);
				Log.d(TAG, "onpost end : delay time : "+((System.currentTimeMillis() - delayTime)));
				delayTime = System.currentTimeMillis();
			}
		}
	}

	

	/**
	 * Builds the adapter over boardDataList, so later changes to that list show up after
	 * notifyDataSetChanged. It attaches the footer and banner header and sets the starting page,
	 * but it does not start a load.
	 */
	private void initBoardList() {
		boardListAdapter = new ListAdapterBoard(getActivity(), R.layout.item_board, boardDataList);

		boardListView = (PullToRefreshListView) mView.findViewById(R.id.boardView);
		boardListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-to-refresh reloads the current page with the current tab and search word.
				loadBoardList();
			}
		});

		ListView actualListView = boardListView.getRefreshableView();
		registerForContextMenu(actualListView);
		actualListView.setAdapter(boardListAdapter);
		actualListView.setOnItemClickListener(this);
		actualListView.setOnKeyListener(backKeyListener);
		actualListView.setFooterDividersEnabled(false);
		// The footer is added after setAdapter; it holds the pager and the write and my-list
		// buttons.
		actualListView.addFooterView(footerView);

		// The banner must be the first header added: updatePage later counts headers and expects
		// one before it adds the banner back.
		initBoardBanner();
		
		
		
		BoardUtil.hideKeypad(getActivity(), searchBox);
		

		updatePage(page);
	}

	/**
	 * Each call starts a new task; loadTask keeps only the newest one, so it is the only one that
	 * onPause or the my-list button can cancel.
	 */
	private void loadBoardList() {
		
		boardDataList.clear();
		Log.d("TAG", "tabindex : "+tabIndex+" , page : "+page+" , search : "+searchword);
		loadTask = new BoardLoadTask(getActivity(), tabIndex,page, searchword);
		loadTask.execute();
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// The list position includes header rows (the banner and possibly the empty message), so
		// the header count is subtracted to get the adapter index.
		int realPosition = position - boardListView.getRefreshableView().getHeaderViewsCount();
		// header (banner / empty message) or footer rows carry no board item
		if(realPosition < 0 || realPosition >= boardListAdapter.getCount())
			return;
		if(TextUtils.isEmpty(bcode)){
			getMainActivity().showDetailFragment((BoardData) boardListAdapter.getItem(realPosition));
		}else{
			getMainActivity().showDetailFragment((BoardData) boardListAdapter.getItem(realPosition),bcode);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.searchButton:
			search();
			break;
		// Switches to the user's own posts from page 1, after cancelling a load that has not been
		// cancelled yet.
		case R.id.myListButton:
			if(loadTask != null && !loadTask.isCancelled())
				loadTask.cancel(true);
			updatePage(1);
			bList = false;
			loadBoardList();
			break;
		case R.id.writeButton:
			// The function name gains the board code as a suffix, for example "board_write_" plus
			// bcode, so each board is checked on its own.
			String functionName = "board_write";
			if(!TextUtils.isEmpty(bcode))
				functionName+="_"+bcode;
			CheckFunctionTask.getInstance(getActivity()).ready(functionName, new CheckFunctionTask.SimpleExecuteDBResultData(getActivity(), new Runnable() {
			
			@Override
			public void run() {
				// The write screen opens only if the user already has a nickname; otherwise
				// nothing more happens here.
				if(BoardUtil.hasNickName(getActivity())){
					if(TextUtils.isEmpty(bcode))
						getMainActivity().showWriteFragment(tabIndex);
					else
						getMainActivity().showWriteFragment(bcode);
				}
			}
			})).start();
			
			break;
		case R.id.prevPageButton:
			prevPage();
			break;
		case R.id.nextPageButton:
			nextPage();
			break;
		}
	}

	/**
	 * A search always goes back to the full list and to page 1, then reads the search text, which
	 * may be empty.
	 */
	private void search() {
		bList = true;
		updatePage(1);
		searchword = searchBox.getText()+"";
		loadBoardList();
	}

	/**
	 * Stores the page number and updates the slot colours and the banner header; it does not load
	 * anything. Page 1 of the coupon board only highlights the first slot.
	 */
	private void updatePage(int page){
		BoardListFragment.page = page;

		if(page != 1 || !TextUtils.isEmpty(bcode)){
			for(int i=0;i<5;i++){
				// Empty slots are skipped so parseInt never sees empty text; a slot turns orange
				// when its number equals page+i.
				if(!TextUtils.isEmpty(pageTextViews[i].getText().toString()))
				if(Integer.parseInt(pageTextViews[i].getText().toString()) == page+i)
					pageTextViews[i].setBackgroundColor(0xFFFFA500);
				else
					pageTextViews[i].setBackgroundColor(0xFFFFFFFF);
			}
			if(page == 1){
				// The banner is added again only on page 1 and only when exactly one header
				// exists. With bcode set, this branch also runs on page 1.
				if(boardListView.getRefreshableView().getHeaderViewsCount() == 1)
					boardListView.getRefreshableView().addHeaderView(bannerView);
			}else{
				// On any page after the first, the banner header is removed.
				boardListView.getRefreshableView().removeHeaderView(bannerView);
			}
		}else{
			pageTextViews[0].setBackgroundColor(0xFFFFA500);
		}
	}

	private void nextPage() {
		movePage(page+1);
	}

	private void prevPage() {
		movePage(page-1);
	}
	
	
	/**
	 * Page moves go through here so the shared page changes before loadBoardList reads it.
	 */
	private void movePage(int page) {
		updatePage(page);
		loadBoardList();
	}

	/**
	 * Enabling swaps in the "on" drawable and sets the click listener; disabling clears the
	 * listener so the button does nothing when tapped.
	 */
	private void setEnableNextPage(boolean isEnable){
		ImageButton nextButton = (ImageButton)footerView.findViewById(R.id.nextPageButton);
		if(isEnable){
			nextButton.setImageDrawable(getResources().getDrawable(R.drawable.board_bt_pn_on));
			nextButton.setOnClickListener(this);
		}else{
			nextButton.setImageDrawable(getResources().getDrawable(R.drawable.board_bt_pn));
			nextButton.setOnClickListener(null);
		}
	}
	
	/**
	 * The fast-forward button captures its target page in a listener of its own instead of going
	 * through onClick.
	 */
	private void setEnableMoreNextPage(boolean isEnable, final int movePage){
		ImageButton nextButton = (ImageButton)footerView.findViewById(R.id.moreNextPageButton);
		if(isEnable){
			nextButton.setImageDrawable(getResources().getDrawable(R.drawable.board_bt_pn2_on));
			nextButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					movePage(movePage);
				}
			});
		}else{
			nextButton.setImageDrawable(getResources().getDrawable(R.drawable.board_bt_pn2));
			nextButton.setOnClickListener(null);
		}
	}
	
	private void setEnablePrevPage(boolean isEnable){
		ImageButton prevButton = (ImageButton)footerView.findViewById(R.id.prevPageButton);
		if(isEnable){
			prevButton.setImageDrawable(getResources().getDrawable(R.drawable.board_bt_pp_on));
			prevButton.setOnClickListener(this);
		}else{
			prevButton.setImageDrawable(getResources().getDrawable(R.drawable.board_bt_pp));
			prevButton.setOnClickListener(null);
		}
	}
	
	/**
	 * Mirror of setEnableMoreNextPage for jumping back to the previous group of pages.
	 */
	private void setEnableMorePrevPage(boolean isEnable, final int movePage){
		ImageButton prevButton = (ImageButton)footerView.findViewById(R.id.morePrevPageButton);
		if(isEnable){
			prevButton.setImageDrawable(getResources().getDrawable(R.drawable.board_bt_pp2_on));
			prevButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					movePage(movePage);
				}
			});
		}else{
			prevButton.setImageDrawable(getResources().getDrawable(R.drawable.board_bt_pp2));
			prevButton.setOnClickListener(null);
		}
	}
	
	/**
	 * Builds a pager of movePagePerView slots. Example: page 7, 10 rows per page, 73 rows: first
	 * page = ((7-1)/5)*5+1 = 6 and last page = 10, so back-jump goes to 5; slots 6, 7 and 8 show
	 * because 50, 60 and 70 are below 73, while 9 and 10 hide; next is enabled because 73 > 70;
	 * fast-forward is not, because 73 <= 100.
	 */
	private void setPageView(int currentPage, int rowPerPage, int totalCount, int movePagePerView){
		int currentFirstPage = (((currentPage-1)/movePagePerView)*movePagePerView)+1;
		int currentLastPage = (currentFirstPage+movePagePerView)-1;
		// Pages 1 to movePagePerView form the first group, which has no earlier group to jump back
		// to.
		if(currentPage <= movePagePerView){
			setEnableMorePrevPage(false, 0);
		}else{
			setEnableMorePrevPage(true, currentFirstPage-1);
		}
		
		if(currentPage == 1){
			setEnablePrevPage(false);
		}else{
			setEnablePrevPage(true);
		}
		
		// Divider k comes before slot k+1, so slot i uses divider i-1 and the first slot has none.
		View[] pageDivider = {
				footerView.findViewById(R.id.page2Divider),
				footerView.findViewById(R.id.page3Divider),
				footerView.findViewById(R.id.page4Divider),
				footerView.findViewById(R.id.page5Divider),
		};
		
		for(int i=0;i<movePagePerView;i++){
			final int page = (currentFirstPage+i);
			if(currentPage == page){
				pageTextViews[i].setBackgroundColor(0xFFFFA500);
			}else{
				pageTextViews[i].setBackgroundColor(0xFFFFFFFF);
			}
			// A slot is hidden when its page would start at or beyond the total row count, meaning
			// that page would hold no rows.
			if(totalCount <= ((currentFirstPage-1+i)*rowPerPage)){
				pageTextViews[i].setVisibility(View.GONE);
				if(i != 0)
					pageDivider[i-1].setVisibility(View.GONE);
			}else{
				pageTextViews[i].setVisibility(View.VISIBLE);
				if(i != 0)
					pageDivider[i-1].setVisibility(View.VISIBLE);
				pageTextViews[i].setText((currentFirstPage+i)+"");
				
				
				if(currentPage != page){
					// Only pages other than the current one get a touch listener; it returns
					// false, so the touch is not consumed.
					pageTextViews[i].setOnTouchListener(new View.OnTouchListener() {
						
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							movePage(page);
							return false;
						}
					});
				}
			}
		}
		// Next is enabled only if some rows lie beyond the current page.
		if(totalCount > (currentPage*rowPerPage)){
			setEnableNextPage(true);
		}else{
			setEnableNextPage(false);
		}
		
		if(totalCount > (currentLastPage*rowPerPage)){
			setEnableMoreNextPage(true, currentLastPage+1);
		}else{
			setEnableMoreNextPage(false, 0);
		}
		
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// The keyboard's search action runs the same search as the button; returning false leaves
		// the default IME handling in place.
		if (actionId == EditorInfo.IME_ACTION_SEARCH)
			search();
		return false;
	}

	/**
	 * Creates the banner view and adds it as the first list header before any banner is fetched,
	 * then starts the fetch.
	 */
	private void initBoardBanner() {
		bannerView = new MatchWidthImageView(getActivity(), null);
		bannerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		boardListView.getRefreshableView().addHeaderView(bannerView);

		loadBoardBanner();
	}

	private void loadBoardBanner() {
		if (boardBanners == null)
			return;
		// With no banners yet, any earlier static fetch is cancelled and a new one is started
		// through MobiUtil.parallelExecuteAsyncTask.
		if (boardBanners.size() == 0) {
			if (bannerLoadTask != null) {
				bannerLoadTask.cancel(true);
				bannerLoadTask = null;
			}

			bannerLoadTask = new AsyncTask<Void, Void, Void>() {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
				}

				@Override
				protected Void doInBackground(Void... params) {
					// The banner key falls back to "coupon_share_top" when no board code is set,
					// giving "mobi_bbs_coupon_share_top_banner".
					String key = bcode;
					if(TextUtils.isEmpty(key)){
						key = "coupon_share_top";
					}
					new BannerDB(getContext()).initBannerList(boardBanners, "mobi_bbs_"+key+"_banner");
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					showBoardBanner();
				}
			};
			MobiUtil.parallelExecuteAsyncTask(bannerLoadTask);
		} else {
			showBoardBanner();
		}
	}

	private void showBoardBanner() {
		showBoardBanner(0);
	}
	
	/**
	 * Shows the banner at index from the shuffled list. On an image load failure it removes the
	 * banner header and tries index+1, and stops once index passes the last element.
	 */
	private void showBoardBanner(int index) {
		if(boardBanners == null)
			return;
		
		if(boardBanners.size() > 0){
			if(index > boardBanners.size() - 1)
				return;
			final int fIndex = index;
			
			String keyTemp = bcode;
			if(TextUtils.isEmpty(keyTemp)){
				keyTemp = "coupon_share_top";
			}
			final String key = keyTemp;
			final BannerData bannerData = MobiUtil.shuffleArrayList(boardBanners). get(index);
			bannerView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Banners without an event_url get a click listener that does nothing.
					if (!TextUtils.isEmpty(bannerData.event_url)) {
						CheckFunctionTask.getInstance(getActivity()).ready("board_"+key+"_banner", new CheckFunctionTask.SimpleExecuteDBResultData(getActivity(), new Runnable() {
								
								@Override
								public void run() {
									// After the URL opens, the click is recorded through BannerDB
									// on a separate background task.
									MobiUtil.openUrl(getActivity(), bannerData.event_url);
									new AsyncTask<Void, Void, Void>(){

										@Override
										protected Void doInBackground(
												Void... params) {
											new BannerDB(getContext()).clickBanner(bannerData.idx, "mobi_bbs_"+key+"_banner");
											return null;
										}
									
									}.execute();

								}
						})).start();
					}
				}
			});
			// Glide starts only when MobiUtil.canPostExecute allows it; otherwise no image is
			// requested and the banner header stays as it is.
			if(MobiUtil.canPostExecute(getActivity()) && bannerView != null)
				Glide.with(this).load("http://images.example/"+bannerData.img_url).listener(new RequestListener<String, GlideDrawable>() {

					@Override
					public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
						((ListView)boardListView.getRefreshableView()).removeHeaderView(bannerView);
						showBoardBanner(fIndex+1);
						return false;
					}

					@Override
					public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
						return false;
					}
				}).into(bannerView);
		}
		
	}
	
}
