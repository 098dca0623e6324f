package com.ha.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.ha.mobi.FacebookLikeActivity;
import com.ha.util.UrlScheme;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FacebookHelperTest {
    private final List<String> results = new ArrayList<>();
    private final Activity activity = Robolectric.setupActivity(Activity.class);

    @After
    public void clearAccount() {
        for (String key : new String[]{"id", "share", "like"}) System.clearProperty("signin.facebook." + key);
        AccessToken.setCurrentAccessToken(null);
    }

    @Test
    public void sharedLinkReportsItsResultToTheCaller() {
        System.setProperty("signin.facebook.share", "completed");
        new FacebookHelper(activity).showFacebookShareDialog("Coupon", "https://example.com/coupon/7", new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                results.add("shared");
            }

            @Override
            public void onCancel() {
                results.add("cancelled");
            }

            @Override
            public void onError(FacebookException error) {
                results.add("error " + error.getMessage());
            }
        });
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("shared"), results);
    }

    @Test
    public void likeFromAWebPageSignsInLikesAndReportsSuccess() {
        System.setProperty("signin.facebook.id", "1001");
        System.setProperty("signin.facebook.like", "completed");
        assertEquals(List.of("liked false"), like());
    }

    @Test
    public void likeWithoutAnAccountIsReportedCancelled() {
        assertEquals(List.of("cancelled"), like());
    }

    @Test
    public void likeResultCodesMapToTheListener() {
        FacebookHelper helper = new FacebookHelper(activity);
        helper.showFacebookLikeActivity("https://www.facebook.com/mobi", listener());
        FacebookHelper.onActivityResult(FacebookHelper.REQUEST_CODE_FACEBOOK_LIKE, FacebookHelper.RESULT_HAD_LIKED, null);
        FacebookHelper.onActivityResult(FacebookHelper.REQUEST_CODE_FACEBOOK_LIKE, FacebookHelper.RESULT_FAILED, null);
        FacebookHelper.onActivityResult(FacebookHelper.REQUEST_CODE_FACEBOOK_LIKE, 77, null);
        FacebookHelper.onActivityResult(1, FacebookHelper.RESULT_OK, null);
        assertEquals(List.of("liked true", "failed", "cancelled"), results);
    }

    /** The like as HaJavaScript.likeFacebook starts it, with the like screen's result handed back. */
    private List<String> like() {
        new FacebookHelper(activity).showFacebookLikeActivity(new UrlScheme("https://www.facebook.com/mobi"), listener());
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FacebookHelper.REQUEST_CODE_FACEBOOK_LIKE, started.requestCode);
        FacebookLikeActivity likeScreen = Robolectric.buildActivity(FacebookLikeActivity.class, started.intent).create().get();
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper();
        assertTrue(likeScreen.isFinishing());
        FacebookHelper.onActivityResult(started.requestCode, shadowOf(likeScreen).getResultCode(), shadowOf(likeScreen).getResultIntent());
        return results;
    }

    private FacebookHelper.OnFacebookLikeListener listener() {
        return new FacebookHelper.OnFacebookLikeListener() {
            @Override
            public void onSuccessed(Context context, boolean hadLiked) {
                results.add("liked " + hadLiked);
            }

            @Override
            public void onCanceled(Context context) {
                results.add("cancelled");
            }

            @Override
            public void onFailed(Context context) {
                results.add("failed");
            }
        };
    }
}
