/*
 * Runs a splash screen that checks permissions and, alongside that, asks the server for an update
 * decision and runs the subclass's background work, then opens the main activity. Each of these
 * two paths ends in next(), whose isReady flag lets only the second call proceed; a call is held
 * back while EE reports waiting. The update reply is routed through ResponseHelper to goUpdate or
 * doInSplashProc, and the subclass result is delivered after the minimum intro time counted from
 * onCreate. The static skipSplash, set when the main activity is started, makes later creations in
 * the process bypass all of this.
 */
package com.ha.template;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.ha.receiver.ZombieReceiver;
import com.ha.server.HaServer;
import com.ha.util.EE;
import com.ha.util.HaLog;
import com.ha.util.HaUtil;
import com.ha.util.PermissionHelper;
import com.ha.util.PreferenceUtil;
import com.ha.util.ResponseHelper;

import java.util.ArrayList;
import java.util.List;

public abstract class HaSplashActivity extends HaActivity {
    /**
     * finishIntro sets this when it starts the main activity, and onCreate then calls skip()
     * instead of showing the splash; nothing here resets it.
     */
    public static boolean skipSplash = false;

    private ArrayList<String> requiredPermissions;
    private ArrayList<String> optionalPermissions;
    private Dialog permissionDialog;
    /**
     * These setters win over the matching getters only if they are called before checkPermissions
     * reads the fields during onCreate, for example from onPreCreate, because a non-null field is
     * kept as it is.
     */
    protected final void setRequiredPermissions(ArrayList<String> requiredPermissions) {
        this.requiredPermissions = requiredPermissions;
    }
    protected final void setOptionalPermissions(ArrayList<String> optionalPermissions) {
        this.optionalPermissions = optionalPermissions;
    }
    protected final void setPermissionDialog(Dialog permissionDialog) {
        this.permissionDialog = permissionDialog;
    }

    private long onCreateTime;
    private boolean isFinishAnimation = false;

    /**
     * Set by the first next() call, so the main activity opens only on the second call; the
     * permission path and the intro-work path each call next() once.
     */
    private boolean isReady = false;
    /**
     * isWait mirrors the latest EE callback; isPending records that a next() was held back while
     * waiting.
     */
    private boolean isWait = false;
    private boolean isPending = false;
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        isReady = false;
        onCreateTime = System.currentTimeMillis();

        onPreCreate(skipSplash);
        super.onCreate(savedInstanceState);
        ZombieReceiver.call(this);

        if(skipSplash) {
            skip();
        } else {
            HaUtil.isFirst = true;
            // Permissions are checked before the layout is set; with nothing to check, this call
            // uses up the first next() at once.
            checkPermissions();
            setContentView(getLayoutResId());
            // While EE reports waiting, next() does nothing. Once waiting ends after a finishing
            // next() was held back, this callback continues the flow itself.
            EE.with(this).start((isWait) -> {
                this.isWait = isWait;
                if(!isWait && isPending) {
                    next();
                }
            });
            onPostCreate();

            if(!HaUtil.isNetworkConnected(getApplicationContext())) {
                HaUtil.showDialog(this, "네트워크 연결 중 오류가 발생했습니다.\n네트워크 연결 상태 확인 후 재실행해주세요.", "네트워크 오류").setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish(false);
                    }
                });
                return;
            }

            HaUtil.clearGoogleAdId(this);
            HaUtil.initGoogleAdIdInBackground(this);
            // Reached only with a network connection; when the error dialog is shown instead, the
            // intro work never starts and only the permission path calls next().
            doInSplash();
        }
    }
    protected void checkPermissions() {
        // Each list falls back to the subclass getter and then to an empty list, so the loops
        // below never see null.
        if(requiredPermissions == null) {
            requiredPermissions = getRequiredPermissions();
        }
        if(requiredPermissions == null) {
            requiredPermissions = new ArrayList<>();
        }

        if(optionalPermissions == null) {
            optionalPermissions = getOptionalPermissions();
        }
        if(optionalPermissions == null) {
            optionalPermissions = new ArrayList<>();
        }


        ArrayList<String> permissions = new ArrayList<>();

        final List<String> fOptionalPermissions = optionalPermissions;
        for(String req : requiredPermissions) {
            permissions.add(req);
        }

        // Optional permissions are asked only while the first-run preference is true, which is its
        // default; it is set false after a full pass, so later launches check only the required
        // ones.
        if(PreferenceUtil.with(this).get(PreferenceUtil.PREF_FIRST,true)) {
            for(String opt : optionalPermissions) {
                permissions.add(opt);
            }
        }

        // 체크할 권한이 없으면 바로 다음
        if(permissions.size() == 0) {
            next();
            return;
        }

        final PermissionHelper permissionHelper = new PermissionHelper(this);
        permissionHelper.set(permissions)
            .onPre(new PermissionHelper.OnCheckedPermissionListener() {
                // Shows the permission dialog at most once, on the first permission not already
                // granted, and pauses the helper until the dialog is dismissed; with no dialog
                // from the setter or the getter, checks go on unpaused.
                boolean isFirst = true;
                @Override
                public void onCheckedPermission(Activity activity, int index, String permission, boolean isSuccess) {
                    if(isSuccess) return;
                    if(!isFirst) return;

                    isFirst = false;

                    if(permissionDialog == null) {
                        permissionDialog = getPermissionDialog();
                    }

                    if(permissionDialog == null) {
                        return;
                    }

                    // 권한체크 예외 다이얼로그 있을 경우 다이얼로그 전달
                    permissionHelper.pause();
                    permissionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            permissionHelper.resume();
                        }
                    });
                    permissionDialog.show();
                }
            })
            .onPost(new PermissionHelper.OnCheckedPermissionListener() {
                @Override
                public void onCheckedPermission(Activity activity, int index, String permission, boolean isSuccess) {
                    // 선택 권한 목록에 없으면 true (필수 권한)
                    boolean isOptional = true;
                    // The flag ends true for any permission missing from the optional list, so a
                    // denial of such a permission closes the app, while denials of listed optional
                    // permissions fall through.
                    for(String option : fOptionalPermissions) {
                        if(permission.equals(option)) {
                            isOptional = false;
                            break;
                        }
                    }

                    // 필수권한 거부 알람
                    if(!isSuccess && isOptional) {
                        permissionHelper.pause();
                        HaUtil.showDialog(HaSplashActivity.this, "필수 권한 거부 시 앱을 이용하실 수 없습니다").setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                finish();
                            }
                        });
                        return;
                    }

                    // Only the callback for the last index goes on; for a three-item list, indexes
                    // 0 and 1 return here and index 2 continues.
                    if(index+1 < permissions.size()) {
                        return;
                    }

                    // 전부 다 체크 한 다음 수행
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            PreferenceUtil.with(HaSplashActivity.this).put(PreferenceUtil.PREF_FIRST,false);
                            next();
                        }
                    }, 1000);
                }
            }).checkPermission();
    }
    private final void doInSplash() {
        HaUtil.parallelExecuteAsyncTask(new AsyncTask<Object, Void, Bundle>() {
            @Override
            protected Bundle doInBackground(Object... params) {
                HaUtil.getGooglePlayVersion(HaSplashActivity.this);
                return new HaServer(HaSplashActivity.this).checkUpdate();
            }

            @Override
            protected void onPostExecute(Bundle result) {
                // A dialog event counts as a decline only when it is CANCEL, and a confirm event
                // counts as a decline for any answer except YES; the completed callback starts the
                // intro work unless it reports a total of 1.
                ResponseHelper.with(HaSplashActivity.this).dialogEvent(new ResponseHelper.OnDialogEventListener() {
                    @Override
                    public boolean onDialogEvent(Context activity, DialogInterface dialog, ResponseHelper.OnDialogEventListener.DialogEvent e, int status, Bundle result) {
                        goUpdate(result, e == ResponseHelper.OnDialogEventListener.DialogEvent.CANCEL);
                        return true;
                    }
                }).confirmEvent(new ResponseHelper.OnConfirmEventListener() {
                    @Override
                    public boolean onConfirmEvent(Context activity, DialogInterface dialog, ResponseHelper.OnConfirmEventListener.ConfirmEvent e, int status, Bundle result) {
                        goUpdate(result, e != ResponseHelper.OnConfirmEventListener.ConfirmEvent.YES);
                        return true;
                    }
                }).completed(new ResponseHelper.OnCompletedListener() {
                    @Override
                    public void onCompleted(Context activity, int total, int progress, Bundle result) {
                        if(total == 1) return;
                        doInSplashProc();
                    }
                }).execute(result);
            }
        });
    }
    private void goUpdate(Bundle result, boolean isDialog) {
        // The reply's result 2 (an offered update) with a dismissed confirm continues the splash.
        // Every other case opens the url if present and closes.
        if("2".equals(result.getString("result")) && isDialog) {
            doInSplashProc();
            return;
        }
        String url = result.getString("url");
        if(!TextUtils.isEmpty(url)) {
            HaUtil.open(HaSplashActivity.this, url);
        }
        finish(false);
    }
    /** 기본적으로 HA 정책을 처리한 후 하는 동작 처리 */
    private void doInSplashProc() {
        HaUtil.parallelExecuteAsyncTask(new AsyncTask<Object, Void, Bundle>(){
            @Override
            protected Bundle doInBackground(Object... params) {
                return HaSplashActivity.this.doInBackground();
            }

            @Override
            protected void onPostExecute(final Bundle result) {
                super.onPostExecute(result);

                // With the default 2000 ms, work done 1200 ms after onCreate waits 800 ms more;
                // work done at 2300 ms gives -300, which is clamped to 0.
                long remainTime = introTime-(System.currentTimeMillis()-onCreateTime);
                remainTime = remainTime < 0 ? 0 : remainTime;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // If the activity can no longer act after the delay, it only finishes.
                        if(!HaUtil.canPostExecute(HaSplashActivity.this)) {
                            finish();
                            return;
                        }
                        // When the subclass returns true, next() is not called from this path, so
                        // the splash leaves only if the subclass calls next() or finishes it
                        // itself.
                        if(HaSplashActivity.this.onPostExecute(result)) {
                            return;
                        }
                        next();
                    }
                }, remainTime);
            }
        });
    }
    /** 권한 체크 다이얼로그를 설정하세요. */
    protected Dialog getPermissionDialog() {
        return null;
    }
    /** 권한 체크 새로 하려면 여기에 추가하세요 */
    protected ArrayList<String> getRequiredPermissions() {
        return null;
    }
    /** 권한 체크 새로 하려면 여기에 추가하세요 */
    protected ArrayList<String> getOptionalPermissions() {
        return null;
    }
    protected void onPreCreate(boolean skipSplash) { }
    protected void onPostCreate() { }
    protected abstract int getLayoutResId();
    protected abstract Class getMainActivityClass();

    protected Bundle doInBackground() { return null; }
    /**
     * 인트로 실행 후 액션.
     * @return false: 기본 액션, true: 사용자가 직접 액션 추가
     */
    protected boolean onPostExecute(Bundle result) { return false; }

    /**
     * Used when the static flag is set: goes to the main activity with no fade, without touching
     * isReady or the EE wait.
     */
    protected final void skip() {
        HaLog.d("skip SplashActivity");
        HaLog.d("data : "+getIntent().getData());
        finishIntro(getMainActivityClass(), false);
    }

    /** 인트로 실행 후 다음 액션 */
    protected final void next() {
        next(getMainActivityClass());
    }
    /** 인트로 실행 후 다음 액션 */
    protected final void next(Class mainActivityClass) {
        HaLog.d();
        // The first call only marks readiness; if permissions finish first, their next() sets
        // isReady and the intro path's later next() proceeds, or the other way round.
        if(!isReady)  {
            HaLog.e("is not ready");
            isReady = true;
            return;
        }
        // While EE is waiting the call is parked; when waiting ends, the EE callback in onCreate
        // calls next() with getMainActivityClass(), not with the class given here.
        if(isWait) {
            isPending = true;
            return;
        }
        HaLog.i("is ready");
        finishIntro(mainActivityClass, true);
    }
    private final void finishIntro(Class mainActivityClass, boolean isFinishAnimation) {
        if(!HaUtil.canPostExecute(this)) {
            finish();
            return;
        }

        if(mainActivityClass != null) {
            // The static flag is set before the start, so any later creation of this splash in the
            // process skips straight through.
            skipSplash = true;
            HaUtil.startActivity(this, mainActivityClass, getIntent());
        }

        finish(isFinishAnimation);
    }

    /**
     * Static minimum shared by all instances; doInSplashProc reads it when it computes its delay.
     */
    private static long introTime = 2000;
    public static final void setMinIntroTime(long sTime) {
        introTime = sTime;
    }
    /**
     * Stores the fade choice before finishing, because the final finish() reads the field.
     */
    protected final void finish(boolean isFinishAnimation) {
        this.isFinishAnimation = isFinishAnimation;
        finish();
    }

    @Override
    public final void finish() {
        super.finish();
        // Direct finish() calls, such as after a denied required permission, use the value last
        // stored, which is false by default.
        if(isFinishAnimation) {
            // Fade 애니메이션 진행
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes each permission result to PermissionHelper's static handler after the platform's
        // own handling.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
