/*
 * Walks an Activity through a list of runtime permissions one at a time, keeping all progress in
 * static fields, so only one sequence runs at once and each new helper resets it.
 * checkPermission(index) reports the entry to onPre. It then either treats a granted permission as
 * an immediate granted result or asks the system, using the index as the request code.
 * onRequestPermissionsResult reports to onPost and moves to the next index, while pause and resume
 * stop and continue that chain at sCurrentIndex. Static helpers also check manifest-requested
 * permissions and the draw-over-other-apps permission.
 */
package com.ha.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.ArrayList;

public class PermissionHelper {

    /**
     * Alert types for checkOverlayPermission.
     */
    public static final int ALERT_NO = 0;
    public static final int ALERT_TOAST = 1;
    public static final int ALERT_DIALOG = 2;

    public interface OnCheckedPermissionListener {
        void onCheckedPermission(Activity activity, int index, String permission, boolean granted);
    }

    private static OnCheckedPermissionListener onPre;
    private static OnCheckedPermissionListener onPost;

    private static ArrayList<String> mPermissionList;
    private static Activity sActivity;
    private static boolean sIsPause = false;
    /**
     * Set when onPre has already fired for the current index while paused, so resume does not fire
     * it a second time.
     */
    private static boolean sOnPrePass = false;
    /**
     * Index to continue from; -1 means no check has started, so resume does nothing.
     */
    private static int sCurrentIndex = -1;

    /**
     * Resets every static field, so a sequence started by an earlier helper is abandoned.
     */
    public PermissionHelper(Activity activity) {
        sActivity = activity;
        sIsPause = false;
        sOnPrePass = false;
        sCurrentIndex = -1;
        onPre = null;
        onPost = null;

        if (mPermissionList != null) {
            mPermissionList.clear();
            mPermissionList = null;
        }
    }

    public static PermissionHelper with(Activity activity) {
        return new PermissionHelper(activity);
    }

    public PermissionHelper add(String... permissions) {
        if (mPermissionList == null) {
            mPermissionList = new ArrayList<String>();
        }
        for (String permission : permissions) {
            mPermissionList.add(permission);
        }
        return this;
    }

    public PermissionHelper set(String... permissions) {
        ArrayList<String> list = new ArrayList<String>();
        for (String permission : permissions) {
            list.add(permission);
        }
        return set(list);
    }

    /**
     * Stores the given list itself, so later changes the caller makes to it are seen by the walk.
     */
    public PermissionHelper set(ArrayList<String> permissions) {
        mPermissionList = permissions;
        return this;
    }

    public void pause() {
        sIsPause = true;
    }

    /**
     * Re-checks the current index. If a result arrived while paused, sCurrentIndex already points
     * at the next entry, so the walk continues there.
     */
    public void resume() {
        sIsPause = false;
        if (sCurrentIndex < 0) {
            return;
        }
        checkPermission(sCurrentIndex);
    }

    public PermissionHelper onPre(OnCheckedPermissionListener listener) {
        onPre = listener;
        return this;
    }

    public PermissionHelper onPost(OnCheckedPermissionListener listener) {
        onPost = listener;
        return this;
    }

    public void checkPermission() {
        checkPermission(0);
    }

    private static void checkPermission(int index) {
        // 액티비티가 결과를 받을 수 없는 상태면 진행하지 않는다.
        if (!HaUtil.canPostExecute(sActivity)) {
            return;
        }

        // With no list the check ends here without any callback.
        if (mPermissionList == null || mPermissionList.size() < 1) {
            try {
                new IllegalStateException("PermissionHelperDataList가 없습니다. set 메소드를 통해 설정해주세요.");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

        if (index >= mPermissionList.size()) {
            return;
        }

        sCurrentIndex = index;

        String permission = mPermissionList.get(index);
        boolean isGranted = isGranted(sActivity, permission);

        if (!sOnPrePass && onPre != null) {
            onPre.onCheckedPermission(sActivity, index, permission, isGranted);
        }

        // While paused, onPre still fires but no request is made.
        if (sIsPause) {
            sOnPrePass = true;
            return;
        } else {
            sOnPrePass = false;
        }

        // A granted permission skips the system dialog and feeds a granted result straight into
        // onRequestPermissionsResult, so consecutive granted entries are handled recursively
        // within one call. Otherwise the walk continues only if the Activity forwards its result
        // to the static onRequestPermissionsResult with the same request code.
        if (isGranted) {
            onRequestPermissionsResult(index, null, new int[]{PackageManager.PERMISSION_GRANTED});
        } else {
            ActivityCompat.requestPermissions(sActivity, new String[]{permission}, index);
        }
    }

    /**
     * The request code is the list index. The grant flag comes only from the first entry of
     * grantResults; null or empty results count as denied.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (mPermissionList == null || mPermissionList.size() < 1) {
            return;
        }

        String permission = mPermissionList.get(requestCode);
        if (onPost != null) {
            onPost.onCheckedPermission(sActivity, requestCode, permission,
                    grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }

        // Advances even while paused, so resume picks up the next entry rather than repeating this
        // one.
        int index = requestCode + 1;
        sCurrentIndex = index;

        if (sIsPause) {
            return;
        }

        if (index >= mPermissionList.size()) {
            return;
        }

        checkPermission(index);
    }

    public static boolean isGranted(Context cxt, String permission) {
        return ContextCompat.checkSelfPermission(cxt, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Counts matches between the arguments and the permissions the package requests. With
     * requested {A, B} and arguments (A, C), the count is 1, not 2, so the result is false. With
     * no arguments, 0 equals 0 and the result is true whenever any permission is requested. Any
     * exception from the lookup returns false.
     */
    public static boolean hasPermission(Context cxt, String... permissions) {
        try {
            PackageInfo info = cxt.getPackageManager().getPackageInfo(cxt.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions == null) {
                return false;
            }
            int permissionCount = 0;
            for (String requestedPermission : info.requestedPermissions) {
                for (String permission : permissions) {
                    if (requestedPermission.equals(permission)) {
                        permissionCount++;
                    }
                }
            }
            if (permissionCount == permissions.length) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public static boolean checkOverlayPermission(final Context cxt) {
        return checkOverlayPermission(cxt, ALERT_NO);
    }

    public static boolean checkOverlayPermission(final Context cxt, int alertType) {
        return checkOverlayPermission(cxt, alertType, null);
    }

    /**
     * Returns true when granted. Otherwise it alerts by alertType, opens the settings screen and
     * returns false at once, so the caller has to check again later.
     */
    public static boolean checkOverlayPermission(final Context cxt, int alertType, String message) {
        if (!isOverlayPermissionGranted(cxt)) {
            // An empty message gets a default only when an alert will be shown.
            if (TextUtils.isEmpty(message)) {
                // 토스트나 다이얼로그인 경우에는 디폴트 메세지가 필요하다.
                if (alertType != ALERT_NO) {
                    message = "'다른 앱 위에 그리기' 권한을 허용해주세요.";
                }
            }

            // The dialog needs an Activity; ALERT_DIALOG with another context falls to the last
            // branch and opens settings with no message. The dialog opens settings only once it is
            // dismissed.
            if (alertType == ALERT_DIALOG && cxt instanceof Activity) {
                HaUtil.showDialog((Activity) cxt, message).setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        openOverlayPermissionSetting(cxt);
                    }
                });
            } else if (alertType == ALERT_TOAST) {
                // The toast and the settings screen appear together.
                Toast.makeText(cxt, message, Toast.LENGTH_SHORT).show();
                openOverlayPermissionSetting(cxt);
            } else {
                openOverlayPermissionSetting(cxt);
            }

            return false;
        }
        return true;
    }

    public static void openOverlayPermissionSetting(Context cxt) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        String packageName = cxt.getPackageName();
        Intent myIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + packageName));
        // NEW_TASK lets a non-Activity context start the settings screen.
        myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        cxt.startActivity(myIntent);
    }

    @SuppressLint("NewApi")
    public static boolean isOverlayPermissionGranted(Context cxt) {
        // Settings.canDrawOverlays exists only from API 23 (M), so older versions are reported as
        // granted, and openOverlayPermissionSetting does nothing there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        return Settings.canDrawOverlays(cxt);
    }

}
