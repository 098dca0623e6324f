/*
 * Shows one board post with its comments, and lets the user write, reply to, edit, delete, approve
 * and copy comments, or edit, delete and report the post. An empty bcode means a coupon-share
 * post, which goes through BoardDB calls; a non-empty bcode routes comments through CommentDB and
 * adds the code to requests. onCreateView binds the views, initBbs fills in the post, and
 * loadReply runs ReplyLoadTask, which rebuilds the adapter and sets display flags on each comment.
 * The fields replyOfReplyData and modifyTempReplyData choose between plain write, reply and edit
 * modes of the input pane, and clearReplyPane returns it to plain write mode.
 */
package com.ha.mobi.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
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

import com.ha.mobi.MobiApplication;
import com.ha.mobi.R;
import com.ha.mobi.activity.BoardActivity;
import com.ha.mobi.activity.ChattingActivity;
import com.ha.mobi.adapter.BoardCommentAdapter;
import com.ha.mobi.data.BoardData;
import com.ha.mobi.data.CommentData;
import com.ha.mobi.data.ManagerData;
import com.ha.mobi.db.BoardDB;
import com.ha.mobi.db.CommentDB;
import com.ha.mobi.db.PublicDB;
import com.ha.mobi.db.PushDB;
import com.ha.mobi.dialog.CopyDialog;
import com.ha.mobi.dialog.PoliceDialog;
import com.ha.mobi.util.MobiUtil;
import com.ha.mobi.util.ProgressDialogTask;
import com.ha.template.BaseConfirm;
import com.ha.template.HaFragment;
import com.ha.util.BannerManager;
import com.ha.util.BundleUtil;
import com.ha.util.DateUtil;
import com.ha.util.HaLog;
import com.ha.util.ResponseHelper;
import com.ha.util.TextUtil;
import com.ha.util.ViewUtil;
import com.ha.view.HaSwipeRefreshLayout;

import java.util.ArrayList;

public class BoardDetailFragment extends HaFragment implements View.OnClickListener, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {

	/**
	 * Main-thread handler used for the delayed keyboard display and the delayed list refresh.
	 */
	private Handler handler = new Handler();
	private BoardData boardData;
	private ListView replyListView;
	private EditText commentInput;
	private ImageButton writeButton, cancelButton, copyButton;
	private BoardCommentAdapter commentAdapter;
	private ScrollView scrollView;
	private TextView replyOfReplyInfo;
	private CheckBox lockCheckBox;
	private HaSwipeRefreshLayout swipeLayout;
	/**
	 * Holds the most recent comment fetch; each loadReply replaces it with a new task.
	 */
	private ReplyLoadTask replyLoadTask;
	/**
	 * Board code; empty for coupon-share posts, and most branches in this class test it to pick
	 * the BoardDB or CommentDB request.
	 */
	private String bcode;
	private Button policeButton;
	private ImageView banner;

	/**
	 * Created only for admins once the manager list arrives; while it is null, comments are
	 * written under the user's own nickname.
	 */
	private ArrayAdapter<ManagerData> adminAdapter;
	private Spinner adminSpinner;

	/**
	 * No-argument constructor for the system; onCreateView then restores the post and board code
	 * from the arguments.
	 */
	public BoardDetailFragment(){

	}

	// The post and board code are kept in the arguments too, so a fragment that the system
	// rebuilds with the empty constructor shows the same post.
	public BoardDetailFragment(BoardData boardData, String bcode){
		this.boardData = boardData;
		this.bcode = bcode;
		Bundle arguments = new Bundle();
		arguments.putSerializable("boardData", boardData);
		arguments.putString("bcode", bcode);
		setArguments(arguments);
	}

	@Override
	protected void onCreateView() {
		HaLog.d();
		if (getArguments() != null) {
			// Arguments take priority over the fields, so a rebuilt fragment gets the same post.
			boardData = (BoardData) getArguments().getSerializable("boardData");
			bcode = getArguments().getString("bcode");
		}
		// Without a post nothing is bound, so the listeners and list set up below stay unset.
		if(boardData == null){
			return;
		}
		TextView contents = (TextView)findViewById(R.id.contents);
		contents.setTextIsSelectable(true);

		lockCheckBox = (CheckBox)findViewById(R.id.lockCheckBox);
		commentInput = (EditText)findViewById(R.id.replyContents);
		writeButton = (ImageButton)findViewById(R.id.writeButton);
		writeButton.setOnClickListener(this);
		ImageButton listButton = (ImageButton)findViewById(R.id.listButton);
		listButton.setOnClickListener(this);
		copyButton = (ImageButton)findViewById(R.id.copyButton);
		copyButton.setOnClickListener(this);
		ImageButton modifyButton = (ImageButton)findViewById(R.id.modifyButton);
		modifyButton.setOnClickListener(this);
		ImageButton deleteButton = (ImageButton)findViewById(R.id.deleteButton);
		deleteButton.setOnClickListener(this);
		cancelButton = (ImageButton)findViewById(R.id.replyCancelButton);
		cancelButton.setOnClickListener(this);
		replyOfReplyInfo = (TextView)findViewById(R.id.replyOfReplyInfo);
		replyOfReplyInfo.setText("");
		LinearLayout replyTopButton = (LinearLayout)findViewById(R.id.replyTopButton);
		replyTopButton.setOnClickListener(this);
		scrollView = (ScrollView)findViewById(R.id.scrollView);
		swipeLayout = (HaSwipeRefreshLayout)findViewById(R.id.swipeLayout);
		swipeLayout.setOnRefreshListener(() -> {
			loadReply();
		});
		policeButton = (Button)findViewById(R.id.policeButton);
		policeButton.setOnClickListener(this);

		//채팅 버튼 활성화 여부를 확인
		findViewById(R.id.chattingButton).setVisibility(View.GONE); //기본은 비활성화, 확인되면 활성화
		// The chat button starts hidden and is shown only if the chatting feature check succeeds
		// and the post is by someone else, is not an admin post and carries the auth flag.
		MobiUtil.checkFunction(getRootActivity(), "chatting", new ResponseHelper.OnSuccessedListener() {
			@Override
			public void onSuccessed(Context context, int requestCode, Bundle bundle) {
				if(!boardData.userid.equals(MobiApplication.USER_ID)
						&& !boardData.admin && boardData.auth) {
					findViewById(R.id.chattingButton).setVisibility(View.VISIBLE);
					findViewById(R.id.chattingButton).setOnClickListener(BoardDetailFragment.this);
				}else{
					findViewById(R.id.chattingButton).setVisibility(View.GONE);
				}
			}
		});

		ViewUtil.setClickEffect(writeButton);
		ViewUtil.setClickEffect(listButton);
		ViewUtil.setClickEffect(copyButton);
		ViewUtil.setClickEffect(modifyButton);
		ViewUtil.setClickEffect(deleteButton);
		ViewUtil.setClickEffect(cancelButton);
		ViewUtil.setClickEffect(policeButton);
		ViewUtil.setClickEffect(findViewById(R.id.chattingButton));

		banner = (ImageView) findViewById(R.id.gameBanner);
		initBbs();
		initReplyList();
		loadReply();
		// The selector stays hidden until initAdminSelector has a non-empty manager list to fill
		// it with.
		findViewById(R.id.adminSelector).setVisibility(View.GONE);
		if (MobiApplication.ADMIN) {
			initAdminSelector();
		}else {
			findViewById(R.id.adminSelector).setVisibility(View.GONE);
		}
	}
	private void loadBanner() {
		// Runs on every resume, so the banner is requested again each time the fragment comes back
		// to the foreground.
		BannerManager.showSingleBanner("mobi_bbs_coupon_share_banner", banner, null);
	}

	@Override
	public void onResume() {
		super.onResume();
		loadBanner();
	}

	private void showCouponPane(boolean isShow){
		View couponPane = findViewById(R.id.couponPane);
		if(isShow){
			couponPane.setVisibility(View.VISIBLE);
		}else{
			couponPane.setVisibility(View.GONE);
		}
		// An empty coupon hides the pane even when isShow is true, so callers cannot show an empty
		// coupon box.
		if(TextUtils.isEmpty(boardData.coupon)){
			couponPane.setVisibility(View.GONE);
		}
	}

	private void showCouponNumber(boolean isShow){
		TextView couponTextView = (TextView)findViewById(R.id.coupon);
		couponTextView.setTextIsSelectable(true);
		if(isShow){
			couponTextView.setText(boardData.coupon);
		} else{
			// When hidden, type 0 (finished trade) shows the trade-complete text and other types
			// show the approval-required text in place of the coupon.
			if(boardData.type == 0){
				couponTextView.setText(getString(R.string.trade_complete));
			}else{
				couponTextView.setText(getString(R.string.require_approve));
			}
		}
	}

	private void showCopyButton(boolean isShow){
		if(isShow){
			copyButton.setVisibility(View.VISIBLE);
		}else{
			copyButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Later steps override earlier ones: the type switch sets defaults, a non-empty bcode hides
	 * the type icon and coupon, an admin post restores the icon, checkIsMyBbs may show the coupon
	 * to the owner, and checkViewId shows it to the approved viewer.
	 */
	private void initBbs(){
		// Also called from approveReply after a network round trip, when the activity may already
		// be closing.
		if(getRootActivity().isFinishing()){
			return;
		}
		ImageView typeImage = (ImageView)findViewById(R.id.typeImage);

		if(boardData.auth){
			ImageView authIcon = (ImageView)findViewById(R.id.authIcon);
			authIcon.setImageResource(R.drawable.auth_icon);
			findViewById(R.id.authIcon).setVisibility(View.VISIBLE);
		}
		if(boardData.admin){
			ImageView authIcon = (ImageView)findViewById(R.id.authIcon);
			authIcon.setImageResource(R.drawable.sysop_icon01);
			findViewById(R.id.authIcon).setVisibility(View.VISIBLE);
		}
		// Type 0 is shown as finished with the edit pane hidden, 1 as seeking with no coupon pane,
		// and 2 as giving with the coupon pane but the number masked.
		switch (boardData.type) {
		case 0:
			typeImage.setImageResource(R.drawable.board_bt_finish);
			showCouponPane(true);
			showCopyButton(false);
			showCouponNumber(false);
			showBbsEditPane(false);
			break;
		case 1:
			typeImage.setImageResource(R.drawable.board_bt_seek);
			showCouponPane(false);
			break;
		case 2:
			typeImage.setImageResource(R.drawable.board_bt_give);
			showCouponPane(true);
			showCopyButton(false);
			showCouponNumber(false);
		break;
		default:
			break;
		}

		if(!TextUtils.isEmpty(bcode)){
			typeImage.setVisibility(View.GONE);
			showCouponPane(false);
			showCopyButton(false);
			showCouponNumber(false);
		}
		if(boardData.admin){
			typeImage.setVisibility(View.VISIBLE);
			typeImage.setImageResource(R.drawable.ic_launcher);
		}

		TextView subject = (TextView)findViewById(R.id.subject);
		subject.setText(ViewUtil.fromHtml(boardData.subject));

		TextView date = (TextView)findViewById(R.id.regDate);
		// Reformats the server time, for example "2020-01-02 03:04:05" becomes "2020.01.02 03:04";
		// if the result is empty the date view keeps its layout text.
		String d = DateUtil.toString(TextUtil.toDate(boardData.regDate, "yyyy-MM-dd HH:mm:ss"), "yyyy.MM.dd HH:mm");
		if(!TextUtils.isEmpty(d)){
			date.setText(d);
		}

		TextView writer = (TextView)findViewById(R.id.nickname);
		writer.setText(boardData.nickname);

		TextView contents = (TextView)findViewById(R.id.contents);
		// Post contents are rendered from HTML with inline images loaded into this TextView.
		contents.setText(ViewUtil.fromHtmlWithImage(getRootActivity(), boardData.contents, contents));

		checkIsMyBbs();
		checkViewId();
	}

	private void showBbsEditPane(boolean isShow){
		if(isShow){
			findViewById(R.id.bbsEditPane).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.bbsEditPane).setVisibility(View.GONE);
		}
	}

	/**
	 * Set by checkIsMyBbs and read by ReplyLoadTask to decide which comments the owner may see in
	 * full.
	 */
	private boolean isMyBbs = false;

	private void checkIsMyBbs(){
		// Admins are treated as the owner of every post.
		if(MobiApplication.USER_ID.equals(boardData.userid) || MobiApplication.ADMIN){
			isMyBbs = true;
			// A finished post (type 0) can no longer be edited or deleted from this pane.
			if(boardData.type != 0){
				showBbsEditPane(true);
			}else{
				showBbsEditPane(false);
			}

			// The owner sees the coupon number for every type but 1, which has no coupon.
			if(boardData.type != 1){
				showCouponPane(true);
				showCopyButton(false);
				showCouponNumber(true);
			}

			policeButton.setVisibility(View.GONE);
			if(MobiApplication.ADMIN){
				policeButton.setVisibility(View.VISIBLE);
			}

		}else{
			showBbsEditPane(false);
			policeButton.setVisibility(View.VISIBLE);
		}
		// Admin posts cannot be reported, whoever is viewing.
		if(boardData.admin){
			policeButton.setVisibility(View.GONE);
		}
	}

	private void checkViewId(){
		// viewId is the user approved to receive the coupon; only that user gets the number and
		// the copy button.
		if(MobiApplication.USER_ID.equals(boardData.viewId)){
			showCouponNumber(true);
			showCopyButton(true);
		}
	}

	private void initReplyList(){
		// The second argument tells the adapter whether this is a coupon-share post (empty bcode).
		commentAdapter = new BoardCommentAdapter(getRootActivity(), TextUtils.isEmpty(bcode));
		commentAdapter.setOnItemClickListener(this);
		replyListView = (ListView)findViewById(R.id.replyList);
		replyListView.setAdapter(commentAdapter);
		replyListView.setOnItemLongClickListener(this);
	}

	private void initAdminSelector(){
		// Checks the activity before starting the background load of managers.
		if(!MobiUtil.canPostExecute(getRootActivity())){
			return;
		}
		MobiUtil.parallelExecuteAsyncTask(new AsyncTask<Object, Void, ArrayList<ManagerData>>(){

			@Override
			protected ArrayList<ManagerData> doInBackground(
					Object... params) {
				return new PublicDB(getRootActivity()).getManagerList();
			}

			@Override
			protected void onPostExecute(ArrayList<ManagerData> list) {
				// With no managers the spinner stays hidden and adminAdapter stays null.
				if(list.size() == 0)
					return;
				// The fragment may have lost its activity while the list was loading.
				if(getRootActivity() == null)
					return;
				adminSpinner = (Spinner)findViewById(R.id.adminSelector);
				adminSpinner.setVisibility(View.VISIBLE);
				adminAdapter = new ArrayAdapter<ManagerData>(getRootActivity(), R.layout.item_spinner)
				{
					@Override
					public View getView(int position, View convertView, ViewGroup parent)
					{
						if(convertView == null)
						{
							// Both views inflate with a themed context so spinner rows use the
							// Android theme.
							LayoutInflater inflater = (LayoutInflater)MobiUtil.applyAndroidTheme(getRootActivity()).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							convertView = inflater.inflate(R.layout.item_spinner, null);
						}
						TextView text1 = (TextView)convertView.findViewById(android.R.id.text1);
						text1.setText(getItem(position).title);
						return convertView;
					}

					@Override
					public View getDropDownView(int position, View convertView, ViewGroup parent)
					{
						if(convertView == null)
						{
							LayoutInflater inflater = (LayoutInflater)MobiUtil.applyAndroidTheme(getRootActivity()).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							convertView = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, null);
						}
						TextView text1 = (TextView)convertView.findViewById(android.R.id.text1);
						text1.setText(getItem(position).title);
						return convertView;
					}
				};
				adminAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				adminSpinner.setAdapter(adminAdapter);

				// Items are added after setAdapter, and notifyDataSetChanged redraws the spinner
				// with them.
				for(int i=0;i<list.size();i++){
					adminAdapter.add(list.get(i));
				}
				adminAdapter.notifyDataSetChanged();

			}
		});
	}

	/**
	 * Empties the list and resets the input pane before fetching, so a refresh also cancels any
	 * reply or edit mode.
	 */
	private void loadReply(){
		commentAdapter.clear();
		commentAdapter.notifyDataSetChanged();
		clearReplyPane();
		replyLoadTask = new ReplyLoadTask(getRootActivity(), boardData.idx);
		replyLoadTask.execute();
	}

	class ReplyLoadTask extends ProgressDialogTask<ArrayList<CommentData>>{
		private int idx;
		private boolean isEnableChatting;

		public ReplyLoadTask(Activity act, int idx) {
			super(act, "로딩 중입니다...");
			this.idx = idx;
		}

		@Override
		protected ArrayList<CommentData> doInBackground(Object... params) {

			// Feature check runs on the background thread; if the result has no "result" key,
			// chatting is treated as enabled.
			isEnableChatting = BundleUtil.getBoolean(new PublicDB(getRootActivity()).isEnableFunction("chatting"), "result", true);

			// Board posts fetch by post index and board code; coupon-share posts fetch by post
			// index only.
			if(!TextUtils.isEmpty(bcode)){
				return new CommentDB(getRootActivity()).getCommentList(idx+"", bcode);
			}else{
				return new CommentDB(getRootActivity()).loadComment(idx+"");
			}

		}

		@Override
		protected void onPostExecute(
				ArrayList<CommentData> list) {

			if (commentAdapter != null) {
				commentAdapter.isEnableChatting = isEnableChatting;
			}

			//내가 쓴 최상위 댓글의 idx (찾기 전에는 어떤 댓글과도 일치하지 않는 값)
			int parentIdx = -30137795;

			// Tracks the latest top-level comment seen, so replies are judged by the lock state of
			// the comment above them.
			CommentData rootReply = new CommentData();
			commentAdapter.clear();

			// Only one comment is marked approved: either the one whose idx equals viewReplyIdx,
			// or, when viewReplyIdx is 0, the first comment by viewId.
			boolean approveEnable = true;

			for(int i=0;i<list.size();i++){
				CommentData item = list.get(i);
				item.bcode = bcode;
				commentAdapter.add(list.get(i));
				if(item.parentIdx == 0){
					rootReply = list.get(i);
				}
				// Replies under my own top-level comment are shown unmasked.
				if(list.get(i).parentIdx == parentIdx){
					commentAdapter.getItem(i).isNoSecret = true;
				}
				// My own comments are always unmasked, and they get edit/delete controls unless
				// the post is finished.
				if(list.get(i).userid.equals(MobiApplication.USER_ID)){
					commentAdapter.getItem(i).isNoSecret = true;
					// Remembers my top-level comment so later replies to it are matched above.
					if(list.get(i).parentIdx == 0){
						parentIdx = list.get(i).idx;
					}
					if(boardData.type != 0){
						commentAdapter.getItem(i).isMyReply = true;
					}
				}

				if(boardData.viewReplyIdx == list.get(i).idx){
					commentAdapter.getItem(i).isApprove = true;
					approveEnable = false;
				}else if(boardData.viewId.equals(commentAdapter.getItem(i).userid)
						&& approveEnable
						&& boardData.viewReplyIdx == 0){
					commentAdapter.getItem(i).isApprove = true;
					approveEnable = false;
				}

				// The post owner sees all top-level comments unmasked.
				if(isMyBbs && item.parentIdx == 0){
					commentAdapter.getItem(i).isNoSecret = true;
				}

				// The post owner also sees replies under a locked top-level comment.
				if(isMyBbs && rootReply.lockState == 1 && item.parentIdx != 0){
					commentAdapter.getItem(i).isNoSecret = true;
				}
				// The approve button is offered to the owner only while nobody is approved on an
				// unfinished coupon-share post, and only on other users' top-level comments.
				if(isMyBbs && boardData.viewId.equals("") && boardData.viewReplyIdx == 0 && boardData.type != 0){
					if(!item.userid.equals(MobiApplication.USER_ID) && item.parentIdx == 0
							&& TextUtils.isEmpty(bcode)){
						commentAdapter.getItem(i).shownApprove = true;
					}
				}


			}

			commentAdapter.notifyDataSetChanged();
			TextView replyCount = (TextView)findViewById(R.id.replyCount);
			// The count covers replies as well as top-level comments.
			replyCount.setText(""+commentAdapter.getCount());

			commentAdapter.notifyDataSetChanged();
			super.onPostExecute(list);
			// Refreshes the list once more 500 ms later.
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					commentAdapter.notifyDataSetChanged();
				}
			}, 500);
			swipeLayout.setRefreshing(false);
			// Returns to the top of the post after each reload.
			scrollView.scrollTo(0, scrollView.getTop());
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.copyButton:
			// Opens the copy dialog with the coupon; the button is only visible to the approved
			// viewer.
			new CopyDialog(getRootActivity(), boardData.coupon).show();
			break;
		case R.id.listButton:
			// Closes this fragment and goes back to the list.
			BoardActivity.closeFragment(getRootActivity());
			break;
		case R.id.modifyButton:
			BoardActivity.showModify(getRootActivity(), boardData, bcode);
			break;
		case R.id.deleteButton:
			MobiUtil.showConfirm(getRootActivity(), "이 글을 삭제하시겠습니까?", new BaseConfirm.OnConfirmListener() {

				@Override
				public void onConfirm(DialogInterface dialog) {
					deleteBoard();
				}

				@Override
				public void onCancel(DialogInterface dialog) {

				}
			});
			break;
		case R.id.policeButton:
			new PoliceDialog(getRootActivity(), boardData).show();
			break;
		case R.id.replyTopButton:
			focusInput();
			break;
		case R.id.chattingButton:{
			ChattingActivity.openChattingInBbs(getRootActivity(), boardData.userid, boardData.nickname, bcode, boardData.idx + "");
		}
		break;
		case R.id.writeButton:
			HaLog.d();
			// The write goes ahead only if the reply_write feature check succeeds and the user has
			// a nickname.
			MobiUtil.checkFunction(getRootActivity(), "reply_write", new ResponseHelper.OnSuccessedListener() {
				@Override
				public void onSuccessed(Context context, int requestCode, Bundle bundle) {
					if (!MobiUtil.hasNickName(getRootActivity())) {
						HaLog.e("!MobiUtil.hasNickName");
						return;
					}
					writeReply();
				}
			});
			break;
		// The cancel button serves two modes: with a reply target set it just clears the pane;
		// otherwise it is in edit mode and the removed comment must be put back.
		case R.id.replyCancelButton:
			if(replyOfReplyData != null){
				clearReplyPane();
			}else{
				cancelModifyReply();
			}
			break;
		}
	}

	private void focusInput(){
		commentInput.requestFocus();
		// Focus comes first; the keyboard is requested 300 ms later.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager)getRootActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(commentInput, 0);
			}
		}, 300);
	}

	/**
	 * The comment being edited; changeReplyModifyMode removes it from the adapter and stores its
	 * position in listIndex.
	 */
	private CommentData modifyTempReplyData;

	private void cancelModifyReply(){
		clearReplyPane();
		// Puts the comment back at its original position with its unchanged text.
		commentAdapter.add(modifyTempReplyData.listIndex, modifyTempReplyData);
		commentAdapter.notifyDataSetChanged();
	}

	private boolean isWriteable() {
		//isAdded : 프래그먼트가 액티비티에 붙어있지 않은 경우 작성하지 않음
		if (!isAdded()) {
			return false;
		}

		EditText replyContents = (EditText)findViewById(R.id.replyContents);
		String s = "" + replyContents.getText();
		// Whitespace is removed before the checks, so "   " counts as empty and "b a d" matches a
		// ban word "bad".
		s = s.replaceAll("\\s", "");
		if (TextUtils.isEmpty(s)) {
			MobiUtil.showDialog(
					getRootActivity(),
					getString(R.string.msg_require_contents));
			return false;
		} else if (MobiApplication.BAN_WORD.size() > 0) {
			for (int i = 0; i < MobiApplication.BAN_WORD.size(); i++) {
				final String curWord = MobiApplication.BAN_WORD.get(i);
				if (s.contains(curWord)) {
					String msg = "";
					// The message may hold a format slot for the word; if formatting throws, msg
					// stays empty and the raw message is shown instead.
					try {
						msg = String.format(MobiApplication.BAN_WORD_MSG,
								MobiApplication.BAN_WORD.get(i));
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (msg.equals("")) {
						msg = MobiApplication.BAN_WORD_MSG;
					}
					MobiUtil.showDialog(getRootActivity(), msg);
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Target of a reply; null means a new top-level comment. sendCommentPush reads it, so it must
	 * stay set until the push is built.
	 */
	private CommentData replyOfReplyData = null;
	/**
	 * Blocks a second submit while a write request is running; reset in onPostExecute whatever the
	 * result.
	 */
	private boolean isRunning = false;

	private void writeReply(){
		if(!isWriteable()){
			HaLog.e("!isWriteable()");
			return;
		}
		if(isRunning){
			HaLog.e("isRunning");
			return;
		}
		isRunning = true;
		final CommentData writeData = new CommentData();
		writeData.userid = MobiApplication.USER_ID;
		writeData.nickname = MobiApplication.USER_NICK;
		writeData.contents = commentInput.getText().toString();

		if(lockCheckBox.isChecked()){
			writeData.lockState = 1;
		}

		writeData.gcmId = MobiApplication.GCM_ID;

		// Lock rules for replies: a reply to a locked comment is always locked, a reply to my own
		// unlocked comment is always unlocked, and any other reply follows the checkbox.
		if(replyOfReplyData != null){
			writeData.parentIdx = replyOfReplyData.idx;
			if(replyOfReplyData.lockState == 1){ //원본이 잠금댓글이라면 무조건 잠금 상태여야 한다
				writeData.lockState = replyOfReplyData.lockState;
			} else if (replyOfReplyData.userid.equals(MobiApplication.USER_ID)) {
				writeData.lockState = 0;
			}
		}

		MobiUtil.hideKeypad(getRootActivity());
		MobiUtil.parallelExecuteAsyncTask(new ProgressDialogTask<Bundle>(getRootActivity(), "댓글 등록 중입니다.") {

			@Override
			protected Bundle doInBackground(Object... params) {
				MobiUtil.getUserId(getRootActivity());
				String nickName = MobiApplication.USER_NICK;

				// Admins post under the nickname of the manager picked in the spinner, when the
				// spinner exists.
				if(MobiApplication.ADMIN){
					if (adminAdapter != null && adminSpinner != null) {
						ManagerData manager = adminAdapter
								.getItem(adminSpinner
								.getSelectedItemPosition());
						nickName = manager.usernick;
						writeData.nickname = nickName;
					}

				}

				// Coupon-share posts send the lock state and parent index as strings plus the push
				// id; board posts send the lock as a boolean.
				if(TextUtils.isEmpty(bcode)){
					return new BoardDB(getRootActivity()).writeCouponShareComment(boardData.idx+"", writeData.nickname, writeData.contents, writeData.lockState+"", writeData.gcmId, writeData.parentIdx+"");
				}else{
					return new CommentDB(getRootActivity()).writeComment(nickName, bcode, boardData.idx+"", writeData.contents, writeData.lockState == 1, writeData.parentIdx+"");
				}
			}

			@Override
			protected void onPostExecute(Bundle bundle) {
				super.onPostExecute(bundle);

				ResponseHelper.with(getRootActivity())
				.completed(new ResponseHelper.OnSuccessedListener() {

					@Override
					public void onSuccessed(Context context, int requestCode, Bundle bundle) {
						// Runs before clearReplyPane because it reads replyOfReplyData, which
						// clearReplyPane sets to null.
						sendCommentPush(writeData);

						clearReplyPane();
						loadReply();
					}
				})
				.execute(bundle);
				isRunning = false;

			}
		});

	}

	/**
	 * Picks the recipient: a top-level comment notifies the post author; a reply to someone else's
	 * comment notifies that commenter; a reply to my own comment notifies the post author only if
	 * that comment is locked.
	 */
	private void sendCommentPush(CommentData comment){

		// Both ids are needed to pick a recipient and to skip notifying oneself.
		if(boardData.userid == null || MobiApplication.USER_ID == null){
			HaLog.e("boardData.userid == null || MobiApplication.USER_ID == null");
			return;
		}
		String userName = MobiApplication.USER_NICK;

		// Matches the nickname used in writeReply, so an admin's push shows the chosen manager
		// name.
		if(MobiApplication.ADMIN && (adminAdapter != null && adminSpinner != null)){
			ManagerData manager = adminAdapter.getItem(adminSpinner.getSelectedItemPosition());
			userName = manager.usernick;
		}



		String userid = "";
		String msg = "";


		if(comment.parentIdx < 1){
			userid = boardData.userid;
			msg = "["+userName+"]님께서 ["+boardData.subject+"]글에 댓글을 달았습니다.\n지금 확인해보세요!";
		}else{

			if(replyOfReplyData.userid.equals(MobiApplication.USER_ID)){

				if(replyOfReplyData.lockState == 1){ //잠금댓글이면 글 작성자 아이디에 push
					userid = boardData.userid;
				}else{ //그게 아니라면 push 하지 않음
					userid = "";
				}

			}else{
				userid = replyOfReplyData.userid;
			}

			msg = "["+userName+"]님께서 ["+replyOfReplyData.contents+"]댓글에 답변을 달았습니다.\n지금 확인해보세요!";
		}


		// For example, the post author replying to their own locked comment gets userid equal to
		// their own id, so no push is sent.
		if(TextUtils.isEmpty(userid)
				|| userid.equals(MobiApplication.USER_ID)){
			HaLog.e("TextUtils.isEmpty(userid) || userid.equals(MobiApplication.USER_ID)");
			return;
		}

		final String fUserid = userid;
		final String fMsg = msg;

		MobiUtil.runInBackground(new Runnable() {

			@Override
			public void run() {
				// The link carries the post index and, for board posts, the board code.
				String url = "mobi://?idx="+boardData.idx;

				if(!TextUtils.isEmpty(bcode)){
					url += "&bcode="+bcode;
				}

				new PushDB(getRootActivity()).sendPush(fUserid, "MOBI", fMsg, url);
			}
		});
	}

	/**
	 * Saves an edit or a soft delete. beforeData.del marks a soft delete: it skips the input check
	 * and sends the old text and lock state unchanged.
	 */
	private void modifyReply(final int listIndex, final CommentData beforeData){
		if(!beforeData.del){
			if(!isWriteable()){
				return;
			}
		}

		MobiUtil.hideKeypad(getRootActivity());
		final String idx = beforeData.idx + "";
		final String contents = commentInput.getText()+"";
		final String lockState = lockCheckBox.isChecked() ? "1" : "0";

		// Works on a copy of the old comment, so the stored entry is only replaced once the server
		// accepts the change.
		final CommentData addData = new CommentData();
		addData.idx = beforeData.idx;
		addData.auth = beforeData.auth;
		addData.userid = beforeData.userid;
		addData.nickname = beforeData.nickname;
		addData.gcmId = beforeData.gcmId;
		addData.parentIdx = beforeData.parentIdx;
		addData.regDate = beforeData.regDate;
		addData.contents = beforeData.contents;
		addData.lockState = beforeData.lockState;
		addData.isApprove = beforeData.isApprove;

		addData.del = beforeData.del;
		addData.listIndex = beforeData.listIndex;
		addData.isMyReply = beforeData.isMyReply;
		addData.isNoSecret = beforeData.isNoSecret;
		addData.shownApprove = beforeData.shownApprove;

		// Only an edit takes the new text and lock state from the input pane.
		if(!beforeData.del){
			addData.contents = contents;
			addData.lockState = Integer.parseInt(lockState);
		}

		ProgressDialogTask pdt = null;

		// Board posts go through CommentDB with a Bundle result; coupon-share posts go through
		// BoardDB and succeed only when the string result contains "true".
		if(!TextUtils.isEmpty(bcode)){
			pdt = new ProgressDialogTask<Bundle>(getRootActivity(), "댓글 "+(beforeData.del?"삭제":"수정")+" 중입니다.") {

				@Override
				protected void onPreExecute() {
					MobiUtil.hideKeypad(getRootActivity());
					super.onPreExecute();
				}

				@Override
				protected Bundle doInBackground(Object... params) {
					return new CommentDB(getRootActivity()).modifyComment(bcode, addData.idx+"", addData.contents, addData.lockState == 1, beforeData.del);
				}

				@Override
				protected void onPostExecute(Bundle result) {
					super.onPostExecute(result);
					ResponseHelper.with(getRootActivity())
					.completed(new ResponseHelper.OnSuccessedListener() {

						@Override
						public void onSuccessed(Context context, int requestCode, Bundle bundle) {
							// A successful edit reinserts the copy at its old position; a
							// soft-deleted comment was never removed, so nothing is added.
							if(!addData.del){
								commentAdapter.add(listIndex, addData);
							}
							commentAdapter.notifyDataSetChanged();
							clearReplyPane();
						}
					})
					.execute(result);

				}

			};
			pdt.execute();
		}else{
			pdt = new ProgressDialogTask<String>(getRootActivity(), "댓글 "+(beforeData.del?"삭제":"수정")+" 중입니다.") {

				@Override
				protected String doInBackground(Object... params) {
					if(beforeData.del){
						return new BoardDB(getRootActivity()).modifyDeleteCouponShareComment(idx);
					}else{
						return new BoardDB(getRootActivity()).modifyCouponShareComment(idx, contents, lockState);
					}
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					// A null result or one without "true" shows a connection error and leaves the
					// list as it is.
					if(result != null && result.contains("true")){
						Toast.makeText(getRootActivity(), "댓글이 "+(beforeData.del?"삭제":"수정")+"되었습니다.", Toast.LENGTH_SHORT).show();
						if(!beforeData.del){
							commentAdapter.add(listIndex, addData);
						}

						commentAdapter.notifyDataSetChanged();
						clearReplyPane();
					}else{
						MobiUtil.showDialog(getRootActivity(), "서버 연결이 원활하지 않습니다.\n잠시 후에 다시 시도해주세요.");
					}
				}

			};
			MobiUtil.parallelExecuteAsyncTask(pdt);
		}

	}

	/**
	 * Puts the pane into edit mode: the comment leaves the list while its text is in the input
	 * box, and cancelModifyReply or a successful modifyReply puts it back.
	 */
	private void changeReplyModifyMode(int listIndex){
		//기존 CommentData 받아와서 modifyTempReplyData 넣기
		modifyTempReplyData = commentAdapter.getItem(listIndex);
		modifyTempReplyData.listIndex = listIndex;
		commentAdapter.remove(listIndex);
		commentAdapter.notifyDataSetChanged();

		//modifyTempReplyData.lockState로 체크박스 설정
		if(modifyTempReplyData.lockState == 0){
			lockCheckBox.setChecked(false);
		}else{
			lockCheckBox.setChecked(true);
		}
		// The lock cannot be changed while editing; the hidden checkbox still carries the
		// comment's old lock state into modifyReply.
		lockCheckBox.setVisibility(View.GONE);

		//modifyTempReplyData.contents로 commentInput에 넣기
		commentInput.setText(modifyTempReplyData.contents);
		// Replaces the write handler so the button saves the edit; clearReplyPane restores the
		// normal handler.
		writeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				modifyReply(modifyTempReplyData.listIndex, modifyTempReplyData);
			}
		});

		//cancelButton을 VISIBLE
		cancelButton.setVisibility(View.VISIBLE);

		commentAdapter.notifyDataSetChanged();
		focusInput();
	}

	/**
	 * Resets the pane to plain write mode: normal write handler, empty input, no reply target,
	 * lock checkbox shown and full comment list.
	 */
	private void clearReplyPane(){
		writeButton.setOnClickListener(this);
		commentInput.setText("");
		replyOfReplyData = null;
		replyOfReplyInfo.setText("");
		cancelButton.setVisibility(View.GONE);
		lockCheckBox.setVisibility(View.VISIBLE);
		findViewById(R.id.replyOfReplyWriteIcon).setVisibility(View.GONE);
		commentAdapter.showAllReply();
		commentAdapter.notifyDataSetChanged();
	}

	/**
	 * Puts the pane into reply mode for the comment at listIndex and narrows the list to that
	 * comment.
	 */
	private void changeReplyOfReplyWriteMode(int listIndex){
		clearReplyPane();
		CommentData item = commentAdapter.getItem(listIndex);
		commentInput.requestFocus();


		//답글 대상의 닉네임을 replyOfReplyInfo에 넣기
		cancelButton.setVisibility(View.VISIBLE);
		if(item.lockState == 0){
			replyOfReplyInfo.setText("["+item.nickname + getString(R.string.msg_reply_of_reply)+"]");
			// Replying to my own unlocked comment is always unlocked (see writeReply), so the
			// checkbox is hidden and unchecked.
			if(item.userid.equals(MobiApplication.USER_ID)){
				lockCheckBox.setChecked(false);
				lockCheckBox.setVisibility(View.GONE);
			}
		}else{
			String name = null;
			// For a locked comment that is mine, the label names the post author, who is the push
			// recipient in sendCommentPush.
			if(item.userid.equals(MobiApplication.USER_ID)){
				name = boardData.nickname;
			}else{
				name = item.nickname;
			}
			replyOfReplyInfo.setText("["+name + getString(R.string.msg_reply_of_reply_lock)+"]");
			// A reply to a locked comment is always locked, so the checkbox is hidden.
			lockCheckBox.setVisibility(View.GONE);
		}
		replyOfReplyInfo.setVisibility(View.VISIBLE);
		replyOfReplyData = commentAdapter.getItem(listIndex);
		findViewById(R.id.replyOfReplyWriteIcon).setVisibility(View.VISIBLE);
		commentAdapter.showOneComment(listIndex);
		commentAdapter.notifyDataSetChanged();
		focusInput();
	}

	/**
	 * Deletes the comment at listIndex; a top-level comment with replies is only soft-deleted, and
	 * deleting the last reply under a soft-deleted parent also deletes the parent.
	 */
	private void deleteReply(int listIndex){
		CommentData deleteData = commentAdapter.getItem(listIndex);
		boolean isDeletLastChild = false;


		if (deleteData == null) {
         Toast.makeText(getRootActivity(), "오류가 발생했습니다. 새로고침 후 다시 시도해주세요.", Toast.LENGTH_SHORT).show();
         return;
      }

		// Any reply under this top-level comment turns the delete into a soft delete through
		// modifyReply.
		if(deleteData.parentIdx == 0){
			for(int i=0;i<commentAdapter.getCount();i++){
				if(commentAdapter.getItem(i).parentIdx == deleteData.idx){
					isDeletLastChild = true;
					break;
				}
			}

			if(isDeletLastChild){
				deleteData.del = true;
				modifyReply(listIndex, deleteData);
				return;
			}
		}else{
			CommentData parentData = null;
			int parentIndex = 0;
			boolean isParentLastChild = true;
			// Looks for the parent and for any other reply under it; finding a sibling means the
			// parent stays.
			for(int i=0;i<commentAdapter.getCount();i++){
				if(commentAdapter.getItem(i).idx == deleteData.parentIdx){
					parentData = commentAdapter.getItem(i);
					parentIndex = i;
				}

				if(commentAdapter.getItem(i).parentIdx == deleteData.parentIdx && commentAdapter.getItem(i).idx != deleteData.idx){
					isParentLastChild = false;
					break;
				}
			}
			if(parentData != null){
				// The parent sits above this reply, so removing it first moves the reply up by
				// one; for example a reply at 5 under a parent at 4 is removed at 4.
				if(isParentLastChild && parentData.del){
					//부모 댓글이 함께 삭제되므로 위치를 하나 앞당긴다
					listIndex--;
					if(TextUtils.isEmpty(bcode)){
						deleteCouponShareComment(parentData.idx+"", parentIndex);
					}else{
						deleteSudatalkComment(parentData.idx+"", listIndex);
					}

				}
			}
		}
		// The comment itself is always deleted with the matching request for the post kind.
		if(!TextUtils.isEmpty(bcode)){
			deleteSudatalkComment(deleteData.idx+"", listIndex);
		}else{
			deleteCouponShareComment(deleteData.idx+"", listIndex);
		}

	}

	private void deleteCouponShareComment(final String idx, final int replyIndex){

		MobiUtil.parallelExecuteAsyncTask(new ProgressDialogTask<String>(getRootActivity(), "댓글 삭제 중입니다.") {

			@Override
			protected String doInBackground(Object... params) {
				return new BoardDB(getRootActivity()).deleteCouponShareComment(idx);
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// Success is judged by the string result containing "true"; the row is removed and
				// the count updated.
				if(result != null && result.contains("true")){
					Toast.makeText(getRootActivity(), "댓글이 삭제되었습니다.", Toast.LENGTH_SHORT).show();
					commentAdapter.remove(replyIndex);
					commentAdapter.notifyDataSetChanged();
					TextView replyCount = (TextView)findViewById(R.id.replyCount);
					replyCount.setText(""+commentAdapter.getCount());
					commentAdapter.notifyDataSetChanged();
				}else{
					MobiUtil.showDialog(getRootActivity(), "서버 연결이 원활하지 않습니다.\n" +
							"잠시 후에 다시 시도해주세요.");
				}
			}

		});
	}

	private void deleteSudatalkComment(final String idx, final int listIndex){
		// Board-post comment delete; on success the row at listIndex is removed and the count
		// updated.
		new ProgressDialogTask<Bundle>(getRootActivity(), "댓글 삭제 중입니다.") {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Bundle doInBackground(Object... params) {
				return new CommentDB(getRootActivity()).deleteComment(bcode, idx);
			}

			@Override
			protected void onPostExecute(Bundle result) {
				super.onPostExecute(result);
				ResponseHelper.with(getRootActivity())
				.completed(new ResponseHelper.OnSuccessedListener() {

					@Override
					public void onSuccessed(Context context, int requestCode, Bundle bundle) {
						commentAdapter.remove(listIndex);
						commentAdapter.notifyDataSetChanged();
						TextView replyCount = (TextView)findViewById(R.id.replyCount);
						replyCount.setText(""+commentAdapter.getCount());
					}
				})
				.execute(result);


			}

		}.execute();
	}

	/**
	 * Marks the comment's author as the approved viewer of the post's coupon.
	 */
	private void approveReply(final int listIndex){
		final String idx = boardData.idx+"";
		final String viewId = commentAdapter.getItem(listIndex).userid;
		final String viewReplyIdx = commentAdapter.getItem(listIndex).idx+"";
		final String gcmId = commentAdapter.getItem(listIndex).gcmId;
		// The post is updated before the request and rolled back in onPostExecute if the server
		// does not return "true".
		boardData.viewId = viewId;
		boardData.viewReplyIdx = commentAdapter.getItem(listIndex).idx;
		MobiUtil.parallelExecuteAsyncTask(new ProgressDialogTask<String>(getRootActivity(), "댓글 승인 중입니다.") {

			@Override
			protected String doInBackground(Object... params) {
				return new BoardDB(getRootActivity()).approve(idx, viewId, viewReplyIdx);
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if(result != null && result.contains("true")){
					Toast.makeText(getRootActivity(), "댓글을 승인하였습니다.", Toast.LENGTH_SHORT).show();
					String msg = "";

					// Type 2 (giving) uses its own approval message text.
					if(boardData.type == 2){
						msg = "["+boardData.subject+"]의 작성자 ["+boardData.nickname+"]"+getString(R.string.msg_push_give_approve);
					}else{
						msg = "["+boardData.subject+"]의 작성자 ["+boardData.nickname+"]"+getString(R.string.msg_push_approve);
					}

					final String fMsg = msg;
					// A push is sent only when the approved comment has a push id.
					if(!TextUtils.isEmpty(gcmId)){
						MobiUtil.runInBackground(new Runnable() {

							@Override
							public void run() {
								new PushDB(getRootActivity()).sendPush(boardData.idx+"", fMsg, gcmId);
							}
						});
					}

					// Approval finishes the post, so it is shown again as type 0 and the comments
					// are reloaded with the new flags.
					boardData.type = 0;
					initBbs();
					loadReply();
				}else{
					boardData.viewId = "";
					boardData.viewReplyIdx = 0;
					MobiUtil.showDialog(getRootActivity(), "서버 연결이 원활하지 않습니다.\n" +
							"잠시 후에 다시 시도해주세요.");
				}
			}

		});
	}

	private void deleteBoard(){

		new ProgressDialogTask<Bundle>(getRootActivity(), "게시글 삭제 중입니다.") {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Bundle doInBackground(Object... params) {
				if(!TextUtils.isEmpty(bcode)){
					return new BoardDB(getRootActivity()).deleteBoard(bcode, boardData.idx+"");
				}else{
					return new BoardDB(getRootActivity()).deleteCouponShare(boardData.idx+"");
				}
			}

			@Override
			protected void onPostExecute(Bundle result) {
				super.onPostExecute(result);
				ResponseHelper.with(getRootActivity())
				.completed(new ResponseHelper.OnSuccessedListener() {

					@Override
					public void onSuccessed(Context context, int requestCode,
							Bundle bundle) {
						// After deletion, board posts switch to their board's tab and coupon-share
						// posts to the tab for their type.
						if(!TextUtils.isEmpty(bcode)){
							BoardActivity.changeTab(getRootActivity(), bcode);
						}else{
							BoardActivity.changeTab(getRootActivity(), boardData.type);
						}

					}
				})
				.execute(result);

			}

		}.execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		// The adapter reports the clicked button as the view, so its id picks the action and
		// position is the comment's adapter index.
		switch (view.getId()) {
		case R.id.replyApproveButton:
			String name = commentAdapter.getItem(position).nickname;
			MobiUtil.showConfirm(getRootActivity(), name+"님을 승인하시겠습니까??", new BaseConfirm.OnConfirmListener() {

				@Override
				public void onConfirm(DialogInterface dialog) {
					approveReply(position);
				}

				@Override
				public void onCancel(DialogInterface dialog) {

				}
			});
			break;
		case R.id.replyOfReplyButton:
			changeReplyOfReplyWriteMode(position);
			break;
		case R.id.replyDeleteButton:
			MobiUtil.showConfirm(getRootActivity(), "댓글을 삭제하시겠습니까??", new BaseConfirm.OnConfirmListener() {

				@Override
				public void onConfirm(DialogInterface dialog) {
					deleteReply(position);
				}

				@Override
				public void onCancel(DialogInterface dialog) {

				}
			});
			break;
		case R.id.replyModifyButton:
			// Edit mode starts without confirmation; the comment is removed from the list until it
			// is saved or cancelled.
			changeReplyModifyMode(position);
			break;
		}
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

		// Converts the list position to an adapter index by skipping header rows; for example with
		// one header, position 3 is comment 2.
		int selPos = position - replyListView.getHeaderViewsCount();

		if(selPos < 0 || selPos > commentAdapter.getCount() - 1){
			return false;
		}

		if(Integer.valueOf(Build.VERSION.SDK_INT) > 11){
			// A locked comment is copied only if this user may see it unmasked.
			if(commentAdapter.getItem(selPos).lockState == 1
					&& !commentAdapter.getItem(selPos).isNoSecret){
				Toast.makeText(getRootActivity(), getString(R.string.msg_cant_copy_reply), Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(getRootActivity(), getString(R.string.msg_copy_reply), Toast.LENGTH_SHORT).show();
				ClipboardManager cpm = (ClipboardManager)getRootActivity().getSystemService(Context.CLIPBOARD_SERVICE);
				cpm.setText(commentAdapter.getItem(selPos).contents);
			}
		}
		// Returns false so the long press is not consumed.
		return false;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.fragment_board_detail;
	}

}
