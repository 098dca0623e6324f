/*
 * Base class for AsyncTask subclasses that allows only one running task per key across the
 * process. executeSingle registers the task under its key in a static table and starts it. If a
 * task that is not cancelled already holds the key, the call can toast that task's message and
 * returns without executing. onPostExecute removes the key, so a subclass that overrides it must
 * call super.
 */
package com.ha.mobi.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.ha.mobi.data.MobiData;

import java.util.Hashtable;

public abstract class SingleTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result>{

	private static final boolean DEBUG = MobiData.DEBUG;
	private static final String TAG = "SingleTask";

	/**
	 * Message of the most recently started task, shown to later callers that are blocked by it.
	 */
	private static String currentExecutingMsg = null;
	/**
	 * Created lazily by executeSingle; isRunning returns false until then.
	 */
	private static Hashtable<String, SingleTask> runningTaskTable;
	private boolean mAlert;
	/**
	 * Default key shared by every task that never calls setKey, which is also the key the
	 * no-argument isRunning checks.
	 */
	private String mKey = "0";
	private Context mContext;
	private String mExecutingMsg;

	public static boolean isRunning(){
		return isRunning("0");
	}

	public static boolean isRunning(String key){
		if(runningTaskTable == null){
			return false;
		}else{
			return runningTaskTable.containsKey(key);
		}
	}

	/**
	 * Must be called before executeSingle; tasks that share a key exclude each other.
	 */
	public void setKey(String key){
		this.mKey = key;
	}

	public SingleTask(Context context) {
		this(context, true);
	}

	public SingleTask(Context context, boolean alert) {
		this(context, alert, null);
	}

	public SingleTask(Context context, boolean alert, String executingMsg) {
		mContext = context;
		mAlert = alert;
		mExecutingMsg = executingMsg;
	}

	public void executeSingle() {

		if (runningTaskTable == null) {
			runningTaskTable = new Hashtable<String, SingleTask>();
		}

		if (runningTaskTable.containsKey(mKey)) {
			SingleTask task = runningTaskTable.get(mKey);
			Log.e(TAG, "task.isCancelled() : " + task.isCancelled());
			// A cancelled task still in the table does not block; the new task replaces it.
			if (!task.isCancelled()) {
				if (DEBUG) {
					Log.e(TAG, "runningTask[" + mKey + "] != null");
				}

				if(TextUtils.isEmpty(currentExecutingMsg)){
					// Falls back to a fixed processing message when the running task gave none.
					currentExecutingMsg = "처리 중입니다...";
				}

				if (mAlert) {
					Toast.makeText(mContext, currentExecutingMsg, Toast.LENGTH_SHORT).show();
				}
				return;
			}
		} else {
			if (DEBUG) {
				Log.e(TAG, "runningTask[" + mKey + "] == null");
			}
		}

		// Overwrites any cancelled task stored under the same key.
		runningTaskTable.put(mKey, SingleTask.this);

		currentExecutingMsg = mExecutingMsg;
		
		// On API 11 and above the task runs on the thread pool, so tasks with different keys can
		// run at the same time.
		if (Build.VERSION.SDK_INT >= 11) {
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
		} else {
			execute();
		}
	}

	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		
		// Removal happens only here; a cancelled task never reaches onPostExecute and stays in the
		// table, but the isCancelled check in executeSingle lets it be replaced.
		if (runningTaskTable != null && runningTaskTable.containsKey(mKey)) {
			runningTaskTable.remove(mKey);
			Log.e(TAG, "runningTask[" + mKey + "] end");
		}
		
		mExecutingMsg = null;
	}
}
