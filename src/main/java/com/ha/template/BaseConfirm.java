/*
 * Dialog with subclass-supplied confirm and cancel buttons. When it is created, both buttons are
 * wired so that a click first notifies the OnConfirmListener and then dismisses the dialog if it
 * is still showing. The OK-button hook of the base dialog is sealed to return null, so no OK
 * listener is wired.
 */
package com.ha.template;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.ha.util.HaLog;

/**
 * 확인, 취소 버튼이 있는 다이얼로그
 * 
 */
public abstract class BaseConfirm extends BaseDialog {
	private OnConfirmListener mOnConfirmListener;
	
	public interface OnConfirmListener {
		public void onConfirm(DialogInterface dialog);
		public void onCancel(DialogInterface dialog);
	}
	
	public BaseConfirm(Activity activity, OnConfirmListener listener) {
		// The OK listener is null because getOkButton is fixed to return null here.
		super(activity, null);
		
		setOnConfirmListener(listener);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initButton();
	}
	
	/**
	 * 확인, 취소 클릭리너 설정
	 * @param listener
	 */
	public void setOnConfirmListener(OnConfirmListener listener) {
		// The click handlers read this field when clicked, so the listener can be replaced even
		// after the dialog is created.
		mOnConfirmListener = listener;
	}
	
	private void initButton() {
		View confirm = getConfirmButton();
		if (confirm != null) {
			confirm.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					HaLog.d("BaseConfirm onConfirm : " + mOnConfirmListener);
					if (mOnConfirmListener != null) {
						mOnConfirmListener.onConfirm(BaseConfirm.this);
					}
					
					HaLog.d("isShowing : " + isShowing());
					// The listener may already have dismissed the dialog, so dismiss runs only
					// while it is still showing.
					if (isShowing()) {
						dismiss();
					}
				}
			});
		}
		
		View cancel = getCancelButton();
		if (cancel != null) {
			cancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					HaLog.d("BaseConfirm onCancel");
					if (mOnConfirmListener != null) {
						mOnConfirmListener.onCancel(BaseConfirm.this);
					}
					
					HaLog.d("isShowing : " + isShowing());
					if (isShowing()) {
						dismiss();
					}
				}
			});
		}
	}
	
	protected abstract View getConfirmButton();
	
	protected abstract View getCancelButton();
	
	@Override
	protected final View getOkButton() {
		return null;
	}
}
