/*
 * Builds and shows the app's exit dialog. Its message and buttons come from a static
 * CloseDialogData that loadCloseDialogData parses from the "close_dialog" bundle string. When
 * nothing has been loaded, or the loaded data has no buttons, the layout's own yes/no buttons are
 * wired up instead. While the dialog is being built, a background task reads the
 * "mobi_banner_close" banner from BannerDB, and Glide loads its image. That image becomes
 * clickable only once it is ready. The data must be loaded before show() for the custom message
 * and buttons to apply, and clear() drops it so the next load parses it again.
 */
package com.ha.mobi.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ha.mobi.MainTabActivity;
import com.ha.mobi.R;
import com.ha.mobi.customview.ScalableLayout;
import com.ha.mobi.data.BannerData;
import com.ha.mobi.data.MobiData;
import com.ha.mobi.db.BannerDB;
import com.ha.mobi.db.PublicDB;
import com.ha.mobi.util.MobiUtil;
import com.ha.mobi.util.ViewUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloseDialog extends Dialog implements View.OnClickListener {
    /**
     * Shared by every instance. It is set only in loadCloseDialogData's onPostExecute, on the main
     * thread, and reset by clear(); while it is null, init() falls back to the default buttons.
     */
    private static CloseDialogData mCloseDialogData;
    /**
     * Cancelled in onStop when it is non-null.
     */
    private AsyncTask bannerLoadingTask;

    /**
     * Private, so callers go through show(Activity). The title feature is requested before
     * setContentView, and init() runs after inflation because it looks up views in dialog_close.
     */
    private CloseDialog(final Activity activity) {
        super(activity);

        // Android requires window features to be requested before content is added, so this must
        // stay ahead of setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets only the layout's own drawn shape show around the
        // content.
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_close);

        init();

        final ImageView image = (ImageView) findViewById(R.id.banner);

        findViewById(R.id.progress).setVisibility(View.VISIBLE);

        // The database read runs off the main thread, and onPostExecute runs back on the main
        // thread, so it can touch views and start Glide.
        MobiUtil.parallelExecuteAsyncTask(new AsyncTask<Void, Void, BannerData>() {
            @Override
            protected BannerData doInBackground(Void... params) {
                return new BannerDB(getContext()).loadBanner("mobi_banner_close");
            }

            @Override
            protected void onPostExecute(final BannerData bannerData) {
                // The image is requested only when the banner has an image path, the activity is
                // not finishing and the view exists; the path is appended to the CDN base URL.
                if (!TextUtils.isEmpty(bannerData.img_url) && activity != null && (!(activity instanceof Activity) || !activity.isFinishing()) && image != null) {

                    Glide.with((Activity) activity).load("http://cdn.example/" + bannerData.img_url).listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            findViewById(R.id.progress).setVisibility(View.GONE);

                            // Returning false lets Glide carry on with its default handling of the
                            // failed request.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            findViewById(R.id.progress).setVisibility(View.GONE);

                            // The click handler is attached only after the image is ready, so a
                            // banner whose load failed stays unclickable.
                            image.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Outside the Google Play build, Play Store links are not opened
                                    if ((MobiData.STORE_TYPE == MobiData.StoreType.GOOGLE_PLAY || (bannerData.event_url.indexOf("https://play.google.com/") != 0)) && !TextUtils.isEmpty(bannerData.event_url)) {
                                        // The click is recorded under the same banner key used for
                                        // loading, and only when the URL is actually opened.
                                        MobiUtil.openUrl(CloseDialog.this.getContext(), bannerData.event_url);
                                        new BannerDB(CloseDialog.this.getContext()).clickBanner(bannerData.idx, "mobi_banner_close");
                                    }
                                }
                            });

                            // Returning false lets Glide set the loaded drawable into the
                            // ImageView as usual.
                            return false;
                        }
                    }).into(image);

                }
            }
        });
    }

    /**
     * There are two fallbacks to initDefault: no data at all, or data with an empty button list.
     * In the second case the custom message has already been applied, so the dialog shows that
     * message with the default buttons.
     */
    private void init() {
        if (mCloseDialogData == null) {
            initDefault();
            return;
        } else {
            if (!TextUtils.isEmpty(mCloseDialogData.msg)) {
                TextView msg = (TextView) findViewById(R.id.msg);
                // The typeface is reset to the default before the HTML text, which may contain
                // inline images, is set.
                msg.setTypeface(Typeface.DEFAULT);
                msg.setText(ViewUtil.fromHtmlWithImage(getContext(), mCloseDialogData.msg, msg));
            }

            if (MobiUtil.isListEmpty(mCloseDialogData.button)) {
                initDefault();
                return;
            } else {
                ScalableLayout parent = (ScalableLayout) findViewById(R.id.buttonContainer);
                // The layout's built-in buttons are removed so only the configured ones remain;
                // initDefault is not called on this path.
                parent.removeAllViews();

                int interval = 10;
                // Buttons get equal widths separated by 10-unit gaps. For example, with a scale
                // width of 600 and 3 buttons, each is (600 - 2*10)/3 ≈ 193.3 wide, placed at x =
                // 0, 203.3 and 406.7.
                float buttonWidth = (parent.getScaleWidth() - (mCloseDialogData.button.size() - 1) * interval) / mCloseDialogData.button.size();

                View.OnClickListener listener;
                for (int i = 0; i < mCloseDialogData.button.size(); i++) {
                    final CloseDialogData.ButtonData buttonData = mCloseDialogData.button.get(i);
                    final Button button = new Button(getContext());
                    // Positions and sizes are in ScalableLayout scale units, and each button fills
                    // the container's full scale height.
                    parent.addView(button, i * buttonWidth + (i * interval), 0, buttonWidth, parent.getScaleHeight());

                    parent.setScale_TextSize(button, 26);
                    button.setPadding(0, 0, 0, 0);

                    if (TextUtils.isEmpty(buttonData.background)) {
                        button.setBackgroundResource(R.drawable.white);
                        ViewUtil.setClickEffect(button);
                    } else {
                        // The background may arrive asynchronously, so the click effect is applied
                        // only after the drawable has been set, where it builds on the loaded
                        // background.
                        ViewUtil.getDrawableByString(getContext(), buttonData.background, new ViewUtil.OnLoadedDrawableListener() {

                            @Override
                            public void onLoadedDrawable(Drawable drawable) {
                                ViewUtil.setBackgroundDrawable(button, drawable);
                                ViewUtil.setClickEffect(button);
                            }
                        });
                    }

                    if (!TextUtils.isEmpty(buttonData.text)) {
                        button.setText(ViewUtil.fromHtmlWithImage(getContext(), buttonData.text, button));
                    }

                    // The listener is reset on every pass so that a button with an unknown action
                    // does not reuse the previous button's listener.
                    listener = null;
                    // Unknown action codes, and ACTION_LINK with an empty URL, leave the button
                    // with no click listener.
                    switch (buttonData.action) {
                        case CloseDialogData.ButtonData.ACTION_NO:
                            listener = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    MobiUtil.dismiss(CloseDialog.this);
                                }
                            };
                            break;

                        case CloseDialogData.ButtonData.ACTION_OK:
                            listener = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    MobiUtil.dismiss(CloseDialog.this);
                                    // The dialog is dismissed first, then the app is closed
                                    // through the static MainTabActivity instance.
                                    MainTabActivity.instance.closeApp();
                                }
                            };
                            break;
                        case CloseDialogData.ButtonData.ACTION_LINK:
                            if (!TextUtils.isEmpty(buttonData.url)) {
                                listener = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Link buttons open the URL but leave the dialog showing.
                                        MobiUtil.openUrl(getContext(), buttonData.url);
                                    }
                                };
                            }
                            break;

                        default:
                            break;
                    }

                    if (listener != null) {
                        button.setOnClickListener(listener);
                    }
                }
            }
        }
    }

    /**
     * The layout's own yes/no views route to this dialog's onClick, each with the shared click
     * effect.
     */
    private void initDefault() {
        View view = findViewById(R.id.yes);
        view.setOnClickListener(this);
        ViewUtil.setClickEffect(view);

        view = findViewById(R.id.no);
        view.setOnClickListener(this);
        ViewUtil.setClickEffect(view);
    }

    @Override
    public void onClick(View v) {
        // Only the default buttons reach this method; custom buttons carry their own listeners.
        switch (v.getId()) {
            case R.id.yes:
                MobiUtil.dismiss(this);
                MainTabActivity.instance.closeApp();
                break;

            case R.id.no:
                MobiUtil.dismiss(this);
                break;

            default:
                break;
        }
    }

    /**
     * Uses whatever CloseDialogData is loaded at this moment; data that arrives later does not
     * update a dialog that is already open.
     */
    public static void show(Activity activity) {
        CloseDialog closeDialog = new CloseDialog(activity);
        closeDialog.show();
    }

    /**
     * Does nothing once data is cached. Because the load is asynchronous, a show() called right
     * after this may still use the defaults. A null parse result leaves the field unchanged.
     */
    public static void loadCloseDialogData(final Context context) {
        if (mCloseDialogData == null) {
            MobiUtil.parallelExecuteAsyncTask(new AsyncTask<Void, Void, CloseDialogData>() {

                @Override
                protected CloseDialogData doInBackground(Void... params) {

                    return CloseDialogData.getCloseDialogDataByJsonStr(new PublicDB(context).getBundleString("close_dialog"));
                }

                @Override
                protected void onPostExecute(CloseDialogData result) {
                    super.onPostExecute(result);
                    if (result != null) {
                        mCloseDialogData = result;
                    }
                }
            });
        }
    }

    /**
     * After this call, the next loadCloseDialogData reads and parses the bundle string again.
     */
    public static void clear() {
        mCloseDialogData = null;
    }

    @Override
    protected void onStop() {
        if (bannerLoadingTask != null) {
            // cancel(true) also interrupts the task's thread if it is running.
            bannerLoadingTask.cancel(true);
        }
        super.onStop();
    }

    /**
     * Parsed form of a JSON object holding "msg" and a "button" array, where each element has
     * text, action, background and url.
     */
    public static class CloseDialogData {
        public String msg;

        public ArrayList<ButtonData> button;

        /**
         * Returns null for empty or unparseable input. A missing "button" array leaves button
         * null, while an empty array gives an empty list.
         */
        public static CloseDialogData getCloseDialogDataByJsonStr(String jsonStr) {
            if (TextUtils.isEmpty(jsonStr)) {
                return null;
            }

            CloseDialogData data = new CloseDialogData();
            JSONObject json = null;
            try {
                json = new JSONObject(jsonStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (json == null) {
                return null;
            }

            data.msg = json.optString("msg");
            JSONArray arr = json.optJSONArray("button");
            if (arr != null) {
                data.button = new ArrayList<CloseDialogData.ButtonData>();

                JSONObject buttonJson = null;
                ButtonData buttonData;

                for (int i = 0; i < arr.length(); i++) {
                    try {
                        buttonJson = arr.getJSONObject(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (buttonJson == null) {
                        continue;
                    }

                    // Missing fields become empty strings, and a missing action becomes 0, which
                    // is ACTION_NO and only dismisses.
                    buttonData = new ButtonData();
                    buttonData.text = buttonJson.optString("text", "");
                    buttonData.action = buttonJson.optInt("action", 0);
                    buttonData.background = buttonJson.optString("background", "");
                    buttonData.url = buttonJson.optString("url", "");

                    data.button.add(buttonData);
                }
            }

            return data;
        }

        /**
         * Holds one button's settings; init() turns the action code into the button's click
         * behaviour.
         */
        public static class ButtonData {
            public static final int ACTION_NO = 0; // 닫기
            public static final int ACTION_OK = 1; // 앱 종료
            public static final int ACTION_LINK = 2; // 링크 이동

            /**
             * Package-private; filled only by getCloseDialogDataByJsonStr.
             */
            String text;
            int action;
            String url;
            String background;
        }
    }
}
