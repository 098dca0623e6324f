/*
 * Keeps at most one background job running per string key at a time, using a static Hashtable
 * shared by every instance. A subclass supplies doInBackground and may override onPreExecute and
 * onPostExecute. execute() checks the table, records this instance's wrapped AsyncTask under its
 * key and starts it. When the job finishes, the wrapped task removes the key before it calls the
 * subclass's onPostExecute. An empty or null key always maps to the default key "0".
 */
package com.ha.util;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.Hashtable;

/**
 * 중복 작업을 방지하기 위한
 */
public abstract class SingleTask<Params, Progress, Result> {
    private static final String TAG = "SingleTask";
    private static final boolean DEBUG = false;
    /**
     * Maps a key to the AsyncTask that is running under it; it is created on the first execute(),
     * so until then isRunning reports false.
     */
    private static Hashtable<String, AsyncTask> runningTaskTable;
    private String mKey = DEFAULT_KEY;
    private Context mContext;
    private boolean mAlert;
    private String mExecutingMsg;
    /**
     * Shared by all keys: holds the message of the task that started last, and it is shown
     * whenever any blocked execute() has alerts on.
     */
    private static String currentExecutingMsg;
    private static final String DEFAULT_KEY = "0";

    public static boolean isRunning() {
        return isRunning(DEFAULT_KEY);
    }

    /**
     * Normalises an empty key to the default key in the same way as setKey, so isRunning("") and
     * isRunning() check the same entry.
     */
    public static boolean isRunning(String key) {
        if (runningTaskTable == null) return false;
        String k = TextUtils.isEmpty(key) ? DEFAULT_KEY : key;
        return runningTaskTable.containsKey(k);
    }


    /**
     * Set this before execute(), because the finishing task reads mKey to remove its own entry;
     * changing it while running would leave the old entry in the table.
     */
    public void setKey(String key) {
        mKey = TextUtils.isEmpty(key)? DEFAULT_KEY : key;
    }

    public SingleTask(Context context) {
        this(context, false);
    }

    public SingleTask(Context context, boolean alert) {
        this(context, alert, null);
    }

    public SingleTask(Context context, boolean alert, String executingMsg) {
        this.mContext = context;
        this.mAlert = alert;
        this.mExecutingMsg = executingMsg;

        // Each SingleTask wraps one AsyncTask, which the platform allows to execute only once, so
        // each run needs a new instance.
        realTask = new AsyncTask<Params, Progress, Result>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                SingleTask.this.onPreExecute();
            }

            @Override
            protected Result doInBackground(Params... params) {
                return SingleTask.this.doInBackground(params);
            }

            @Override
            protected void onPostExecute(Result result) {
                super.onPostExecute(result);
                // The entry is removed only here; a cancelled AsyncTask gets onCancelled instead
                // of onPostExecute, so its entry stays until a later execute() replaces it.
                if (runningTaskTable != null && runningTaskTable.containsKey(mKey)) {
                    runningTaskTable.remove(mKey);
                    String msg = "runningTask[" + mKey + "] end";
                    HaLog.i(msg);
                }

                mExecutingMsg = null;
                SingleTask.this.onPostExecute(result);
            }

        };

    }

    private AsyncTask<Params, Progress, Result> realTask;

    protected void onPreExecute() {
    }

    protected void onPostExecute(Result result) {
    }

    protected abstract Result doInBackground(Params... params);

    /**
     * Returns false without starting anything when a task that is not cancelled already holds this
     * key; otherwise registers and starts this task and returns true.
     */
    public boolean execute() {
        if (runningTaskTable == null)
            runningTaskTable = new Hashtable<String, AsyncTask>();

        if (runningTaskTable.containsKey(mKey)) { // 현재 동일한 작업 진행 중임
            AsyncTask task = runningTaskTable.get(mKey);
            HaLog.d("task.isCancelled() : " +task.isCancelled());
            // A cancelled task still in the table does not block the key; control falls through
            // and its entry is overwritten below.
            if(!task.isCancelled()) {
                HaLog.e("runningTask[" + mKey + "] != null");
                // Falls back to a built-in busy message when the running task was started without
                // one.
                if (TextUtils.isEmpty(currentExecutingMsg)) {
                    currentExecutingMsg = "처리 중입니다...";
                }
                if (mAlert) {
                    Toast.makeText(mContext, currentExecutingMsg, Toast.LENGTH_SHORT)
                            .show();
                }
                return false;
            }
        } else { // 현재 동일한 작업 진행중 아님
            String msg = "runningTask[" + mKey + "] == null";
            HaLog.i(msg);

        }

        runningTaskTable.put(mKey, realTask);
        // Replaces the shared message even with null, so a later blocked caller sees either this
        // task's message or the built-in one.
        currentExecutingMsg = mExecutingMsg;
        HaUtil.parallelExecuteAsyncTask(realTask);
        return true;

    }

}
