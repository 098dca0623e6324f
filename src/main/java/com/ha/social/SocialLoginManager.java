/*
 * Runs social sign-in through Google, Facebook, Naver, Kakao, Line and Twitter for one Activity at
 * a time, and passes the resulting nickname, id and email to a single completion listener. with()
 * keeps one shared instance per Activity, and the chained setters (kakao, line, naverOld,
 * webParamName, encryptLogin) must be called before login(). login() rebuilds each provider's
 * helper or callback and then starts the chosen flow. Results come back through provider callbacks
 * or through the static onActivityResult, which the host Activity must forward. Much of the state
 * is static, including the activity, login type, in-progress flag, Google helper, Twitter button
 * and Kakao callback.
 */
package com.ha.social;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.ha.HungryAppSdk;
import com.ha.R;
import com.ha.util.HaLog;
import com.ha.util.HaUtil;
import com.kakao.auth.ISessionCallback;
import com.kakao.auth.Session;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.LoginButton;
import com.kakao.usermgmt.UserManagement;
import com.kakao.usermgmt.callback.LogoutResponseCallback;
import com.kakao.usermgmt.callback.MeV2ResponseCallback;
import com.kakao.usermgmt.response.MeV2Response;
import com.kakao.util.exception.KakaoException;
import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;
import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.OAuthLoginHandler;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;
import com.twitter.sdk.android.core.models.User;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

@SuppressWarnings({"deprecation", "unused", "FieldCanBeLocal"})
public class SocialLoginManager {

    // Provider tags; toString() becomes the value of the *_type query parameter and, uppercased,
    // the name shown in the result toast.
    public enum SocialType {google, facebook, naver, kakao, line, twitter}

    // Request code for the Line login Activity; onActivityResult checks it before anything else,
    // and every other code falls through to the loginType dispatch.
    private static final int LOGIN_LINE_REQUEST_CODE = 987654321;

    // The single shared manager; with() replaces it when the Activity changes, and the static
    // onActivityResult reaches the Line result handling through it.
    private static SocialLoginManager instance;
    // Bound to the main looper so the Kakao button click posted in loginKakao runs on the UI
    // thread.
    private Handler handler = new Handler(Looper.getMainLooper());

    private static GoogleHelper googleHelper;

    // Static, set by the constructor and nulled by clear(); every toast, dialog, meta-data lookup
    // and provider init uses it.
    private static Activity mActivity;
    private static SocialType loginType;
    // Set true when the Facebook, Naver, Kakao and Line flows start; loginGoogle and loginTwitter
    // do not set it. Provider callbacks and every onActivityResult call set it back to false.
    private static boolean isLoginning;

    // Supplied through kakao(); both loginKakao and isLoginable(kakao) require it.
    private LoginButton kakaoLoginButton;
    private FacebookHelper facebookHelper;
    // The /me Graph request that is in flight; while it is non-null, a further Facebook onSuccess
    // returns without sending another request.
    private GraphRequest requestFacebook;
    private OAuthLogin mNaverLoginModule;
    private OAuthLoginHandler mOAuthLoginHandler;
    // Set by naverOld(); it makes the Naver profile parse read the enc_id tag instead of id.
    private boolean isNaverOld;
    // Shared by all instances, so the manager of a new Activity removes the callback that the
    // previous one registered on the one Kakao session.
    private static KakaoCallback callback;
    // Field names given to encryptLogin; loginInWebView acts only on "name", "id" and "email".
    private String[] encryptParam;
    // Query-parameter prefixes; each prefix gets _type, _name, _id and _email parameters.
    private String[] webParamNames;
    // Progress dialog from showLoginProgressDialog; closeLoginProgressDialog dismisses it and
    // drops the reference.
    private Dialog dialog;
    // Replaced on every login(); loginComplete throws when it is null.
    private OnSocialLoginCompleteListener mListener;
    // Created in initTwitter and never added to a layout; loginTwitter clicks it programmatically,
    // and onActivityResult forwards results to it.
    private static TwitterLoginButton twitterLoginButton;
    // Line channel id from line(); loginLine throws when it is null or empty.
    private String lineChId;

    // Only with() calls this, and it overwrites the static activity shared by all code paths.
    private SocialLoginManager(Activity activity) {
        mActivity = activity;
    }

    // For example, with(A) called twice returns the same manager with its settings. with(A)
    // followed by with(B) clears the old manager and returns a fresh one with no listener, Kakao
    // button, Line id or web parameter names. clear() nulls mActivity before the new constructor
    // sets it to B.
    public static SocialLoginManager with(Activity activity) {
        if (instance != null && mActivity != activity) {
            instance.clear();
            instance = null;
        }
        if (instance == null) {
            instance = new SocialLoginManager(activity);
        }
        return instance;
    }

    // Resets the shared static fields and the per-login settings. encryptParam, mListener,
    // callback and dialog are left as they are; initKakao replaces the callback.
    private void clear() {
        googleHelper = null;
        facebookHelper = null;
        requestFacebook = null;
        mActivity = null;
        isLoginning = false;
        kakaoLoginButton = null;
        isNaverOld = false;
        webParamNames = null;
        twitterLoginButton = null;
        lineChId = null;
    }

    // Runs at the start of every login(), so each attempt gets a new Google helper, Facebook
    // helper, Naver handler, Kakao callback and Twitter button. Line has no init step because it
    // is started with an Intent only.
    private void init() {
        initGoogle();
        initFacebook();
        initNaver();
        initKakao();
        initTwitter();
    }

    // Same as the four-argument form with no web listener, so the redirect URL is always built and
    // loaded.
    public void loginInWebView(final SocialType loginType, final WebView wv, final String returnUrl) {
        loginInWebView(loginType, wv, returnUrl, null);
    }

    // Starts login(). On completion it appends the profile to returnUrl as query parameters and
    // makes wv navigate there. A web listener that returns true takes over the result, and no
    // navigation happens.
    public void loginInWebView(final SocialType loginType, final WebView wv, final String returnUrl
            , OnSocialWebLoginCompleteListener webListener) {
        login(loginType, new OnSocialLoginCompleteListener() {
            @Override
            public void onLoginComplete(final Context context, final SocialType loginType, String nickName
                    , String socialId, String email) {
                // A result that arrives while the host Activity is finishing is dropped without a
                // toast.
                if (mActivity.isFinishing()) return;
                if (wv == null) {
                    Toast.makeText(mActivity, mActivity.getResources().getString(R.string.social_login_error)
                            , Toast.LENGTH_SHORT).show();
                    return;
                }
                // Null or empty values become "", so every query parameter is present and
                // HaUtil.encrypt always gets a non-null string.
                nickName = TextUtils.isEmpty(nickName) ? "" : nickName;
                socialId = TextUtils.isEmpty(socialId) ? "" : socialId;
                email = TextUtils.isEmpty(email) ? "" : email;

                // The listener receives the values before any encryption.
                if (webListener != null) {
                    if (webListener.onWebLoginComplete(context, returnUrl, loginType, nickName, socialId, email))
                        return;
                }

                String url = returnUrl;
                Uri.Builder builder = new Uri.Builder();
                boolean encrypt = false;
                // Each listed name encrypts its value in place, and unknown names are ignored. For
                // example, encryptLogin("id","name") encrypts socialId and nickName and leaves
                // email plain. A name listed twice is encrypted twice, because the second pass
                // encrypts the already encrypted value.
                if (encryptParam != null && encryptParam.length > 0) {
                    for (String param : encryptParam) {
                        switch (param) {
                            case "name":
                                nickName = HaUtil.encrypt(nickName);
                                break;
                            case "id":
                                socialId = HaUtil.encrypt(socialId);
                                break;
                            case "email":
                                email = HaUtil.encrypt(email);
                                break;
                        }
                    }
                    encrypt = true;
                }

                // The defaults are stored in the field, so later logins on this instance reuse
                // them.
                if (webParamNames == null || webParamNames.length == 0) {
                    webParamNames = new String[]{"sns", "social"};
                }

                // With the default prefixes and a Kakao login, the query gets eight parameters in
                // this order: sns_type=kakao, sns_name, sns_id, sns_email, then social_type,
                // social_name, social_id, social_email.
                for (String webParamName : webParamNames) {
                    builder.appendQueryParameter(webParamName + "_type", loginType == null ? "" : loginType.toString());
                    builder.appendQueryParameter(webParamName + "_name", nickName);
                    builder.appendQueryParameter(webParamName + "_id", socialId);
                    builder.appendQueryParameter(webParamName + "_email", email);
                }

                // With a null returnUrl nothing is loaded, although the web listener has already
                // been called.
                if (url == null) return;

                // For example, "/cb?a=1" becomes "/cb?a=1&sns_type=...", while "/cb" becomes
                // "/cb?sns_type=...".
                if (url.contains("?")) {
                    // The percent-encoded form of the query is used, whether or not any name, id
                    // or email was encrypted.
                    String query = builder.build().getEncodedQuery();
                    url = url + "&" + query;
                } else {
                    String query = builder.build().getEncodedQuery();
                    url = url + "?" + query;
                }
                // Escape for use inside a single-quoted JavaScript string
                url = url.replace("\\", "\\\\").replace("'", "\\'")
                        .replace("\n", "\\n").replace("\r", "\\r").replace("%", "%25");
                // The URL is placed inside a single-quoted JavaScript string, so backslash, quote
                // and line breaks are escaped above, and % is re-encoded because the javascript:
                // URL is percent-decoded before it runs; location.replace swaps the page without
                // leaving a history entry.
                wv.loadUrl("javascript:location.replace('" + url + "');");
            }
        });
    }

    // The order matters. Helpers are built first, then the listener and the static loginType are
    // stored before any flow starts, because onActivityResult dispatches on loginType. Calling
    // login() again replaces the listener, so an earlier pending result is delivered to the new
    // one. A provider that is not loginable either throws or shows a toast instead of starting.
    public void login(SocialType loginType, OnSocialLoginCompleteListener onSocialLoginCompleteListener) {
        init();
        this.mListener = onSocialLoginCompleteListener;
        SocialLoginManager.loginType = loginType;
        switch (loginType) {
            case google:
                loginGoogle();
                break;
            case facebook:
                loginFacebook();
                break;
            case naver:
                loginNaver();
                break;
            case kakao:
                loginKakao();
                break;
            case line:
                loginLine();
                break;
            case twitter:
                loginTwitter();
                break;
        }
    }

    // Google, Line and Twitter are not checked and always report true. Kakao needs the button and
    // HungryAppSdk.isKakaoInit. Facebook needs API level 15 or higher and an initialized SDK.
    // Naver needs both meta-data values to be non-empty, so an id with a missing secret gives
    // false.
    public boolean isLoginable(SocialType loginType) {
        boolean loginable = true;
        boolean kakaoInit = HungryAppSdk.isKakaoInit;
        switch (loginType) {
            case kakao:
                loginable &= kakaoLoginButton != null && kakaoInit;
                break;
            case facebook:
                loginable &= (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 && FacebookSdk.isInitialized());
                break;
            case naver:
                String id = HaUtil.getMetaData(mActivity, "naver_client_id");
                String secret = HaUtil.getMetaData(mActivity, "naver_client_secret");
                loginable &= (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(secret));
                break;
        }
        return loginable;
    }

    // googleHelper is non-null here because init() has just created it.
    private void loginGoogle() {
        googleHelper.login();
    }

    // When Facebook is unavailable, initFacebook skipped creating the helper, so this path shows a
    // toast and returns before using it.
    private void loginFacebook() {
        if (!isLoginable(SocialType.facebook)) {
            Toast.makeText(mActivity, mActivity.getResources().getString(R.string.facebook_sign_in_not_available), Toast.LENGTH_SHORT).show();
            return;
        }
        isLoginning = true;
        facebookHelper.login();
    }

    // Reads the client id and secret from manifest meta-data and initializes the Naver module with
    // the app name. It then starts the Naver OAuth Activity, whose outcome arrives in the
    // mOAuthLoginHandler built by initNaver.
    private void loginNaver() {
        if (!isLoginable(SocialType.naver)) {
            throw new IllegalArgumentException("meta-data에 naver_client_id 와 naver_client_secret을 정의해주세요.");
        }
        isLoginning = true;
        mNaverLoginModule = OAuthLogin.getInstance();
        String id = HaUtil.getMetaData(mActivity, "naver_client_id");
        String secret = HaUtil.getMetaData(mActivity, "naver_client_secret");
        mNaverLoginModule.init(mActivity, id, secret, HaUtil.getAppName(mActivity));

        mNaverLoginModule.startOauthLoginActivity(mActivity, mOAuthLoginHandler);
    }

    // Throws before starting when no button was supplied or the Kakao SDK is not initialized. The
    // click is posted to the main looper, and the result comes back through the session callback
    // registered in initKakao, using the Kakao branch of onActivityResult.
    private void loginKakao() {
        if (kakaoLoginButton == null) {
            throw new IllegalArgumentException("SocialLoginManager.kakao(LoginButton kakaoLoginButton) 메소드를 사용하여 로그인 버튼을 정의해주세요.");
        }
        if (!HungryAppSdk.isKakaoInit) {
            throw new IllegalStateException("카카오 로그인 기능을 사용하려면 Manifest에 <meta-data" +
                    "    android:name=\"com.kakao.sdk.AppKey\"" +
                    "    android:value=\"@string/kakao_app_key\" /> 를 추가해주세요.");
        }
        isLoginning = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                kakaoLoginButton.performClick();
            }
        });
    }

    // Requests profile, OpenID and email scopes. onActivityResult reads the email from the ID
    // token that the OpenID scope makes available.
    private void loginLine() {
        if (TextUtils.isEmpty(lineChId)) {
            throw new IllegalArgumentException("SocialLoginManager.line(String lineChId) 메소드를 사용하여 로그인 버튼을 정의해주세요.");
        }
        isLoginning = true;
        Intent loginIntent = LineLoginApi.getLoginIntent(
                mActivity,
                lineChId,
                new LineAuthenticationParams.Builder()
                        .scopes(Arrays.asList(Scope.PROFILE, Scope.OPENID_CONNECT, Scope.OC_EMAIL))
                        .build());
        mActivity.startActivityForResult(loginIntent, LOGIN_LINE_REQUEST_CODE);
    }

    // Clicking the hidden button starts the Twitter SDK flow whose callback initTwitter set up.
    private void loginTwitter() {
        if (twitterLoginButton == null) return;
        twitterLoginButton.performClick();
    }

    // An empty id from the helper counts as a failure. Success shows the toast first and then
    // calls the listener, and any progress dialog is closed in both cases.
    private void initGoogle() {
        googleHelper = new GoogleHelper(mActivity, new GoogleHelper.OnLoginGoogleListener() {
            @Override
            public void onLoginGoogle(String id, String email, String nickName) {
                isLoginning = false;
                closeLoginProgressDialog();
                if (TextUtils.isEmpty(id)) {
                    loginMsg(SocialType.google, false);
                } else {
                    loginMsg(SocialType.google, true);
                    loginComplete(SocialType.google, nickName, id, email);
                }
            }
        });
    }

    // Must be called before login(line), otherwise loginLine throws.
    public SocialLoginManager line(String lineChId) {
        this.lineChId = lineChId;
        return this;
    }

    // After the session is granted, a second call, verifyCredentials, asks for entities, includes
    // the status and requests the email. The name, string id and email for the listener come from
    // this call. isLoginning is cleared as soon as the session arrives, before that profile call
    // finishes.
    private void initTwitter() {
        Twitter.initialize(mActivity);
        twitterLoginButton = new TwitterLoginButton(mActivity);
        twitterLoginButton.setCallback(new com.twitter.sdk.android.core.Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                isLoginning = false;
                TwitterSession session = result.data;
                TwitterApiClient apiClient = new TwitterApiClient(session);
                apiClient.getAccountService().verifyCredentials(true, false, true).enqueue(new com.twitter.sdk.android.core.Callback<User>() {
                    @Override
                    public void success(Result<User> result) {
                        // On this path the listener runs before the success toast, the reverse of
                        // the Google and Facebook order.
                        loginComplete(SocialType.twitter, result.data.name, result.data.idStr, result.data.email);
                        loginMsg(SocialType.twitter, true);
                    }

                    @Override
                    public void failure(TwitterException e) {
                        loginMsg(SocialType.twitter, false);
                    }
                });
            }

            @Override
            public void failure(TwitterException e) {
                loginMsg(SocialType.twitter, false);
            }
        });
    }

    // Must be called before login(kakao), otherwise loginKakao throws and isLoginable reports
    // false.
    public SocialLoginManager kakao(LoginButton kakaoLoginButton) {
        this.kakaoLoginButton = kakaoLoginButton;
        return this;
    }

    // Does nothing when Kakao is not loginable. The callback from the previous init is removed
    // before the new one is added, so one session event triggers one profile request even after
    // repeated login() calls. The session is then asked to check for and implicitly open an
    // existing session.
    private void initKakao() {
        if (!isLoginable(SocialType.kakao)) return;
        if (callback != null) {
            Session.getCurrentSession().removeCallback(callback);
            callback = null;
        }
        callback = new KakaoCallback();
        if (Session.getCurrentSession() == null) return;
        Session.getCurrentSession().addCallback(callback);
        Session.getCurrentSession().checkAndImplicitOpen();
    }

    // Registered on the current Kakao session. An opened session leads to the profile request, and
    // a failed open clears the flag and shows a failure toast.
    private class KakaoCallback implements ISessionCallback {

        @Override
        public void onSessionOpened() {
            requestMeKakao();
        }

        @Override
        public void onSessionOpenFailed(KakaoException exception) {
            isLoginning = false;
            HaLog.e("false : " + exception.getErrorType());
            loginMsg(SocialType.kakao, false);
            if (exception != null) {
                exception.printStackTrace();
            } else {
                HaLog.e("onSessionOpenFailed");
            }
        }
    }

    // Asks only for the nickname and the account email. On success it first requests a Kakao
    // logout with an empty completion callback, then reports the profile. The numeric id becomes a
    // string by concatenation, so 12345 becomes "12345", and a missing nickname or email becomes
    // "".
    private void requestMeKakao() {
        isLoginning = false;
        List<String> keys = new ArrayList<>();
        keys.add("properties.nickname");
        keys.add("kakao_account.email");
        UserManagement.getInstance().me(keys, new MeV2ResponseCallback() {
            @Override
            public void onFailure(ErrorResult errorResult) {
                super.onFailure(errorResult);
                HaLog.e("false : " + errorResult.getErrorMessage());
                loginMsg(SocialType.kakao, false);
            }

            @Override
            public void onSessionClosed(ErrorResult errorResult) {
                HaLog.e("false : " + errorResult.getErrorMessage());
                loginMsg(SocialType.kakao, false);
            }

            @Override
            public void onSuccess(MeV2Response result) {
                if (result == null) {
                    HaLog.e("false : result null");
                    loginMsg(SocialType.kakao, false);
                } else {
                    UserManagement.getInstance().requestLogout(new LogoutResponseCallback() {
                        @Override
                        public void onCompleteLogout() {

                        }
                    });
                    String name = result.getNickname();
                    String socialId = result.getId() + "";
                    String email = result.getKakaoAccount() == null ? "" : result.getKakaoAccount().getEmail();
                    name = TextUtils.isEmpty(name) ? "" : name;
                    email = TextUtils.isEmpty(email) ? "" : email;
                    loginComplete(SocialType.kakao, name, socialId, email);
                    loginMsg(SocialType.kakao, true);
                }
            }
        });
    }

    // Skipped when Facebook is not loginable, which leaves facebookHelper null. After a successful
    // login a Graph /me request fetches id, name and email, and an empty id counts as a failure.
    // Cancel shows a "Cancel" toast. An error shows a failure toast and logs out any current
    // access token.
    private void initFacebook() {
        if (!isLoginable(SocialType.facebook)) return;
        facebookHelper = new FacebookHelper(mActivity);
        facebookHelper.setLoginCallback(new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                isLoginning = false;
                if (requestFacebook != null) return;
                // Facebook Email address
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id,name,email");
                requestFacebook = new GraphRequest(loginResult.getAccessToken(), "/me", parameters, HttpMethod.GET
                        , new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        if (response == null) {
                            loginMsg(SocialType.facebook, false);
                            return;
                        }
                        JSONObject json = response.getJSONObject();
                        if (json == null) {
                            loginMsg(SocialType.facebook, false);
                            return;
                        }
                        String id = json.optString("id", "");
                        String name = json.optString("name", "");
                        String email = json.optString("email", "");
                        if (TextUtils.isEmpty(id)) {
                            loginMsg(SocialType.facebook, false);
                        } else {
                            loginMsg(SocialType.facebook, true);
                            loginComplete(SocialType.facebook, name, id, email);
                        }
                        requestFacebook = null;
                    }
                });
                requestFacebook.executeAsync();
            }

            @Override
            public void onCancel() {
                isLoginning = false;
                loginMsg(SocialType.facebook, null);
            }

            @Override
            public void onError(FacebookException exception) {
                isLoginning = false;
                loginMsg(SocialType.facebook, false);
                if (AccessToken.getCurrentAccessToken() != null) {
                    LoginManager.getInstance().logOut();
                }
            }
        });
    }

    // Must be called before the Naver result is parsed; the flag stays set until clear() runs.
    public SocialLoginManager naverOld() {
        isNaverOld = true;
        return this;
    }

    // Builds the handler that the Naver OAuth Activity reports to. On success, doInBackground
    // fetches the access token and the XML profile off the main thread, and onPostExecute parses
    // it. An empty body counts as a failure. The id or enc_id is read from the first response
    // element, and a missing nickname or email becomes "". The Naver module then logs out. A parse
    // exception is only printed, and no toast is shown.
    private void initNaver() {
        mOAuthLoginHandler = new OAuthLoginHandler() {
            @Override
            public void run(final boolean success) {
                isLoginning = false;
                if (success) {
                    HaUtil.parallelExecuteAsyncTask(new AsyncTask<Object, Void, String>() {
                        @Override
                        protected String doInBackground(Object... voids) {
                            String accessToken = mNaverLoginModule.getAccessToken(mActivity);
                            String naverInfo = mNaverLoginModule.requestApi(mActivity, accessToken
                                    , "https://apis.naver.com/nidlogin/nid/getUserProfile.xml");
                            return naverInfo;
                        }

                        @Override
                        protected void onPostExecute(String s) {
                            super.onPostExecute(s);
                            if (TextUtils.isEmpty(s)) {
                                loginMsg(SocialType.naver, false);
                                return;
                            }
                            try {
                                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                                DocumentBuilder dBuilder;
                                dBuilder = dbFactory.newDocumentBuilder();
                                Document document = dBuilder.parse(new InputSource(new StringReader(s)));
                                NodeList nodeList = document.getElementsByTagName("response");
                                Element element = (Element) nodeList.item(0);
                                String id;
                                if (isNaverOld) {
                                    id = element.getElementsByTagName("enc_id").item(0).getTextContent();
                                } else {
                                    id = element.getElementsByTagName("id").item(0).getTextContent();
                                }
                                String nick = "";
                                if (element.getElementsByTagName("nickname").item(0) != null) {
                                    nick = element.getElementsByTagName("nickname").item(0).getTextContent();
                                }
                                String email = "";
                                if (element.getElementsByTagName("email").item(0) != null) {
                                    email = element.getElementsByTagName("email").item(0).getTextContent();
                                }

                                if (TextUtils.isEmpty(id)) {
                                    loginMsg(SocialType.naver, false);
                                } else {
                                    loginMsg(SocialType.naver, true);
                                    loginComplete(SocialType.naver, nick, id, email);
                                }
                                if (mNaverLoginModule != null) mNaverLoginModule.logout(mActivity);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    loginMsg(SocialType.naver, false);
                }
            }
        };
    }

    // Static so code without a manager instance can ask whether a provider flow is still in
    // progress.
    public static boolean isLoginning() {
        return isLoginning;
    }

    // Passes the static activity as the context. Throws IllegalStateException when login() was
    // never given a listener.
    private void loginComplete(SocialType loginType, String nickName, String socialId, String email) {
        if (mListener == null) {
            throw new IllegalStateException("OnSNSLoginCompleteListener가 정의되지 않았습니다.");
        }
        mListener.onLoginComplete(mActivity, loginType, nickName, socialId, email);
    }

    // The host Activity must forward every result here. All extras are logged and the in-progress
    // flag is cleared whatever the request. Line results are matched by request code first and
    // need a live instance. Other results go to the provider saved in loginType. Naver has no case
    // here because its result arrives through its own handler. A Kakao result the session handles
    // returns early, and an exception from the session is only printed.
    public static void onActivityResult(int reqCode, int resCode, Intent data) {
        Bundle bundle = data == null ? null : data.getExtras();
        if (bundle != null && bundle.keySet() != null) {
            for (String key : bundle.keySet()) {
                HaLog.e(key + " : " + String.valueOf(bundle.get(key)));
            }
        } else {
            HaLog.e("null");
        }
        isLoginning = false;
        if (reqCode == LOGIN_LINE_REQUEST_CODE) {
            if (instance == null) return;
            LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);
            // SUCCESS without a profile counts as a failure. Without an ID token the email passed
            // on stays null, unlike the other providers, which pass "". CANCEL shows the "Cancel"
            // toast.
            switch (result.getResponseCode()) {
                case SUCCESS:
                    if (result.getLineProfile() == null) {
                        instance.loginMsg(SocialType.line, false);
                        break;
                    }
                    String name = result.getLineProfile().getDisplayName();
                    String socialId = result.getLineProfile().getUserId();
                    String email = null;
                    if (result.getLineIdToken() != null) {
                        email = result.getLineIdToken().getEmail();
                    }
                    instance.loginComplete(SocialType.line, name, socialId, email);
                    instance.loginMsg(SocialType.line, true);
                    break;
                case CANCEL:
                    instance.loginMsg(SocialType.line, null);
                    break;
                default:
                    instance.loginMsg(SocialType.line, false);
                    break;
            }
            return;
        }
        // loginType is static and set only by login(), so a result that arrives before any login
        // is ignored.
        if (loginType == null) return;
        switch (loginType) {
            case google:
                if (googleHelper != null) {
                    googleHelper.onActivityResult(reqCode, resCode, data);
                }
                break;
            case facebook:
                FacebookHelper.onActivityResult(reqCode, resCode, data);
                break;
            case kakao:
                try {
                    if (HungryAppSdk.isKakaoInit && Session.getCurrentSession().handleActivityResult(reqCode, resCode, data)) {
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case twitter:
                if (twitterLoginButton != null) {
                    twitterLoginButton.onActivityResult(reqCode, resCode, data);
                }
                break;
        }
    }

    // Uses the non-cancelable form of the progress dialog.
    private void showLoginProgressDialog() {
        showLoginProgressDialog(false);
    }

    private void showLoginProgressDialog(boolean isCancelable) {
        dialog = HaUtil.showProgressDialog(mActivity, mActivity.getResources().getString(R.string.sign_in_wait)
                , null, isCancelable);
    }

    // Safe to call repeatedly, because the reference is cleared after dismissal.
    private void closeLoginProgressDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) dialog.dismiss();
            dialog = null;
        }
    }

    // The names persist across logins until with() switches to another Activity.
    public SocialLoginManager webParamName(String... webParamNames) {
        this.webParamNames = webParamNames;
        return this;
    }

    // Accepts "name", "id" and "email". Like the web parameter names, the list persists until the
    // instance is cleared.
    public SocialLoginManager encryptLogin(String... encryptParam) {
        this.encryptParam = encryptParam;
        return this;
    }

    // Receives the provider's nickname, id and email. The email may be null for Line, and it is ""
    // when another provider supplies none.
    public interface OnSocialLoginCompleteListener {
        void onLoginComplete(Context context, SocialType loginType, String nickName, String socialId, String email);
    }

    // Returning true means the caller has handled the result, and loginInWebView then skips
    // building and loading the redirect URL.
    public interface OnSocialWebLoginCompleteListener {
        boolean onWebLoginComplete(Context context, String returnUrl, SocialType loginType, String nickName, String socialId, String email);
    }

    // null shows "Cancel", true "Success" and false "Failed". For example, loginMsg(kakao, true)
    // shows "Success Login : KAKAO".
    private void loginMsg(SocialType loginType, Boolean success) {
        Toast.makeText(mActivity, (success == null ? "Cancel" : (success ? "Success" : "Failed")) + " Login : " + loginType.toString().toUpperCase(), Toast.LENGTH_SHORT).show();
    }
}
