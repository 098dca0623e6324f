/*
 * Opens the URL from the "url" extra with HaUtil.open and then finishes, but only after the
 * activity has stayed resumed for 500 ms. isResume and isCanceled are shared between the lifecycle
 * callbacks and the delayed runnable, all on the main thread.
 */
package com.ha.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.ha.util.HaUtil;

public class OpenUrlActivity extends Activity {
    private boolean isResume = false;
    private boolean isCanceled = false;

    @Override protected void onResume() {
        super.onResume();
        isResume = true;

        // A delayed check that already found the activity paused makes the next resume open the
        // URL at once.
        if (isCanceled) {
            openUrl();
            return;
        }

        new Handler().postDelayed(new Runnable() {
            @Override public void run() {

                // A pause within the 500 ms marks the attempt as cancelled instead of opening.
                if (!isResume) {
                    isCanceled = true;
                    return;
                }

                openUrl();

            }
        }, 500);
    }

    @Override protected void onPause() {
        super.onPause();
        isResume = false;
    }

    private void openUrl() {
        Intent intent = getIntent();
        // A missing or empty URL only finishes the activity.
        if (intent == null || TextUtils.isEmpty(intent.getStringExtra("url"))) {
            finish();
            return;
        }

        HaUtil.open(this, intent.getStringExtra("url"));
        finish();
    }

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, OpenUrlActivity.class);
        // Needed so a non-Activity Context can start it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }
}
