/*
 * Loads the "auto_reserve" bundle from PublicDB on a background task while a progress dialog is
 * shown. If the reply succeeds and carries a message, title, button text and a non-empty item
 * list, a dialog shows the items in a grid. The constructor is private, so the static show method
 * is the only way to open the dialog. The listener hears the outcome through onAutoReserveDismiss.
 * On any failure it gets false and nulls. When the dialog closes, dismiss passes it the adapter's
 * selected values together with isCompleted.
 */
package com.ha.mobi.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ha.mobi.R;
import com.ha.mobi.adapter.AutoReserveAdapter;
import com.ha.mobi.data.AutoReserveData;
import com.ha.mobi.db.PublicDB;
import com.ha.mobi.util.MobiUtil;
import com.ha.util.BundleUtil;
import com.ha.util.HaUtil;
import com.ha.util.ResponseHelper;
import com.ha.util.ViewUtil;
import com.ha.view.ScalableLayout;

import java.util.ArrayList;

public class AutoReserveDialog extends Dialog implements View.OnClickListener {

	/**
	 * On the failure paths in show, both dialog and items arrive null and isCompleted is false,
	 * because no dialog was ever built.
	 */
	public interface OnAutoReserveDismissListener {
		void onAutoReserveDismiss(Dialog dialog, boolean isCompleted, ArrayList<String> items);
	}

	private OnAutoReserveDismissListener mOnAutoReserveDismissListener;
	private AutoReserveAdapter autoReserveAdapter;
	/**
	 * Becomes true only when the yes button is clicked. A touch outside the dialog or a back press
	 * also ends in dismiss, but there it stays false.
	 */
	private boolean isCompleted = false;

	private AutoReserveDialog(final Activity context, String msg, String title, String btn, int span, ArrayList<AutoReserveData> array, OnAutoReserveDismissListener listener) {
		super(new ContextThemeWrapper(context, android.R.style.Theme_DeviceDefault_Dialog_MinWidth));
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.dialog_auto_reserve);
		setCanceledOnTouchOutside(true);

		// An empty title falls back to the app name, and an empty button label falls back to a
		// fixed default text.
		if (TextUtils.isEmpty(title)) {
			title = context.getString(R.string.app_name);
		}

		((TextView) findViewById(R.id.title)).setText(title);

		final TextView contents = (TextView) findViewById(R.id.contents);
		contents.setText(ViewUtil.fromHtmlWithImage(context, msg, contents));

		Button yes = (Button) findViewById(R.id.yes);
		yes.setText(TextUtils.isEmpty(btn) ? "확인" : btn);
		yes.setOnClickListener(this);
		mOnAutoReserveDismissListener = listener;
		ViewUtil.setClickEffect(yes);

		((ScalableLayout) findViewById(R.id.sl)).post(new Runnable() {
			@Override
			public void run() {
				contents.setTextSize(0, ViewUtil.scaleToPx(context, 32.0F));
				LinearLayout.LayoutParams rp = (LinearLayout.LayoutParams) contents.getLayoutParams();
				rp.leftMargin = ViewUtil.scaleToPx(context, 30.0F);
				rp.rightMargin = ViewUtil.scaleToPx(context, 30.0F);
				contents.setLayoutParams(rp);
			}
		});

		autoReserveAdapter = new AutoReserveAdapter(context);

		// array must not be null; each item goes into the adapter through addWithUI in list order.
		for (AutoReserveData ard : array) {
			autoReserveAdapter.addWithUI(ard);
		}

		GridView genre_grid = (GridView) findViewById(R.id.genre_grid);
		// span comes from the reply's "num_columns", which is 1 when the key is absent.
		genre_grid.setNumColumns(span);
		genre_grid.setAdapter(autoReserveAdapter);
	}

	public void setOnAutoReserveDismissListener(OnAutoReserveDismissListener listener) {
		mOnAutoReserveDismissListener = listener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.yes:
			isCompleted = true;
			dismiss();
			break;
		}

	}

	/**
	 * The listener runs before super.dismiss, so it sees the dialog still showing and the
	 * adapter's current selection.
	 */
	@Override
	public void dismiss() {

		if (mOnAutoReserveDismissListener != null) {
			// The selected values are passed even when isCompleted is false, so the listener must
			// check the flag to tell a confirm from a cancel.
			mOnAutoReserveDismissListener.onAutoReserveDismiss(this, isCompleted, autoReserveAdapter.getSelectedValues());
		}

		super.dismiss();
	}

	public static void show(final Activity activity, final OnAutoReserveDismissListener listener) {
		final Dialog dialog = MobiUtil.showProgressDialog(activity, "데이터를 불러오는 중입니다...", false);

		MobiUtil.parallelExecuteAsyncTask(new AsyncTask<Object, Void, Bundle>() {

			@Override
			protected Bundle doInBackground(Object... params) {
				return new PublicDB(activity).getBundle("auto_reserve");
			}

			@Override
			protected void onPostExecute(Bundle result) {
				// The progress dialog is closed before ResponseHelper handles the reply, so any
				// alert it raises is not hidden behind it.
				HaUtil.dismiss(dialog);
				super.onPostExecute(result);
				ResponseHelper.with(activity).failedAlertType(1).connectionFailedAlertType(1).completed(new ResponseHelper.OnCompletedListener() {
					@Override
					public void onCompleted(Context context, int resultCode, int cmd, Bundle result) {
						// Any result code other than 1 is treated as failure and reported to the
						// listener.
						if (resultCode != 1) {
							if (listener != null) {
								listener.onAutoReserveDismiss(null, false, null);
							}
							return;
						}

						// If the activity can no longer post results, no alert can show on it; the
						// listener is told at once.
						if (!MobiUtil.canPostExecute(activity)) {
							if (listener != null) {
								listener.onAutoReserveDismiss(null, false, null);
							}
							return;
						}

						// For example, a reply with a message, title and button text but an empty
						// "auto_reserve" list still takes the error path below.
						String msg = result.getString("message");
						String title = result.getString("title");
						String btn = result.getString("button");
						int span = BundleUtil.getInt(result, "num_columns", 1);

						ArrayList<Parcelable> array = result.getParcelableArrayList("auto_reserve");

						// All four parts are required. Otherwise an error dialog is shown, and the
						// listener is called only after the user closes it.
						if (TextUtils.isEmpty(msg) || TextUtils.isEmpty(title) || TextUtils.isEmpty(btn) || array == null || array.size() == 0) {
							MobiUtil.showDialog(activity, "데이터를 불러오지 못했습니다.\n잠시 후에 다시 시도해주세요.").setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface d) {
									if (listener != null) {
										listener.onAutoReserveDismiss(null, false, null);
									}
								}
							});
							return;
						}

						ArrayList<AutoReserveData> items = new ArrayList<AutoReserveData>();

						// Each entry is cast to Bundle. Entries for which valueOf returns null are
						// dropped, so items can be shorter than array.
						for (Parcelable b : array) {
							AutoReserveData data = AutoReserveData.valueOf((Bundle) b);
							if (data != null) {
								items.add(data);
							}
						}

						// The listener goes to the constructor, so the dialog's own dismiss
						// reports to it.
						new AutoReserveDialog(activity, msg, title, btn, span, items, listener).show();

					}
				}).execute(result);
			}
		});
	}

}
