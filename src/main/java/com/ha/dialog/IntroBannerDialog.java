/*
 * Shows the intro banners as a stack of dialogs, one for each banner fetched for the intro slot,
 * skipping any the user hid for the current day. A dialog's today button saves the current date
 * under that banner's idx in preferences, so isDontViewToday skips the banner until the date
 * changes. The static dialogList tracks the shown dialogs for dismissAll. isEnabled lets a
 * dismissAll that arrives before any dialog exists cancel the next show or pending load once.
 */
package com.ha.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.ha.HungryAppSdk;
import com.ha.R;
import com.ha.util.BannerManager;
import com.ha.util.BannerManager.BannerData;
import com.ha.util.BannerManager.BannerViewData;
import com.ha.util.HaUtil;
import com.ha.util.PreferenceUtil;
import com.ha.util.TextUtil;
import com.ha.util.ViewUtil;
import com.ha.view.ProgressWheel;

import java.util.ArrayList;
import java.util.Date;

public class IntroBannerDialog extends Dialog {

    private Activity mActivity;
    /**
     * Dialogs shown by the most recent load; null when none are tracked.
     */
    private static ArrayList<Dialog> dialogList;

    private IntroBannerDialog(final Activity activity, final BannerData bd, boolean dim, String todayText, String closeText) {
        super(activity);

        this.mActivity = activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if(HungryAppSdk.sIsFullScreen) {
            HaUtil.applyFullScreen(this);
        }

        // Transparent window background; when dim is false the dim-behind flag is also cleared so
        // the screen behind stays undimmed.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if(!dim) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }

        // A null banner dismisses at once and never sets the content view.
        if(bd == null) {
            dismiss();
            return;
        }

        setContentView(R.layout.ha_sdk_dialog_intro_banner);

        int color = HungryAppSdk.sThemeColor;

        ImageView banner = (ImageView) findViewById(R.id.banner);

        Button today = (Button) findViewById(R.id.today);
        if(!TextUtils.isEmpty(todayText)) {
            today.setText(todayText);
        }

        // Both buttons get a plain shape filled with the theme color; when the color is unset (0),
        // that fill is fully transparent.
        ShapeDrawable shape = new ShapeDrawable();
        shape.getPaint().setColor(color);

        ViewUtil.setBackgroundDrawable(today, shape);
        ViewUtil.setClickEffect(today);
        today.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dontViewToday(bd.idx);
                dismiss();
            }
        });

        Button close = (Button) findViewById(R.id.close);
        if(!TextUtils.isEmpty(closeText)) {
            close.setText(closeText);
        }
        shape = new ShapeDrawable();
        shape.getPaint().setColor(color);

        ViewUtil.setBackgroundDrawable(close, shape);
        ViewUtil.setClickEffect(close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Hands the banner data and the progress view to BannerManager to fill the image view.
        BannerManager.setImageViewByBannerData(banner, bd, "intro", findViewById(R.id.progress));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The wheel is looked up here, after the constructor has set the content view.
        super.onCreate(savedInstanceState);
        ProgressWheel pw = (ProgressWheel) findViewById(R.id.wheel);
        if(HungryAppSdk.sThemeColor != 0) {
            pw.setBarColor(HungryAppSdk.sThemeColor);
        }
    }

    /**
     * Returns true only when the date saved for this idx equals today's date in yyyy-MM-dd form,
     * so a value saved on an earlier day stops matching and the banner shows again; an empty idx
     * never counts as hidden.
     */
    private static boolean isDontViewToday(Context context, String idx) {
        if(TextUtils.isEmpty(idx)) {
            return false;
        }

        String saved = PreferenceUtil.with(context).get("intro" + idx);
        if(TextUtils.isEmpty(saved)) {
            return false;
        } else {
            String now = TextUtil.toString(new Date(System.currentTimeMillis()), "yyyy-MM-dd");
            return now.equals(saved);
        }
    }

    /**
     * Stores today's date as text under the key intro plus idx; the key for an empty idx is never
     * read, because isDontViewToday returns false for it.
     */
    private void dontViewToday(String idx) {
        PreferenceUtil.with(mActivity).put("intro" + idx, TextUtil.toString(new Date(System.currentTimeMillis()), "yyyy-MM-dd"));
    }

    public static void show(Activity activity) {
        show(activity, "", "");
    }

    /**
     * One-shot flag: dismissAll clears it when nothing is tracked, and the next check in show or
     * in a pending load callback restores it and skips that run.
     */
    private static boolean isEnabled = true;
    public static void show(final Activity activity, String todayText, String closeText) {
        if(!isEnabled) {
            isEnabled = true;
            return;
        }

        BannerManager.loadBannerList(activity, "intro", new BannerManager.OnLoadBannerCompleteListener() {
            @Override
            public void onLoadBannerCompleted(BannerViewData bvd, String bJson) {
                // Checked again because dismissAll may run while the banner list is still loading.
                if(!isEnabled) {
                    isEnabled = true;
                    return;
                }
                if(bvd == null) return;
                if(TextUtils.isEmpty(bvd.bannerJson)) return;

                ArrayList<BannerData> bdl = BannerData.listOf(bvd.bannerJson);
                if(bdl == null || bdl.size() == 0) return;

                // A new list replaces any earlier one. If every banner is skipped the list stays
                // empty but non-null, so a later dismissAll clears it rather than disabling the
                // next show.
                dialogList = new ArrayList<>();

                // Only the first dialog shown dims the screen behind; later ones are created with
                // dim off.
                boolean firstDim = true;

                for(int i = 0; i < bdl.size(); i++) {
                    BannerData bd = bdl.get(i);

                    if(isDontViewToday(activity, bd.idx)) continue;

                    Dialog newDialog = new IntroBannerDialog(activity, bd, firstDim, todayText, closeText);

                    // Each dismissal removes its dialog from the list, and removing the last one
                    // sets the list to null.
                    newDialog.setOnDismissListener(new OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if(dialogList == null) return;

                            dialogList.remove(dialog);
                            if(dialogList.size() == 0) {
                                dialogList.clear();
                                dialogList = null;
                            }
                        }
                    });

                    newDialog.show();
                    dialogList.add(newDialog);

                    if(firstDim) {
                        firstDim = false;
                    }
                }
            }
        });
    }

    public static void dismissAll() {
        // With nothing tracked, the next show or pending callback is disabled once instead.
        if(dialogList == null) {
            isEnabled = false;
            return;
        }

        // Dismisses any still-showing dialogs from the front and empties the list before dropping
        // it.
        while(dialogList.size() > 0) {
            Dialog dialog = dialogList.get(0);
            if(dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            dialogList.remove(0);
        }

        dialogList.clear();
        dialogList = null;
    }
}
