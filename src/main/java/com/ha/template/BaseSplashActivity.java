/*
 * Runs a splash screen that, unless the static isShown flag is set, checks the network, asks the
 * server for an update decision and then runs the subclass's background work. Control goes
 * onCreate → loadingInSplash (update check on a worker) → loadingInSplashProc (subclass
 * doInBackground) → subclass onPostExecute, after the minimum display time counted from onCreate.
 * The static isShown and splashTime are shared by every instance in the process.
 * finishWithAnimation stores the fade choice that the finish override reads.
 */
package com.ha.template;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.ha.server.HaServer;
import com.ha.util.BundleExecutor;
import com.ha.util.HaUtil;

@Deprecated
public abstract class BaseSplashActivity extends Activity {
	/**
	 * Taken at the top of onCreate; the post-work delay is measured from it, so time spent in the
	 * update check counts toward the minimum display time.
	 */
	private long onCreateTime;
	/**
	 * Read by finish() to choose the fade; a direct finish() call uses whatever value was last
	 * stored, false by default.
	 */
	private boolean isFinishAnimation = false;

	protected int getScreenOrientation() {
		return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	}

	protected void onPreCreate(boolean isShown) {
		// 앱이 실행되고 처음 splash 를 보이기 전에 호출
	}
	protected void onPostCreate() {
		// setContentView() 를 호출 한 후 호출됨
	}
	protected abstract int getLayoutResId();
	protected abstract Class getMainActivityClass();

	protected abstract Bundle doInBackground();
	protected abstract void onPostExecute(Bundle result);

	@Deprecated
	protected void onCreateStart(boolean isShown) {
		onPreCreate(isShown);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		onCreateTime = System.currentTimeMillis();

		// 기본적으로 splash 는 portrait 로 고정하지만 override 해서 landscape 로 바꿀 수 있음
		HaUtil.initTransparentActivity(this, getScreenOrientation());


		// onPreCreate
		onPreCreate(isShown);

		// The hook runs before super.onCreate and receives the static isShown flag as it stands at
		// creation.
		super.onCreate(savedInstanceState);

		// isShown is static, so once hideSplashForMainActivity has set it, every later splash in
		// the same process goes straight to the main activity with no layout, network check or
		// update check.
		if(isShown) {
			skipSplash();
		} else {
			HaUtil.isFirst = true;
			setContentView(getLayoutResId());

			// onPostCreate
			onPostCreate();

			// 네트워크 연결 확인
			if(!HaUtil.isNetworkConnected(getApplicationContext())) {
				// Without a connection the flow stops here; dismissing the dialog closes the
				// splash with no fade and no main activity.
				HaUtil.showDialog(this, "네트워크 연결 중 오류가 발생했습니다.\n네트워크 연결 상태 확인 후 재실행해주세요.", "네트워크 오류").setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						finishWithAnimation(false);
					}
				});
				return;
			}

			// 구글 광고 아이디 초기화
			HaUtil.clearGoogleAdId(this);
			HaUtil.initGoogleAdIdInBackground(this);

			// 업데이트 확인 후 splash 작업 진행
			loadingInSplash();

		}
	}

	protected void skipSplash() {
		hideSplash(getMainActivityClass(), false);
	}

	/** 앱이 구동 되면서 초기 기본 Data 를 통신하고 있을 때 수행하는 method */
	private void loadingInSplash() {
		HaUtil.parallelExecuteAsyncTask(new AsyncTask<Object, Void, Bundle>(){
			@Override
			protected Bundle doInBackground(Object... params) {
				return new HaServer(BaseSplashActivity.this).checkUpdate();
			}

			@Override
			protected void onPostExecute(Bundle result) {
				// A failed reply still continues into the subclass work instead of closing the
				// splash.
				BundleExecutor executor = BundleExecutor.with(BaseSplashActivity.this)
					.failed(new BundleExecutor.OnFailedListener(){
						@Override
                        public void onFailed(Context context, Bundle result) {
							loadingInSplashProc();
						}
					}).connectionFailed(null, false)
				;

				// An ignore listener is registered only when the reply's result field equals "2",
				// letting that ignored reply continue the splash; no ignore path is set for any
				// other reply.
				if(result != null && "2".equals(result.getString("result"))) {
					executor.ignore(new BundleExecutor.OnIgnoredListener(){
						@Override
						public void onIgnored(Context context, Bundle result) {
							loadingInSplashProc();
						}
					});
				}
				// On success the splash opens the returned url when one is present and closes
				// without starting the main activity.
				executor.successed(new BundleExecutor.OnSuccessedListener(){
					@Override
                    public void onSuccessed(Context context, Bundle result) {
                        String url = result.getString("url");
                        if(!TextUtils.isEmpty(url)) {
                            HaUtil.open(context,url);
                        }
						finishWithAnimation(false);
					}
				});

				executor.execute(result);

			}
		});
	}
	/** 기본적으로 HA 정책을 처리한 후 하는 동작 처리 */
	private void loadingInSplashProc() {
		HaUtil.parallelExecuteAsyncTask(new AsyncTask<Object, Void, Bundle>(){
			@Override
			protected Bundle doInBackground(Object... params) {
				return BaseSplashActivity.this.doInBackground();
			}

			@Override
			protected void onPostExecute(final Bundle result) {
				super.onPostExecute(result);

				// With the default 2000 ms, work finishing 1500 ms after onCreate waits 500 ms
				// more; work finishing at 2600 ms gives -600, which is clamped to 0 so it runs at
				// once.
				long remainTime = splashTime-(System.currentTimeMillis()-onCreateTime);
				remainTime = remainTime < 0 ? 0 : remainTime;
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// The activity may have ended during the delay; in that case it only
						// finishes and the result is not handed on.
						if(!HaUtil.canPostExecute(BaseSplashActivity.this)) {
							finish();
							return;
						}
						BaseSplashActivity.this.onPostExecute(result);
					}
				}, remainTime);
			}
		});
	}


	/**
	 * 현재 intent 의 data 를 유지하고 flag 를 적용하여 실행한다.
	 * */
	@Override
	public void startActivity(Intent intent) {
		// Every start from this activity, including hideSplash, carries over the launch intent's
		// data uri and replaces any flags the caller set with NEW_TASK, CLEAR_TOP and SINGLE_TOP.
		if(getIntent() != null && getIntent().getData() != null) {
			intent.setData(getIntent().getData()); // url 다이렉트 탈 때 값 유지
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|
				Intent.FLAG_ACTIVITY_CLEAR_TOP|
				Intent.FLAG_ACTIVITY_SINGLE_TOP
				);
		super.startActivity(intent);
	}

	/**
	 * Sets the static flag first so later creations of this splash in the process skip straight
	 * through, then starts the main activity with a fade.
	 */
	protected void hideSplashForMainActivity() {
		isShown = true;
		hideSplash(getMainActivityClass(), true);
	}

	public static boolean isShown = false;
	protected void hideSplash() {
		hideSplash(null, true);
	}

	protected void hideSplash(Class mainActivityClass, boolean isFinishAnimation) {
		if(!HaUtil.canPostExecute(this)) {
			finish();
			return;
		}

		if(mainActivityClass != null) {
			Intent intent = new Intent(this, mainActivityClass);
			startActivity(intent);
		}

		finishWithAnimation(isFinishAnimation);
	}

	// 기본적으로 2000ms 동안 보이는거임 애니메이션이던 화면이던
	private static long splashTime = 2000;
	// setMinSplashTime 으로 설정함
	public static void setMinSplashTime(long sTime) {
		// Static, so it applies to every splash whose post-work delay is computed after this call.
		splashTime = sTime;
	}

	protected void finishWithAnimation(boolean isFinishAnimation) {
		this.isFinishAnimation = isFinishAnimation;
		finish();
	}

	@Override
	public void finish() {
		super.finish();
		if(isFinishAnimation) {
			// Fade 애니메이션 진행
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
	}
}
