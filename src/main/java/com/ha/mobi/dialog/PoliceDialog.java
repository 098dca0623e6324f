/*
 * Shows a modal report dialog for either a board post or a comment and sends the chosen report
 * reason to the server through BoardDB on a background task. The constructor records the target,
 * and init builds the window before initView fills the header through initBbsInfo. initView then
 * loads the reason list from MobiApplication.POLICE_TYPE_LIST plus one extra free-text row at the
 * end. Tapping a normal row marks it checked in the adapter, and the submit button later sends
 * that checked item. Tapping the last row opens a text prompt instead, which submits its own
 * report as soon as it is confirmed.
 */
package com.ha.mobi.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ha.dialog.Prompt;
import com.ha.mobi.MobiApplication;
import com.ha.mobi.R;
import com.ha.mobi.adapter.PoliceTypeAdapter;
import com.ha.mobi.data.BoardData;
import com.ha.mobi.data.CommentData;
import com.ha.mobi.data.PoliceData;
import com.ha.mobi.db.BoardDB;
import com.ha.mobi.util.MobiUtil;
import com.ha.mobi.util.ProgressDialogTask;
import com.ha.template.BasePrompt;
import com.ha.util.HaUtil;
import com.ha.util.ViewUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PoliceDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {

    Activity mActivity;
    private int bbsType = 0; //0:게시글, 1:댓글
    private ArrayList<PoliceData> policeTypeList = new ArrayList<>();
    private PoliceTypeAdapter policeTypeAdapter;
    private ListView policeTypeListView;
    private BoardData boardData;
    private CommentData replyData;
    /**
     * Type code for free-text reports, used both for the extra last row of the list and for the
     * PoliceData built from the prompt text.
     */
    static String TYPE_ETC = "Z";

    /**
     * Post report: replyData stays null and boardData is set, so initBbsInfo renders the post's
     * type, date and author.
     */
    public PoliceDialog(Activity activity, BoardData boardData) {
        // Wrapping the activity in a ContextThemeWrapper gives the dialog the device-default
        // minimum-width dialog theme without changing the activity's own theme.
        super(new ContextThemeWrapper(activity, android.R.style.Theme_DeviceDefault_Dialog_MinWidth));
        this.bbsType = 0;
        this.boardData = boardData;
        init(activity);
    }


    /**
     * Report target is a comment; boardData stays null here, so initBbsInfo shows the comment and
     * insertPolice reports its author and idx.
     */
    public PoliceDialog(Activity activity, CommentData replyData) {
        super(new ContextThemeWrapper(activity, android.R.style.Theme_DeviceDefault_Dialog_MinWidth));
        this.bbsType = 1;
        this.replyData = replyData;
        init(activity);
    }

    private void init(Activity activity) {
        MobiUtil.initStrictMode();
        this.mActivity = activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_police);
        // With cancel disabled, the back key does not cancel the dialog; back presses go to the
        // onBackPressed override at the end instead.
        setCancelable(false);

        Rect rect = new Rect();
        Window window = activity.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rect);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Copies the current window attributes so only the height changes; WRAP_CONTENT lets the
        // dialog shrink to its content.
        params.copyFrom(getWindow().getAttributes());
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);

        initView();
    }

    private void initView() {

        initBbsInfo();

        Button btnSubmit = (Button) findViewById(R.id.submitButton);
        btnSubmit.setOnClickListener(this);
        Button btnCancel = (Button) findViewById(R.id.no);
        btnCancel.setOnClickListener(this);
        findViewById(R.id.chattingButton).setVisibility(View.GONE);

        // The adapter is bound to policeTypeList while the list is still empty; the
        // notifyDataSetChanged at the end of this method shows the rows added below.
        policeTypeAdapter = new PoliceTypeAdapter(mActivity, R.layout.item_police_type, policeTypeList);
        policeTypeListView = (ListView) findViewById(R.id.policeTypeList);
        policeTypeListView.setAdapter(policeTypeAdapter);
        policeTypeListView.setOnItemClickListener(this);

        // The rows are copied into this dialog's own list, so appending the free-text row does not
        // change the shared MobiApplication list.
        policeTypeList.addAll(MobiApplication.POLICE_TYPE_LIST);

        PoliceData policeData = new PoliceData();
        // The index equals the number of server-provided types, which is the position the row
        // takes. For example, 4 types put it at index 4, the fifth and last row.
        policeData.index = MobiApplication.POLICE_TYPE_LIST.size();
        policeData.contents = "기타";
        policeData.type = TYPE_ETC;
        policeTypeList.add(policeData);

        // Caps the list at five rows' height. The cap only shrinks the list: a smaller height, or
        // a negative value such as WRAP_CONTENT, is never greater and stays unchanged.
        int maxListHeight = ViewUtil.getListViewHeight(policeTypeListView, 5);
        if (policeTypeListView.getLayoutParams().height > maxListHeight) {
            policeTypeListView.getLayoutParams().height = maxListHeight;
        }
        policeTypeAdapter.notifyDataSetChanged();
    }

    private void initBbsInfo() {

        ImageView typeImage = (ImageView) findViewById(R.id.typeImage);        //게시글 타입

        // 댓글 신고: 게시글 대신 댓글의 내용과 작성자를 보여준다.
        if (boardData == null) {
            ((TextView)findViewById(R.id.subject)).setText(replyData.contents);
            ((TextView)findViewById(R.id.nickname)).setText(replyData.nickname);
            return;
        }

        //닉네임 인증 아이콘 표시 여부
        if(boardData.auth) {
            findViewById(R.id.authIcon).setVisibility(View.VISIBLE);
        }

        // Any type other than 0 to 2 leaves the image as the layout defines it.
        switch(boardData.type) {
            case 0:
                typeImage.setImageResource(R.drawable.board_bt_finish);        //종료됨
                break;
            case 1:
                typeImage.setImageResource(R.drawable.board_bt_seek);           //삽니다
                break;
            case 2:
                typeImage.setImageResource(R.drawable.board_bt_give);           //교환
                break;
        }
        ((TextView)findViewById(R.id.subject)).setText(boardData.subject);
        TextView regdate = (TextView)findViewById(R.id.regDate);
        // Converts the server timestamp from "yyyy-MM-dd HH:mm:ss" to "yyyy.MM.dd HH:mm", which
        // drops the seconds. If parsing fails, date keeps its initial value, the current time.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        try { date = simpleDateFormat.parse(boardData.regDate); } catch (ParseException e) { e.printStackTrace(); }
        simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        regdate.setText(simpleDateFormat.format(date));
        ((TextView)findViewById(R.id.nickname)).setText(boardData.nickname);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The last row is always the free-text entry. With 4 server types, getCount() is 5, so
        // position 4 opens the prompt and positions 0 to 3 are checked.
        if(policeTypeAdapter.getCount() - 1 <= position) {
            showPrompt();
        }
        else {
            policeTypeAdapter.checkIt(position);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.no:
                dismiss();
                break;

            case R.id.submitButton:
                insertPolice(policeTypeAdapter.getCheckedItem());
                break;
        }
    }

    /**
     * An empty confirm shows an alert and reopens this prompt when the alert is dismissed, so the
     * prompt repeats until text is entered or it is cancelled. Cancel does nothing, and the report
     * dialog stays open.
     */
    final void showPrompt() {

        Prompt prompt = new Prompt(mActivity, "신고 내용을 입력해주세요.", null, "신고", "취소", null, new BasePrompt.OnPromptListener() {
            @Override
            public void onConfirm(DialogInterface dialog, String text) {
                if (TextUtils.isEmpty(text)) {
                    MobiUtil.showDialog(mActivity, "신고 내용을 입력해주세요.").setOnDismissListener(dialog1 -> showPrompt());
                    return;
                }
                PoliceData data = new PoliceData();
                data.type = PoliceDialog.TYPE_ETC;
                data.contents = text;
                insertPolice(data);
            }

            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });

        prompt.show();
    }


    final void insertPolice(final PoliceData data) {

        // The local bbsType below shadows the field and turns it into the "0"/"1" string that
        // insertPolice takes.
        ProgressDialogTask<String> task = new ProgressDialogTask<String>(mActivity, "신고 처리 중입니다...") {
            @Override
            protected String doInBackground(Object... objects) {
                BoardDB boardDB = new BoardDB(mActivity);
                String bbsType = PoliceDialog.this.bbsType == 0 ? "0" : "1";
                // Reports the post's or, for bbsType 1, the comment's author and idx, and passes
                // "0" as the fourth argument either way.
                if (PoliceDialog.this.bbsType == 1)
                    return boardDB.insertPolice(replyData.userid, replyData.idx, bbsType, "0", data.type, data.contents);
                return boardDB.insertPolice(PoliceDialog.this.boardData.userid, PoliceDialog.this.boardData.idx, bbsType, "0", data.type, data.contents);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // Success requires a non-empty response that contains "true". Only then is the
                // report dialog dismissed; on failure it stays open so the user can submit again.
                if(!TextUtils.isEmpty(s) && s.contains("true")) {
                    PoliceDialog.this.dismiss();
                    MobiUtil.showDialog(mActivity, "신고가 접수되었습니다.");
                }
                else MobiUtil.showDialog(mActivity, "신고 처리 중 오류가 발생하였습니다.\\n잠시 후에 다시 시도해주십시오.");
            }
        };

        // Runs through MobiUtil's parallel executor rather than the default serial AsyncTask
        // queue.
        MobiUtil.parallelExecuteAsyncTask(task);
    }

    @Override
    public void onBackPressed() {
        HaUtil.dismiss(this);
    }
}
