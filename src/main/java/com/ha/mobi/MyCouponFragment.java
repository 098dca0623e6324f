/*
 * Lists one tab of the user's coupons, loading the whole list for that tab from GameDB once and
 * then feeding it to GameAdapter 20 rows at a time. DrawGameListTask handles each page: the first
 * run fills gameList, and later runs only append the next slice. Later runs start from
 * onScrollStateChanged once onScroll has flagged that the last row is visible and rows remain. The
 * tab type comes from the constructor or the saved arguments and picks the adapter mode, the DB
 * load option and the empty-list text. Row clicks open the detail screen, store a coupon's used
 * state through CouponDB, or open a board page or the store.
 */
package com.ha.mobi;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ha.mobi.adapter.GameAdapter;
import com.ha.mobi.board.util.ProgressDialogTask;
import com.ha.mobi.data.DBResultData;
import com.ha.mobi.data.GameData;
import com.ha.mobi.data.MobiData;
import com.ha.mobi.db.CouponDB;
import com.ha.mobi.db.GameDB;
import com.ha.mobi.util.MobiUtil;

import java.util.ArrayList;

/**
 * 내 쿠폰보관함 프래그먼트
 *
 */
public class MyCouponFragment extends Fragment implements View.OnClickListener, AbsListView.OnScrollListener {
	private static final String TAG = "BoardFragment";

	private ListView mListView;
	private GameAdapter mAdapter;
	private DrawGameListTask drawGameListTask;
	/**
	 * Full result for the tab; the adapter holds only the rows published so far, so its count is
	 * the next start index.
	 */
	private ArrayList<GameData> gameList = new ArrayList<GameData>();
	private View mView;

	private static AsyncTask singleTask;
	/**
	 * Set in onScroll and read in onScrollStateChanged; true only while the last row is on screen
	 * and gameList has rows not yet in the adapter.
	 */
	private boolean lastItemVisibleFlag;

	private View listProgress;
	private int tabType;	// 0: 사전등록, 1: 게임쿠폰
	/**
	 * Nothing is put into this bundle in the code here, so the no-coupon message looked up in
	 * onClick comes back null.
	 */
	private Bundle bundle = new Bundle();
	
	public MyCouponFragment(){	}
	
	// The tab is kept in the arguments too, so a fragment that the system rebuilds with the empty
	// constructor shows the same tab.
	public MyCouponFragment(int type){
		tabType = type;
		Bundle arguments = new Bundle();
		arguments.putInt("tabType", type);
		setArguments(arguments);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "oncreateView");
		mView = inflater.inflate(R.layout.fragment_my_coupon, container, false);
		// Without arguments the field keeps its default 0, the pre-registration tab.
		if (getArguments() != null) tabType = getArguments().getInt("tabType");

		init();

		return mView;
	}

	private void init(){
		listProgress = mView.findViewById(R.id.progress);

		// Adapter mode is offset from the tab type: tab 0 gives 2, tab 1 gives 3.
		mAdapter = new GameAdapter(getActivity(), tabType + 2);
		mAdapter.setOnListButtonClickListener(this);
		mListView = (ListView) mView.findViewById(R.id.listview);
		
		mListView.setAdapter(mAdapter);

		mListView.setOnScrollListener(this);

		// 쿠폰 목록 가져오기
		int loadOption;
		
		// Tab 0 loads with option 19 and any other tab with 20; the value reaches GameDB as a
		// string.
		if(tabType == 0) {
			loadOption = 19;
		} else {
			loadOption = 20;
		}
		drawGameListTask = new DrawGameListTask(loadOption);
		drawGameListTask.execute();
	}

	/**
	 * Publishes one page of up to loadLimit rows from gameList into the adapter; an AsyncTask runs
	 * only once, so a new instance is made for each page.
	 */
	class DrawGameListTask extends AsyncTask<Void,Integer,Void>{
		int StartNum,lastnum,num;

		int loadLimit = 20;
		int subTab;
		public DrawGameListTask(int subTab) {
			this.subTab = subTab;
		}
		
		@Override
		protected void onPreExecute() {
			if(listProgress != null){
				listProgress.setVisibility(View.VISIBLE);
				// The listener consumes every touch, so the list under the progress view can't be
				// used while a page loads.
				listProgress.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View arg0, MotionEvent arg1) {
						return true;
					}
				});
			}
			// Read on the UI thread before the background work starts, so the slice begins right
			// after the rows already shown.
			StartNum = mAdapter.getCount();
		}

		@Override
		protected Void doInBackground(Void... Tag) {

			try {
				if(!isCancelled()) {

					// 처음 리스트를 불러 올 경우 DB에서 한번에 가져옴
					if(mAdapter.getCount() == 0) {
						gameList = new GameDB(getActivity()).loadGameList(subTab + "", null);
					}

					// 20개씩 나눠서 display
					for(int i=StartNum, limit=StartNum+loadLimit ; i<limit ; i++ ){
						if(i >= gameList.size()) {
							break;
						}
						publishProgress(i);
					}
				}
			} catch (Exception e) {
				Log.e("error 01", e.getMessage());
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... params) {
			// Runs on the UI thread, so the adapter is only changed there.
			GameData mGame = gameList.get(params[0]);
			mAdapter.addItem(mGame);
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPreExecute();

			// One refresh after every row of the page has been added.
			mAdapter.dataChange();
			if(listProgress != null){
				listProgress.setVisibility(View.GONE);
				listProgress.invalidate();
			}
			mView.refreshDrawableState();
			TextView emptyView = (TextView)mView.findViewById(R.id.emptyView);

			if(tabType == 0) {
				emptyView.setText("참여한 사전등록이 없습니다.");
			} else {
				emptyView.setText("발급받은 게임쿠폰이 없습니다.");
			}
			// Attached only after loading, so the empty text stands for an empty result.
			mListView.setEmptyView(emptyView);
		}
	}

	@Override
    public void onClick(View v) {
        int pos = -1;
        try {
            // Position comes from the view's tag; if that is missing or not a number, the tag
            // under R.id.background is tried, and -1 means neither gave a row.
            pos = Integer.parseInt(v.getTag().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (pos == -1 && v.getTag(R.id.background) != null)
                pos = Integer.parseInt(v.getTag(R.id.background).toString());
        } catch (NumberFormatException e){
            e.printStackTrace();
        }
        
        if (pos == -1) {
            Log.e(TAG, "???");
            return;
        }
        final int fPos = pos;
        final GameData mData = mAdapter.mGameListData.get(fPos);
        final GameData fData = mData;

        // When the shared copy-or-gift handler takes the click it returns true and nothing below
        // runs.
        if (GameData.onClickCopyOrGift(getActivity(), v.getId(), mData, (bundle==null ? "" : bundle.getString("no_coupon_msg")))) return;

        switch(v.getId()) {
    	case R.id.background:
        case R.id.gameBanner:
         	Intent i1 = new Intent(getActivity(), GameDetailActivity.class);
          	i1.putExtra("idx", fData.idx);
 			startActivity(i1);
        	break;

        case R.id.used_checkbox:
			// The checkbox already shows its new state here; that state is sent to CouponDB and
			// flipped back on failure, so the box matches what was stored.
			final CheckBox checkBox = (CheckBox)v;
			Log.d(TAG, "checkbox checked : " + checkBox.isChecked());
			
			MobiUtil.parallelExecuteAsyncTask(new ProgressDialogTask<DBResultData>(getActivity(), null, null, "처리 중입니다...") {
				
				@Override
				protected DBResultData doInBackground(Void... params) {
					return new CouponDB(getContext()).setUsedCoupon(mData.idx, checkBox.isChecked());
				}
				protected void onPostExecute(DBResultData result) {
					if(result.result) {
						gameList.get(fPos).isUsed = true;
						mData.isUsed = checkBox.isChecked();
						if(!TextUtils.isEmpty(result.msg)) {
							Toast.makeText(getActivity(), result.msg, Toast.LENGTH_SHORT).show();
						}
					} else {
						checkBox.setChecked(!checkBox.isChecked());
						if(!TextUtils.isEmpty(result.msg)) {
							Toast.makeText(getActivity(), result.msg, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getActivity(), "오류가 발생하였습니다.\n잠시 후에 다시 시도해주세요.", Toast.LENGTH_SHORT).show();
						}
					}
					super.onPostExecute(result);
				};
			});
			break;
			
        case R.id.couponButton: // 발급받기
            // A released game that is installed goes to its board page; a released game that is
            // not installed falls through to the store.
            if (mData.isReleased && MobiUtil.isInstalled(getActivity(), MobiUtil.parseToPackageName(mData.game_link))) {
                openHungryapp(mData);
            }

            // 출시 전이고 event_type 이 0 이면 처리 종료
            else if (mData.event_type != 0 || mData.isReleased) {
            	openStore(mData);
            }
            break;
            
        default:
            break;
        }
    }
	

	/**
	 * 마지막 항목이 보이고 스크롤이 멈추면 다음 목록을 불러옴
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(lastItemVisibleFlag&&scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
			// Only one page task runs at a time, so a second idle scroll during a load can't
			// publish the same slice twice.
			if (drawGameListTask.getStatus() != AsyncTask.Status.RUNNING) {
				drawGameListTask = new DrawGameListTask(19);
				drawGameListTask.execute();
			}else{
				Log.d("MyPartiInfoFragment", "onscroll : status not running");
			}
		}
	}

	/**
	 * 마지막 항목이 보이고 남은 항목이 있는지 확인
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {

		// Example: 20 rows shown, rows 15 to 19 visible (15 + 5 >= 20) and 45 in gameList gives
		// true; once all 45 are in the adapter it stays false.
		lastItemVisibleFlag = (totalItemCount > 0) && (firstVisibleItem + visibleItemCount >= totalItemCount) && (mAdapter.getCount() < gameList.size());
	}

	private void openHungryapp(GameData mData) {

        // Without a board code the user only gets the preparing message.
        if (!TextUtils.isEmpty(mData.bcode)) {
            MobiUtil.openUrl(getActivity(), "http://m.gamecommunity.example/bbs/list.php?bcode=" + mData.bcode);

            if (MobiData.DEBUG) Log.e("LOGIN", "http://m.gamecommunity.example/bbs/list.php?bcode=" + mData.bcode);
        } else {
            Toast.makeText(getActivity(), getString(R.string.prepairing), Toast.LENGTH_SHORT).show();
        }
    }

    private void openStore(GameData fData) {
    	// game_link is handed to the store helper as it is.
    	MobiUtil.openGooglePlay(getActivity(), fData.game_link);
    }

}
