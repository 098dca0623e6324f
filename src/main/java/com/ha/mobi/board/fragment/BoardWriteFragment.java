/*
 * Provides the screen for writing a new board post or editing an existing one, with two back ends
 * chosen by whether a board code was given. With a code, posts go through BoardDB.writeBoard or
 * modifyBoard and the returned Bundle is handed to DBBundleExecutor. Without one, a coupon-share
 * post goes through writeCouponShare or modifyCouponShare and succeeds when the returned string
 * contains "true". onCreateView inflates the layout, and init wires the toggles, fields and
 * buttons, then either fills the fields for editing or, for an admin, loads a manager list into a
 * spinner whose selection replaces the poster nickname. A tap on apply hides the keypad, runs
 * isWriteable, and starts one background task guarded by the shared isRunning flag, which each
 * task clears in its onPostExecute.
 */
package com.ha.mobi.board.fragment;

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
import android.widget.Toast;
import android.widget.ToggleButton;

import com.ha.mobi.MobiApplication;
import com.ha.mobi.R;
import com.ha.mobi.board.activity.BoardMainActivity;
import com.ha.mobi.board.util.BoardUtil;
import com.ha.mobi.board.util.ProgressDialogTask;
import com.ha.mobi.data.BoardData;
import com.ha.mobi.data.ManagerData;
import com.ha.mobi.db.BoardDB;
import com.ha.mobi.db.PublicDB;
import com.ha.mobi.util.DBBundleExecutor;
import com.ha.mobi.util.MobiUtil;

import java.util.ArrayList;
import java.util.regex.PatternSyntaxException;

/**
 * Acts as the click listener for both type toggles and both buttons, and onClick dispatches by
 * view id.
 */
public class BoardWriteFragment extends FragmentTemplete implements View.OnClickListener {

    private static final String TAG = "BoardWriteFragment";

    /**
     * Root view set in onCreateView; every findViewById in this class goes through it, so init,
     * setType and the tasks all need onCreateView to have run first.
     */
    private View mView;

    private EditText coupon;
    private EditText contents;
    private EditText subject;
    private ImageButton applyButton;
    private ImageButton cancelButton;

    /**
     * True only when the post given to the constructor has a nonzero idx; it makes apply call
     * modifyBbs instead of writeBbs and makes init fill the fields from boardData.
     */
    private boolean isModify = false;
    /**
     * Private copy of the post, so the coupon-share modify path can overwrite subject, coupon and
     * contents without touching the caller's object. The no-argument constructor leaves it as a
     * fresh BoardData.
     */
    private BoardData boardData = new BoardData();

    private static final String IMAGE_UPLOAD_URL = "http://appdata.example/pages/mobi_imageupload.php";

    /**
     * Board code; when non-empty, the generic board path is used and the type pane and coupon
     * field are hidden. It stays null with the no-argument and two-argument constructors.
     */
    private String bcode;

    /**
     * No-argument form, the one the framework uses when it re-creates a fragment; it leaves bcode
     * null, isModify false and boardData empty.
     */
    public BoardWriteFragment() {

    }

    public BoardWriteFragment(final BoardMainActivity activity, final BoardData boardData) {
        this(activity, boardData, null);
    }

    /**
     * Copies seven fields one by one into a new BoardData instead of keeping the argument, so
     * later edits stay local. Example: an idx of 0 keeps isModify false (a new post), while an idx
     * of 57 sets it true (editing post 57).
     */
    public BoardWriteFragment(final BoardMainActivity activity, final BoardData boardData, String bcode) {
        super(activity);
        this.bcode = bcode;
        this.boardData = new BoardData();
        this.boardData.idx = boardData.idx;
        this.boardData.subject = boardData.subject;
        this.boardData.contents = boardData.contents;
        this.boardData.nickname = boardData.nickname;
        this.boardData.coupon = boardData.coupon;
        this.boardData.type = boardData.type;
        this.boardData.userid = boardData.userid;
        if (boardData.idx != 0) {
            isModify = true;
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_board_write, container, false);
        // init must run after mView is assigned, because every view lookup goes through it.
        init();
        return mView;
    }

    // Html에서 Img 태그 삭제 메서드
    private String removeImgTag(final String html, final ArrayList<String> imgSrcList) {
        String front = null;
        String back = null;
        String result = html;
        for (int i = 0; i < imgSrcList.size(); i++) {
            int index = result.indexOf(imgSrcList.get(i));
            int start = -1;
            int end = -1;
            Log.e(TAG, "[removeImgTag] imgSrcList.get(i) : " + imgSrcList.get(i));

            if (result.length() > index) {
                front = result.substring(0, index);
            } else {
                front = null;
            }
            Log.e(TAG, "[removeImgTag][" + i + "] tempFront : " + front);
            if (front != null) {
                start = front.indexOf("<img");
            }

            if (html.length() > index) {
                back = result.substring(index);
            } else {
                back = null;
            }

            Log.e(TAG, "[removeImgTag][" + i + "]  tempBack: " + back);
            if (back != null) {
                end = back.indexOf(">") + front.length() + 1;
            }
            Log.e(TAG, "[removeImgTag][" + i + "] : " + result.substring(start, end));
            if (start != -1 && end != -1) {
                result = result.replace(result.substring(start, end), "");
            }
        }
        return result;
    }

    // 이미지의 모든 src 값 가져오기
    private ArrayList<String> findImgSrcListBySplit(final String original) {
        // Works in two passes: first it cuts the text at each "<img" and keeps what follows "src"
        // and then "=" inside the tag, then it takes the text between single quotes and drops any
        // query after "?". Example: a<img src='p.png?v=2'>b gives " src='p.png?v=2'", then
        // "'p.png?v=2'", then "p.png".
        String[] split_1 = splitWithoutError(original, "<img");
        ArrayList<String> tempList = new ArrayList<String>();

        String temp = null;
        if (split_1 != null) {
            Log.e(TAG, "[findImgSrcListBySplit] arr.length : " + split_1.length);
            // Piece 0 is the text before the first "<img", so the scan starts at 1.
            for (int i = 1; i < split_1.length; i++) {
                temp = null;
                Log.e(TAG, "[findImgSrcListBySplit] arr[" + i + "] : " + split_1[i]);

                // Only the part up to the first ">" belongs to the tag, so piece 0 of this split
                // is kept.
                String[] split_2 = splitWithoutError(split_1[i], ">");
                if (split_2 != null) {
                    temp = split_2[0];
                }
                Log.e(TAG, "[findImgSrcListBySplit] [" + i + "] temp : " + temp);

                if (!TextUtils.isEmpty(temp)) {
                    temp = subStringPattern(temp, "src", false);
                }

                if (!TextUtils.isEmpty(temp)) {
                    temp = subStringPattern(temp, "=", false);
                }

                if (!TextUtils.isEmpty(temp)) {
                    Log.e(TAG, "findImgSrcListBySplit temp[" + i + "] : " + temp);
                    tempList.add(temp);
                }
            }
        }

        String iTmp = null;
        ArrayList<String> srcList = new ArrayList<String>();
        for (int i = 0; i < tempList.size(); i++) {
            // Splitting "'p.png?v=2'" on the quote gives ["", "p.png?v=2"], because split drops
            // the trailing empty piece, so index 1 is the quoted value.
            String[] split = splitWithoutError(tempList.get(i), "\'");
            if (split != null && split.length > 1) {
                temp = split[1];
            }

            if (!TextUtils.isEmpty(temp)) {
                iTmp = subStringPattern(temp, "?", true);
                if (!TextUtils.isEmpty(iTmp)) {
                    temp = iTmp;
                }
            } else {
                split = splitWithoutError(tempList.get(i), "\"");
                if (split != null && split.length > 1) {
                    temp = split[1];
                }
                if (!TextUtils.isEmpty(temp)) {
                    iTmp = subStringPattern(temp, "?", true);
                }
                if (!TextUtils.isEmpty(iTmp)) {
                    temp = iTmp;
                }
            }
            if (!TextUtils.isEmpty(temp)) {
                srcList.add(temp);
            }
        }

        return srcList;
    }

    /**
     * Returns the text after the first occurrence of pattern, or the text before it when front is
     * true, and null when pattern is absent. It uses indexOf, so "?" is matched literally here.
     * Example: ("='a.png'", "=", false) gives "'a.png'", and ("a.png?v=1", "?", true) gives
     * "a.png".
     */
    private String subStringPattern(final String original, final String pattern, final boolean front) {
        String subString = null;
        int index = original.indexOf(pattern);

        if (index != -1) {
            int start = index + pattern.length();
            if (original.length() >= start) {
                if (front) {
                    subString = original.substring(0, index);
                } else {
                    subString = original.substring(start);
                }
                Log.e(TAG, "subString pattern : " + pattern);
                Log.e(TAG, "subString : " + subString);
            }
        }

        return subString;
    }

    /**
     * Returns null instead of an array when pattern does not occur or is not a valid regular
     * expression, since String.split treats pattern as a regex; every caller checks for null
     * before indexing.
     */
    private String[] splitWithoutError(final String original, final String pattern) {
        String[] result = null;
        String[] splitArr = null;

        if (!original.contains(pattern)) {
            Log.e(TAG, "[splitWithoutError] !original.contains(pattern)");
        } else {
            try {
                splitArr = original.split(pattern);
            } catch (PatternSyntaxException e) {
                e.printStackTrace();
            }

            if (splitArr != null) {
                Log.e(TAG, "[splitWithoutError] split_1.length : " + splitArr.length);
                result = splitArr;
            } else {
                Log.e(TAG, "[splitWithoutError] split_1==null");
            }
        }

        return result;
    }

    private void init() {
        if (boardData != null) { // 버튼 초기화
            ToggleButton btnTypeGet = (ToggleButton) mView.findViewById(R.id.typeGetToggle);
            btnTypeGet.setOnClickListener(this);
            ToggleButton btnTypeGive = (ToggleButton) mView.findViewById(R.id.typeGiveToggle);
            btnTypeGive.setOnClickListener(this);

            subject = (EditText) mView.findViewById(R.id.subject);
            // setFilters replaces every filter on the field, so admins get only this 999-character
            // cap on the subject.
            if (MobiApplication.ADMIN) {
                InputFilter[] FilterArray = new InputFilter[1];
                FilterArray[0] = new InputFilter.LengthFilter(999);
                subject.setFilters(FilterArray);
            }
            coupon = (EditText) mView.findViewById(R.id.coupon);
            contents = (EditText) mView.findViewById(R.id.contents);

            applyButton = (ImageButton) mView.findViewById(R.id.applyButton);
            applyButton.setOnClickListener(this);
            cancelButton = (ImageButton) mView.findViewById(R.id.cancelButton);
            cancelButton.setOnClickListener(this);
            // Type 2 means give, which shows the coupon field; any other value, including 0 for a
            // new post, starts on get.
            if (boardData.type == 2) {
                setType(false);
            } else {
                setType(true);
            }

            // The generic board path carries no type or coupon, so both are hidden and the subject
            // hint is replaced.
            if (!TextUtils.isEmpty(bcode)) {
                mView.findViewById(R.id.typePane).setVisibility(View.GONE);
                mView.findViewById(R.id.coupon).setVisibility(View.GONE);
                subject.setHint("제목을 입력해주세요.");
            }

            // The selector starts hidden, and only initAdminSelector shows it, after a non-empty
            // manager list arrives; editing never reaches that call, so it never offers the
            // selector.
            mView.findViewById(R.id.adminSelector).setVisibility(View.GONE);
            if (isModify) { // 수정 시
                initModify();
            } else if (MobiApplication.ADMIN) { // 관리자일 때
                initAdminSelector();
            } else { // 일반적으로 글쓰기 시
                mView.findViewById(R.id.adminSelector).setVisibility(View.GONE);
            }
            MobiUtil.setTouchEffect(applyButton);
            MobiUtil.setTouchEffect(cancelButton);
        }
    }

    /**
     * Set only by initAdminSelector after a non-empty list loads; both write tasks check them for
     * null and otherwise fall back to MobiApplication.USER_NICK.
     */
    Spinner adminSpinner;
    ArrayAdapter<ManagerData> adminAdapter;
    ArrayList<ManagerData> adminList;

    /**
     * Loads managers from PublicDB on a background thread, then builds the adapter and shows the
     * spinner on the main thread.
     */
    private void initAdminSelector() {
        MobiUtil.parallelExecuteAsyncTask(new AsyncTask<Void, Void, ArrayList<ManagerData>>() {
            @Override
            protected ArrayList<ManagerData> doInBackground(Void... voids) {
                PublicDB db = new PublicDB(getContext());
                ArrayList<ManagerData> adminList = db.getManagerList();
                return adminList;
            }

            @Override
            protected void onPostExecute(ArrayList<ManagerData> managerLists) {
                // An empty list returns here, which leaves the spinner hidden and adminAdapter and
                // adminSpinner null, so posts go out under the user's own nickname.
                if (managerLists.size() == 0) {
                    return;
                }

                adminSpinner = (Spinner) mView.findViewById(R.id.adminSelector);
                adminSpinner.setVisibility(View.VISIBLE);
                // Both the closed view and the drop-down rows are inflated through MobiUtil's
                // theme context when no view is recycled, and each shows the ManagerData title in
                // android.R.id.text1.
                adminAdapter = new ArrayAdapter<ManagerData>(getActivity(), R.layout.item_spinner) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        if (convertView == null) {
                            Context themeContext = MobiUtil.getAndroidThemeContext(getContext());
                            LayoutInflater inflater = (LayoutInflater) themeContext
                                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            convertView = inflater.inflate(R.layout.item_spinner, null);
                        }
                        TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
                        tv.setText(getItem(position).title);
                        return convertView;
                    }

                    @Override
                    public View getDropDownView(int position, View convertView, ViewGroup parent) {
                        if (convertView == null) {
                            Context themeContext = MobiUtil.getAndroidThemeContext(getContext());
                            LayoutInflater inflater = (LayoutInflater) themeContext
                                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            convertView = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, null);
                        }
                        TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
                        tv.setText(getItem(position).title);
                        return convertView;
                    }
                };
                adminAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                adminSpinner.setAdapter(adminAdapter);
                // Items are added after setAdapter, and notifyDataSetChanged refreshes the
                // spinner; until the admin picks another entry, the spinner's default position 0
                // selects the first manager.
                for (int i = 0; i < managerLists.size(); i++) {
                    adminAdapter.add(managerLists.get(i));
                }
                adminAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 글수정 초기화.
     */
    private void initModify() {
        // Fills all three fields from the copied post and sets the toggles from its type, then
        // hides the type pane; neither modify call sends a type, so an edit keeps the post's
        // original type.
        EditText subjectText = (EditText) mView.findViewById(R.id.subject);
        subjectText.setText(boardData.subject);
        EditText couponText = (EditText) mView.findViewById(R.id.coupon);
        couponText.setText(boardData.coupon);
        EditText contentsText = (EditText) mView.findViewById(R.id.contents);
        contentsText.setText(boardData.contents);

        if (boardData.type == 2) {
            setType(false);
        } else {
            setType(true);
        }
        mView.findViewById(R.id.typePane).setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // A ToggleButton flips its own checked state before onClick runs, so setType re-asserts
        // both toggles; tapping the already checked one leaves it checked instead of leaving none
        // checked.
        switch (v.getId()) {
            case R.id.typeGetToggle:
                setType(true);
                break;
            case R.id.typeGiveToggle:
                setType(false);
                break;
            case R.id.applyButton:
                if (isModify) {
                    modifyBbs();
                } else {
                    writeBbs();
                }
                break;
            case R.id.cancelButton:
                // Cancel only closes this fragment; nothing is sent.
                getMainActivity().closeCurrentFragment();
                break;
        }
    }

    /**
     * Checks, in order, the subject, subject ban words, the coupon (give type only), the contents
     * and contents ban words. It shows one dialog for the first failure and returns false; true
     * means every check passed.
     */
    private boolean isWriteable() { // 작성 가능 체크
        // All whitespace is removed, not just trimmed, so a subject of only spaces and newlines
        // counts as empty and ban words match across spaces. Example: "b a d" becomes "bad" and
        // matches a banned "bad".
        String subjectStr = ("" + subject.getText()).replaceAll("\\s", "");
        if (subjectStr.equals("")) {
            MobiUtil.showDialog(getActivity(), getString(R.string.msg_require_subject));
            return false;
        }

        if (MobiApplication.BAN_WORD.size() > 0) {
            for (int i = 0; i < MobiApplication.BAN_WORD.size(); i++) {
                if (subjectStr.contains(MobiApplication.BAN_WORD.get(i))) {
                    String msg = "";
                    try {
                        // BAN_WORD_MSG is used as a format string with the matched word; if
                        // formatting throws, msg stays empty and the raw template is shown
                        // instead.
                        msg = String.format(MobiApplication.BAN_WORD_MSG, MobiApplication.BAN_WORD.get(i));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (msg.equals("")) {
                        msg = MobiApplication.BAN_WORD_MSG;
                    }
                    MobiUtil.showDialog(getActivity(), msg);
                    return false;
                }
            }
        }

        ToggleButton btnTypeGive = (ToggleButton) mView.findViewById(R.id.typeGiveToggle);
        // The coupon is required only for the give type, and it is only trimmed at the ends,
        // unlike the subject and contents.
        if (btnTypeGive.isChecked()) {
            String couponStr = "" + coupon.getText();
            if (couponStr.trim().equals("")) {
                MobiUtil.showDialog(getActivity(), getString(R.string.msg_require_coupon));
                return false;
            }
        }

        // Same whitespace stripping and ban-word check as the subject, applied to the contents.
        String contentsStr = ("" + contents.getText()).replaceAll("\\s", "");
        if (contentsStr.equals("")) {
            MobiUtil.showDialog(getActivity(), getString(R.string.msg_require_contents));
            return false;
        }

        if (MobiApplication.BAN_WORD.size() > 0) {
            for (int i = 0; i < MobiApplication.BAN_WORD.size(); i++) {
                if (contentsStr.contains(MobiApplication.BAN_WORD.get(i))) {
                    String msg = "";
                    try {
                        msg = String.format(MobiApplication.BAN_WORD_MSG, MobiApplication.BAN_WORD.get(i));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (msg.equals("")) {
                        msg = MobiApplication.BAN_WORD_MSG;
                    }
                    MobiUtil.showDialog(getActivity(), msg);
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * 이미지 업로드 시 필요한 다이얼로그.
     */
    private ProgressDialog getImageUploadProgressDialog() {
        ProgressDialog progressDialog;
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        Drawable customProgressBarDrawable =
                ContextCompat.getDrawable(getContext(), R.drawable.mobi_progress);
        progressDialog.setProgressDrawable(customProgressBarDrawable);
        return progressDialog;
    }

    /**
     * Shared guard against a second submission while a task runs; every path that sets it clears
     * it again in its own task's onPostExecute.
     */
    boolean isRunning = false;

    /**
     * Validates the input and then posts through one of two back ends; a tap while isRunning is
     * set does nothing.
     */
    private void writeBbs() { // 글 쓰기
        hideKeypad();
        if (isWriteable()) {
            // With a board code, the post goes to writeBoard, and the flag is raised before the
            // task starts, so a second tap returns at the check just below.
            if (!TextUtils.isEmpty(bcode)) {
                if (isRunning) {
                    return;
                }
                isRunning = true;
                MobiUtil.parallelExecuteAsyncTask(new ProgressDialogTask<Bundle>(getActivity(), "게시글 등록 중입니다.") {
                    @Override
                    protected Bundle doInBackground(Void... strings) {
                        BoardDB db = new BoardDB(getContext());

                        String userNick = MobiApplication.USER_NICK;

                        // For an admin with a loaded manager list, the post is made under the
                        // selected manager's usernick instead of the user's own nickname.
                        if (MobiApplication.ADMIN && adminAdapter != null && adminSpinner != null) {
                            ManagerData d = adminAdapter.getItem(adminSpinner.getSelectedItemPosition());
                            Log.d("write", "user : " + d.title);
                            userNick = d.usernick;
                        }

                        return db.writeBoard(userNick, bcode, "" + subject.getText(), "" + contents.getText(), null);
                    }

                    @Override
                    protected void onPostExecute(Bundle bundle) {
                        // The flag is cleared before the activity check, so a screen that has gone
                        // away does not leave it set.
                        isRunning = false;
                        super.onPostExecute(bundle);
                        if (!MobiUtil.canPostExecute(getActivity())) {
                            return;
                        }

                        // DBBundleExecutor is given the failure text and a success callback; on
                        // success the board for bcode is shown.
                        DBBundleExecutor.with(getActivity())
                                .failedMsg("게시물을 등록하는 중 오류가 발생했습니다.\n잠시 후에 다시 시도해주세요.")
                                .execute(bundle, new DBBundleExecutor.OnSuccessedListener() {
                                    @Override
                                    public void onSuccessed(Context context, Bundle result) {
                                        getMainActivity().showBoardFragment(bcode);
                                    }
                                });
                    }
                });
                return;
            }

            // Coupon-share path; here the flag is raised in onPreExecute, before the background
            // work begins.
            if (isRunning) {
                return;
            }
            MobiUtil.parallelExecuteAsyncTask(new ProgressDialogTask<String>(getActivity(), "게시글 등록 중입니다.") {
                @Override
                protected void onPreExecute() {
                    isRunning = true;
                    super.onPreExecute();
                }

                @Override
                protected String doInBackground(Void... params) {
                    String usernick = MobiApplication.USER_NICK;

                    String subjectStr = "" + subject.getText();
                    String type = "";
                    ToggleButton btnTypeGet = (ToggleButton) mView.findViewById(R.id.typeGetToggle);
                    ToggleButton btnTypeGive = (ToggleButton) mView.findViewById(R.id.typeGiveToggle);
                    // Type is sent as "1" for get and "2" for give, the same codes init reads from
                    // boardData.type; setType always leaves one toggle checked, so one of the two
                    // codes is chosen.
                    if (btnTypeGet.isChecked()) {
                        type = "1";
                    } else if (btnTypeGive.isChecked()) {
                        type = "2";
                    }
                    String couponStr = "" + coupon.getText();
                    String contentsStr = "" + contents.getText();
                    String gcmId = MobiApplication.GCM_ID;

                    if (MobiApplication.ADMIN && adminAdapter != null && adminSpinner != null) {
                        ManagerData d = adminAdapter.getItem(adminSpinner.getSelectedItemPosition());
                        usernick = d.usernick;
                    }
                    String result = new BoardDB(getContext()).writeCouponShare(usernick, subjectStr, type, couponStr, contentsStr, gcmId);
                    return result;
                }

                @Override
                protected void onPostExecute(String result) {
                    isRunning = false;
                    super.onPostExecute(result);
                    if (!MobiUtil.canPostExecute(getActivity())) {
                        return;
                    }
                    // Success is any non-null reply containing "true"; anything else, including
                    // null, shows the connection dialog.
                    if (result != null && result.contains("true")) {
                        Toast.makeText(getContext(), "게시글이 등록되었습니다.", Toast.LENGTH_SHORT).show();
                        getMainActivity().showBoardFragment();
                    } else {
                        MobiUtil.showDialog(getActivity(), "서버 연결이 원활하지 않습니다.\n잠시 후에 다시 시도해주세요.");
                    }
                }
            });
        }
    }

    /**
     * Hides the keypad for each of the three fields in turn; both submit methods call it before
     * validation.
     */
    private void hideKeypad() {
        BoardUtil.hideKeypad(getActivity(), coupon);
        BoardUtil.hideKeypad(getActivity(), contents);
        BoardUtil.hideKeypad(getActivity(), subject);
    }

    /**
     * Validates the input, raises isRunning once for both back ends, and sends the edit for
     * boardData.idx.
     */
    private void modifyBbs() { // 글 수정
        hideKeypad();
        if (isWriteable()) {
            if (isRunning) {
                return;
            }
            isRunning = true;
            if (!TextUtils.isEmpty(bcode)) {
                // Like writing, modify uses the isRunning guard, so repeated taps send only one
                // request.
                MobiUtil.parallelExecuteAsyncTask(new ProgressDialogTask<Bundle>(getActivity(), "게시글 수정 중입니다.") {
                    @Override
                    protected Bundle doInBackground(Void... strings) {
                        BoardDB db = new BoardDB(getContext());
                        // Sends the board code and the post idx as a string, with the new subject
                        // and contents; no coupon or type is part of this path.
                        Bundle result = db.modifyBoard(bcode, String.valueOf(boardData.idx), "" + subject.getText(), "" + contents.getText(), null);
                        return result;
                    }

                    @Override
                    protected void onPostExecute(Bundle bundle) {
                        isRunning = false;
                        super.onPostExecute(bundle);
                        if (!MobiUtil.canPostExecute(getActivity())) {
                            return;
                        }
                        DBBundleExecutor.with(getActivity())
                                .failedMsg("게시물을 수정하는 중 오류가 발생했습니다.\n잠시 후에 다시 시도해주세요.")
                                .execute(bundle, new DBBundleExecutor.OnSuccessedListener() {
                                    @Override
                                    public void onSuccessed(Context context, Bundle result) {
                                        // Closing twice removes this fragment and then the one
                                        // beneath it, before the detail for the same idx is
                                        // reopened with the edited text.
                                        getMainActivity().closeCurrentFragment();
                                        getMainActivity().closeCurrentFragment();
                                        getMainActivity().showDetailFragmentByIdx(bcode, String.valueOf(boardData.idx));
                                    }
                                });
                    }
                });
                return;
            }

            MobiUtil.parallelExecuteAsyncTask(new ProgressDialogTask<String>(getActivity(), "게시글 수정 중입니다.") {
                @Override
                protected String doInBackground(Void... params) {

                    // The field values are stored into the local boardData copy before sending, so
                    // the BoardGetTask below works from the copy's idx and the copy holds the new
                    // text.
                    String idx = String.valueOf(boardData.idx);
                    String subjectStr = "" + subject.getText();
                    String couponStr = "" + coupon.getText();
                    String contentsStr = "" + contents.getText();

                    boardData.subject = subjectStr;
                    boardData.coupon = couponStr;
                    boardData.contents = contentsStr;

                    String result = new BoardDB(getContext()).modifyCouponShare(idx, subjectStr, couponStr, contentsStr);
                    return result;
                }

                @Override
                protected void onPostExecute(String result) {
                    isRunning = false;
                    super.onPostExecute(result);
                    if (!MobiUtil.canPostExecute(getActivity())) {
                        return;
                    }
                    if (result != null && result.contains("true")) {
                        Toast.makeText(getContext(), "게시글이 수정되었습니다.", Toast.LENGTH_SHORT).show();
                        // Closes two fragments, then BoardGetTask loads post boardData.idx afresh
                        // through the activity.
                        getMainActivity().closeCurrentFragment();
                        getMainActivity().closeCurrentFragment();
                        BoardMainActivity.BoardGetTask task = getMainActivity().new BoardGetTask(getMainActivity(), boardData.idx);
                        task.execute();
                    } else {
                        MobiUtil.showDialog(getActivity(), "서버 연결이 원활하지 않습니다.\n잠시 후에 다시 시도해주세요.");
                    }
                }
            });
        }
    }

    /**
     * Shows the coupon field only for give and checks exactly one toggle while unchecking the
     * other; isWriteable reads the give toggle to decide whether a coupon is required.
     */
    private void setType(final boolean isGetType) {
        if (isGetType) {
            mView.findViewById(R.id.coupon).setVisibility(View.GONE);
            ToggleButton btnTypeGet = (ToggleButton) mView.findViewById(R.id.typeGetToggle);
            btnTypeGet.setChecked(true);
            ToggleButton btnTypeGive = (ToggleButton) mView.findViewById(R.id.typeGiveToggle);
            btnTypeGive.setChecked(false);
        } else {
            mView.findViewById(R.id.coupon).setVisibility(View.VISIBLE);
            ToggleButton btnTypeGive = (ToggleButton) mView.findViewById(R.id.typeGiveToggle);
            btnTypeGive.setChecked(true);
            ToggleButton btnTypeGet = (ToggleButton) mView.findViewById(R.id.typeGetToggle);
            btnTypeGet.setChecked(false);
        }
    }

}
