package com.ha.mobi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.ha.TestSupport;
import com.ha.activity.HaWebViewActivity;
import com.ha.mobi.AppConfig;
import com.ha.mobi.MobiApplication;
import com.ha.mobi.R;
import com.ha.template.BaseDialog;
import com.ha.util.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The FGT tab and an entry's detail: join through the info page, survey, a refused join. */
@RunWith(RobolectricTestRunner.class)
public class FGTActivityTest {
    @Before
    public void setUp() {
        TestSupport.server();
        // a user of its own: the stand-in keeps each user's applications and surveys
        MobiApplication.USER_ID = "fgt" + System.nanoTime();
        PreferenceUtil.with(RuntimeEnvironment.getApplication()).put(AppConfig.PREF_USER_ID, MobiApplication.USER_ID);
    }

    private FGTDetailActivity detail(String idx) {
        FGTDetailActivity activity = Robolectric.buildActivity(FGTDetailActivity.class,
                new Intent().putExtra("idx", idx)).setup().get();
        TestSupport.await(() -> TestSupport.texts(activity.getWindow().getDecorView()).contains("~"));
        return activity;
    }

    /** Clicks the button, then answers the page it opened with the page's own intent, as setResult does. */
    private Intent openAndReturn(FGTDetailActivity activity, int button, int requestCode) {
        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(button).performClick();
        TestSupport.await(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult page = shadow.getNextStartedActivityForResult();
        assertEquals(HaWebViewActivity.class.getName(), page.intent.getComponent().getClassName());
        assertEquals(requestCode, page.requestCode);
        shadow.receiveResult(page.intent, Activity.RESULT_OK, page.intent);
        return page.intent;
    }

    @Test
    public void listShowsTheStandInsEntries() {
        // created and let load before it resumes: a resume with nothing shown yet loads again
        ActivityController<FGTActivity> controller = Robolectric.buildActivity(FGTActivity.class).create().start();
        FGTActivity activity = controller.get();
        ListView list = activity.findViewById(R.id.listView);
        TestSupport.await(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() >= 2);
        controller.resume().visible();
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 5000);
        String shown = TestSupport.texts(list);
        assertTrue(shown, shown.contains("Closed beta of Star Fleet") && shown.contains("Field test of Pixel Farm"));
    }

    @Test
    public void detailShowsStateAndJoinIsSentOnReturnFromTheInfoPage() {
        FGTDetailActivity activity = detail("1");
        String shown = TestSupport.texts(activity.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Star Fleet") && shown.contains("2026-12-21 ~ 2026-12-28"));
        Button join = activity.findViewById(R.id.fgtButton);
        Button survey = activity.findViewById(R.id.surveyButton);
        assertEquals("Join", join.getText().toString());
        assertTrue(join.isEnabled());
        assertEquals("Survey", survey.getText().toString());

        Intent page = openAndReturn(activity, R.id.fgtButton, 222);
        assertTrue(page.getStringExtra("url").endsWith("fgt_info.php"));
        // the reply's result_code 1 is "applying": the button turns off, and stays off when shown again
        TestSupport.await(() -> !join.isEnabled());
        assertFalse(detail("1").findViewById(R.id.fgtButton).isEnabled());
    }

    @Test
    public void surveyIsCompletedOnReturnFromTheSurveyPage() {
        FGTDetailActivity activity = detail("2");
        Button survey = activity.findViewById(R.id.surveyButton);
        assertTrue(survey.isEnabled());
        openAndReturn(activity, R.id.surveyButton, 333);
        // the reply's result_code 2 is "completed", the button's text kept, and completed when shown again
        TestSupport.await(() -> !survey.isEnabled());
        assertEquals("Survey", survey.getText().toString());
        assertTrue(activity.findViewById(R.id.fgtButton).isEnabled()); // the user never applied
        FGTDetailActivity again = detail("2");
        assertFalse(again.findViewById(R.id.surveyButton).isEnabled());
        assertTrue(again.findViewById(R.id.fgtButton).isEnabled());
    }

    @Test
    public void refusedJoinShowsTheServersMessage() {
        FGTDetailActivity activity = detail("2");
        openAndReturn(activity, R.id.fgtButton, 222);
        TestSupport.await(() -> ShadowDialog.getLatestDialog() instanceof BaseDialog
                && TestSupport.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Only testers of the first round"));
        assertTrue(((Button) activity.findViewById(R.id.fgtButton)).isEnabled());
    }
}
