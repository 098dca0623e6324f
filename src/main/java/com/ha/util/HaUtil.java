/*
 * Collects the static helpers the SDK's other classes call for device identifiers, package
 * queries, badges, alarms, clipboard, sharing, downloads, dialogs and AES string encryption. The
 * central path is open(), which offers a URL to a chain of scheme handlers (copy, share, toast,
 * dialog, confirm, notification, finish, webview, run). When none of them claims it,
 * getIntentByUrl turns it into a system Intent. Shared static state is small: the debug flag
 * gating some logs, the one-shot isFirst flag, a cached Play version string, and
 * showingDialogList, which every show* method appends to and dismissAll drains. Persistent values
 * such as the unique id, advertising id, badge count and app-play package live in PreferenceUtil,
 * so they survive restarts.
 */
package com.ha.util;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.StrictMode;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.ha.HungryAppSdk;
import com.ha.R;
import com.ha.activity.HaWebViewActivity;
import com.ha.activity.OpenUrlActivity;
import com.ha.data.ConfirmData;
import com.ha.data.DialogData;
import com.ha.dialog.Confirm;
import com.ha.dialog.HaDialog;
import com.ha.dialog.HaProgressDialog;
import com.ha.dialog.Prompt;
import com.ha.receiver.AppPlayReceiver;
import com.ha.sqlite.InstalledPackageDB;
import com.ha.template.BaseConfirm;
import com.ha.template.BaseDialog;
import com.ha.template.BasePrompt;
import com.ha.webkit.HaWebView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.NetworkInterface;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class HaUtil {
    /**
     * Its UTF-8 bytes, obtained through getKeyBytes, serve as both the AES key and the IV in
     * encrypt and decrypt, so they must be exactly 16 bytes long; any other length makes
     * cipher.init throw, and both methods then return their input unchanged.
     */
    private static final String ENCRYPT_KEY = "YOUR_ENCRYPT_KEY";

    /**
     * One-shot flag consumed by isFirst(): once it is true, the next isFirst() call returns true
     * and resets it, so only that first caller sees true; being public, it can also be set
     * directly from outside.
     */
    public static boolean isFirst;

    /**
     * 디버그 모드
     */
    private static boolean debug = false;

    /**
     * Toggles the private flag that gates the Log output in getGooglePlayVersion, getKeyHash and
     * getIp; HaLog calls elsewhere cannot read this private field.
     */
    public static void debug(boolean isDebug) {
        HaUtil.debug = isDebug;
    }

    /**
     * 배지 카운트를 1추가합니다.
     *
     * @param context
     */
    public final static void addBadgeCount(Context context) {
        // Reads the stored count (0 when never set) and passes count + 1 to setBadgeCount, which
        // persists and broadcasts it; e.g. a stored 4 broadcasts 5. Two concurrent calls can both
        // read 4 and both write 5.
        int curr = PreferenceUtil.with(context).getInt(PreferenceUtil.PREF_BADGE_COUNT, 0);
        setBadgeCount(context, curr + 1);
    }

    public static String getFirstActivityClassName(Context context) {
        String className = null;
        try {
            // getLaunchIntentForPackage returns null when the package has no launcher activity;
            // the resulting NullPointerException is caught, so the method then returns null.
            ComponentName componentName = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).getComponent();
            className = componentName.getClassName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return className;
    }

    /**
     * 배지 카운트를 설정합니다.
     *
     * @param context
     * @param badgeCount
     */
    private static void setBadgeCount(Context context, int badgeCount) {
        final String mPackageName = context.getPackageName();
        String mClassName = getFirstActivityClassName(context);
        // Without a launcher class the broadcast cannot name a target, so the method returns
        // before saving the count too; clearBadgeCount still resets the preference because it
        // writes 0 itself first.
        if (TextUtils.isEmpty(mPackageName) || TextUtils.isEmpty(mClassName))
            return;

        // The receiving launcher reads the package, the activity class name and the count from
        // these three extras; clearBadgeCount sends a count of 0 through the same path.
        Intent mIntent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        mIntent.putExtra("badge_count_package_name", mPackageName);
        mIntent.putExtra("badge_count_class_name", mClassName);
        mIntent.putExtra("badge_count", badgeCount);
        // The preference is written before the broadcast, so the next addBadgeCount reads the new
        // value even when no launcher listens.
        PreferenceUtil.with(context).putInt(PreferenceUtil.PREF_BADGE_COUNT, badgeCount);
        context.sendBroadcast(mIntent);
    }

    /**
     * 배지 카운트를 삭제합니다.
     *
     * @param context
     */
    public final static void clearBadgeCount(Context context) {
        // Written here as well as in setBadgeCount, because setBadgeCount returns early without
        // saving when the launcher class cannot be found.
        PreferenceUtil.with(context).putInt(PreferenceUtil.PREF_BADGE_COUNT, 0);
        setBadgeCount(context, 0);
    }

    /**
     * AlarmManager의 인텐트 타입에 사용될 상수
     */
    public static final int INTENT_TYPE_ACTIVITY = 0;
    /**
     * Values for the type argument of getPendingIntent, isAlarmSet and setAlarm; any value outside
     * these three is treated like INTENT_TYPE_ACTIVITY.
     */
    public static final int INTENT_TYPE_RECEIVER = 1;
    public static final int INTENT_TYPE_SERVICE = 2;

    @Deprecated
    public final static void clearAllIntentExtras(Activity activity) {
        clearIntent(activity);
    }

    /**
     * Strips the launching Intent, so later code in the same activity instance that reads
     * getIntent() does not act on the same extras or data again. Every extra key is removed and
     * the data URI is set to null; an activity without an Intent is left as it is.
     */
    public final static void clearIntent(Activity activity) {
        Intent intent = activity.getIntent();
        if (intent == null) return;

        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // Keys are read from the Bundle returned by getExtras, and each one is removed from
            // the activity's Intent itself.
            for (String key : bundle.keySet()) {
                activity.getIntent().removeExtra(key);
            }
        }

        activity.getIntent().setData(null);
    }

    /**
     * Any exception from the ApplicationInfo lookup, normally NameNotFoundException, is taken to
     * mean the package is not installed; an empty name returns false without a lookup.
     */
    public final static boolean isInstalled(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) return false;
        try {
            context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 앱 설치 여부를 DB에 저장시켜 이전에 설치된적이 있는지 여부를 판단
     *
     * @param context
     * @param packageName
     * @return
     */
    public final static boolean isInstalledOnce(Context context, String packageName) {
        // Unlike isInstalled, the answer comes from InstalledPackageDB rather than PackageManager.
        if (TextUtils.isEmpty(packageName)) return false;
        return InstalledPackageDB.isInstalled(context, packageName);
    }

    public static final String toPackageName(String url) {
        if (TextUtils.isEmpty(url)) return "";
        // Prefers '&id=' over '?id='. indexOf gives -1 when a marker is absent, so start becomes
        // 3, which the < 4 test detects. Example: for 'details?id=com.foo&hl=ko', '&id=' is
        // absent, '?id=' puts start just past it, end is the next '&', and the result is
        // 'com.foo'. With no '&' after the id the rest of the string is taken, and with neither
        // marker the result is ''.
        int start = url.indexOf("&id=") + 4;
        if (start < 4) start = url.indexOf("?id=") + 4;
        if (start < 4) return "";
        int end = url.indexOf("&", start);
        return url.substring(start, end < 0 ? url.length() : end);
    }

    /**
     * AsyncTask를 병렬로 처리
     *
     * @param task
     */
    public final static void parallelExecuteAsyncTask(AsyncTask task) {
        // From API 11, plain execute() runs tasks one at a time on a shared serial executor, so
        // executeOnExecutor with the thread pool lets this task run alongside others; older
        // versions already run execute() on a pool.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Object[]) new Void[0]); // no params: an empty Void[] fits AsyncTask<Void, ..> and AsyncTask<Object, ..> alike
        else
            task.execute();
    }

    public final static void doInBackground(final Runnable action) {
        runInBackground(action);
    }

    public final static void runInBackground(final Runnable action) {
        // Starts a new, unpooled thread for each call; an exception thrown by action is not caught
        // here and ends that thread through its default uncaught handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                action.run();
            }
        }).start();
    }

    /**
     * Cache for getGooglePlayVersion. Only a non-empty response counts as cached, so an empty or
     * failed fetch is retried on the next call; it is not synchronized, so parallel first calls
     * may each fetch.
     */
    private static String GOOGLE_PLAY_VERSION;

    public final static String getGooglePlayVersion(Context context) {
        if (!TextUtils.isEmpty(GOOGLE_PLAY_VERSION)) return GOOGLE_PLAY_VERSION;

        // Sets the calling thread's StrictMode policy to permitAll, so the blocking HTTP request
        // below does not raise a network-on-main-thread violation; the relaxed policy stays on
        // that thread afterwards.
        setStrictMode();
        HttpURLConnection mConnection;
        StringBuffer mResponse = new StringBuffer();
        try {
            URL mUrl = new URL(com.ha.server.HttpManager.resolve("http://m.vendor.example/app_version.php?pkg=" + context.getPackageName()));
            mConnection = (HttpURLConnection) mUrl.openConnection();
            if (mConnection == null) {
                if (HaUtil.debug) Log.e("market", "mConnection == null");
                return null;
            }
            // Only the connect timeout is bounded (3 s); no read timeout is set for the body.
            mConnection.setConnectTimeout(3000);
            mConnection.setUseCaches(false);
            mConnection.setDoOutput(true);

            // A non-200 status leaves mResponse empty, so the method returns '' and nothing
            // effectively cached; exceptions return null instead.
            if (mConnection.getResponseCode() == 200) {
                BufferedReader in = new BufferedReader(new InputStreamReader(mConnection.getInputStream()));
                // Lines are joined without separators, so a multi-line body becomes one string.
                while (true) {
                    String mLine = in.readLine();
                    if (mLine == null) break;
                    mResponse.append(mLine);
                }
                in.close();
            }
            mConnection.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        String mVersion = mResponse.toString();
        if (HaUtil.debug) Log.e("market", "market version : " + mVersion);
        GOOGLE_PLAY_VERSION = mVersion;
        return mVersion;
    }

    /**
     * Returns 0 when PackageManager is missing or the lookup fails; Android resource ids are never
     * 0, so callers can test for it.
     */
    public final static int getAppIconResourceId(Context context) {
        int resourceId = 0;
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null)
            return 0;
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo != null)
                resourceId = applicationInfo.icon;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return resourceId;
    }

    public final static String getAppVersionName(Context context) {
        return getAppVersionName(context, context.getPackageName());
    }

    /**
     * Returns '' for an unknown package, and may return null when the package declares no
     * versionName.
     */
    public final static String getAppVersionName(Context context, String packageName) {
        try {
            PackageInfo i = context.getPackageManager().getPackageInfo(packageName, 0);
            String appVersion = i.versionName;
            return appVersion;
        } catch (PackageManager.NameNotFoundException e) {
            HaLog.e("err NameNotFoundException -> " + e.toString());
            return "";
        }
    }

    public final static int getAppVersion(Context context) {
        return getAppVersion(context, context.getPackageName());
    }

    /**
     * Returns 0 when the package is not installed.
     */
    public final static int getAppVersion(Context context, String packageName) {
        try {
            PackageInfo i = context.getPackageManager().getPackageInfo(packageName, 0);
            return i.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            HaLog.e("err NameNotFoundException -> " + e.toString());
            return 0;
        }
    }

    /**
     * 앱 서명의 key hash
     *
     * @param context
     * @return
     */
    public final static String getKeyHash(Context context) {
        String keyhash = "";

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Each signing certificate is hashed with SHA (SHA-1) and Base64-encoded with flag 0,
            // which is Base64.DEFAULT; with several signatures only the last hash is kept. Returns
            // '' when the package or algorithm lookup fails.
            for (Signature signature : packageInfo.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                keyhash = new String(Base64.encode(md.digest(), 0));
                if (HaUtil.debug) Log.d("Hash key", keyhash);
            }
        } catch (PackageManager.NameNotFoundException e) {
            if (HaUtil.debug) Log.e("name not found", e.toString());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return keyhash;
    }

    /**
     * View overload: checks the view's own context, and returns false for a null view.
     */
    public final static boolean canPostExecute(View view) {
        if (view == null)
            return false;
        return canPostExecute(view.getContext());
    }

    /**
     * Guards UI work done after asynchronous steps. It returns false for null, for a finishing
     * Activity, or, from API 17 where isDestroyed exists, for a destroyed Activity; any
     * non-Activity context counts as usable.
     */
    @SuppressLint("NewApi")
    public final static boolean canPostExecute(Context context) {
        if (context == null) return false;
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing())
                return false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (((Activity) context).isDestroyed())
                    return false;
            }
        }
        return true;
    }

    public final static void sendMail(Context context, String emailAddress, String subject, String message) {
        Intent email = new Intent(Intent.ACTION_SEND);
        email.setType("plain/text");
        email.putExtra(Intent.EXTRA_EMAIL, new String[]{emailAddress});
        email.putExtra(Intent.EXTRA_SUBJECT, subject);
        email.putExtra(Intent.EXTRA_TEXT, message);
        try {
            // The chooser lets the user pick a mail app; when no activity can handle it, a toast
            // is shown instead of the exception propagating.
            context.startActivity(Intent.createChooser(email, "Send Email"));
        } catch (android.content.ActivityNotFoundException e) {
            Toast.makeText(context, "메일 앱이 설치되어 있지 않습니다.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns '' without READ_PHONE_STATE. A number starting with '+82' has that prefix rewritten
     * to '0', e.g. '+821012345678' becomes '01012345678'; the result may be null or empty when the
     * SIM exposes no number.
     */
    public final static String getPhoneNumber(Context context) {
        if (!PermissionHelper.isGranted(context, Manifest.permission.READ_PHONE_STATE)) {
            return "";
        }
        TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String result = tManager.getLine1Number();
        if (!TextUtils.isEmpty(result) && result.startsWith("+82")) {
            result = result.replace("+82", "0");
        }
        return result;
    }

    /**
     * Returns '' without READ_PHONE_STATE; otherwise it returns whatever getDeviceId gives, which
     * can be null.
     */
    public final static String getIMEI(Context context) {
        if (!PermissionHelper.isGranted(context, Manifest.permission.READ_PHONE_STATE)) {
            return "";
        }
        TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String val = tManager.getDeviceId();
        return val;
    }

    /**
     * Returns '' without ACCESS_WIFI_STATE. WifiInfo is tried first; when that is empty or throws,
     * the network interfaces are scanned instead.
     */
    public final static String getMACAddress(Context context) {
        if (!PermissionHelper.isGranted(context, Manifest.permission.ACCESS_WIFI_STATE))
            return "";

        String macAddress = "";
        try {
            WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = manager.getConnectionInfo();
            macAddress = info.getMacAddress();
        } catch (Exception e) {}

        if (!TextUtils.isEmpty(macAddress))
            return macAddress;

        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                // Only an interface named eth0 (any case) is used; when none exists the loop ends
                // and '' is returned.
                if (!intf.getName().equalsIgnoreCase("eth0")) continue;

                byte[] mac = intf.getHardwareAddress();
                if (mac == null) return "";

                // Each byte becomes two upper-case hex digits plus ':', and Formatter prints a
                // negative byte as unsigned. E.g. bytes {0x00, 0x1A, 0xAB} give '00:1A:AB:', and
                // the trailing colon is then deleted.
                StringBuilder buf = new StringBuilder();
                for (int idx = 0; idx < mac.length; idx++)
                    buf.append(String.format("%02X:", mac[idx]));
                if (buf.length() > 0) buf.deleteCharAt(buf.length() - 1);
                return buf.toString().replace("\n", "").replace("\r", "").replaceAll("\\r", "").replaceAll("\\n", "").replace(System.getProperty("line.separator"), "").replaceAll("\\r|\\n", "").replaceAll("\\r\\n|\\r|\\n", "").trim();
            }
        } catch (Exception ex) { }
        return "";
    }

    /**
     * 단말기 이름
     *
     * @return
     */
    public final static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The comparison is case-sensitive. When the model already begins with the manufacturer,
        // only the model is used so the name is not repeated: manufacturer 'abc' with model 'abc
        // x1' gives 'Abc X1', while model 'Z9' gives 'Abc Z9'.
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Upper-cases the first letter at the start and after each whitespace character, and leaves
     * other letters unchanged. capitalizeNext is cleared only by a letter, so digits or symbols
     * before a word keep it armed: 'x 1st-gen' becomes 'X 1St-gen'.
     */
    private static String capitalize(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] arr = s.toCharArray();
        boolean capitalizeNext = true;
        String phrase = "";
        for (char c : arr) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase += Character.toUpperCase(c);
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase += c;
        }
        return phrase;
    }

    /**
     * 기기 고유 아이디를 생성하여 저장하고 반환합니다.
     */
    public final static String getUniqueId(Context context) {
        // A stored id is returned at once, so the sources below are consulted only on the first
        // call or after the preference is cleared; the id stays stable as long as the preference
        // survives.
        PreferenceUtil pu = PreferenceUtil.with(context);
        String pref = pu.get(PreferenceUtil.PREF_UNIQUE_ID);
        if (!TextUtils.isEmpty(pref)) return pref;


        // First source: ANDROID_ID, turned into a name-based (MD5, version 3) UUID, so the stored
        // value is the UUID and not the raw id.
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        UUID uuid = null;
        if (!TextUtils.isEmpty(androidId)) {
            try {
                // One specific ANDROID_ID value is excluded; a device reporting it falls through
                // to the IMEI and Build-based sources.
                if (!"9774d56d682e549c".equals(androidId)) {
                    uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
                }
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is a charset every Java platform must support, so this branch is not
                // expected to run.
                throw new RuntimeException(e);
            }
        }

        if (uuid != null && !TextUtils.isEmpty(uuid.toString())) {
            pu.put(PreferenceUtil.PREF_UNIQUE_ID, uuid.toString());
            return uuid.toString();
        }

        String imei = "";
        // Second source: the IMEI, hashed the same way; a missing permission or a null id leaves
        // uuid null, so the code moves on to the last source.
        if (PermissionHelper.isGranted(context, Manifest.permission.READ_PHONE_STATE)) {
            imei = getIMEI(context);
        }
        if (!TextUtils.isEmpty(imei)) {
            try {
                uuid = UUID.nameUUIDFromBytes(imei.getBytes("utf8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        if (uuid != null && !TextUtils.isEmpty(uuid.toString())) {
            pu.put(PreferenceUtil.PREF_UNIQUE_ID, uuid.toString());
            return uuid.toString();
        }

        // Last source: '35' followed by one digit per Build field, each being that field's length
        // modulo 10; e.g. a 13-character BOARD contributes '3'. The twelve fields give a
        // 14-character string, whose hashCode becomes the high half of the UUID.
        String m_szDevIDShort = "35" +
                (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) +
                (Build.DEVICE.length() % 10) + (Build.DISPLAY.length() % 10) +
                (Build.HOST.length() % 10) + (Build.ID.length() % 10) +
                (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10) +
                (Build.PRODUCT.length() % 10) + (Build.TAGS.length() % 10) +
                (Build.TYPE.length() % 10) + (Build.USER.length() % 10) + "";

        String serial = "jhbadlyme";

        try {
            // Build.SERIAL is read by reflection; if the field is missing or access fails, the
            // fixed default string above is kept.
            serial = android.os.Build.class.getField("SERIAL").get(null).toString();
        } catch (Exception e) {
        }

        // Both hashCodes are ints widened to long, so each half of the UUID holds a 32-bit value
        // sign-extended to 64 bits; e.g. a negative hash fills its upper 32 bits with ones.
        UUID deviceUuid = new UUID(
                m_szDevIDShort.hashCode(), serial.hashCode()
        );

        pu.put(PreferenceUtil.PREF_UNIQUE_ID, deviceUuid.toString());
        return deviceUuid.toString();
    }

    public final static Context applyAndroidTheme(Context context) {
        return applyAndroidTheme(context, true);
    }

    /**
     * Wraps the context in the newest stock theme the API level offers: DeviceDefault from API 14,
     * Holo from API 11, and the classic theme otherwise, each in its light or dark form according
     * to isLight; the one-argument overload picks light.
     */
    public final static Context applyAndroidTheme(Context context, boolean isLight) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            if (isLight)
                return new ContextThemeWrapper(context, android.R.style.Theme_DeviceDefault_Light);
            else
                return new ContextThemeWrapper(context, android.R.style.Theme_DeviceDefault);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            if (isLight)
                return new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light);
            else
                return new ContextThemeWrapper(context, android.R.style.Theme_Holo);
        if (isLight) return new ContextThemeWrapper(context, android.R.style.Theme_Light);
        else return new ContextThemeWrapper(context, android.R.style.Theme);
    }

    public static final boolean isNetworkConnected(Context context) {
        if (!PermissionHelper
                .isGranted(context, Manifest.permission.ACCESS_NETWORK_STATE)) {
            // 네트워크 접근 퍼미션이 없어서 체크할 수 없다면 연결 가능하다고 가정
            return true;
        }

        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Any active NetworkInfo counts as connected; its isConnected state is not checked, so a
        // network that is still connecting also yields true.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * From API 16 it reports isKeyguardSecure, meaning a PIN, pattern or password is set; before
     * that it reports inKeyguardRestrictedInputMode, meaning the keyguard is currently shown. It
     * returns false when no KeyguardManager exists.
     */
    @SuppressLint("NewApi")
    public static final boolean isStandardKeyguardState(Context context) {
        boolean isKeyguardSecure = false;

        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        if (keyguardManager != null) {
            if (Build.VERSION.SDK_INT >= 16) {
                isKeyguardSecure = keyguardManager.isKeyguardSecure();
            } else {
                isKeyguardSecure = keyguardManager.inKeyguardRestrictedInputMode();
            }
        }

        return isKeyguardSecure;
    }

    @SuppressWarnings("deprecation")
    @Deprecated
    public final static void copyText(Context context, String text) {
        copy(context, text);
    }

    @SuppressWarnings("deprecation")
    public final static void copy(Context context, String text) {
        // From API 11 the text is set as ClipData labelled 'Copy'; older versions use the plain
        // setText call. Both paths end with a confirmation toast, so the method must run on a
        // thread with a Looper.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Copy", text);
            clipboard.setPrimaryClip(clip);
        } else {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text);
        }
        Toast.makeText(context, context.getResources().getString(R.string.text_copy), Toast.LENGTH_SHORT).show();
    }

    public final static void runApp(Context context, String packageName) {
        // getLaunchIntentForPackage returns null when the package is missing or has no launcher
        // activity; both cases show the same 'not installed' toast.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            Toast.makeText(context, "해당 앱이 설치되어 있지 않습니다.", Toast.LENGTH_SHORT).show();
            return;
        }
        // NEW_TASK lets a non-Activity context, such as a service or receiver, start the app.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            Toast.makeText(context, "해당 앱이 설치되어 있지 않습니다.", Toast.LENGTH_SHORT).show();
        }
    }

    @SuppressWarnings("deprecation")
    @Deprecated
    public final static void initStrictMode() {
        setStrictMode();
    }

    /**
     * permitAll replaces the whole thread policy, so every StrictMode check on the calling thread
     * is switched off, not only network detection; below API 9, where StrictMode does not exist,
     * nothing happens.
     */
    @SuppressLint("NewApi")
    public final static void setStrictMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
    }

    /**
     * Handles URLs whose scheme is 'toast'. The text is the first non-empty of msg, message or
     * contents, and the length hint is the first non-zero of time, delay or duration. A hint of 1
     * or more picks LENGTH_LONG, otherwise LENGTH_SHORT; e.g. time=3 gives a long toast and no
     * time key gives a short one. It returns false, leaving the URL to the next handler in open,
     * when the scheme or message does not match.
     */
    private final static boolean showToastByUrl(Context context, String url) {
        Uri uri = Uri.parse(url);
        if (uri == null)
            return false;

        UrlScheme scheme = new UrlScheme(uri);
        if (!scheme.getScheme().equals("toast")) {
            return false;
        }

        Bundle bundle = scheme.getQueryBundle();
        if (bundle == null)
            return false;

        String message = bundle.getString("msg");
        if (TextUtils.isEmpty(message))
            message = bundle.getString("message");
        if (TextUtils.isEmpty(message))
            message = bundle.getString("contents");
        if (TextUtils.isEmpty(message))
            return false;

        int time = BundleUtil.getInt(bundle, "time", 0);
        if (time == 0)
            time = BundleUtil.getInt(bundle, "delay", 0);
        if (time == 0)
            time = BundleUtil.getInt(bundle, "duration", 0);

        Toast.makeText(context, message, time >= 1 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();

        return true;
    }

    /**
     * Url을 이용하여 호출할 Intent를 반환합니다.
     *
     * @param context
     * @param url
     * @return
     */
    public static Intent getIntentByUrl(Context context, String url) {
        // Returns null only for an empty URL. Intent URIs are parsed, a few known prefixes get
        // dedicated actions, and everything else becomes an ACTION_VIEW intent.
        if (TextUtils.isEmpty(url)) return null;

        Intent intent = null;
        if (url.startsWith("intent:")) {
            try {
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                // The component and selector from the URL are cleared, so the Intent resolves only
                // through its action, data and package, never through an explicit class named in
                // the URL.
                intent.setComponent(null);
                intent.setSelector(null);
                if (context.getPackageManager().getLaunchIntentForPackage(intent.getPackage()) == null) {
                    String fallback
                            = intent.getStringExtra("browser_fallback_url");
                    if (TextUtils.isEmpty(fallback)) {
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                        marketIntent.setData(Uri.parse("market://details?id=" + intent.getPackage()));
                        intent = marketIntent;
                    } else {
                        intent = getIntentByUrl(context, fallback);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                intent = null;
            }
        }
        if (intent == null) { // is no intent scheme
            // The whole URL is used as the action string, e.g. 'android.settings.WIFI_SETTINGS'.
            if (url.startsWith("android.settings") || url.startsWith("com.android.settings")) { // 설정 관련 페이지
                intent = new Intent(url);
            } else if (url.startsWith("tel:")) {
                // ACTION_DIAL only opens the dialer with the number filled in, so it needs no
                // CALL_PHONE permission.
                intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            } else if (url.startsWith("mailto:") || url.startsWith("sms:")) {
                // ACTION_SENDTO with a mailto: or sms: URI offers only apps that handle that
                // scheme.
                intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
            } else if (url.startsWith("onestore:")) { // 원스토어 처리
                // Looks for three specific store-app packages; if any of them is installed, the
                // URL is parsed as an intent URI with its component and selector cleared, as in
                // the branch above.
                Intent skt = context.getPackageManager().getLaunchIntentForPackage("com.skt.skaf.A000Z00040");
                Intent kt = context.getPackageManager().getLaunchIntentForPackage("com.kt.olleh.storefront");
                Intent lg = context.getPackageManager().getLaunchIntentForPackage("android.lgt.appstore");
                if (skt != null || kt != null || lg != null) {
                    try {
                        intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        intent.setComponent(null);
                        intent.setSelector(null);
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                } else {
                    String fallback = null;
                    // Without a store app, the text after 'product/' is appended to a fixed web
                    // address and resolved recursively, which ends in the ACTION_VIEW branch.
                    int start = url.indexOf("product/") + "product/".length();
                    if (start != -1)
                        fallback = "http://onesto.re/" + url.substring(start);
                    if (!TextUtils.isEmpty(fallback))
                        intent = getIntentByUrl(context, fallback);
                }
            }
            // Generic fallback, also reached when the store URI failed to parse. The browser
            // application_id extra tells a browser to reuse the window tied to this package rather
            // than opening a new one for each link.
            if (intent == null) {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                intent.putExtra("com.android.browser.application_id", context.getPackageName());
            }
        }
        // Starting an activity from a non-Activity context requires NEW_TASK; setFlags replaces
        // all existing flags, including any parsed from an intent: URI.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * Handles 'dialog' URLs: DialogData is built from the query, and data without a message is
     * rejected. OK opens data.link and a cancel opens data.cancelLink, each through open, so those
     * links may themselves be scheme URLs such as confirm or toast.
     */
    public static boolean showDialogByUrl(final Activity context, String url) {
        Uri uri = Uri.parse(url);
        if (uri == null)
            return false;

        UrlScheme scheme = new UrlScheme(uri);
        if (!scheme.getScheme().equals("dialog")) {
            return false;
        }

        Bundle bundle = scheme.getQueryBundle();
        if (bundle == null)
            return false;

        final DialogData data = DialogData.valueOf(context, bundle);
        if (data == null || TextUtils.isEmpty(data.message))
            return false;

        Dialog dialog = showDialog(context, data.message, data.title, data.button, new BaseDialog.OnOkClickListener() {
            @Override
            public void onOkClick(DialogInterface di) {
                if (!TextUtils.isEmpty(data.link))
                    HaUtil.open(context, data.link);
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface di) {
                if (!TextUtils.isEmpty(data.cancelLink))
                    HaUtil.open(context, data.cancelLink);
            }
        });

        return true;
    }

    /**
     * Same pattern for 'confirm' URLs, with three outcomes: yes opens yesLink, no opens noLink,
     * and cancelling the dialog opens cancelLink. An empty link means that outcome opens nothing.
     */
    public static boolean showConfirmByUrl(final Activity context, String url) {
        Uri uri = Uri.parse(url);
        if (uri == null)
            return false;

        UrlScheme scheme = new UrlScheme(uri);
        if (!scheme.getScheme().equals("confirm")) {
            return false;
        }

        Bundle bundle = scheme.getQueryBundle();
        if (bundle == null)
            return false;

        final ConfirmData data = ConfirmData.valueOf(context, bundle);
        if (data == null || TextUtils.isEmpty(data.message))
            return false;

        Dialog dialog = showConfirm(context, data.message, data.title, data.yes, data.no, new BaseConfirm.OnConfirmListener() {
            @Override
            public void onConfirm(DialogInterface di) {
                if (!TextUtils.isEmpty(data.yesLink))
                    HaUtil.open(context, data.yesLink);
            }

            @Override
            public void onCancel(DialogInterface di) {
                if (!TextUtils.isEmpty(data.noLink))
                    HaUtil.open(context, data.noLink);
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface di) {
                if (!TextUtils.isEmpty(data.cancelLink))
                    HaUtil.open(context, data.cancelLink);
            }
        });

        return true;
    }

    /**
     * Handles 'webview' URLs by passing the parsed scheme to HaWebViewActivity.start, whose return
     * value decides whether the URL counts as handled.
     */
    public static boolean showWebViewActivityByUrl(Activity context, String url) {
        Uri uri = Uri.parse(url);
        if (uri == null)
            return false;

        UrlScheme scheme = new UrlScheme(uri);
        if (!scheme.getScheme().equals("webview")) {
            return false;
        }

        return HaWebViewActivity.start(context, scheme);
    }

    /**
     * Handles 'run' URLs. The host is tried first as the package name; without a host, the query
     * keys package_name, package and pkg are tried in that order. runApp shows its own toast when
     * the package cannot be launched, and the URL still counts as handled.
     */
    public static boolean runAppByUrl(Context context, String url) {
        Uri uri = Uri.parse(url);
        if (uri == null)
            return false;

        UrlScheme scheme = new UrlScheme(uri);
        if (!scheme.getScheme().equals("run")) {
            return false;
        }

        String packageName;

        packageName = scheme.getHost();
        if (!TextUtils.isEmpty(packageName)) {
            HaUtil.runApp(context, packageName);
            return true;
        }

        Bundle bundle = scheme.getQueryBundle();
        if (bundle == null)
            return false;

        packageName = bundle.getString("package_name");
        if (TextUtils.isEmpty(packageName))
            packageName = bundle.getString("package");
        if (TextUtils.isEmpty(packageName))
            packageName = bundle.getString("pkg");

        if (TextUtils.isEmpty(packageName))
            return false;

        HaUtil.runApp(context, packageName);

        return true;
    }

    /**
     * Handles 'copy' URLs: the first non-empty of msg, message, contents and text is copied
     * through the deprecated copyText path, which also shows a confirmation toast.
     */
    private static boolean copyTextByUrl(Context context, String url) {
        Uri uri = Uri.parse(url);
        if (uri == null)
            return false;

        UrlScheme scheme = new UrlScheme(uri);
        String schemeName = scheme.getScheme();
        if (TextUtils.isEmpty(schemeName))
            return false;

        if (!schemeName.equals("copy")) {
            return false;
        }

        Bundle bundle = scheme.getQueryBundle();
        if (bundle == null)
            return false;

        String text = bundle.getString("msg");
        if (TextUtils.isEmpty(text))
            text = bundle.getString("message");
        if (TextUtils.isEmpty(text))
            text = bundle.getString("contents");
        if (TextUtils.isEmpty(text))
            text = bundle.getString("text");
        if (TextUtils.isEmpty(text))
            return false;

        copyText(context, text);

        return true;
    }

    /**
     * Handles 'share' URLs: the text comes from msg, message or contents, and the subject from
     * title or subject with '공유' as the default; then the system share chooser opens.
     */
    private static boolean shareTextByUrl(Context context, String url) {
        Uri uri = Uri.parse(url);
        if (uri == null)
            return false;

        UrlScheme scheme = new UrlScheme(uri);
        String schemeName = scheme.getScheme();
        if (TextUtils.isEmpty(schemeName))
            return false;

        if (!schemeName.equals("share")) {
            return false;
        }

        Bundle bundle = scheme.getQueryBundle();
        if (bundle == null)
            return false;

        String text = bundle.getString("msg");
        if (TextUtils.isEmpty(text))
            text = bundle.getString("message");
        if (TextUtils.isEmpty(text))
            text = bundle.getString("contents");
        if (TextUtils.isEmpty(text))
            return false;

        String subject = bundle.getString("title");
        if (TextUtils.isEmpty(subject))
            subject = bundle.getString("subject");
        if (TextUtils.isEmpty(subject))
            subject = "공유";

        share(context, subject, text);

        return true;
    }

    /**
     * Intent를 이용해 Url 페이지를 엽니다.
     *
     * @param context
     * @param url
     */
    public static void open(final Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(context, "링크가 존재하지 않습니다.", Toast.LENGTH_SHORT).show();
            return;
        }

        if (copyTextByUrl(context, url))
            return;
        if (shareTextByUrl(context, url))
            return;
        if (showToastByUrl(context, url))
            return;
        if (context instanceof Activity && showDialogByUrl((Activity) context, url))
            return;
        if (context instanceof Activity && showConfirmByUrl((Activity) context, url))
            return;
        // Notification URLs go to GCMManager, which decides on its own whether it consumes the
        // URL.
        if (GCMManager.with(context).showNotificationByUrl(url))
            return;
        if (context instanceof Activity && url.equals("finish://")) {
            ((Activity) context).finish();
            return;
        }
        if (context instanceof Activity && showWebViewActivityByUrl((Activity) context, url))
            return;
        if (runAppByUrl(context, url))
            return;

        Intent intent = getIntentByUrl(context, url);

        if (intent == null) {
            Toast.makeText(context, "링크가 올바르지 않습니다.", Toast.LENGTH_SHORT).show();
            return;
        }

        // Keyguard flags are added to the caller's window before the launch, so the launch is not
        // held behind a non-secure lock screen; the flags stay on that window afterwards.
        if (context instanceof Activity) {
            ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }

        try {
            // ActivityNotFoundException becomes a toast; any other exception from startActivity
            // reaches the caller.
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(context, "링크를 열 수 있는 앱이 설치되어 있지 않습니다.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 잠금화면에서도 확인 팝업을 띄울 수 있습니다.
     *
     * @param context
     * @param url
     */
    public static void openInLockScreen(Context context, String url) {
        // No scheme dispatch happens here; the URL goes unchanged to OpenUrlActivity.start.
        OpenUrlActivity.start(context, url);
    }

    /**
     * Returns '' for a null context.
     */
    public static String getAppName(Context context) {
        if (context == null) {
            return "";
        }
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        // A localized label resource wins; when labelRes is 0, the manifest's literal label text
        // is used instead.
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
    }

    /**
     * Every dialog created by the show* methods is appended here and stays referenced until
     * dismissAll drains the list, including dialogs the user has already closed. The list is not
     * synchronized.
     */
    private static ArrayList<Dialog> showingDialogList = null;

    private static void addShowingDialog(Dialog dialog) {
        if (showingDialogList == null) {
            showingDialogList = new ArrayList<Dialog>();
        }
        showingDialogList.add(dialog);
    }

    public static Dialog showDialog(Activity activity, String message) {
        return showDialog(activity, message, "");
    }

    public static Dialog showDialog(Activity activity, String message, BaseDialog.OnOkClickListener listener) {
        return showDialog(activity, message, null, null, listener);
    }

    public static Dialog showDialog(Activity activity, String message, String title) {
        return showDialog(activity, message, title, null);
    }

    public static Dialog showDialog(Activity activity, String message, String title, String button) {
        return showDialog(activity, message, title, button, null);
    }

    /**
     * The title defaults to the app name and the button to '확인'. A dialog supplied by
     * HungryAppSdk.config takes precedence and only gets the listener attached; when config
     * returns null, the built-in HaDialog is built instead. The dialog is tracked for dismissAll
     * and already shown when it is returned.
     */
    public static BaseDialog showDialog(Activity activity, String message, String title, String button, BaseDialog.OnOkClickListener listener) {
        if (TextUtils.isEmpty(title))
            title = getAppName(activity);
        if (TextUtils.isEmpty(button))
            button = "확인";
        BaseDialog dialog = HungryAppSdk.config.getDialog(activity, title, message, button);
        if (dialog != null) {
            dialog.setOnOkClickListener(listener);
        } else {
            dialog = new HaDialog(activity, message, title, button, listener);
        }
        addShowingDialog(dialog);
        dialog.show();
        return dialog;
    }

    public static Dialog showConfirm(Activity activity, String message, final BaseConfirm.OnConfirmListener listener) {
        return showConfirm(activity, message, null, listener);
    }

    public static Dialog showConfirm(Activity activity, String message, String title, BaseConfirm.OnConfirmListener listener) {
        return showConfirm(activity, message, title, null, null, listener);
    }

    /**
     * Same selection as showDialog: a BaseConfirm supplied by config wins, otherwise Confirm is
     * built. Empty yes and no labels default to '확인' and '취소'.
     */
    public static BaseConfirm showConfirm(Activity activity, String message, String title, String yes, String no, BaseConfirm.OnConfirmListener listener) {
        if (TextUtils.isEmpty(title))
            title = getAppName(activity);
        if (TextUtils.isEmpty(yes))
            yes = "확인";
        if (TextUtils.isEmpty(no))
            no = "취소";
        BaseConfirm confirm = HungryAppSdk.config.getConfirm(activity, title, message, yes, no);
        if (confirm != null) {
            confirm.setOnConfirmListener(listener);
        } else {
            confirm = new Confirm(activity, message, title, yes, no, listener);
        }
        addShowingDialog(confirm);
        confirm.show();
        return confirm;
    }

    public static Dialog showPrompt(Activity activity, String message, BasePrompt.OnPromptListener listener) {
        return showPrompt(activity, message, null, listener);
    }

    public static Dialog showPrompt(Activity activity, String message, String hint, BasePrompt.OnPromptListener listener) {
        return showPrompt(activity, message, hint, null, listener);
    }

    public static Dialog showPrompt(Activity activity, String message, String hint, String title, BasePrompt.OnPromptListener listener) {
        return showPrompt(activity, message, hint, title, null, null, listener);
    }

    /**
     * Prompt variant with an input hint; its defaults and its config-first choice mirror
     * showConfirm.
     */
    public static Dialog showPrompt(Activity activity, String message, String hint, String title, String yes, String no, BasePrompt.OnPromptListener listener) {
        if (TextUtils.isEmpty(title))
            title = getAppName(activity);
        if (TextUtils.isEmpty(yes))
            yes = "확인";
        if (TextUtils.isEmpty(no))
            no = "취소";
        BasePrompt prompt = HungryAppSdk.config.getPrompt(activity, title, message, yes, no, hint);
        if (prompt != null) {
            prompt.setOnPromptListener(listener);
        } else {
            prompt = new Prompt(activity, message, title, yes, no, hint, listener);
        }
        addShowingDialog(prompt);
        prompt.show();
        return prompt;
    }

    public static Dialog showProgressDialog(Activity activity, String message) {
        return showProgressDialog(activity, message, null);
    }

    public static Dialog showProgressDialog(Activity activity, String message, boolean isCancelable) {
        return showProgressDialog(activity, message, null, isCancelable);
    }

    /**
     * The overloads without isCancelable create progress dialogs that are not cancelable.
     */
    public static Dialog showProgressDialog(Activity activity, String message, String title) {
        return showProgressDialog(activity, message, title, false);
    }

    /**
     * isCancelable is applied only to a dialog supplied by config, and the title is passed only to
     * config; the built-in HaProgressDialog is built from the message alone.
     */
    public static Dialog showProgressDialog(Activity activity, String message, String title, boolean isCancelable) {
        if (TextUtils.isEmpty(title))
            title = getAppName(activity);

        Dialog dialog = HungryAppSdk.config.getProgressDialog(activity, title, message);
        if (dialog != null) {
            dialog.setCancelable(isCancelable);
        } else {
            dialog = new HaProgressDialog(activity, message);
        }
        addShowingDialog(dialog);
        dialog.show();
        return dialog;
    }

    public static void startActivity(Context context, Class clazz) {
        startActivity(context, clazz, null);
    }

    public static void startActivity(Context context, Class clazz, Intent extra) {
        startActivity(context, new Intent(context, clazz), extra);
    }

    public static void startActivity(Context context, Intent intent) {
        startActivity(context, intent, null);
    }

    /**
     * Copies the data URI and all extras of extra onto intent, then adds SINGLE_TOP | CLEAR_TOP |
     * NEW_TASK. An instance of the target already in the task is reused through onNewIntent, the
     * activities above it are closed, and a non-Activity context may be passed.
     */
    public static void startActivity(Context context, Intent intent, Intent extra) {
        if (extra != null) {
            if (extra.getData() != null)
                intent.setData(extra.getData());
            if (extra.getExtras() != null)
                intent.putExtras(extra.getExtras());
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static String getAppStore(Context context) {
        // 'GOOGLE_PLAY' is returned when no store has been stored.
        return PreferenceUtil.with(context).get(PreferenceUtil.PREF_APP_STORE, "GOOGLE_PLAY");
    }

    public static boolean checkAppStore(Context context, String appStore) {
        // Exact, case-sensitive comparison with the stored or default store name.
        return getAppStore(context).equals(appStore);
    }

    public final static String getGoogleAdId(Context context) {

        // A cached id is returned at once; otherwise Play services is queried, and only a
        // non-empty result is cached, so a failure is retried on the next call.
        String adId = PreferenceUtil.with(context).get(PreferenceUtil.PREF_GOOGLE_AD_ID);

        if (!TextUtils.isEmpty(adId)) {
            return adId;
        }

        AdvertisingIdClient.Info idInfo = null;

        try {
            // getAdvertisingIdInfo blocks on a service connection and throws IllegalStateException
            // on the main thread. That and every other failure is caught, leaving idInfo null, so
            // the method returns the empty or null value read from preferences.
            idInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }


        if (idInfo != null) {
            adId = idInfo.getId();
        } else {
            Log.e("getGoogleAdId", "idinfo null");
        }

        if (!TextUtils.isEmpty(adId)) {
            PreferenceUtil.with(context).put(PreferenceUtil.PREF_GOOGLE_AD_ID, adId);
        }

        return adId;
    }

    /**
     * 백그라운드에서 미리 Google 광고아이디를 가져옵니다.
     *
     * @param context
     */
    public static void initGoogleAdIdInBackground(final Context context) {
        // Runs the blocking lookup on a new thread and skips it when an id is already stored; the
        // caller gets nothing back and reads the id later from preferences.
        Thread thread = new Thread() {
            @Override
            public void run() {
                // 이미 가져온 경우에는 동작안함
                if (!TextUtils.isEmpty(PreferenceUtil.with(context).get(PreferenceUtil.PREF_GOOGLE_AD_ID))) {
                    return;
                }

                String googleAdId = getGoogleAdId(context);

                PreferenceUtil.with(context).put(PreferenceUtil.PREF_GOOGLE_AD_ID, googleAdId);

            }
        };
        thread.start();
    }

    public static void clearGoogleAdId(Context context) {
        // An empty string counts as absent in getGoogleAdId, so the next call fetches the id
        // again.
        PreferenceUtil.with(context).put(PreferenceUtil.PREF_GOOGLE_AD_ID, "");
    }

    public static String getReferrer(Context context) {
        // A missing referrer is turned into '', so callers never get null.
        String ref = PreferenceUtil.with(context).get(PreferenceUtil.PREF_REFERRER);
        if(TextUtils.isEmpty(ref)) {
            ref = "";
        }
        return ref;
    }

    /**
     * 전체 다이얼로그를 종료합니다.
     *
     * @param context
     */
    public static void dismissAll(Context context) {
        // BaseDialog's own registry is dismissed first, then this class's list is drained from the
        // front. Each entry is removed whether or not it was dismissed. A dialog is dismissed only
        // if it is still showing and the given context passes canPostExecute; the dialog's own
        // Activity is not checked.
        BaseDialog.dismissAll(context);

        if (showingDialogList == null || showingDialogList.size() < 1)
            return;

        while (showingDialogList.size() > 0) {
            Dialog dialog = showingDialogList.get(0);
            if (dialog != null) {
                if (dialog.isShowing()) {
                    if (canPostExecute(context))
                        dialog.dismiss();
                }
            }
            showingDialogList.remove(0);
        }
    }

    public static void share(Context context, String message) {
        share(context, "공유", message);
    }

    /**
     * Opens a chooser headed by title for a plain-text ACTION_SEND that carries message.
     */
    public static void share(Context context, String title, String message) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(Intent.EXTRA_TEXT, message);
        intent.setType("text/plain");
        context.startActivity(Intent.createChooser(intent, title));
    }

    public static final boolean isScreenOn(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        boolean result = false;
        // isInteractive exists from API 20; older versions use isScreenOn.
        if (Build.VERSION.SDK_INT >= 20) {
            result = powerManager.isInteractive();
        } else {
            result = powerManager.isScreenOn();
        }
        HaLog.d("" + result);
        return result;
    }

    /**
     * AndroidManifest.xml 에서 선언한 meta-data 정보를 가져옵니다.
     *
     * @param context
     * @param key
     * @return
     */
    public static String getMetaData(Context context, String key) {
        // Returns null for a null context, a missing PackageManager, no meta-data or an unknown
        // package.
        if (context == null) return null;

        String result = null;
        try {
            PackageManager manager = context.getPackageManager();
            if (manager == null) return null;

            ApplicationInfo app = manager.getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);

            Bundle bundle = app.metaData;

            if (bundle != null) {
                // An int value comes back in decimal, e.g. 123 stored as int gives '123'. getInt
                // yields 0 for a missing or non-int key, so getString is tried next, and a text
                // value 'abc' comes back as 'abc'. An int value of exactly 0 also ends in
                // getString, which gives null for an int entry.
                result = bundle.getInt(key, 0) + "";
                if (result.equals("0")) {
                    result = bundle.getString(key);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 외부 Ip를 가져옵니다.
     *
     * @param context
     * @return
     */
    public static final String getIp(Context context) {
        // Like getGooglePlayVersion, this relaxes StrictMode and blocks on the network, but
        // nothing is cached, so every call makes a request. The connect timeout is 5 s; the result
        // is null on any exception and '' when the status is not 200.
        initStrictMode();

        String ip = "";
        HttpURLConnection mConnection;
        try {
            URL mUrl = new URL(com.ha.server.HttpManager.resolve("http://m.vendor.example/ip.php"));
            mConnection = (HttpURLConnection) mUrl.openConnection();
            if (mConnection == null) {
                if (HaUtil.debug) Log.e("market", "mConnection == null");
                return null;
            }
            mConnection.setConnectTimeout(5000);
            mConnection.setUseCaches(false);
            mConnection.setDoOutput(true);

            if (mConnection.getResponseCode() == 200) {
                BufferedReader in = new BufferedReader(new InputStreamReader(mConnection.getInputStream()));
                while (true) {
                    String mLine = in.readLine();
                    if (mLine == null) break;
                    ip += mLine;
                }
                // The body is reduced to the bare address: line breaks are removed first, then
                // every Unicode separator matched by \p{Z}, which includes ordinary and no-break
                // spaces, then any remaining space.
                ip = ip.replaceAll("(\\r|\\n|\\r\\n)+", "");
                ip = ip.replaceAll("\\p{Z}", "").trim();
                ip = ip.replace(" ", "");
                in.close();
            }
            mConnection.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return ip;
    }

    /**
     * True only when an active network exists and its type is TYPE_WIFI, with each false reason
     * logged. Unlike isNetworkConnected, there is no permission check here, so it relies on
     * ACCESS_NETWORK_STATE being granted.
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            HaLog.e("cm == null");
            return false;
        }
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork == null) {
            HaLog.e("activeNetwork == null");
            return false;
        }
        if (activeNetwork.getType() != ConnectivityManager.TYPE_WIFI) {
            HaLog.e("activeNetwork is not wifi");
            return false;
        }
        return true;
    }

    /**
     * Every type uses request code 0, so intents that are equal under Intent.filterEquals (action,
     * data, type, class, categories; extras ignored) map to the same PendingIntent whatever their
     * extras. Unknown type values fall to the activity case.
     */
    private static PendingIntent getPendingIntent(Context context, Intent intent, int type, int flags) {
        PendingIntent pendingIntent = null;
        switch (type) {
            case INTENT_TYPE_RECEIVER:
                // 리시버를 이용하여 단순히 브로드캐스트로 알람을 받는다
                pendingIntent = PendingIntent.getBroadcast(context, 0, intent, flags);
                break;
            case INTENT_TYPE_SERVICE:
                // 서비스를 이용하여 특정 작업을 처리한다
                pendingIntent = PendingIntent.getService(context, 0, intent, flags);
                break;
            case INTENT_TYPE_ACTIVITY:
            default:
                // 액티비티 호출
                pendingIntent = PendingIntent.getActivity(context, 0, intent, flags);
                break;
        }
        return pendingIntent;
    }

    /**
     * 알람이 설정되어 있는지에 대해서 판단합니다.
     * type 은 PendingIntent를 생성할때 사용될 타입입니다.
     *
     * @param context
     * @param intent
     * @param type
     * @return
     */
    public static boolean isAlarmSet(Context context, Intent intent, int type) {
        // FLAG_NO_CREATE returns an existing matching PendingIntent, or null, and never creates
        // one; a non-null result is taken to mean the alarm is set.
        PendingIntent pendingIntent = getPendingIntent(context, intent, type, PendingIntent.FLAG_NO_CREATE);
        if (pendingIntent == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * alarmDate에 알람을 등록합니다. 만약 기존에 동일한 아이디 값에 대한 알람이 존재한다면
     * 현재 알람을 취소시키고 다시 등록합니다.
     *
     * @param context
     * @param intent    알람에 설정할 인텐트입니다.
     * @param type      알람에 설정할 <code>PendingIntent</code>의 타입 입니다.
     * @param alarmDate 알람에 설정할 시간입니다. yyyy-MM-dd HH:mm:ss 포맷으로 넣어야 합니다.
     */
    public static void setAlarm(Context context, Intent intent, int type, String alarmDate) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Fetching with FLAG_UPDATE_CURRENT creates the PendingIntent when it is missing, so the
        // check right after it finds one. Cancelling both the alarm and the PendingIntent removes
        // it, after which the second check normally finds nothing.
        PendingIntent pendingIntent = getPendingIntent(context, intent, type, PendingIntent.FLAG_UPDATE_CURRENT);
        // 기존 알람이 존재하고 있다면 우선 취소시킨다.
        if (isAlarmSet(context, intent, type)) {
            am.cancel(pendingIntent);
            pendingIntent.cancel();
        }

        // 기존 알람을 삭제시켰으므로 다시 pendingIntent 생성한다.
        if (isAlarmSet(context, intent, type)) {
            // If a matching PendingIntent still exists after the cancel, the method logs and
            // returns without scheduling.
            HaLog.e("isSet");
            return;
        }
        pendingIntent = getPendingIntent(context, intent, type, PendingIntent.FLAG_UPDATE_CURRENT);
        // alarmDate must match yyyy-MM-dd HH:mm:ss; input that cannot be parsed is logged and no
        // alarm is set.
        Date alarmTime = DateUtil.toDate(alarmDate, "yyyy-MM-dd HH:mm:ss");

        if (alarmTime == null) {
            HaLog.e("alarmDate == null");
            return;
        } else if (alarmTime.before(new Date(System.currentTimeMillis()))) {
            HaLog.d("alarmDate before");
            // 설정시간이 현재시간보다 전일 경우 오늘 날짜의 동일 시간으로 맞춘다
            Date todayDate = new Date(System.currentTimeMillis());
            String newAlarmDateStr = DateUtil.toString(todayDate, "yyyy-MM-dd") + " " + DateUtil.toString(alarmTime, "HH:mm:ss");
            Date newAlarmDate = DateUtil.toDate(newAlarmDateStr, "yyyy-MM-dd HH:mm:ss");

            if (newAlarmDate == null) return;
            // 설정시간이 현재 시간보다 전이면 다음날로 날짜를 세팅한다.
            alarmTime = newAlarmDate.before(new Date(System.currentTimeMillis())) ? DateUtil.addDate(newAlarmDate, 1) : newAlarmDate;
        }

        HaLog.v("alarm : " + DateUtil.toString(alarmTime, "yyyy-MM-dd HH:mm:ss"));
        // RTC_WAKEUP uses wall-clock time and wakes the device. From API 19, set() may be
        // delivered inexactly, and a new set for the same PendingIntent replaces the earlier
        // alarm.
        am.set(AlarmManager.RTC_WAKEUP, alarmTime.getTime(), pendingIntent);
    }

    /**
     * 기기에 존재하는 구글 이메일을 가져옵니다.
     *
     * @param context
     * @return
     */
    public static ArrayList<String> getGoogleAccounts(Context context) {
        // Accounts are not filtered by type; each account name that matches Patterns.EMAIL_ADDRESS
        // is collected, in the order AccountManager returns them.
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        Account[] accounts = AccountManager.get(context).getAccounts();

        ArrayList<String> result = new ArrayList<String>();

        for (Account account : accounts) {
            if (emailPattern.matcher(account.name).matches()) {
                result.add(account.name);
            }
        }

        return result;
    }

    @Deprecated
    public static boolean onNewIntent(Activity activity, Intent intent) {
        return onNewIntent(activity, intent, null);
    }

    @Deprecated
    public static boolean onNewIntent(Activity activity, Intent intent, HungryAppSdk.OnNewIntentListener listener) {
        return onNewIntent(activity, intent, listener, null);
    }

    @Deprecated
    public static boolean onNewIntent(Activity activity, Intent intent, HungryAppSdk.OnNewIntentListener listener, HaWebView webView) {
        // Forwards to HungryAppSdk.onNewIntent; the shorter overloads pass null for the listener
        // and the web view.
        return HungryAppSdk.onNewIntent(activity, intent, listener, webView);
    }

    /**
     * 시스템 앱 여부를 반환합니다. 정보가 없으면 시스템 앱으로 취급합니다.
     */
    public static boolean isSystemApp(PackageInfo pi) {
        // pi is null
        if (pi == null || pi.applicationInfo == null){
            // Missing information counts as a system app, so getInstalledPackages drops entries it
            // cannot inspect.
            return true;
        }

        // FLAG_SYSTEM은 시스템앱 여부를 뜻하는 플래그, != 0
        if((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
            return true; // 시스템 앱을 걸러냄
        }

        return false;
    }

    public static List<PackageInfo> getInstalledPackages(Context context) {
        return getInstalledPackages(context, PackageManager.GET_META_DATA);
    }

    public static List<PackageInfo> getInstalledPackages(Context context, int flag) {
        List<PackageInfo> packageInfoList = null;
        PackageManager mPacMan = context.getPackageManager();
        try {
            packageInfoList = mPacMan.getInstalledPackages(flag);

            // 시스템 앱은 걸러낸다.
            for(int i=0; i < packageInfoList.size(); i++) {
                // Removing during a forward scan shifts the next element into slot i, so i--
                // examines that slot again. E.g. for [system, system, user], both system entries
                // are removed at index 0 and the user app ends at index 0.
                if(isSystemApp(packageInfoList.get(i))) {
                    packageInfoList.remove(i);
                    i--;
                }
            }
        } catch (Exception e) {
            // 오류 발생시 임시대응
            packageInfoList = new ArrayList<>();
            // Fallback for when the PackageManager call throws. The shell command 'pm list
            // packages' prints lines like 'package:com.foo', and the text after the colon is
            // looked up one package at a time. A failure inside the loop, such as a package
            // removed in the meantime, ends the loop and keeps what was collected so far.
            BufferedReader reader = null;
            try {
                Process mProcess = Runtime.getRuntime().exec("pm list packages");
                reader = new BufferedReader(new InputStreamReader(mProcess.getInputStream()));
                String title = null;
                while((title = reader.readLine()) != null) {
                    String packageName = title.substring(title.indexOf(':') + 1);
                    PackageInfo packageInfo = mPacMan.getPackageInfo(packageName, flag);
                    // 시스템 앱은 걸러낸다
                    if (isSystemApp(packageInfo)) {
                        continue;
                    }
                    packageInfoList.add(packageInfo);
                }
                // waitFor runs only after all output has been read, so the process cannot stall on
                // a full output pipe.
                mProcess.waitFor();
            } catch(Exception e1) {
                e1.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }
        return packageInfoList;
    }

    /**
     * 키패드를 숨깁니다.
     *
     * @param context
     */
    public static void hideKeypad(Context context) {
        hideKeyboard(context);
    }

    /**
     * 키보드를 숨깁니다.
     *
     * @param context
     */
    public static void hideKeyboard(Context context) {
        // Only a live Activity with a focused view can hide the keyboard, because the window token
        // comes from that view; other contexts return silently.
        if (!canPostExecute(context))
            return;
        Activity activity = null;
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        if (activity == null)
            return;
        View v = activity.getCurrentFocus();
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * 다른 앱을 대신 플레이 하고 있는지 여부를 반환합니다.
     *
     * @param context
     * @return 플레이 중인 앱의 패키지명이 저장되어 있다면 true를 반환한다.
     */
    public static boolean isAppPlay(Context context){
        // App-play counts as running whenever a package name is stored; startAppPlay stores it,
        // and nothing in this class clears it.
        String packageName = PreferenceUtil.with(context).get(PreferenceUtil.PREF_APP_PLAY_PACKAGE_NAME);
        return !TextUtils.isEmpty(packageName);
    }


    /**
     * 해당 앱을 실행시키고 delaySec 후에 AppPlayReceiver로 알람을 보냅니다.
     *
     * @param context
     * @param delaySec    앱 실행 후 기다릴 시간(ms)
     */
    public static void startAppPlay(Context context, String realIconPkg, long delaySec) {
        // Passes an empty referrer.
        startAppPlay(context, realIconPkg, delaySec, "");
    }

    /**
     * 해당 앱을 실행시키고 delaySec 후에 AppPlayReceiver로 알람을 보냅니다.
     *
     * @param context
     * @param realIconPkg
     * @param delaySec    앱 실행 후 기다릴 시간(ms)
     */
    public static void startAppPlay(Context context, String realIconPkg, long delaySec, String referrer) {
        // Stored before the launch, so isAppPlay reports true from this point on.
        PreferenceUtil.with(context).put(PreferenceUtil.PREF_APP_PLAY_PACKAGE_NAME, realIconPkg);
        PreferenceUtil.with(context).put(PreferenceUtil.PREF_APP_PLAY_DATA, referrer);

        runApp(context, realIconPkg);

        Intent alarmIntent = new Intent(context, AppPlayReceiver.class);
        alarmIntent.setAction("com.ha.action.APP_PLAY");
        // Recorded with elapsedRealtime, the same clock the alarm below uses, which changes to the
        // wall clock do not affect.
        alarmIntent.putExtra(AppPlayReceiver.EXTRA_START_TIME, SystemClock.elapsedRealtime());
        // Fixed request code with FLAG_UPDATE_CURRENT: a later call reuses the same PendingIntent
        // with new extras, and set() on it replaces the earlier alarm, so at most one app-play
        // alarm is pending.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 68451, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // delaySec is added to a millisecond clock, so it is a count of milliseconds; 30000 fires
        // about 30 seconds later.
        long alarmTime = SystemClock.elapsedRealtime() + delaySec;

        AlarmManager alarmHelper = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmHelper.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarmTime, pendingIntent);
    }

    public static int getGooglePlayServiceVersion(Context context) {
        int versionCode = 0;
        try {
            // Version code of the Google Play services package, or 0 when it is absent.
            PackageInfo pinfo = context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            versionCode = pinfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static boolean hasPermission(Context context, String... permissions) {
        return PermissionHelper.hasPermission(context, permissions);
    }

    /**
     * Returns true once after isFirst is set and clears it in the same step; it is not
     * synchronized, so two threads may both see true.
     */
    public static boolean isFirst() {
        if (isFirst) {
            isFirst = false;
            return true;
        }
        return false;
    }

    public static final void download(Context context, String url) {
        download(context, url, null, null, null);
    }

    public static final void download(Context context, String url, String userAgent, String contentDisposition, String mimetype) {
        // The DownloadManager.Request calls used below, such as allowScanningByMediaScanner and
        // setNotificationVisibility, need API 11.
        if (Build.VERSION.SDK_INT < 11) {
            Toast.makeText(context, "안드로이드 버전이 낮아 파일을 다운로드 할 수 없습니다.", Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(url)) {
            Toast.makeText(context, "링크가 존재하지 않습니다.", Toast.LENGTH_SHORT).show();
            return;
        }

        // Without storage permission, a non-Activity context cannot ask for it and stops with an
        // error toast. An Activity starts the permission request and still goes on to enqueue; if
        // that then fails, the catch below shows a toast.
        if (!PermissionHelper.isGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (!(context instanceof Activity)) {
                Toast.makeText(context, "파일 다운로드 중 오류가 발생했습니다.", Toast.LENGTH_SHORT).show();
                return;
            }
            Toast.makeText(context, "파일 다운로드를 위해 권한 허용이 필요합니다.", Toast.LENGTH_LONG).show();
            PermissionHelper.with((Activity) context).set(Manifest.permission.WRITE_EXTERNAL_STORAGE).checkPermission();
        }

        try {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

            if (!TextUtils.isEmpty(mimetype)) {
                request.setMimeType(mimetype);
            }

            if (!TextUtils.isEmpty(userAgent)) {
                request.addRequestHeader("User-Agent", userAgent);
            }

            request.setDescription("파일 다운로드");
            String fileName = getFileName(url, contentDisposition, mimetype);
            // Removes double quotes, which Content-Disposition values often carry, from both the
            // title and the saved file name.
            fileName = fileName.replaceAll("\"", "");
            request.setTitle(fileName);

            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // Saves into the shared Downloads directory under fileName; the notification stays
            // visible after the download completes.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

            DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            manager.enqueue(request);

            Toast.makeText(context, fileName + " 다운로드를 시작합니다.", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(context, "해당 파일을 다운로드할 수 없습니다.", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    private static String getFileName(String url, @Nullable String contentDisposition, @Nullable String mimetype) {
        if (TextUtils.isEmpty(url)) return "";
        ArrayList<String> urlList = new ArrayList<>();
        String[] list = url.split("/");

        Uri uri = Uri.parse(url);

        // Keeps URL segments up to the first one, other than the host, that contains a dot,
        // dropping everything after that file-like segment. E.g. segments 'https:', '', host, 'a',
        // 'f.pdf', 'x' keep up to 'f.pdf'. A dotted host with a port does not equal getHost, so
        // the cut happens right after it.
        for (int i = 0; i < list.length; i++) {
            urlList.add(list[i]);
            if (!list[i].equals(uri.getHost()) && list[i].contains(".")) {
                break;
            }
        }

        String realUrl = TextUtil.join("/", urlList);
        String filename;
        // For one specific content host with a Content-Disposition header, the name is the
        // percent-decoded text after UTF-8'' (the extended filename* form). Otherwise
        // URLUtil.guessFileName derives it from the trimmed URL, the header and the MIME type.
        if (realUrl.contains("docs.googleusercontent.com") && !TextUtils.isEmpty(contentDisposition)) {
            HaLog.d("decode");
            try {
                filename = URLDecoder.decode(contentDisposition.substring(contentDisposition.indexOf("UTF-8''") + 7), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                filename = contentDisposition;
                e.printStackTrace();
            }
        } else {
            HaLog.d("guess");
            filename = URLUtil.guessFileName(realUrl, contentDisposition, mimetype);
        }

        HaLog.d("filename : " + filename);

        return filename;
    }

    public static void initTransparentActivity(Activity activity) {
        initTransparentActivity(activity, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public static void initTransparentActivity(Activity activity, int screenOrientation) {
        // A fixed orientation is requested only below API 26; from 26 the platform can reject a
        // fixed orientation for a translucent activity with an exception.
        if (Build.VERSION.SDK_INT < 26) {
            activity.setRequestedOrientation(screenOrientation);
        }
        activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        if (Build.VERSION.SDK_INT >= 21) {
            // A status bar color of 0 is fully transparent; setStatusBarColor exists from API 21.
            activity.getWindow().setStatusBarColor(0);
        }
    }

    /**
     * Returns a fresh copy of the key's UTF-8 bytes, or an empty array if encoding fails, so
     * callers always get a non-null array they may change.
     */
    private static byte[] getKeyBytes() {
        byte[] key = null;
        try {
            key = ENCRYPT_KEY.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if (key == null) {
            return new byte[0];
        }

        byte[] result = new byte[key.length];
        System.arraycopy(key, 0, result, 0, key.length);
        return result;
    }
    
    // 암호화 시작
    public static String encrypt(String value) {
        if (TextUtils.isEmpty(value)) return "";
        
        String result = "";
        try {
            // CFB8 works as a stream mode, so no padding is needed and the ciphertext has the same
            // byte length as the UTF-8 input. The Base64 output uses DEFAULT flags, which insert
            // line breaks.
            Cipher cipher = Cipher.getInstance("AES/CFB8/NoPadding");

            byte[] keyBytes = getKeyBytes();
            if (keyBytes == null) {
                return value;
            }
            int len = keyBytes.length;
            byte[] keyBytesResult = new byte[len];
            System.arraycopy(keyBytes, 0, keyBytesResult, 0, len);

            SecretKeySpec newKey = new SecretKeySpec(keyBytesResult, "AES");

            cipher.init(Cipher.ENCRYPT_MODE, newKey, new IvParameterSpec(keyBytesResult));
            result = Base64.encodeToString(cipher.doFinal(value.getBytes("UTF-8")), Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Any failure leaves result empty and returns the plain input, so the return value alone
        // does not show whether encryption happened.
        if (TextUtils.isEmpty(result)) {
            return value;
        }
        return result;
    }

    public static String decrypt(String value) {
        if (TextUtils.isEmpty(value)) return "";

        String result = "";
        try {
            // Reverses encrypt: DEFAULT Base64 decoding, then AES/CFB8 with the same key and IV.
            // On any failure, or an empty result, the original value is returned; e.g. 'a!b',
            // which is not valid Base64, comes back as 'a!b'.
            byte[] raw = Base64.decode(value, Base64.DEFAULT);

            Cipher cipher = Cipher.getInstance("AES/CFB8/NoPadding");
            byte[] keyBytes = getKeyBytes();
            if (keyBytes == null) {
                return value;
            }
            int len = keyBytes.length;
            byte[] keyBytesResult = new byte[len];
            System.arraycopy(keyBytes, 0, keyBytesResult, 0, len);

            SecretKeySpec newKey = new SecretKeySpec(keyBytesResult, "AES");

            cipher.init(Cipher.DECRYPT_MODE, newKey, new IvParameterSpec(keyBytesResult));
            byte[] bytes = cipher.doFinal(raw);
            result = new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(result)) {
            return value;
        }
        return result;
    }
    // 암호화 종료

    /**
     * AndroidManifest.xml에 등록된 컴포넌트들을 setEnabled 적용 시킬때 사용합니다.
     * 일반적으로 activity-alias를 사용하여 컴포넌트를 다른 이름으로 호출되도록 설정하신 경우
     * 이 함수를 이용하여 활성화 시킬 수 있습니다.
     * <p>
     * 예제)
     * HaUtil.setComponentEanbled(context, MainActivity.class, false);
     * HaUtil.setComponentEanbled(context, MainActivityAlias.class, true);
     *
     * @param context
     * @param clazz
     * @param enabled
     */
    public static void setComponentEanbled(Context context, Class<?> clazz, boolean enabled) {
        // Skips a finishing or destroyed Activity. DONT_KILL_APP keeps the process running while
        // the manifest component's enabled state is switched.
        if (!canPostExecute(context)) return;
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) return;
        ComponentName componentName = new ComponentName(context, clazz);
        packageManager.setComponentEnabledSetting(
                componentName
                , enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                , PackageManager.DONT_KILL_APP
        );
    }

    /**
     * Consumes the input: each step moves a random remaining element into result and removes it
     * from list, so list ends up empty and must be modifiable. With [a,b,c] and draws 1, 0, 0 the
     * result is [b,a,c]. The Random is seeded from the clock, and null gives an empty list.
     */
    public static <T> ArrayList<T> shuffleArrayList(List<T> list) {
        ArrayList<T> result = new ArrayList<>();
        if (list != null) {
            Random random = new Random(System.currentTimeMillis());
            while (list.size() > 0) {
                int index = random.nextInt(list.size());
                result.add(list.get(index));
                list.remove(index);
            }
        }
        return result;
    }

    /**
     * Activity.runOnUiThread runs the action at once when already on the UI thread; the Handler
     * path for other contexts always queues it.
     */
    public static void runOnUiThread(Context context, Runnable action) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.runOnUiThread(action);
            return;
        }
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(action);
    }

    /**
     * Local broadcasts reach only receivers registered in this process through
     * LocalBroadcastManager; a null context is ignored.
     */
    public static void sendLocalBroadcast(Context context, Intent intent) {
        if(context == null) {
            return;
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void registerLocalBroadcast(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if(context == null) {
            return;
        }
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }

    /**
     * Must be given the same receiver instance that was passed to registerLocalBroadcast.
     */
    public static void unregisterLocalBroadcast(Context context, BroadcastReceiver receiver) {
        if(context == null) {
            return;
        }
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    public static void vibrate(Context context, long[] pattern) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            // Repeat index -1 plays the pattern once; the pattern alternates off and on durations
            // in milliseconds, starting with a delay.
            vibrator.vibrate(pattern, -1);
        }

    }

    public static int getResourceID(Context context, String name, String type) {
        return getResourceID(context, name, type, false);
    }

    /**
     * Looks up name and type in this app's package first and then, unless appIdOnly is set, in the
     * framework 'android' package; 0 means not found in any package searched.
     */
    public static int getResourceID(Context context, String name, String type, boolean appIdOnly) {
        if(context == null || TextUtils.isEmpty(name)) return 0;

        int resourceID = context.getResources().getIdentifier(name, type, context.getPackageName());
        if(resourceID == 0 && !appIdOnly) {
            resourceID = context.getResources().getIdentifier(name, type, "android");
        }

        return resourceID;
    }

    public static boolean isFullScreen(Activity activity) {
        boolean result = false;
        Window window = activity.getWindow();

        // From API 16 the decor view's system UI flags are checked; earlier, the window's
        // FLAG_FULLSCREEN flag. A window made full screen only through the other mechanism reads
        // as not full screen.
        if (Build.VERSION.SDK_INT >= 16) {
            result = (window.getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0;
        } else {
            result = (window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
        }

        HaLog.d("" + result);
        return result;
    }

    /**
     * 전체화면으로 설정합니다.
     *
     * 상태바를 숨기는 것입니다.
     *
     * @param dialog
     */
    public static void applyFullScreen(Dialog dialog) {
        applyFullScreen(dialog.getWindow());
    }

    public static void applyFullScreen(Activity activity) {
        applyFullScreen(activity.getWindow());
    }

    public static void applyFullScreen(Window window) {
        // Sets the window flag and, from API 16, the system UI flag as well; setSystemUiVisibility
        // replaces every other UI visibility flag on the decor view.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        if (Build.VERSION.SDK_INT >= 16) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    /**
     * 전체화면을 해제합니다.
     *
     * @param activity
     */
    public static void clearFullScreen(Activity activity) {
        Window window = activity.getWindow();

        // Undoes applyFullScreen: it clears the window flag and resets the system UI flags to
        // VISIBLE, which also drops any other UI flags set on the decor view.
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        if (Build.VERSION.SDK_INT >= 16) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    /**
     * 보이지 않는 Dialog는 건너뛰고, 그 외에는 예외 없이 dismiss 합니다.
     *
     * @param dialog
     */
    public static void dismiss(DialogInterface dialog) {
        // dismiss throws IllegalArgumentException when the dialog's window is no longer attached
        // to the window manager, such as after its Activity is gone, so that exception is
        // swallowed.
        if (dialog == null) return;
        if (dialog instanceof Dialog && !((Dialog) dialog).isShowing()) {
            return;
        }
        try {
            dialog.dismiss();
        } catch (IllegalArgumentException e) {
        }
    }
}
