package com.ha.mobi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.ha.TestSupport;
import com.ha.activity.HaWebViewActivity;
import com.ha.mobi.AppConfig;
import com.ha.mobi.MobiApplication;
import com.ha.mobi.R;
import com.ha.mobi.data.LoginData;
import com.ha.mobi.db.ChattingDB;
import com.ha.mobi.db.MemberDB;
import com.ha.mobi.db.PublicDB;
import com.ha.mobi.dialog.AutoReserveDialog;
import com.ha.mobi.dialog.SignoutDialog;
import com.ha.mobi.dialog.SmsAuthDialog;
import com.ha.mobi.util.MobiUtil;
import com.ha.service.LockScreenService;
import com.ha.util.PreferenceUtil;
import com.ha.view.ScalableLayout;
import com.ha.view.SwitchButton;
import com.ha.webkit.HaWebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.ThreadPoolExecutor;

@RunWith(RobolectricTestRunner.class)
public class NewSettingActivityTest {
    private Activity host;
    private NewSettingActivity setting;

    /** Signs userid in (a new member when null) and opens the settings tab inside a host, its parent as in NewMainActivity. */
    private void open(String userid) {
        TestSupport.server();
        if (userid == null) {
            userid = "member" + System.nanoTime();
            new MemberDB(RuntimeEnvironment.getApplication()).join(null, null, userid, "01000000000", true, true, true);
        }
        PreferenceUtil.with(RuntimeEnvironment.getApplication()).put(AppConfig.PREF_USER_ID, userid);
        MobiUtil.getUserId(RuntimeEnvironment.getApplication()); // the session's user, as the app's start reads it
        MobiApplication.USER_NICK = "";
        host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityController<NewSettingActivity> controller = Robolectric.buildActivity(NewSettingActivity.class);
        shadowOf(controller.get()).setParent(host);
        setting = controller.setup().get();
        boolean points = "tester".equals(userid);
        TestSupport.await(() -> !points || setting.findViewById(R.id.progress).getVisibility() != View.VISIBLE);
    }

    private void click(int id) {
        setting.findViewById(id).performClick();
        TestSupport.await(() -> true);
    }

    /** Waits for a shown dialog with text in it and returns it. */
    private Dialog dialogWith(String text) {
        TestSupport.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && TestSupport.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(text));
        return ShadowDialog.getLatestDialog();
    }

    private void confirm() {
        ((View) ReflectionHelpers.callInstanceMethod(ShadowDialog.getLatestDialog(), "getConfirmButton")).performClick();
    }

    @Test
    public void nicknameIsCheckedThenRefusedWhenTakenThenSet() {
        open(null);
        EditText nick = setting.findViewById(R.id.pNick);
        nick.setText("a");
        click(R.id.btnicksave);
        dialogWith("닉네임을 최소 2자이상 입력해주십시오.");

        nick.setText("Friend");
        click(R.id.btnicksave);
        confirm();
        dialogWith("That nickname is taken.");
        assertEquals("", MobiApplication.USER_NICK);

        nick.setText("New bie");
        click(R.id.btnicksave);
        confirm();
        TestSupport.await(() -> "Newbie".equals(MobiApplication.USER_NICK));
        assertEquals(View.GONE, setting.findViewById(R.id.btnicksave).getVisibility());
        assertFalse(nick.isFocusable());
    }

    @Test
    public void switchesStoreTheChoiceAndTellTheServer() {
        open(null);
        PreferenceUtil pref = PreferenceUtil.with(host);
        ((SwitchButton) setting.findViewById(R.id.igaPushSlideButton)).setChecked(false);
        ((SwitchButton) setting.findViewById(R.id.mobiPushSlideButton)).setChecked(false);
        assertFalse(pref.get("push", true));
        assertFalse(pref.get("pushnanum", true));
        ((SwitchButton) setting.findViewById(R.id.mobiPushSlideButton)).setChecked(true);
        assertTrue(pref.get("pushnanum", false));

        SwitchButton lock = setting.findViewById(R.id.lockscreenSlideButton);
        lock.setChecked(!lock.isChecked());
        assertEquals(lock.isChecked(), LockScreenService.isEnabled(host));
        lock.setChecked(!lock.isChecked());
        assertEquals(lock.isChecked(), LockScreenService.isEnabled(host));

        SwitchButton chatting = setting.findViewById(R.id.chattingSlideButton);
        // the screen's own load of the server's switch is in before the user turns it
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        TestSupport.await(() -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle());
        chatting.setChecked(false);
        TestSupport.await(() -> pref.has("chatting_enable") && chatting.isEnabled());
        assertFalse(pref.get("chatting_enable", true));
        assertEquals("0", new ChattingDB(host).getChattingEnable().getString("state"));
        assertEquals(0, new ChattingDB(host).loadChatting("friend").state); // the chat screen sends in state 1 only
        chatting.setChecked(true);
        TestSupport.await(() -> pref.get("chatting_enable", false));
        assertEquals("1", new ChattingDB(host).getChattingEnable().getString("state"));
    }

    @Test
    public void autoReserveAsksForGamesAndRevertsWhenClosed() {
        open(null);
        SwitchButton auto = setting.findViewById(R.id.autoReserve);
        auto.setChecked(true);
        dialogWith("Reserve new games of:");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AutoReserveDialog);
        dialog.dismiss();
        assertFalse(auto.isChecked());

        auto.setChecked(true);
        dialogWith("Puzzle");
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.genre_grid);
        shadowOf(grid).populateItems();
        ((CheckBox) grid.getChildAt(1).findViewById(R.id.checkBox)).setChecked(true);
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        TestSupport.await(() -> true);
        assertTrue(auto.isChecked());
        auto.setChecked(false);
        TestSupport.await(() -> true);
        assertFalse(auto.isChecked());

        // the screen closes while the games still load: no alert on it, and the switch goes back off
        auto.setChecked(true);
        setting.getRootParent().finish();
        TestSupport.await(() -> !auto.isChecked());
    }

    @Test
    public void smsAuthRefusesAWrongCodeAndTakesTheSentOne() {
        open(null);
        MobiApplication.AUTH_SMS = false;
        click(R.id.btAuthSms);
        TestSupport.await(() -> ShadowDialog.getLatestDialog() instanceof SmsAuthDialog);
        SmsAuthDialog dialog = (SmsAuthDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.phoneNumber)).setText("01012345678");
        dialog.findViewById(R.id.sendButton).performClick();
        dialogWith("인증번호를 전송하였습니다.");
        String code = ReflectionHelpers.getField(dialog, "authCode");

        ((EditText) dialog.findViewById(R.id.authCode)).setText("x" + code);
        dialog.findViewById(R.id.authButton).performClick();
        assertTrue(((TextView) dialog.findViewById(R.id.contents)).getText().toString().startsWith("잘못된 인증번호입니다."));

        ((EditText) dialog.findViewById(R.id.authCode)).setText(code);
        dialog.findViewById(R.id.authButton).performClick();
        TestSupport.await(() -> MobiApplication.AUTH_SMS);
        dialogWith("인증이 완료되었습니다.");
        assertEquals(View.GONE, setting.findViewById(R.id.btAuthSms).getVisibility());
        assertEquals("01012345678", ((TextView) setting.findViewById(R.id.pNum)).getText().toString());
        // the member's number is kept, authenticated; the code is used up
        LoginData member = LoginData.valueOf(new MemberDB(host).login(MobiApplication.USER_ID));
        assertTrue(member.phoneAuth);
        assertEquals("01012345678", member.phoneNum);
        assertEquals("false", new PublicDB(host).authSms("01012345678"));
    }

    @Test
    public void signOutDropsTheMemberAndClosesTheApp() {
        open(null);
        String userid = MobiApplication.USER_ID;
        click(R.id.btout);
        SignoutDialog dialog = (SignoutDialog) dialogWith("Your points will be lost.");
        ((EditText) dialog.findViewById(R.id.confirm)).setText("bye");
        assertEquals(0xFF212121, ((EditText) dialog.findViewById(R.id.confirm)).getCurrentTextColor()); // dark on the white popup
        dialog.findViewById(R.id.button).performClick();
        TestSupport.await(() -> host.isFinishing());
        assertEquals("", MobiApplication.USER_ID);
        assertEquals("", PreferenceUtil.with(host).get(AppConfig.PREF_USER_ID, "x"));
        assertEquals("0", new MemberDB(host).login(userid).getString("result"));
    }

    private Intent nextStarted() {
        TestSupport.await(() -> shadowOf(host).peekNextStartedActivity() != null);
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void pagesOpenFromTheTab() throws Exception {
        open("tester");
        String points = TestSupport.server().rows("cash_user").stream().filter(r -> "tester".equals(r.optString("userid"))).findFirst().get().optString("point_text");
        TestSupport.await(() -> points.equals(((TextView) setting.findViewById(R.id.pointText)).getText().toString()));
        click(R.id.requestButton);
        assertEquals("From 5,000 P", ShadowToast.getTextOfLatestToast());

        click(R.id.faq);
        Intent faq = nextStarted();
        assertEquals(TitleWebViewActivity.class.getName(), faq.getComponent().getClassName());
        assertEquals("about:blank", faq.getStringExtra("url"));
        TitleWebViewActivity page = Robolectric.buildActivity(TitleWebViewActivity.class, faq).setup().get();
        assertTrue(((ViewGroup) page.findViewById(R.id.rootView)).getChildAt(0) instanceof ScalableLayout);
        assertEquals("about:blank#qna", startedUrlOf(R.id.ontToOne));

        click(R.id.myPartiInfo);
        Intent coupons = nextStarted();
        assertEquals(MyCouponActivity.class.getName(), coupons.getComponent().getClassName());
        assertTrue(coupons.getBooleanExtra("call_setting", false));

        click(R.id.shop);
        Intent shop = nextStarted();
        assertEquals(HaWebViewActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals(TestSupport.server().getUrl() + "/shop.html", HaWebView.toUrl(shop.getExtras()));

        click(R.id.igaOfferWallButton);
        Dialog notOffered = dialogWith("Not offered");
        ShadowToast.reset();
        notOffered.dismiss();
        assertNull(ShadowToast.getLatestToast());
        click(R.id.appangOfferWallButton);
        assertEquals("광고 서비스를 사용할 수 없습니다.", ShadowToast.getTextOfLatestToast());

        // with the minimum reached, the request opens the server's payout page
        JSONObject cash = TestSupport.server().table("cash_user").get(0);
        cash.put("account_min", "0");
        try {
            open("tester");
            click(R.id.requestButton);
            Intent payout = nextStarted();
            assertEquals(HaWebViewActivity.class.getName(), payout.getComponent().getClassName());
            assertEquals(TestSupport.server().getUrl() + "/cash_account.html?userid=tester", HaWebView.toUrl(payout.getExtras()));
        } finally {
            cash.put("account_min", "5000");
        }
    }

    private String startedUrlOf(int button) {
        click(button);
        return nextStarted().getStringExtra("url");
    }

    @Test
    public void versionShownAndAdminSetsTheStoreVersion() {
        MobiApplication.ADMIN = true;
        try {
            open(null);
        } finally {
            MobiApplication.ADMIN = false;
        }
        assertTrue(((TextView) setting.findViewById(R.id.txtVer)).getText().toString().startsWith("("));
        assertEquals(View.VISIBLE, setting.findViewById(R.id.admin).getVisibility());
        ((EditText) setting.findViewById(R.id.version_admin)).setText("9.9");
        click(R.id.update_admin);
        assertEquals("9.9업데이트 완료", ShadowToast.getTextOfLatestToast());
    }
}
