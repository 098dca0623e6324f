/*
 * Lets the user write a new post or edit an existing one, on a general board when a board code is
 * given or on the coupon share board when it is empty or null. The constructor copies the post and
 * stores it with the board code in the arguments, and onCreateView restores both before init wires
 * the views. Pressing apply runs isWriteable first, then a background task that calls BoardDB to
 * write or modify the post. The isRunning flag blocks a second submit until that task reaches
 * onPostExecute. On success the host activity switches tabs, or closes this screen and shows the
 * edited post.
 */
package com.ha.mobi.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ha.mobi.MobiApplication;
import com.ha.mobi.R;
import com.ha.mobi.activity.BoardActivity;
import com.ha.mobi.data.BoardData;
import com.ha.mobi.data.ManagerData;
import com.ha.mobi.db.BoardDB;
import com.ha.mobi.db.PublicDB;
import com.ha.mobi.util.MobiUtil;
import com.ha.mobi.util.ProgressDialogTask;
import com.ha.template.HaFragment;
import com.ha.util.HaUtil;
import com.ha.util.ResponseHelper;
import com.ha.util.ViewUtil;

import java.util.ArrayList;

/**
 * Holds the form views plus the post being edited. The board code picks which BoardDB calls are
 * made and which inputs are shown.
 */
@SuppressWarnings("FieldCanBeLocal")
public class BoardWriteFragment extends HaFragment implements View.OnClickListener {

    private EditText subject;
    private EditText contents;
    private EditText coupon;
    private ImageButton applyButton;
    private ImageButton cancelButton;

    /**
     * True only when the post has a non-zero idx. It routes the apply button to modifyBoard
     * instead of writeBbs.
     */
    private boolean isModify = false;
    /**
     * Replaced by the constructor's copy, then by the copy read back from the arguments. When a
     * coupon share post is modified, the edited text is written back into it.
     */
    private BoardData boardData = new BoardData();
    /**
     * Stays null until initAdminSelector gets a non-empty manager list. Both write tasks check it
     * and adminAdapter for null before picking a nickname from them.
     */
    private Spinner adminSpinner;
    private ArrayAdapter<ManagerData> adminAdapter;
    /**
     * Set just before a write or modify task starts and cleared first thing in its onPostExecute,
     * so taps in between are ignored.
     */
    boolean isRunning = false;

    /**
     * Empty or null selects the coupon share board. Any other value is sent to BoardDB as the
     * general board code.
     */
    private String bcode;

    /**
     * 글 작성 / 수정 (bcode가 있으면 일반 게시판, 없으면 쿠폰 나눔)
     */
    public BoardWriteFragment(BoardData boardData, String bcode) {
        this.bcode = bcode;
        // Copies seven fields into a new object. Later writes to boardData here do not touch the
        // caller's object.
        this.boardData = new BoardData();
        this.boardData.idx = boardData.idx;
        this.boardData.subject = boardData.subject;
        this.boardData.contents = boardData.contents;
        this.boardData.nickname = boardData.nickname;
        this.boardData.coupon = boardData.coupon;
        this.boardData.type = boardData.type;
        this.boardData.userid = boardData.userid;

        // An idx of 0 marks a new post; any other value means an existing post is being edited.
        if (boardData.idx != 0)
            isModify = true;
        // The copy and board code are kept in the arguments too, so a fragment that the system
        // rebuilds with the empty constructor goes on with the same post and board.
        Bundle arguments = new Bundle();
        arguments.putSerializable("boardData", this.boardData);
        arguments.putString("bcode", bcode);
        setArguments(arguments);
    }

    /**
     * 쿠폰 나눔 글 작성
     */
    public BoardWriteFragment(BoardData boardData) {
        // Passes a null board code, so every later branch takes the coupon share path.
        this(boardData, null);
    }

    /**
     * Leaves boardData as a fresh BoardData and bcode null. onCreateView then takes both from the
     * arguments when there are any.
     */
    public BoardWriteFragment() {
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_board_write;
    }


    @Override
    protected void onCreateView() {
        if (getArguments() != null) {
            // Reading from the arguments overrides the fields, so the same post and board are used
            // whichever constructor made the fragment.
            boardData = (BoardData) getArguments().getSerializable("boardData");
            bcode = getArguments().getString("bcode");
            isModify = boardData.idx != 0;
        }
        init();
    }

    private void init() {
        // Without a post there is nothing to bind, so no listeners or views are set up.
        if (boardData == null)
            return;

        ((ToggleButton) findViewById(R.id.typeGetToggle)).setOnClickListener(this);
        ((ToggleButton) findViewById(R.id.typeGiveToggle)).setOnClickListener(this);

        subject = (EditText) findViewById(R.id.subject);

        // setFilters replaces the title's existing input filters with a single 999-character limit
        // for admins.
        if (MobiApplication.ADMIN)
            subject.setFilters(new InputFilter[] {new InputFilter.LengthFilter(999)});   // 관리자는 제목 길이 제한 풀어주기
        coupon = (EditText) findViewById(R.id.coupon);
        contents = (EditText) findViewById(R.id.contents);

        applyButton = (ImageButton) findViewById(R.id.applyButton);
        applyButton.setOnClickListener(this);
        cancelButton = (ImageButton) findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(this);

        // Type 2 is the give mode, which shows the coupon field. Every other value, including 0,
        // starts in get mode with the coupon field hidden.
        if (boardData.type == 2) {
            setType(false);
        } else {
            setType(true);
        }

        // General boards have no get/give choice and no coupon, so both are hidden and the title
        // gets a plain hint.
        if (!TextUtils.isEmpty(bcode)) {    // 일반 게시판   // 커뮤니티
            findViewById(R.id.typePane).setVisibility(View.GONE);
            findViewById(R.id.coupon).setVisibility(View.GONE);
            subject.setHint("제목을 입력해주세요.");
        }

        // The manager spinner starts hidden. It is shown only after initAdminSelector loads at
        // least one manager, and never while editing.
        findViewById(R.id.adminSelector).setVisibility(View.GONE);
        if (isModify) {
            initModify();
        } else if (MobiApplication.ADMIN) {
            initAdminSelector();
        } else {
            findViewById(R.id.adminSelector).setVisibility(View.GONE);
        }

        ViewUtil.setClickEffect(applyButton);
        ViewUtil.setClickEffect(cancelButton);
    }

    private void initAdminSelector() {
        // Loads the manager list off the main thread through PublicDB, then fills the spinner on
        // the main thread.
        MobiUtil.parallelExecuteAsyncTask(new AsyncTask<Object, Void, ArrayList<ManagerData>>() {
            @Override
            protected ArrayList<ManagerData> doInBackground(Object... objects) {
                return new PublicDB(getContext()).getManagerList();
            }

            @Override
            protected void onPostExecute(final ArrayList<ManagerData> chatManagerDataList) {
                // With no managers, the spinner stays hidden and its fields stay null, so posts go
                // out under USER_NICK.
                if (chatManagerDataList.size() == 0)
                    return;

                adminSpinner = (Spinner) findViewById(R.id.adminSelector);
                adminSpinner.setVisibility(View.VISIBLE);
                // Both views show each manager's title. The closed spinner uses item_spinner and
                // the dropdown uses the platform dropdown row.
                adminAdapter = new ArrayAdapter<ManagerData>(getActivity(), R.layout.item_spinner) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        if (convertView == null) {
                            // Inflates through the context returned by MobiUtil.applyAndroidTheme,
                            // so new rows take that theme.
                            LayoutInflater inflater = (LayoutInflater) MobiUtil.applyAndroidTheme(getContext()).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            convertView  = inflater.inflate(R.layout.item_spinner, null);
                        }
                        TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
                        tv.setText(getItem(position).title);
                        return convertView;
                    }

                    @Override
                    public View getDropDownView(int position, View convertView, ViewGroup parent) {
                        if (convertView == null) {
                            LayoutInflater inflater = (LayoutInflater) MobiUtil.applyAndroidTheme(getContext()).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            convertView  = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, null);
                        }
                        TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
                        tv.setText(getItem(position).title);
                        return convertView;
                    }
                };
                adminAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                adminSpinner.setAdapter(adminAdapter);
                // Items are added after the adapter is attached, and notifyDataSetChanged then
                // redraws the spinner with them.
                for (int i = 0; i < chatManagerDataList.size(); i++) {
                    adminAdapter.add(chatManagerDataList.get(i));
                }
                adminAdapter.notifyDataSetChanged();

            }
        });
    }

    /**
     * Puts the stored subject, coupon and contents into the inputs and restores the toggle from
     * the type. The type pane is hidden, so the type cannot be changed while editing.
     */
    private void initModify() {
        ((EditText) findViewById(R.id.subject)).setText(boardData.subject);
        ((EditText) findViewById(R.id.coupon)).setText(boardData.coupon);
        ((EditText) findViewById(R.id.contents)).setText(boardData.contents);

        if (boardData.type == 2) {
            setType(false);
        } else {
            setType(true);
        }
        findViewById(R.id.typePane).setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // The two toggles behave as a pair. Each tap goes through setType, which checks one toggle
        // and unchecks the other.
        switch (v.getId()) {
            case R.id.typeGetToggle:
                setType(true);
                break;
            case R.id.typeGiveToggle:
                setType(false);
                break;
            case R.id.applyButton:
                if (isModify)
                    modifyBoard();
                else
                    writeBbs();
                break;
            case R.id.cancelButton:
                BoardActivity.closeFragment(getRootActivity());
                break;
        }

    }


    /**
     * Runs five checks in order: empty subject, banned words in the subject, empty coupon in give
     * mode, empty contents, then banned words in the contents. The first failure shows a dialog
     * and returns false.
     */
    private boolean isWriteable() {
        // 제목 비었나?
        String subject = (this.subject.getText() + "").replaceAll("\\s", "");
        if (subject.equals("")) {
            MobiUtil.showDialog(getActivity(), getString(R.string.msg_require_subject));
            return false;
        }

        // 금칙어
        if(MobiApplication.BAN_WORD.size() > 0) {
            for (int i = 0; i < MobiApplication.BAN_WORD.size(); i++) {
                if(subject.contains(MobiApplication.BAN_WORD.get(i))){
                    String msg = "";
                    try {
                        // BAN_WORD_MSG is used as a format with the matched word. If formatting
                        // throws, msg stays empty and the next line shows the raw template.
                        msg = String.format(MobiApplication.BAN_WORD_MSG, MobiApplication.BAN_WORD.get(i));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    msg = msg.equals("") ? MobiApplication.BAN_WORD_MSG : msg;
                    MobiUtil.showDialog(getActivity(), msg);
                    return false;
                }
            }
        }

        // 주는 글일경우 쿠폰 비었나?
        if (((ToggleButton) findViewById(R.id.typeGiveToggle)).isChecked()) {
            // Only the give toggle requires a coupon. Here the coupon is only trimmed at the ends,
            // not stripped of inner spaces.
            if (("" + this.coupon.getText()).trim().equals("")) {
                MobiUtil.showDialog(getActivity(), getString(R.string.msg_require_coupon));
                return false;
            }
        }

        // 내용이 비었나?
        String contents = (this.contents.getText() + "").replaceAll("\\s", "");
        if (contents.equals("")) {
            MobiUtil.showDialog(getActivity(), getString(R.string.msg_require_contents));
            return false;
        }

        // 금칙어
        if(MobiApplication.BAN_WORD.size() > 0) {
            for (int i = 0; i < MobiApplication.BAN_WORD.size(); i++) {
                if(contents.contains(MobiApplication.BAN_WORD.get(i))){
                    String msg = "";
                    try {
                        msg = String.format(MobiApplication.BAN_WORD_MSG, MobiApplication.BAN_WORD.get(i));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    msg = msg.equals("") ? MobiApplication.BAN_WORD_MSG : msg;
                    MobiUtil.showDialog(getActivity(), msg);
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Builds a horizontal progress dialog that uses the mobi_progress drawable for its bar.
     */
    private ProgressDialog getImageUploadProgressDialog() {
        final ProgressDialog pd;
        pd = new ProgressDialog(getActivity());
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

        int res = R.drawable.mobi_progress;
        Drawable drawable = ContextCompat.getDrawable(getContext(), res);

        pd.setProgressDrawable(drawable);
        return pd;
    }



    /**
     * 게시물 등록
     */
    private void writeBbs() {
        // Validation runs before isRunning is set, so a rejected form never leaves the flag stuck
        // at true.
        HaUtil.hideKeypad(getRootActivity());
        if (!isWriteable())
            return;

        if (isRunning)  return;
        isRunning = true;

        if (!TextUtils.isEmpty(bcode)) {
            // 일반 게시판    // 커뮤니티
            MobiUtil.parallelExecuteAsyncTask(new ProgressDialogTask<Bundle>(getActivity(), "게시글 등록 중입니다.") {
                @Override
                protected Bundle doInBackground(Object... params) {
                    BoardDB db = new BoardDB(getContext());

                    String user = MobiApplication.USER_NICK;
                    // An admin with a loaded spinner posts under the selected manager's usernick.
                    // Everyone else posts under USER_NICK.
                    if (MobiApplication.ADMIN && adminAdapter != null && adminSpinner != null) {
                        ManagerData managerData = adminAdapter.getItem(adminSpinner.getSelectedItemPosition());
                        Log.d("write", "user : " + managerData.title);
                        user = managerData.usernick;
                    }

                    // The last argument is always null for general boards in this call.
                    return db.writeBoard(user, bcode, subject.getText() + "", contents.getText() + "", null);
                }

                @Override
                protected void onPostExecute(Bundle bundle) {
                    // The flag is cleared before the canPostExecute check, so a new submit is
                    // allowed even when the activity can no longer take the result.
                    isRunning = false;
                    super.onPostExecute(bundle);
                    if (!MobiUtil.canPostExecute(getActivity()))
                        return;

                    // Result code 1 shows the failure message. On success the activity switches to
                    // this board's tab.
                    ResponseHelper.with(getRootActivity())
                            .failed(1, "게시물을 등록하는 중 오류가 발생했습니다.\n잠시 후에 다시 시도해주세요.")
                            .completed(new ResponseHelper.OnSuccessedListener() {
                                @Override
                                public void onSuccessed(Context context, int code, Bundle bundle) {
                                    BoardActivity.changeTab(getRootActivity(), bcode);
                                }
                            }).execute(bundle);
                }

            });

        } else {
            // 쿠폰나눔게시판
            MobiUtil.parallelExecuteAsyncTask(new ProgressDialogTask<Bundle>(getActivity(), "게시글 등록 중입니다.") {

                @Override
                protected Bundle doInBackground(Object... params) {
                    String user = MobiApplication.USER_NICK;
                    String subject = BoardWriteFragment.this.subject.getText() + "";
                    ToggleButton get = (ToggleButton) findViewById(R.id.typeGetToggle);
                    ToggleButton give = (ToggleButton) findViewById(R.id.typeGiveToggle);
                    // Sends "1" when get is checked, "2" when give is checked, and an empty string
                    // if neither is checked.
                    String type = (get.isChecked() ? "1" : give.isChecked() ? "2" : "");
                    String coupon = BoardWriteFragment.this.coupon.getText() + "";
                    String contents = BoardWriteFragment.this.contents.getText() + "";
                    // The device's GCM_ID is sent along with the coupon share post.
                    String gcmId = MobiApplication.GCM_ID;

                    if (MobiApplication.ADMIN && adminAdapter != null && adminSpinner != null) {
                        ManagerData managerData = adminAdapter.getItem(adminSpinner.getSelectedItemPosition());
                        user = managerData.usernick;
                    }


                    BoardDB db = new BoardDB(getContext());
                    return db.writeCouponShare(user, subject, type, coupon, contents, gcmId);
                }

                @Override
                protected void onPostExecute(Bundle bundle) {
                    // This branch has no failure message, unlike the general-board branch.
                    isRunning = false;
                    super.onPostExecute(bundle);
                    if (!MobiUtil.canPostExecute(getActivity()))
                        return;
                    ResponseHelper.with(getRootActivity())
                            .completed(new ResponseHelper.OnSuccessedListener() {
                                @Override
                                public void onSuccessed(Context context, int code, Bundle bundle) {
                                    // Switches tab using boardData.type, the type the fragment was
                                    // created with, not the toggle the user picked.
                                    BoardActivity.changeTab(getRootActivity(), boardData.type);
                                }
                            }).execute(bundle);
                }

            });
        }
    }


    /**
     * 게시물 수정
     */
    private void modifyBoard() {
        // Uses the same order as writeBbs: hide the keypad, validate, then check and set
        // isRunning.
        HaUtil.hideKeypad(getRootActivity());
        if (!isWriteable())
            return;
        if (isRunning)  return;
        isRunning = true;

        MobiUtil.parallelExecuteAsyncTask(new ProgressDialogTask<Bundle>(getActivity(), "게시글 수정 중입니다.") {
            @Override
            protected Bundle doInBackground(Object... params) {
                // 일반 게시판	// 커뮤니티
                if (!TextUtils.isEmpty(bcode)) {
                    BoardDB db = new BoardDB(getContext());
                    // The general board edit sends the board code and the post idx as a string.
                    // The last argument is null.
                    return db.modifyBoard(bcode, boardData.idx + "", subject.getText() + "", contents.getText() + "", null);

                } else {
                    // The coupon share edit sends idx, subject, coupon and contents. The type is
                    // not sent, so editing cannot change it.
                    String idx = boardData.idx + "";

                    String subject = BoardWriteFragment.this.subject.getText() + "";
                    String coupon = BoardWriteFragment.this.coupon.getText() + "";
                    String contents = BoardWriteFragment.this.contents.getText() + "";

                    // 갱신
                    boardData.subject = subject;
                    boardData.coupon = coupon;
                    boardData.contents = contents;

                    return new BoardDB(getContext()).modifyCouponShare(idx, subject, coupon, contents);
                }
            }

            @Override
            protected void onPostExecute(Bundle bundle) {
                isRunning = false;
                super.onPostExecute(bundle);
                if (!MobiUtil.canPostExecute(getActivity()))
                    return;

                ResponseHelper.with(getRootActivity())
                        .failed(1, "게시물을 수정하는 중 오류가 발생했습니다.\n잠시 후에 다시 시도해주세요.")
                        .completed(new ResponseHelper.OnSuccessedListener() {
                            @Override
                            public void onSuccessed(Context context, int code, Bundle bundle) {
                                // Closes two fragments, then opens the detail for the same idx and
                                // board code. On the coupon share board that board code is null.
                                BoardActivity.closeFragment(getRootActivity());
                                BoardActivity.closeFragment(getRootActivity());
                                BoardActivity.showDetail(getRootActivity(), boardData.idx + "", bcode);
                            }
                        }).execute(bundle);
            }

        });
    }


    /**
     * Get mode hides the coupon field and give mode shows it. Exactly one of the two toggles is
     * left checked either way.
     */
    private void setType(boolean isGet) {
        if (isGet) {
            findViewById(R.id.coupon).setVisibility(View.GONE);
            ((ToggleButton) findViewById(R.id.typeGetToggle)).setChecked(true);
            ((ToggleButton) findViewById(R.id.typeGiveToggle)).setChecked(false);
        } else {
            findViewById(R.id.coupon).setVisibility(View.VISIBLE);
            ((ToggleButton) findViewById(R.id.typeGiveToggle)).setChecked(true);
            ((ToggleButton) findViewById(R.id.typeGetToggle)).setChecked(false);
        }
    }


}
