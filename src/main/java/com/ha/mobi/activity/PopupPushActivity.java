/*
 * Shows a notification popup for game reservation, coupon and point messages, able to appear over
 * the lock screen. The static start method filters incoming notification data, fetches the popup
 * contents from PublicDB in the background, applies the install rule, closes any popup tracked in
 * instance and launches this activity with the fetched bundle as extras. onCreate validates those
 * extras, picks one of two layouts by type, and wires buttons that report the click through GameDB
 * and then reserve, run the app or open a link. A wake lock is taken once a recognised popup is
 * set up and released in onDestroy.
 */
package com.ha.mobi.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ha.adbox.sdk.util.HaUtil;
import com.ha.mobi.R;
import com.ha.mobi.data.MobiNotificationData;
import com.ha.mobi.db.GameDB;
import com.ha.mobi.db.PublicDB;
import com.ha.mobi.util.MobiUtil;
import com.ha.util.BundleUtil;
import com.ha.util.ResponseHelper;
import com.ha.util.ViewUtil;
import com.ha.util.WakeLockUtil;

public class PopupPushActivity extends Activity implements View.OnClickListener {

    /**
     * The popup currently shown; set after validation and on resume, cleared on destroy only if it
     * still points here, and used by start to close an old popup before a new one opens.
     */
    public static PopupPushActivity instance;
    private View couponLayer;
    private View reserveLayer;

    private Button closeButton;
    private Button reserveButton;
    private Button downButton;

    private TextView titleText;
    private TextView contentText;
    private TextView couponText;
    private ImageView iconView;

    private View copyCouponLayer;
    private View noCopyCouponLayer;


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // show above the lock screen and wake the display
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which happens further down.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (getIntent() == null || getIntent().getExtras() == null) {
            finish();
            return;
        }

        Bundle data = getIntent().getExtras();

        // All values come from the extras bundle built in start; any of them may be null.
        String link = data.getString("link");
        final String idx = data.getString("idx");
        final String type = data.getString("type");
        String title = data.getString("title");
        String message = data.getString("message");
        String icon = data.getString("icon");
        final String coupon_idx = data.getString("cash_idx");

        // Only run_or_open changes the download button's behaviour; any other value, including the
        // default open, opens the link.
        String button_action = data.getString("button_action");
        if (TextUtils.isEmpty(button_action))
            button_action = "open";

        String button_img = data.getString("button_img");
        String button_img_installed = data.getString("button_img_installed");
        final String coupon = data.getString("coupon");
        final String coupon_link = data.getString("coupon_link");
        boolean copyButton = BundleUtil.getBoolean(data, "copy_button", false);


        final String packageName = data.getString("package_name");
        // Both are false when no package name is given, so the install checks are never made with
        // an empty name.
        final boolean isInstalled = !TextUtils.isEmpty(packageName) && MobiUtil.isInstalled(this, packageName);
        final boolean isInstalledOnce = !TextUtils.isEmpty(packageName) && MobiUtil.isInstalledOnce(this, packageName);

        // idx, title, message and type are required; without any of them the activity closes
        // before instance is set or a layout is inflated.
        if (TextUtils.isEmpty(idx) ||
                TextUtils.isEmpty(title) ||
                TextUtils.isEmpty(message) ||
                TextUtils.isEmpty(type)
                ) {
            finish();
            return;
        }

        instance = this;

        // Point types use the compact point layout. Both init methods fill the same view fields,
        // so the code below works with either layout; copyCouponLayer and noCopyCouponLayer are
        // only set by init, and couponText only by initPointPopup.
        if (type.equalsIgnoreCase("point_reserve") || type.equalsIgnoreCase("point_release")) {
            setContentView(R.layout.activity_point_push);
            initPointPopup();
        }
        else {
            setContentView(R.layout.activity_popup_push);
            init();
        }



        titleText.setText(ViewUtil.fromHtml(title));
        // Paragraph tags are removed before the HTML is parsed, so "<p>Hi</p>" becomes "Hi".
        message = message.replace("<p>", "");
        message = message.replace("</p>", "");
        contentText.setText(ViewUtil.fromHtml(message));

        // B and point_reserve show the reserve layer; R, point_release, G and S show the coupon
        // layer; any other type finishes without acquiring the wake lock.
        if ("B".equalsIgnoreCase(type) || "point_reserve".equalsIgnoreCase(type)) {
            couponLayer.setVisibility(View.GONE);
            reserveLayer.setVisibility(View.VISIBLE);

            // Reports the click and starts the reservation; the popup closes only when reserveGame
            // succeeds.
            reserveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickPopupPush(idx, type, packageName, coupon_idx);
                    reserveGame(idx, isInstalledOnce);
                }
            });
        }

        else if ("R".equalsIgnoreCase(type) || "point_release".equalsIgnoreCase(type) || "G".equalsIgnoreCase(type) || "S".equalsIgnoreCase(type)) {
            couponLayer.setVisibility(View.VISIBLE);
            reserveLayer.setVisibility(View.GONE);

            if( "G".equalsIgnoreCase(type) || "S".equalsIgnoreCase(type)) {
                closeButton.setBackgroundResource(R.drawable.pu_close_bt_blue);
                // Setting a background resource can replace the padding with the drawable's own,
                // so the four paddings are saved first and restored after.
                LinearLayout layout = (LinearLayout) findViewById(R.id.linearLayout1);
                int left = layout.getPaddingLeft();
                int top = layout.getPaddingTop();
                int right = layout.getPaddingRight();
                int bottom = layout.getPaddingBottom();
                layout.setBackgroundResource(R.drawable.out_pop_bg_blue);
                layout.setPadding(left, top, right, bottom);
            }

            // Only the popup layout sets these two fields; for point layouts they stay null and
            // couponText keeps the view found by initPointPopup.
            if(copyCouponLayer != null && noCopyCouponLayer != null) {
                if (copyButton) {
                    copyCouponLayer.setVisibility(View.VISIBLE);
                    noCopyCouponLayer.setVisibility(View.GONE);
                    couponText = (TextView) findViewById(R.id.out_push_coup);

                    // The copy button is handled in onClick, which copies whatever couponText
                    // shows.
                    findViewById(R.id.out_push_bt_copy).setOnClickListener(this);
                } else {
                    copyCouponLayer.setVisibility(View.GONE);
                    noCopyCouponLayer.setVisibility(View.VISIBLE);
                    // In this branch the coupon text view is itself the layer that was made
                    // visible.
                    couponText = (TextView) findViewById(R.id.coup_info);
                }
            }

            couponText.setText(ViewUtil.fromHtml(coupon));
            // Tapping the coupon text opens coupon_link only when one was sent.
            if (!TextUtils.isEmpty(coupon_link)) {
                couponText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobiUtil.openInLockScreen(PopupPushActivity.this, coupon_link);
                    }
                });
            }

            // Loading is skipped for an empty icon URL, and a null drawable leaves the layout's
            // default image in place.
            if (!TextUtils.isEmpty(icon)) {

                ViewUtil.loadDrawable(this, icon, new ViewUtil.OnLoadedDrawableListener() {
                    @Override
                    public void onLoadedDrawable(Drawable drawable) {
                        if (drawable == null) {
                            return;
                        }
                        iconView.setImageDrawable(drawable);
                    }
                });
            }

            if (!TextUtils.isEmpty(icon)) {
                ViewUtil.loadDrawable(this, icon, new ViewUtil.OnLoadedDrawableListener() {
                    @Override
                    public void onLoadedDrawable(Drawable drawable) {
                        if (drawable == null) {
                            return;
                        }
                        iconView.setImageDrawable(drawable);
                    }
                });
            }

            // With the app installed and both images sent, button_img_installed is used; if it is
            // empty, button_img stays.
            if (isInstalled && !TextUtils.isEmpty(button_img_installed)) {
                button_img = button_img_installed;
            }

            // button_img and button_action are reassigned above, and the anonymous listener can
            // capture only effectively final locals, hence these copies.
            final String buttonImg = button_img;
            final boolean isInstalledFinal = isInstalled;
            final String packageNameFinal = packageName;
            final String buttonAction = button_action;
            final String linkFinal = link;

            downButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickPopupPush(idx, type, packageNameFinal, coupon_idx);

                    // Runs the installed app only when both conditions hold; run_or_open with the
                    // app missing, or any other action, opens the link instead.
                    if (isInstalledFinal && buttonAction.equalsIgnoreCase("run_or_open")) {
                        MobiUtil.runApp(PopupPushActivity.this, packageNameFinal);
                    } else {
                        MobiUtil.openInLockScreen(PopupPushActivity.this, linkFinal);
                    }
                }
            });

            // The fetched image becomes the button background; on a null result the layout's
            // background stays.
            if (!TextUtils.isEmpty(buttonImg)) {
                ViewUtil.loadDrawable(this, buttonImg, new ViewUtil.OnLoadedDrawableListener() {
                    @Override
                    public void onLoadedDrawable(Drawable drawable) {
                        if (drawable == null) {
                            return;
                        }
                        ViewUtil.setBackgroundDrawable(downButton, drawable);
                        ViewUtil.setClickEffect(downButton);
                    }
                });
            }
        } else {
            finish();
            return;
        }

        // Reached only for recognised types, since the other branch returns; the lock is released
        // in onDestroy.
        WakeLockUtil.acquireWakeLockNaturally(this);
    }

    /**
     * Binds views for the general popup layout and hides its cash and chatting sections, which
     * this screen does not fill.
     */
    private void init() {
        closeButton = (Button) findViewById(R.id.out_push_bt_close);
        closeButton.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.out_push_title);
        contentText = (TextView) findViewById(R.id.out_push_content);

        reserveButton = (Button) findViewById(R.id.out_push_bt_pati);
        downButton = (Button) findViewById(R.id.out_push_bt_down);

        findViewById(R.id.cash_layer).setVisibility(View.GONE);
        findViewById(R.id.chatting_layer).setVisibility(View.GONE);

        couponLayer = findViewById(R.id.out_push_coup_layer);
        reserveLayer = findViewById(R.id.out_push_pati_layer);

        ViewUtil.setClickEffect(closeButton);
        ViewUtil.setClickEffect(downButton);
        ViewUtil.setClickEffect(reserveButton);

        copyCouponLayer = findViewById(R.id.coupon_layer);
        noCopyCouponLayer = findViewById(R.id.coup_info);
        iconView = (ImageView) findViewById(R.id.icon);
    }

    /**
     * Binds views for the point layout by its own ids and resizes them through ViewUtil.scaleToPx,
     * for example a 130 by 130 icon with 20 side padding, a 30 right margin and 31 and 26 text
     * sizes.
     */
    private void initPointPopup() {

        closeButton = (Button) findViewById(R.id.close);
        closeButton.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.title);
        contentText = (TextView) findViewById(R.id.contents);
        couponText = (TextView) findViewById(R.id.coupon);

        reserveButton = (Button) findViewById(R.id.reserve);
        downButton = (Button) findViewById(R.id.download);
        couponLayer = findViewById(R.id.coupon_layer);
        reserveLayer = findViewById(R.id.reserve_layer);

        ViewUtil.setClickEffect(closeButton);
        ViewUtil.setClickEffect(downButton);
        ViewUtil.setClickEffect(reserveButton);

        iconView = (ImageView) findViewById(R.id.icon);

        LinearLayout layout = (LinearLayout) iconView.getParent();
        layout.setPadding(ViewUtil.scaleToPx(this, 20f), 0, ViewUtil.scaleToPx(this, 20f), 0);
        iconView.getLayoutParams().width = ViewUtil.scaleToPx(this, 130f);
        iconView.getLayoutParams().height = ViewUtil.scaleToPx(this, 130f);
        ((LinearLayout.LayoutParams) iconView.getLayoutParams()).rightMargin = ViewUtil.scaleToPx(this, 30f);

        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.scaleToPx(this, 31f));
        titleText.getLayoutParams().height = ViewUtil.scaleToPx(this, 50f);
        contentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.scaleToPx(this, 26f));
        contentText.setMinHeight(ViewUtil.scaleToPx(this, 80f));
    }

    /**
     * Reports the click in the background; the response goes through ResponseHelper with noAlert,
     * and the popup stays open.
     */
    private void clickPopupPush(final String idx, final String type, final String packageName, final String coupon_idx) {
        HaUtil.parallelExecuteAsyncTask(new AsyncTask<Object, Void, Bundle>() {
            @Override
            protected Bundle doInBackground(Object... objects) {
                return new GameDB(PopupPushActivity.this).clickPopupPush(idx, type, packageName, coupon_idx);
            }

            @Override
            protected void onPostExecute(Bundle bundle) {
                super.onPostExecute(bundle);

                ResponseHelper.with(PopupPushActivity.this).
                        noAlert().
                        execute(bundle);
            }
        });

    }

    /**
     * Reserves in the background; on success a returned link is opened and the popup finishes,
     * while other outcomes are left to ResponseHelper with its configured alert types.
     */
    private void reserveGame(final String idx, final boolean isInstalled) {
        MobiUtil.parallelExecuteAsyncTask(new AsyncTask<Object, Void, Bundle>() {

            @Override
            protected Bundle doInBackground(Object... objects) {

                return new GameDB(PopupPushActivity.this).reserveGame(idx, isInstalled);
            }

            @Override
            protected void onPostExecute(Bundle bundle) {
                super.onPostExecute(bundle);


                ResponseHelper.with(PopupPushActivity.this).
                        connectionFailedAlertType(1).
                        failedAlertType(1).
                        completed(new ResponseHelper.OnSuccessedListener() {
                            @Override
                            public void onSuccessed(Context context, int messageCode, Bundle data) {
                                String link = data.getString("link");
                                if (!TextUtils.isEmpty(link)) {
                                    MobiUtil.openInLockScreen(PopupPushActivity.this, link);
                                }


                                finish();
                            }
                        }).execute(bundle);
            }
        });
    }



    @Override
    public void onClick(View view) {
        // Both close ids are listed because each layout gives its close button a different id.
        switch (view.getId()) {
            case R.id.out_push_bt_close:
            case R.id.close:
                finish();
                break;
            case R.id.out_push_bt_copy:
                HaUtil.copyText(this, couponText.getText().toString());
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-registers on resume so instance names the popup now in front.
        instance = this;
    }

    @Override
    protected void onDestroy() {
        WakeLockUtil.releaseWakeLock();
        super.onDestroy();

        // Cleared only if still this popup, so destroying an older popup after a newer one
        // replaced it does not drop the newer reference.
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * Nothing is shown when notifications are disabled, the data is null or lacks type, idx, title
     * or message, or the type is more_point or chatting.
     */
    public static void start(final Context context, MobiNotificationData pushData, final Intent intent) {
        if (!MobiUtil.isNotificationEnabled(context)) {
            return;
        }

        if (pushData == null) {
            return;
        }

        if (TextUtils.isEmpty(pushData.type)) {
            return;
        }

        final MobiNotificationData data = pushData;
        if (data.type.equals("more_point") ||
                data.type.equals("chatting")) {
            return;
        }

        if (TextUtils.isEmpty(data.type) ||
                TextUtils.isEmpty(data.idx) ||
                TextUtils.isEmpty(data.title) ||
                TextUtils.isEmpty(data.message)) {
            return;
        }

        MobiUtil.parallelExecuteAsyncTask(new AsyncTask<Object, Void, Bundle>() {
            @Override
            protected Bundle doInBackground(Object... objects) {

                // The cash_idx extra of the passed intent is read on the worker thread and sent
                // with type and idx to loadPopupPush.
                return new PublicDB(context).loadPopupPush(data.type, data.idx, intent.getStringExtra("cash_idx"));
            }

            @Override
            protected void onPostExecute(Bundle bundle) {
                super.onPostExecute(bundle);


                // A null or empty result, or a context that canPostExecute rejects, ends the flow
                // with no popup.
                if (bundle == null || bundle.size() == 0 || !MobiUtil.canPostExecute(context)) {
                    return;
                }

                // Only one popup is kept: the previous one finishes before the new one starts.
                if (PopupPushActivity.instance != null) {
                    instance.finish();
                    instance = null;
                }

                String rule = bundle.getString("rule");
                String package_name = bundle.getString("package_name");

                // The install rule applies only when both rule and package name are present, and
                // an unknown rule shows the popup. Example: rule not_installed with the package
                // installed returns here and nothing is shown.
                if (!TextUtils.isEmpty(rule) && !TextUtils.isEmpty(package_name)) {
                    if (rule.equalsIgnoreCase("installed")) {
                        if (!MobiUtil.isInstalled(context, package_name)) {
                            return;
                        }
                    } else if (rule.equalsIgnoreCase("installed_once")) {
                        if (!MobiUtil.isInstalledOnce(context, package_name)) {
                            return;
                        }
                    } else if (rule.equalsIgnoreCase("not_installed")) {
                        if (MobiUtil.isInstalled(context, package_name)) {
                            return;
                        }
                    } else if (rule.equalsIgnoreCase("not_installed_once")) {
                        if (MobiUtil.isInstalledOnce(context, package_name)) {
                            return;
                        }
                    }

                }

                Intent nextIntent = new Intent(Intent.ACTION_MAIN);
                nextIntent.setClass(context, PopupPushActivity.class);
                // NEW_TASK is required when context is not an activity; SINGLE_TOP and CLEAR_TOP
                // keep a second copy of this activity from stacking on top of one already in the
                // task.
                nextIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                nextIntent.putExtras(bundle);

                // Title and message fall back to the notification's values when the bundle lacks
                // them; onCreate still needs idx and type among the bundle's keys, or it finishes
                // at once.
                if (nextIntent.getStringExtra("title") == null) {
                    nextIntent.putExtra("title", data.title);
                }

                if (nextIntent.getStringExtra("message") == null) {
                    nextIntent.putExtra("message", data.message);
                }

                context.startActivity(nextIntent);
            }
        });
    }
}
