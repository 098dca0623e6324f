/*
 * Shows a single board post with its reply thread, and lets the user write, edit, delete and
 * approve replies and edit or delete the post itself. Each server operation takes one of two
 * paths, chosen by whether bcode is empty. With an empty bcode it uses BoardDB calls whose string
 * result counts as success when it contains "true". With a bcode it uses CommentDB or BoardDB
 * calls that return a DBResultData carrying result, msg and data. replyDataList is the one list
 * behind ListAdapterReply: ReplyLoadTask refills it, modify mode removes one entry, reply-of-reply
 * mode filters it, and clearReplyPane returns the input area to plain writing. init must build the
 * views and adapter before onResume calls loadReply.
 */
package com.ha.mobi.board.fragment;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ha.mobi.ChattingActivity;
import com.ha.mobi.MobiApplication;
import com.ha.mobi.R;
import com.ha.mobi.board.activity.BoardMainActivity;
import com.ha.mobi.board.adapter.ListAdapterReply;
import com.ha.mobi.board.util.BoardUtil;
import com.ha.mobi.board.util.ProgressDialogTask;
import com.ha.mobi.data.BannerData;
import com.ha.mobi.data.BoardData;
import com.ha.mobi.data.CommentData;
import com.ha.mobi.data.DBResultData;
import com.ha.mobi.data.ManagerData;
import com.ha.mobi.db.BannerDB;
import com.ha.mobi.db.BoardDB;
import com.ha.mobi.db.CommentDB;
import com.ha.mobi.db.PublicDB;
import com.ha.mobi.db.PushDB;
import com.ha.mobi.dialog.ConfirmListener;
import com.ha.mobi.dialog.CopyDialog;
import com.ha.mobi.dialog.PoliceDialog;
import com.ha.mobi.util.BannerLoadTask;
import com.ha.mobi.util.CheckFunctionTask;
import com.ha.mobi.util.MobiUtil;
import com.ha.mobi.util.TextUtil;
import com.ha.mobi.util.ViewUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.Date;

/**
 * Fragment for a post's detail screen. It is its own click listener for the post buttons and for
 * the reply-row buttons handed to the adapter. It is also the ConfirmListener that receives
 * confirm-dialog answers in onOk.
 */
public class BoardDetailFragment extends FragmentTemplete implements View.OnClickListener, ConfirmListener, AdapterView.OnItemLongClickListener {

    private static final String TAG = "BoardDetailFragment";
    /**
     * Request codes passed to MobiUtil.showConfirm; onOk switches on them to pick approve, reply
     * delete or post delete.
     */
    private final int REQUEST_REPLY_APPROVE = 0;
    private final int REQUEST_REPLY_DELETE = 1;
    private final int REQUEST_BBS_DELETE = 2;

    /** 게시물 정보 **/
    private BoardData boardData;
    /** 리플 정보 **/
    private ArrayList<CommentData> replyDataList = new ArrayList<CommentData>();
    /** 리플 리스트 어댑터 **/
    private ListAdapterReply replyListAdapter;
    /** 리플 리스트 **/
    private ListView replyListView;
    /** 리플 작성 버튼 **/
    private ImageButton replyApplyButton;
    /** 취소 버튼 **/
    private ImageButton cancelButton;
    /** 복사 버튼 **/
    private ImageButton copyButton;
    /** 게임 배너 **/
    private ImageView banner;
    /** 생성 View **/
    private View mView;
    /** 리플 작성 EditText **/
    private EditText replyContentsEdit;
    /** 잠금 선택 CheckBox **/
    private CheckBox lockCheckBox;
    /** 신고 버튼 **/
    private Button policeButton;
    /** 리플에 리플 작성 위치 표시 **/
    private TextView replyOfReplyInfo;
    /** 수정 모드시 기존 리플 내용 임시 저장 용 **/
    private CommentData modifyTempReplyData;
    /** 리플에 리플 작성 데이터 **/
    private CommentData replyOfReplyData;
    /** 리스트 지연 갱신용 핸들러 **/
    private Handler handler = new Handler();
    /** 반복 작업 예외처리 플래그 **/
    private boolean isRunning = false;

    /**
     * The most recent reply load. A new task is made on each loadReply, and onPause cancels
     * whichever one is current.
     */
    private ReplyLoadTask replyLoadTask;

    /**
     * Pulling this view down calls loadReply; ReplyLoadTask.onPostExecute ends the refresh
     * indicator and scrolls back to the top.
     */
    private PullToRefreshScrollView scrollView;

    /**
     * Empty or null selects the coupon-share path for every server call. Otherwise the value goes
     * with comment, delete and chatting requests and into the push deep link.
     */
    private String bcode;
    /** 내 게시물 여부 **/
    private boolean isMyBbs = false;

    /**
     * Manager choices for admins; adminAdapter and adminSpinner stay null unless initAdminSelector
     * finds at least one manager. When both are set, writes are posted under the selected
     * manager's usernick instead of the user's own nickname.
     */
    ArrayAdapter<ManagerData> adminAdapter;
    ArrayList<ManagerData> adminList;
    Spinner adminSpinner;

    /**
     * With no post data, boardData stays null and init skips all view setup.
     */
    public BoardDetailFragment() {

    }

    public BoardDetailFragment(BoardMainActivity activity, BoardData boardData) {
        super(activity);
        this.boardData = boardData;
    }

    /**
     * Passing a non-empty bcode switches every server call in this fragment to the bcode board
     * path.
     */
    public BoardDetailFragment(BoardMainActivity activity, BoardData boardData, String bcode) {
        super(activity);
        this.boardData = boardData;
        this.bcode = bcode;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // init reads every view through mView, so the layout must be inflated and stored before
        // init runs.
        mView = inflater.inflate(R.layout.fragment_board_detail, container, false);
        init();
        return mView;
    }

    /** 뷰 초기화 **/
    @SuppressLint("NewApi")
    private void init() {
        // All view wiring, banner and reply setup depends on boardData. Without it the inflated
        // layout is returned as is.
        if (boardData != null) {
            // setTextIsSelectable exists only from API 11, hence the version check and the NewApi
            // suppression.
            if (Build.VERSION.SDK_INT >= 11) {
                TextView contents = (TextView) mView.findViewById(R.id.contents);
                contents.setTextIsSelectable(true);
            }
            lockCheckBox = (CheckBox) mView.findViewById(R.id.lockCheckBox);
            replyContentsEdit = (EditText) mView.findViewById(R.id.replyContents);
            replyApplyButton = (ImageButton) mView.findViewById(R.id.replyApplyButton);
            replyApplyButton.setOnClickListener(this);
            ImageButton listButton = (ImageButton) mView.findViewById(R.id.listButton);
            listButton.setOnClickListener(this);
            copyButton = (ImageButton) mView.findViewById(R.id.copyButton);
            copyButton.setOnClickListener(this);
            ImageButton modifyButton = (ImageButton) mView.findViewById(R.id.modifyButton);
            modifyButton.setOnClickListener(this);
            ImageButton deleteButton = (ImageButton) mView.findViewById(R.id.deleteButton);
            deleteButton.setOnClickListener(this);
            cancelButton = (ImageButton) mView.findViewById(R.id.replyCancelButton);
            cancelButton.setOnClickListener(this);
            replyOfReplyInfo = (TextView) mView.findViewById(R.id.replyOfReplyInfo);
            // Starts with no reply-of-reply target shown; changeReplyOfReplyWriteMode fills this
            // label and clearReplyPane empties it again.
            replyOfReplyInfo.setText("");
            LinearLayout replyTopButton = (LinearLayout) mView.findViewById(R.id.replyTopButton);
            replyTopButton.setOnClickListener(this);
            scrollView = (PullToRefreshScrollView) mView.findViewById(R.id.scrollView);
            scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
                @Override
                public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                    loadReply();
                }
            });
            policeButton = (Button) mView.findViewById(R.id.policeButton);
            policeButton.setOnClickListener(this);
            // Hidden until the background check below reports that the chatting function is
            // enabled.
            mView.findViewById(R.id.chattingButton).setVisibility(View.GONE);
            // Asks PublicDB off the main thread whether chatting is enabled. The button is
            // revealed only after the answer arrives.
            MobiUtil.parallelExecuteAsyncTask(new AsyncTask<Void, Void, DBResultData>() {
                @Override
                protected DBResultData doInBackground(Void... params) {
                    return new PublicDB(getContext()).isEnableFunction("chatting");
                }

                @Override
                protected void onPostExecute(DBResultData result) {
                    super.onPostExecute(result);
                    // On a false result nothing changes, so the button stays GONE from the earlier
                    // line.
                    if (result.result) {
                        // Chatting is offered only for a post written by someone else, not by an
                        // admin, and whose author has auth set.
                        if (!boardData.userid.equals(MobiApplication.USER_ID) && !boardData.admin && boardData.auth) {
                            mView.findViewById(R.id.chattingButton).setVisibility(View.VISIBLE);
                            mView.findViewById(R.id.chattingButton).setOnClickListener(BoardDetailFragment.this);
                        }
                        else {
                            mView.findViewById(R.id.chattingButton).setVisibility(View.GONE);
                        }
                    }
                }
            });
            MobiUtil.setTouchEffect(replyApplyButton);
            MobiUtil.setTouchEffect(listButton);
            MobiUtil.setTouchEffect(copyButton);
            MobiUtil.setTouchEffect(modifyButton);
            MobiUtil.setTouchEffect(deleteButton);
            MobiUtil.setTouchEffect(cancelButton);
            MobiUtil.setTouchEffect(policeButton);
            MobiUtil.setTouchEffect(mView.findViewById(R.id.chattingButton));
            // Order matters: initBbs uses policeButton and copyButton assigned above, and
            // initReplyList creates the adapter that loadReply in onResume needs.
            initBanner();
            initBbs();
            initReplyList();
            // The admin selector starts hidden in every case; only initAdminSelector shows it, and
            // only after a non-empty manager list arrives.
            mView.findViewById(R.id.adminSelector).setVisibility(View.GONE);
            if (MobiApplication.ADMIN) {
                initAdminSelector();
            }
            else {
                mView.findViewById(R.id.adminSelector).setVisibility(View.GONE);
            }
        }
    }

    /** 배너 초기화 **/
    private void initBanner() {
        banner = (ImageView) mView.findViewById(R.id.gameBanner);
        // The two overrides store and read the banner JSON in MobiApplication.ShareBannerJson,
        // giving BannerLoadTask a place in the application object to keep it between loads.
        new BannerLoadTask(getContext(), "mobi_bbs_coupon_share_banner") {
            @Override
            public void setBannerJson(String bannerDataListJson) {
                MobiApplication.ShareBannerJson = bannerDataListJson;
            }

            @Override
            public String getBannerJson() {
                return MobiApplication.ShareBannerJson;
            }
        }.load(new BannerLoadTask.OnBannerLoadListener() {
            @Override
            public void onLoadFailed() {
                // With no banner data the image view is removed from the layout instead of staying
                // as an empty box.
                banner.setVisibility(View.GONE);
            }

            @Override
            public void onLoadCompleted(final BannerData bannerData) {
                // Guards against a detached or finishing context before starting a Glide request,
                // since the callback may arrive after the screen is gone.
                if (MobiUtil.canPostExecute(getContext())) {
                    Glide.with(getContext()).load("http://appdata.example/" + bannerData.img_url).listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            // Hides the banner when the image fails. Returning false lets Glide
                            // continue its normal failure handling on the target.
                            banner.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache,
                                boolean isFirstResource) {
                            // The banner becomes clickable only when an event URL is present;
                            // otherwise the image is display-only.
                            if (!TextUtils.isEmpty(bannerData.event_url)) {
                                banner.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Log.d(TAG, "banner click url : " + bannerData.event_url);
                                        // The click goes through CheckFunctionTask under the
                                        // "share_banner" key, which runs the Runnable to open the
                                        // URL and record the click.
                                        CheckFunctionTask.getInstance(getActivity()).ready("share_banner", new CheckFunctionTask.SimpleExecuteDBResultData(getActivity(), new Runnable() {
                                            @Override
                                            public void run() {
                                                MobiUtil.openUrl(getContext(), bannerData.event_url);
                                                // The click is recorded with BannerDB on a
                                                // background thread after the URL is opened, so the
                                                // network call does not block the UI.
                                                new AsyncTask<Void, Void, Void>() {
                                                    @Override
                                                    protected Void doInBackground(Void... params) {
                                                        new BannerDB(getContext()).clickBanner(bannerData.idx, "mobi_bbs_coupon_share_banner");
                                                        return null;
                                                    }
                                                }.execute();
                                            }
                                        })).start();
                                    }
                                });
                            }
                            // Returning false lets Glide still place the loaded drawable into the
                            // banner view.
                            return false;
                        }
                    }).into(banner);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onresume");
        // An "idx" extra on the parent activity's intent is removed when this detail screen
        // resumes, so the parent intent no longer carries it afterwards.
        if (getActivity().getParent().getIntent().getStringExtra("idx") != null) {
            Log.d(TAG, "onresume : this.getActivity().getParent().getIntent().removeExtra(idx)");
            getActivity().getParent().getIntent().removeExtra("idx");
        }
        // Each resume reloads the replies, which also resets the reply input area through
        // clearReplyPane.
        loadReply();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the in-flight load so its onPostExecute does not touch views while the fragment is
        // paused.
        replyLoadTask.cancel(true);
    }

    /** 쿠폰 보여주는 영역 탭 통제 **/
    private void showCouponPane(boolean show) {
        View couponPane = mView.findViewById(R.id.couponPane);
        if (show)
            couponPane.setVisibility(View.VISIBLE);
        else
            couponPane.setVisibility(View.GONE);
        if (TextUtils.isEmpty(boardData.coupon))
            couponPane.setVisibility(View.GONE);
    }

    /** 쿠폰 번호 보여주기 **/
    @SuppressLint("NewApi")
    private void showCouponNumber(boolean show) {
        TextView coupon = (TextView) mView.findViewById(R.id.coupon);
        // The text-selection check here uses a strict greater-than, unlike init.
        if (Build.VERSION.SDK_INT > 11) {
            coupon.setTextIsSelectable(true);
        }
        if (show)
            coupon.setText(boardData.coupon);
        else {
            if (boardData.type == 0) {
                coupon.setText(getString(R.string.trade_complete));
            }
            else {
                coupon.setText(getString(R.string.require_approve));
            }
        }
    }

    /** 복사 버튼 보여주기 **/
    private void showCopyButton(boolean show) {
        if (show)
            copyButton.setVisibility(View.VISIBLE);
        else
            copyButton.setVisibility(View.GONE);
    }

    /** 게시글 뷰 초기화 **/
    private void initBbs() {
        // Skipped while the activity is finishing, since approveReply can call this from an async
        // callback after the user has left.
        if (!getActivity().isFinishing()) {
            ImageView type = (ImageView) mView.findViewById(R.id.typeImage);
            // Both checks write the same icon view, so an admin post that also has auth ends up
            // with the admin icon.
            if (boardData.auth) {
                ImageView icon = (ImageView) mView.findViewById(R.id.authIcon);
                icon.setImageResource(R.drawable.auth_icon);
                mView.findViewById(R.id.authIcon).setVisibility(View.VISIBLE);
            }
            if (boardData.admin) {
                ImageView icon = (ImageView) mView.findViewById(R.id.authIcon);
                icon.setImageResource(R.drawable.sysop_icon01);
                mView.findViewById(R.id.authIcon).setVisibility(View.VISIBLE);
            }
            // Type 0 is a completed trade: coupon pane shown with status text, no copy button, no
            // edit pane. Type 1 is a request and hides the coupon pane. Type 2 is a give-away and
            // shows the pane with status text.
            switch (boardData.type) {
                case 0:// 완료
                    type.setImageResource(R.drawable.board_bt_finish);
                    showCouponPane(true);
                    showCopyButton(false);
                    showCouponNumber(false);
                    showBbsEditPane(false);
                    break;
                case 1:// 구해요
                    type.setImageResource(R.drawable.board_bt_seek);
                    showCouponPane(false);
                    break;
                case 2:// 나눔
                    type.setImageResource(R.drawable.board_bt_give);
                    showCouponPane(true);
                    showCopyButton(false);
                    showCouponNumber(false);
                    break;
            }
            // On a bcode board there is no trade type, so the type badge and every coupon control
            // are hidden, whatever the switch chose.
            if (!TextUtils.isEmpty(bcode)) {
                type.setVisibility(View.GONE);
                showCouponPane(false);
                showCopyButton(false);
                showCouponNumber(false);
            }
            // Runs after the bcode override, so an admin post shows the launcher icon as its badge
            // even on a bcode board.
            if (boardData.admin) {
                type.setVisibility(View.VISIBLE);
                type.setImageResource(R.drawable.ic_launcher);
            }
            TextView subject = (TextView) mView.findViewById(R.id.subject);
            subject.setText(MobiUtil.fromHtml(boardData.subject));
            Log.d(TAG, "DAte :Date datedatedate : " + boardData.regDate);
            TextView regDate = (TextView) mView.findViewById(R.id.regDate);
            // Parses regDate as "yyyy-MM-dd HH:mm:ss" and re-formats it as "yyyy.MM.dd HH:mm". If
            // the result is empty, the label keeps its layout text.
            Date date = TextUtil.toDate(boardData.regDate, "yyyy-MM-dd HH:mm:ss");
            String stringRegDate = TextUtil.parseDateToString(date, "yyyy.MM.dd HH:mm");
            if (!TextUtils.isEmpty(stringRegDate))
                regDate.setText(stringRegDate);
            TextView nickname = (TextView) mView.findViewById(R.id.nickname);
            nickname.setText(boardData.nickname);
            TextView contents = (TextView) mView.findViewById(R.id.contents);
            // ViewUtil renders the HTML body with embedded images and gets the TextView it will
            // draw into.
            contents.setText(ViewUtil.fromHtmlWithImage(getContext(), boardData.contents, contents));
            // Must follow the type rules above, since it re-shows the coupon number and edit pane
            // for the author or an admin.
            checkIsMyBbs();
            checkViewId();
        }
    }

    /** 게시물 편집 영역 통제 **/
    private void showBbsEditPane(boolean show) {
        if (show)
            mView.findViewById(R.id.bbsEditPane).setVisibility(View.VISIBLE);
        else
            mView.findViewById(R.id.bbsEditPane).setVisibility(View.GONE);
    }

    /** 내 글이면 수정/삭제 버튼 보여주기 **/
    private void checkIsMyBbs() {
        if (MobiApplication.USER_ID.equals(boardData.userid) || MobiApplication.ADMIN) {
            isMyBbs = true;
            if (boardData.type != 0) {
                showBbsEditPane(true);
            }
            else {
                showBbsEditPane(false);
            }
            if (boardData.type != 1) {
                showCouponPane(true);
                showCopyButton(false);
                showCouponNumber(true);
            }
            policeButton.setVisibility(View.GONE);
            if (MobiApplication.ADMIN) {
                policeButton.setVisibility(View.VISIBLE);
            }
        }
        else {
            showBbsEditPane(false);
            policeButton.setVisibility(View.VISIBLE);
        }
        if (boardData.admin) {
            policeButton.setVisibility(View.GONE);
        }
    }

    /** 게시물을 승인 받았으면 쿠폰을 보여줌 **/
    private void checkViewId() {
        if (MobiApplication.USER_ID.equals(boardData.viewId)) {
            showCouponNumber(true);
            showCopyButton(true);
        }
    }

    /** 리플 리스트 초기화 **/
    private void initReplyList() {
        // The fragment is passed as the click listener for each row's buttons, which carry their
        // list position as a tag. The last flag is true only on the coupon-share path.
        replyListAdapter = new ListAdapterReply(getActivity(), R.layout.item_reply, replyDataList, this, (TextUtils.isEmpty(bcode)));
        replyListView = (ListView) mView.findViewById(R.id.replyList);
        replyListView.setAdapter(replyListAdapter);
    }

    /**
     * Only called for admins. It loads the manager list in the background and builds the selector
     * from it. An empty list or a detached fragment returns early and leaves the selector hidden.
     */
    private void initAdminSelector() {
        if (MobiUtil.canPostExecute(getActivity())) {
            MobiUtil.parallelExecuteAsyncTask(new AsyncTask<Void, Void, ArrayList<ManagerData>>() {
                @Override
                protected ArrayList<ManagerData> doInBackground(Void... params) {
                    return new PublicDB(getContext()).getManagerList();
                }

                @Override
                protected void onPostExecute(ArrayList<ManagerData> result) {
                    if (result.size() == 0) {
                        return;
                    }
                    if (getContext() == null) {
                        return;
                    }
                    adminSpinner = (Spinner) mView.findViewById(R.id.adminSelector);
                    adminSpinner.setVisibility(View.VISIBLE);
                    // Both overrides show ManagerData.title in android.R.id.text1. New rows are
                    // inflated through the Android theme context returned by
                    // MobiUtil.getAndroidThemeContext.
                    adminAdapter = new ArrayAdapter<ManagerData>(getActivity(), R.layout.item_spinner) {
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            if (convertView == null) {
                                LayoutInflater vi = (LayoutInflater) MobiUtil.getAndroidThemeContext(getContext()).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                convertView = vi.inflate(R.layout.item_spinner, null);
                            }
                            TextView text = (TextView) convertView.findViewById(android.R.id.text1);
                            text.setText(getItem(position).title);
                            return convertView;
                        }

                        @Override
                        public View getDropDownView(int position, View convertView, ViewGroup parent) {
                            if (convertView == null) {
                                LayoutInflater vi = (LayoutInflater) MobiUtil.getAndroidThemeContext(getContext()).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                convertView = vi.inflate(android.R.layout.simple_spinner_dropdown_item, null);
                            }

                            TextView text = (TextView) convertView.findViewById(android.R.id.text1);
                            text.setText(getItem(position).title);
                            return convertView;
                        }
                    };
                    adminAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    adminSpinner.setAdapter(adminAdapter);
                    // Managers are added after the adapter is attached; index order is the order
                    // returned by getManagerList, which is what adminSpinner's selected position
                    // refers to later.
                    for (int i = 0; i < result.size(); i++) {
                        adminAdapter.add(result.get(i));
                    }
                    adminAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /** 리플 불러오기 및 댓글 만들기 **/
    @SuppressLint("NewApi")
    private void loadReply() {
        replyDataList.clear();
        replyListAdapter.notifyDataSetChanged();
        clearReplyPane();
        replyLoadTask = new ReplyLoadTask(getActivity(), boardData.idx);
        replyLoadTask.execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chattingButton:
                // Opens a chat with the post's author, passing the post idx as a string along with
                // bcode.
                ChattingActivity.openChattingInBbs(getActivity(), boardData.userid, boardData.nickname, bcode, boardData.idx + "");
                break;
            case R.id.policeButton:
                new PoliceDialog(getActivity(), boardData).show();
                break;
            case R.id.listButton:
                getMainActivity().closeCurrentFragment();
                break;
            case R.id.modifyButton: {
                if (TextUtils.isEmpty(bcode)) {
                    getMainActivity().showModifyFragment(boardData);
                }
                else {
                    getMainActivity().showModifyFragment(boardData, bcode);
                }

                break;
            }
            case R.id.deleteButton: {
                String msg = "이 글을 삭제하시겠습니까?";
                // Nothing is deleted here; confirming the dialog reaches onOk with
                // REQUEST_BBS_DELETE, which calls deleteBbs.
                MobiUtil.showConfirm(getActivity(), msg, this, REQUEST_BBS_DELETE);
                break;
            }
            case R.id.copyButton: {
                new CopyDialog(getActivity(), boardData.coupon).show();
                break;
            }
            case R.id.replyApproveButton: {
                // The tag must still match the reply's current index in replyDataList, since the
                // nickname is looked up by that position.
                String nickname = replyDataList.get(Integer.parseInt(v.getTag().toString())).nickname;
                String msg = nickname + "님을 승인하시겠습니까??";
                MobiUtil.showConfirm(getActivity(), msg, this, REQUEST_REPLY_APPROVE, v.getTag());
                break;
            }
            case R.id.replyModifyButton: {
                changeReplyModifyMode(Integer.parseInt(v.getTag().toString()));
                break;
            }
            case R.id.replyDeleteButton: {
                String msg = "댓글을 삭제하시겠습니까??";
                MobiUtil.showConfirm(getActivity(), msg, this, REQUEST_REPLY_DELETE, v.getTag());
                break;
            }
            case R.id.replyOfReplyButton: {
                changeReplyOfReplyWriteMode(Integer.parseInt((v.getTag().toString())));
                break;
            }
            // Cancel serves two modes: in reply-of-reply mode (replyOfReplyData set) it just
            // clears the pane. Otherwise it is taken to be leaving modify mode, and the removed
            // reply is put back.
            case R.id.replyCancelButton:
                if (replyOfReplyData != null) {
                    clearReplyPane();
                }
                else {
                    cancelModifyReply();
                }
                break;
            case R.id.replyApplyButton:
                // 리플 쓰기
                CheckFunctionTask.getInstance(getActivity()).ready("reply_write", new CheckFunctionTask.SimpleExecuteDBResultData(getActivity(), new Runnable() {

                    @Override
                    public void run() {
                        if (BoardUtil.hasNickName(getActivity())) {
                            writeReply();
                        }

                    }
                })).start();

                break;
            case R.id.replyTopButton:
                // Focuses the list and then the input, scrolls the list to its end, and opens the
                // soft keyboard on the reply input.
                replyListView.requestFocus();// 포커스를 얻음
                replyContentsEdit.requestFocus();// 포커스를 얻음
                replyListView.setSelection(replyListAdapter.getCount());
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(replyContentsEdit, 0);
                break;
        }
    }

    /** 리플 수정 취소시 **/
    private void cancelModifyReply() {
        clearReplyPane();
        replyDataList.add(modifyTempReplyData.listIndex, modifyTempReplyData);
        // An empty list gets height 0. Otherwise the height comes from MobiUtil.getListMaxHeight
        // for the current rows.
        if (replyListAdapter.getCount() == 0) {
            replyListView.getLayoutParams().height = 0;
        }
        else {
            replyListView.getLayoutParams().height = MobiUtil.getListMaxHeight(replyListView);
        }
        replyListAdapter.notifyDataSetChanged();
    }

    /** 리플 작성시 조건 검사 **/
    private boolean isWriteable() {
        if (!isAdded()) {
            return false;
        }
        EditText contentsEdit = (EditText) mView.findViewById(R.id.replyContents);
        String contents = ("" + contentsEdit.getText()).replaceAll("\\s", "");
        if (TextUtils.isEmpty(contents)) {
            MobiUtil.showDialog(getActivity(), getString(R.string.msg_require_contents));
            return false;
        }
        else if (MobiApplication.BAN_WORD.size() > 0) {
            for (int i = 0; i < MobiApplication.BAN_WORD.size(); i++) {
                if (contents.contains(MobiApplication.BAN_WORD.get(i))) {
                    String msg = "";
                    try {
                        // BAN_WORD_MSG is used as a format string with the matched word. If
                        // formatting throws, msg stays empty and the raw message is shown instead.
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

    /** 리플 작성하기 **/
    private void writeReply() {
        if (isWriteable() && !isRunning) {
            isRunning = true;
            final CommentData writeData = new CommentData();
            writeData.userid = MobiApplication.USER_ID;
            writeData.nickname = MobiApplication.USER_NICK;
            writeData.contents = replyContentsEdit.getText().toString();
            // The checkbox sets lock state 1. An unchecked box leaves lockState at its CommentData
            // default.
            if (lockCheckBox.isChecked()) {
                writeData.lockState = 1;
            }
            writeData.gcmId = MobiApplication.GCM_ID;
            // In reply-of-reply mode the new reply is linked to its parent. A locked parent forces
            // the reply to be locked too. A reply to one's own unlocked reply is forced unlocked,
            // matching the hidden, unchecked box set by changeReplyOfReplyWriteMode.
            if (replyOfReplyData != null) {
                writeData.parentIdx = replyOfReplyData.idx;
                if (replyOfReplyData.lockState == 1) {
                    writeData.lockState = replyOfReplyData.lockState;
                }
                else if (replyOfReplyData.userid.equals(MobiApplication.USER_ID)) {
                    writeData.lockState = 0;
                }
            }
            if (!TextUtils.isEmpty(bcode)) {
                // 게시판 댓글 등록
                new ProgressDialogTask<DBResultData>(getActivity(), ("댓글 등록 중입니다.")) {
                    @Override
                    protected void onPreExecute() {
                        BoardUtil.hideKeypad(getActivity(), replyContentsEdit);
                        super.onPreExecute();
                    }

                    @Override
                    protected DBResultData doInBackground(Void... params) {
                        DBResultData result = null;
                        MobiUtil.getUserId(getActivity());
                        // An admin with a manager list posts under the selected manager's
                        // usernick, but still with the admin's own USER_ID.
                        if (MobiApplication.ADMIN && adminAdapter != null && adminSpinner != null) {
                            ManagerData managerData = adminAdapter.getItem(adminSpinner.getSelectedItemPosition());
                            Log.d("write", "user : " + managerData.title);
                            result = new CommentDB(getContext()).writeComment(MobiApplication.USER_ID, managerData.usernick, bcode, boardData.idx + "", writeData.contents,
                                    (writeData.lockState == 1) ? true : false, writeData.parentIdx + "");
                        }
                        else {
                            result = new CommentDB(getContext()).writeComment(MobiApplication.USER_ID, MobiApplication.USER_NICK, bcode, boardData.idx + "", writeData.contents,
                                    (writeData.lockState == 1) ? true : false, writeData.parentIdx + "");
                        }
                        return result;
                    }

                    @Override
                    protected void onPostExecute(DBResultData result) {
                        super.onPostExecute(result);
                        // Any data text is toasted whether or not the write succeeded.
                        if (!TextUtils.isEmpty(result.data)) {
                            Toast.makeText(getActivity(), result.data, Toast.LENGTH_SHORT).show();
                        }
                        // On success with a server message, the push, pane reset and reload wait
                        // until the dialog is dismissed. Without a message they run at once.
                        if (result.result) {
                            if (!TextUtils.isEmpty(result.msg)) {
                                MobiUtil.showDialog(getActivity(), result.msg).setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        // sendPush must run before clearReplyPane, which nulls
                                        // replyOfReplyData that sendPush reads for reply-of-reply
                                        // writes.
                                        sendPush();
                                        clearReplyPane();
                                        loadReply();
                                    }
                                });
                            }
                            else {
                                sendPush();
                                clearReplyPane();
                                loadReply();
                            }
                        }
                        else {
                            if (!TextUtils.isEmpty(result.msg)) {
                                MobiUtil.showDialog(getActivity(), result.msg);
                            }
                            else {
                                MobiUtil.showDialog(getActivity(), "댓글 등록 중 오류가 발생하였습니다.");
                            }
                        }
                        // Reset after either outcome so the user can submit again.
                        isRunning = false;
                    }

                    // Chooses who to notify. A top-level reply notifies the post author. A reply
                    // to someone else's reply notifies that reply's author. A reply to one's own
                    // reply notifies the post author only when that reply is locked. For example,
                    // if user A answers their own locked reply on B's post, userid becomes B. No
                    // push is sent when the recipient is empty or is the current user.
                    private void sendPush() {
                        if (boardData.userid != null && MobiApplication.USER_ID != null) {
                            String userid = "";
                            String pushMsg = "";
                            String user = MobiApplication.USER_NICK;
                            // The push names the selected manager when an admin posted through the
                            // selector, matching the nickname used for the write.
                            if (MobiApplication.ADMIN && adminAdapter != null && adminSpinner != null) {
                                ManagerData managerData = adminAdapter.getItem(adminSpinner.getSelectedItemPosition());
                                Log.d("write", "user : " + managerData.title);
                                user = managerData.usernick;
                            }
                            // A parentIdx below 1 is treated as a top-level reply.
                            if (writeData.parentIdx < 1) {
                                userid = boardData.userid;
                                pushMsg = "[" + user + "]" + "님께서 [" + boardData.subject + "]" + getString(R.string.msg_push_reply);
                            }
                            else {
                                if (replyOfReplyData.userid.equals(MobiApplication.USER_ID)) {
                                    if (replyOfReplyData.lockState == 1) {
                                        userid = boardData.userid;
                                    }
                                }
                                else {
                                    userid = replyOfReplyData.userid;
                                }
                                pushMsg = "[" + user + "]" + "님께서 [" + replyOfReplyData.contents + "]" + getString(R.string.msg_push_reply_of_reply);
                            }
                            if (!TextUtils.isEmpty(userid) && !userid.equals(MobiApplication.USER_ID)) {
                                Log.d(TAG, "sendpush userid : " + userid);
                                // The deep link carries bcode and the post idx, identifying this
                                // post.
                                new PushDB(getContext()).sendPush(userid, "MOBI", pushMsg, "mobi://?" + "bcode=" + bcode + "&idx=" + boardData.idx);
                            }
                        }
                    }
                }.execute();
            }
            else {
                // Coupon-share path: runs through parallelExecuteAsyncTask, and a string
                // containing "true" counts as success.
                MobiUtil.parallelExecuteAsyncTask(new ProgressDialogTask<String>(getActivity(), "댓글 등록 중입니다.") {
                    @Override
                    protected String doInBackground(Void... params) {
                        // Overwriting writeData.nickname here also makes the later push message
                        // name the selected manager.
                        if (MobiApplication.ADMIN && adminAdapter != null && adminSpinner != null) {
                            ManagerData managerData = adminAdapter.getItem(adminSpinner.getSelectedItemPosition());
                            writeData.nickname = managerData.usernick;
                        }
                        return new BoardDB(getContext()).writeCouponShareComment(boardData.idx + "", writeData.nickname, writeData.contents, writeData.lockState + "",
                                writeData.gcmId,
                                writeData.parentIdx + "");
                    }

                    @Override
                    protected void onPostExecute(String result) {
                        super.onPostExecute(result);
                        // Reset before anything else, so a failure below still allows another
                        // submit.
                        isRunning = false;
                        if (result != null && result.contains("true")) {
                            Toast.makeText(getContext(), "댓글이 등록되었습니다.", Toast.LENGTH_SHORT).show();
                            String pushGcm = "";
                            try {
                                String pushMsg = "";
                                // Same recipient rule as the bcode path, but chosen by GCM id. A
                                // top-level reply goes to the post's gcmId; a reply to another
                                // user's reply goes to that reply's gcmId.
                                if (writeData.parentIdx < 1) {
                                    pushGcm = boardData.gcmId;
                                    pushMsg = "[" + writeData.nickname + "]" + "님께서 [" + boardData.subject + "]" + getString(R.string.msg_push_reply);
                                }
                                else {
                                    if (replyOfReplyData.userid.equals(MobiApplication.USER_ID)) {
                                        if (replyOfReplyData.lockState == 1) {
                                            pushGcm = boardData.gcmId;
                                        }
                                    }
                                    else {
                                        pushGcm = replyOfReplyData.gcmId;
                                    }
                                    pushMsg = "[" + writeData.nickname + "]님께서 [" + replyOfReplyData.contents + "]" + getString(R.string.msg_push_reply_of_reply);
                                }
                                // Skips the push when there is no target or when the target is the
                                // sender's own device id.
                                if (!TextUtils.isEmpty(pushGcm) && !pushGcm.equals(MobiApplication.GCM_ID)) {
                                    final String pushMsg2 = pushMsg;
                                    final String gcmId = pushGcm;
                                    // The push is sent from a background runnable. Any exception
                                    // while building it is caught, so clearReplyPane and loadReply
                                    // still run.
                                    MobiUtil.runInBackground(new Runnable() {
                                        @Override
                                        public void run() {
                                            new PushDB(getContext()).sendPush(boardData.idx + "", pushMsg2, gcmId);
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Cleared only after the push details above were taken from
                            // replyOfReplyData.
                            clearReplyPane();
                            loadReply();
                        }

                        else {
                            MobiUtil.showDialog(getActivity(), "서버 연결이 원활하지 않습니다.\n잠시 후에 다시 시도해주세요.");
                        }
                    }
                });

            }
        }
    }

    /** 리플 수정하기 **/
    private void modifyReply(final int listIndex, final CommentData oldData) {
        if (!oldData.del && !isWriteable()) {
            return;
        }
        BoardUtil.hideKeypad(getActivity(), replyContentsEdit);

        final String idx = oldData.idx + "";
        // Text goes to the server as typed. isWriteable only checked a whitespace-stripped copy.
        String contents = ("" + replyContentsEdit.getText());
        String lockState;
        // In modify mode the checkbox was set from the reply's old lock state and then hidden, so
        // this normally sends the reply's lock state unchanged.
        if (lockCheckBox.isChecked()) {
            lockState = "1";
        }
        else {
            lockState = "0";
        }
        // Builds a field-by-field copy of the old reply. Only contents and lockState change, and
        // only for an edit, so a soft delete keeps the old text.
        final CommentData addData = new CommentData();
        addData.idx = oldData.idx;
        addData.auth = oldData.auth;
        addData.userid = oldData.userid;
        addData.nickname = oldData.nickname;
        addData.gcmId = oldData.gcmId;
        addData.parentIdx = oldData.parentIdx;
        addData.regDate = oldData.regDate;
        addData.contents = oldData.contents;
        addData.lockState = oldData.lockState;
        addData.isApprove = oldData.isApprove;
        addData.del = oldData.del;
        addData.listIndex = oldData.listIndex;
        addData.isMyReply = oldData.isMyReply;
        addData.isNoSecret = oldData.isNoSecret;
        addData.shownApprove = oldData.shownApprove;
        if (!oldData.del) {
            addData.contents = contents;
            addData.lockState = Integer.parseInt(lockState);
        }
        if (!TextUtils.isEmpty(bcode)) {
            // 게시판 댓글 수정
            new ProgressDialogTask<DBResultData>(getActivity(), ("댓글 " + (oldData.del ? "삭제" : "수정") + " 중입니다.")) {
                @Override
                protected void onPreExecute() {
                    BoardUtil.hideKeypad(getActivity(), replyContentsEdit);
                    super.onPreExecute();
                }

                @Override
                protected DBResultData doInBackground(Void... params) {
                    return new CommentDB(getContext()).modifyComment(bcode, addData.idx + "", addData.contents, addData.lockState == 1, oldData.del);
                }

                @Override
                protected void onPostExecute(DBResultData result) {
                    super.onPostExecute(result);
                    if (!TextUtils.isEmpty(result.data)) {
                        Toast.makeText(getActivity(), result.data, Toast.LENGTH_SHORT).show();
                    }
                    if (result.result) {
                        if (!TextUtils.isEmpty(result.msg)) {
                            MobiUtil.showDialog(getActivity(), result.msg).setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    // An edited reply is reinserted at the slot it was removed
                                    // from by changeReplyModifyMode. A soft-deleted reply was
                                    // never removed, so it is not added again.
                                    if (!addData.del) {
                                        replyDataList.add(listIndex, addData);
                                    }
                                    replyListAdapter.notifyDataSetChanged();
                                    clearReplyPane();
                                }
                            });
                        }
                        else {
                            if (!addData.del) {
                                replyDataList.add(listIndex, addData);
                            }
                            replyListAdapter.notifyDataSetChanged();
                            clearReplyPane();
                        }
                    }
                    else {
                        // On failure an edited reply stays out of the list until cancel reinserts
                        // it or the next load rebuilds the list.
                        if (!TextUtils.isEmpty(result.msg)) {
                            MobiUtil.showDialog(getActivity(), result.msg);
                        }
                        else {
                            MobiUtil.showDialog(getActivity(), "댓글 " + (oldData.del ? "삭제" : "수정") + " 중 오류가 발생하였습니다.");
                        }
                    }

                }
            }.execute();
        }
        else {
            final String lockState2 = lockState;
            final String contents2 = contents;
            // Coupon-share path: a soft delete calls modifyDeleteCouponShareComment with only the
            // idx, and an edit sends the new text and lock state.
            MobiUtil.parallelExecuteAsyncTask(new ProgressDialogTask<String>(getActivity(), ("댓글 " + (oldData.del ? "삭제" : "수정") + " 중입니다.")) {
                @Override
                protected String doInBackground(Void... params) {
                    BoardDB db = new BoardDB(getContext());
                    return oldData.del ? db.modifyDeleteCouponShareComment(idx) : db.modifyCouponShareComment(idx, contents2, lockState2);
                }

                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    // A string containing "true" counts as success; the list update then matches
                    // the bcode path.
                    if (result != null && result.contains("true")) {
                        Toast.makeText(getContext(), "댓글이 " + (oldData.del ? "삭제" : "수정") + "되었습니다.", Toast.LENGTH_SHORT).show();
                        if (!oldData.del) {
                            replyDataList.add(listIndex, addData);
                        }
                        replyListAdapter.notifyDataSetChanged();
                        clearReplyPane();
                    }
                    else {
                        MobiUtil.showDialog(getActivity(), "서버 연결이 원활하지 않습니다.\n잠시 후에 다시 시도해주세요.");
                    }
                }
            });

        }
    }

    /** 리플 수정 모드 변경 **/
    private void changeReplyModifyMode(int position) {
        modifyTempReplyData = replyDataList.get(position);
        modifyTempReplyData.listIndex = position;
        replyDataList.remove(position);
        replyListAdapter.notifyDataSetChanged();
        if (modifyTempReplyData.lockState == 0) {
            lockCheckBox.setChecked(false);
        }
        else {
            lockCheckBox.setChecked(true);
        }
        lockCheckBox.setVisibility(View.GONE);
        replyContentsEdit.setText(modifyTempReplyData.contents);
        // This listener replaces the fragment's own onClick for the apply button, so the
        // reply_write check in onClick is not run for edits.
        replyApplyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modifyReply(modifyTempReplyData.listIndex, modifyTempReplyData);

            }
        });
        cancelButton.setVisibility(View.VISIBLE);
        if (replyListAdapter.getCount() == 0) {
            replyListView.getLayoutParams().height = 0;
        }
        else {
            replyListView.getLayoutParams().height = MobiUtil.getListMaxHeight(replyListView);
        }
        replyListAdapter.notifyDataSetChanged();
    }

    /** 리플 영역 초기화 **/
    private void clearReplyPane() {
        replyApplyButton.setOnClickListener(this);
        replyContentsEdit.setText("");
        replyOfReplyData = null;
        replyOfReplyInfo.setText("");
        cancelButton.setVisibility(View.GONE);
        lockCheckBox.setVisibility(View.VISIBLE);
        mView.findViewById(R.id.replyOfReplyWriteIcon).setVisibility(View.GONE);
        replyListAdapter.showAllReply();
        replyListView.getLayoutParams().height = MobiUtil.getListMaxHeight(replyListView);
        replyListAdapter.notifyDataSetChanged();
    }

    /** 리플에 리플쓰기 모드 변경 **/
    private void changeReplyOfReplyWriteMode(int position) {
        clearReplyPane();
        CommentData data = replyDataList.get(position);
        replyContentsEdit.requestFocus();
        cancelButton.setVisibility(View.VISIBLE);
        if (data.lockState == 0) {
            replyOfReplyInfo.setText("[" + data.nickname + getString(R.string.msg_reply_of_reply) + "]");
            if (data.userid.equals(MobiApplication.USER_ID)) {
                lockCheckBox.setChecked(false);
                lockCheckBox.setVisibility(View.GONE);
            }
        }
        else {
            String nickname = "";
            if (data.userid.equals(MobiApplication.USER_ID)) {
                // For a locked reply written by the current user, the label names the post's
                // author instead of the reply's author.
                nickname = boardData.nickname;
            }
            else {
                nickname = data.nickname;
            }
            replyOfReplyInfo.setText("[" + nickname + getString(R.string.msg_reply_of_reply_lock) + "]");
            lockCheckBox.setVisibility(View.GONE);
        }
        replyOfReplyInfo.setVisibility(View.VISIBLE);
        // Set after clearReplyPane, which nulls it, so the target survives until the write or a
        // cancel.
        replyOfReplyData = replyDataList.get(position);
        mView.findViewById(R.id.replyOfReplyWriteIcon).setVisibility(View.VISIBLE);
        replyListAdapter.showJustOneReply(position);
        replyListView.getLayoutParams().height = MobiUtil.getListMaxHeight(replyListView);
        replyListAdapter.notifyDataSetChanged();
    }

    /** 리플 삭제 **/
    private void deleteReply(int listIndex) {
        final CommentData reply = replyDataList.get(listIndex);
        // The null check covers a null list entry only; an out-of-range index would throw in get
        // before reaching it.
        if (reply == null) {
            Toast.makeText(getContext(), "오류가 발생했습니다. 새로고침 후 다시 시도해주세요.", Toast.LENGTH_SHORT).show();
            return;
        }
        if (reply.parentIdx == 0) {
            boolean hasChild = false;
            // Any reply whose parentIdx equals this reply's idx counts as a child.
            for (int i = 0; i < replyDataList.size(); i++) {
                if (replyDataList.get(i).parentIdx == reply.idx) {
                    // 하위 댓글이 있음
                    hasChild = true;
                    break;
                }
            }
            if (hasChild) {
                reply.del = true;
                modifyReply(listIndex, reply);
                return;
            }
        }
        else {
            boolean hasOtherChild = false;
            CommentData parent = null;
            int index = 0;
            // One scan finds the parent's position and any sibling. It stops at the first sibling
            // found, which already rules out removing the parent.
            for (int i = 0; i < replyDataList.size(); i++) {
                if (replyDataList.get(i).idx == reply.parentIdx) {
                    parent = replyDataList.get(i);
                    index = i;
                }
                if (replyDataList.get(i).parentIdx == reply.parentIdx && replyDataList.get(i).idx != reply.idx) {
                    // 같은 상위 댓글의 다른 하위 댓글이 있음
                    hasOtherChild = true;
                    break;
                }
            }
            // Example: list [P(del), C] deleting C at index 1. P is removed at index 0, and
            // listIndex becomes 0 for C, because P sits before its children and removing it shifts
            // C forward.
            if (parent != null && !hasOtherChild && parent.del) {
                // 상위 댓글이 먼저 지워지므로 이후 인덱스는 하나 앞당겨짐
                listIndex--;
                Log.d(TAG, "상위 댓글 삭제 : idx : " + parent.idx + ", 리스트 인덱스 : " + index);
                if (TextUtils.isEmpty(bcode)) {
                    deleteCouponShareComment(parent.idx + "", index);
                }
                else {
                    deleteSudatalkComment(parent.idx + "", listIndex);
                }
            }
        }
        if (!TextUtils.isEmpty(bcode)) {
            deleteSudatalkComment(reply.idx + "", listIndex);
        }
        else {
            Log.d(TAG, "일반 댓글 삭제 : idx : " + reply.idx + ", 리스트 인덱스 : " + listIndex);
            deleteCouponShareComment(reply.idx + "", listIndex);
        }
    }

    /** 쿠폰 공유 게시판 댓글 삭제 **/
    private void deleteCouponShareComment(final String idx, final int replyIndex) {
        MobiUtil.parallelExecuteAsyncTask(new ProgressDialogTask<String>(getActivity(), "댓글 삭제 중입니다.") {
            @Override
            protected String doInBackground(Void... params) {
                return new BoardDB(getContext()).deleteCouponShareComment(idx);
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if (result != null && result.contains("true")) {
                    Toast.makeText(getContext(), "댓글이 삭제되었습니다.", Toast.LENGTH_SHORT).show();
                    // Logged before removal because the entry at replyIndex is read for the
                    // message.
                    Log.d(TAG,
                            "리플 삭제 완료 : " + replyDataList.get(replyIndex).contents + " [" + ((replyDataList.get(replyIndex).parentIdx == 0) ? "상위 댓글" : "하위댓글")
                                    + "] ");
                    replyDataList.remove(replyIndex);
                    replyListAdapter.notifyDataSetChanged();
                    TextView replyCount = (TextView) mView.findViewById(R.id.replyCount);
                    replyCount.setText(replyListAdapter.getCount() + "");
                    ListView replyListView = (ListView) mView.findViewById(R.id.replyList);
                    replyListView.getLayoutParams().height = MobiUtil.getListMaxHeight(replyListView);
                    replyListAdapter.notifyDataSetChanged();
                }
                else {
                    MobiUtil.showDialog(getActivity(), "서버 연결이 원활하지 않습니다.\n잠시 후에 다시 시도해주세요.");
                }
            }
        });
    }

    /** 게시판 댓글 삭제 **/
    private void deleteSudatalkComment(final String idx, final int replyIndex) {
        new ProgressDialogTask<DBResultData>(getActivity(), ("댓글 삭제 중입니다.")) {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected DBResultData doInBackground(Void... params) {
                return new CommentDB(getContext()).deleteComment(bcode, idx);
            }

            @Override
            protected void onPostExecute(DBResultData result) {
                super.onPostExecute(result);
                // Any data text is toasted whatever the outcome, as on the other bcode paths.
                if (!TextUtils.isEmpty(result.data)) {
                    Toast.makeText(getActivity(), result.data, Toast.LENGTH_SHORT).show();
                }
                if (result.result) {
                    if (!TextUtils.isEmpty(result.msg)) {
                        MobiUtil.showDialog(getActivity(), result.msg).setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                replyDataList.remove(replyIndex);
                                replyListAdapter.notifyDataSetChanged();
                                TextView replyCount = (TextView) mView.findViewById(R.id.replyCount);
                                replyCount.setText(replyListAdapter.getCount() + "");
                                ListView replyListView = (ListView) mView.findViewById(R.id.replyList);
                                replyListView.getLayoutParams().height = MobiUtil.getListMaxHeight(replyListView);
                                replyListAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                    else {
                        replyDataList.remove(replyIndex);
                        replyListAdapter.notifyDataSetChanged();
                        TextView replyCount = (TextView) mView.findViewById(R.id.replyCount);
                        replyCount.setText(replyListAdapter.getCount() + "");
                        ListView replyListView = (ListView) mView.findViewById(R.id.replyList);
                        replyListView.getLayoutParams().height = MobiUtil.getListMaxHeight(replyListView);
                        replyListAdapter.notifyDataSetChanged();
                    }
                }
                else {
                    if (!TextUtils.isEmpty(result.msg)) {
                        MobiUtil.showDialog(getActivity(), result.msg);
                    }
                    else {
                        MobiUtil.showDialog(getActivity(), "댓글을 삭제하는 중 오류가 발생하였습니다.");
                    }
                }

            }
        }.execute();
    }

    /** 승인하기 **/
    private void approveReply(final int listIndex) {
        final String idx = boardData.idx + "";
        final String viewId = replyDataList.get(listIndex).userid;
        final String viewReplyIdx = replyDataList.get(listIndex).idx + "";
        final String gcmId = replyDataList.get(listIndex).gcmId;
        boardData.viewId = viewId;
        // viewReplyIdx is what ReplyLoadTask matches first when marking the approved reply.
        boardData.viewReplyIdx = replyDataList.get(listIndex).idx;

        MobiUtil.parallelExecuteAsyncTask(new ProgressDialogTask<String>(getActivity(), "댓글 승인 중입니다.") {
            @Override
            protected String doInBackground(Void... params) {
                return new BoardDB(getContext()).approve(idx, viewId, viewReplyIdx);
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if (result != null && result.contains("true")) {
                    String commentMsg = "";
                    Toast.makeText(getContext(), "댓글을 승인하였습니다.", Toast.LENGTH_SHORT).show();
                    // A type 2 post uses the give-away approval message; every other type uses the
                    // general approval message.
                    if (boardData.type == 2) {
                        commentMsg = "[" + boardData.subject + "]의 작성자 [" + boardData.nickname + "]" + getString(R.string.msg_push_give_approve);
                    }
                    else {
                        commentMsg = "[" + boardData.subject + "]의 작성자 [" + boardData.nickname + "]" + getString(R.string.msg_push_approve);
                    }
                    // The notice goes to the approved reply's GCM id only if it has one, and is
                    // sent from a background runnable.
                    if (!TextUtils.isEmpty(gcmId)) {
                        final String msg = commentMsg;
                        MobiUtil.runInBackground(new Runnable() {
                            @Override
                            public void run() {
                                new PushDB(getContext()).sendPush(boardData.idx + "", msg, gcmId);
                            }
                        });
                    }
                    // Marking the post complete (type 0) and re-running initBbs updates the badge,
                    // the coupon text, the edit pane and, through checkIsMyBbs, the author's
                    // controls. The reload then applies the new approval marks.
                    boardData.type = 0;
                    initBbs();
                    loadReply();
                }
                else {
                    boardData.viewId = "";
                    boardData.viewReplyIdx = 0;
                    MobiUtil.showDialog(getActivity(), "서버 연결이 원활하지 않습니다.\n잠시 후에 다시 시도해주세요.");
                }
            }
        });

    }

    /** 게시물 삭제 **/
    private void deleteBbs() {
        if (!TextUtils.isEmpty(bcode)) {
            new ProgressDialogTask<DBResultData>(getActivity(), "게시글 삭제 중입니다.") {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }

                @Override
                protected DBResultData doInBackground(Void... params) {
                    return new BoardDB(getContext()).deleteBoard(bcode, boardData.idx + "");
                }

                @Override
                protected void onPostExecute(DBResultData result) {
                    super.onPostExecute(result);

                    // Any data text is toasted whatever the outcome.
                    if (!TextUtils.isEmpty(result.data)) {
                        Toast.makeText(getActivity(), result.data, Toast.LENGTH_SHORT).show();
                    }
                    if (result.result) {
                        if (!TextUtils.isEmpty(result.msg)) {
                            MobiUtil.showDialog(getActivity(), result.msg).setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    getMainActivity().showBoardFragment(bcode);
                                }
                            });
                        }
                        else {
                            getMainActivity().showBoardFragment(bcode);
                        }
                    }
                    else {
                        if (!TextUtils.isEmpty(result.msg)) {
                            MobiUtil.showDialog(getActivity(), result.msg);
                        }
                        else {
                            MobiUtil.showDialog(getActivity(), "게시글을 삭제하는 중 오류가 발생하였습니다.");
                        }
                    }
                }
            }.execute();
        }

        else {
            MobiUtil.parallelExecuteAsyncTask(new ProgressDialogTask<String>(getActivity(), "게시글 삭제 중입니다.") {

                @Override
                protected String doInBackground(Void... params) {
                    return new BoardDB(getContext()).deleteCouponShare(boardData.idx + "");
                }

                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    if (result != null && result.contains("true")) {
                        Toast.makeText(getContext(), "게시글이 삭제되었습니다.", Toast.LENGTH_SHORT).show();
                        getMainActivity().showBoardFragment(0);
                    }
                    else {
                        MobiUtil.showDialog(getActivity(), "서버 연결이 원활하지 않습니다.\n잠시 후에 다시 시도해주세요.");
                    }
                }
            });

        }
    }

    /**
     * Declining a confirm dialog needs no action for any request code.
     */
    @Override
    public void onCancel(int requestCode, Object returnData) {

    }

    /**
     * returnData is the row-position tag passed to showConfirm; it is parsed back to an index for
     * reply actions and ignored for post delete.
     */
    @Override
    public void onOk(int requestCode, Object returnData) {
        switch (requestCode) {
            case REQUEST_REPLY_APPROVE:
                approveReply(Integer.parseInt(returnData.toString()));
                break;
            case REQUEST_REPLY_DELETE:
                deleteReply(Integer.parseInt(returnData.toString()));
                break;
            case REQUEST_BBS_DELETE:
                deleteBbs();
                break;
        }
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        int index = position - replyListView.getHeaderViewsCount();
        if (index >= 0 && index <= replyDataList.size() - 1) {
            // Only above API level 11; on older versions a long press does nothing here.
            if (Integer.valueOf(android.os.Build.VERSION.SDK_INT) > 11) {
                if (replyDataList.get(index).lockState == 1 && !replyDataList.get(index).isNoSecret) {
                    Toast.makeText(getActivity(), getString(R.string.msg_cant_copy_reply), Toast.LENGTH_SHORT).show();
                }
                else {
                    Toast.makeText(getActivity(), getString(R.string.msg_copy_reply), Toast.LENGTH_SHORT).show();
                    ClipboardManager clipboard = (android.content.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(replyDataList.get(index).contents);
                }
            }
        }
        return false;
    }

    /**
     * Only logs, then defers to the default context menu handling.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        Log.d(TAG, "context menu create");
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    /**
     * Loads the chatting flag and the comment list for one post in the background. onPostExecute
     * then rebuilds replyDataList and sets each reply's visibility, ownership and approval flags.
     */
    class ReplyLoadTask extends ProgressDialogTask<ArrayList<CommentData>> {
        private int idx;
        private boolean isEnableChatting;

        public ReplyLoadTask(Context context, int idx) {
            super(context, "로딩 중입니다...");
            this.idx = idx;
        }

        @Override
        protected ArrayList<CommentData> doInBackground(Void... params) {
            // Fetched on the background thread with the comments, and applied to the adapter in
            // onPostExecute.
            isEnableChatting = new PublicDB(getContext()).isEnableFunction("chatting").result;
            // A non-empty bcode uses getCommentList with bcode; otherwise loadComment by post idx
            // alone.
            if (!TextUtils.isEmpty(bcode)) {
                return new CommentDB(getContext()).getCommentList(idx + "", bcode);
            }
            else {
                return new CommentDB(getContext()).loadComment(idx + "");
            }
        }

        @Override
        protected void onPostExecute(ArrayList<CommentData> result) {
            if (replyListAdapter != null) {
                replyListAdapter.isEnableChatting = isEnableChatting;
            }
            boolean approveFlag = true;
            // Holds the idx of the current user's latest top-level reply. Until one is seen, this
            // starting value is what each child's parentIdx is compared against.
            int parentReplyIndex = -30137795;
            // Tracks the most recent top-level reply, so each following child can check its lock
            // state. This relies on the results listing each child right after its parent.
            CommentData parentReply = new CommentData();
            replyDataList.clear();
            for (int i = 0; i < result.size(); i++) {
                CommentData data = result.get(i);
                // Each reply is stamped with this screen's bcode.
                data.bcode = bcode;
                replyDataList.add(result.get(i));// 리스트에 객체 추가
                if (data.parentIdx == 0) {
                    parentReply = result.get(i);
                }
                // Children of the user's own top-level reply are readable by the user. The check
                // runs before the user-ownership step below updates parentReplyIndex.
                if (result.get(i).parentIdx == parentReplyIndex) {// 내 상위 댓글의 하위 댓글
                    replyDataList.get(i).isNoSecret = true;
                }
                // The user's own replies are always readable. An own top-level reply becomes the
                // parent whose later children are unlocked.
                if (result.get(i).userid.equals(MobiApplication.USER_ID)) {// 댓글이 내 댓글인 경우
                    replyDataList.get(i).isNoSecret = true;
                    if (result.get(i).parentIdx == 0) {
                        parentReplyIndex = result.get(i).idx;
                    }
                    // isMyReply is set only while the post is not yet complete (type other than
                    // 0).
                    if (boardData.type != 0) {// 승인된 게시물은 내 리플 거부 기능을 못한다
                        replyDataList.get(i).isMyReply = true;
                    }
                }
                // An exact viewReplyIdx match marks the approved reply. Without one, the first
                // reply by viewId is marked, and approveFlag stops any later reply from being
                // marked. For example, with viewReplyIdx 0 and two replies by viewId at positions
                // 2 and 5, only position 2 is marked.
                if (boardData.viewReplyIdx == result.get(i).idx) {// 승인한 댓글 인덱스와 같은 댓글이 승인된 댓글
                    replyDataList.get(i).isApprove = true;
                    approveFlag = false;
                }
                else if (boardData.viewId.equals(replyDataList.get(i).userid)) {// 승인 댓글 인덱스가 없으면 승인된 아이디의 첫 댓글을 승인된 댓글로 표시
                    if (approveFlag && boardData.viewReplyIdx == 0) {
                        replyDataList.get(i).isApprove = true;
                        approveFlag = false;
                    }
                }
                // The author or an admin can read every top-level reply, and every child under a
                // locked parent.
                if (isMyBbs && data.parentIdx == 0) {// 게시물이 내 게시물이고, 상위 댓글인 경우
                    replyDataList.get(i).isNoSecret = true;
                }
                if (isMyBbs && parentReply.lockState == 1 && data.parentIdx != 0) {// 게시물이 내 게시물이고, 상위 댓글이 잠금 상태일 때의 하위 댓글
                    replyDataList.get(i).isNoSecret = true;
                }
                // The approve button is offered only when all of these hold: author or admin,
                // nothing approved yet, post not complete, top-level reply by someone else, and
                // the coupon-share path.
                if (isMyBbs && boardData.viewId.equals("") && boardData.viewReplyIdx == 0 && boardData.type != 0 && !data.userid.equals(MobiApplication.USER_ID) && data.parentIdx == 0 && TextUtils.isEmpty(bcode)) {
                    replyDataList.get(i).shownApprove = true;
                }
            }
            replyListAdapter.notifyDataSetChanged();
            TextView replyCount = (TextView) mView.findViewById(R.id.replyCount);
            replyCount.setText(replyListAdapter.getCount() + "");
            ListView replyListView = (ListView) mView.findViewById(R.id.replyList);
            // Same height rule as in modify mode: 0 for no rows, else the computed list height.
            if (replyListAdapter.getCount() == 0) {
                replyListView.getLayoutParams().height = 0;
            }
            else {
                replyListView.getLayoutParams().height = MobiUtil.getListMaxHeight(replyListView);
            }
            replyListAdapter.notifyDataSetChanged();
            // Called after the list and count are updated.
            super.onPostExecute(result);

            /** 0.5초 후 리스트 데이터 다시 갱신 **/
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    replyListAdapter.notifyDataSetChanged();
                }
            }, 500);

            // Ends the pull-to-refresh indicator. The scroll to the top is posted so it runs after
            // the pending layout pass.
            scrollView.onRefreshComplete();
            scrollView.getRefreshableView().post(new Runnable() {
                @Override
                public void run() {
                    scrollView.getRefreshableView().scrollTo(0, scrollView.getRefreshableView().getTop());
                }
            });
        }
    }
}
