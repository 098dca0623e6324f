/*
 * Builds a text-input dialog with a title, an HTML message, an EditText that may be prefilled, and
 * confirm and cancel buttons labelled by the caller. Layout sizes are scaled the same way as in
 * the other dialogs here, and the theme color is applied when set. The buttons and the input field
 * reach BasePrompt through getConfirmButton, getCancelButton and getInput, and the listener passed
 * to the constructor goes to it as well.
 */
package com.ha.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ha.HungryAppSdk;
import com.ha.R;
import com.ha.template.BasePrompt;
import com.ha.util.HaUtil;
import com.ha.util.ViewUtil;

public class Prompt extends BasePrompt {

    private final Button confirmButton;
    private final Button cancelButton;
    private EditText input;

    public Prompt(Activity activity, String message, String title, String confirm, String cancel, String defaultText, OnPromptListener l) {
        super(activity, l);

        // Must run before setContentView, since Android refuses window feature requests after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ha_sdk_dialog_prompt);

        // Null or empty titles fall back to the app's name.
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

        // Message text size 32, side margins 30 and divider height 5 are scale units converted to
        // pixels.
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


        input = (EditText)findViewById(R.id.input);
        // Horizontal padding of 30 scale units on each side; vertical padding is set to 0.
        input.setPadding(
                ViewUtil.scaleToPx(activity, 30f), 0,
                ViewUtil.scaleToPx(activity, 30f), 0
        );
        // A null or empty default leaves the field with the layout's initial content.
        if(!TextUtils.isEmpty(defaultText)) {
            input.setText(defaultText);
        }
    }

    @Override
    protected View getConfirmButton() {
        return confirmButton;
    }

    @Override
    protected View getCancelButton() {
        return cancelButton;
    }

    /**
     * Exposes the input field to the base class.
     */
    @Override
    protected EditText getInput() {
        return input;
    }
}
