/*
 * Builds a single-button alert dialog in code: a rounded white card with an HTML-converted
 * message, a grey divider and one full-width button. Clicking the button calls the stored
 * DialogInterface.OnClickListener, if there is one, with which set to 0, then dismisses the
 * dialog. The static theme color sets the button text and is read only during construction.
 */
package com.ha.adbox.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ha.adbox.sdk.PackageBridge;
import com.ha.adbox.sdk.util.HaViewUtil;
import com.ha.adbox.sdk.view.HaScalableLayout;

/**
 * Simple alert dialog with a single OK button.
 * Displays a message and a confirmation button that dismisses the dialog.
 * <p>
 * Theme color for {@link HaDialog} can be configured via static {@link #setThemeColor(int)}.
 */
public class HaDialog extends Dialog implements View.OnClickListener {
    /**
     * Shared by all HaDialog instances and independent of the same-named fields in HaConfirm and
     * HaProgressDialog.
     */
    private static int themeColor = PackageBridge.dc();

    private DialogInterface.OnClickListener mOnClickListener;

    /**
     * Only dialogs constructed after the call pick up the new color.
     */
    public static void setThemeColor(int color){
        themeColor = color;
    }

    public HaDialog(Context context, String message, String confirmStr, DialogInterface.OnClickListener listener) {
        // Wrapping the caller's context applies the platform dialog theme, and getContext() then
        // returns that wrapper for the views built below.
        super(new ContextThemeWrapper(context, android.R.style.Theme_DeviceDefault_Dialog_MinWidth));

        // Must precede setContentView; the transparent window background keeps the card's rounded
        // corners visible.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setCanceledOnTouchOutside(true);

        LinearLayout mainLayout = new LinearLayout(getContext());
        mainLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mainLayout.setOrientation(LinearLayout.VERTICAL);

        GradientDrawable mainDrawable = new GradientDrawable();
        mainDrawable.setCornerRadius(HaViewUtil.scaleToPx(context, 10));
        mainDrawable.setColor(Color.WHITE);
        HaViewUtil.setBackgroundDrawable(mainLayout, mainDrawable);

        TextView textView = new TextView(getContext());
        LinearLayout.LayoutParams textParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textParam.topMargin = HaViewUtil.scaleToPx(getContext(), 43);
        textParam.bottomMargin = HaViewUtil.scaleToPx(getContext(), 43);
        textParam.leftMargin = HaViewUtil.scaleToPx(getContext(), 31);
        textParam.rightMargin = HaViewUtil.scaleToPx(getContext(), 31);
        textView.setLayoutParams(textParam);
        textView.setTextColor(Color.parseColor("#222222"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, HaViewUtil.scaleToPx(getContext(), 28));
        mainLayout.addView(textView);

        HaScalableLayout lineLayout = new HaScalableLayout(getContext(), 720, 2);
        lineLayout.setBackgroundColor(Color.parseColor("#DDDDDD"));
        mainLayout.addView(lineLayout);

        HaScalableLayout bottomLayout = new HaScalableLayout(getContext(), 720, 88);
        mainLayout.addView(bottomLayout);

        Button button = new Button(getContext());
        GradientDrawable buttonDrawable = new GradientDrawable();
        buttonDrawable.setColor(Color.WHITE);
        // Pairs run top-left, top-right, bottom-right, bottom-left, so both bottom corners get
        // radius 10 to follow the card's rounded bottom edge while the top stays square against
        // the divider.
        float[] rds = {0, 0, 0, 0
                , HaViewUtil.scaleToPx(getContext(), 10), HaViewUtil.scaleToPx(getContext(), 10), HaViewUtil.scaleToPx(getContext(), 10), HaViewUtil.scaleToPx(getContext(), 10)};
        buttonDrawable.setCornerRadii(rds);
        HaViewUtil.setBackgroundDrawable(button, buttonDrawable);
        button.setIncludeFontPadding(false);
        button.setText(confirmStr);
        button.setTextColor(themeColor);
        button.setGravity(Gravity.CENTER);

        // The button takes the whole 720-by-88 area that bottomLayout was constructed with, and
        // 720 / 24.0f passes 30.0 as its text-size scale.
        HaScalableLayout.LayoutParams btnParam = new HaScalableLayout.LayoutParams(0, 0, 720, 88);
        btnParam.setScale_TextSize(720 / 24.0f);
        bottomLayout.addView(button, btnParam);

        this.setContentView(mainLayout);

        button.setOnClickListener(this);
        HaViewUtil.setClickEffect(button);
        textView.setText(HaViewUtil.fromHtml(message));
        // Stored last. It may be null, and setOnClickListener can replace it later.
        mOnClickListener = listener;
    }

    public void setOnClickListener(DialogInterface.OnClickListener listener){
        mOnClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        // The button is the only view registered here, so no tag check is needed; a cancel by the
        // back key or an outside touch skips this listener.
        if (mOnClickListener != null)
            mOnClickListener.onClick(this, 0);
        this.dismiss();
    }
}
