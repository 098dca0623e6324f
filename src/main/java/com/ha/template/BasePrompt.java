/*
 * Extends the confirm dialog with a text input. It replaces the confirm listener with one that
 * reads the subclass's EditText and forwards the text to an OnPromptListener.
 */
package com.ha.template;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

import com.ha.util.HaLog;

public abstract class BasePrompt extends BaseConfirm {

	private OnPromptListener mOnPromptListener;
	
	public interface OnPromptListener {
		public void onConfirm(DialogInterface dialog, String inputValue);
		public void onCancel(DialogInterface dialog);
	}
	
	public BasePrompt(Activity activity, OnPromptListener listener) {
		// The null confirm listener is replaced at creation by one that forwards to the prompt
		// listener.
		super(activity, null);
		
		setOnPromptListener(listener);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Runs after the parent has wired both buttons, and because those handlers read the
		// confirm listener when clicked, replacing it here still takes effect.
		initButton();
	}
	
	public void setOnPromptListener(OnPromptListener listener) {
		mOnPromptListener = listener;
	}
	
	private void initButton() {
		// The prompt listener is read only at creation, so it must be set before the dialog is
		// created, or the buttons will just dismiss.
		if (mOnPromptListener == null) {
			return;
		}
		
		setOnConfirmListener(new OnConfirmListener() {
			
			@Override
			public void onConfirm(DialogInterface dialog) {
				HaLog.d("basePrompt onConfirm");
				// An empty string is passed when the input view or its text is null.
				String str = "";
				if (getInput() != null && getInput().getText() != null) {
					str = getInput().getText().toString();
				}
				mOnPromptListener.onConfirm(dialog, str);
			}
			
			@Override
			public void onCancel(DialogInterface dialog) {
				HaLog.d("basePrompt onCancel");
				mOnPromptListener.onCancel(dialog);
			}
		});
	}
	
	protected abstract EditText getInput();
}
