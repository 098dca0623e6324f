/*
 * A two-button dialog with a text field prefilled from input. Either button hands the field's
 * current text to the ConfirmListener along with requestCode, then dismisses the dialog. The
 * contents and button labels are used exactly as given, with no default wording. Only the height
 * is changed on the dialog window's attributes; it is set to wrap its content.
 */
package com.ha.mobi.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ha.mobi.R;

public class InputDialog extends Dialog implements View.OnClickListener {
    private String contents;
    private String inputStr;
    private String yes;
    private String no;
    private ConfirmListener listener;
    private int requestCode;
    private EditText input;

    /**
     * The Activity is needed for its window, and the dialog uses the device-default minimum-width
     * dialog theme.
     */
    public InputDialog(Activity context, String contents, String input, String yes, String no, ConfirmListener listener, int requestCode) {
        super(new ContextThemeWrapper(context, android.R.style.Theme_DeviceDefault_Dialog_MinWidth));
        this.contents = contents;
        this.inputStr = input;
        this.yes = yes;
        this.no = no;
        this.requestCode = requestCode;
        this.listener = listener;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_input);

// 팝업창 크기 조절 소스

        Rect displayRectangle = new Rect();
        Window window = context.getWindow();// 현재 보이는 화면을 사용합니다.
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);// 여기 부분이 윈도우창의 사이즈를 구해오는 부분입니다.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(); // 팝업창을 띄우기 위한 컨테이너를 만들어줍니다.
        // The dialog's current attributes are copied first so that only the height changes and the
        // theme's other settings stay.
        lp.copyFrom(getWindow().getAttributes());
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        Window dialogWindow = getWindow();
        dialogWindow.setAttributes(lp);

        ((TextView) findViewById(R.id.contents)).setText(contents);

        Button yesButton = (Button) findViewById(R.id.yes);
        yesButton.setText(yes);
        yesButton.setOnClickListener(this);
        Button noButton = (Button) findViewById(R.id.no);
        noButton.setText(no);
        noButton.setOnClickListener(this);

        this.input = (EditText) findViewById(R.id.input);
        // The prefilled text is set on the field; later edits are read back when a button is
        // clicked.
        this.input.setText(input);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.yes:
                // The listener must be non-null here. The payload is the field's current text,
                // which may be empty.
                listener.onOk(requestCode, input.getText().toString());
                dismiss();
                break;

            case R.id.no:
                // Cancel also reports the current text, so the caller can keep an edit even when
                // the user declines.
                listener.onCancel(requestCode, input.getText().toString());
                dismiss();
                break;

            default:
                break;
        }
    }
}
