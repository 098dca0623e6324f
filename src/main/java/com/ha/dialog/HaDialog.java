/*
 * Builds a single-button alert with a title, an HTML message and an OK button labelled by the
 * caller. It is styled like the other dialogs here, with scaled sizes and the optional theme
 * color. The OK button gets its own dismissing click listener in this class and is also returned
 * from getOkButton to BaseDialog, which receives the caller's OnOkClickListener.
 */
package com.ha.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ha.HungryAppSdk;
import com.ha.R;
import com.ha.template.BaseDialog;
import com.ha.util.HaUtil;
import com.ha.util.ViewUtil;

public class HaDialog extends BaseDialog {

    private Button ok;

    public HaDialog(Activity activity, String message, String title, String ok, OnOkClickListener onOkClickListener) {
        super(activity, onOkClickListener);
        setContentView(R.layout.ha_sdk_dialog);

        // A null or empty title is replaced by the app's name.
        if (TextUtils.isEmpty(title)) {
            title = HaUtil.getAppName(getContext());
        }

        TextView titleView = (TextView) findViewById(R.id.title);
        titleView.setText(ViewUtil.fromHtmlWithImage(activity, title, titleView));

        TextView contentsView = ((TextView) findViewById(R.id.contents));
        contentsView.setText(ViewUtil.fromHtmlWithImage(activity, message, contentsView));

        this.ok = (Button) findViewById(R.id.yes);
        this.ok.setText(ok);

        // The listener set here only dismisses the dialog.
        this.ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        ViewUtil.setClickEffect(this.ok);


        // Sizes are scale units converted to pixels for the current screen: 32 for the message
        // text, 30 for each side margin and 5 for the divider.
        float textSize = 32f;
        contentsView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.scaleToPx(activity, textSize));

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentsView.getLayoutParams();
        params.leftMargin = ViewUtil.scaleToPx(activity, 30f);
        params.rightMargin = ViewUtil.scaleToPx(activity, 30f);
        contentsView.setLayoutParams(params);

        View divider = findViewById(R.id.divider);
        divider.getLayoutParams().height = ViewUtil.scaleToPx(activity, 5f);

        // A theme color of 0 leaves the layout's colors unchanged.
        if(HungryAppSdk.sThemeColor != 0) {
            titleView.setTextColor(HungryAppSdk.sThemeColor);
            divider.setBackgroundColor(HungryAppSdk.sThemeColor);
        }
    }

    @Override
    protected View getOkButton() {
        return ok;
    }
}
