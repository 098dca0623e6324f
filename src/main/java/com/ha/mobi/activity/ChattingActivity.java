/*
 * Shows a one-to-one chat with a single target user, keeps its messages in a local store, and
 * sends each outgoing message to the target as a push. Static helpers ask the server whether a
 * chat may be opened. Depending on the result code they show a message, reopen the existing chat,
 * or confirm an invite that notifies the previous partner, seeds a new local chat and starts the
 * activity. While the screen is resumed it publishes a listener in the static mListener field so
 * incoming messages are appended live, and clears it on pause. A "solo" launch shows an invite
 * layer instead, where a nickname is resolved to a user id to open a chat with.
 */
package com.ha.mobi.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.PorterDuff.Mode;
import android.os.AsyncTask;
import android.os.Bundle;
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

import com.ha.mobi.MobiApplication;
import com.ha.mobi.R;
import com.ha.mobi.adapter.ChattingAdapter;
import com.ha.mobi.data.ChattingData;
import com.ha.mobi.data.ChattingMessageData;
import com.ha.mobi.db.ChattingDB;
import com.ha.mobi.db.LocalChattingDB;
import com.ha.mobi.db.MemberDB;
import com.ha.mobi.db.PublicDB;
import com.ha.mobi.db.PushDB;
import com.ha.mobi.util.MobiUtil;
import com.ha.template.BaseConfirm.OnConfirmListener;
import com.ha.template.HaActivity;
import com.ha.util.DateUtil;
import com.ha.util.HaUtil;
import com.ha.util.ResponseHelper;
import com.ha.util.SingleTask;
import com.ha.util.ViewUtil;

import java.util.ArrayList;
import java.util.Date;

/**
 * Implements OnClickListener for the invite and send buttons; the activity is attached to the send
 * button only after loadChatting gets a valid server answer.
 */
public class ChattingActivity extends HaActivity implements OnClickListener{
    private static final String TAG = "ChattingActivity";
    /**
     * True when the intent extra "solo" is set; then there is no partner, input stays disabled and
     * the invite layer is shown.
     */
    private boolean solo = false;
    /**
     * Comes from the intent extra "userid"; if it is empty and solo is false, initByIntent shows
     * an error dialog and finishes.
     */
    private String targetUserid;
    private ListView mListView;
    private EditText msgInput;
    private ChattingAdapter mAdapter;
    private EditText usernickInput;
    private Button sendButton;
    /**
     * Default text for the exit confirmation; onCreate replaces it with the server value
     * "chatting_close_msg" when that is non-empty, so a very early exit tap still shows this
     * default.
     */
    private String closeMsg = "채팅을 종료하시겠습니까?\n채팅 종료 시에 채팅 내용은 삭제되며 복구가 불가능합니다.";
    /**
     * Static guard for openChatting: non-null while a server check runs, so a second call only
     * shows a toast and returns; onPostExecute sets it back to null.
     */
    private static AsyncTask task;
    /**
     * Messages bound to the list; loadChatting replaces it with the local store's contents and
     * addChattingRealTime appends to it.
     */
    private ArrayList<ChattingMessageData> mDataList;
    /**
     * Holds a new listener between onResume and onPause, only for a real chat with a target; a
     * non-null value means a chat screen is in the foreground to receive messages.
     */
    public static ChattingActivity.onChattingRecieveListener mListener;
    /**
     * Inner (non-static) class, so each instance is bound to the activity that created it and
     * forwards every received message to that activity's addChattingRealTime.
     */
    public class onChattingRecieveListener{
        public void onRecieve(String userid, String usernick, String contents, String regdate, int type){
            addChattingRealTime(userid, usernick, contents, regdate, type);
        }
    }
    
    /**
     * Starts a fresh local chat whose first row is contents from the current user, stamped now as
     * "yyyy-MM-dd HH:mm:ss"; the 0 passed as type is stored as 1, because only -1 maps to 0.
     */
    public static void createChatting(Context context, String contents){
        //채팅 새로만들기시에 기존 데이터를 삭제한다.
        clearChatting(context);
        // Its return value is not used; the next line reads the static MobiApplication.USER_ID and
        // USER_NICK, so this call comes first.
        MobiUtil.getUserId(context);
        addChattingToDB(context, MobiApplication.USER_ID, MobiApplication.USER_NICK, contents, DateUtil.toString(new Date(), "yyyy-MM-dd HH:mm:ss"), 0);
    } 
    
    /**
     *  Chatting 데이타를 모두 삭제한다. 
     */
    public static void clearChatting(Context context){
        // Called when a chat is created, when the user confirms exit, when the partner sends type
        // 2 or 3, on an invite tap, and by loadChatting's reset path.
        LocalChattingDB db = LocalChattingDB.with(context);
        db.delete();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate; it pairs with the slide-out animation in finish().
        overridePendingTransition(R.anim.slide_in_right, R.anim.do_nothing);
        super.onCreate(savedInstanceState);
        MobiUtil.initStrictMode();
        setContentView(R.layout.activity_chatting);
        
        // Keeps the keyboard hidden on entry, since input stays disabled until loadChatting
        // enables it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        View inviteButton = findViewById(R.id.inviteButton);
        msgInput = (EditText) findViewById(R.id.msg);
        mListView = (ListView) findViewById(R.id.listView);
        usernickInput = (EditText) findViewById(R.id.usernickInput);
        inviteButton.setOnClickListener(this);
        ViewUtil.setClickEffect(inviteButton);
        
        msgInput = (EditText) findViewById(R.id.msg);
        // Keeps the send button enabled only while the input is non-empty; clearing the text after
        // a send greys it again through this watcher.
        msgInput.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setSendButtonEnable(TextUtils.isEmpty(s.toString())==false);
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            
            @Override
            public void afterTextChanged(Editable s) {}
        });
        // Stays disabled until loadChatting receives a state of -1 or 1 and calls
        // setSendEnable(true).
        msgInput.setEnabled(false);
        sendButton = (Button) findViewById(R.id.sendButton);
        ViewUtil.setClickEffect(sendButton);
        setSendButtonEnable(false);
        
        View backButton = findViewById(R.id.back);
        backButton.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        View btnExit = findViewById(R.id.exit);
        
        btnExit.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                // Solo or target-less screens just close; a real chat asks first, because
                // confirming deletes the local history.
                if(solo || TextUtils.isEmpty(targetUserid))finish();
                else{
                    MobiUtil.showConfirm(ChattingActivity.this, closeMsg, new OnConfirmListener() {
                        @Override
                        public void onConfirm(DialogInterface dialog) {
                            // Clears local data, closes, then sends the partner a "left" push with
                            // type "4" in the background, using the application context, which
                            // stays valid after finish().
                            clearChatting(getApplicationContext());
                            finish();
                            MobiUtil.parallelExecuteAsyncTask(new AsyncTask<Object, Void, Void>() {
                                @Override
                                protected Void doInBackground(Object... params) {
                                    new PushDB(getApplicationContext()).sendPush(targetUserid, "MOBI", "["+MobiApplication.USER_NICK+"]님이 나가셨습니다.", "mobi://?chatting="+MobiApplication.USER_ID, "chatting", "4");
                                    return null;
                                }
                            });
                            
                        }
                        
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            
                        }
                    });
                }
            }
        });
        
        ViewUtil.setClickEffect(backButton);
        ViewUtil.setClickEffect(btnExit);
        
        // Fetches the server's close text off the main thread; onPostExecute keeps the default
        // when the result is empty.
        MobiUtil.parallelExecuteAsyncTask(new AsyncTask<Object, Void, String>(){
            @Override
            protected String doInBackground(Object... params) {
                return new PublicDB(getApplicationContext()).getString("chatting_close_msg");
            }
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                
                if(!TextUtils.isEmpty(result)){
                    closeMsg = result;
                }
            }
        });
        
        // onNewIntent calls the same method, so a reused instance switches to the new target the
        // same way.
        initByIntent(getIntent());
    }
    
    /**
     * Disables the button and lays a translucent black filter over its background; enabling
     * removes the filter.
     */
    private void setSendButtonEnable(boolean enable){
        sendButton.setEnabled(enable);
        if(enable){
            sendButton.getBackground().clearColorFilter();
        }else{
            sendButton.getBackground().setColorFilter(0x66000000, Mode.SRC_ATOP);
        }
    }
    /**
     * Works on the whole input area; disabling also empties the text, which through the watcher
     * disables the send button too.
     */
    private void setSendEnable(boolean enable){
        msgInput.setEnabled(enable);
        if(enable){
            findViewById(R.id.inputBg).getBackground().clearColorFilter();
            msgInput.setHint("");
        }else{
            findViewById(R.id.inputBg).getBackground().setColorFilter(0x66000000, Mode.SRC_ATOP);
            msgInput.setText("");
            msgInput.setHint("채팅 상대가 없습니다.");
        }
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        initByIntent(intent);
    }
    
    private void initByIntent(Intent intent){
        targetUserid = intent.getStringExtra("userid");
        solo =intent.getBooleanExtra("solo",false);
        // With no target and no solo flag there is nothing to show, so a dialog explains this and
        // the activity closes when it is dismissed.
        if(TextUtils.isEmpty(targetUserid) && !solo){
            
            MobiUtil.showDialog(this, "대화 상대의 정보가 올바르지 않습니다.").setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
            return;
        }
        // Solo mode disables sending; the optional extras "invite_info" and "usernick_hint"
        // replace the layout texts only when non-empty.
        if(solo){
            setSendEnable(false);
            String invite_info = intent.getStringExtra("invite_info");
            String usernick_hint = intent.getStringExtra("usernick_hint");
            
            if(!TextUtils.isEmpty(invite_info)){
                ((TextView)findViewById(R.id.inviteInfo)).setText(invite_info);
            }
            if(!TextUtils.isEmpty(usernick_hint)){
                ((TextView)findViewById(R.id.usernickInput)).setHint(usernick_hint);
            }
            findViewById(R.id.inviteLayer).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.inviteLayer).setVisibility(View.GONE);
        }
        
    }
    /**
     * Maps the type argument to the stored type: -1 (sent by this user) becomes 0 and any other
     * value becomes 1; for example sendButton passes -1 and stores 0, createChatting passes 0 and
     * stores 1.
     */
    public static void addChattingToDB(Context context, String userid, String usernick, String contents, String regdate, int type){
        ChattingMessageData data = new ChattingMessageData();
        data.userid = userid;
        data.usernick = usernick;
        data.regdate = regdate;
        data.contents = contents;
        if(type == -1){
            data.type = 0;
        }else{
            data.type = 1;
        }
        addChattingToDB(context, data);
    }
    /**
     * Writes one message row to the local chat store.
     */
    public static void addChattingToDB(Context context, ChattingMessageData data){
        LocalChattingDB db = LocalChattingDB.with(context);
        db.insertChatting(data);
    }
    /**
     * Handles both live incoming messages and messages this screen adds itself; types 2 and 3 are
     * control messages, all others are stored and shown.
     */
    private void addChattingRealTime(String userid, String usernick, String contents, String regdate, int type){
        // A control message from anyone but the current target is dropped without being stored;
        // one from the target shows its text, then clears the chat and closes on dismiss.
        if(type == 2  || type == 3){
            // 대화 상대가 보낸 경우 안내 후 채팅을 지우고 닫는다.
            if(userid.equals(targetUserid)){
                MobiUtil.showDialog(this, contents).setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        clearChatting(getApplicationContext());
                        finish();
                    }
                });
            }
            return;
        }
        
        // Same type mapping as addChattingToDB: -1 becomes 0 and anything else becomes 1.
        ChattingMessageData data = new ChattingMessageData();
        data.userid = userid;
        data.usernick = usernick;
        data.regdate = regdate;
        data.contents = contents;
        if(type == -1){
            data.type = 0;
        }else{
            data.type = 1;
        }
        addChattingToDB(getApplicationContext(), data);
        // The list, adapter and list view are created lazily because a message can arrive before
        // loadChatting has bound anything.
        if(mDataList == null){
            mDataList = new ArrayList<ChattingMessageData>();
        }
        mDataList.add(data);

        if(mAdapter == null){
            mAdapter = new ChattingAdapter(getApplicationContext(), mDataList);
            if(mListView == null){
                mListView = (ListView) findViewById(R.id.listView);
            }
            mListView.setAdapter(mAdapter);
        }
        mAdapter.notifyDataSetChanged();
        scrollToBottom();
        // Each added message triggers a full reload. When loadChatting seeds an empty store, the
        // nested reloads find the stored rows, whose first has type 1, so they do not seed again.
        loadChatting(this);
    }
    /**
     * Posting defers the scroll until the list view has processed the data change.
     */
    private void scrollToBottom(){
        if(mListView == null){
            mListView = (ListView) findViewById(R.id.listView);
        }
        mListView.post(new Runnable() {
            @Override
            public void run() {
                
                // The size check avoids setSelection(-1) on an empty list.
                if(mListView != null && mDataList != null && mDataList.size() != 0){
                    mListView.setSelection(mDataList.size()-1);
                }
            }
        });
    }
    /**
     * Solo screens and screens without a target neither receive live messages nor load from the
     * server.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(TextUtils.isEmpty(targetUserid)){return;}
        if(solo)return;
        mListener = new onChattingRecieveListener();
        loadChatting(getApplicationContext());
    }
                                                    
    /**
     * Checks the chat with the server on a background thread, then on the main thread either
     * offers a retry, closes with a dialog, or rebuilds the list from the local store and sets the
     * input state.
     */
    private void loadChatting(final Context context){
        MobiUtil.parallelExecuteAsyncTask(new AsyncTask<Object, Void, ChattingData>(){
            @Override
            protected ChattingData doInBackground(Object... params) {
                return new ChattingDB(getApplicationContext()).loadChatting(targetUserid);
            }
            protected void onPostExecute(final ChattingData data) {
                super.onPostExecute(data);
                
                // The activity becomes the send handler first; the next branch replaces it when
                // the server answer lacks a userid.
                sendButton.setOnClickListener(ChattingActivity.this);
                // An empty userid is treated as a failed connection: a send tap then shows a toast
                // and retries the load.
                if(TextUtils.isEmpty(data.userid)){
                    sendButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Toast.makeText(getApplicationContext(), "서버와 연결이 원활하지 않습니다.\n서버와 다시 연결중 입니다...", Toast.LENGTH_SHORT).show();
                            loadChatting(getApplicationContext());
                        }
                    }); 
                    return;
                }
                // A disabled chat closes the screen after showing the server's msg, or a fixed
                // "abnormal access" text when msg is empty.
                if(data.isEnable == false){
                    if(!TextUtils.isEmpty(data.msg)){
                        MobiUtil.showDialog(ChattingActivity.this, data.msg).setOnDismissListener(new OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                finish();
                            }
                        });
                    }else{
                        MobiUtil.showDialog(ChattingActivity.this, "비정상적인 접근입니다.").setOnDismissListener(new OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                finish();
                            }
                        });
                    } 
                    return;
                }
                
                // On an enabled chat a server msg is informational only; loading continues after
                // showing it.
                if(!TextUtils.isEmpty(data.msg)){
                    MobiUtil.showDialog(ChattingActivity.this, data.msg);
                }
                LocalChattingDB db = LocalChattingDB.with(ChattingActivity.this);
                
                if(mDataList != null){
                    mDataList.clear();
                }
                mDataList = db.loadChatting();
                // An empty store is seeded with the invite message and then the enter message;
                // both are stored with type 1.
                if(mDataList.size()<1){
                    addChattingRealTime(data.userid, data.usernick, data.inviteMsg, data.regdate, 0);
                    addChattingRealTime(data.userid, data.usernick, data.enterMsg, data.regdate, 1);
                }else{
                    //첫 메시지의 type이 1이 아니면 저장된 채팅을 지우고 다시 시작한다.
                    ChattingMessageData lastData = mDataList.get(0);
                    if(lastData.type != 1){
                        mDataList.remove(0);
                        db.delete();
                        addChattingRealTime(data.userid, data.usernick, data.inviteMsg, data.regdate, 0);
                        addChattingRealTime(data.userid, data.usernick, data.enterMsg, data.regdate, 1);
                    } 
                }
                mAdapter = new ChattingAdapter(ChattingActivity.this, mDataList);
                mListView.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
                // A state of -1 or 1 enables typing; any other state disables it and shows the "no
                // chat partner" hint.
                boolean enable = data.state == -1 || data.state == 1;
                setSendEnable(enable);
                Log.d(TAG, "load Chatting end");
            };
        });
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the listener stops live delivery while the screen is not in the foreground.
        mListener = null;
    }

    @Override
    public void onClick(View v) {
        final String usernick;
        switch(v.getId()){
        case R.id.inviteButton:
            // All spaces are removed from the nickname before the lookup, so "a b" is searched as
            // "ab".
            usernick = usernickInput.getText().toString().replace(" ", "").trim();
            // Resolves the nickname to a user id in the background under a blocking progress
            // message, with "chatting_invite" as the second argument.
            new SingleTask<Object, Void, Bundle>(this, true, "처리 중입니다.\n잠시만 기다려주세요...") {
                protected Bundle doInBackground(Object... params) {
                    return new MemberDB(getApplicationContext()).getUseridByUserNick(usernick, "chatting_invite"); 
                };
                protected void onPostExecute(Bundle result) {
                    super.onPostExecute(result);
                    // Skips the UI work when the activity can no longer take results.
                    if(!HaUtil.canPostExecute(ChattingActivity.this))return;
                    // Shows no alert on failure; on success it opens a chat with the id found in
                    // the response's "data" field.
                    ResponseHelper.with(ChattingActivity.this).noAlert().completed(new ResponseHelper.OnSuccessedListener() {
                        @Override
                        public void onSuccessed(Context context, int resultCode, Bundle responseData) {
                            if(responseData == null){return;}
                            ChattingActivity.openChatting(ChattingActivity.this, responseData.getString("data"), usernick);
                        }
                    }).execute(result);
                }
            }.execute();
            // Runs right after the lookup starts, so the local chat is cleared whatever the lookup
            // returns.
            clearChatting(getApplicationContext());
            
            break;
        case R.id.sendButton:
            // Shown and stored right away as type -1 (stored as 0), stamped with the locale's
            // AM/PM marker and "hh:mm", unlike the full date used by createChatting.
            final String msg = msgInput.getText().toString();
            addChattingRealTime(MobiApplication.USER_ID, MobiApplication.USER_NICK, msg, DateUtil.toString(new Date(System.currentTimeMillis()), "a hh:mm"), -1);
            MobiUtil.parallelExecuteAsyncTask(new AsyncTask<Object, Void, Void>(){
                @Override
                protected Void doInBackground(Object... params) {
                    // The push carries the sender's nickname as its title and a link that reopens
                    // the chat with this user.
                    new PushDB(getApplicationContext()).sendPush(targetUserid, MobiApplication.USER_NICK, msg, "mobi://?chatting="+MobiApplication.USER_ID, "chatting");
                    return null;
                }
            });
            // Emptying the input also disables the send button through the text watcher.
            msgInput.setText("");
            break;
        }
        
    }
    /**
     * Opens a chat from a board post, passing its bcode and bbs_idx and no comment index.
     */
    public static void openChattingInBbs(final Activity context, final String userid, String usernick, String bcode, String bbs_idx) {
        openChatting(context, userid, usernick, bcode, bbs_idx, null);
    }
    /**
     * Opens a chat from a comment, passing its bcode and comment_idx and no post index.
     */
    public static void openChattingInComment(final Activity context, final String userid, String usernick, String bcode, String comment_idx) {
        openChatting(context, userid, usernick, bcode, null, comment_idx);
    }
    
    /**
     * Used by the nickname invite, which has no board context.
     */
    private static void openChatting(final Activity context, final String targetUserid, final String usernick){
        openChatting(context, targetUserid, usernick, null, null, null);
    }
    
    /**
     * Asks the server about a chat with targetUserid and branches on the "result" string: "0"
     * refused, "2" already open, "1" invite allowed.
     */
    private static void openChatting(final Activity context, final String targetUserid, final String usernick, final String bcode, final String bbs_idx, final String comment_idx){
       
        // Only one check runs at a time across all callers because task is static.
        if (task != null) {
            Toast.makeText(context, "처리 중입니다.\n잠시만 기다려주세요...", Toast.LENGTH_SHORT).show();
            return;
        }
        final Dialog progressDialog = MobiUtil.showProgressDialog(context, "채팅 정보를 불러오는 중입니다...", false);
        task = new AsyncTask<Object, Void, Bundle>(){
            
            @Override
            protected Bundle doInBackground(Object... params) {
                return new ChattingDB(context).checkChatting(targetUserid, usernick, bcode, bbs_idx, comment_idx);
            }
            
            @Override
            protected void onPostExecute(final Bundle resultData) {
                super.onPostExecute(resultData);
                // Reset before any branch, so a later call is possible even when this one returns
                // early.
                task = null;
                HaUtil.dismiss(progressDialog);
                String result = resultData.getString("result");
                // An empty result is treated as a connection failure and only shows a toast.
                if(TextUtils.isEmpty(result)){
                    Toast.makeText(context, "서버와의 연결이 원활하지 않습니다.\n잠시 후에 다시 시도해주세요.", Toast.LENGTH_SHORT).show();
                    return;
                }
                
                final String msg = resultData.getString("msg");
                final String link = resultData.getString("link");
                // On "0" the server's msg is shown and its link, if any, opens on dismiss; with no
                // msg nothing happens.
                if(result.equals("0")){ 
                    if(!TextUtils.isEmpty(msg)){
                        MobiUtil.showDialog(context, msg).setOnDismissListener(new OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                if(!TextUtils.isEmpty(link)){
                                    MobiUtil.open(context, link);
                                }
                            }
                        });
                    }
                    return;
                }
                
                // On "2" the existing chat opens, after the server's msg is dismissed when one is
                // given.
                if(result.equals("2")){ 
                    if(!TextUtils.isEmpty(msg)){
                        MobiUtil.showDialog(context, msg).setOnDismissListener(new OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                Intent intent = new Intent(context, ChattingActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_SINGLE_TOP
                                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("userid", targetUserid);
                                context.startActivity(intent);
                            }
                        });
                    }else{
                        Intent intent = new Intent(context, ChattingActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("userid", targetUserid);
                        context.startActivity(intent);
                    }
                 
                    return;
                }else if(result.equals("1")){
                    // The template gets the nickname in place of %s; the default asks whether to
                    // invite that user and warns that the current chat will be left.
                    String chatting_start_msg = resultData.getString("chatting_start_msg");
                    if(TextUtils.isEmpty(chatting_start_msg)){
                        chatting_start_msg = "[%s]님을 1:1채팅방에 초대하시겠습니까?\n(기존에 존재하는 채팅방에서 나가게 됩니다.)";
                    }
                    MobiUtil.showConfirm(context, String.format(chatting_start_msg, usernick), new OnConfirmListener() {
                        // Per-dialog guard: a second confirm tap while the invite runs only shows
                        // a toast.
                        AsyncTask confirmTask;
                        @Override
                        public void onConfirm(DialogInterface dialog) {
                            if(confirmTask!=null){
                                Toast.makeText(context, "잠시만 기다려주세요...", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            String invite_loading_msg = resultData.getString("invite_loading_msg");
                            if(TextUtils.isEmpty(invite_loading_msg)){
                                invite_loading_msg = "초대 중입니다...";
                            }
                            final Dialog dialog1 = MobiUtil.showProgressDialog(context, invite_loading_msg, false);
                            confirmTask = new AsyncTask<Object, Void, Void>(){
                                @Override
                                protected Void doInBackground(Object... params) {
                                    // Called first so that the lookup below reads
                                    // MobiApplication.USER_ID and USER_NICK after it.
                                    MobiUtil.getUserId(context);
                                    
                                    //이전 채팅 상대가 있으면 나갔다는 알림을 보낸다.
                                    String preuserid = new ChattingDB(context).getLastChattingTargerUserid(MobiApplication.USER_ID);
                                    // The previous partner is told this user left only when that
                                    // partner differs from the new target.
                                    if(!TextUtils.isEmpty(preuserid) && !preuserid.equals(targetUserid)){
                                        new PushDB(context).sendPush(preuserid, "MOBI", "["+MobiApplication.USER_NICK+"]님이 나가셨습니다.", "mobi://?chatting="+MobiApplication.USER_ID, "chatting", "4");
                                    }
                                    
                                    String push_msg = resultData.getString("chatting_invite_push_msg");
                                    if(TextUtils.isEmpty(push_msg)){
                                        push_msg = String.format("[%s]님이 1:1 채팅을 초대하셨습니다.", MobiApplication.USER_NICK);
                                    }
                                    // Sends the invite push to the new target with the server's
                                    // text, or a default naming this user, and type "0".
                                    new PushDB(context).sendPush(targetUserid, "MOBI", push_msg, "mobi://?my_chatting=invite", "chatting", "0");
                                    return null;
                                }
                                @Override
                                protected void onPostExecute(Void result) {
                                    HaUtil.dismiss(dialog1);
                                    String create_msg = resultData.getString("chatting_invite_msg");
                                    if(TextUtils.isEmpty(create_msg)){
                                        create_msg = "["+usernick+"]님을 초대했습니다.";
                                    }
                                    // Runs after the pushes finish, so the new local chat starts
                                    // with the invite message before the activity opens.
                                    createChatting(context, create_msg);
                                    
                                    Intent intent = new Intent(context, ChattingActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                            | Intent.FLAG_ACTIVITY_SINGLE_TOP
                                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.putExtra("userid", targetUserid);
                                    context.startActivity(intent);
                                    // Cleared last, after the chat screen has been started.
                                    confirmTask = null;
                                }
                            };
                            MobiUtil.parallelExecuteAsyncTask(confirmTask);
                        }
                        @Override
                        public void onCancel(DialogInterface dialog) {
                        }
                    });
                }
                
            }
        };
        MobiUtil.parallelExecuteAsyncTask(task);
    }
    
    @Override
    public void finish() {
        super.finish();
        // Set after super.finish() so closing uses the slide-out animation, the reverse of the
        // slide-in in onCreate.
        overridePendingTransition(R.anim.do_nothing, R.anim.slide_out_left);
    }
    
    /**
     * Reuses an existing instance through SINGLE_TOP and CLEAR_TOP; without a non-empty userid and
     * without solo, initByIntent shows the invalid-partner dialog and closes.
     */
    public static void start(Context context, String userid){
        Intent intent = new Intent(context, ChattingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
        | Intent.FLAG_ACTIVITY_SINGLE_TOP
        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if(!TextUtils.isEmpty(userid)){
            intent.putExtra("userid", userid);
        }
        context.startActivity(intent);
    }
}
