/*
 * Builds a two-button confirmation dialog in code: a rounded white card holding an HTML-converted
 * message, a grey divider, and a row with confirm and cancel buttons split by a vertical line.
 * Both buttons share one click handler, which tells them apart by their String tags, calls the
 * matching stored listener and then dismisses. The static theme color is read only while a dialog
 * is built, so changing it does not recolor dialogs that already exist.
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
 * Confirmation dialog with two action buttons (confirm + cancel).
 * Similar to {@link HaDialog} but shows Yes/No buttons instead of a single OK button.
 * <p>
 * Theme color for {@link HaConfirm} can be configured via static {@link #setThemeColor(int)}.
 */
public class HaConfirm extends Dialog implements View.OnClickListener {
    /**
     * Colors both button labels. It is initialized from PackageBridge.dc() when the class loads
     * and is shared by every HaConfirm.
     */
    private static int themeColor = PackageBridge.dc();
    
    /**
     * Either callback may be null, and a click then only dismisses. Neither callback runs when the
     * dialog is cancelled by the back key or an outside touch.
     */
    private DialogInterface.OnClickListener mConfirmListener;
    private DialogInterface.OnClickListener mCancelListener;

    /**
     * Affects only dialogs constructed afterwards, and leaves the separate colors of HaDialog and
     * HaProgressDialog alone.
     */
    public static void setThemeColor(int color){
        themeColor = color;
    }

    public HaConfirm(Context context, String message, String okStr, String cancelStr, DialogInterface.OnClickListener confirmListener, DialogInterface.OnClickListener cancelListener) {
        // Wrapping the caller's context applies the platform dialog theme, and getContext() below
        // returns that wrapper for every view.
        super(new ContextThemeWrapper(context, android.R.style.Theme_DeviceDefault_Dialog_MinWidth));

        // Must come before setContentView, or the window rejects it; the transparent window
        // background lets the card's rounded corners show.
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

        HaScalableLayout buttonLayout = new HaScalableLayout(getContext(), 720, 88);
        mainLayout.addView(buttonLayout);

        Button okButton = new Button(getContext());
        GradientDrawable okDrawable = new GradientDrawable();
        okDrawable.setColor(Color.WHITE);
        // GradientDrawable reads the eight values as radius pairs for top-left, top-right,
        // bottom-right and bottom-left, so only the bottom-left corner is rounded, matching the
        // card's radius of 10.
        float[] rds0 = {0, 0, 0, 0, 0, 0, HaViewUtil.scaleToPx(getContext(), 10), HaViewUtil.scaleToPx(getContext(), 10)};
        okDrawable.setCornerRadii(rds0);
        HaViewUtil.setBackgroundDrawable(okButton, okDrawable);
        okButton.setIncludeFontPadding(false);
        okButton.setText(okStr);
        okButton.setTextColor(themeColor);
        okButton.setGravity(Gravity.CENTER);

        // onClick recognises confirm by this tag, and any other String tag counts as cancel.
        okButton.setTag("yes");
        HaScalableLayout.LayoutParams okParam = new HaScalableLayout.LayoutParams(0, 0, 359, 88);
        // 720 / 24.0f is 30.0, the text-size scale handed to the scalable layout.
        okParam.setScale_TextSize(720 / 24.0f);
        buttonLayout.addView(okButton, okParam);

        View lineView = new View(getContext());
        lineView.setBackgroundColor(Color.parseColor("#DDDDDD"));
        buttonLayout.addView(lineView, 359, 0, 2, 88);

        Button cancelButton = new Button(getContext());
        GradientDrawable cancelDrawable = new GradientDrawable();
        cancelDrawable.setColor(Color.WHITE);
        // Only the third pair is set, rounding the bottom-right corner under this button.
        float[] rds1 = {0, 0, 0, 0, HaViewUtil.scaleToPx(getContext(), 10), HaViewUtil.scaleToPx(getContext(), 10), 0, 0};
        cancelDrawable.setCornerRadii(rds1);
        HaViewUtil.setBackgroundDrawable(cancelButton, cancelDrawable);
        cancelButton.setIncludeFontPadding(false);
        cancelButton.setText(cancelStr);
        cancelButton.setTextColor(themeColor);
        cancelButton.setGravity(Gravity.CENTER);

        cancelButton.setTag("no");
        HaScalableLayout.LayoutParams canParam = new HaScalableLayout.LayoutParams(360, 0, 360, 88);
        canParam.setScale_TextSize(720 / 24.0f);
        buttonLayout.addView(cancelButton, canParam);

        this.setContentView(mainLayout);

        okButton.setOnClickListener(this);
        HaViewUtil.setClickEffect(okButton);
        cancelButton.setOnClickListener(this);
        HaViewUtil.setClickEffect(cancelButton);
        
        textView.setText(HaViewUtil.fromHtml(message));
        mConfirmListener = confirmListener;
        mCancelListener = cancelListener;
    }

    public void setOnConfirmListener(DialogInterface.OnClickListener confirmListener){
        mConfirmListener = confirmListener;
    }

    /**
     * Overloads rather than overrides Dialog.setOnCancelListener, because the parameter is an
     * OnClickListener, so it replaces only the cancel button callback.
     */
    public void setOnCancelListener(DialogInterface.OnClickListener cancelListener){
        mCancelListener = cancelListener;
    }

    @Override
    public void onClick(View v) {
        // Views without a String tag are ignored.
        if (v.getTag() == null || !(v.getTag() instanceof String))
            return;

        // Each listener runs before dismiss with which always 0, so a shared listener cannot tell
        // the buttons apart by that argument.
        if (v.getTag().toString().equals("yes")){
            if (mConfirmListener != null)
                mConfirmListener.onClick(this, 0);
            this.dismiss();
        }else {
            if (mCancelListener != null)
                mCancelListener.onClick(this, 0);
            this.dismiss();
        }
    }
}
