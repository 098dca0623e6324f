/*
 * Runs social sign-in through Google, Facebook, Naver and Kakao from one Activity. Each flow ends
 * by reading the user's id, name and email and passing them to the registered listener through
 * loginComplete. The constructor wires the Google helper callbacks, registers a Kakao session
 * callback and sets up the Facebook callback; the login methods then start a flow. The hosting
 * Activity must forward onActivityResult so that the Facebook, Google and Kakao results reach
 * their handlers. A static isLoginning flag is set when a flow starts and cleared by the
 * callbacks. The Google, Naver and Kakao paths log out of the provider right after reading the
 * profile.
 */
package com.ha.mobi.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.ha.mobi.R;
import com.kakao.auth.ISessionCallback;
import com.kakao.auth.Session;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.LoginButton;
import com.kakao.usermgmt.UserManagement;
import com.kakao.usermgmt.callback.LogoutResponseCallback;
import com.kakao.usermgmt.callback.MeResponseCallback;
import com.kakao.usermgmt.response.model.UserProfile;
import com.kakao.util.exception.KakaoException;
import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.OAuthLoginHandler;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class SNSLoginManager {
	
	/**
	 * Naver OAuth client credentials, passed to OAuthLogin.init on every loginNaver call.
	 */
	public static final String OAUTH_CLIENT_ID = "YOUR_NAVER_CLIENT_ID";
	public static final String OAUTH_CLIENT_SECRET = "YOUR_NAVER_CLIENT_SECRET";

	private static final String TAG = "SNSAuthManager";
	
	/**
	 * Tells the listener which provider produced the profile.
	 */
	public enum SNSType{
		google, facebook, naver, kakao
	}
	
	private Activity mActivity;
	/**
	 * Created with no Looper argument, so it posts to the thread that constructed the manager;
	 * loginKakao relies on that thread being able to touch the button.
	 */
	private Handler handler = new Handler();
	/**
	 * Receives every successful login; loginComplete calls it directly, so it must be set before
	 * any flow finishes.
	 */
	private OnSNSLoginCompleteListener mListener;
	
	public interface OnSNSLoginCompleteListener {
		public void onLoginComplete(SNSType type, String name, String id, String email);
	}
	
	/** 로그인을 시작하면 true, 각 로그인 리스너 등에서 로그인 완료, 실패, 취소되면 false로 변경됨. **/
	private static boolean isLoginning = false;
	
	public GoogleHelper getGoogleHelper(){
		return googleHelper;
	}
	
	public FacebookHelper getFacebookHelper(){
		return facebookHelper;
	}
	
	/**
	 * kakaoLoginButton may be null, in which case loginKakao only logs and the Kakao flow cannot
	 * start.
	 */
	public SNSLoginManager(Activity activity, Bundle savedInstanceState, LoginButton kakaoLoginButton, OnSNSLoginCompleteListener loginCompleteListener) {
		mActivity = activity;
		mListener = loginCompleteListener;
		this.kakaoLoginButton = kakaoLoginButton;
				
		MobiUtil.initStrictMode();
		
		googleHelper = new GoogleHelper(activity, savedInstanceState, new GoogleHelper.ConnectionCallback() {
			
			@Override
			public void onSuspended(int cause) {
				Log.e(TAG, "onConnectionSuspended");
				isLoginning = false;
				closeLoginProgressDialog();
			}
			
			@Override
			public void onConnected(Bundle bundle, GoogleApiClient googleApiClient) {
				Log.e(TAG, "onConnected");
				
				String email = Plus.AccountApi.getAccountName(googleApiClient);
				
				String name = null, id = null;
				Person person = Plus.PeopleApi.getCurrentPerson(googleApiClient);
				if(person != null){
					name = person.getDisplayName();
					id = person.getId();
				}
				googleHelper.logout();
				
				// A null Person or an empty id counts as failure and the listener is not called.
				if(TextUtils.isEmpty(id)) {
					Toast.makeText(mActivity, "구글 인증을 실패하였습니다.\n구글 아이디를 불러올 수 없습니다.", Toast.LENGTH_SHORT).show();
				} else {

					loginComplete(SNSType.google, name, id, email);
					
					Toast.makeText(mActivity, "구글 인증이 완료되었습니다.", Toast.LENGTH_SHORT).show();
				}
				
				// The flag and the progress dialog are cleared on every branch of onConnected.
				isLoginning = false;
				closeLoginProgressDialog();
			}
		}, new GoogleHelper.ConnectionFailedListener() {
			@Override
			public void onFailed() {
				isLoginning = false;
				closeLoginProgressDialog();
			}
		}, new GoogleHelper.ConnectionCanceledListener() {
			@Override
			public void onCanceled() {
				isLoginning = false;
				closeLoginProgressDialog();
				Toast.makeText(mActivity, "구글 인증을 취소하였습니다.", Toast.LENGTH_SHORT).show();
			}
		});
		
		initKakao();
		
		initFacebook();
	}

	public void setLoginCompleteListener(OnSNSLoginCompleteListener loginCompleteListener){
		this.mListener = loginCompleteListener;
	}
	
	/**
	 * Static, so the value is shared by every manager instance and Activity in the process.
	 */
	public static boolean isLoginning(){
		return isLoginning;
	}
	
	/** 페이스북 로그인 **/
	public void loginFacebook(){
		isLoginning = true;
		facebookHelper.login();
	}
	
	/** 네이버 로그인 **/
	public void loginNaver(){
		isLoginning = true;
		
		// The module is initialized on each call with the current Activity and the app name; its
		// result arrives in mOAuthLoginHandler.
		mOAuthLoginModule = OAuthLogin.getInstance();
		mOAuthLoginModule.init(mActivity, OAUTH_CLIENT_ID, OAUTH_CLIENT_SECRET, mActivity.getString(R.string.app_name));
		mOAuthLoginModule.startOauthLoginActivity(mActivity, mOAuthLoginHandler);
	}
	
	/**
	 * Kakao login is started by simulating a click on the SDK button; the result arrives through
	 * KakaoCallback.onSessionOpened, registered in initKakao.
	 */
	public void loginKakao(){
		if(kakaoLoginButton == null){
			Log.e(TAG, "kakaoButton = null");
		}else{
			isLoginning = true;
			
			Log.e(TAG, "kakaoButton != null");
			
			handler.post(new Runnable() {
				@Override
				public void run() {
					kakaoLoginButton.performClick();
				}
			});
		}
	}
	
	/** 구글 로그인 **/
	public void loginGoogle(){
		isLoginning = true;
		
		// Only the Google flow shows this dialog; the Google connection callbacks close it.
		showLoginProgressDialog();
		
		// The progress dialog is shown before login() is called, so a callback that fires at once
		// still finds a dialog to close.
		googleHelper.login();
	}
	
	/*---------------------------------------------------
	 * 네이버
	-----------------------------------------------------*/
	
	/** 네이버 로그인 매니저 객체 **/
	private OAuthLogin mOAuthLoginModule;
	
	
	/*---------------------------------------------------
	 * 페이스북 
	-----------------------------------------------------*/
	
	/** 페이스북 로그인/로그아웃, 콜백 콘트롤러 객체 **/
	private FacebookHelper facebookHelper;
	/**
	 * Non-null while a Graph /me request is in flight; Facebook onSuccess skips starting another
	 * one, and onCompleted resets it to null.
	 */
	private GraphRequest request;
	
	/*---------------------------------------------------
	 * 카카오톡
	-----------------------------------------------------*/
	
	/** 카카오톡 콜백 클래스: 모든 인스턴스가 함께 쓰므로 새 Activity의 매니저가 이전 콜백을 세션에서 뺀다. **/
	static KakaoCallback callback;
	
	/** 카카오톡 관련 변수 **/
	private LoginButton kakaoLoginButton;
	
	/*---------------------------------------------------
	 * 구글
	-----------------------------------------------------*/
	
	/** 구글 콘트롤 클래스 **/
	private GoogleHelper googleHelper;
	
	/** 네이버 콜백 **/
	private OAuthLoginHandler mOAuthLoginHandler = new OAuthLoginHandler() {
		@Override
		public void run(boolean success) {
			// Cleared as soon as OAuth finishes, before the profile is fetched.
			isLoginning = false;
			if (!success) {
				Toast.makeText(mActivity, "네이버 인증 실패. 재시도 해주세요", Toast.LENGTH_SHORT).show();
			} else {
				// The profile XML is fetched on a worker thread using the fresh access token;
				// onPostExecute parses it on the UI thread.
				MobiUtil.parallelExecuteAsyncTask(new AsyncTask<Void, Void, String>() {
					@Override
					protected String doInBackground(Void... voids) {
						String url = "https://apis.naver.com/nidlogin/nid/getUserProfile.xml";
						String at = mOAuthLoginModule.getAccessToken(mActivity);
						return mOAuthLoginModule.requestApi(mActivity, at, url);
					}
			
					@Override
					protected void onPostExecute(String content) {
						super.onPostExecute(content);
						
						if(TextUtils.isEmpty(content)){
							Toast.makeText(mActivity, "네이버 인증 실패. 다시 시도 해주세요", Toast.LENGTH_SHORT).show();
						}else{
							try {
			                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			                    // 외부 엔티티 처리 차단 (지원하지 않는 파서에서는 무시)
			                    try {
			                        // Forbids DOCTYPE declarations where the parser supports the
			                        // feature; a parser that rejects the feature name just skips
			                        // this step.
			                        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			                    } catch (ParserConfigurationException ignored) {
			                    }
			                    factory.setExpandEntityReferences(false);
			                    DocumentBuilder builder = factory.newDocumentBuilder();
			                    Document xmldoc = builder.parse(new InputSource(new StringReader(content)));
			
			                    // Expects a response element with enc_id, nickname and email
			                    // children; if one is missing, item(0) returns null and the
			                    // exception lands in the catch below.
			                    Node result = xmldoc.getElementsByTagName("response").item(0);
			                    Element em = (Element) result;
			                    
			                    String id = em.getElementsByTagName("enc_id").item(0).getTextContent();
			                    String name = em.getElementsByTagName("nickname").item(0).getTextContent();
			                    String email = em.getElementsByTagName("email").item(0).getTextContent();
			
			                    if(TextUtils.isEmpty(id)) {
									Toast.makeText(mActivity, "네이버 인증을 실패하였습니다.\n[네이버 아이디를 가져올 수 없습니다.]", Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(mActivity, "네이버 인증이 완료되었습니다.", Toast.LENGTH_SHORT).show();
									loginComplete(SNSType.naver, name, id, email);
								}
		
			                    // The Naver session is logged out whether or not an id was found.
			                    if (mOAuthLoginModule != null) {
									mOAuthLoginModule.logout(mActivity);
								}
							} catch (Exception e) {
								e.printStackTrace();
								Toast.makeText(mActivity, "네이버 인증 실패. 다시 시도 해주세요", Toast.LENGTH_SHORT).show();
								if (mOAuthLoginModule != null) {
									mOAuthLoginModule.logout(mActivity);
								}
							}
						}
					}
				});
				
			}
		}
	};

	/**
	 * The callback is static and shared, so the previous manager's callback, which holds an older
	 * Activity, is removed before a new one is added.
	 */
	private void initKakao(){
		if (callback != null) {
			Session.getCurrentSession().removeCallback(callback);
			callback = null;
		}
		
		callback = new KakaoCallback();
        if (Session.getCurrentSession() != null) {
            Session.getCurrentSession().addCallback(callback);
            // Lets the SDK reopen the session from stored tokens; if it opens, KakaoCallback runs
            // requestMeKakao without any button click.
            Session.getCurrentSession().checkAndImplicitOpen();
        }
	}
	
	private void requestMeKakao() {
        // 사용자의 상태를 알아보기 위해 me API 호출을 함.
        List<String> propertyKeys = new ArrayList<String>();
        propertyKeys.add("kaccount_email");
        propertyKeys.add("nickname");

        // Requests the profile with the email and nickname properties listed above.
        UserManagement.requestMe(new MeResponseCallback() {
            @Override
            public void onSuccess(UserProfile userProfile) {
                Toast.makeText(mActivity, "카카오톡 인증이 완료되었습니다.", Toast.LENGTH_SHORT).show();

                Log.i(TAG, userProfile.getId() + "");
                // The logout result is ignored, and the listener is called right after the logout
                // is requested, not after it completes.
                UserManagement.requestLogout(new LogoutResponseCallback() {
                    @Override
                    public void onCompleteLogout() {
                    }
                });

                // The numeric id is turned into a string by concatenation.
                loginComplete(SNSType.kakao, userProfile.getNickname(), userProfile.getId() + "", userProfile.getEmail());
            }

            @Override
            public void onNotSignedUp() {
                // A user who has not signed up is reported as a cancel.
                Toast.makeText(mActivity, "카카오톡 인증이 취소되었습니다.", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSessionClosed(ErrorResult errorResult) {
                if (errorResult == null) {
                    Toast.makeText(mActivity, "카카오톡 인증을 실패하였습니다", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mActivity, "카카오톡 인증을 실패하였습니다\n" + errorResult.getErrorMessage(), Toast.LENGTH_SHORT).show();
                }
            }
            
            @Override
            public void onFailure(ErrorResult errorResult) {
                if (errorResult == null) {
                    Toast.makeText(mActivity, "카카오톡 인증을 실패하였습니다", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mActivity, "카카오톡 인증을 실패하였습니다\n" + errorResult.getErrorMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }, propertyKeys, false);
    }
	
	/**
	 * Bridges Kakao session events: an opened session triggers the profile request, and a failed
	 * open is only logged.
	 */
	private class KakaoCallback implements ISessionCallback {

		@Override
		public void onSessionOpened() {
			requestMeKakao();
		}

		@Override
		public void onSessionOpenFailed(KakaoException exception) {
			if (exception != null) {
				exception.printStackTrace();
			}else{
				Log.e(TAG, "onSessionOpenFailed");
			}
		}
    }
	
	/**
	 * Every provider path reaches the listener only through this method.
	 */
	private void loginComplete(SNSType type, String name, String id, String email){
		mListener.onLoginComplete(type, name, id, email);
	}
	
	private void initFacebook(){
		facebookHelper = new FacebookHelper(mActivity);
		facebookHelper.setLoginCallback(new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(final LoginResult arg0) {
				isLoginning = false;
				Log.e(TAG, "onSuccess");
				
				// Prevents a second Graph request while one is pending.
				if (request == null) {
					Bundle parameters = new Bundle();
					// Asks the Graph /me endpoint for id, name and email only.
					parameters.putString("fields", "id,name,email");
					request = new GraphRequest(arg0.getAccessToken(), "/me",
							parameters, HttpMethod.GET,
							new GraphRequest.Callback() {
								@Override
								public void onCompleted(GraphResponse response) {
									request = null;
									if(response == null){
										Toast.makeText(mActivity, "페이스북 인증을 실패하였습니다.\n잠시 후에 다시 시도해주세요.", Toast.LENGTH_SHORT).show();
									}else{
										if (!TextUtils.isEmpty(response.getRawResponse()))
											Log.d(TAG,
												response.getRawResponse());
										if (!TextUtils.isEmpty(response.toString()))
											Log.d(TAG,
												response.toString());
										Log.e(TAG, "updateComplete  ");
										
										// A null JSON object counts as failure.
										JSONObject object = response.getJSONObject();
										
										if(object == null){
											Toast.makeText(mActivity, "페이스북 인증을 실패하였습니다.\n잠시 후에 다시 시도해주세요.", Toast.LENGTH_SHORT).show();
										}else{
											// A missing field becomes an empty string; only an
											// empty id is rejected, so name and email may be
											// empty.
											String id = object.optString("id", "");
											String name = object.optString("name", "");
											String email = object.optString("email", "");
											
											if(TextUtils.isEmpty(id)) {
												Toast.makeText(mActivity, "페이스북 인증을 실패하였습니다.\n[페이스북 아이디를 가져올 수 없습니다.]", Toast.LENGTH_SHORT).show();
												
											} else {
												
												Toast.makeText(mActivity, "페이스북 인증이 완료되었습니다.", Toast.LENGTH_SHORT).show();
												
												loginComplete(SNSType.facebook, name, id, email);
											}
										}
									}
									
								}
							}, "v2.5");

					request.executeAsync();
				}
			}

			@Override
			public void onError(FacebookException arg0) {
				isLoginning = false;
				try {
					Toast.makeText(mActivity, "페이스북 인증 중 에러가 발생하였습니다.\n"+arg0.getMessage(), Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					Toast.makeText(mActivity, "페이스북 인증 중 에러가 발생하였습니다.", Toast.LENGTH_SHORT).show();
				}

				// Clears any current Facebook token after an error.
				if(AccessToken.getCurrentAccessToken() != null){
					LoginManager.getInstance().logOut();
				}
			}

			@Override
			public void onCancel() {
				isLoginning = false;
				Toast.makeText(mActivity, "페이스북 인증이 취소되었습니다.",
						Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Clears the flag for any result, then passes the same result to the Facebook, Google and
	 * Kakao handlers in turn. The Kakao call is wrapped so that an exception there does not escape
	 * to the Activity.
	 */
	public void onActivityResult(int requestCode, int responseCode, Intent intent) {
		isLoginning = false;
		FacebookHelper.onActivityResult(requestCode, responseCode, intent);
		
		if(googleHelper != null){
			googleHelper.onActivityResult(requestCode, responseCode);
		}
		
		try {
			Session.getCurrentSession().handleActivityResult(requestCode, responseCode, intent);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Set only by showLoginProgressDialog, which only the Google flow calls.
	 */
	Dialog dialog;

	private void showLoginProgressDialog(){
		showLoginProgressDialog(false);
	}
	
	private void showLoginProgressDialog(boolean cancel){
		Log.e(TAG, "showLoginProgressDialog");
		
		// The no-argument overload passes false as the third argument to
		// MobiUtil.showProgressDialog.
		dialog = MobiUtil.showProgressDialog(mActivity, "로그인 중입니다.\n잠시만 기다려주세요...", cancel);
	}
	
	/**
	 * Dismisses the dialog only if it is showing, then nulls it so that repeated calls from
	 * several callbacks do nothing.
	 */
	private void closeLoginProgressDialog(){
		
		Log.e(TAG, "closeLoginProgressDialog");
		
		if(dialog != null){
			if(dialog.isShowing()){
				dialog.dismiss();
			}
			dialog = null;
		}
	}
}
