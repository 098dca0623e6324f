/*
 * A base for background tasks that show a progress dialog while they run and remove it when they
 * finish or are cancelled. onPreExecute starts a helper thread. If the task is still running, not
 * cancelled and progress is enabled, that thread posts to the handler, which shows the dialog and
 * makes cancelling it call cancel(true). onPostExecute interrupts a live helper and dismisses the
 * dialog, and onCancelled also dismisses it. Subclasses supply doInBackground and read keys,
 * values, message and dialog through the protected getters.
 */
package com.ha.mobi.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public abstract class ProgressDialogTask<T> extends AsyncTask<Object, Void, T> {

    private static final String TAG = "StringAsyncTask";

    private String[] keys;
    private String[] values;
    private Dialog dialog;
    private Activity context;

    private String loadingMsg;
    private boolean mCancelable = false;

    /**
     * Takes effect only if called before the handler runs, since the flag is checked in the helper
     * thread and again in the handler.
     */
    public void setVisibleProgress(boolean visibleProgress) {
        isVisibleProgress = visibleProgress;
    }

    private boolean isVisibleProgress = true;

    protected Dialog getProgressDialog() {
        return dialog;
    }

    protected String[] getKeys() {
        return keys;
    }

    protected String[] getValues() {
        return values;
    }

    protected void setKeys(String[] keys) {
        this.keys = keys;
    }

    protected void setValues(String[] values) {
        this.values = values;
    }

    protected Context getContext() {
        return context;
    }

    protected String getLoadingMsg() {
        return loadingMsg;
    }

    /**
     * The no-argument Handler constructor binds it to the looper of the thread that builds the
     * task, and the dialog is shown there. The conditions are checked again because the task may
     * have finished or been cancelled after the helper posted.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (getStatus() == Status.RUNNING && !isCancelled() && isVisibleProgress && !loadDelayThread.isInterrupted()) {
                Log.d(TAG, "Dialog show");
                dialog = MobiUtil.showProgressDialog(context, loadingMsg, mCancelable);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        cancel(true);
                    }
                });
            }
        }
    };

    private Thread loadDelayThread;

    public ProgressDialogTask(Activity context, String[] keys, String[] values, String loadingMsg) {
        this.context = context;

        this.keys = keys;
        this.values = values;
        this.loadingMsg = loadingMsg;
    }

    public ProgressDialogTask(Activity context, String loadingMsg, boolean cancelable) {
        this.context = context;
        this.loadingMsg = loadingMsg;
        this.mCancelable = cancelable;
    }

    public ProgressDialogTask(final Activity context, String loadingMsg) {
        this(context, loadingMsg, false);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Log.d(TAG, "onPreExecute");
        loadDelayThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(0); 
                    if (getStatus() == Status.RUNNING && !isCancelled() && isVisibleProgress && !loadDelayThread.isInterrupted()) {
                        handler.sendEmptyMessage(0);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        loadDelayThread.start();
    };

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // dialog is assigned only if the handler ran, so it may still be null here.
        MobiUtil.dismiss(dialog);
    }

    @Override
    protected void onPostExecute(T result) {
        super.onPostExecute(result);
        if (loadDelayThread != null && loadDelayThread.isAlive()) {
            Log.d(TAG, "onPostExecute loadDelayThread interrupt");
            loadDelayThread.interrupt();
        }
        MobiUtil.dismiss(dialog);
    }

}
