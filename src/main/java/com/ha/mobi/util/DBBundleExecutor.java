/*
 * Turns the outcome of a server call, delivered as a Bundle or as null when the connection failed,
 * into user feedback and listener callbacks. Callers get an instance from with(), chain setters
 * for messages, alert types and listeners, and then call execute once with the bundle and a
 * success listener. A null bundle takes the connection-failure path: an optional toast, dialog or
 * notification, then the connection-failed listener or, if there is none, the failed listener. A
 * non-null bundle is read for a "result" flag and for display keys, shows whatever notification,
 * dialog or toast they ask for, and then runs a finish step. That step calls the loaded listener
 * and then either the success or the failed listener.
 */
package com.ha.mobi.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.ha.mobi.data.MobiNotificationData;
import com.ha.mobi.dialog.MobiDialog;

public class DBBundleExecutor {
	/**
	 * Alert types compared against mFailedAlertType and mConnectionFailedAlertType; any other
	 * value matches no branch in execute, so nothing is shown for it.
	 */
	public static final int ERROR_ALERT_TYPE_TOAST = 0;
	public static final int ERROR_ALERT_TYPE_DIALOG = 1;
	public static final int ERROR_ALERT_TYPE_NOTIFICATION = 2;
	
	public interface OnFailedListener {
		void onFailed(Context context, Bundle bundle);
	}
	public interface OnIgnoredListener {
		void onIgnored(Context context, Bundle bundle);
	}
	public interface OnSuccessedListener {
		void onSuccessed(Context context, Bundle bundle);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(Context context, Bundle bundle);
	}
	public interface OnLoadedListener {
		void onLoaded(Context context, Bundle bundle);
	}

	private static final String TAG = "DBBundleExecutor";
	private Context mContext;
	private OnFailedListener onFailedListener;
	private OnConnectionFailedListener onConnectionFailedListener;
	private OnIgnoredListener onIgnoredListener;
	private OnLoadedListener onLoadedListener;
	
	private boolean mFailedAlert = false;
	private String mFailedMsg;
	private int mFailedAlertType = ERROR_ALERT_TYPE_TOAST;
	/**
	 * When set to false, a null bundle skips every message and goes straight to the
	 * connection-failed action.
	 */
	private boolean mConnectionFailedAlert = true; // 기본값
	/**
	 * -1 means unset: execute then uses mFailedAlertType, so a
	 * failedAlertType(ERROR_ALERT_TYPE_DIALOG) call with this left at -1 shows connection failures
	 * as a dialog too.
	 */
	private int mConnectionFailedAlertType = -1;
	private String mConnectionFailedMsg;

	private DBBundleExecutor(Context context) {
		this.mContext = context;
	}
	
	public static DBBundleExecutor with(Context context) {
		return new DBBundleExecutor(context);
	}
	
	public DBBundleExecutor failedAlert(boolean setting) {
		mFailedAlert = setting;
		return this;
	}

	public DBBundleExecutor failedMsg(String msg) {
		mFailedMsg = msg;
		return this;
	}

	public DBBundleExecutor failedAlertType(int type) {
		mFailedAlertType = type;
		return this;
	}

	public DBBundleExecutor ignore(OnIgnoredListener onIgnoredListener) {
		this.onIgnoredListener = onIgnoredListener;
		return this;
	}

	public DBBundleExecutor failed(OnFailedListener onFailedListener) {
		this.onFailedListener = onFailedListener;
		return this;
	}
	public DBBundleExecutor connectionFailed(OnConnectionFailedListener onConnectionFailedListener) {
		this.onConnectionFailedListener = onConnectionFailedListener;
		return this;
	}
	public DBBundleExecutor connectionFailedAlert(boolean setting) {
		mConnectionFailedAlert = setting;
		return this;
	}

	public DBBundleExecutor connectionFailedAlertType(int type) {
		mConnectionFailedAlertType = type;
		return this;
	}

	public DBBundleExecutor connectionFailedMsg(String msg) {
		mConnectionFailedMsg = msg;
		return this;
	}
	/**
	 * The connection-failed listener takes priority and the failed listener is the fallback; with
	 * neither set, nothing is called. execute calls this only on the null-bundle path, so the
	 * bundle passed on is null.
	 */
	private void connectionFailedAction(Bundle bundle) {
		if(onConnectionFailedListener != null) {
			onConnectionFailedListener.onConnectionFailed(mContext, bundle);
		} else 
		if(onFailedListener != null) {
			onFailedListener.onFailed(mContext, bundle);
		}
	}

	public DBBundleExecutor loaded(OnLoadedListener onLoadedListener) {
		this.onLoadedListener = onLoadedListener;
		return this;
	}

	public void execute(final Bundle bundle, final OnSuccessedListener onSuccessedListener) {
		if (bundle == null) {
			if(!mConnectionFailedAlert) {
				connectionFailedAction(bundle);
			} else {
				String msg = mConnectionFailedMsg;
				if (TextUtils.isEmpty(msg)) {
					msg = "서버 접속이 원활하지 않습니다.\n잠시 후에 다시 시도해주세요.";
				}
				int alertType = mConnectionFailedAlertType;
				if (alertType < 0) {
					alertType = mFailedAlertType;
				}

				if (alertType == ERROR_ALERT_TYPE_TOAST) {
					Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
					connectionFailedAction(bundle);
				} else if (alertType == ERROR_ALERT_TYPE_DIALOG) {
					// MobiDialog needs an Activity; with any other context the method returns
					// here, showing nothing and calling no listener.
					if (!(mContext instanceof Activity)) {
						return;
					}

					Activity activity = (Activity) mContext;
					MobiDialog mobiDialog = MobiDialog.show(activity, msg);
					// With an ignore listener, OK runs the connection-failed action and any
					// dismissal calls onIgnored; without one, every dismissal runs the
					// connection-failed action.
					if (onIgnoredListener != null) {
						mobiDialog.setOnOkClickListener(new MobiDialog.OnOkClickListener() {
							@Override
							public void onOkClick(Dialog dialog) {
								connectionFailedAction(bundle);
							}
						});
						mobiDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								onIgnoredListener.onIgnored(mContext, bundle);
							}
						});
					} else {
						mobiDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								connectionFailedAction(bundle);
							}
						});
					}
				} else if (alertType == ERROR_ALERT_TYPE_NOTIFICATION) {
					// The message goes in the "message" extra; listeners are then called at once,
					// without waiting for the notification.
					Intent intent = new Intent();
					intent.putExtra("message", msg);
					GCMManager.with(mContext).showNotification(intent);
					connectionFailedAction(bundle);
				}
			}
		} else {
			// A missing "result" key counts as false, so that bundle ends in onFailed rather than
			// onSuccessed.
			final boolean result = BundleUtil.getBoolean(bundle, "result", false);
			MobiNotificationData notificationData = MobiNotificationData.valueOf(mContext, bundle, true);
			String title = bundle.getString("dialog_title");
			String msg = bundle.getString("dialog_msg");
			String okButtonText = bundle.getString("dialog_button");
			String toastMsg = bundle.getString("toast_msg");
			// Runs the loaded listener first and then exactly one of success or failure, chosen by
			// result; every non-null path reaches it either directly or through a dialog callback.
			final Runnable finishAction = new Runnable() {
				public void run() {
					if (onLoadedListener != null) {
						onLoadedListener.onLoaded(mContext, bundle);
					}
					if (result) {
						if (onSuccessedListener != null) {
							onSuccessedListener.onSuccessed(mContext, bundle);
						}
					} else {
						if (onFailedListener != null) {
							onFailedListener.onFailed(mContext, bundle);
						}
					}
				}
			};

			// 노티피케이션 출력
			if (notificationData != null && !TextUtils.isEmpty(notificationData.message)) {
				// This notification does not depend on the dialog or toast logic below and is
				// shown whenever the parsed data carries a non-empty message.
				GCMManager.with(mContext).showNotification(notificationData.toIntent());
			}

			MobiDialog mobiDialog = null;
			// A server-supplied dialog_msg wins over the configured failure dialog. In both dialog
			// cases finishAction waits for the user; otherwise it is posted at once.
			if (!TextUtils.isEmpty(msg) && mContext instanceof Activity) {
				mobiDialog = MobiDialog.show((Activity) mContext, msg, okButtonText, title);
			} else if (!result && mFailedAlert && mFailedAlertType == ERROR_ALERT_TYPE_DIALOG && (mContext instanceof Activity)) {
				String failedMsg = mFailedMsg;
				if (TextUtils.isEmpty(failedMsg)) {
					failedMsg = "오류가 발생했습니다.\n잠시 후에 다시 시도해주세요.";
				}
				mobiDialog = MobiDialog.show((Activity) mContext, failedMsg, okButtonText, title);
			} else {
				// new Handler() binds to the calling thread's Looper, so execute must run on a
				// thread that has one.
				new Handler().post(finishAction);
			}

			if (mobiDialog != null) {
				// With an ignore listener, OK posts finishAction; dismissal calls onIgnored and
				// then onLoaded directly, without the success or failed listener.
				if (onIgnoredListener != null) {
					mobiDialog.setOnOkClickListener(new MobiDialog.OnOkClickListener() {
						@Override
						public void onOkClick(Dialog dialog) {
							new Handler().post(finishAction);
						}
					});
					mobiDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							onIgnoredListener.onIgnored(mContext, bundle);
							if (onLoadedListener != null) {
								onLoadedListener.onLoaded(mContext, bundle);
							}
						}
					});
				} else {
					mobiDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							new Handler().post(finishAction);
						}
					});
				}
			}

			// The toast does not depend on any dialog. For example, with result false,
			// failedAlert(true), type TOAST and no dialog_msg or toast_msg, the default failure
			// toast appears and the posted finishAction calls onFailed.
			if (!TextUtils.isEmpty(toastMsg)) {
				Toast.makeText(mContext, toastMsg, Toast.LENGTH_SHORT).show();
			} else if (!result && mFailedAlert && TextUtils.isEmpty(msg) && mFailedAlertType == ERROR_ALERT_TYPE_TOAST) {
				String failedMsg = mFailedMsg;
				if (TextUtils.isEmpty(failedMsg)) {
					failedMsg = "오류가 발생했습니다.\n잠시 후에 다시 시도해주세요.";
				}
				Toast.makeText(mContext, failedMsg, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
