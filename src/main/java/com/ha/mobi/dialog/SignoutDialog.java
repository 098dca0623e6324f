/*
 * Shows an account-withdrawal confirmation with HTML text, an input field and one button. The
 * button sends the field's text to MemberDB.signOut on a background task. On success, the stored
 * and in-memory user id and nickname are cleared, the IgawLiveOps service is disabled, and the
 * app's activities are finished. The static show method is the entry point: it validates arguments
 * and may return null. Text sizes and margins are scaled from a factor that is stored statically
 * and shared by every later instance.
 */
package com.ha.mobi.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ha.mobi.MobiApplication;
import com.ha.mobi.R;
import com.ha.mobi.db.MemberDB;
import com.ha.mobi.util.MobiUtil;
import com.ha.mobi.util.ProgressDialogTask;
import com.ha.util.BundleUtil;
import com.ha.util.PreferenceUtil;
import com.ha.util.ResponseHelper;
import com.ha.util.ViewUtil;
import com.ha.view.ScalableLayout;
import com.igaworks.liveops.IgawLiveOps;

public class SignoutDialog extends Dialog implements View.OnClickListener {

    private Activity mActivity;
    /**
     * Cached from the first ScalableLayout that reports a positive scale, then reused by every
     * later dialog without being read again.
     */
    private static float scale;
    private EditText mConfirm;

    @SuppressLint("NewApi")
    public SignoutDialog(Activity activity, final String contents, String hint, String buttonText) {
        super(activity, android.R.style.Theme_DeviceDefault_Dialog_MinWidth);
        mActivity = activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Clearing these flags keeps the window focusable so the EditText can take focus and raise
        // the soft keyboard.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        setContentView(R.layout.signout_popup);
        final TextView contentsText = (TextView) findViewById(R.id.contents);
        contentsText.setText(ViewUtil.fromHtmlWithImage(activity, contents, contentsText));
        mConfirm = (EditText) findViewById(R.id.confirm);
        mConfirm.setHint(hint);
        Button button = (Button) findViewById(R.id.button);
        button.setText(buttonText);
        button.setOnClickListener(this);
        ViewUtil.setClickEffect(button);

        final ScalableLayout sl = (ScalableLayout) findViewById(R.id.sl);
        // Posted so it runs after layout, when ScalableLayout has computed its scale. The values
        // below are base-unit sizes multiplied by that scale; for example, scale 1.5 gives 48 px
        // text and 45 px margins and padding.
        sl.post(new Runnable() {
            @Override
            public void run() {
                if(SignoutDialog.scale <= 0f) SignoutDialog.scale = sl.getScale();
                contentsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 32f * SignoutDialog.scale);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentsText.getLayoutParams();
                params.leftMargin = (int) (30f * SignoutDialog.scale);
                params.rightMargin = (int) (30f * SignoutDialog.scale);
                contentsText.setLayoutParams(params);
                mConfirm.setPadding((int) (30f * SignoutDialog.scale), 0, (int) (30f * SignoutDialog.scale), 0);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.button :
                signout();
                break;
        }
    }

    private void signout() {

        ProgressDialogTask<Bundle> task = new ProgressDialogTask<Bundle>(mActivity, "탈퇴 처리 중 입니다...", true) {

            @Override
            protected Bundle doInBackground(Object... params) {
                MemberDB memberDB = new MemberDB(mActivity);
                // The field's text is sent unchanged, with no empty check before the request.
                return BundleUtil.valueOf(memberDB.signOut(mConfirm.getText().toString()));
            }

            @Override
            protected void onPostExecute(Bundle bundle) {
                super.onPostExecute(bundle);
                // Registers the error message for result code 0 and a success handler, then hands
                // ResponseHelper the bundle built from the server response.
                ResponseHelper.with(mActivity)
                        .failed(0, "탈퇴 처리 중 오류가 발생했습니다.\n잠시 후에 다시 시도해주세요.")
                        .completed(new ResponseHelper.OnSuccessedListener() {
                            @Override
                            public void onSuccessed(Context context, int resultCode, Bundle bundle) {
                                MobiUtil.getUserId(getContext());
                                // Clears the saved "id" preference and the in-memory USER_NICK and
                                // USER_ID after the server accepts the withdrawal.
                                PreferenceUtil.with(getContext()).put("id", "");
                                IgawLiveOps.enableService(getContext(), false);
                                MobiApplication.USER_NICK = "";
                                MobiApplication.USER_ID = "";
                                MobiUtil.dismiss(SignoutDialog.this);
                                // finishAffinity closes this activity and the activities below it
                                // in the task that share its affinity.
                                ActivityCompat.finishAffinity(mActivity);
                            }
                        })
                        .execute(bundle);
            }
        };

        MobiUtil.parallelExecuteAsyncTask(task);
    }

    public static Dialog show(Activity activity, String contents, String hint, String buttonText) {
        // All four arguments must be non-empty. Otherwise a toast is shown when an activity
        // exists, and null is returned, so callers must handle a null dialog.
        if(activity == null || TextUtils.isEmpty(contents) || TextUtils.isEmpty(hint) || TextUtils.isEmpty(buttonText)) {
            if(activity != null) Toast.makeText(activity, "데이터를 불러올 수 없습니다.", Toast.LENGTH_SHORT).show();
            return null;
        }
        if(!MobiUtil.canPostExecute(activity)) return null;
        Dialog dialog = new SignoutDialog(activity, contents, hint, buttonText);
        dialog.show();
        return dialog;
    }
}
