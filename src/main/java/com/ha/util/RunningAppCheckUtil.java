/*
 * Finds which of a caller-supplied set of package names is in the foreground, trying several
 * sources in turn and stopping at the first match. Below API 21 it reads the top activity of the
 * running tasks. From API 21 it checks visible or foreground processes, then usage stats used
 * within the last few seconds. After that it tries a /proc scan, then the activity records of the
 * calling process, then WindowChangeDetectingService. It also opens the usage-access settings
 * screen and checks the usage-stats app-op, which the usage-stats source relies on.
 */
package com.ha.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.ha.service.WindowChangeDetectingService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class RunningAppCheckUtil {
    /**
     * Held for the object's lifetime; getRunningPackageName returns "" at once when it is null.
     */
    private Context context;

    public RunningAppCheckUtil(Context context) {
        this.context = context;
    }

    protected Context getContext() {
        return context;
    }

    /**
     * Exact, case-sensitive match; a null or empty text returns false without scanning, while a
     * null list would throw.
     */
    private boolean inArrayList(ArrayList<String> packageNameList, String text) {
        if (TextUtils.isEmpty(text))
            return false;
        boolean result = false;
        for (String packageName : packageNameList) {
            if (text.equals(packageName)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * 해당 app이 실행되고 있는지
     */
    public boolean isRunning(String pageName) {
        // A null or empty name returns false; otherwise the name is wrapped in a one-element list
        // so both overloads share one lookup.
        if (TextUtils.isEmpty(pageName))
            return false;
        ArrayList<String> packageNameList = new ArrayList<>();
        packageNameList.add(pageName);
        return isRunning(packageNameList);
    }

    public boolean isRunning(ArrayList<String> packageNameList) {
        String packageName = getRunningPackageName(packageNameList);
        // True exactly when getRunningPackageName found a listed name, since it returns "" on
        // every miss.
        return !TextUtils.isEmpty(packageName);
    }

    /**
     * 실행되고 있는 패키지 네임 가져오기
     */
    public String getRunningPackageName(ArrayList<String> packageNameList) {
        // Returns the first listed name that one of the sources reports, or "" when none do; each
        // later source runs only while the result is still empty.
        if (context == null) {
            return "";
        }
        if (packageNameList == null || packageNameList.size() == 0) {
            return "";
        }
        String packageName = "";
        // 안드로이드 4.x (android 5이하에서 사용합니다.)
        if (Build.VERSION.SDK_INT < 21) {
            // 현재 기기에서 실행중인 최상위 액티비티(포그라운드)의 패키지정보를 가져옴
            ActivityManager am = (ActivityManager) context.getSystemService(Activity.ACTIVITY_SERVICE);
            // Tasks come most recent first; the loop stops at the first task with a top activity
            // whether or not it matched, so only that one task is judged.
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(Integer.MAX_VALUE);
            for (ActivityManager.RunningTaskInfo task : tasks) {
                if (task.topActivity != null) {
                    if (inArrayList(packageNameList, task.topActivity.getPackageName())) {
                        packageName = task.topActivity.getPackageName();
                    }
                    break;
                }
            }
        } else { // 안드로이드 5.x

            // Running App
            ActivityManager am = (ActivityManager) context.getSystemService(Activity.ACTIVITY_SERVICE);
            // The process name is compared exactly, so a process whose name is not exactly a
            // listed package name does not count.
            if (am != null) {
                List<ActivityManager.RunningAppProcessInfo> taskInfoList = am.getRunningAppProcesses();
                if (taskInfoList != null) {
                    for (ActivityManager.RunningAppProcessInfo taskInfo : taskInfoList) {
                        if (taskInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE
                            || taskInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                            if (inArrayList(packageNameList, taskInfo.processName)) {
                                packageName = taskInfo.processName;
                                break;
                            }
                        }
                    }
                }
            }

            // Recent App
            if (TextUtils.isEmpty(packageName)) {
                UsageStatsManager mUsageStatsManager = (UsageStatsManager)context.getSystemService(Context.USAGE_STATS_SERVICE);
                long currentTime = System.currentTimeMillis();
                // The query window is the last 60 000 ms (1000 × 60).
                long beforeTime = currentTime - 1000 * 60;
                if(mUsageStatsManager != null){
                    List<UsageStats> statsList = mUsageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, beforeTime, currentTime);
                    if (statsList != null) {
                        for (UsageStats usageStats : statsList) {
                            // An entry counts only if it was last used under 3000 ms before now;
                            // the clock is read again for each entry.
                            if(System.currentTimeMillis() - usageStats.getLastTimeUsed() < 3000) {
                                if (inArrayList(packageNameList, usageStats.getPackageName())) {
                                    packageName = usageStats.getPackageName();
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        if (TextUtils.isEmpty(packageName)) {
            // Falls back to the /proc heuristic; its result must still be one of the listed names.
            String fg = getForegroundApp();
            if (!TextUtils.isEmpty(fg)) {
                if (inArrayList(packageNameList, fg)) {
                    packageName = fg;
                }
            }
        }
        if (TextUtils.isEmpty(packageName)) {
            try {
                // Reflection reaches the ActivityThread of this process, so only activities of the
                // caller's own app can match here.
                Class activityThreadClass = Class.forName("android.app.ActivityThread");
                if (activityThreadClass != null) {
                    Method méthode = activityThreadClass.getMethod("currentActivityThread");
                    Object[] args = {};
                    Object activityThread = méthode.invoke(null, args);
                    if (activityThread != null) {
                        Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
                        if (activitiesField != null) {
                            activitiesField.setAccessible(true);
                            ArrayMap activities = null;
                            // The ArrayMap cast is attempted only from API 19; below that
                            // activities stays null and the loop is skipped.
                            if (android.os.Build.VERSION.SDK_INT >= 19) {
                                activities = (ArrayMap) activitiesField.get(activityThread);
                            }
                            if (activities != null) {
                                for (Object activityRecord : activities.values()) {
                                    Class activityRecordClass = activityRecord.getClass();
                                    if (activityRecordClass == null) {
                                        continue;
                                    }
                                    Field activityField = activityRecordClass.getDeclaredField("activity");
                                    if (activityField == null) {
                                        continue;
                                    }
                                    activityField.setAccessible(true);
                                    Activity activity = (Activity) activityField.get(activityRecord);
                                    String tempPackageName = activity.getPackageName();

                                    Field pausedField = activityRecordClass.getDeclaredField("paused");
                                    if (pausedField == null) {
                                        continue;
                                    }
                                    pausedField.setAccessible(true);
                                    boolean paused = pausedField.getBoolean(activityRecord);
                                    // A record whose paused flag is false counts as focused; the
                                    // first listed one ends the loop.
                                    if (!paused) {// for. focused
                                        if (inArrayList(packageNameList, tempPackageName)) {
                                            packageName = tempPackageName;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (ClassNotFoundException e) {

            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }
        if(TextUtils.isEmpty(packageName)){
            // Last source, consulted only when the service reports itself activated; a null name
            // becomes "", which inArrayList rejects.
            if(WindowChangeDetectingService.isActivated(context)){
                String windowChildPackageName = WindowChangeDetectingService.getRunningPackageName();
                if(windowChildPackageName == null)
                    windowChildPackageName = "";
                if(inArrayList(packageNameList, windowChildPackageName)){
                    packageName = windowChildPackageName;
                }
            }
        }
        return packageName;
    }

    /**
     * The first application uid and the uid span reserved per user, as in the Android uid layout.
     */
    private static final int AID_APP = 10000;
    private static final int AID_USER = 100000;

    /**
     * Picks, among the numeric /proc entries, a process that passes every cgroup, uid and oom
     * filter and has the lowest oom_score, and returns its cleaned cmdline or "".
     */
    private static String getForegroundApp() {
        File[] files = new File("/proc").listFiles();
        if (files == null) {
            return "";
        }
        int lowestOomScore = Integer.MAX_VALUE;
        String foregroundApp = null;
        for (File file : files) {
            if (!file.isDirectory()) {
                continue;
            }
            int pid;
            try {
                // Non-numeric entries such as /proc/self throw NumberFormatException and are
                // skipped.
                pid = file.getName() != null ? Integer.parseInt(file.getName()) : -999;
                if (pid == -999) {
                    return "";
                }
            } catch (NumberFormatException e) {
                continue;
            }
            try {
                String cgroup = read(String.format("/proc/%d/cgroup", pid));
                String[] lines = cgroup.split("\n");
                // Only cgroup text that splits into exactly two lines goes on: the first is read
                // as the cpu group, the second as cpuacct.
                if (lines.length != 2) {
                    continue;
                }
                String cpuSubsystem = lines[0];
                String cpuaccctSubsystem = lines[1];

                if (!cpuaccctSubsystem.endsWith(Integer.toString(pid))) {
                    continue;
                }
                // A cpu group ending in bg_non_interactive marks a background process, so it is
                // skipped.
                if (cpuSubsystem.endsWith("bg_non_interactive")) {
                    continue;
                }
                String cmdline = read(String.format("/proc/%d/cmdline", pid));
                if (cmdline.contains("com.android.systemui")) {
                    continue;
                }
                // Example: a cpuacct line "3:cpuacct:/uid_10057/pid_1234" gives
                // "/uid_10057/pid_1234", then "uid_10057", then uid 10057.
                int uid = Integer.parseInt(cpuaccctSubsystem.split(":")[2].split("/")[1].replace("uid_", ""));
                // Uids 1000 through 1038 are system uids and are skipped.
                if (uid >= 1000 && uid <= 1038) {
                    continue;
                }
                // Strips the per-user offset: uid 1010057 gives 1000057, and repeated subtraction
                // of 100000 leaves app id 57; uids below 10000 go negative and are skipped.
                int appId = uid - AID_APP;
                while (appId > AID_USER) {
                    appId -= AID_USER;
                }
                if (appId < 0) {
                    continue;
                }
                File oomScoreAdj = new File(String.format("/proc/%d/oom_score_adj", pid));
                // When oom_score_adj is readable, only a value of 0 goes on to the oom_score
                // comparison.
                if (oomScoreAdj.canRead()) {
                    int oomAdj = Integer.parseInt(read(oomScoreAdj.getAbsolutePath()));
                    if (oomAdj != 0) {
                        continue;
                    }
                }
                int oomscore = Integer.parseInt(read(String.format("/proc/%d/oom_score", pid)));
                if (oomscore < lowestOomScore) {
                    lowestOomScore = oomscore;
                    foregroundApp = cmdline;
                }
            } catch (IOException e) {
            } catch (NumberFormatException e) {
            }
        }
        if (foregroundApp != null) {
            // Drops every character outside the bracketed set, including the NUL bytes that
            // separate cmdline arguments.
            return foregroundApp.replaceAll("[^a-z^0-9^A-Z^.^-^_]", "");
        }
        return "";
    }

    /**
     * Returns the whole file as one string with all line breaks, separator characters and spaces
     * removed.
     */
    private static String read(String path) throws IOException {
        StringBuilder output = new StringBuilder();
        BufferedReader reader = new BufferedReader(new FileReader(path));
        output.append(reader.readLine());
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            output.append('\n').append(line);
        }
        reader.close();
        return output.toString().replaceAll("(\\r|\\n|\\r\\n)+", "").replaceAll("\\p{Z}", "").trim().replace(" ", "");
    }

    /**
     * 설정 화면으로 이동합니다.
     */
    public boolean showUsageAccessSetting() {
        Intent intent = new Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS);
        // NEW_TASK lets this start from a non-Activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            // Reports false when no activity on the device handles the usage-access settings
            // action.
            return false;
        }
    }

    @SuppressLint("NewApi")
    public boolean checkUsageAccessPermission() {
        // Below API 21 the running-tasks path needs no usage access, so access is reported as
        // granted.
        if (android.os.Build.VERSION.SDK_INT < 21) { //version 안드로이드 스마트폰 버전, 21 L
            return true;
        }

        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // "android:get_usage_stats" is the app-op string for usage stats; any mode other than
        // MODE_ALLOWED, MODE_DEFAULT included, counts as not granted.
        int mode = appOps.checkOpNoThrow("android:get_usage_stats", android.os.Process.myUid(), context.getPackageName());
        boolean granted = mode == AppOpsManager.MODE_ALLOWED;

        if (!granted)
            return false;
        else
            return true;
    }

}
