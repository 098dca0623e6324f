/*
 * A fullscreen intro banner popup for one BannerData. Glide loads the banner image from the CDN
 * and the progress view is hidden on either outcome. Tapping the image records the click in
 * BannerDB on a background task, then opens the event URL through CheckFunctionTask. The "today"
 * button saves a per-banner preference entry with "use" off and today's date, then falls through
 * to close. Dimming behind the dialog is optional.
 */
package com.ha.mobi.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ha.mobi.R;
import com.ha.mobi.customview.ScalableLayout;
import com.ha.mobi.data.BannerData;
import com.ha.mobi.db.BannerDB;
import com.ha.mobi.util.CheckFunctionTask;
import com.ha.mobi.util.MobiUtil;
import com.ha.mobi.util.TextUtil;

import java.util.Date;

public class IntroBannerDialog extends Dialog implements View.OnClickListener {
    private Activity mActivity;
    private BannerData mData;

    public IntroBannerDialog(Activity context, BannerData data, boolean dimVisible) {
        super(context);
        mActivity = context;
        mData = data;

        // Window flags and background are set before setContentView; FLAG_FULLSCREEN hides the
        // status bar while the dialog is showing.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        if (!dimVisible) {
            // With dimming cleared, the screen behind the dialog stays at full brightness.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With null data, no layout is set and dismiss is called straight away.
        if (mData == null) {
            dismiss();
        } else {
            setContentView(R.layout.dialog_intro);
            ImageView imgview = (ImageView) findViewById(R.id.intro_banner_img);
            Button button = (Button) findViewById(R.id.intro_bt_today);
            button.setOnClickListener(this);
            Button button1 = (Button) findViewById(R.id.intro_bt_close);
            button1.setOnClickListener(this);


            // The same listener serves both outcomes, hiding the progress view. Returning false
            // keeps Glide's default handling of the image and of the error.
            RequestListener<String, GlideDrawable> listener = new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    findViewById(R.id.progress).setVisibility(View.GONE);

                    return false;
                }

                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    findViewById(R.id.progress).setVisibility(View.GONE);

                    return false;
                }
            };

            findViewById(R.id.progress).setVisibility(View.VISIBLE);

            // An idx of "-444" takes its own path: the image is hidden, nothing is loaded and no
            // click handler is attached.
            if ("-444".equals(data.idx)) {
                Log.d("introbanner", "intro mocoplex init start");
                imgview.setVisibility(View.GONE);
                ScalableLayout layout = (ScalableLayout) findViewById(R.id.container);
            } else {
                imgview.setOnClickListener(this);

                Glide.with(getContext()).load("http://cdn.example/" + mData.img_url).listener(listener).into(imgview);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.intro_banner_img:
                // The click is written to the database off the main thread; execute() runs the
                // task on AsyncTask's serial executor.
                new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... params) {

                        new BannerDB(mActivity).clickIntroBanner(mData.idx);
                        return null;
                    }
                }.execute();
                Log.d(this.getClass().getSimpleName(), "onclick banner");
                // The URL is opened by the Runnable handed to CheckFunctionTask under the key
                // "intro_banner" once start() runs it. Only URLs longer than one character are
                // opened, so "" or "#" are skipped.
                CheckFunctionTask.getInstance(mActivity).ready("intro_banner", new CheckFunctionTask.SimpleExecuteDBResultData(mActivity, new Runnable() {
                    @Override
                    public void run() {
                        if (mData.event_url.length() > 1) {
                            Log.d(IntroBannerDialog.this.getClass().getSimpleName(), "Data.IntroEvent.event_url.length() > 1");
                            MobiUtil.openUrl(getContext(), mData.event_url);
                        }
                    }
                })).start();
                break;
            // There is no break: after saving the preference, control falls through to dismiss.
            case R.id.intro_bt_today:
                if (mData != null) {
                    dontViewToday(mData.idx);
                } else {
                    dontViewToday();
                }
            case R.id.intro_bt_close:
                dismiss();
                break;
        }
    }

    /**
     * The preferences file is named "intro" plus idx, so idx "12" gives "intro12". It stores "use"
     * = false and today's date as yyyy-MM-dd, and commit() writes the values synchronously.
     */
    private void dontViewToday(String idx) {
        SharedPreferences pref = getContext().getSharedPreferences(
                "intro" + idx, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("use", false);
        editor.putString("today", TextUtil.parseDateToString(new Date(System
                .currentTimeMillis()), "yyyy-MM-dd"));
        editor.commit();
    }

    /**
     * Writes the same keys as the idx version, but to a fixed preferences file name.
     */
    private void dontViewToday() {
        SharedPreferences pref = getContext().getSharedPreferences(
                "intro_0819", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("use", false);
        editor.putString("today", TextUtil.parseDateToString(new Date(System
                .currentTimeMillis()), "yyyy-MM-dd"));
        editor.commit();
    }

}
