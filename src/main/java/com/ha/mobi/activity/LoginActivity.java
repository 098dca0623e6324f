/*
 * Shows the sign-up screen, or forwards straight to NewMainActivity when a user id is already
 * stored. The user picks one of four social providers, and onLoginComplete records that account
 * and asks the server to log in. If that does not succeed, the user enters a phone number, the
 * four-digit check code and two agreement boxes, then joins. Login and join both run as background
 * ProgressDialogTasks whose response goes through ResponseHelper: errorCode 1 leads to
 * loginComplete, while a true "logout" flag resets the social choice. mSocialType, mUserId and
 * mEmail are set by the social callback, read by join and cleared by logoutSNS, which every finish
 * also runs.
 */
package com.ha.mobi.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ha.HungryAppSdk;
import com.ha.activity.HaWebViewActivity;
import com.ha.mobi.AppConfig;
import com.ha.mobi.MobiApplication;
import com.ha.mobi.R;
import com.ha.mobi.data.LoginData;
import com.ha.mobi.db.MemberDB;
import com.ha.mobi.util.AES256Cipher;
import com.ha.mobi.util.LoadValueTask;
import com.ha.mobi.util.MobiUtil;
import com.ha.mobi.util.ProgressDialogTask;
import com.ha.social.SocialLoginManager;
import com.ha.template.HaActivity;
import com.ha.util.BundleUtil;
import com.ha.util.HaUtil;
import com.ha.util.PreferenceUtil;
import com.ha.util.ResponseHelper;
import com.ha.util.ViewUtil;
import com.kakao.usermgmt.LoginButton;

import java.util.Random;
import java.util.concurrent.ExecutionException;

/**
 * 회원가입 및 로그인 화면
 */
public class LoginActivity extends HaActivity implements View.OnClickListener, SocialLoginManager.OnSocialLoginCompleteListener {
	/**
	 * Chooses whether finish applies the fade-out transition; loginComplete sets it true, while a
	 * back-press exit sets it false.
	 */
	private boolean isFinishAnimation = false;
	/**
	 * 일괄로 클릭이벤트를 등록할 버튼들
	 */
	private int[] buttons = {R.id.findId, R.id.secureButton, R.id.join_add_agr, R.id.join_add_use, R.id.start};
	/**
	 * Time of the last back press that showed the exit toast; 0 means the first press always shows
	 * it.
	 */
	private long backPressTime = 0;
	private ImageButton buttonFacebook;
	private ImageButton buttonGoogle;
	private ImageButton buttonNaver;
	private ImageButton buttonKakao;
	private LoginButton kakaoLoginButton;
	private EditText editPhoneNum;
	private EditText editSecureInput;
	private TextView textSecure;
	private CheckBox checkBoxInfo;
	private CheckBox checkBoxPrivacy;
	/**
	 * The four digits currently shown in textSecure.
	 */
	private String secureKey;
	/**
	 * The social account chosen in onLoginComplete, sent by join; null or empty after logoutSNS.
	 */
	private SocialLoginManager.SocialType mSocialType;
	private String mUserId;
	private String mEmail;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 이미 로그인 처리가 되었다면 NewMainActivity로 Activity Switching
		if(!TextUtils.isEmpty(MobiUtil.getUserId(this))) {
			HaUtil.startActivity(this, NewMainActivity.class, getIntent());
			finish();
			return;
		}

		setContentView(R.layout.activity_login);
		if(AppConfig.APP_STORE == "ONE_STORE") {
			((ImageView)findViewById(R.id.top_background)).setImageResource(R.drawable.join_title_one);
		}
		initPre();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Hands the result to the social SDKs, which need it to finish their sign-in flow and call
		// onLoginComplete.
		SocialLoginManager.onActivityResult(requestCode, resultCode, data);
	}

	private void login(final String userId) {
		MobiUtil.parallelExecuteAsyncTask(new ProgressDialogTask<Bundle>(this, "계정 확인 중입니다.", true) {

			@Override
			protected Bundle doInBackground(Object... objects) {
				return new MemberDB(LoginActivity.this).login(userId);
			}

			@Override
			protected void onPostExecute(Bundle values) {
				super.onPostExecute(values);
				ResponseHelper.with(LoginActivity.this).completed(((context, errorCode, errorBody, values1) -> {
					// 로그인 완료
					if(errorCode == 1) {
						loginComplete(values1);
					}
					else {
						if(values1 != null && BundleUtil.getBoolean(values1, "logout", false)) {
							logoutSNS();
						}
					}
				})).execute(values);
			}
		});
	}

	/**
	 * 로그인 완료 시 메인액티비티와 연동
	 *
	 * @param values Server 로 받아오는 데이터
	 */
	final void loginComplete(Bundle values) {
		// 기본 로그인 유저 데이터 초기화
		LoginData.storeUserData(LoginActivity.this, values);

		String user_id = MobiApplication.USER_ID;
		try{
			// If encryption throws, user_id keeps the value of MobiApplication.USER_ID.
			user_id = AES256Cipher.encrypt(user_id, "YOUR_CIPHER_KEY");
		}catch(Exception e){}
		PreferenceUtil util = PreferenceUtil.with(LoginActivity.this);
		util.put("id", user_id);
		util.put("nick", "");
		util.put("pushnanum", true);
		util.put("push", true);

		try {
			// get() waits for LoadValueTask to finish, so its values are loaded before
			// NewMainActivity starts.
			new LoadValueTask(this).execute().get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}

		// 다른 Activity로 Switching
		Intent intent = new Intent(LoginActivity.this, NewMainActivity.class);
		Bundle requestBundle = null;
		// Extras this screen was launched with are forwarded, so a request aimed at the main
		// screen still reaches it after login.
		if (getIntent() != null && getIntent().getExtras() != null) {
			requestBundle = getIntent().getExtras();
		}
		if (requestBundle != null) {
			intent.putExtras(requestBundle);
		}
		// finish also runs logoutSNS, so the social fields are cleared here; the intent below was
		// already built and does not use them.
		finishWithAnimation(true);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

	/**
	 * SNS를 로그아웃 즉 로그인 정보를 찾을 수 없을 시 처리
	 */
	final void logoutSNS() {
		// buttonGoogle is null when finish runs from onCreate's early return, before initPre has
		// found the views.
		if(buttonGoogle == null) return;

		buttonGoogle.setEnabled(true);
		buttonFacebook.setEnabled(true);
		buttonNaver.setEnabled(true);
		buttonKakao.setEnabled(true);

		buttonGoogle.getDrawable().clearColorFilter();
		buttonFacebook.getDrawable().clearColorFilter();
		buttonNaver.getDrawable().clearColorFilter();
		buttonKakao.getDrawable().clearColorFilter();

		mUserId = "";
		mEmail = "";
		mSocialType = null;
	}

	private void initPre(){
		// Each id in buttons is cast to Button, so the layout must use Button (or a subclass) for
		// all of them.
		for(int b : buttons) {
			Button btn = (Button) findViewById(b);
			btn.setOnClickListener(this);
			ViewUtil.setClickEffect(btn);
		}

		buttonGoogle = (ImageButton) findViewById(R.id.bt_google);
		buttonFacebook = (ImageButton) findViewById(R.id.bt_facebook);
		buttonNaver = (ImageButton) findViewById(R.id.bt_naver);
		buttonKakao = (ImageButton) findViewById(R.id.bt_kakao);
		kakaoLoginButton = (LoginButton) findViewById(R.id.com_kakao_login);
		buttonGoogle.setOnClickListener(this);
		buttonFacebook.setOnClickListener(this);
		buttonNaver.setOnClickListener(this);
		buttonKakao.setOnClickListener(this);
		ViewUtil.setClickEffect(buttonGoogle);
		ViewUtil.setClickEffect(buttonFacebook);
		ViewUtil.setClickEffect(buttonNaver);
		ViewUtil.setClickEffect(buttonKakao);

		editPhoneNum = (EditText) findViewById(R.id.phonnum);
		editSecureInput = (EditText)findViewById(R.id.secureInput);
		textSecure = (TextView)findViewById(R.id.secureText);
		checkBoxInfo = (CheckBox)findViewById(R.id.checkBox1);
		checkBoxPrivacy = (CheckBox)findViewById(R.id.checkBox2);

		String phoneNumber = HaUtil.getPhoneNumber(this);
		if(phoneNumber != null) editPhoneNum.setText(phoneNumber);

		// Generates the first check code so the field is filled when the screen appears.
		resetSecureKey();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.bt_facebook:
				SocialLoginManager.with(this).login(SocialLoginManager.SocialType.facebook, this);
				break;
			case R.id.bt_google:
				SocialLoginManager.with(this).login(SocialLoginManager.SocialType.google, this);
				break;
			case R.id.bt_naver:
				SocialLoginManager.with(this).naverOld().login(SocialLoginManager.SocialType.naver, this);
				break;
			case R.id.bt_kakao:
				SocialLoginManager.with(this).kakao(kakaoLoginButton).login(SocialLoginManager.SocialType.kakao, this);
				break;
			case R.id.join_add_agr:
				HaWebViewActivity.start(LoginActivity.this, "http://m.portal.example/mobi_policy1.php");
				break;
			case R.id.join_add_use:
				HaWebViewActivity.start(LoginActivity.this, "http://m.portal.example/mobi_policy2.php");
				break;
			case R.id.start:
				join();
				break;
			case R.id.findId:
				HaWebViewActivity.start(LoginActivity.this, "http://m.portal.example/mobi/mobi_find_id.php");
				break;
			case R.id.secureButton:
				resetSecureKey();
				break;
			default:
				break;
		}
	}

	private void join() {
		MobiUtil.parallelExecuteAsyncTask(new ProgressDialogTask<Bundle>(this, "회원가입 중입니다.", true) {

			@Override
			protected Bundle doInBackground(Object... objects) {
				// Sends the social account from onLoginComplete (null and empty after logoutSNS),
				// the typed phone number, whether the typed code matches the shown one, and both
				// agreement checkboxes.
				return new MemberDB(getApplicationContext()).join(mSocialType, mEmail, mUserId,
						editPhoneNum.getText().toString(),
						checkSecureKey(),
						checkBoxInfo.isChecked(),
						checkBoxPrivacy.isChecked());
			}

			@Override
			protected void onPostExecute(Bundle result) {
				super.onPostExecute(result);
				// Same handling as in login, but failedAlertType(1) selects how ResponseHelper
				// shows a failure.
				ResponseHelper.with(LoginActivity.this).failedAlertType(1).completed(
						new ResponseHelper.OnCompletedListener() {
							@Override
							public void onCompleted(Context context, int errorCode, int errorType, Bundle data) {
								// 로그인 완료
								if (errorCode == 1) {
									loginComplete(data);
								} else {
									if (data != null && BundleUtil.getBoolean(data, "logout", false)) {
										logoutSNS();
									}
								}
							}
						}
				).execute(result);
			}
		});
	}

	private void resetSecureKey(){
		// Builds four independent digits by string concatenation, so leading zeros stay; for
		// example 0, 4, 7, 2 gives "0472".
		Random random = new Random(System.currentTimeMillis());
		secureKey = "";
		secureKey += random.nextInt(10);
		secureKey += random.nextInt(10);
		secureKey += random.nextInt(10);
		secureKey += random.nextInt(10);
		textSecure.setText(secureKey);
	}

	private boolean checkSecureKey(){
		// Compares against the displayed text, which resetSecureKey sets from secureKey; an empty
		// input never matches the four digits.
		return editSecureInput.getText().toString().equals(textSecure.getText().toString());
	}

	private void finishWithAnimation(boolean isFinishAnimation) {
		this.isFinishAnimation = isFinishAnimation;
		finish();
	}

	@Override
	public void finish() {
		// Activity 종료
		logoutSNS();
		super.finish();
		// The transition is applied after super.finish(), so it replaces the default exit
		// animation; without the flag the default is kept.
		if(isFinishAnimation) overridePendingTransition(R.anim.do_nothing, android.R.anim.fade_out);
	}


	@Override
	public void onBackPressed() {
		// A second press within 2000 ms exits: a press at 10000 sets backPressTime, a press at
		// 11500 exits because it is not past 12000, and a press at 12500 only shows the toast
		// again.
		if (System.currentTimeMillis() > backPressTime + 2000) {
			backPressTime = System.currentTimeMillis();
			Toast.makeText(this, "'뒤로' 버튼을 한번 더 누르시면 종료됩니다.", Toast.LENGTH_SHORT).show();
		} else {
			HungryAppSdk.onDestroy();
			finishWithAnimation(false);
		}
	}

	@Override
	public void onLoginComplete(Context context, SocialLoginManager.SocialType socialType, String platformId, String userId, String email) {
		// Locks all four providers and dims them with a translucent black SRC_ATOP overlay; only
		// the chosen one is undimmed. logoutSNS reverses both.
		buttonGoogle.setEnabled(false);
		buttonFacebook.setEnabled(false);
		buttonNaver.setEnabled(false);
		buttonKakao.setEnabled(false);

		buttonGoogle.getDrawable().setColorFilter(0x66000000, PorterDuff.Mode.SRC_ATOP);
		buttonFacebook.getDrawable().setColorFilter(0x66000000, PorterDuff.Mode.SRC_ATOP);
		buttonNaver.getDrawable().setColorFilter(0x66000000, PorterDuff.Mode.SRC_ATOP);
		buttonKakao.getDrawable().setColorFilter(0x66000000, PorterDuff.Mode.SRC_ATOP);

		switch (socialType) {
			case google:
				buttonGoogle.getDrawable().clearColorFilter();
				break;
			case facebook:
				buttonFacebook.getDrawable().clearColorFilter();
				break;
			case naver:
				buttonNaver.getDrawable().clearColorFilter();
				break;
			case kakao:
				buttonKakao.getDrawable().clearColorFilter();
				break;
		}

		// Kept for join, which sends them if this login attempt fails.
		this.mUserId = userId;
		this.mEmail = email;
		this.mSocialType = socialType;

		login(userId);
	}
}
