package com.ha.mobi.activity;

import static com.ha.TestSupport.await;
import static com.ha.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ha.TestSupport;
import com.ha.mobi.AppConfig;
import com.ha.mobi.MobiApplication;
import com.ha.mobi.R;
import com.ha.mobi.data.BoardData;
import com.ha.mobi.data.ChattingData;
import com.ha.mobi.data.ChattingMessageData;
import com.ha.mobi.data.CommentData;
import com.ha.mobi.db.BoardDB;
import com.ha.mobi.db.ChattingDB;
import com.ha.mobi.db.LocalChattingDB;
import com.ha.mobi.db.PushDB;
import com.ha.mobi.dialog.PoliceDialog;
import com.ha.mobi.util.LoadValueTask;
import com.ha.template.HaFragment;
import com.ha.util.PreferenceUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The board (BoardActivity and its fragments) and 1:1 chatting, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BoardAndChattingTest {
    private Context app;

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        app = RuntimeEnvironment.getApplication();
        login("tester", "Tester");
        new LoadValueTask(app).execute().get();
    }

    @After
    public void tearDown() {
        StartTest.newProcess();
    }

    private void login(String id, String nick) {
        PreferenceUtil.with(app).put(AppConfig.PREF_USER_ID, id);
        MobiApplication.USER_ID = id;
        MobiApplication.USER_NICK = nick;
    }

    /** The topmost board fragment's view with this id. */
    private static View top(BoardActivity board, int id) {
        Fragment last = null;
        for (Fragment f : board.getSupportFragmentManager().getFragments()) {
            if (f instanceof HaFragment) last = f;
        }
        return last.getView().findViewById(id);
    }

    private static ListAdapter rows(BoardActivity board, int listId) {
        return rows((ListView) top(board, listId));
    }

    private static ListAdapter rows(ListView list) {
        return list.getAdapter() instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
    }

    private static String listed(BoardActivity board) {
        return listed((ListView) top(board, R.id.boardView));
    }

    private static String listed(ListView list) {
        ListAdapter rows = rows(list);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < rows.getCount(); i++) out.append(((BoardData) rows.getItem(i)).subject).append('\n');
        return out.toString();
    }

    private static String dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? "" : texts(d.getWindow().getDecorView());
    }

    private static void click(BoardActivity board, int id) {
        top(board, id).performClick();
    }

    @Test
    public void tabsListPostsWithPagingAndSearch() {
        BoardDB db = new BoardDB(app);
        for (int i = 1; i <= 21; i++) db.writeCouponShare("Tester", "Give away " + i, "2", "CODE" + i, "Take it", "");
        BoardActivity board = Robolectric.buildActivity(BoardActivity.class).setup().get();
        await(() -> listed(board).contains("Give away 21\n"));
        assertFalse(listed(board).contains("Give away 1\n"));
        TextView page2 = (TextView) top(board, R.id.page2);
        assertEquals("2", page2.getText().toString());
        click(board, R.id.nextPageButton);
        await(() -> listed(board).contains("Spare coupon\n"));
        assertTrue(listed(board).contains("Give away 1\n"));

        ((TextView) top(board, R.id.searchBox)).setText("Spare");
        click(board, R.id.searchButton);
        await(() -> rows(board, R.id.boardView).getCount() == 1);
        assertTrue(listed(board).contains("Spare coupon\n"));

        board.findViewById(R.id.getTabButton).performClick();
        await(() -> texts(top(board, R.id.swipeLayout)).contains("게시글이 없습니다!"));
        board.findViewById(R.id.giveTabButton).performClick();
        await(() -> listed(board).contains("Give away 21\n"));
        assertFalse(listed(board).contains("Spare coupon\n"));
        board.findViewById(R.id.chatTabButton).performClick();
        await(() -> listed(board).contains("Anyone for a trade?\n"));
    }

    private static void ok() {
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
    }

    private static void type(BoardActivity board, int id, String text) {
        ((TextView) top(board, id)).setText(text);
    }

    /** Opens the listed post with this subject, as a tap on its row does. */
    private static void open(BoardActivity board, String subject) {
        ListAdapter rows = rows(board, R.id.boardView);
        for (int i = 0; i < rows.getCount(); i++) {
            if (subject.equals(((BoardData) rows.getItem(i)).subject)) {
                rows.getView(i, null, (ListView) top(board, R.id.boardView)).findViewById(R.id.background).performClick();
            }
        }
        await(() -> top(board, R.id.replyList) != null && subject.equals(((TextView) top(board, R.id.subject)).getText().toString()));
    }

    private static BoardActivity board(int tab) {
        BoardActivity board = Robolectric.buildActivity(BoardActivity.class).setup().get();
        board.findViewById(tab).performClick();
        ShadowLooper.idleMainLooper();
        await(() -> rows(board, R.id.boardView).getCount() > 0 || texts(top(board, R.id.swipeLayout)).contains("게시글이 없습니다!"));
        return board;
    }

    @Test
    public void writeEditAndDeleteAPostWithTheAppsChecks() {
        BoardActivity board = board(R.id.chatTabButton);
        click(board, R.id.writeButton);
        await(() -> top(board, R.id.applyButton) != null);
        click(board, R.id.applyButton);
        await(() -> dialog().contains("제목을 입력해주세요."));
        ok();
        type(board, R.id.subject, "Hello spam");
        click(board, R.id.applyButton);
        await(() -> dialog().contains("That word is not allowed."));
        ok();
        type(board, R.id.subject, "Hello all");
        click(board, R.id.applyButton);
        await(() -> dialog().contains("내용을 입력해주세요."));
        ok();
        type(board, R.id.contents, "Look <img src=\"http://127.0.0.1:1/pic.png\">");
        click(board, R.id.applyButton);
        await(() -> top(board, R.id.boardView) != null && listed(board).contains("Hello all\n"));
        type(board, R.id.searchBox, "Plain");
        new BoardDB(app).writeBoard("Tester", "chat", "Plain words", "No picture", null);
        click(board, R.id.searchButton);
        await(() -> listed(board).equals("Plain words\n"));

        board.findViewById(R.id.chatTabButton).performClick();
        await(() -> listed(board).contains("Hello all\n"));
        open(board, "Hello all");
        Spanned contents = (Spanned) ((TextView) top(board, R.id.contents)).getText();
        assertEquals(1, contents.getSpans(0, contents.length(), ImageSpan.class).length);
        click(board, R.id.modifyButton);
        await(() -> top(board, R.id.applyButton) != null);
        type(board, R.id.subject, "Hello edited");
        click(board, R.id.applyButton);
        await(() -> top(board, R.id.deleteButton) != null && "Hello edited".equals(((TextView) top(board, R.id.subject)).getText().toString()));
        click(board, R.id.deleteButton);
        ok();
        await(() -> top(board, R.id.boardView) != null && listed(board).contains("Anyone for a trade?\n"));
        assertFalse(listed(board).contains("Hello edited"));
    }

    private static CommentData comment(BoardActivity board, int i) {
        return (CommentData) rows(board, R.id.replyList).getItem(i);
    }

    /** Taps a button of the i-th comment row, as BoardCommentAdapter hands it to the fragment. */
    private static void tap(BoardActivity board, int i, int button) {
        rows(board, R.id.replyList).getView(i, null, (ListView) top(board, R.id.replyList)).findViewById(button).performClick();
    }

    @Test
    public void commentsOnAPostAndItsReport() {
        BoardActivity board = board(R.id.chatTabButton);
        open(board, "Anyone for a trade?");
        await(() -> "0".equals(((TextView) top(board, R.id.replyCount)).getText().toString()));
        click(board, R.id.writeButton);
        await(() -> dialog().contains("내용을 입력해주세요."));
        ok();
        type(board, R.id.replyContents, "buy spam");
        click(board, R.id.writeButton);
        await(() -> dialog().contains("That word is not allowed."));
        ok();
        type(board, R.id.replyContents, "Me first");
        ((CheckBox) top(board, R.id.lockCheckBox)).setChecked(true);
        click(board, R.id.writeButton);
        await(() -> rows(board, R.id.replyList).getCount() == 1);
        assertEquals(1, comment(board, 0).lockState);
        tap(board, 0, R.id.replyModifyButton);
        type(board, R.id.replyContents, "Me second");
        click(board, R.id.writeButton);
        await(() -> rows(board, R.id.replyList).getCount() == 1 && "Me second".equals(comment(board, 0).contents));
        tap(board, 0, R.id.replyOfReplyButton);
        type(board, R.id.replyContents, "Reply here");
        click(board, R.id.writeButton);
        await(() -> rows(board, R.id.replyList).getCount() == 2);
        assertEquals(comment(board, 0).idx, comment(board, 1).parentIdx);
        assertEquals(1, comment(board, 1).lockState);
        tap(board, 1, R.id.replyDeleteButton);
        ok();
        await(() -> rows(board, R.id.replyList).getCount() == 1);
        assertEquals("Me second", comment(board, 0).contents);
        ListView replies = (ListView) top(board, R.id.replyList); // a long press copies the author's own comment
        replies.getOnItemLongClickListener().onItemLongClick(replies, null, replies.getHeaderViewsCount(), 0);
        assertEquals("Me second", ((ClipboardManager) board.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());

        click(board, R.id.policeButton);
        Dialog police = ShadowDialog.getLatestDialog();
        ListView types = police.findViewById(R.id.policeTypeList);
        assertEquals(3, types.getAdapter().getCount());
        types.performItemClick(null, 1, 1);
        police.findViewById(R.id.submitButton).performClick();
        await(() -> dialog().contains("신고가 접수되었습니다."));
        assertFalse(police.isShowing());
        new PoliceDialog(board, comment(board, 0)).show(); // a report of the comment names it and its author
        Dialog commentPolice = ShadowDialog.getLatestDialog();
        ((ListView) commentPolice.findViewById(R.id.policeTypeList)).performItemClick(null, 1, 1);
        commentPolice.findViewById(R.id.submitButton).performClick();
        await(() -> !commentPolice.isShowing());
        List<JSONObject> reports = TestSupport.server().table("police");
        JSONObject report = reports.get(reports.size() - 1);
        assertEquals("1 tester " + comment(board, 0).idx, report.optString("bbs_type") + " " + report.optString("target_user_id") + " " + report.optString("bbs_idx"));

        // a comment's notice is no chat message: it leaves no last chatting user
        login("critic", "Critic");
        new PushDB(app).sendPush("friend", "MOBI", "[Critic]님께서 [Anyone for a trade?]글에 댓글을 달았습니다.", "mobi://?idx=2&bcode=chat");
        assertEquals("", new ChattingDB(app).getLastChattingTargerUserid("critic"));
    }

    @Test
    public void aSharedCouponShowsToTheApprovedTaker() {
        login("friend", "Friend");
        BoardActivity board = board(R.id.giveTabButton);
        click(board, R.id.writeButton);
        await(() -> top(board, R.id.applyButton) != null);
        assertTrue(((ToggleButton) top(board, R.id.typeGiveToggle)).isChecked());
        type(board, R.id.subject, "Free gems");
        type(board, R.id.contents, "For the first one");
        click(board, R.id.applyButton);
        await(() -> dialog().contains("쿠폰 번호를 입력해주세요."));
        ok();
        type(board, R.id.coupon, "GEMS-1");
        click(board, R.id.applyButton);
        await(() -> top(board, R.id.boardView) != null && listed(board).contains("Free gems\n"));

        login("tester", "Tester");
        BoardActivity taker = board(R.id.giveTabButton);
        open(taker, "Free gems");
        assertEquals("작성자의 승인 후 쿠폰 번호가 보입니다.", ((TextView) top(taker, R.id.coupon)).getText().toString());
        type(taker, R.id.replyContents, "I would like it");
        click(taker, R.id.writeButton);
        await(() -> rows(taker, R.id.replyList).getCount() == 1);

        login("friend", "Friend");
        BoardActivity owner = board(R.id.giveTabButton);
        open(owner, "Free gems");
        await(() -> rows(owner, R.id.replyList).getCount() == 1);
        tap(owner, 0, R.id.replyApproveButton);
        ok();
        await(() -> "댓글을 승인하였습니다.".equals(ShadowToast.getTextOfLatestToast()));

        login("tester", "Tester");
        BoardActivity approved = board(R.id.allTabButton);
        open(approved, "Free gems");
        assertEquals("GEMS-1", ((TextView) top(approved, R.id.coupon)).getText().toString());
    }

    /** My chatting's invite by nickname: an empty or unknown nickname finds nobody and says so. */
    @Test
    public void invitingAnEmptyOrUnknownNicknameFindsNobody() {
        ChattingActivity solo = Robolectric.buildActivity(ChattingActivity.class, new Intent().putExtra("solo", true)).setup().get();
        for (String nick : new String[]{"", "Nobody"}) {
            ((TextView) solo.findViewById(R.id.usernickInput)).setText(nick);
            solo.findViewById(R.id.inviteButton).performClick();
            await(() -> dialog().contains("No user has that nickname."));
            ok();
        }
        assertNull(shadowOf(solo).getNextStartedActivity());
    }

    @Test
    public void chatFromAPostThenMyChatsAndTheInvitationPopup() {
        login("friend", "Friend"); // whose phone is authenticated
        new BoardDB(app).writeBoard("Friend", "chat", "Trade my gems", "Anyone?", null);
        login("tester", "Tester");
        BoardActivity board = board(R.id.chatTabButton);
        open(board, "Trade my gems");
        await(() -> top(board, R.id.chattingButton).getVisibility() == View.VISIBLE);
        click(board, R.id.chattingButton);
        await(() -> dialog().contains("[Friend]님을 1:1채팅방에 초대하시겠습니까?"));
        ok();
        await(() -> shadowOf(board).peekNextStartedActivity() != null);
        Intent chat = shadowOf(board).getNextStartedActivity();
        assertEquals(ChattingActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("friend", new ChattingDB(app).getLastChattingTargerUserid("tester"));

        ChattingActivity screen = Robolectric.buildActivity(ChattingActivity.class, chat).setup().get();
        ListView messages = screen.findViewById(R.id.listView);
        await(() -> messages.getAdapter() != null && messages.getAdapter().getCount() == 1 && screen.findViewById(R.id.msg).isEnabled());
        assertEquals("[Friend]님을 초대했습니다.", ((ChattingMessageData) messages.getAdapter().getItem(0)).contents);
        ((TextView) screen.findViewById(R.id.msg)).setText("Hi there");
        screen.findViewById(R.id.sendButton).performClick();
        await(() -> messages.getAdapter().getCount() == 2);
        assertEquals("Hi there", LocalChattingDB.with(app).loadChatting().get(1).contents);

        login("friend", "Friend");
        MyChattingActivity mine = Robolectric.buildActivity(MyChattingActivity.class).setup().get();
        View invites = mine.getSupportFragmentManager().getFragments().get(0).getView();
        View blocks = mine.getSupportFragmentManager().getFragments().get(1).getView();
        await(() -> ((ListView) invites.findViewById(R.id.listview)).getCount() == 1);
        assertEquals("[Tester]님이 1:1 채팅을 초대하셨습니다.", ((ChattingData) ((ListView) invites.findViewById(R.id.listview)).getItemAtPosition(0)).msg);

        ChattingPopupActivity.showPopup(app, "tester", "Tester", "MOBI", null, true);
        ChattingPopupActivity popup = Robolectric.buildActivity(ChattingPopupActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        popup.findViewById(R.id.okButton).performClick();
        await(() -> shadowOf(popup).peekNextStartedActivity() != null);
        assertEquals("mobi://?chatting=tester", shadowOf(popup).getNextStartedActivity().getDataString());
        assertTrue(popup.isFinishing());
        assertTrue(new ChattingDB(app).isNowChatting()); // entered

        ((TextView) blocks.findViewById(R.id.blockInput)).setText("Tester");
        blocks.findViewById(R.id.blockButton).performClick();
        await(() -> dialog().contains("Blocked."));
        ListView blocked = blocks.findViewById(R.id.listview);
        await(() -> blocked.getCount() == 1);
        assertEquals("Tester", ((ChattingData) blocked.getItemAtPosition(0)).usernick);
        login("tester", "Tester");
        assertEquals("0", new ChattingDB(app).checkChatting("friend", "Friend", null, null, null).getString("result"));
        login("friend", "Friend");
        ((BaseAdapter) blocked.getAdapter()).getView(0, null, blocked).findViewById(R.id.unblockButton).performClick();
        await(() -> blocked.getCount() == 0);
    }

    /** Board lists and chat pages that the system rebuilds, as after a rotation, keep their tab or board. */
    @Test
    public void rebuiltListsKeepTheirTabOrBoard() {
        ActivityController<BoardActivity> controller = Robolectric.buildActivity(BoardActivity.class).setup();
        for (int tab : new int[]{R.id.getTabButton, R.id.chatTabButton}) {
            controller.get().findViewById(tab).performClick();
            ShadowLooper.idleMainLooper();
            if (tab == R.id.chatTabButton) { // a post open, and a new post being written, on the chat board
                await(() -> listed(controller.get()).contains("Anyone for a trade?\n"));
                open(controller.get(), "Anyone for a trade?");
                BoardActivity.showWrite(controller.get(), "chat");
                ShadowLooper.idleMainLooper();
            }
            controller.recreate(); // the rebuilt fragments lie under the new start's list of tab 0
            BoardActivity board = controller.get();
            View rebuilt = null;
            for (Fragment f : board.getSupportFragmentManager().getFragments()) {
                if (rebuilt == null && f instanceof HaFragment) rebuilt = f.getView();
            }
            View under = rebuilt;
            String expected = tab == R.id.getTabButton ? "게시글이 없습니다!" : "Anyone for a trade?\n";
            await(() -> (texts(under) + listed((ListView) under.findViewById(R.id.boardView))).contains(expected)
                    && !listed(board).isEmpty() && !listed(board).contains("Anyone for a trade?\n")); // tab 0 lists shares
        }
        List<Fragment> fragments = controller.get().getSupportFragmentManager().getFragments();
        assertEquals("Anyone for a trade?", ((TextView) fragments.get(1).getView().findViewById(R.id.subject)).getText().toString());
        assertEquals(View.GONE, fragments.get(2).getView().findViewById(R.id.coupon).getVisibility()); // no coupon on the chat board

        ActivityController<MyChattingActivity> chats = Robolectric.buildActivity(MyChattingActivity.class).setup();
        chats.recreate();
        View blocks = chats.get().getSupportFragmentManager().getFragments().get(1).getView();
        assertEquals(View.VISIBLE, blocks.findViewById(R.id.blockPane).getVisibility());
    }
}
