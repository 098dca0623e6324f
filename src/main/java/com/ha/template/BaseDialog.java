/*
 * Base for untitled dialogs that close themselves on a local ACTION_DISMISS_ALL broadcast, so
 * dismissAll closes every instance whose receiver is still registered. The receiver is registered
 * in the constructor and removed at most once, whether by dismiss, the dismiss listener or onStop.
 * On creation the subclass's OK button is wired to call the listener and then dismiss the dialog.
 */
package com.ha.template;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;

import com.ha.HungryAppSdk;
import com.ha.util.HaUtil;

/**
 * 타이틀 바가 없는 다이얼로그. ok버튼만 있는 심플 다이얼로그가 필요한 경우 사용.
 * 
 */
public abstract class BaseDialog extends Dialog {
	public static final String ACTION_DISMISS_ALL = "action.DISMISS_ALL";
	private OnOkClickListener mOkClickListener;
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			dismiss();
		}
	};
	private boolean isRegisterd = false;
	private Activity mActivity;
	
	public interface OnOkClickListener {
		public void onOkClick(DialogInterface dialog);
	}
	
	public BaseDialog(Activity activity) {
		this(activity, null);
	}
	
	public BaseDialog(Activity activity, OnOkClickListener listener) {
		// The device-default minimum-width dialog theme wraps the activity's own context.
		super(new ContextThemeWrapper(activity, android.R.style.Theme_DeviceDefault_Dialog_MinWidth));
		// A color of zero is fully transparent, so only the layout's own background shows.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if(HungryAppSdk.sIsFullScreen)
		{
			HaUtil.applyFullScreen(this);
		}
		
		mActivity = activity;
		
		// Registration happens at construction, not on show, so a built but unshown dialog still
		// responds to dismissAll.
		HaUtil.registerLocalBroadcast(activity, receiver, new IntentFilter(ACTION_DISMISS_ALL));
		isRegisterd = true;
		
		setCanceledOnTouchOutside(true);
		setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				unregisterReceiver();
			}
		});
		
		setOnOkClickListener(listener);
	}
	
	protected Activity getActivity()
	{
		return mActivity;
	}
	
	public static void dismissAll(Context context) {
		Intent intent = new Intent(ACTION_DISMISS_ALL);
		HaUtil.sendLocalBroadcast(context, intent);
	}
	
	@Override
	public void dismiss() {
		unregisterReceiver();
		try {
			// An IllegalArgumentException from the framework's dismiss is ignored, so dismissing a
			// dialog whose window is no longer attached does not crash.
			super.dismiss();
		} catch (IllegalArgumentException e) {
		}
	}
	
	private void unregisterReceiver() {
		// The flag keeps unregistering to a single call, even though dismiss, the dismiss listener
		// and onStop all reach this method.
		if (isRegisterd) {
			try {
				HaUtil.unregisterLocalBroadcast(getContext(), receiver);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			
			isRegisterd = false;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initOkButton();
	}
	
	/**
	 * OK버튼 클릭리너 설정  
	 * @param listener
	 */
	public void setOnOkClickListener(OnOkClickListener listener) {
		mOkClickListener = listener;
	}
	
	/**
	 * ok버튼의 View를 제공한다.
	 * ok버튼 클릭리너를 연결하기 위해 사용한다.
	 * 
	 * @return ok버튼
	 */
	protected abstract View getOkButton();
	
	private void initOkButton() {
		View ok = getOkButton();
		if (ok != null) {
			ok.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (mOkClickListener != null) {
						mOkClickListener.onOkClick(BaseDialog.this);
					}
					
					if (isShowing()) {
						dismiss();
					}
				}
			});
		}
	}
	
	@Override
	protected void onStop() {
		// After onStop the dialog no longer reacts to dismissAll, and nothing registers the
		// receiver again.
		unregisterReceiver();
		
		super.onStop();
	}
}
