/*
 * Exposes device, app, preference, login, push, dialog, location and UI functions to pages shown
 * in a WebView through the bridge methods marked with JavascriptInterface, which WebView calls off
 * the UI thread. Getters return their values directly, while work that shows UI or starts
 * activities is queued on the handler created with the instance, or on a Handler made at call
 * time. Results of asynchronous work reach the page by loading "javascript:" URLs built from
 * callback names the page passed in. The context must be an Activity for login, dialogs, progress,
 * status bar, result and upload calls, and progressList is filled by the show-progress calls and
 * emptied by dismissProgress.
 */
package com.ha.webkit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.ha.dialog.IntroBannerDialog;
import com.ha.service.WindowChangeDetectingService;
import com.ha.social.FacebookHelper;
import com.ha.social.SocialLoginManager;
import com.ha.util.GCMManager;
import com.ha.util.GpsManager;
import com.ha.util.HaLog;
import com.ha.util.HaUtil;
import com.ha.util.PermissionHelper;
import com.ha.util.PreferenceUtil;
import com.ha.util.TextUtil;
import com.ha.util.UrlScheme;
import com.ha.util.ViewUtil;
import com.kakao.usermgmt.LoginButton;

import java.util.ArrayList;

/**
 * Holds the context and WebView given at construction; every bridge method reads them, and no
 * shown method reassigns either one.
 */
public class HaJavaScript {

	/**
	 * Target for most calls; many methods check that it is an Activity and return silently when it
	 * is not, so the page gets no error.
	 */
	private Context mContext;

	/**
	 * Used to start WebView logins and to run "javascript:" callbacks; callbacks check it for null
	 * before loading.
	 */
	private WebView mWebView;

	/**
	 * Stays null unless the third constructor argument is a Kakao LoginButton; loginKakao passes
	 * it on as is, even when null.
	 */
	private LoginButton mKakaoLoginButton;

	/**
	 * Builds a bridge with no Kakao button, so loginKakao later passes null to kakao().
	 */
	public HaJavaScript(Context context, WebView webView) {
		this(context, webView, null);
	}

	public HaJavaScript(Context context, WebView webView, View menuLoginButton) {
		mContext = context;
		mWebView = webView;

		// instanceof is false for null and for any other View type, so the field then keeps its
		// default null.
		if (menuLoginButton instanceof LoginButton) {
			mKakaoLoginButton = (LoginButton) menuLoginButton;
		}
	}

	protected LoginButton getKakaoLoginButton() {
		return mKakaoLoginButton;
	}

	protected Context getContext() {
		return mContext;
	}

	protected WebView getWebView() {
		return mWebView;
	}

	/**
	 * Casts the context to Activity, so the context must be one; the login methods check this
	 * before they reach this call.
	 */
	protected SocialLoginManager getSocialLoginManager() {
		return SocialLoginManager.with((Activity) mContext);
	}

	/**
	 * encryptLogin(String...ext) 에서 사용하려는 ext 값은 여기서 포함되어야한다.
	 */
	@JavascriptInterface
	public String[] encryptLoginParamList() {
		// @todo 사용하려는 파라미터목록을 추가하자.
		return new String[]{"name", "id", "email"};
	}

	/**
	 * Forwards the keys unchanged and runs on the calling bridge thread, not through handler as
	 * the login methods do.
	 */
	@JavascriptInterface
	public void encryptLogin(String... ext) {
		getSocialLoginManager().encryptLogin(ext);
	}

	/**
	 * social login 진행
	 *
	 * @param socialType
	 * @param returnUrl
	 */
	@JavascriptInterface()
	public void loginSocial(final String socialType, final String returnUrl) {
		// A null or empty type, or a context that is not an Activity, ends the call with no
		// callback to the page.
		if (!(mContext instanceof Activity) || TextUtils.isEmpty(socialType))
			return;
		SocialLoginManager.SocialType fSocialType;
		try {
			// valueOf needs an exact, case-sensitive match with a constant name, so "facebook"
			// maps to the constant used by loginFacebook, while a name with different case throws
			// and the method just returns.
			fSocialType = SocialLoginManager.SocialType.valueOf(socialType);
		} catch (IllegalArgumentException e) {
			return;
		}

		// Queued on handler so the login flow starts on the thread that built this object rather
		// than on the bridge thread.
		handler.post(new Runnable() {

			@Override
			public void run() {
				HaLog.e("");
				getSocialLoginManager().loginInWebView(fSocialType, mWebView, returnUrl);
			}
		});
	}

	@JavascriptInterface
	public void loginGoogle(final String returnUrl) {
		if (!(mContext instanceof Activity))
			return;
		handler.post(new Runnable() {

			@Override
			public void run() {
				HaLog.e("");
				getSocialLoginManager().loginInWebView(SocialLoginManager.SocialType.google, mWebView, returnUrl);
			}
		});
	}

	/**
	 * social login 진행
	 *
	 * @param returnUrl
	 */
	@JavascriptInterface()
	public void loginFacebook(final String returnUrl) {
		if (!(mContext instanceof Activity))
			return;
		handler.post(new Runnable() {

			@Override
			public void run() {
				getSocialLoginManager().loginInWebView(SocialLoginManager.SocialType.facebook, mWebView, returnUrl);
			}
		});
	}

	@JavascriptInterface
	public void loginNaver(final String returnUrl) {
		if (!(mContext instanceof Activity))
			return;
		handler.post(new Runnable() {

			@Override
			public void run() {
				getSocialLoginManager().loginInWebView(SocialLoginManager.SocialType.naver, mWebView, returnUrl);
			}
		});
	}

	@JavascriptInterface
	public void loginKakao(final String returnUrl) {
		if (!(mContext instanceof Activity))
			return;
		handler.post(new Runnable() {

			@Override
			public void run() {
				// Kakao login first gets the stored button through kakao(), which may be null when
				// no LoginButton was passed to the constructor.
				getSocialLoginManager().kakao(getKakaoLoginButton()).loginInWebView(SocialLoginManager.SocialType.kakao, mWebView, returnUrl);
			}
		});
	}

	/**
	 * Created during construction with no Looper argument, so it binds to the constructing
	 * thread's Looper; Handler() throws there if that thread has none, and every handler.post
	 * runnable below runs on that thread.
	 */
	private Handler handler = new Handler();
	/**
	 * Dialogs opened by showProgress and showProgressDialog; it is only read or changed inside
	 * runnables queued on handler, so all access happens on that one thread.
	 */
	private ArrayList<Dialog> progressList = new ArrayList<Dialog>();

	/**
	 * dismissAll 로 현재 Activity 안의 팝업들을 닫은 뒤 {@link Activity#finish()} 한다.
	 */
	@JavascriptInterface
	public final void finish() {
		// dismissAll itself posts a new runnable, so finish() runs first and the dialog cleanup
		// runs on a later pass of the queue, and only if canPostExecute still allows it.
		handler.post(new Runnable() {

			@Override
			public void run() {
				dismissAll();
				if (mContext instanceof Activity)
					((Activity) mContext).finish();
			}
		});
	}

	@JavascriptInterface
	public void toast(String msg) {
		// Passes 0, which the two-argument toast below turns into a short toast.
		toast(msg, Toast.LENGTH_SHORT);
	}

	@JavascriptInterface
	public void toast(final String msg, final int howLong) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				// Any howLong below 1 gives LENGTH_SHORT and anything else gives LENGTH_LONG, e.g.
				// 0 or -5 is short while 1 or 3500 is long.
				Toast.makeText(mContext, msg, howLong < 1 ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
			}
		});
	}

	@JavascriptInterface
	public final int getAndroidVersion() {
		// Returns the device's API level as an int.
		return Build.VERSION.SDK_INT;
	}

	@JavascriptInterface
	public final String getIMEI() {
		return HaUtil.getIMEI(mContext);
	}

	@JavascriptInterface
	public final String getDeviceName() {
		return HaUtil.getDeviceName();
	}

	@JavascriptInterface
	public final String getPhone() {
		return HaUtil.getPhoneNumber(mContext);
	}

	/**
	 * Alias that returns exactly what getPhone returns.
	 */
	@JavascriptInterface
	public final String getPhoneNumber() {
		return getPhone();
	}

	@JavascriptInterface
	public String getAppVersion() {
		// getAppVersion, getAppVersionCode and getVersionCode all return the same value, turned
		// into text by concatenation with an empty string.
		return HaUtil.getAppVersion(mContext) + "";
	}

	@JavascriptInterface
	public String getAppVersionCode() {
		return HaUtil.getAppVersion(mContext) + "";
	}

	@JavascriptInterface
	public final String getAppVersionName() {
		// Same result as getVersionName below.
		return HaUtil.getAppVersionName(mContext);
	}

	@JavascriptInterface
	public String getVersionName() {
		return HaUtil.getAppVersionName(mContext);
	}

	@JavascriptInterface
	public String getVersionCode() {
		return HaUtil.getAppVersion(mContext) + "";
	}

	@JavascriptInterface
	public final void runApp(final String target) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				HaUtil.runApp(mContext, target);
			}
		});
	}

	@JavascriptInterface
	public final void copy(final String source) {
		handler.post(new Runnable() {

			@SuppressLint("NewApi")
			@Override
			public void run() {
				HaUtil.copyText(mContext, source);
			}
		});
	}

	@JavascriptInterface
	public final void share(String body) {
		// Uses a fixed subject string and defers to the two-argument share.
		share("공유", body);
	}

	@JavascriptInterface
	public final void share(final String subject, final String body) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				HaUtil.share(mContext, subject, body);
			}
		});
	}

	@JavascriptInterface
	public final boolean isInstalled(String target) {
		return HaUtil.isInstalled(mContext, target);
	}

	@JavascriptInterface
	public final boolean isInstalledOnce(String target) {
		return HaUtil.isInstalledOnce(mContext, target);
	}

	/**
	 * open, openUrl and openLink are three names for the same call to HaUtil.open on handler.
	 */
	@JavascriptInterface
	public void open(final String url) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				HaUtil.open(mContext, url);
			}
		});
	}

	@JavascriptInterface
	public void openUrl(final String url) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				HaUtil.open(mContext, url);
			}
		});
	}

	@JavascriptInterface
	public void openLink(final String url) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				HaUtil.open(mContext, url);
			}
		});
	}

	/**
	 * 파일 업로드(from webview)
	 *
	 * @param fieldName        업로드 필드명
	 * @param uploadServerUrl  호출할 url
	 * @param doneFunctionName upload 성공시 callback function
	 * @param failFunction     upload 실패 시 callback function
	 */
	@JavascriptInterface
	public void uploadFile(final String fieldName, final String uploadServerUrl, final String doneFunctionName, final String failFunction) {
		// The Activity check runs inside the runnable here, unlike loginSocial which checks before
		// posting; with any other context the upload is skipped and neither callback is called.
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (mContext instanceof Activity)
					FileUploadUtil.uploadFileInWebView((Activity) mContext, fieldName, uploadServerUrl, doneFunctionName, failFunction);
			}
		});
	}

	/**
	 * Alias that returns the same value as getMacAddress.
	 */
	@JavascriptInterface
	public final String getMACAddress() {
		return getMacAddress();
	}

	@JavascriptInterface
	public final String getMacAddress() {
		return HaUtil.getMACAddress(mContext);
	}

	@JavascriptInterface
	public String getSharedPreferenceString(String keyValue) {
		// Preference reads and writes run straight away on the bridge thread, and each returns
		// whatever PreferenceUtil returns for that key and type.
		return PreferenceUtil.with(mContext).get(keyValue);
	}

	@JavascriptInterface
	public boolean getSharedPreferenceBoolean(String keyValue, boolean defaultValue) {
		return PreferenceUtil.with(mContext).get(keyValue, defaultValue);
	}

	@JavascriptInterface
	public long getSharedPreferenceLong(String keyValue, long defaultValue) {
		return PreferenceUtil.with(mContext).getLong(keyValue, defaultValue);
	}

	@JavascriptInterface
	public int getSharedPreferenceInt(String keyValue, int defaultValue) {
		return PreferenceUtil.with(mContext).getInt(keyValue, defaultValue);
	}

	@JavascriptInterface
	public boolean putSharedPreferenceString(String keyValue, String value) {
		// Reports the boolean returned by PreferenceUtil.put so the page can see whether the write
		// went through.
		return PreferenceUtil.with(mContext).put(keyValue, value);
	}

	@JavascriptInterface
	public boolean putSharedPreferenceBoolean(String keyValue, boolean value) {
		return PreferenceUtil.with(mContext).put(keyValue, value);
	}

	@JavascriptInterface
	public boolean putSharedPreferenceLong(String keyValue, long value) {
		return PreferenceUtil.with(mContext).putLong(keyValue, value);
	}

	@JavascriptInterface
	public boolean putSharedPreferenceInt(String keyValue, int value) {
		return PreferenceUtil.with(mContext).putInt(keyValue, value);
	}

	@JavascriptInterface()
	public void dismissAll() {
		// The runnable skips HaUtil.dismissAll when canPostExecute rejects the context at run
		// time, so a late call does nothing.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!HaUtil.canPostExecute(mContext))
					return;

				HaUtil.dismissAll(mContext);
			}
		});
	}

	@JavascriptInterface
	public final String getGoogleAdId() {
		return HaUtil.getGoogleAdId(mContext);
	}

	@JavascriptInterface
	public final String md5(String source) {
		return TextUtil.toMd5(source);
	}

	@JavascriptInterface
	public final String base64(String source) {
		return TextUtil.toBase64encode(source);
	}

	@JavascriptInterface
	@Deprecated
	public final void registerGCM() {
		// Deprecated path kept for pages that still call it; registration work is queued on
		// handler like registerFCM.
		handler.post(new Runnable() {

			@Override
			public void run() {
				GCMManager.with(mContext).register();
			}
		});
	}

	@JavascriptInterface
	public final void registerFCM() {
		handler.post(new Runnable() {

			@Override
			public void run() {
				GCMManager.with(mContext).registerFCM();
			}
		});
	}

	@JavascriptInterface
	public final void unregisterGCM() {
		handler.post(new Runnable() {

			@Override
			public void run() {
				GCMManager.with(mContext).unregister();
			}
		});
	}

	@JavascriptInterface
	public void showDialog(final String message) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (mContext instanceof Activity)
					HaUtil.showDialog((Activity) mContext, message);
			}
		});
	}

	@JavascriptInterface
	public void showProgress(final String message) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				if ((mContext instanceof Activity)) {
					if (progressList == null) {
						progressList = new ArrayList<Dialog>();
					}
					// Each call adds one dialog, so n calls stack n dialogs that a single
					// dismissProgress later closes together.
					progressList.add(HaUtil.showProgressDialog((Activity) mContext, message, null, false));
				}
			}
		});
	}

	/**
	 * showProgress 와 동일하게 progressDialog를 보여줌.
	 */
	@JavascriptInterface
	public void showProgressDialog(final String message) {
		// Same body as showProgress, so both names add to the same list.
		handler.post(new Runnable() {

			@Override
			public void run() {
				if ((mContext instanceof Activity)) {
					if (progressList == null) {
						progressList = new ArrayList<Dialog>();
					}
					progressList.add(HaUtil.showProgressDialog((Activity) mContext, message, null, false));
				}
			}
		});
	}

	@JavascriptInterface
	public void dismissProgress() {
		handler.post(new Runnable() {

			@Override
			public void run() {
				Dialog dialog;
				// Takes entries from the front until the list is empty: showing dialogs are
				// dismissed and null or already hidden entries are just removed, e.g. three
				// stacked dialogs close in the order they were opened.
				while (progressList.size() > 0) {
					dialog = progressList.get(0);
					if (dialog != null && dialog.isShowing())
						dialog.dismiss();
					progressList.remove(0);
				}
			}
		});
	}

	@JavascriptInterface
	@Deprecated
	public String getGcmId() {
		// getGcmId and getGCMId are deprecated aliases that return the same id.
		return GCMManager.with(mContext).getGcmId();
	}

	@JavascriptInterface
	@Deprecated
	public String getGCMId() {
		return GCMManager.with(mContext).getGcmId();
	}

	@JavascriptInterface
	public String getFCMToken() {
		return GCMManager.with(mContext).getFcmToken();
	}

	@JavascriptInterface
	public String getReferrer() {
		return HaUtil.getReferrer(mContext);
	}

	/**
	 * getDeviceId and getUniqueId both return HaUtil.getUniqueId.
	 */
	@JavascriptInterface
	public String getDeviceId() {
		return HaUtil.getUniqueId(mContext);
	}

	@JavascriptInterface
	public String getUniqueId() {
		return HaUtil.getUniqueId(mContext);
	}

	@JavascriptInterface
	public void showIntroBanner() {
		handler.post(new Runnable() {

			@Override
			public void run() {
				// Shows the banner only for an Activity context; dismissIntroBanner closes through
				// a static call and needs no Activity.
				if (mContext instanceof Activity)
					IntroBannerDialog.show((Activity) mContext);
			}
		});
	}

	@JavascriptInterface
	public void dismissIntroBanner() {
		handler.post(new Runnable() {

			@Override
			public void run() {
				IntroBannerDialog.dismissAll();
			}
		});
	}

	@JavascriptInterface
	public String getGooglePlayVersion() {
		return HaUtil.getGooglePlayVersion(mContext);
	}

	@JavascriptInterface
	public String getIp() {
		return HaUtil.getIp(mContext);
	}

	@JavascriptInterface
	public void setStatusBarColor(final String color) {
		// Checked before posting, so the cast inside the runnable holds when it runs.
		if (!(mContext instanceof Activity)) {
			return;
		}
		handler.post(new Runnable() {
			@SuppressLint("NewApi")
			@Override
			public void run() {
				ViewUtil.setStatusBarColor((Activity) mContext, color);
			}
		});
	}

	@JavascriptInterface
	public void clearStatusBarColor() {
		handler.post(new Runnable() {
			@SuppressLint("NewApi")
			@Override
			public void run() {
				// Takes a plain Context, so unlike setStatusBarColor it has no Activity check.
				ViewUtil.clearStatusBarColor(mContext);
			}
		});
	}

	@JavascriptInterface
	public boolean isGPSEnabled() {
		return GpsManager.isGpsEnabled(mContext);
	}

	@JavascriptInterface
	public final void setResult(final int result) {
		if (!(mContext instanceof Activity)) {
			return;
		}

		// Runs on handler and returns the activity's own launch intent as the result data together
		// with the given code.
		handler.post(new Runnable() {
			@Override
			public void run() {
				((Activity) mContext).setResult(result, ((Activity) mContext).getIntent());
			}
		});
	}

	/**
	 * 앱과 페이스북 친구 맺기
	 *
	 * @param connectUrlScheme 페이스북 urlScheme 값
	 * @param onSuccessed      성공 시 호출할 js 함수명 (좋아요 여부를 인자로 받음)
	 * @param onFailed         실패 시 호출할 js 함수명
	 * @param onCanceled       취소 시 호출할 js 함수명
	 */
	@JavascriptInterface
	public void likeFacebook(final String connectUrlScheme, final String onSuccessed, final String onFailed, final String onCanceled) {
		if (!(mContext instanceof Activity))
			return;

		handler.post(new Runnable() {

			@Override
			public void run() {
				// Each listener callback builds a call from the given function name; for example
				// onSuccessed "cb" with liked true loads "javascript:cb(true);".
				new FacebookHelper((Activity) mContext).showFacebookLikeActivity(new UrlScheme(Uri.parse(connectUrlScheme)), new FacebookHelper.OnFacebookLikeListener() {

					@Override
					public void onSuccessed(Context context, boolean liked) {
						if (mWebView != null) {
							mWebView.loadUrl("javascript:" + onSuccessed + "(" + liked + ");");
						}
					}

					@Override
					public void onFailed(Context context) {
						if (mWebView != null) {
							mWebView.loadUrl("javascript:" + onFailed + "();");
						}
					}

					@Override
					public void onCanceled(Context context) {
						if (mWebView != null) {
							mWebView.loadUrl("javascript:" + onCanceled + "();");
						}
					}
				});
			}
		});
	}

	@JavascriptInterface
	public void hideKeyboard() {
		// A Handler made here binds to the Looper of the thread calling this method, not to the
		// field handler's thread.
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				// Skips when the context is not an Activity or canPostExecute rejects it by the
				// time the runnable runs.
				if (mContext == null || !(mContext instanceof Activity) || !HaUtil.canPostExecute(mContext)) {
					return;
				}

				HaUtil.hideKeyboard((Activity) mContext);
			}
		});
	}

	@JavascriptInterface
	public boolean isActivatedAccessibilityService() {
		return WindowChangeDetectingService.isActivated(mContext);
	}

	@JavascriptInterface
	public boolean isAppPlay() {
		return HaUtil.isAppPlay(mContext);
	}

	@JavascriptInterface
	public void startAppPlay(String executurePackageName, long playTime) {
		// Passes an empty uniqueId to the three-argument overload.
		startAppPlay(executurePackageName, playTime, "");
	}

	@JavascriptInterface
	public void startAppPlay(final String executurePackageName, final long playTime, final String uniqueId) {
		// Also queued on a Handler made at call time, so it runs on the calling thread's Looper.
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				HaUtil.startAppPlay(mContext, executurePackageName, playTime, uniqueId);
			}
		});
	}

	@JavascriptInterface
	@SuppressLint("NewApi")
	public boolean isIgnoringBatteryOptimizations() {
		// 배터리 최적화 예외는 M 이상에서만 존재하므로 그 이전 버전은 항상 true
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
			return true;

		// Reached only on API 23 and above; older versions return true at the guard above.
		String packageName = mContext.getPackageName();
		PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
		return pm.isIgnoringBatteryOptimizations(packageName);
	}

	@JavascriptInterface
	public boolean isPemissionGranted(String permissionName) {
		return PermissionHelper.isGranted(mContext, permissionName);
	}

	@JavascriptInterface
	public void showPermissionDialog(final String permissionName) {
		// Made at call time like hideKeyboard, so the runnable runs on the calling thread's
		// Looper.
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				if (!(mContext instanceof Activity)) {
					// A non-Activity context cannot show the permission request, so the user only
					// sees a short toast.
					Toast.makeText(mContext, "해당 기능을 사용할 수 없습니다.", Toast.LENGTH_SHORT).show();
					return;
				}

				// Wraps the single name in a list because PermissionHelper.set takes a list of
				// permissions.
				ArrayList<String> list = new ArrayList<String>();
				list.add(permissionName);
				new PermissionHelper((Activity) mContext).set(list).checkPermission();
			}
		});
	}

	@JavascriptInterface
	public int getGooglePlayServiceVersion() {
		return HaUtil.getGooglePlayServiceVersion(mContext);
	}

	@JavascriptInterface
	public void getLocation(final String callback) {
		// Passes 0 for timeout, and the next overload passes 0 for gpsMode; GpsManager decides
		// what those zeros mean.
		getLocation(callback, 0);
	}

	@JavascriptInterface
	public void getLocation(final String callback, final int timeout) {
		getLocation(callback, timeout, 0);
	}

	@JavascriptInterface
	public void getLocation(final String callback, final int timeout, final int gpsMode) {
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				// The listener hands the result back through mWebView.post, so loadUrl runs on the
				// WebView's UI thread whatever thread reports the location.
				GpsManager.with(mContext).getLocation(new GpsManager.OnFoundLocationListener() {
					@Override
					public void onFoundLocation(final LatLng latLng) {
						if (mWebView == null) return;
						mWebView.post(new Runnable() {
							@Override
							public void run() {
								// A null location ends here, so the page's callback is never
								// called when no position is found.
								if (mWebView == null || latLng == null) return;

								// Both coordinates go in as quoted strings, e.g. callback "onLoc"
								// with 37.5 and 127.0 loads "javascript:onLoc('37.5','127.0');".
								mWebView.loadUrl("javascript:" + callback + "('"
										+ latLng.latitude + "','"
										+ latLng.longitude + "');");
							}
						});
					}
				}, timeout, gpsMode);
			}
		});
	}

	@JavascriptInterface
	public int getGpsMode() {
		return GpsManager.getGpsMode(mContext);
	}

	@JavascriptInterface
	public boolean isFirst() {
		return HaUtil.isFirst();
	}

	/**
	 * @deprecated getAppStore 사용
	 */
	@JavascriptInterface
	@Deprecated
	public String getStore() {
		// getStore and getStoreType are deprecated aliases returning the same value as
		// getAppStore.
		return HaUtil.getAppStore(getContext());
	}

	/**
	 * @deprecated getAppStore 사용
	 */
	@JavascriptInterface
	@Deprecated
	public String getStoreType() {
		return HaUtil.getAppStore(getContext());
	}

	@JavascriptInterface
	public String getAppStore() {
		return HaUtil.getAppStore(getContext());
	}

	@JavascriptInterface
	public String getHost(String urlString) {
		// For a string with no authority, such as "a/b", getHost returns null and getPath returns
		// "a/b".
		return Uri.parse(urlString).getHost();
	}

	@JavascriptInterface
	public String getPath(String urlString) {
		return Uri.parse(urlString).getPath();
	}


	@JavascriptInterface
	public void setSwipeRefreshEnable(final boolean isEnable) {
		handler.post(new Runnable() {
			@JavascriptInterface
			@Override
			public void run() {
				// Acts only when the WebView's direct parent is a SwipeRefreshLayout; any other
				// parent leaves the call with no effect.
				if (mWebView != null && mWebView.getParent() != null && mWebView.getParent() instanceof SwipeRefreshLayout) {
					((SwipeRefreshLayout) mWebView.getParent()).setEnabled(isEnable);
				}
			}
		});
	}

	@JavascriptInterface
	public String encrypt(String source) {
		// Encryption and decryption run on the bridge thread and return HaUtil's result unchanged.
		return HaUtil.encrypt(source);
	}

	@JavascriptInterface
	public String decrypt(String source) {
		return HaUtil.decrypt(source);
	}


	@JavascriptInterface
	public void setWindowOpenAnimation(String windowOpenAnimation) {
		// Runs directly on the bridge thread without posting, and only for an HaWebView; other
		// WebView types ignore the call.
		if (getWebView() instanceof HaWebView) {
			((HaWebView) getWebView()).setWindowOpenAnimation(windowOpenAnimation);
		}
	}

	@JavascriptInterface
	public void setWindowCloseAnimation(String windowCloseAnimation) {
		if (getWebView() instanceof HaWebView) {
			((HaWebView) getWebView()).setWindowCloseAnimation(windowCloseAnimation);
		}
	}
}
