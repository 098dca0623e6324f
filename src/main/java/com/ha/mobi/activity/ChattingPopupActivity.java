package com.ha.mobi.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ha.mobi.MobiApplication;
import com.ha.mobi.R;
import com.ha.mobi.db.ChattingDB;
import com.ha.mobi.db.PublicDB;
import com.ha.mobi.db.PushDB;
import com.ha.mobi.util.MobiUtil;
import com.ha.util.HaLog;
import com.ha.util.SingleTask;
import com.ha.util.ViewUtil;
import com.ha.util.WakeLockUtil;

/**
 * Lock-screen popup that offers a 1:1 chat invitation from another user, with accept, decline and
 * block buttons; the static instance lets showPopup close an earlier popup first.
 */
public class ChattingPopupActivity extends Activity {
    public static ChattingPopupActivity instance;
    String okLoadingMsg = "채팅 정보를 불러오고 있습니다...";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        setContentView(R.layout.activity_popup_push);

        MobiUtil.initStrictMode();
        init();
        // The launch intent goes through the same path as later intents, so the buttons and texts
        // are set in one place whether the activity is new or reused through SINGLE_TOP.
        onNewIntent(getIntent());
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        instance = this;

        // An intent with no extras has no target userid, so the popup closes rather than showing
        // an invitation nobody can answer.
        if(intent == null || intent.getExtras() == null) {
            HaLog.e("intent == null");
            finish();
            return;
        }

        final String userid = intent.getStringExtra("userid");
        final String usernick = intent.getStringExtra("usernick");
        String title = intent.getStringExtra("title");
        if(TextUtils.isEmpty(title)) title = "MOBI";
        String contents = intent.getStringExtra("contents");
        // The fallback text already has the nickname filled in, so the later String.format finds
        // no placeholders and leaves it as it is; a supplied contents string may carry one %s for
        // the nickname.
        if(TextUtils.isEmpty(contents)) contents = String.format("[%s]님이 1:1채팅을 초대하셨습니다.", usernick);

        ((TextView) findViewById(R.id.out_push_title)).setText(ViewUtil.fromHtml(title));
        ((TextView) findViewById(R.id.out_push_content)).setText(ViewUtil.fromHtml(String.format(contents, usernick)));

        findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final Dialog dialog = MobiUtil.showProgressDialog(ChattingPopupActivity.this, okLoadingMsg, false);
                // The progress dialog is closed by both callbacks; only the success callback also
                // finishes the popup, so after a failure the user can press a button again.
                getOkTask(ChattingPopupActivity.this, userid, new Runnable() {
                    @Override
                    public void run() {
                        if(dialog != null && dialog.isShowing()) {
                            try {
                                dialog.dismiss();
                            } catch(final IllegalArgumentException e) {}
                        }

                        finish();
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        if(dialog != null && dialog.isShowing()) {
                            try {
                                dialog.dismiss();
                            } catch(final IllegalArgumentException e) {}
                        }
                    }
                }).execute();
            }
        });
        
        findViewById(R.id.noButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Decline and block finish right away and send their push from the application
                // context, so the task does not hold the closing activity.
                finish();
                MobiUtil.parallelExecuteAsyncTask(getNoTask(getApplicationContext(), userid, new Runnable() {
                    @Override
                    public void run() {
                    }
                }));
            }
        });
        
        findViewById(R.id.blockButton).setOnClickListener(new View.OnClickListener() {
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
        
        
        // 수락 시 로딩 메시지 설정
        MobiUtil.parallelExecuteAsyncTask(new AsyncTask<Object, Void, String>() {
            protected String doInBackground(Object... params) {
                return new PublicDB(getApplicationContext()).getString("chatting_popup_ok_loading_msg");
            };



            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if(!TextUtils.isEmpty(result)) okLoadingMsg = result;
            };
        });
        
        
        // 화면 Wake
        WakeLockUtil.acquireWakeLockNaturally(ChattingPopupActivity.this);
        HaLog.e("shown");
    }

    private void init() {
        findViewById(R.id.out_push_bt_close).setVisibility(View.GONE);
        findViewById(R.id.cash_layer).setVisibility(View.GONE);
        findViewById(R.id.out_push_coup_layer).setVisibility(View.GONE);
        findViewById(R.id.out_push_pati_layer).setVisibility(View.GONE);
        findViewById(R.id.chatting_layer).setVisibility(View.VISIBLE);

        ViewUtil.setClickEffect(findViewById(R.id.okButton));
        ViewUtil.setClickEffect(findViewById(R.id.noButton));
        ViewUtil.setClickEffect(findViewById(R.id.blockButton));
    }

    /**
     * Asks the server whether the chat can be accepted. Result "1" opens the chat, "0" shows the
     * server message (or a generic one) and finishes the activity, and a missing or unparseable
     * result gives -1 and the connection-error dialog.
     */
    public static SingleTask<Object, Void, Bundle> getOkTask(final Activity activity,
            final String targetUserid,
            final Runnable successAction,
            final Runnable failAction) {
        return new SingleTask<Object, Void, Bundle>(activity, true) {
            protected Bundle doInBackground(Object... params) {
                return new ChattingDB(activity).checkChattingOK(targetUserid);
            }
            
            protected void onPostExecute(final Bundle result) {
                super.onPostExecute(result);

                // find the result
                int resultCode = -1;
                try {
                    resultCode = Integer.parseInt(result.getString("result"));
                } catch(final Exception e) {}
                String msg = result.getString("msg");
                final String loadingMsg = result.getString("loading_msg");

                // action by result code
                if(resultCode == -1) {
                    MobiUtil
                            .showDialog(activity,
                                    "서버와의 연결이 원활하지 않습니다.\n잠시 후에 다시 시도해주세요.")
                            .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    if(failAction != null) failAction.run();
                                }
                            });
                } else if(resultCode == 0) {
                    if(TextUtils.isEmpty(msg)) {
                        MobiUtil
                                .showDialog(activity,
                                        "채팅 수락 중 오류가 발생했습니다.")
                                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        if(failAction != null) failAction.run();
                                        activity.finish();
                                    }
                                });
                    } else {
                        MobiUtil.showDialog(activity, msg)
                                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        if(failAction != null) failAction.run();
                                        activity.finish();
                                    }
                                });
                    }
                } else if(resultCode == 1) {
                    // Built here but started only once any server message has been dismissed, so
                    // the push and the move to the chat come after the user has read it.
                    final AsyncTask<Object, Void, Void> task = new AsyncTask<Object, Void, Void>() {
                        Dialog dialog;
                        
                        protected void onPreExecute() {
                            String msg = loadingMsg;
                            if(TextUtils.isEmpty(msg)) msg = "채팅 정보를 불러오는 중입니다...";
                            dialog = MobiUtil.showProgressDialog(activity, msg);
                            super.onPreExecute();
                        };
                        
                        protected Void doInBackground(Object... params) {
                            // 이미 채팅하는 중이었을 때
                            if(MobiApplication.USER_ID.equals(new ChattingDB(activity)
                                    .getLastChattingTargerUserid(targetUserid))) {

                                final String lastChattingTargetUserid = new ChattingDB(
                                        activity)
                                        .getLastChattingTargerUserid(MobiApplication.USER_ID);
                                // A different earlier partner is told that this user left, with
                                // push type 4, before the target gets the "entered" push with type
                                // 1.
                                if(!TextUtils.isEmpty(lastChattingTargetUserid)
                                        && !lastChattingTargetUserid
                                                .equals(targetUserid)) {
                                    // 하나 남은 상대방에게 Push 전송
                                    new PushDB(activity).sendPush(
                                            lastChattingTargetUserid,
                                            "MOBI",
                                            "["+MobiApplication.USER_NICK+"]님이 나가셨습니다.",
                                            "mobi://?chatting="
                                                    + MobiApplication.USER_ID,
                                            "chatting", "4");
                                }

                                new PushDB(activity).sendPush(
                                        targetUserid,
                                        "MOBI",
                                        "["+MobiApplication.USER_NICK+"]님이 채팅에 입장하셨습니다.",
                                        "mobi://?chatting="
                                                + MobiApplication.USER_ID,
                                        "chatting", "1");
                            }
                            return null;
                        }
                        
                        protected void onPostExecute(Void result) {
                            super.onPostExecute(result);
                            
                            if(dialog != null && dialog.isShowing()) {
                                try {
                                    dialog.dismiss();
                                } catch(final IllegalArgumentException e) {}
                            }
                            
                            // The success action runs before the chat is opened, so the popup's
                            // progress dialog is closed and the popup finished first.
                            if(successAction != null) {
                                successAction.run();
                            }
                            
                            MobiUtil.open(activity, "mobi://?chatting="+targetUserid);
                            
                            ChattingActivity.clearChatting(activity);
                        }
                    };

                    if(!TextUtils.isEmpty(msg)) {
                        // 띄워줄 메시지가 있는 경우에는 다이얼로그 띄워주고서
                        // 확인 누르면 푸시 전송 후 끝내준다.
                        MobiUtil
                                .showDialog(activity, msg)
                                .setOnDismissListener(
                                        new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                MobiUtil
                                                        .parallelExecuteAsyncTask(task);
                                            }
                                        });
                    } else {
                        // 다이얼로그 설정이 없는 경우에는 그냥 바로 푸시 전송 후 Chatting 으로 넘어간다
                        MobiUtil.parallelExecuteAsyncTask(task);
                    }
                }
            }
        };
    }
    
    
    /**
     * Sends the decline push with type 2 to the inviter; the link carries no chat id.
     */
    public static AsyncTask<Object, Void, Void> getNoTask(final Context context, final String targetUserid, final Runnable onPostExecuteAction) {
        return new AsyncTask<Object, Void, Void>() {
            protected Void doInBackground(Object... params) {
                new PushDB(context).sendPush(
                        targetUserid,
                        "MOBI",
                        "["+MobiApplication.USER_NICK+"]님이 초대를 거절하셨습니다.",
                        "mobi://",
                        "chatting", "2");
                
                return null;
            }
            
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                
                if(onPostExecuteAction != null) onPostExecuteAction.run();
            }
        };
    }
    
    
    /**
     * Sends the block push with type 3 to the inviter, the same way as a decline.
     */
    public static AsyncTask<Object, Void, Void> getBlockTask(final Context context, final String targetUserid, final Runnable onPostExecuteAction) {
        return new AsyncTask<Object, Void, Void>() {
            protected Void doInBackground(Object... params) {
                new PushDB(context).sendPush(
                        targetUserid,
                        "MOBI",
                        "["+MobiApplication.USER_NICK+"]님을 초대할 수 없습니다.",
                        "mobi://",
                        "chatting", "3");
                
                return null;
            }
            
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                
                if(onPostExecuteAction != null) onPostExecuteAction.run();
            }
        };
    }
    
    

    @Override
    protected void onPause() {
        super.onPause();

        // 화면 Wake Lock 해제
        WakeLockUtil.releaseWakeLock();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set again on resume so showPopup can still finish this popup after it returns from the
        // background.
        instance = this;
    }

    @Override
    protected void onDestroy() {
        instance = null;

        // 화면 Wake Lock 해제
        WakeLockUtil.releaseWakeLock();
        
        super.onDestroy();
    }

    /**
     * Shows the invitation only when notifications are enabled, both userid and nickname are
     * present, and the screen is off unless mustShow is set; any earlier popup is finished first.
     */
    public static void showPopup(final Context c, final String userid,
            final String usernick, final String title, final String contents,
            boolean mustShow) {
        if(!MobiUtil.isNotificationEnabled(c)) {
            HaLog.e("!MobiUtil.isNotificationEnabled(context)");
            return;
        }

        if(TextUtils.isEmpty(userid) || TextUtils.isEmpty(usernick)) {
            HaLog.e("TextUtils.isEmpty(userid) || TextUtils.isEmpty(usernick)");
            return;
        }

        if(MobiUtil.isScreenOn(c) && !mustShow) {
            HaLog.e("MobiUtil.isScreenOn(context) && !mustShow");
            return;
        }

        if(instance != null) {
            instance.finish();
            instance = null;
        }

        final Intent intent = new Intent(c, ChattingPopupActivity.class);
        // NEW_TASK is required to start from a non-activity context; CLEAR_TOP with SINGLE_TOP
        // sends a repeat invitation to onNewIntent of an existing instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("title", title);
        intent.putExtra("contents", contents);
        intent.putExtra("userid", userid);
        intent.putExtra("usernick", usernick);
        c.startActivity(intent);
    }
}
