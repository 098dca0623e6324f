/*
 * Builds a progress dialog in code: a rounded white card laid out horizontally, with a spinning
 * wheel on the left and an HTML-converted message on the right, both centred vertically. It has no
 * buttons or callbacks, so it closes only through the caller's dismiss() or, when allowed, a
 * cancel by the user. The wheel is started at the end of the constructor, before the dialog is
 * shown.
 */
package com.ha.adbox.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ha.adbox.sdk.PackageBridge;
import com.ha.adbox.sdk.util.HaViewUtil;
import com.ha.adbox.sdk.view.HaProgressWheel;

/**
 * Progress dialog with an animated spinner and message text.
 * <p>
 * Theme color for {@link HaProgressDialog} can be configured via static {@link #setThemeColor(int)}.
 */
public class HaProgressDialog extends Dialog {
    /**
     * Bar color of the wheel, read once per construction and kept separate from the theme colors
     * of HaDialog and HaConfirm.
     */
    private static int themeColor = PackageBridge.dc();

    public static void setThemeColor(int color){
        themeColor = color;
    }

    /**
     * When dismiss is false, both the back key and outside touches are ignored, so the caller must
     * dismiss the dialog itself; when true, either one cancels it.
     */
    public HaProgressDialog(Context context, String message, boolean dismiss) {
        super(new ContextThemeWrapper(context, android.R.style.Theme_DeviceDefault_Dialog_MinWidth));

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setCanceledOnTouchOutside(dismiss);
        this.setCancelable(dismiss);

        LinearLayout mainLayout = new LinearLayout(getContext());
        mainLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mainLayout.setOrientation(LinearLayout.HORIZONTAL);
        mainLayout.setGravity(Gravity.CENTER_VERTICAL);

        GradientDrawable mainDrawable = new GradientDrawable();
        mainDrawable.setCornerRadius(HaViewUtil.scaleToPx(context, 10));
        mainDrawable.setColor(Color.WHITE);

        HaViewUtil.setBackgroundDrawable(mainLayout, mainDrawable);

        HaProgressWheel progressWheel = new HaProgressWheel(getContext());
        progressWheel.setCircleRadius(HaViewUtil.scaleToPx(context, 90));
        progressWheel.setBarWidth(HaViewUtil.scaleToPx(context, 8));
        progressWheel.setBarColor(themeColor);

        // The wheel gets a fixed square of 90 scaled units. Its left margin of 55 mirrors the
        // text's right margin of 55, with 45 between wheel and text.
        LinearLayout.LayoutParams progressParam = new LinearLayout.LayoutParams(HaViewUtil.scaleToPx(context, 90), HaViewUtil.scaleToPx(context, 90));
        progressParam.topMargin = HaViewUtil.scaleToPx(getContext(), 35);
        progressParam.bottomMargin = HaViewUtil.scaleToPx(getContext(), 35);
        progressParam.leftMargin = HaViewUtil.scaleToPx(getContext(), 55);
        progressParam.rightMargin = HaViewUtil.scaleToPx(getContext(), 45);
        progressWheel.setLayoutParams(progressParam);
        mainLayout.addView(progressWheel);

        TextView textView = new TextView(getContext());
        LinearLayout.LayoutParams textParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textParam.topMargin = HaViewUtil.scaleToPx(getContext(), 35);
        textParam.bottomMargin = HaViewUtil.scaleToPx(getContext(), 35);
        textParam.rightMargin = HaViewUtil.scaleToPx(getContext(), 55);
        textView.setLayoutParams(textParam);
        textView.setTextColor(Color.parseColor("#777777"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, HaViewUtil.scaleToPx(getContext(), 28));
        mainLayout.addView(textView);

        this.setContentView(mainLayout);

        // Called once here, and nothing in this class stops the wheel.
        progressWheel.spin();
        textView.setText(HaViewUtil.fromHtml(message));
    }
}
