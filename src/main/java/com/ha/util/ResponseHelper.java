/*
 * Turns a server response, given as a Bundle or as a string parsed into one, into a result code,
 * shows the alerts it asks for, and reports the outcome to a completion listener. A caller creates
 * a helper with with(context), sets failure messages, alert types and listeners through the
 * chained setters, then calls execute. A null bundle counts as a connection failure and uses the
 * connection-failure settings. Otherwise the "result" boolean decides success, and the bundle's
 * notification, dialog, confirm and toast fields decide what is shown, with the configured failure
 * message as a fallback. Dialog and confirm paths report completion only from their button or
 * cancel callbacks, while the other paths report it at once.
 */
package com.ha.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.ha.data.ConfirmData;
import com.ha.data.DialogData;
import com.ha.data.NotificationData;
import com.ha.template.BaseConfirm;
import com.ha.template.BaseDialog;

public class ResponseHelper {
    /**
     * Codes passed to the completion listener: a null bundle gives RESULT_CONNECTION_FAILED, a
     * true "result" entry gives RESULT_SUCCESS, and anything else gives RESULT_FAILED.
     */
    public static final int RESULT_CONNECTION_FAILED = -1;
    public static final int RESULT_FAILED = 0;
    public static final int RESULT_SUCCESS = 1;

    /**
     * These alert kinds configure the failure fallbacks and are also reported to the completion
     * listener as the alert that was shown; ALERT_TYPE_NONE means nothing is shown.
     */
    public static final int ALERT_TYPE_NONE = -1;
    public static final int ALERT_TYPE_TOAST = 0;
    public static final int ALERT_TYPE_DIALOG = 1;
    public static final int ALERT_TYPE_NOTIFICATION = 2;

    private static final String DEFAULT_FAILED_MSG = "처리 중 오류가 발생했습니다.\n잠시 후에 다시 시도해주세요.";
    /**
     * A failed response with no message of its own shows nothing unless failed or failedAlertType
     * picks another type.
     */
    private static final int DEFAULT_FAILED_ALERT_TYPE = ALERT_TYPE_NONE;

    private static final String DEFAULT_CONNECTION_FAILED_MSG = "서버와의 연결이 원활하지 않습니다.\n잠시 후에 다시 시도해주세요.";
    /**
     * Connection failures show a toast unless configured otherwise.
     */
    private static final int DEFAULT_CONNECTION_FAILED_ALERT_TYPE = ALERT_TYPE_TOAST;

    public interface OnCompletedListener {
        /**
         * The bundle is null on a connection failure, so implementations must not assume it is
         * present.
         */
        void onCompleted(Context context, final int resultCode, final int alertType, final Bundle b);
    }

    private OnCompletedListener onCompletedListener;

    public interface OnDialogEventListener {
        enum DialogEvent {
            DISMISS, CANCEL
        }

        /**
         * Returning true consumes the event, and the completion listener is then not called for
         * that dialog action.
         */
        boolean onDialogEvent(Context context, DialogInterface dialog, DialogEvent event, final int resultCode, final Bundle b);
    }

    private OnDialogEventListener onDialogListener;

    public interface OnConfirmEventListener {
        enum ConfirmEvent {
            YES, NO, CANCEL
        }

        /**
         * As with dialogs, returning true suppresses completion; YES and NO come from the two
         * buttons, and CANCEL comes from the confirm's cancel listener.
         */
        boolean onConfirmEvent(Context context, DialogInterface dialog, ConfirmEvent event, final int resultCode, final Bundle b);
    }

    private OnConfirmEventListener onConfirmEventListener;

    /**
     * Adapter that forwards only successful completions; failed and connection-failed results are
     * ignored.
     */
    public static abstract class OnSuccessedListener implements OnCompletedListener {
        public abstract void onSuccessed(Context context, final int alertType, final Bundle b);

        @Override
        public void onCompleted(Context context, int resultCode, int alertType, Bundle b) {
            if (resultCode == RESULT_SUCCESS) onSuccessed(context, alertType, b);
        }
    }

    private String mFailedMsg = DEFAULT_FAILED_MSG;
    private int mFailedAlertType = DEFAULT_FAILED_ALERT_TYPE;
    /**
     * Null until set; execute falls back to the default connection message whenever this is empty.
     */
    private String mConnectionFailedMsg;
    private int mConnectionFailedAlertType = DEFAULT_CONNECTION_FAILED_ALERT_TYPE;

    private Context mContext;

    /**
     * Private, so instances come only from with(context); each call builds a fresh helper, and no
     * configuration carries over between requests.
     */
    private ResponseHelper(final Context context) {
        mContext = context;
    }

    public static ResponseHelper with(final Context context) {
        return new ResponseHelper(context);
    }

    public ResponseHelper dialogEvent(OnDialogEventListener listener) {
        onDialogListener = listener;
        return this;
    }

    public ResponseHelper confirmEvent(OnConfirmEventListener listener) {
        onConfirmEventListener = listener;
        return this;
    }

    /**
     * The message is used only when a failed response carries no notification, dialog, confirm or
     * toast message of its own.
     */
    public ResponseHelper failed(final int alertType, final String message) {
        mFailedMsg = message;
        mFailedAlertType = alertType;
        return this;
    }

    public ResponseHelper failedAlertType(final int alertType) {
        mFailedAlertType = alertType;
        return this;
    }

    public ResponseHelper failedAlertMessage(final String message) {
        mFailedMsg = message;
        return this;
    }

    public ResponseHelper connectionFailed(final int alertType, final String message) {
        mConnectionFailedMsg = message;
        mConnectionFailedAlertType = alertType;
        return this;
    }

    public ResponseHelper connectionFailedAlertType(final int alertType) {
        mConnectionFailedAlertType = alertType;
        return this;
    }

    public ResponseHelper connectionFailedMessage(final String message) {
        mConnectionFailedMsg = message;
        return this;
    }

    /**
     * Silences only the fallback alerts; messages supplied inside the response bundle are still
     * shown.
     */
    public ResponseHelper noAlert() {
        mFailedAlertType = ALERT_TYPE_NONE;
        mConnectionFailedAlertType = ALERT_TYPE_NONE;
        return this;
    }

    /**
     * The listener is optional; with none set, the result is dropped.
     */
    private void onCompleted(final int resultCode, final int alertType, final Bundle bundle) {
        if (onCompletedListener != null) onCompletedListener.onCompleted(mContext, resultCode, alertType, bundle);
    }

    public ResponseHelper completed(OnCompletedListener listener) {
        this.onCompletedListener = listener;
        return this;
    }

    /**
     * Parses the raw response with BundleUtil; if parsing yields null, the Bundle overload treats
     * it as a connection failure.
     */
    public void execute(String data) {
        final Bundle b = BundleUtil.valueOf(data);
        execute(b);
    }

    /**
     * Reads the listeners and alert settings from the fields. Dialog callbacks read them again
     * when the user responds, so changes made before then still take effect.
     */
    public void execute(final Bundle b) {
        int resultCode;
        if (b == null) resultCode = RESULT_CONNECTION_FAILED;
        else if (BundleUtil.getBoolean(b, "result", false)) resultCode = RESULT_SUCCESS;
        else resultCode = RESULT_FAILED;

        // Stays ALERT_TYPE_NONE unless something is shown. In the bundle path the last shown kind
        // wins, so a response with both a notification and a toast reports ALERT_TYPE_TOAST.
        int alertType = ALERT_TYPE_NONE;

        if (b == null) {
            // When no alert is wanted, completion is only posted to the UI thread and nothing is
            // shown.
            if (mConnectionFailedAlertType == ALERT_TYPE_NONE) {
                final int result = resultCode;
                HaUtil.runOnUiThread(mContext, new Runnable() {
                    @Override
                    public void run() {
                        onCompleted(result, mConnectionFailedAlertType, b);
                    }
                });
                return;
            }

            String msg = mConnectionFailedMsg;
            if (TextUtils.isEmpty(msg)) msg = DEFAULT_CONNECTION_FAILED_MSG;

            alertType = mConnectionFailedAlertType;
            if (alertType == ALERT_TYPE_TOAST) {
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
            } else if (alertType == ALERT_TYPE_DIALOG && mContext instanceof Activity) {
                final int result = resultCode;

                // Connection dialogs have no title or custom button text, and completion waits for
                // OK or cancel.
                BaseDialog dialog = HaUtil.showDialog((Activity)mContext, msg, null, null, new BaseDialog.OnOkClickListener() {
                    @Override
                    public void onOkClick(final DialogInterface dialog) {
                        HaUtil.runOnUiThread(mContext, new Runnable() {
                            @Override
                            public void run() {
                                if (onDialogListener != null && onDialogListener.onDialogEvent(mContext, dialog, OnDialogEventListener.DialogEvent.DISMISS, result, b)) return;
                                onCompleted(result, mConnectionFailedAlertType, b);
                            }
                        });
                    }
                });

                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(final DialogInterface dialog) {
                        HaUtil.runOnUiThread(mContext, new Runnable() {
                            @Override
                            public void run() {
                                if (onDialogListener != null && onDialogListener.onDialogEvent(mContext, dialog, OnDialogEventListener.DialogEvent.CANCEL, result, b)) return;
                                onCompleted(result, mConnectionFailedAlertType, b);
                            }
                        });
                    }
                });
            } else if (alertType == ALERT_TYPE_NOTIFICATION) {
                // Only the message extra is set on this notification intent.
                Intent intent = new Intent();
                intent.putExtra("notification_message", msg);
                GCMManager.with(mContext).showNotification(intent);
            }
            // Every non-dialog outcome completes here. The shown dialog completes from its own
            // callbacks instead, so completion is not reported before the user responds.
            if (alertType != ALERT_TYPE_DIALOG || !(mContext instanceof Activity)) {
                final int result = resultCode;

                HaUtil.runOnUiThread(mContext, new Runnable() {
                    @Override
                    public void run() {
                        onCompleted(result, mConnectionFailedAlertType, b);
                    }
                });
            }
            return;
        }

        // All three are parsed from the same bundle; an empty message field means that kind of
        // alert was not requested.
        NotificationData m = NotificationData.valueOf(mContext, b, true);
        DialogData d = DialogData.valueOf(mContext, b, true);
        ConfirmData c = ConfirmData.valueOf(mContext, b, true);
        // The toast text comes from the first non-empty value among these three keys, checked in
        // this order.
        String toast = b.getString("toast_msg");
        if (TextUtils.isEmpty(toast)) toast = b.getString("toast_message");
        if (TextUtils.isEmpty(toast)) toast = b.getString("toast");

        // The fallback applies only to a failed response with no server-supplied message of any
        // kind. For example, result=false with no messages and a failed alert type of
        // ALERT_TYPE_DIALOG becomes a dialog showing mFailedMsg, while ALERT_TYPE_NONE matches no
        // case and nothing is shown.
        if (resultCode == RESULT_FAILED && TextUtils.isEmpty(m.message) && TextUtils.isEmpty(d.message) && TextUtils.isEmpty(c.message) && TextUtils.isEmpty(toast)) {
            switch (mFailedAlertType) {
                case ALERT_TYPE_TOAST:
                    toast = mFailedMsg;
                    break;
                case ALERT_TYPE_DIALOG:
                    d.message = mFailedMsg;
                    break;
                case ALERT_TYPE_NOTIFICATION:
                    m.message = mFailedMsg;
                    break;
            }
        }

        // Notification, toast, dialog and confirm do not exclude each other, and each one that has
        // a message is shown.
        if (m != null && !TextUtils.isEmpty(m.message)) {
            alertType = ALERT_TYPE_NOTIFICATION;

            Intent intent = m.toIntent();
            GCMManager.with(mContext).showNotification(intent);
        }
        if (!TextUtils.isEmpty(toast)) {
            alertType = ALERT_TYPE_TOAST;

            Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
        }
        // Without an Activity context the dialog is skipped, and completion is then reported at
        // the end of this method.
        if (!TextUtils.isEmpty(d.message) && mContext instanceof Activity) {
            final int result = resultCode;
            final DialogData dialogData = d;
            // The response's title and button text are passed through, and completion is deferred
            // to the OK and cancel callbacks below.
            BaseDialog dialog = HaUtil.showDialog((Activity) mContext, d.message, d.title, d.button, new BaseDialog.OnOkClickListener() {
                @Override
                public void onOkClick(final DialogInterface dialog) {
                    HaUtil.runOnUiThread(mContext, new Runnable() {
                        @Override
                        public void run() {
                            // The optional link opens before the listener runs, even if the
                            // listener then consumes the event.
                            if (!TextUtils.isEmpty(dialogData.link)) HaUtil.open(mContext, dialogData.link);
                            if (onDialogListener != null && onDialogListener.onDialogEvent(mContext, dialog, OnDialogEventListener.DialogEvent.DISMISS, result, b)) return;
                            // The reported type is ALERT_TYPE_DIALOG, whatever else this response
                            // also showed.
                            onCompleted(result, ALERT_TYPE_DIALOG, b);
                        }
                    });
                }
            });

            // The cancel path can open a different link, cancelLink, than the OK path.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(final DialogInterface dialog) {
                    HaUtil.runOnUiThread(mContext, new Runnable() {
                        @Override
                        public void run() {
                            if (!TextUtils.isEmpty(dialogData.cancelLink)) HaUtil.open(mContext, dialogData.cancelLink);
                            if (onDialogListener != null && onDialogListener.onDialogEvent(mContext, dialog, OnDialogEventListener.DialogEvent.CANCEL, result, b)) return;
                            onCompleted(result, ALERT_TYPE_DIALOG, b);
                        }
                    });
                }
            });
        }
        // Confirms follow the same Activity rule as dialogs.
        if (!TextUtils.isEmpty(c.message) && mContext instanceof Activity) {
            final int result = resultCode;
            final ConfirmData confirmData = c;
            // Only onConfirm is posted to the UI thread; the NO and cancel callbacks below run
            // directly on the thread that invokes them.
            BaseConfirm confirm = HaUtil.showConfirm((Activity) mContext, c.message, c.title, c.yes, c.no, new BaseConfirm.OnConfirmListener() {
                @Override
                public void onConfirm(final DialogInterface dialog) {
                    HaUtil.runOnUiThread(mContext, new Runnable() {
                        @Override
                        public void run() {
                            if (!TextUtils.isEmpty(confirmData.yesLink)) HaUtil.open(mContext, confirmData.yesLink);
                            if (onConfirmEventListener != null && onConfirmEventListener.onConfirmEvent(mContext, dialog, OnConfirmEventListener.ConfirmEvent.YES, result, b)) return;
                            onCompleted(result, ALERT_TYPE_DIALOG, b);
                        }
                    });
                }

                @Override
                public void onCancel(final DialogInterface dialog) {
                    // The NO button opens noLink and reports ConfirmEvent.NO; completion is still
                    // reported as ALERT_TYPE_DIALOG.
                    if (!TextUtils.isEmpty(confirmData.noLink)) HaUtil.open(mContext, confirmData.noLink);
                    if (onConfirmEventListener != null && onConfirmEventListener.onConfirmEvent(mContext, dialog, OnConfirmEventListener.ConfirmEvent.NO, result, b)) return;
                    onCompleted(result, ALERT_TYPE_DIALOG, b);
                }
            });

            // Covers cancelling the confirm without pressing either button, and it opens
            // cancelLink rather than noLink.
            confirm.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(final DialogInterface dialog) {
                    if (!TextUtils.isEmpty(confirmData.cancelLink)) HaUtil.open(mContext, confirmData.cancelLink);
                    if (onConfirmEventListener != null && onConfirmEventListener.onConfirmEvent(mContext, dialog, OnConfirmEventListener.ConfirmEvent.CANCEL, result, b)) return;
                    onCompleted(result, ALERT_TYPE_DIALOG, b);
                }
            });
        }

        // Dialogs and confirms report completion from their own callbacks
        if ((TextUtils.isEmpty(d.message) && TextUtils.isEmpty(c.message)) || !(mContext instanceof Activity)) onCompleted(resultCode, alertType, b);
    }
}
