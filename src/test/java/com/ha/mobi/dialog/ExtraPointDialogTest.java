package com.ha.mobi.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.ha.TestSupport;
import com.ha.mobi.R;
import com.ha.mobi.activity.CashLogActivity;
import com.ha.mobi.db.CashDB;
import com.ha.util.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ExtraPointDialogTest {

    @Test
    public void showsTheUsersPointsAndOpensTheCashLog() {
        TestSupport.server();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PreferenceUtil.with(activity).put("id", "tester");
        // The expected points are read from the same store, so the test fixes no number. For
        // example, 120 points shows as "120P".
        int points = new CashDB(activity).getCashUserDate().remainPoint;

        ExtraPointDialog.show(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView point = dialog.findViewById(R.id.point);
        // The points load asynchronously, and the view is shown only once they are in.
        TestSupport.await(() -> point.isShown());
        assertEquals(points + "P", point.getText().toString());

        dialog.findViewById(R.id.myPointButton).performClick();
        // The click only records the intent, so the cash log screen is built from it here.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CashLogActivity.class.getName(), started.getComponent().getClassName());
        CashLogActivity log = Robolectric.buildActivity(CashLogActivity.class, started).setup().get();
        ListView list = log.findViewById(R.id.saveReportListView);
        TestSupport.await(() -> list.getAdapter().getCount() > 0);
        // The row and the whole window are joined because "Total" is outside the row.
        String texts = TestSupport.texts(list.getAdapter().getView(0, null, list)) + TestSupport.texts(log.getWindow().getDecorView());
        assertTrue(texts, texts.contains("Daily bonus") && texts.contains("+5 P") && texts.contains("Total"));
    }
}
