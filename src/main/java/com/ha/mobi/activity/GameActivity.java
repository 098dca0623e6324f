/*
 * Shows one tab's list of games or coupons, paged by a ScrollLoader whose background loader asks
 * GameDB for the tab number from the "TabTag" extra, optionally filtered by a search string. The
 * tab number picks the adapter mode, the top banner table and whether a search header is added.
 * Item clicks are dispatched by the id of the touched child view: detail screen, reservation,
 * shortcut link or coupon fetch. Reservation and coupon callbacks patch the clicked GameData in
 * place and redraw the list. A GameData returned under request code 8375 is merged into the row
 * with the same idx.
 */
package com.ha.mobi.activity;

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
import com.ha.mobi.adapter.GameAdapter;
import com.ha.mobi.data.GameData;
import com.ha.mobi.db.GameDB;
import com.ha.mobi.db.PublicDB;
import com.ha.mobi.util.MobiUtil;
import com.ha.template.HaActivity;
import com.ha.util.BannerManager;
import com.ha.util.BundleUtil;
import com.ha.util.HaLog;
import com.ha.util.HaUtil;
import com.ha.util.ScrollLoader;
import com.ha.util.ViewUtil;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Runs as tab content, so back presses and coupon dialogs go through getParent() and
 * getParent().getParent() to reach the enclosing activities.
 */
public class GameActivity extends HaActivity implements AdapterView.OnItemClickListener {

	private ListView mListView = null;
	private GameAdapter mAdapter = null;
	/** 이벤트상태별 탭 구분자 */
	private int tabTag;
	private ScrollLoader<GameData> scrollLoader;
	private View searchView;
	private EditText searchInput;
	private BannerManager.TopBanner topBanner;
	private String bannerTableName;
	/**
	 * Starts empty so onCreate schedules the PublicDB load; the background task replaces the whole
	 * reference, and onItemClick passes "" as the message while it is null.
	 */
	private Bundle bundle = new Bundle();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_list);
		String strTab = getIntent().getStringExtra("TabTag");
		// A missing or empty extra falls back to tab 0; a non-numeric value would make parseInt
		// throw NumberFormatException.
		strTab = TextUtils.isEmpty(strTab) ? "0" : strTab;
		tabTag = Integer.parseInt(strTab);

		initView();
		// True on first creation because the field starts as an empty Bundle, so clicks made
		// before the background load finishes still see the empty bundle.
		if (bundle == null || bundle.size() == 0) {
			MobiUtil.runInBackground(() -> bundle =
				new PublicDB(this.getRootParent()).getBundle("game_list_activity"));
		}
	}

	private void initView() {
		mListView = (ListView) findViewById(R.id.list_view);

		// The reservation tabs (10 and 11) use adapter mode 0; every other tab, including coupon
		// genres and search, uses mode 1.
		if (tabTag == GameTabActivity.TAB_NOT_RELEASED || tabTag == GameTabActivity.TAB_RELEASED) {
			mAdapter = new GameAdapter(getRootParent(), 0);
		} else {
			mAdapter = new GameAdapter(getRootParent(), 1);
		}
		mAdapter.setOnItemClickListener(this);

		topBanner = new BannerManager.TopBanner(getRootParent());
		mListView.addHeaderView(topBanner.rootView);

		bannerTableName = "mobi_event";
		// Only the non-reservation tabs get the search header and read their banner from the
		// coupon banner table.
		if (tabTag != GameTabActivity.TAB_NOT_RELEASED && tabTag != GameTabActivity.TAB_RELEASED) {
			setSearch();
			bannerTableName = "mobi_gamecoupon_banner";
		}

		scrollLoader = new ScrollLoader<GameData>(getRootParent(), mListView, mAdapter, (activity, offset, param) -> {
			String search = param == null ? null : param.getString("search");

			int count = 0;
			// The empty message is set before querying. With no search, genre tabs 13 to 17 and
			// TAB_OTHER (999) get a "coupons in preparation" text; for tab 15 that is the sport
			// genre string followed by that phrase. Other tabs get a connection message, and a
			// search gets a no-results message that quotes the term.
			if (TextUtils.isEmpty(search)) {
				if ((tabTag >= GameTabActivity.TAB_RPG && tabTag < GameTabActivity.TAB_SEARCH) 
						|| tabTag == GameTabActivity.TAB_OTHER) { // 준비중
					String genre = "";
					switch (tabTag) {
					case GameTabActivity.TAB_RPG:
						genre = getResources().getString(R.string.game_genre_rpg);
						break;
					case GameTabActivity.TAB_TCG:
						genre = getResources().getString(R.string.game_genre_tcg);
						break;
					case GameTabActivity.TAB_SPORT:
						genre = getResources().getString(R.string.game_genre_sport);
						break;
					case GameTabActivity.TAB_PUZZLE:
						genre = getResources().getString(R.string.game_genre_puzzle);
						break;
					case GameTabActivity.TAB_CASUAL:
						genre = getResources().getString(R.string.game_genre_casual);
						break;
					case GameTabActivity.TAB_OTHER:
						genre = getResources().getString(R.string.game_genre_other);
						break;
					}

					scrollLoader.setEmptyMessage(genre + " 게임 쿠폰 준비 중 입니다.");
				} else {
					scrollLoader.setEmptyMessage("서버와의 연결이 원활하지 않습니다.");
				}
			} else {
				scrollLoader.setEmptyMessage("[" + search + "] 의 검색 결과가 없습니다.");
			}

			// A search returns the first result as is, and genre tabs 13 to 17 also return at
			// once, even when empty. Other tabs, 999 included, query again while the result is
			// null or empty: 10 queries with 500 ms sleeps between, about 5 seconds, then null.
			while (true) {
				ArrayList<GameData> items =
					new GameDB(GameActivity.this.getRootParent()).loadGameList(tabTag + "", search);

				if (!TextUtils.isEmpty(search)) {
					// 검색 시에는 한 번만 조회 후 리턴
					return items;
				}

				if ((tabTag >= GameTabActivity.TAB_RPG && tabTag < GameTabActivity.TAB_SEARCH) 
						|| (items != null && items.size() > 0)) {
					return items;
				}

				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				count++;
				if (count >= 10) {
					break;
				}
			}
			return null;
		});
		scrollLoader.setLoadingView(findViewById(R.id.list_progress));

		// Starts the first page load; the banner is shown after the loader is wired so both
		// requests begin in onCreate.
		scrollLoader.load();

		BannerManager.showTopBanner(bannerTableName, topBanner);
	}

	private void setSearch() {
		searchView = getLayoutInflater().inflate(R.layout.header_search, null, true);
		ImageButton searchButton = (ImageButton) searchView
				.findViewById(R.id.searchButton_list);

		searchInput = (EditText) searchView.findViewById(R.id.searchBox_list);
		// Added after the banner header, so the search box sits below the banner at the top of the
		// list.
		mListView.addHeaderView(searchView, null, true);

		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				search();
			}
		});
		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard's search action runs a search; other actions return false so
				// the editor handles them normally.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search();
					return true;
				}
				return false;
			}
		});
		ViewUtil.setClickEffect(searchButton);
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (scrollLoader == null) {
			return;
		}

		// A list that already has rows is kept as is; only an empty one, such as after a failed
		// first load, is fetched again.
		if (scrollLoader.getCount() == 0) {
			scrollLoader.reload();
		}

		BannerManager.showTopBanner(bannerTableName, topBanner);
	}

	/**
	 * 리스트 쿠폰 갱신
	 */
	private void updateCoupon(GameData gameData) {
		// Nothing to merge when there is no data or the adapter is empty.
		if (gameData == null || mAdapter == null || mAdapter.getCount() == 0) {
			return;
		}

		for (int i = 0 ; i < mAdapter.getCount() ; i++) {
			GameData vo = mAdapter.getItem(i);
			// Rows without an idx can never match and are skipped.
			if (vo == null || TextUtils.isEmpty(vo.idx)) {
				continue;
			}

			if (vo.idx.equals(gameData.idx)) {
				// An empty coupon in the returned data keeps the row's existing code, while the
				// join and state fields are always overwritten; only the first row with a matching
				// idx is updated.
				if (!TextUtils.isEmpty(gameData.coupon)) {
					vo.coupon = gameData.coupon;
				}
				vo.isJoined = gameData.isJoined;

				vo.coupState = gameData.coupState;
				vo.oneCoupon = gameData.oneCoupon;
				vo.oneState = gameData.oneState;

				mAdapter.notifyDataSetChanged();
				break;
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
		final GameData gameData = mAdapter.getItem(position);

		// The copy or gift handler gets the click first and, when it returns true, consumes it;
		// its context is the grandparent activity.
		if (GameData.onClickCopyOrGift(getParent().getParent(), view.getId(), gameData, bundle == null ? "" : bundle.getString("no_coupon_msg"))) {
			return;
		}

		switch (view.getId()) {
		case R.id.background:
		case R.id.gameBanner:
			GameDetailActivity.start(getRootParent(), gameData.idx);
			break;
		case R.id.couponButton:
			// An event of type 0 that is not yet released is a reservation: the first callback
			// shows the row's progress, and the second hides it and marks the row joined when
			// resultCode is 1.
			if (gameData.event_type == 0 && !gameData.isReleased){ // 예약 이벤트
				GameData.reserveGame(getRootParent(), gameData,
						() -> mAdapter.setRegistrationProgressVisible(position, true),
						(context, resultCode, alertType, result) -> {
                    if (resultCode == 1) {
                        mAdapter.getItem(position).isJoined = true;
                    }

                    mAdapter.setRegistrationProgressVisible(position, false);
                    mAdapter.notifyDataSetChanged();
                });
			} else { // 바로가기
				if (TextUtils.isEmpty(gameData.game_link)) {
					HaUtil.showDialog(getRootParent(), "바로가기 준비 중입니다.");
				}
				MobiUtil.open(getRootParent(), gameData.game_link);
			}
			break;
		case R.id.coupon_background:
		case R.id.coupon_text:
		case R.id.one_coupon_background:
		case R.id.one_coupon_text:
			// The four coupon views fall into two kinds. The one-coupon views pass "o" as the
			// third argument to getCoupon and drive the one-coupon progress and fields, and the
			// others pass "".
			final boolean isOneCoupon = view.getId() == R.id.one_coupon_text
					|| view.getId() == R.id.one_coupon_background;
			
			String gameIdx = "";
			if (isOneCoupon) {
				gameIdx = "o";
			}

			GameData.getCoupon(getParent().getParent(),
					gameData,
					gameIdx,
					() -> {
                if (isOneCoupon) {
                    mAdapter.setOneProgressVisible(position, true);
                } else {
                    mAdapter.setCouponProgressVisible(position, true);
                }
            },
					(context, resultCode, alertType, result) -> {
                if (isOneCoupon) {
                    mAdapter.setOneProgressVisible(position, false);
                } else {
                    mAdapter.setCouponProgressVisible(position, false);
                }

                // Progress is hidden before this check, so a failed fetch still clears its
                // spinner.
                if (resultCode != 1) {
                    return;
                }

                // The state comes from "result_code", -1 when absent, and a non-empty "data" value
                // replaces the stored coupon code.
                if (isOneCoupon) {
                    mAdapter.getItem(position).oneState =
							BundleUtil.getInt(result, "result_code", -1);
                    if (!TextUtils.isEmpty(result.getString("data"))) {
                        mAdapter.getItem(position).oneCoupon = result.getString("data");
                    }
                } else {
                    mAdapter.getItem(position).coupState =
							BundleUtil.getInt(result, "result_code", -1);
                    if (!TextUtils.isEmpty(result.getString("data"))) {
                        mAdapter.getItem(position).coupon = result.getString("data");
                    }
                }
                mAdapter.notifyDataSetChanged(); // 엑션 성공 시 버튼 모양을 변경하기 위해 갱신
            });
			break;
		}
	}

	/**
	 * 관련 게임 검색
	 */
	private void search() {
		// An empty box sends "", which the loader treats as no search, so the tab's full list
		// comes back.
		Bundle b = new Bundle();
		b.putString("search", searchInput.getText().toString());
		scrollLoader.search(b);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		HaLog.d();
		switch (requestCode) {
		// Only a GameData extra is merged; any other or missing extra is ignored.
		case 8375:
			Serializable serializable = data == null ? null : data.getSerializableExtra("data");
			if (serializable != null && serializable instanceof GameData) {
				updateCoupon((GameData) serializable);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// The tab container's parent handles back, so the whole tab group is left together.
		getParent().onBackPressed();
	}
}
