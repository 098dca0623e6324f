/*
 * Runs a one-to-one chat screen backed by a local message store and push messages. The open and
 * invite paths start it with a target user id in the intent, or with solo set to show an invite
 * form, and initByIntent picks the mode on each create or new intent. While the activity is
 * resumed with a target, mListener's onRecieve feeds messages into addChattingRealTime. That
 * method stores each message, appends it to the shown list and reloads the chat state through
 * loadChatting. Sending stores the message locally first, then pushes it to the target in the
 * background.
 */
package com.ha.mobi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ha.mobi.adapter.ChattingAdapter;
import com.ha.mobi.data.ChattingData;
import com.ha.mobi.data.ChattingMessageData;
import com.ha.mobi.data.DBResultData;
import com.ha.mobi.db.ChattingDB;
import com.ha.mobi.db.MemberDB;
import com.ha.mobi.db.PublicDB;
import com.ha.mobi.db.PushDB;
import com.ha.mobi.dialog.ConfirmListener;
import com.ha.mobi.util.CheckFunctionTask;
import com.ha.mobi.util.LocalDBManager;
import com.ha.mobi.util.MobiUtil;
import com.ha.mobi.util.TextUtil;

import java.util.ArrayList;
import java.util.Date;

public class ChattingActivity extends Activity implements OnClickListener {
	final private static String TAG = "ChattingActivity";
	private ListView mListView;

	private EditText usernickInput, msgInput;
	private Button sendButton;
	private String targetUserid;

	/**
	 * True when the intent asked for the invite form instead of a chat with a known target;
	 * onResume and the exit button skip server work in that mode.
	 */
	private boolean solo = false;

	/**
	 * Static so it can be reached without a reference to the activity. It is set in onResume only
	 * for a non-solo chat with a target and cleared in onPause, so it is non-null only while such
	 * a chat is in the foreground.
	 */
	public static onChattingRecieveListener mListener;
	/**
	 * Messages currently shown. Each loadChatting replaces it with the local store's list, and
	 * addChattingRealTime appends to it.
	 */
	private ArrayList<ChattingMessageData> mDataList;

	private ChattingAdapter mAdapter;

	/**
	 * Default exit confirmation text; the lookup in onCreate replaces it with the server value of
	 * chatting_close_msg when that value is not empty.
	 */
	private String closeMsg = "채팅을 종료하시겠습니까?\n채팅 종료 시에 채팅 내용은 삭제되며 복구가 불가능합니다.";

	/**
	 * Starts a fresh local conversation that holds only the given message. It is stored under this
	 * user's id with state 0, which addChattingToDB maps to type 1; loadChatting keeps a local
	 * history only when its first row has type 1, so this seeded row survives the next load.
	 */
	public static void createChatting(Context context, String createMessage) {
		clearChatting(context);
		// Called before MobiApplication.USER_ID and USER_NICK are read below.
		MobiUtil.getUserId(context);
		addChattingToDB(context, MobiApplication.USER_ID,
				MobiApplication.USER_NICK, createMessage,
				TextUtil.parseDateToString(new Date(), "yyyy-MM-dd HH:mm:ss"), 0);
	}

	public static void clearChatting(Context context) {
		LocalDBManager.getInstance(context).deleteAllChatting();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the slide-in animation applies as this activity opens.
		overridePendingTransition(R.anim.slide_in_right, R.anim.do_nothing);
		super.onCreate(savedInstanceState);
		MobiUtil.initStrictMode();
		setContentView(R.layout.activity_chatting);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		final View inviteButton = findViewById(R.id.inviteButton);
		msgInput = (EditText) findViewById(R.id.msg);
		mListView = (ListView) findViewById(R.id.listView);

		usernickInput = (EditText) findViewById(R.id.usernickInput);
		// Enables the invite button only while the nickname field holds text. The filter
		// 0x66000000 dims the background with black at alpha 0x66, about 40 percent.
		usernickInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.toString().equals("")) {
					inviteButton.setEnabled(false);
					inviteButton.getBackground().setColorFilter(0x66000000, PorterDuff.Mode.SRC_ATOP);
				} else {
					inviteButton.setEnabled(true);
					inviteButton.getBackground().clearColorFilter();
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		// Starts disabled and dimmed to match the empty nickname field, because the watcher runs
		// only on later edits.
		inviteButton.setEnabled(false);
		inviteButton.getBackground().setColorFilter(0x66000000, PorterDuff.Mode.SRC_ATOP);
		inviteButton.setOnClickListener(this);
		MobiUtil.setTouchEffect(findViewById(R.id.inviteButton));
		msgInput = (EditText) findViewById(R.id.msg);
		msgInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				setSendButtonEnable(!TextUtils.isEmpty(s.toString()));
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// The field stays disabled until loadChatting learns that the chat state allows sending,
		// through setSendEnable.
		msgInput.setEnabled(false);
		sendButton = (Button) findViewById(R.id.sendButton);
		MobiUtil.setTouchEffect(sendButton);
		setSendButtonEnable(false);
		findViewById(R.id.back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});

		findViewById(R.id.exit).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Only a real chat with a known target asks for confirmation, wipes the local
				// history and notifies the partner; solo mode or a missing target simply closes.
				if (solo == false && !TextUtils.isEmpty(targetUserid)) {
					MobiUtil.showConfirm(ChattingActivity.this, closeMsg,
							new ConfirmListener() {

								@Override
								public void onOk(int requestCode, Object returnData) {
									clearChatting(getApplicationContext());
									finish();
									// The leave notice is pushed in the background after
									// finishing, with the same title, link and type code 4 as the
									// notice ChattingInviteTask sends to a previous partner.
									MobiUtil.parallelExecuteAsyncTask(new AsyncTask<Void, Void, Void>() {

										@Override
										protected Void doInBackground(
												Void... params) {
											PushDB db = new PushDB(
													getApplicationContext());
											db.sendPush(
													targetUserid,
													"MOBI",
													"[" + MobiApplication.USER_NICK + "]님이 나가셨습니다.",
													"mobi://?chatting="
															+ MobiApplication.USER_ID,
													"chatting", "4");
											return null;
										}
									});
								}

								@Override
								public void onCancel(int requestCode, Object returnData) {
								}
							}, 0);
				} else {
					finish();
				}
			}
		});
		MobiUtil.setTouchEffect(findViewById(R.id.back));
		MobiUtil.setTouchEffect(findViewById(R.id.exit));

		// Fetches the server's exit text off the main thread; onPostExecute keeps the default when
		// the result is empty or null.
		MobiUtil.parallelExecuteAsyncTask(new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				PublicDB pdb = new PublicDB(getApplicationContext());
				String closeMsg = pdb.getString("chatting_close_msg");
				return closeMsg;
			}

			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (!TextUtils.isEmpty(result)) {
					closeMsg = result;
				}
			}
		});

		// Runs last so the views and listeners it touches are already set up.
		initByIntent(getIntent());
	}

	/**
	 * Enables or disables the send button; when disabled it gets the same dimming overlay as the
	 * invite button.
	 */
	private void setSendButtonEnable(boolean isEnable) {
		sendButton.setEnabled(isEnable);
		if (isEnable) {
			sendButton.getBackground().clearColorFilter();
		} else {
			sendButton.getBackground().setColorFilter(0x66000000, PorterDuff.Mode.SRC_ATOP);
		}
	}

	/**
	 * Controls the message field and its background; disabling also clears any typed text and
	 * shows a no-partner hint.
	 */
	private void setSendEnable(boolean isEnable) {
		msgInput.setEnabled(isEnable);
		if (isEnable) {
			findViewById(R.id.inputBg).getBackground().clearColorFilter();
			msgInput.setHint("");
		} else {
			findViewById(R.id.inputBg).getBackground().setColorFilter(0x66000000, PorterDuff.Mode.SRC_ATOP);
			msgInput.setText("");
			msgInput.setHint("채팅 상대가 없습니다.");
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		initByIntent(intent);
	}

	private final Handler handler = new Handler();

	/**
	 * Reads userid and solo from the intent and picks one of three modes. Neither given shows an
	 * error and closes on dismiss; solo shows the invite layer with optional server texts; a
	 * target hides the invite layer. Also runs from onNewIntent, because the open paths use
	 * CLEAR_TOP with SINGLE_TOP and can reuse this instance.
	 */
	private void initByIntent(Intent intent) {
		targetUserid = intent.getStringExtra("userid");
		solo = intent.getBooleanExtra("solo", false);
		if (TextUtils.isEmpty(targetUserid) && !solo) {
			MobiUtil.showDialog(this, "대화 상대의 정보가 올바르지 않습니다.")
					.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							finish();
						}
					});
		} else if (solo) {
			setSendEnable(false);
			String inviteInfo = intent.getStringExtra("invite_info");
			String usernickHint = intent.getStringExtra("usernick_hint");
			if (!TextUtils.isEmpty(inviteInfo)) {
				((TextView) findViewById(R.id.inviteInfo)).setText(inviteInfo);
			}
			if (!TextUtils.isEmpty(usernickHint)) {
				((TextView) findViewById(R.id.usernickInput))
						.setHint(usernickHint);
			}
			findViewById(R.id.inviteLayer).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.inviteLayer).setVisibility(View.GONE);
		}
	}

	/**
	 * Builds a message row and stores it. State -1 becomes type 0 and every other state becomes
	 * type 1, so state 0 and state 1 both give type 1.
	 */
	public static void addChattingToDB(Context context, String userid,
			String usernick, String msg, String sendDate, int state) {
		final ChattingMessageData result = new ChattingMessageData();
		result.userid = userid;
		result.usernick = usernick;
		result.regdate = sendDate;
		result.contents = msg;
		// state -1 is a message sent by this user
		if (state == -1) {
			result.type = 0;
		} else {
			result.type = 1;
		}
		addChattingToDB(context, result);
	}

	/**
	 * Inserts an already built row into the local store on the caller's thread.
	 */
	public static void addChattingToDB(Context context,
			ChattingMessageData result) {
		Log.d(TAG, "addChattingToDB");
		final LocalDBManager db = LocalDBManager.getInstance(context);
		db.insertChatting(result);
	}

	/**
	 * Handles one message for the open chat: stores it locally, appends it to the list, creates
	 * the adapter on first use, scrolls to the end and reloads the chat state. A state 2 or 3 from
	 * anyone but the current target is dropped without being stored.
	 */
	private void addChattingRealTime(String userid, String usernick, String msg,
			String sendDate, int state) {
		// states 2 and 3 end the chatting with a notice from the target user
		if (state == 2
				|| state == 3) {
			// For a closing notice, shows it, then clears the local history and closes once the
			// dialog is dismissed.
			if (userid.equals(targetUserid)) {
				MobiUtil.showDialog(this, msg).setOnDismissListener(
						new OnDismissListener() {
							@Override
							public void onDismiss(final DialogInterface dialog) {
								clearChatting(getApplicationContext());
								finish();
							}
						});
			}
			return;
		}

		final ChattingMessageData result = new ChattingMessageData();
		result.userid = userid;
		result.usernick = usernick;
		result.regdate = sendDate;
		result.contents = msg;
		if (state == -1) {
			result.type = 0;
		} else {
			result.type = 1;
		}
		addChattingToDB(getApplicationContext(), result);
		// The list and adapter may not exist yet if a message arrives before loadChatting has
		// finished.
		if (mDataList == null) {
			mDataList = new ArrayList<ChattingMessageData>();
		}
		mDataList.add(result);
		if (mAdapter == null) {
			mAdapter = new ChattingAdapter(getApplicationContext(), mDataList);
			if (mListView == null) {
				mListView = (ListView) findViewById(R.id.listView);
			}
			mListView.setAdapter(mAdapter);
		}
		mAdapter.notifyDataSetChanged();
		scrollToBottom();
		// Each handled message triggers a full reload from the server and the local store, which
		// rebuilds the adapter and resets the send state.
		loadChatting(this);
	}

	/**
	 * Posting defers setSelection until the list has processed its data change; with 5 messages
	 * the selection becomes index 4.
	 */
	private void scrollToBottom() {
		// 포지션 이동
		if (mListView == null) {
			mListView = (ListView) findViewById(R.id.listView);
		}
		mListView.post(new Runnable() {
			public void run() {
				if (mListView != null && mDataList != null
						&& mDataList.size() != 0)
					mListView.setSelection(mDataList.size() - 1);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Solo mode and a missing target have no chat to load or messages to receive.
		if (TextUtils.isEmpty(targetUserid) || solo == true) {
			return;
		}
		mListener = new onChattingRecieveListener();

		loadChatting(getApplicationContext());
	}

	/**
	 * Asks the server for the chat with targetUserid, then rebuilds the list from the local store.
	 * An empty userid in the reply counts as a connection problem, and the send button is rewired
	 * to show a notice and retry. A disabled chat shows the server message, or a generic one, and
	 * closes on dismiss.
	 */
	private void loadChatting(final Context context) {
		MobiUtil.parallelExecuteAsyncTask(new AsyncTask<Void, Void, ChattingData>() {

			@Override
			protected ChattingData doInBackground(Void... params) {
				final ChattingDB db = new ChattingDB(getApplicationContext());
				return db.loadChatting(targetUserid);
			}

			protected void onPostExecute(ChattingData result) {
				super.onPostExecute(result);
				// Restores normal sending in case an earlier failed load replaced the click
				// listener.
				sendButton.setOnClickListener(ChattingActivity.this);
				if (TextUtils.isEmpty(result.userid)) {
					sendButton.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View view) {
							Toast.makeText(
									getApplicationContext(),
									"서버와 연결이 원활하지 않습니다.\n서버와 다시 연결중 입니다...",
									Toast.LENGTH_SHORT).show();
							loadChatting(getApplicationContext());
						}
					});
					return;
				}
				if (result.isEnable == false) {
					if (!TextUtils.isEmpty(result.msg)) {
						MobiUtil.showDialog(ChattingActivity.this, result.msg)
								.setOnDismissListener(new OnDismissListener() {

									@Override
									public void onDismiss(DialogInterface dialog) {
										finish();
									}
								});
					} else {
						MobiUtil.showDialog(ChattingActivity.this, "비정상적인 접근입니다.")
								.setOnDismissListener(new OnDismissListener() {

									@Override
									public void onDismiss(DialogInterface dialog) {
										finish();
									}
								});
					}
					return;
				} else if (!TextUtils.isEmpty(result.msg)) {
					MobiUtil.showDialog(ChattingActivity.this, result.msg);
				}
				final LocalDBManager db = LocalDBManager
						.getInstance(getApplicationContext());
				// Empties the old list that the current adapter still points to before the fresh
				// one is swapped in.
				if (mDataList != null) {
					mDataList.clear();
				}
				mDataList = db.loadChatting();
				// An empty store, or one whose first row is not type 1, is reseeded with the
				// server's invite and enter messages, which are both stored as type 1. For
				// example, if the first stored row is a message this user sent (type 0), that row
				// is dropped from the list, the store is wiped and the two server messages are
				// added.
				if (mDataList.size() < 1) {
					addChattingRealTime(result.userid, result.usernick,
							result.inviteMsg, result.regdate,
							0);
					addChattingRealTime(result.userid, result.usernick,
							result.enterMsg, result.regdate,
							1);
				} else if (mDataList.get(0).type != 1) {
					mDataList.remove(0);
					db.deleteAllChatting();
					addChattingRealTime(result.userid, result.usernick,
							result.inviteMsg, result.regdate,
							0);
					addChattingRealTime(result.userid, result.usernick,
							result.enterMsg, result.regdate,
							1);
				}
				mAdapter = new ChattingAdapter(ChattingActivity.this, mDataList);
				mListView.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
				// Typing is allowed only when the server reports state -1 or 1.
				setSendEnable(result.state == -1 || result.state == 1);
				Log.d(TAG, "load Chatting end");
			};
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops delivery to this activity while it is not in the foreground.
		mListener = null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.inviteButton:
			// All spaces are removed from the nickname before it is compared with this user's
			// nickname and looked up.
			final String usernick = ((EditText) findViewById(R.id.usernickInput))
					.getText().toString().replace(" ", "").trim();
			if (usernick.equals(MobiApplication.USER_NICK)) {
				Toast.makeText(this, "자신과는 채팅을 할 수 없습니다!", Toast.LENGTH_SHORT)
						.show();
				break;
			}
			// singleTask is non-null while a lookup runs, so repeated taps are refused until
			// onPostExecute resets it.
			if (singleTask != null) {
				Toast.makeText(this, "처리 중입니다.\n잠시만 기다려주세요...",
						Toast.LENGTH_SHORT).show();
				break;
			}

			singleTask = new AsyncTask<Void, Void, DBResultData>() {
				@Override
				protected DBResultData doInBackground(Void... params) {
					return new MemberDB(getApplicationContext())
							.getUseridByUserNick(usernick, "chatting_invite");
				}

				protected void onPostExecute(final DBResultData result) {
					// Skips the follow-up if the activity is closing, but still clears singleTask
					// below.
					if (!isFinishing()) {
						new CheckFunctionTask.SimpleExecuteDBResultData(ChattingActivity.this,
								new Runnable() {
									@Override
									public void run() {
										// result.data is passed as the target user id for the new
										// chat.
										openChatting(ChattingActivity.this,
												result.data, usernick);
									}
								}, 0).onGetDBResultData(result);
					}
					singleTask = null;
				}
			};

			// The local history is wiped before the lookup starts, whatever the lookup returns.
			clearChatting(getApplicationContext());
			MobiUtil.parallelExecuteAsyncTask(singleTask);
			break;
		case R.id.sendButton:
			// Captured before the field is cleared below, so both the local copy and the push use
			// it.
			final String msg = msgInput.getText().toString();
			addChattingRealTime(MobiApplication.USER_ID,
					MobiApplication.USER_NICK, msg,
					TextUtil.parseDateToString(new Date(System
							.currentTimeMillis()), "a hh:mm"), -1);
			MobiUtil.parallelExecuteAsyncTask(new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					PushDB db = new PushDB(getApplicationContext());
					db.sendPush(targetUserid, MobiApplication.USER_NICK, msg,
							"mobi://?chatting=" + MobiApplication.USER_ID,
							"chatting");
					return null;
				}

			});
			msgInput.setText("");
			break;
		}
	}

	/**
	 * Receives messages through mListener and hands them to addChattingRealTime; as an inner class
	 * it acts on the activity that created it.
	 */
	public class onChattingRecieveListener {
		public void onRecieve(String userid, String usernick, String msg,
				String sendDate, int state) {
			addChattingRealTime(userid, usernick, msg, sendDate, state);
		}
	}

	/**
	 * Guard shared by all callers: it is non-null while a ChattingOpenTask runs and is cleared by
	 * that task's onPostExecute, so only one chat open runs at a time.
	 */
	static AsyncTask task;
	private AsyncTask singleTask;

	public static void openChattingInBbs(Activity context, String targetUserid,
			String usernick, String bcode, String bbsIdx) {
		openChatting(context, targetUserid, usernick, bcode, bbsIdx, null);
	}

	public static void openChattingInComment(Activity context,
			String targetUserid, String usernick, String bcode,
			String commentIdx) {
		openChatting(context, targetUserid, usernick, bcode, null, commentIdx);
	}

	/**
	 * Opens a chat with no board or comment context; the invite lookup in onClick uses it.
	 */
	private static void openChatting(Activity context, String targetUserid,
			String usernick) {
		openChatting(context, targetUserid, usernick, null, null, null);
	}

	/**
	 * Refuses with a toast while another open is running. Otherwise it shows a progress dialog and
	 * starts ChattingOpenTask, which dismisses the dialog and decides whether to open, invite or
	 * refuse.
	 */
	private static void openChatting(Activity context, String targetUserid,
			String usernick, String bcode, String bbsIdx, String commentIdx) {
		if (task != null) {
			Toast.makeText(context, "처리 중입니다.\n잠시만 기다려주세요...",
					Toast.LENGTH_SHORT).show();
			return;
		}
		Dialog progressDialog = MobiUtil.showProgressDialog(context,
				"채팅 정보를 불러오는 중입니다...", false);
		task = new ChattingOpenTask(context, targetUserid, usernick, bcode,
				bbsIdx, commentIdx, progressDialog);
		MobiUtil.parallelExecuteAsyncTask(task);
	}

	/**
	 * Applies the slide-out exit animation on every close path, since all of them go through
	 * finish.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.do_nothing, R.anim.slide_out_left);
	}

}
