package com.ha.mobi.activity;

import static com.ha.TestSupport.await;
import static com.ha.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ha.TestSupport;
import com.ha.mobi.AppConfig;
import com.ha.mobi.MobiApplication;
import com.ha.mobi.R;
import com.ha.mobi.data.BoardData;
import com.ha.mobi.db.BoardDB;
import com.ha.mobi.util.LoadValueTask;
import com.ha.template.HaFragment;
import com.ha.util.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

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
        ListView list = (ListView) top(board, listId);
        return list.getAdapter() instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
    }

    private static String listed(BoardActivity board) {
        ListAdapter rows = rows(board, R.id.boardView);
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
        await(() -> subject.equals(((TextView) top(board, R.id.subject)).getText().toString()));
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
}
