/*
 * Builds the app-exit dialog: a banner image plus either a server-configured message and buttons
 * or the layout's default yes/no pair. loadCloseDialogData fetches the configuration in the
 * background and caches it in a static field. It must finish before show() for the custom buttons
 * to appear; otherwise, or when the cached data has no buttons, init falls back to initDefault.
 * The banner load started in the constructor is cancelled in onStop, and clear() drops the cache
 * so the next load fetches again.
 */
package com.ha.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ha.HungryAppSdk;
import com.ha.R;
import com.ha.server.HaServer;
import com.ha.template.BaseDialog;
import com.ha.util.BannerManager;
import com.ha.util.HaUtil;
import com.ha.util.ViewUtil;
import com.ha.view.ProgressWheel;
import com.ha.view.ScalableLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloseDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Banner-loading task started in the constructor, kept so onStop can cancel it if the dialog
     * stops before the image arrives.
     */
    private AsyncTask bannerLoadingTask;

    private CloseDialog(Activity activity) {
        super(activity);
        setContentView(R.layout.ha_sdk_dialog_close);
        init();

        ProgressWheel pw = (ProgressWheel) findViewById(R.id.wheel);
        // A theme color of 0 is treated as unset, so the wheel keeps its layout color.
        if(HungryAppSdk.sThemeColor != 0) {
            pw.setBarColor(HungryAppSdk.sThemeColor);
        }

        bannerLoadingTask = BannerManager.showSingleBanner("close",
                (ImageView) findViewById(R.id.banner), (View) findViewById(R.id.progress));
    }

    private void init() {
        // In landscape the root scalable layout is widened by 1.4 and its inner layout is shifted
        // right by half of the new width beyond 640; for example a scale width of 640 becomes 896
        // and the child moves by (896 - 640) / 2 = 128.
        if(ViewUtil.getScreenWidth(getContext()) > ViewUtil.getScreenHeight(getContext())) {
            ViewGroup vg = (ViewGroup)findViewById(R.id.rootView);
            ScalableLayout sl = (ScalableLayout) vg.getChildAt(0);
            sl.setScaleWidth(sl.getScaleWidth() * 1.4f);
            sl.moveChildView((ScalableLayout)sl.getChildAt(0), (sl.getScaleWidth() - 640) / 2, 0);
        }

        // The static cache is read at construction time, so data that arrives after show() only
        // affects the next dialog.
        if (mCloseDialogData == null) {
            initDefault();
            return;
        }

        if(!TextUtils.isEmpty(mCloseDialogData.msg)) {
            TextView msg = (TextView)findViewById(R.id.msg);
            msg.setTypeface(Typeface.DEFAULT);
            msg.setText(ViewUtil.fromHtmlWithImage(getContext(), mCloseDialogData.msg, msg));
        }

        // A missing or empty button list keeps the layout's default buttons, although a configured
        // message has already been applied above.
        if (mCloseDialogData.button == null || mCloseDialogData.button.size() == 0) {
            initDefault();
            return;
        }

        ScalableLayout buttonContainer = (ScalableLayout) findViewById(R.id.buttonContainer);
        buttonContainer.removeAllViews();

        // Gap between buttons, in the container's scale units.
        int divide = 10; // 버튼 구분선
        // The container width minus the gaps is shared equally; e.g. width 600 with 3 buttons
        // gives (600 - 2 * 10) / 3, about 193.3, placing buttons at x = 0, about 203.3 and about
        // 406.7.
        float buttonWidth = (buttonContainer.getScaleWidth() - (mCloseDialogData.button.size() - 1) * divide) / mCloseDialogData.button.size();
        for (int i = 0; i < mCloseDialogData.button.size(); i++) {
            final CloseDialogData.ButtonData buttonData = mCloseDialogData.button.get(i);
            Button button = new Button(getContext());
            buttonContainer.addView(button, i * buttonWidth + i * divide, 0, buttonWidth, buttonContainer.getScaleHeight());
            buttonContainer.setScale_TextSize(button, 26);
            button.setPadding(0, 0, 0, 0);
            button.setTextColor(Color.parseColor("#222222"));
            if (Build.VERSION.SDK_INT >= 14) {
                button.setAllCaps(false);
            }

            // Without a background URL the stock white drawable is used; otherwise the background
            // and click effect are applied only when loadDrawable reports the loaded drawable.
            if(TextUtils.isEmpty(buttonData.background)) {
                button.setBackgroundResource(R.drawable.ha_sdk_white);
                ViewUtil.setClickEffect(button);
            } else {
                ViewUtil.loadDrawable(getContext(), buttonData.background, new ViewUtil.OnLoadedDrawableListener() {
                    @Override
                    public void onLoadedDrawable(Drawable drawable) {
                        ViewUtil.setBackgroundDrawable(button, drawable);
                        ViewUtil.setClickEffect(button);
                    }
                });
            }
            if(!TextUtils.isEmpty(buttonData.text)) {
                button.setText(ViewUtil.fromHtmlWithImage(getContext(), buttonData.text, button));
            }

            View.OnClickListener action = null;
            // Action codes other than the three constants, and a link action with an empty url,
            // leave the button with no click listener set here.
            switch (buttonData.action) {
                case CloseDialogData.ButtonData.ACTION_NO:
                    action =  new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismiss();
                        }
                    };
                    break;

                case CloseDialogData.ButtonData.ACTION_OK:
                    action =  new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // ActivityCompat.finishAffinity finishes this activity and the ones
                            // below it in the same task.
                            dismiss();
                            ActivityCompat.finishAffinity(getActivity());
                        }
                    };
                    break;

                case CloseDialogData.ButtonData.ACTION_LINK:
                    if(!TextUtils.isEmpty(buttonData.url)) {
                        action =  new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Link buttons open the url without dismissing the dialog.
                                HaUtil.open(getContext(), buttonData.url);
                            }
                        };
                    }
                    break;
            }

            if(action != null) {
                button.setOnClickListener(action);
            }
        }
    }

    private void initDefault() {
        View yes = findViewById(R.id.yes);
        yes.setOnClickListener(this);
        ViewUtil.setClickEffect(yes);

        View no = findViewById(R.id.no);
        no.setOnClickListener(this);
        ViewUtil.setClickEffect(no);
    }

    @Override
    public void onClick(View v) {
        // Both default buttons dismiss first; only the yes button then calls
        // HungryAppSdk.onDestroy and finishes the activity's affinity.
        dismiss();

        if (v.getId() == R.id.yes) {
            HungryAppSdk.onDestroy();
            ActivityCompat.finishAffinity(getActivity());
        }
    }

    /**
     * Builds and shows a fresh dialog on each call, using whatever configuration is cached at that
     * moment.
     */
    public static void show(Activity activity) {
        new CloseDialog(activity).show();
    }

    /**
     * Shared by all instances; null until a load succeeds, and null again after clear().
     */
    private static CloseDialogData mCloseDialogData;

    /**
     * Does nothing once data is cached, but calls made while a fetch is still running start
     * another fetch. The server call runs in doInBackground and the result is stored in
     * onPostExecute on the main thread; a null result leaves the cache untouched, so a later call
     * retries.
     */
    public static void loadCloseDialogData(final Context context) {
        if (mCloseDialogData != null) return;

        HaUtil.parallelExecuteAsyncTask(new AsyncTask<Object, Void, CloseDialogData>() {
            @Override
            protected CloseDialogData doInBackground(Object... params) {
                return CloseDialogData.getCloseDialogDataByJsonStr(new HaServer(context).getCloseDialogConfig());
            }

            @Override
            protected void onPostExecute(CloseDialogData closeDialogData) {
                super.onPostExecute(closeDialogData);
                if(closeDialogData != null) {
                    mCloseDialogData = closeDialogData;
                }
            }
        });
    }

    public static void clear() {
        mCloseDialogData = null;
    }

    @Override
    protected void onStop() {
        if(null != bannerLoadingTask) {
            // cancel(true) allows the running task's thread to be interrupted.
            bannerLoadingTask.cancel(true);
        }
        super.onStop();
    }

    @Override
    protected View getOkButton() {
        return null;
    }

    /**
     * Parsed server configuration: the message HTML and the ordered button list.
     */
    public static class CloseDialogData {
        public ArrayList<ButtonData> button;
        public String msg;

        /**
         * Returns null for empty input or for text that is not a JSON object. A missing msg
         * becomes an empty string, and a missing button array leaves button null, which makes init
         * use the default buttons. Entries that are not objects are skipped, and missing fields
         * default to ACTION_NO and empty strings; e.g.
         * {"button":[{"text":"Stay"},{"action":1,"text":"Quit"}]} yields a dismiss button followed
         * by a finish button.
         */
        public static CloseDialogData getCloseDialogDataByJsonStr(String str) {
            if(TextUtils.isEmpty(str)) return null;
            CloseDialogData cdd = new CloseDialogData();

            JSONObject json = null;
            try {
                json = new JSONObject(str);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if(json == null) return null;
            cdd.msg = json.optString("msg");

            JSONArray btn = json.optJSONArray("button");
            if(btn != null) {
                JSONObject each;
                cdd.button = new ArrayList<>();
                for(int i = 0; i < btn.length(); i++) {
                    each = null;
                    try {each = btn.getJSONObject(i);} catch (JSONException e) {e.printStackTrace();}

                    if(each == null) continue;

                    ButtonData bd = new ButtonData();
                    bd.text = each.optString("text", "");
                    bd.action = each.optInt("action", ButtonData.ACTION_NO);
                    bd.background = each.optString("background", "");
                    bd.url = each.optString("url", "");

                    cdd.button.add(bd);
                }
            }
            return cdd;
        }

        /**
         * Fields are package-private and read by the enclosing dialog; action holds one of the
         * three constants below.
         */
        public static class ButtonData {
            String text;
            int action;
            String background;
            String url;

            public static final int ACTION_NO = 0;
            public static final int ACTION_OK = 1;
            public static final int ACTION_LINK = 2;
        }
    }
}
