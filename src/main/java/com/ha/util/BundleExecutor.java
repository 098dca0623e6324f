package com.ha.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.ha.data.NotificationData;
import com.ha.template.BaseDialog;

/**
 * Turns a server result Bundle into user feedback and listener calls, as the app's older
 * com.ha.mobi.util.DBBundleExecutor does, with the SDK's dialog, notification data and GCMManager.
 * A null bundle is a connection failure; otherwise the "result" flag picks the success or failure
 * callback.
 */
public class BundleExecutor {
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

	private Context mContext;
	private OnFailedListener onFailedListener;
	private OnConnectionFailedListener onConnectionFailedListener;
	private OnIgnoredListener onIgnoredListener;
	private OnSuccessedListener onSuccessedListener;
	private boolean mConnectionFailedAlert = true; // 기본값

	private BundleExecutor(Context context) {
		this.mContext = context;
	}

	public static BundleExecutor with(Context context) {
		return new BundleExecutor(context);
	}

	public BundleExecutor ignore(OnIgnoredListener onIgnoredListener) {
		this.onIgnoredListener = onIgnoredListener;
		return this;
	}

	public BundleExecutor failed(OnFailedListener onFailedListener) {
		this.onFailedListener = onFailedListener;
		return this;
	}

	public BundleExecutor successed(OnSuccessedListener onSuccessedListener) {
		this.onSuccessedListener = onSuccessedListener;
		return this;
	}

	/**
	 * @param alert false runs the listeners at once, without the connection toast
	 */
	public BundleExecutor connectionFailed(OnConnectionFailedListener onConnectionFailedListener, boolean alert) {
		this.onConnectionFailedListener = onConnectionFailedListener;
		mConnectionFailedAlert = alert;
		return this;
	}

	/**
	 * A connection-failure listener takes precedence; onFailedListener is only the fallback.
	 */
	private void connectionFailedAction(Bundle bundle) {
		if (onConnectionFailedListener != null) {
			onConnectionFailedListener.onConnectionFailed(mContext, bundle);
		} else if (onFailedListener != null) {
			onFailedListener.onFailed(mContext, bundle);
		}
	}

	public void execute(final Bundle bundle) {
		if (bundle == null) {
			if (mConnectionFailedAlert) {
				Toast.makeText(mContext, "서버 접속이 원활하지 않습니다.\n잠시 후에 다시 시도해주세요.", Toast.LENGTH_SHORT).show();
			}
			connectionFailedAction(bundle);
			return;
		}
		// A missing "result" counts as false, so the failure callback runs.
		final boolean result = BundleUtil.getBoolean(bundle, "result", false);
		NotificationData notificationData = NotificationData.valueOf(mContext, bundle, true);
		String title = bundle.getString("dialog_title");
		String msg = bundle.getString("dialog_msg");
		String okButtonText = bundle.getString("dialog_button");
		String toastMsg = bundle.getString("toast_msg");
		final Runnable finishAction = new Runnable() {
			public void run() {
				if (result) {
					if (onSuccessedListener != null) {
						onSuccessedListener.onSuccessed(mContext, bundle);
					}
				} else if (onFailedListener != null) {
					onFailedListener.onFailed(mContext, bundle);
				}
			}
		};

		// 노티피케이션 출력
		if (notificationData != null && !TextUtils.isEmpty(notificationData.message)) {
			GCMManager.with(mContext).showNotification(notificationData.toIntent());
		}

		// A server-supplied dialog needs an Activity; without one the callbacks are posted.
		if (!TextUtils.isEmpty(msg) && mContext instanceof Activity) {
			Dialog dialog;
			if (onIgnoredListener != null) {
				// OK runs the result callback; dismiss (which also follows OK) reports ignore.
				dialog = HaUtil.showDialog((Activity) mContext, msg, title, okButtonText, new BaseDialog.OnOkClickListener() {
					@Override
					public void onOkClick(DialogInterface dialog) {
						new Handler().post(finishAction);
					}
				});
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						onIgnoredListener.onIgnored(mContext, bundle);
					}
				});
			} else {
				dialog = HaUtil.showDialog((Activity) mContext, msg, title, okButtonText);
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						new Handler().post(finishAction);
					}
				});
			}
		} else {
			new Handler().post(finishAction);
		}

		if (!TextUtils.isEmpty(toastMsg)) {
			Toast.makeText(mContext, toastMsg, Toast.LENGTH_SHORT).show();
		}
	}
}
