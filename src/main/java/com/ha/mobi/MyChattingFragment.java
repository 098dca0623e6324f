/*
 * A pager page that lists either the chat invites received or the users blocked, as chosen by
 * pageType. reload() reads the rows from ChattingDB in the background and then builds a new
 * adapter over them. On the block page, a user can also be blocked by nickname. Row buttons call
 * onClick, which treats each clicked view's tag as the row's list position. A static singleTask
 * makes the accept and unblock actions wait for each other across both pages. Optional strings
 * from PublicDB can replace the accept-loading message and the restrict text, and the activity
 * toggles a restrict pane that covers the list.
 */
package com.ha.mobi;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ha.mobi.adapter.MyChattingBlockAdapter;
import com.ha.mobi.adapter.MyChattingInviteAdapter;
import com.ha.mobi.data.ChattingData;
import com.ha.mobi.data.DBResultData;
import com.ha.mobi.db.ChattingDB;
import com.ha.mobi.db.MemberDB;
import com.ha.mobi.db.PublicDB;
import com.ha.mobi.db.PushDB;
import com.ha.mobi.dialog.MobiDialog;
import com.ha.mobi.util.CheckFunctionTask;
import com.ha.mobi.util.MobiUtil;

import java.util.ArrayList;

/**
 * 내 채팅 초대 목록 / 차단 목록 프래그먼트.
 */
public class MyChattingFragment extends Fragment implements View.OnClickListener {
	private static final String TAG = "BoardFragment";
	
	public static final String PAGE_TYPE_INVITE_LIST_STRING = "invite";
	public static final String PAGE_TYPE_BLOCK_LIST_STRING = "block";
	/**
	 * Static, so it is shared by both pages; while it is set, onClick only shows a "processing"
	 * toast. It is set for accept and unblock and cleared in their callbacks.
	 */
	private static AsyncTask singleTask;
	private EditText blockInput;

	/**
	 * listviews
	 */
	private ListView mListView;

	/**
	 * adapter
	 */
	private BaseAdapter mAdapter;

	/**
	 * a view objects
	 */
	private View mView;

	private boolean lastItemVisibleFlag;

	/**
	 * Non-null while a load is in flight; reload() calls made meanwhile are dropped, not queued.
	 */
	private AsyncTask reloadSingleTask;
	
	/**
	 * Replaced by each reload's result; the adapter holds this same list object, so the removals
	 * made in onClick appear after notifyDataSetChanged.
	 */
	private ArrayList<ChattingData> dataList = new ArrayList<ChattingData>();

	/**
	 * Default text, replaced in onCreateView when PublicDB supplies a non-empty value.
	 */
	private String okLoadingMsg = "채팅 정보를 불러오고 있습니다...";
	
	// invite 초대목록을 보여주기 위함인지, 블록 목록을 보여주기 위함인지.
	private String pageType;
	
	/**
	 * Used when the system rebuilds the fragment; pageType is then restored from the arguments in
	 * onCreateView.
	 */
	public MyChattingFragment() {
		
	}
	
	/**
	 * pageType must be one of the two PAGE_TYPE constants; onCreateView dereferences it. It is kept
	 * in the arguments too, so a fragment that the system rebuilds with the empty constructor shows
	 * the same page.
	 */
	public MyChattingFragment(String pageType) {
		this.pageType = pageType;
		Bundle arguments = new Bundle();
		arguments.putString("pageType", pageType);
		setArguments(arguments);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "oncreateView");
		mView = inflater.inflate(R.layout.fragment_my_chatting, container, false);
		// The arguments take precedence over the field, so a rebuilt fragment gets back the page
		// type it was created with.
		if (getArguments() != null) pageType = getArguments().getString("pageType");
		
		if (pageType.equals(PAGE_TYPE_INVITE_LIST_STRING)) {
			mView.findViewById(R.id.blockPane).setVisibility(View.GONE);
		} else if (pageType.equals(PAGE_TYPE_BLOCK_LIST_STRING)) {
			mView.findViewById(R.id.blockPane).setVisibility(View.VISIBLE);
			
			blockInput = (EditText) mView.findViewById(R.id.blockInput);
			MobiUtil.setTouchEffect(mView.findViewById(R.id.blockButton));
			mView.findViewById(R.id.blockButton).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					blockUser();
				}
			});
		}
		
		// reload() needs getContext() to be non-null, which holds here because onCreateView runs
		// only while the fragment is attached.
		reload();
		
		// Consumes every touch, so while the pane is visible the rows beneath it cannot be
		// pressed.
		mView.findViewById(R.id.restrictPane).setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		// An empty or missing string keeps the current default, so the screen works without these
		// overrides.
		MobiUtil.parallelExecuteAsyncTask(new AsyncTask<Void, Void, Bundle>() {

			@Override
			protected Bundle doInBackground(Void... params) {
				return new PublicDB(getContext()).getBundle("my_chatting_fragment");
			}

			@Override
			protected void onPostExecute(Bundle result) {
				super.onPostExecute(result);
				
				String popupOkLoadingMsg = result.getString("chatting_popup_ok_loading_msg");
				if (!TextUtils.isEmpty(popupOkLoadingMsg)) {
					okLoadingMsg = popupOkLoadingMsg;
				}
				
				String restrictMsg = result.getString("restrict_msg");
				if (!TextUtils.isEmpty(restrictMsg)) {
					((TextView)mView.findViewById(R.id.restrictMsg)).setText(restrictMsg);
				}
			}
		});
		
		return mView; 
	}
	
	/**
	 * Uses mView directly, so it requires that onCreateView has already run.
	 */
	public void setRestrictPaneVisible(boolean flag) {
		if (flag) {
			mView.findViewById(R.id.restrictPane).setVisibility(View.VISIBLE);
		} else {
			mView.findViewById(R.id.restrictPane).setVisibility(View.GONE);
		}
	}
	
	public void reload() {
		// getContext() is null while the fragment is detached, for example when setUserVisibleHint
		// arrives before attach; such a call does nothing.
		if (reloadSingleTask == null && getContext() != null) {
			reloadSingleTask = new AsyncTask<Void, Void, ArrayList<ChattingData>>() {
	
				@Override
				protected ArrayList<ChattingData> doInBackground(Void... params) {
					ArrayList<ChattingData> temp = new ChattingDB(getContext()).loadMyChattingDataList(pageType);
					return temp;
				}
	
				@Override
				protected void onPostExecute(ArrayList<ChattingData> result) {
					super.onPostExecute(result);
					
					// The fragment and the new adapter share this list, so later removals in
					// onClick reach the adapter.
					dataList = result;
					
					if (PAGE_TYPE_INVITE_LIST_STRING.equals(pageType)) {
						mAdapter = new MyChattingInviteAdapter(getActivity(), dataList, MyChattingFragment.this);
						((TextView) mView.findViewById(R.id.emptyView)).setText("받은 1:1 채팅 초대가 없습니다.");
					} else if (PAGE_TYPE_BLOCK_LIST_STRING.equals((pageType))) {
						mAdapter = new MyChattingBlockAdapter(getActivity(), dataList, MyChattingFragment.this);
						((TextView) mView.findViewById(R.id.emptyView)).setText("차단한 회원이 없습니다.");
					}

					// The adapter is recreated and set again on each reload, and the empty view
					// appears whenever the result holds no rows.
					mListView = (ListView) mView.findViewById(R.id.listview);
					mListView.setAdapter(mAdapter);
					
					mListView.setEmptyView(mView.findViewById(R.id.emptyViewPane));
					mAdapter.notifyDataSetChanged();
					
					// Cleared only when the load completes, which is why calls made during a load
					// are ignored.
					reloadSingleTask = null;
				}
			};
			
			MobiUtil.parallelExecuteAsyncTask(reloadSingleTask);
		}
	}
	
	private void blockUser() {
		// Removes every space, not only the outer ones: "ab c " becomes "abc", and trim then
		// strips any other leading or trailing whitespace.
		final String usernick = blockInput.getText().toString().replace(" ", "").trim();
		
		final Dialog dialog = MobiUtil.showProgressDialog(getActivity(), "처리 중입니다...", false);
		MobiUtil.parallelExecuteAsyncTask(new AsyncTask<Void, Void, Bundle>() {
			String userid;

			@Override
			protected Bundle doInBackground(Void... params) {
				// An empty userid means the nickname was not found; that case gets result "-1"
				// plus any server message, while a found user gets its result code from
				// checkChattingBlock.
				DBResultData data = new MemberDB(getContext()).getUseridByUserNick(usernick, "chatting_block");
				userid = data.data;
				
				Log.d(TAG, "data.data : " + data.data);
				
				Bundle bundle;
				if (TextUtils.isEmpty(userid)) {
					Log.e(TAG, "없는 회원");
					bundle = new Bundle();
					bundle.putString("result", "-1");
					if (!TextUtils.isEmpty(data.msg)) {
						bundle.putString("msg", data.msg);
					}
				} else {
					bundle = new ChattingDB(getContext()).checkChattingBlock(userid);
				}
				return bundle;
			}

			@Override
			protected void onPostExecute(Bundle resultData) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				
				// A missing or non-numeric result stays at -1, which falls to the failure branch
				// below.
				int resultTemp = -1;
				try {
					resultTemp = Integer.parseInt(resultData.getString("result"));
				} catch(Exception e) {
					
				}
				final int result = resultTemp;
				final String msg = resultData.getString("msg");				// 에러메시지가 존재함.
				
				Log.e("test1", String.valueOf(msg));
				final String block_msg = resultData.getString("block_msg");	// 비공식 블록 메시지가 있는지
				final String loadingMsg = resultData.getString("loading_msg");
				
				// Code 0 blocks the user. Code 1 sends a "cannot invite" push. Code 2 sends a
				// "left" push and then blocks. Any other non-negative code does nothing in the
				// background, but every code of 0 or above ends in the same dialog.
				if (result >= 0) {
					final AsyncTask task = new AsyncTask<Void, Void, Void>() {
						// This field shadows the outer progress dialog, which was already
						// dismissed above.
						Dialog dialog;
						@Override
						protected void onPreExecute() {
							super.onPreExecute();
							
							if (TextUtils.isEmpty(loadingMsg)) {
								dialog = MobiUtil.showProgressDialog(getContext(), "처리 중입니다...");
							} else {
								dialog = MobiUtil.showProgressDialog(getContext(), loadingMsg);
							}
						}
						
						@Override
						protected Void doInBackground(Void... params) {
							// 차단 성공.
							if (result == 0) {
								new ChattingDB(getContext()).blockChattingUser(usernick);
							} 
							// 초대 불가.
							else if (result == 1) {
								String msg = "["+MobiApplication.USER_NICK+"]님에게 초대할 수 없습니다.";
								new PushDB(getContext()).sendPush(userid, "MOBI", msg, "mobi://", "chatting", "3");
							} 
							// 나감.
							else if (result == 2) {
								String msg = "["+MobiApplication.USER_NICK+"]님이 나가셨습니다.";
								String msgUri = "mobi://?chatting="+MobiApplication.USER_ID;
								new PushDB(getContext()).sendPush(userid, "MOBI", msg, msgUri, "chatting", "4");
								
								// 나가셨으므로, 차단해버리기~!
								new ChattingDB(getContext()).blockChattingUser(usernick);
							}
							
							return null;
						}
						
						@Override
						protected void onPostExecute(Void result) {
							super.onPostExecute(result);
							
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							
							// Clears the input and reloads, so the list reflects whatever the
							// background step changed.
							blockInput.setText("");
							
							reload();
							
							Log.e("test2", String.valueOf(msg));
							
							// msg comes from the check step, captured before this task ran; when
							// present, it replaces the default "blocked" text.
							if (TextUtils.isEmpty(msg)) {
								MobiUtil.showDialog(getActivity(), "["+usernick+"]님을 차단하였습니다.");
							} else {
								MobiUtil.showDialog(getActivity(), msg);
							}
						}
					};
					
					// A non-empty block_msg is shown first, and the task runs only after its OK
					// button is pressed; dismissing the dialog any other way never starts it.
					if (TextUtils.isEmpty(block_msg)) {
						MobiUtil.parallelExecuteAsyncTask(task);
					} else {
						MobiUtil.showDialog(getActivity(), block_msg).setOnOkClickListener(new MobiDialog.OnOkClickListener() {
							@Override
							public void onOkClick(Dialog dialog) {
								dialog.dismiss();
								MobiUtil.parallelExecuteAsyncTask(task);
							}
						});
					}
				} else {
					// The fallback text is used when the check gave no message, for example when
					// the nickname was unknown and the server supplied none.
					if (TextUtils.isEmpty(msg)) {
						MobiUtil.showDialog(getActivity(), "서버와의 연결이 원활하지 않습니다.\n잠시 후에 다시 시도해주세요.");
					} else {
						MobiUtil.showDialog(getActivity(), msg);
					}
				}
			}
		});
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		
		// Becoming visible refreshes the list; reload() itself skips the call while the fragment
		// is detached.
		if(isVisibleToUser) {
			reload();
		}
	}
	
	@Override
	public void onClick(View v) {
		if (singleTask != null) {
			Toast.makeText(getContext(), "처리 중입니다.\n잠시만 기다려주세요...", Toast.LENGTH_SHORT).show();
		} else {
			// A null or non-numeric tag leaves the position at -1, which shows the "invalid data"
			// toast.
			int position = -1;
			try {
				position = Integer.parseInt(v.getTag().toString());
			} catch (Exception e) {
				
			}
			
			if (position == -1) {
				Toast.makeText(getContext(), "잘못된 데이터입니다.", Toast.LENGTH_SHORT).show();
			} else {
				final int fPosition = position;
				final ChattingData data = dataList.get(position);
				
				switch(v.getId()) {
				case R.id.okButton:
					final Dialog dialog = MobiUtil.showProgressDialog(getActivity(), okLoadingMsg, false);
					// The returned task is stored in singleTask and started at the end of onClick.
					// Both callbacks dismiss the progress dialog and clear singleTask, and the
					// second one also reloads the list.
					singleTask = ChattingPopupActivity.getOkTask(getActivity(), data.userid, new Runnable() {
						
						@Override
						public void run() {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}

							singleTask = null;
						}
					}, new Runnable() {
						@Override
						public void run() {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}

							singleTask = null;
							
							reload();
						}
					});
					break;
					
				// The row disappears at once, before the server call ends; this task does not set
				// singleTask, so it is not held back by it.
				case R.id.noButton:
					dataList.remove(fPosition);
					mAdapter.notifyDataSetChanged();
					
					MobiUtil.parallelExecuteAsyncTask(ChattingPopupActivity.getNoTask(getContext(), data.userid, null));
					break;
					
				case R.id.blockButton:
					// The reload starts asynchronously, so the row is removed from the current
					// list now, and that list is then replaced by the reload's result when it
					// arrives.
					reload();
					dataList.remove(fPosition);
					mAdapter.notifyDataSetChanged();
					
					MobiUtil.parallelExecuteAsyncTask(ChattingPopupActivity.getBlockTask(getContext(), data.userid, null));
					break;
					
				case R.id.unblockButton:
					// The row is removed only if CheckFunctionTask runs the given Runnable for
					// this result; singleTask is cleared either way.
					singleTask = new AsyncTask<Void, Void, DBResultData>() {
						
						@Override
						protected DBResultData doInBackground(Void... params) {
							return new ChattingDB(getContext()).unblockChattingUser(data.targetUserid);
						}
						
						@Override
						protected void onPostExecute(DBResultData result) {
							new CheckFunctionTask.SimpleExecuteDBResultData(getActivity(), new Runnable() {
								
								@Override
								public void run() {
									dataList.remove(fPosition);
									mAdapter.notifyDataSetChanged();
								}
							},  1).onGetDBResultData(result);
							
							singleTask = null;
						}
					};
					break;
					
				default:
					break;
				}
				
				// Only the accept and unblock cases set singleTask, so nothing extra runs here for
				// the reject and block cases.
				if (singleTask != null) {
					MobiUtil.parallelExecuteAsyncTask(singleTask);
				}
			}
		}
	}
}
