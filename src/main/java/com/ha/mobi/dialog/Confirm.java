/*
 * A two-button confirmation dialog. It shows HTML contents, reports the chosen button to a
 * ConfirmListener together with the caller's requestCode and returnData, then dismisses itself.
 * The static show overloads build the dialog, display it and return it. The text size and side
 * margins are scaled after layout to match the ScalableLayout's scale.
 */
package com.ha.mobi.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ha.mobi.R;
import com.ha.mobi.customview.ScalableLayout;
import com.ha.mobi.util.MobiUtil;
import com.ha.mobi.util.ViewUtil;

public class Confirm extends Dialog implements View.OnClickListener {
    /**
     * Optional; when it is null, the buttons only dismiss the dialog.
     */
    private ConfirmListener listener;
    /**
     * Both values are passed back unchanged, so one listener can tell which dialog answered and
     * what it concerned.
     */
    private int requestCode;
    private Object returnData;

    public Confirm(Context context, String contents, String yes, String no, ConfirmListener listener, int requestCode, Object returnData) {
        // The context is wrapped in the device-default dialog theme with its minimum width.
        super(new ContextThemeWrapper(context, android.R.style.Theme_DeviceDefault_Dialog_MinWidth));
        this.requestCode = requestCode;
        this.listener = listener;
        this.returnData = returnData;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm);
        final TextView contentsText = (TextView) findViewById(R.id.contents);
        contentsText.setText(ViewUtil.fromHtmlWithImage(context, contents, contentsText));

        Button yesButton = (Button) findViewById(R.id.yes);
        // Null or empty labels fall back to the built-in defaults "확인" and "취소".
        yesButton.setText(TextUtils.isEmpty(yes) ? "확인" : yes);
        yesButton.setOnClickListener(this);
        Button noButton = (Button) findViewById(R.id.no);
        noButton.setText(TextUtils.isEmpty(no) ? "취소" : no);
        noButton.setOnClickListener(this);

        final ScalableLayout sl = ((ScalableLayout) findViewById(R.id.sl));

        // Posting delays the work until after layout, so getScale reflects the measured size. For
        // example, a scale of 1.5 gives 48px text and 45px side margins.
        sl.post(new Runnable() {
            @Override
            public void run() {
                float scale = sl.getScale();
                contentsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 32 * scale);

                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) contentsText.getLayoutParams();
                lp.leftMargin = (int) (30 * scale);
                lp.rightMargin = (int) (30 * scale);
                contentsText.setLayoutParams(lp);
            }
        });

        ViewUtil.setClickEffect(yesButton);
        ViewUtil.setClickEffect(noButton);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.yes:
                if (listener != null) {
                    // The callback runs before the dismissal, while the dialog is still showing.
                    this.listener.onOk(requestCode, returnData);
                }

                MobiUtil.dismiss(this);
                break;

            case R.id.no:
                if (listener != null) {
                    this.listener.onCancel(requestCode, returnData);
                }

                MobiUtil.dismiss(this);
                break;

            default:
                break;
        }
    }

    /**
     * These overloads use the labels "예" and "아니오"; this one passes null as returnData.
     */
    public static Confirm show(Context context, String contents, ConfirmListener listener, int requestCode) {
        return show(context, contents, "예", "아니오", listener, requestCode, null);
    }

    public static Confirm show(Context context, String contents, ConfirmListener listener, int requestCode, Object returnData) {
        return show(context, contents, "예", "아니오", listener, requestCode, returnData);
    }

    public static Confirm show(Context context, String contents, String yes, String no, ConfirmListener listener, int requestCode, Object returnData) {
        Confirm confirm = new Confirm(context, contents, yes, no, listener, requestCode, returnData);
        confirm.show();

        return confirm;
    }
}
