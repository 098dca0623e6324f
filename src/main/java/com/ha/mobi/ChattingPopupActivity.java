package com.ha.mobi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.ha.mobi.data.MobiData;
import com.ha.mobi.db.ChattingDB;
import com.ha.mobi.db.PublicDB;
import com.ha.mobi.db.PushDB;
import com.ha.mobi.util.MobiUtil;
import com.ha.mobi.util.WakeLockUtil;

public class ChattingPopupActivity extends Activity {

	private static final String TAG = "PopupCashActivity";
	private String okLoadingMsg = "채팅 정보를 불러오고 있습니다...";
	private AsyncTask task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (MobiData.DEBUG)
			Log.d("OutPopupActivity", "onCreate start");

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		setContentView(R.layout.activity_popup_push);
		MobiUtil.initStrictMode();
		MobiUtil.initIgawInOnCreate(this);
		
		instance = this;
		
		init();
		initByIntent(getIntent());

		if (MobiData.DEBUG)
			Log.d("OutPopupActivity", "onCreate complete");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		initByIntent(intent);
	}

	private void init() {
		findViewById(R.id.out_push_bt_close).setVisibility(View.GONE);
		findViewById(R.id.cash_layer).setVisibility(View.GONE);
		findViewById(R.id.out_push_coup_layer).setVisibility(View.GONE);
		findViewById(R.id.out_push_pati_layer).setVisibility(View.GONE);
		findViewById(R.id.chatting_layer).setVisibility(View.VISIBLE);
		MobiUtil.setTouchEffect(findViewById(R.id.okButton));
		MobiUtil.setTouchEffect(findViewById(R.id.noButton));
		MobiUtil.setTouchEffect(findViewById(R.id.blockButton));
	}

	private void initByIntent(Intent intent) {
		if (intent == null) {
			finish();
		} else {
			final String userid = intent.getStringExtra("userid");
			String usernick = intent.getStringExtra("usernick");

			String title = intent.getStringExtra("title");
			if (TextUtils.isEmpty(title))
				title = "MOBI";

			String contents = intent.getStringExtra("contents");
			if (TextUtils.isEmpty(contents))
				contents = String.format("[%s]님이 1:1채팅을 초대하셨습니다.", usernick);

			((TextView)findViewById(R.id.out_push_title)).setText(MobiUtil.fromHtml(title));
			((TextView)findViewById(R.id.out_push_content)).setText(MobiUtil.fromHtml(String.format(contents, usernick)));
			
			
			findViewById(R.id.okButton).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (task != null) {
						Toast.makeText(getApplicationContext(), "잠시만 기다려주세요...", Toast.LENGTH_SHORT).show();
					} else {
						final Dialog dialog = MobiUtil.showProgressDialog(ChattingPopupActivity.this, okLoadingMsg, false);
						task = getOkTask(ChattingPopupActivity.this, userid, new Runnable() {
							@Override
							public void run() {
								dialog.dismiss();
								task = null;
								finish();
							}
						}, new Runnable() {
							@Override
							public void run() {
								try {
									dialog.dismiss();
								} catch (IllegalArgumentException e) {
								}
								task = null;
							}
						});
						MobiUtil.parallelExecuteAsyncTask(task);
					}
				}
			});
			
			findViewById(R.id.noButton).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
					MobiUtil.parallelExecuteAsyncTask(getNoTask(getApplicationContext(), userid, new Runnable() {
						@Override
						public void run() {
						}
					}));
				}
			});
			
			findViewById(R.id.blockButton).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
					MobiUtil.parallelExecuteAsyncTask(getBlockTask(getApplicationContext(), userid, new Runnable() {
						@Override
						public void run() {
						}
					}));
				}
			});

			MobiUtil.parallelExecuteAsyncTask(new AsyncTask<Void, Void, String>() {
				@Override
				protected String doInBackground(Void... params) {
					return new PublicDB(getApplicationContext()).getString("chatting_popup_ok_loading_msg");
				}
				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					if (!TextUtils.isEmpty(result))
						okLoadingMsg = result;
				}
			});
			
			WakeLockUtil.acquireWakeLockNaturally(this);
		}
	}
	
	public static AsyncTask<Void, Void, Bundle> getOkTask(final Activity activity, final String targetUserid, final Runnable successAction, final Runnable failAction) {
		return new AsyncTask<Void, Void, Bundle>() {
			@Override
			protected Bundle doInBackground(Void... arg0) {
				return new ChattingDB(activity).checkChattingOK(targetUserid);
			}
			
			@SuppressWarnings("deprecation")
			@Override
			protected void onPostExecute(Bundle result) {
				int resultCode = -1;
				try {
					resultCode = Integer.parseInt(result.getString("result"));
				} catch (Exception e) {}
				final String msg = result.getString("msg");
				final String loadingMsg = result.getString("loading_msg");
				if (resultCode == -1) {
					MobiUtil.showDialog(activity, "서버와의 연결이 원활하지 않습니다.\n잠시 후에 다시 시도해주세요.")
					.setOnDismissListener(new OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface arg0) {
							if (failAction != null)
								failAction.run();
						}
					});
				} else if (resultCode == 0) {
					if (TextUtils.isEmpty(msg))
						MobiUtil.showDialog(activity, "채팅 수락 중 오류가 발생했습니다.")
						.setOnDismissListener(new OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface arg0) {
								if (failAction != null)
									failAction.run();
								activity.finish();
							}
						});
					else
						MobiUtil.showDialog(activity, msg)
						.setOnDismissListener(new OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface arg0) {
								if (failAction != null)
									failAction.run();
								activity.finish();
							}
						});
				} else if (resultCode == 1) {
					final AsyncTask task = new AsyncTask<Void, Void, Void>() {
						Dialog dialog;
						@Override
						protected void onPreExecute() {
							String msg = loadingMsg;
							if (TextUtils.isEmpty(msg))
								msg = "채팅 정보를 불러오는 중입니다...";
							dialog = MobiUtil.showProgressDialog(activity, msg);
							super.onPreExecute();
						}
						@Override
						protected Void doInBackground(Void... params) {
							// 기존에 채팅중인 유저와의 1:1 채팅을 시도하는 경우 서버에 통지
							boolean isAliveChatting = MobiApplication.USER_ID.equals(new ChattingDB(activity).getLastChattingTargerUserid(targetUserid));
							if (isAliveChatting) {
								String lastTargetUserid = new ChattingDB(activity).getLastChattingTargerUserid(MobiApplication.USER_ID);
								if (!TextUtils.isEmpty(lastTargetUserid) && !lastTargetUserid.equals(targetUserid))
									new PushDB(activity).sendPush(lastTargetUserid, "MOBI", "[" + MobiApplication.USER_NICK + "]님이 나가셨습니다.", "mobi://?chatting=" + MobiApplication.USER_ID, "chatting", "4");
								new PushDB(activity).sendPush(targetUserid, "MOBI", "[" + MobiApplication.USER_NICK + "]님이 채팅에 입장하셨습니다.", "mobi://?chatting=" + MobiApplication.USER_ID, "chatting", "1");
							}
							return null;
						}
						@Override
						protected void onPostExecute(Void result) {
							super.onPostExecute(result);
							if (dialog != null && dialog.isShowing())
								try {
									dialog.dismiss();
								} catch (IllegalArgumentException e) {}
							if (successAction != null)
								successAction.run();
							// 채팅 화면 진입
							MobiUtil.openUrl(activity, "mobi://?chatting=" + targetUserid);
							ChattingActivity.clearChatting(activity);
						}
					};
					if (!TextUtils.isEmpty(msg))
						MobiUtil.showDialog(activity, msg)
						.setOnDismissListener(new OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface arg0) {
								MobiUtil.parallelExecuteAsyncTask(task);
							}
						});
					else
						MobiUtil.parallelExecuteAsyncTask(task);
				}
			}
		};
	}
	
	public static AsyncTask<Void, Void, Void> getNoTask(final Context context, final String targetUserid, final Runnable onPostExecuteAction) {
		return new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				new PushDB(context).sendPush(targetUserid, "MOBI", "[" + MobiApplication.USER_NICK + "]님이 초대를 거절하셨습니다.", "mobi://", "chatting", "2");
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if (onPostExecuteAction != null)
					onPostExecuteAction.run();
			}
		};
	}
	
	public static AsyncTask<Void, Void, Void> getBlockTask(final Context context, final String targetUserid, final Runnable onPostExecuteAction) {
		return new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				new PushDB(context).sendPush(targetUserid, "MOBI", "[" + MobiApplication.USER_NICK + "]님을 초대할 수 없습니다.", "mobi://", "chatting", "3");
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if (onPostExecuteAction != null)
					onPostExecuteAction.run();
			}
		};
	}
	
	

	@Override
	protected void onPause() {
		super.onPause();
		Log.e(TAG, "onpause");
		WakeLockUtil.releaseWakeLock();
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.e(TAG, "onresume");
		instance = this;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e(TAG, "ondestroy");
		instance = null;
		WakeLockUtil.releaseWakeLock();
	}
	public static ChattingPopupActivity instance;

	public static void showPopup(Context context, String userid, String usernick, String title, String contents, boolean mustShow) {
		if (MobiUtil.isNotificationEnabled(context)) {
			if (TextUtils.isEmpty(userid) || TextUtils.isEmpty(usernick))
				return;
			if (!MobiUtil.isScreenOn(context) || mustShow) {
				if (instance != null) {
					instance.finish();
					instance = null;
				}
				Intent intentToSend = new Intent(Intent.ACTION_MAIN);
				intentToSend.setClass(context, ChattingPopupActivity.class);
				intentToSend.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intentToSend.putExtra("title", title);
				intentToSend.putExtra("contents", contents);
				intentToSend.putExtra("userid", userid);
				intentToSend.putExtra("usernick", usernick);
				context.startActivity(intentToSend);
			}
		}
	}

}
