/*
 * Shows a modal dialog that verifies a phone number by SMS in two steps. The send button checks
 * the number's format and calls sendSms, which asks PublicDB in the background and keeps a
 * five-digit reply as the expected code. The auth button then compares the typed code with that
 * reply and calls authSms, which confirms with the server, saves the number to
 * MobiApplication.PhoneNum, closes the dialog and runs the supplied callback. Whether the phone
 * field is disabled is the shared state that marks a code as sent.
 */
package com.ha.mobi.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ha.mobi.MobiApplication;
import com.ha.mobi.R;
import com.ha.mobi.db.PublicDB;
import com.ha.mobi.util.MobiUtil;

import java.util.regex.Pattern;

public class SmsAuthDialog extends Dialog implements View.OnClickListener {
    private TextView contents;
    private EditText phoneNumber, authCodeInput;
    private Button sendButton;
    /**
     * Null until sendSms gets a valid reply; the auth button compares the typed code against it on
     * the device.
     */
    private String authCode;
    private Runnable mOnAuthCompleted;
    private Button authButton;

    public SmsAuthDialog(Activity activity, Runnable onAuthCompleted) {
        super(activity);
        final Activity self = activity;
        this.mOnAuthCompleted = onAuthCompleted;

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_sms_auth);
        // Back and outside touches cannot close the dialog, so only the "no" button or a
        // successful authSms dismisses it.
        setCancelable(false);
        Rect displayRectangle = new Rect();
        Window window = activity.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(getWindow().getAttributes());
        // The dialog takes 80% of the activity's visible frame width, e.g. 1080 px becomes 864 px.
        params.width = (int) (displayRectangle.width() * 0.8f);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
        contents = ((TextView) findViewById(R.id.contents));
        phoneNumber = ((EditText) findViewById(R.id.phoneNumber));
        phoneNumber.setText(MobiApplication.PhoneNum);
        authCodeInput = ((EditText) findViewById(R.id.authCode));
        sendButton = ((Button) findViewById(R.id.sendButton));
        sendButton.setOnClickListener(view -> {
            String number = phoneNumber.getText().toString();
            // The number needs at least 10 characters and must start with "01": "0101234567"
            // passes, while "1012345678" fails because indexOf is then not 0.
            if (number.length() < 10 || number.indexOf("01") != 0) {
                Toast.makeText(self, "잘못된 핸드폰번호입니다." + "다시 입력해주세요.",
                        Toast.LENGTH_SHORT).show();
                return;
            } else {
                sendSms(self);
            }
        });


        authButton = ((Button) findViewById(R.id.authButton));
        authButton.setOnClickListener(view -> {
            // The phone field stays enabled until sendSms accepts a reply, so this blocks
            // authentication before any code exists.
            if (phoneNumber.isEnabled()) {
                MobiUtil.showDialog(self, "먼저 인증번호를 전송해주십시오.");
                return;
            }
            // authCode is non-null here, since it is set in the same step that disables the phone
            // field.
            if (!authCodeInput.getText().toString().equals(authCode)) {
                contents.setText("잘못된 인증번호입니다."
                        + " 다시 입력해주세요.");
                contents.setTextColor(Color.RED);
                return;
            } else {
                authSms(self);
            }
        });

        findViewById(R.id.no).setOnClickListener(this);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.no:
                this.dismiss();
                break;
        }
    }

    private void sendSms(Activity activity) {
        final String hpno = phoneNumber.getText().toString();
        final Dialog progressDialog = MobiUtil.showProgressDialog(activity, "인증번호를 전송 중입니다...",
                false);
        MobiUtil.parallelExecuteAsyncTask(new AsyncTask<Object, Void, String>() {
            @Override
            protected String doInBackground(Object... params) {
                return new PublicDB(activity).sendSms(hpno);
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // When MobiUtil.canPostExecute reports false, the result is dropped without
                // touching any views.
                if (MobiUtil.canPostExecute(activity) == false) {
                    return;
                }

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (result == null) {
                    MobiUtil.showDialog(activity, "인증번호를 전송 중 오류가 발생하였습니다.\\n잠시 후에 다시 시도해주십시오.");
                    return;
                }
                // the server answers with the code itself: five digits only
                Pattern pattern = Pattern.compile("[^(0-9)]");
                // The reply is accepted only if find() sees no character outside the class and the
                // length is exactly 5, e.g. "48213" passes and "4821a" fails.
                if (pattern.matcher(result).find() != true
                        && result.length() == 5) {
                    MobiUtil.showDialog(activity, "인증번호를 전송하였습니다.");
                    contents.setText("인증번호를 입력해주십시오.");
                    // Locking the number and the send button ties the stored code to this number
                    // and enables the auth step.
                    phoneNumber.setEnabled(false);
                    phoneNumber.setTextColor(Color.LTGRAY);
                    authCodeInput.requestFocus();
                    sendButton.setEnabled(false);
                    authCode = result;
                } else {
                    MobiUtil.showDialog(activity, "인증번호를 전송 중 오류가 발생하였습니다.\\n잠시 후에 다시 시도해주십시오.");
                }
            }

        });
    }

    private void authSms(Activity activity) {
        final String hpno = phoneNumber.getText().toString();
        final Dialog progressDialog = MobiUtil.showProgressDialog(activity, "인증 중입니다...",
                false);
        MobiUtil.parallelExecuteAsyncTask(new AsyncTask<Object, Void, String>() {
            @Override
            protected String doInBackground(Object... params) {
                // Only the phone number goes to the server here, because the code was already
                // matched locally.
                return new PublicDB(activity).authSms(hpno);
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if (MobiUtil.canPostExecute(activity) == false) {
                    return;
                }

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Any reply containing the substring "true" counts as success; null or anything
                // else shows the failure message and keeps the dialog open.
                if (result != null && result.contains("true")) {
                    MobiApplication.PhoneNum = phoneNumber.getText().toString();
                    dismiss();
                    // The callback runs after dismiss(), on the activity's UI thread.
                    if (mOnAuthCompleted != null)
                        activity.runOnUiThread(mOnAuthCompleted);
                } else {
                    MobiUtil.showDialog(activity, "인증을 실패하였습니다.\\n잠시 후에 다시 시도해주십시오.");
                }
            }

        });
    }
}
