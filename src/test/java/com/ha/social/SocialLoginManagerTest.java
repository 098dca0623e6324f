package com.ha.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.webkit.WebView;

import com.ha.HungryAppSdk;
import com.kakao.auth.ApprovalType;
import com.kakao.auth.AuthType;
import com.kakao.auth.IApplicationConfig;
import com.kakao.auth.ISessionConfig;
import com.kakao.auth.KakaoAdapter;
import com.kakao.auth.KakaoSDK;
import com.kakao.usermgmt.LoginButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SocialLoginManagerTest {
    private static final String[] PROVIDERS = {"kakao", "facebook", "naver", "google", "line", "twitter"};
    private final List<String> logins = new ArrayList<>();
    private final SocialLoginManager.OnSocialLoginCompleteListener listener = (context, type, nickName, socialId, email)
            -> logins.add(type + " " + nickName + " " + socialId + " " + email);
    private Activity activity;

    @Before
    public void setUp() {
        // what HungryAppSdk.init does when the manifest names a Kakao app key
        KakaoSDK.init(new KakaoAdapter() {
            @Override
            public ISessionConfig getSessionConfig() {
                return null;
            }

            @Override
            public IApplicationConfig getApplicationConfig() {
                return null;
            }
        });
        HungryAppSdk.isKakaoInit = true;
        activity = Robolectric.setupActivity(Activity.class);
    }

    @After
    public void clearAccounts() {
        for (String provider : PROVIDERS) {
            for (String key : new String[]{"id", "name", "email"}) System.clearProperty("signin." + provider + "." + key);
        }
    }

    private void account(String provider, String id) {
        System.setProperty("signin." + provider + ".id", id);
        System.setProperty("signin." + provider + ".name", provider + "-user");
        System.setProperty("signin." + provider + ".email", provider + "@example.com");
    }

    /** Logs in as the app's screens do and answers each sign-in screen the provider opens. */
    private void login(SocialLoginManager.SocialType type, SocialLoginManager.OnSocialLoginCompleteListener l) {
        SocialLoginManager manager = SocialLoginManager.with(activity);
        if (type == SocialLoginManager.SocialType.kakao) manager.kakao(new LoginButton(activity));
        if (type == SocialLoginManager.SocialType.line) manager.line("1234567890");
        manager.login(type, l);
        settle();
    }

    private void settle() {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            if (started != null) {
                Activity screen = Robolectric.buildActivity(screenClass(started.intent.getComponent().getClassName()), started.intent).create().get();
                SocialLoginManager.onActivityResult(started.requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> screenClass(String name) {
        try {
            return (Class<? extends Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void eachProviderHandsTheAccountToTheListener() {
        for (String provider : PROVIDERS) account(provider, "42");
        for (SocialLoginManager.SocialType type : SocialLoginManager.SocialType.values()) login(type, listener);
        assertEquals(List.of("google google-user 42 google@example.com", "facebook facebook-user 42 facebook@example.com",
                "naver naver-user 42 naver@example.com", "kakao kakao-user 42 kakao@example.com",
                "line line-user 42 line@example.com", "twitter twitter-user 42 twitter@example.com"), logins);
    }

    @Test
    public void loginInWebViewHandsTheLoginBackToItsPage() {
        account("twitter", "7");
        WebView page = new WebView(activity);
        SocialLoginManager.with(activity).loginInWebView(SocialLoginManager.SocialType.twitter, page, "https://m.example.com/join?from=app");
        assertEquals("javascript:location.replace('https://m.example.com/join?from=app"
                + "&sns_type=twitter&sns_name=twitter-user&sns_id=7&sns_email=twitter%2540example.com"
                + "&social_type=twitter&social_name=twitter-user&social_id=7&social_email=twitter%2540example.com');",
                shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void withoutAnAccountEachLoginShowsItsFailure() {
        List<String> toasts = new ArrayList<>();
        for (SocialLoginManager.SocialType type : SocialLoginManager.SocialType.values()) {
            login(type, listener);
            toasts.add(ShadowToast.getTextOfLatestToast());
        }
        assertTrue(logins.isEmpty());
        assertEquals(List.of("Failed Login : GOOGLE", "Cancel Login : FACEBOOK", "Failed Login : NAVER",
                "Failed Login : KAKAO", "Cancel Login : LINE", "Failed Login : TWITTER"), toasts);
    }

    /** A screen built again, as after a rotation, signs in with Kakao once: the earlier screen's session callback is gone. */
    @Test
    public void kakaoOnANewScreenSignsInOnce() {
        account("kakao", "42");
        login(SocialLoginManager.SocialType.kakao, listener);
        activity = Robolectric.setupActivity(Activity.class);
        List<String> again = new ArrayList<>();
        login(SocialLoginManager.SocialType.kakao, (context, type, nickName, socialId, email) -> again.add(type + " " + socialId));
        assertEquals(List.of("kakao kakao-user 42 kakao@example.com"), logins);
        assertEquals(List.of("kakao 42"), again);
    }
}
