/*
 * Hosts the board screens in one fragment container: a list page for each tab, with detail and
 * write pages stacked above it. Tab buttons and the parent's intent extras read in onResume decide
 * which list to show. Switching lists clears the back stack, while detail and write pages are
 * pushed onto it so Back returns to the list. Every swap goes through changeFragment, which posts
 * the transaction to a Handler and records currentFragment. Posts named in the intent are fetched
 * in background tasks, either from the server by idx or from BoardDB by bcode and idx.
 */
package com.ha.mobi.board.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.ha.mobi.MobiApplication;
import com.ha.mobi.R;
import com.ha.mobi.board.adapter.ListAdapterBoard;
import com.ha.mobi.board.fragment.BoardDetailFragment;
import com.ha.mobi.board.fragment.BoardListFragment;
import com.ha.mobi.board.fragment.BoardWriteFragment;
import com.ha.mobi.board.util.ProgressDialogTask;
import com.ha.mobi.customview.CustomSwipeRefreshLayout;
import com.ha.mobi.data.BoardData;
import com.ha.mobi.db.BoardDB;
import com.ha.mobi.util.MobiUtil;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;

public class BoardMainActivity extends BaseFragmentActivity implements View.OnClickListener {

	private static final boolean WEB = false;
	private static final String ROOT_URL = "http://m.sample-cdn.example/mobi/bbs/bbs_list.php";
	private FragmentManager fragManager;
	private final int FRAGMENT_BOARD = 0;
	private final int FRAGMENT_BOARD_DETAIL = 1;
	private final int FRAGMENT_BOARD_WRITE = 2;

	private ArrayList<BoardData> boardDataList;

	/**
	 * Records which kind of page was last requested, one of the FRAGMENT_ constants.
	 */
	private int currentFragmentIndex;

	/**
	 * Tab buttons in index order: 0 all, 1 get, 2 give, 3 chat; showBoardFragment(int) and
	 * setCurrentTabByBcode depend on this order.
	 */
	private ArrayList<View> tabs;
	private Fragment currentFragment;
	private ListAdapterBoard boardListAdapter;

	private CustomSwipeRefreshLayout swipeLayout;
	private WebView webView;

	public BoardMainActivity() {
		// The lists are created here so init can fill tabs during onCreate.
		boardDataList = new ArrayList<BoardData>();
		this.currentFragmentIndex = 0;
		tabs = new ArrayList<View>();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_board);

		init();
	}

	private void init() {
		tabs.add(findViewById(R.id.allTabButton));
		tabs.add(findViewById(R.id.getTabButton));
		tabs.add(findViewById(R.id.giveTabButton));
		tabs.add(findViewById(R.id.chatTabButton));

		for (int i = 0; i < tabs.size(); i++) {
			tabs.get(i).setOnClickListener(this);
			tabs.get(i).setActivated(false);
		}

		tabs.get(0).setActivated(true);

		fragManager = getSupportFragmentManager();
		this.currentFragmentIndex = 0;
		Fragment newFragment = new BoardListFragment(this, 0);
		this.currentFragment = newFragment;
		FragmentTransaction tran = fragManager.beginTransaction();
		// The first page is added rather than replaced and is kept off the back stack, so it stays
		// as the root page.
		tran.add(R.id.container, newFragment);
		tran.commit();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Extras are read from the parent activity's intent, so this activity relies on being
		// hosted inside a parent.
		String idx = getParent().getIntent().getStringExtra("idx");
		String bcode = getParent().getIntent().getStringExtra("bcode");

		if ((getParent().getIntent().getStringExtra("idx")) != null) {
			if (TextUtils.isEmpty(bcode)) {
				showBoardFragment(0);
				Log.d("boardMainActivity", "this.getParent().getIntent().getStringExtra(idx)!=null");
				// Without a bcode the post is fetched from the server by numeric idx, so idx must
				// parse as an int or parseInt throws NumberFormatException.
				BoardGetTask boardGetTask = new BoardGetTask(this, Integer.parseInt(getParent().getIntent().getStringExtra("idx")));
				boardGetTask.execute();
			} else {
				showBoardFragment(bcode);
				setCurrentTabByBcode(bcode);
				showDetailFragmentByIdx(bcode, idx);
			}
			// Extras are cleared after use so a later onResume does not open the same post again.
			MobiUtil.clearAllIntentExtras(getParent());
		} else {
			Log.d("boardMainActivity", "this.getParent()" + getParent().getClass().getName());

		}
	}

	private void setCurrentTabByBcode(String bcode) {
		for (int i = 0; i < tabs.size(); i++) {
			tabs.get(i).setActivated(false);
		}
		// Only the chat bcode maps to a tab; any other bcode leaves every tab inactive.
		if (bcode.equals("chat")) {
			tabs.get(3).setActivated(true);
		}
	}

	public void closeCurrentFragment() {
		fragManager.popBackStack();
	}

	public void showBoardFragment() {
		showBoardFragment(0);
	}

	public void showBoardFragment(int tabIndex) {
		currentFragmentIndex = FRAGMENT_BOARD;
		Log.d("main", "backstack count : " + fragManager.getBackStackEntryCount());
		fragManager = getSupportFragmentManager();
		// Pops every stacked detail or write page so the new list becomes the only page, and it is
		// not stacked itself.
		if (fragManager.getBackStackEntryCount() > 0) {
			fragManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
		BoardListFragment fragment = new BoardListFragment(this, tabIndex);
		changeFragment(fragment, false);

		for (int i = 0; i < tabs.size(); i++) {
			tabs.get(i).setActivated(false);
		}

		// tabIndex must be 0 to 3, a valid index into tabs.
		tabs.get(tabIndex).setActivated(true);
	}

	public void showBoardFragment(String bcode) {
		currentFragmentIndex = FRAGMENT_BOARD;
		Log.d("main", "backstack count : " + fragManager.getBackStackEntryCount());
		fragManager = getSupportFragmentManager();
		if (fragManager.getBackStackEntryCount() > 0) {
			fragManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
		// Unlike the int overload, this one leaves tab highlighting to the caller.
		BoardListFragment fragment = new BoardListFragment(this, bcode);
		changeFragment(fragment, false);
	}

	public void showModifyFragment(BoardData selectedData) {
		currentFragmentIndex = FRAGMENT_BOARD_WRITE;
		BoardWriteFragment fragment = new BoardWriteFragment(this, selectedData);
		changeFragment(fragment);
	}

	public void showModifyFragment(BoardData selectedData, String bcode) {
		currentFragmentIndex = FRAGMENT_BOARD_WRITE;
		BoardWriteFragment fragment = new BoardWriteFragment(this, selectedData, bcode);
		changeFragment(fragment);
	}

	public void showDetailFragment(BoardData selectedData) {
		currentFragmentIndex = FRAGMENT_BOARD_DETAIL;
		BoardDetailFragment fragment = new BoardDetailFragment(this, selectedData);
		changeFragment(fragment);
	}

	public void showDetailFragment(BoardData selectedData, String bcode) {
		currentFragmentIndex = FRAGMENT_BOARD_DETAIL;
		BoardDetailFragment fragment = new BoardDetailFragment(this, selectedData, bcode);
		changeFragment(fragment);
	}

	public void showWriteFragment(int currentTab) {
		currentFragmentIndex = FRAGMENT_BOARD_WRITE;
		BoardData data = new BoardData();
		// 유저아이디 셋팅
		data.userid = MobiApplication.USER_ID;
		data.nickname = MobiApplication.USER_NICK;

		// Only tabs other than 0 and 1 preset the post type; for example tab 2 sets type 2, while
		// tabs 0 and 1 keep BoardData's default.
		if (currentTab != 1 && currentTab != 0) {
			data.type = currentTab;
		}
		BoardWriteFragment fragment = new BoardWriteFragment(this, data);
		changeFragment(fragment);
	}

	public void showWriteFragment(String bcode) {
		currentFragmentIndex = FRAGMENT_BOARD_WRITE;
		BoardWriteFragment fragment = new BoardWriteFragment(this, new BoardData(), bcode);
		changeFragment(fragment);
	}

	private void changeFragment(Fragment newFragment) {
		changeFragment(newFragment, true);
	}

	private void changeFragment(final Fragment newFragment, final boolean isSavedBackstack) {
		// The Handler is tied to the calling thread's looper, so the transaction runs after the
		// current call returns and is dropped if the activity is already finishing.
		Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!isFinishing()) {
					currentFragment = newFragment;
					FragmentTransaction tran = fragManager.beginTransaction();
					tran.replace(R.id.container, newFragment);
					// Only replacements with isSavedBackstack set are added to the back stack; list
					// pages stay as the root.
					if (isSavedBackstack) {
						tran.addToBackStack(null);
					}
					// Commits even if state was already saved, so a post that lands after
					// onSaveInstanceState does not throw.
					tran.commitAllowingStateLoss();
				}
			}
		});
	}

	/**
	 * Does not call super, so nothing is written to the bundle on save.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	};

	@Override
	public void onClick(View v) {
		for (int i = 0; i < tabs.size(); i++) {
			tabs.get(i).setActivated(false);
		}

		// Each branch activates its own tab; setting v active afterwards also covers the chat tab,
		// which the bcode overload does not highlight.
		switch (v.getId()) {
		case R.id.allTabButton:
			showBoardFragment(0);
			break;
		case R.id.getTabButton:
			showBoardFragment(1);
			break;
		case R.id.giveTabButton:
			showBoardFragment(2);
			break;
		case R.id.chatTabButton:
			showBoardFragment("chat");
			break;
		}

		v.setActivated(true);
	}

	public void showDetailFragmentByIdx(final String bcode, final String idx) {
		new ProgressDialogTask<BoardData>(this, "로딩 중입니다.") {
			@Override
			protected BoardData doInBackground(Void... params) {
				// Loads the post from BoardDB in the background; onPostExecute treats an idx below
				// 1 as a missing post and shows a dialog instead of a detail page.
				return new BoardDB(getContext()).getBoard(bcode, idx);
			};

			@Override
			protected void onPostExecute(BoardData result) {
				super.onPostExecute(result);
				if (result.idx < 1) {
					MobiUtil.showDialog(BoardMainActivity.this, "해당 게시물이 존재하지 않습니다!!");
				} else {
					showDetailFragment(result, bcode);
				}
			};
		}.execute();
	}

	/**
	 * Fetches one post by idx from the server and opens its detail page.
	 */
	public class BoardGetTask extends ProgressDialogTask<ArrayList<BoardData>> {

		private int idx;

		public BoardGetTask(Context context, int idx) {
			super(context, "로딩 중입니다...");
			this.idx = idx;
		}

		@Override
		protected ArrayList<BoardData> doInBackground(Void... params) {
			// keys and values pair up by index, so the request sends get, idx and app_version with
			// the matching values.
			final String[] keys = { "get", "idx", "app_version" };
			final String[] values = { "BBS_COUPON_SHARE", String.valueOf(this.idx), String.valueOf(MobiUtil.getVersionCode(getApplicationContext())) };

			ArrayList<BoardData> dataList = new ArrayList<BoardData>();

			try {
				String jsonData = MobiUtil.executeMobiSrvByGet(keys, values);
				Log.d("BoardMainActivity", "json json jksojn : " + jsonData);
				dataList = BoardData.toArrayList(jsonData);
			} catch (ClientProtocolException e) {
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
			return dataList;
		}

		@Override
		protected void onPostExecute(ArrayList<BoardData> result) {
			super.onPostExecute(result);

			// Any non-empty result, including an error entry, opens the detail page for its first
			// element.
			if (result.size() > 0) {
				showDetailFragment(result.get(0));
			} else {
				MobiUtil.showDialog(BoardMainActivity.this, "게시물이 존재하지 않습니다!!");
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
}
