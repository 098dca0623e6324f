/*
 * Builds a two-button confirmation dialog with a title, an HTML message, and confirm and cancel
 * buttons whose labels come from the caller. Sizes are scaled through ViewUtil.scaleToPx and the
 * optional theme color is applied. The two buttons reach BaseConfirm through getConfirmButton and
 * getCancelButton, and the listener passed to the constructor goes to it as well.
 */
package com.ha.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ha.HungryAppSdk;
import com.ha.R;
import com.ha.template.BaseConfirm;
import com.ha.util.HaUtil;
import com.ha.util.ViewUtil;

public class Confirm extends BaseConfirm {

    final Button confirmButton;
    final Button cancelButton;

    public Confirm(Activity activity, String message, String title, String confirm, String cancel, OnConfirmListener l) {
        super(activity, l);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ha_sdk_dialog_confirm);

        // A null or empty title falls back to the app's name.
        if (TextUtils.isEmpty(title)) {
            title = HaUtil.getAppName(getContext());
        }

        TextView titleView = ((TextView) findViewById(R.id.title));
        titleView.setText(ViewUtil.fromHtmlWithImage(activity, title, titleView));

        TextView contentsView = ((TextView) findViewById(R.id.contents));
        contentsView.setText(ViewUtil.fromHtmlWithImage(activity, message, contentsView));

        confirmButton = (Button) findViewById(R.id.yes);
        confirmButton.setText(confirm);

        cancelButton = (Button) findViewById(R.id.no);
        cancelButton.setText(cancel);

        ViewUtil.setClickEffect(confirmButton);
        ViewUtil.setClickEffect(cancelButton);

        // Text size, side margins and divider height are given in scale units and converted to
        // pixels for the current screen.
        float textSize = 32f;
        contentsView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.scaleToPx(activity, textSize));

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentsView.getLayoutParams();
        params.leftMargin = ViewUtil.scaleToPx(activity, 30f);
        params.rightMargin = ViewUtil.scaleToPx(activity, 30f);
        contentsView.setLayoutParams(params);

        View divider = findViewById(R.id.divider);
        divider.getLayoutParams().height = ViewUtil.scaleToPx(activity, 5f);

        // 0 counts as no theme color, leaving the layout's title and divider colors.
        if(HungryAppSdk.sThemeColor != 0) {
            titleView.setTextColor(HungryAppSdk.sThemeColor);
            divider.setBackgroundColor(HungryAppSdk.sThemeColor);
        }
    }

    /**
     * Supplies the confirm view to the base class; this constructor sets no click listeners
     * itself.
     */
    @Override
    protected View getConfirmButton() {
        return confirmButton;
    }

    @Override
    protected View getCancelButton() {
        return cancelButton;
    }
}
