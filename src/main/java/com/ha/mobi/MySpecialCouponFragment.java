/*
 * Lists the user's special coupons, reading the full list from CouponDB once and moving it into
 * the adapter's backing list 20 items at a time. totalList holds everything loaded.
 * specialCouponList is the list SpecialCouponAdapter was built on, and DrawGameListTask appends to
 * it, so the adapter count is also where the next page starts. A new page loads when the list
 * comes to rest with its last row visible and items remain. A banner click opens the detail screen
 * for that coupon, and the used checkbox stores its state through CouponDB.
 */
package com.ha.mobi;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ha.mobi.adapter.SpecialCouponAdapter;
import com.ha.mobi.board.util.ProgressDialogTask;
import com.ha.mobi.data.DBResultData;
import com.ha.mobi.data.SpecialCouponData;
import com.ha.mobi.db.CouponDB;
import com.ha.mobi.util.MobiUtil;

import java.util.ArrayList;

/**
 * 내 스페셜쿠폰 목록 프래그먼트
 *
 */
public class MySpecialCouponFragment extends Fragment implements AbsListView.OnScrollListener, View.OnClickListener {
    private static final String TAG = "BoardFragment";

	private ListView mListView;
	private SpecialCouponAdapter mAdapter;
	private DrawGameListTask drawGameListTask;
	/**
	 * Everything read from the database; replaced only while the adapter is still empty.
	 */
	private ArrayList<SpecialCouponData> totalList = new ArrayList<SpecialCouponData>();
	/**
	 * Shared with the adapter, so rows appear once items are added here and the adapter is
	 * notified.
	 */
	private ArrayList<SpecialCouponData> specialCouponList = new ArrayList<SpecialCouponData>(); 
    private View mView;
	
	private static AsyncTask singleTask;
	private boolean lastItemVisibleFlag;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "oncreateView");
        mView = inflater.inflate(R.layout.fragment_my_coupon, container, false);
        
        init();
		
        return mView;
    }

    private void init(){
    	mAdapter = new SpecialCouponAdapter(getActivity(), specialCouponList, 1);
    	mAdapter.setOnListButtonClickListener(this);
        mListView = (ListView) mView.findViewById(R.id.listview);
        
        mListView.setAdapter(mAdapter);

        mListView.setOnScrollListener(this);

        // 스페셜쿠폰 목록 가져오기
        drawGameListTask = new DrawGameListTask();
        drawGameListTask.execute();
    }

	/**
	 * 마지막 항목이 보이고 스크롤이 멈추면 다음 목록을 불러옴
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(lastItemVisibleFlag && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
			// At most one page task runs at a time; a fresh instance is needed because an
			// AsyncTask executes only once.
			if (drawGameListTask.getStatus() != AsyncTask.Status.RUNNING) {
				drawGameListTask = new DrawGameListTask();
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

		// True only while the last row is visible and totalList still has items beyond the
		// adapter's count.
		lastItemVisibleFlag = (totalItemCount > 0) && (firstVisibleItem + visibleItemCount >= totalItemCount) && (mAdapter.getCount() < totalList.size());
	}

	@Override
    public void onClick(View v) {
    	// Falls back to 0 when the tag is missing or not a number, so such a click acts on the
    	// first item.
    	int position = 0;
		try {
			position = Integer.parseInt(v.getTag().toString());
		}catch (Exception e){
			e.printStackTrace();
		}
		final int fPosition = position;
    	
        switch(v.getId()){
       	case R.id.game_banner:
       		Intent i1 = new Intent(getActivity(), SpecialCouponDetailActivity.class);
       		// The detail screen receives the tapped coupon under the key data.
       		i1.putExtra("data", specialCouponList.get(position));
       		startActivity(i1);
       		break;

		case R.id.used_checkbox:
			final SpecialCouponData mData = specialCouponList.get(fPosition);
			final CheckBox checkBox = (CheckBox)v;
			Log.d(TAG, "checkbox checked : " + checkBox.isChecked());
			
			// The checkbox already shows its new state; it is written to CouponDB and flipped back
			// when the result reports failure, showing the returned message or a generic error.
			MobiUtil.parallelExecuteAsyncTask(new ProgressDialogTask<DBResultData>(getActivity(), null, null, "처리 중입니다...") {
				
				@Override
				protected DBResultData doInBackground(Void... params) {
					return new CouponDB(getContext()).setUserSpecialCoupon(mData.idx, checkBox.isChecked());
				}
				protected void onPostExecute(DBResultData result) {
					if(result.result) {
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
			
       	default:
            break;
        }
    }
    class DrawGameListTask extends AsyncTask<Void,Integer,Void>{
    	Dialog dialog = null;
    	int StartNum,lastnum,num;
    	MainTabActivity listact;
    	int loadLimit = 20;
    	
        @Override
        protected void onPreExecute() {
        	// Shown for every page and dismissed in onPostExecute.
        	dialog = MobiUtil.showProgressDialog(getActivity(),
        			"로딩중입니다. 잠시만 기다려주세요", false);
        	// Taken on the UI thread before loading, so a page starts after the items already
        	// shown.
        	StartNum = mAdapter.getCount();
        }

        @Override
        protected Void doInBackground(Void... Tag) {
            try {
                if(!isCancelled()){
                	
                	// 처음 리스트를 불러 올 경우 DB에서 한번에 가져옴
                	if(mAdapter.getCount() == 0) {
                		// Only the first run reads the database; later runs page through the same
                		// totalList.
                		totalList = new CouponDB(getContext()).getMySpecialCouponList();
                	}
                	
                	// 20개씩 나눠서 display
    				for(int i=StartNum, limit=StartNum+loadLimit ; i<limit ; i++ ){
    					if(i >= totalList.size()) {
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
        	// Runs on the UI thread, so the shared list only changes there; the adapter is
        	// notified after every item.
        	SpecialCouponData mGame = totalList.get(params[0]);
        	specialCouponList.add(mGame);
        	mAdapter.notifyDataSetChanged();
        }
        
        @Override
        protected void onPostExecute(Void result) {
            super.onPreExecute();
            mAdapter.notifyDataSetChanged();
            if(dialog != null){dialog.dismiss();}
            
            mView.refreshDrawableState();
            TextView emptyView = (TextView)mView.findViewById(R.id.emptyView);
            emptyView.setText("발급받은 스페셜쿠폰이 없습니다.");
        	// The empty view is attached only once a load has finished.
        	mListView.setEmptyView(emptyView);
        }
    }

}
