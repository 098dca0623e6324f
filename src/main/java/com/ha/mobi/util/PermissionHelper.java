/*
 * Walks a list of Android runtime permission names one at a time. For each name it calls an
 * optional pre-check listener, asks the system for the permission only when it is not already
 * granted, then reports the outcome to a post-check listener and moves to the next index. All
 * state sits in static fields, so every instance shares one activity, list, listener pair and
 * position. The host activity must forward its permission result to the static
 * onRequestPermissionsResult, because that call is what advances the walk.
 */
package com.ha.mobi.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

/**
 * Permission 체크를 알아서 해결해주는 Class 입니다.
 */
public class PermissionHelper {

    private static OnCheckedPermissionListener onPre;
    private static OnCheckedPermissionListener onPost;
    private static ArrayList<String> mPermissionList;
    private static Activity sActivity;
    /**
     * Set when a check is halted by pause, so that resuming the same index does not call the
     * pre-check listener a second time.
     */
    private static boolean sOnPrePass;
    private static boolean sIsPause = false;
    /**
     * Index that resume re-enters. It is set to the index being checked, then to the next index
     * once a result arrives.
     */
    private static int sCurrentIndex = -1;

    public PermissionHelper(Activity activity) {
        sActivity = activity;
    }

    public PermissionHelper set(ArrayList<String> permissionList) {
        mPermissionList = permissionList;
        return this;
    }

    public void pause() {
        sIsPause = true;
    }

    public void resume() {
        sIsPause = false;
        // If pause was called from inside the pre-check listener, this re-checks the same index
        // without repeating its pre-check.
        checkPermission(sCurrentIndex);
    }

    public PermissionHelper onPre(OnCheckedPermissionListener onPreCheckedPermission) {
        onPre = onPreCheckedPermission;
        return this;
    }

    public PermissionHelper onPost(OnCheckedPermissionListener onPostCheckedPermission) {
        onPost = onPostCheckedPermission;
        return this;
    }

    public void checkPermission() {
        sIsPause = false;
        checkPermission(0);
    }

    private static void checkPermission(int index) {

        if(MobiUtil.canPostExecute(sActivity)) {
            // An unset or empty list only prints a stack trace. The exception is caught at once,
            // so callers see no error and no listener runs.
            if (mPermissionList == null || mPermissionList.size() < 1) {
                try {
                    throw new IllegalStateException("PermissionHelperDataList가 없습니다. set 메소드를 통해 설정해주세요.");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (index < mPermissionList.size()) {
                sCurrentIndex = index;
                String permissionName = mPermissionList.get(index);

                boolean isGranted = isGranted(sActivity, permissionName);

                if (!sOnPrePass && onPre != null) {
                    onPre.onCheckedPermission(sActivity, index, permissionName, isGranted);
                }

                // A pause requested inside onPre takes effect here, before any request is sent.
                if (sIsPause) {
                    sOnPrePass = true;
                } else {
                    sOnPrePass = false;
                    if (isGranted) {
                        // An already granted permission skips the system dialog. A fresh int[1]
                        // holds 0, which equals PERMISSION_GRANTED, so it is reported as granted
                        // and the walk goes on synchronously.
                        onRequestPermissionsResult(index, null, new int[1]);
                    } else {
                        // The list index doubles as the request code, which
                        // onRequestPermissionsResult turns back into the permission name.
                        ActivityCompat.requestPermissions(sActivity, new String[]{permissionName}, index);
                    }
                }
            }
        }
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (mPermissionList == null || mPermissionList.size() < 1) {
            return;
        }

        String permissionName = mPermissionList.get(requestCode);
        boolean isGranted = true;

        // An empty result array, as when the request is interrupted, counts as denied.
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            isGranted = false;
        }

        if (onPost != null) onPost.onCheckedPermission(sActivity, requestCode, permissionName, isGranted);

        // 이미 승인된 퍼미션은 checkPermission에서 null permissions와 PERMISSION_GRANTED 값으로 직접 호출된다.
        // 다음 퍼미션이 남아 있으면 이어서 요청한다.

        sCurrentIndex = requestCode + 1;
        // With three permissions, a result for code 1 continues with index 2, and a result for
        // code 2 ends the walk. When paused, sCurrentIndex keeps the next index for resume.
        if (!sIsPause && requestCode + 1 < mPermissionList.size()) {
            checkPermission(requestCode + 1);
        }
    }

    /**
     * 한개의 퍼미션 상태를 조회한다.
     *
     * @param permissionName (String) 알고 싶은 퍼미션 명
     * @return (boolean) 퍼미션 승인 여부
     */
    public static boolean isGranted(final Context context, final String permissionName) {
        return ContextCompat.checkSelfPermission(context, permissionName) == PackageManager.PERMISSION_GRANTED;
    }

    public interface OnCheckedPermissionListener {
        public void onCheckedPermission(final Activity activity, int requestCode, String permissionName, boolean check);
    }
}
