package com.ha.mobi.dialog;

/**
 * Receives the yes or no choice along with the caller's requestCode and a payload.
 */
public interface ConfirmListener {
	public void onOk(int requestCode, Object data);
	
	public void onCancel(int requestCode, Object data);
}
