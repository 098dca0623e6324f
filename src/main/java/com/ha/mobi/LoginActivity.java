/*
 * Shows the sign-in and join screen, where the user can sign in with one of four SNS accounts or
 * fill in a join form. The form takes a phone number, a four-digit code the user copies from the
 * screen, and two agreement check boxes. A successful SNS login triggers a background account
 * lookup through MemberDB. The start button runs join with the stored SNS identity and the form
 * values. Either result, on success, stores the user data and preferences, loads values, and opens
 * MainTabActivity. A failure that carries a "logout" flag resets the SNS state so the user can
 * choose again.
 */
package com.ha.mobi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ha.mobi.board.util.ProgressDialogTask;
import com.ha.mobi.data.LoginData;
import com.ha.mobi.data.MobiData;
import com.ha.mobi.db.MemberDB;
import com.ha.mobi.util.AES256Cipher;
import com.ha.mobi.util.BundleUtil;
import com.ha.mobi.util.DBBundleExecutor;
import com.ha.mobi.util.LoadValueTask;
import com.ha.mobi.util.MobiUtil;
import com.ha.mobi.util.PermissionHelper;
import com.ha.mobi.util.PreferenceUtil;
import com.ha.mobi.util.SNSLoginManager;
import com.ha.mobi.util.ViewUtil;
import com.kakao.usermgmt.LoginButton;

import java.io.IOException;
import java.util.Random;
import java.util.concurrent.ExecutionException;

import org.apache.http.client.ClientProtocolException;

public class LoginActivity extends Activity implements View.OnClickListener
{
	/**
	 * Window in milliseconds within which a second back press closes the screen.
	 */
	private static final long BACK_PRESS_DELAY = 2000;
	/**
	 * Last four-digit code from resetSecureKey; checkSecureKey compares the input with
	 * textSecure's text, which holds the same value.
	 */
	private String secureKey;
	private TextView textSecure;
	private CheckBox checkBoxInfo;
	private CheckBox checkBoxPrivacy;
	private EditText editPhonNum;
	private EditText editSecureInput;
	private SNSLoginManager loginManager;

	private ImageButton buttonGoogle;
	private ImageButton buttonFacebook;
	private ImageButton buttonNaver;
	private ImageButton buttonKakao;
	private LoginButton kakaoLoginButton;

	private String mUserId;
	private String mEmail;
	private SNSLoginManager.SNSType mSnsType;

	private boolean isFinishAnimation = false;
	/**
	 * Every id here is cast to Button in initPre, so each must be a Button in the layout.
	 */
	private int[] buttons = { R.id.findId, R.id.secureButton, R.id.join_add_agr, R.id.join_add_use, R.id.start };

	/**
	 * Starts at 0, so the first back press always falls outside the window and only shows the
	 * toast.
	 */
	private long backPressTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// initPre must run before SNSLoginManager is built, because it assigns kakaoLoginButton,
		// which the constructor receives.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		if (MobiData.STORE_TYPE == MobiData.StoreType.ONE_STORE)
		{
			((ImageView) findViewById(R.id.top_background)).setImageResource(R.drawable.join_title_one);
		}
		initPre();
		loginManager = new SNSLoginManager(this, savedInstanceState, kakaoLoginButton, new SNSLoginManager.OnSNSLoginCompleteListener()
		{
			@Override
			public void onLoginComplete(SNSLoginManager.SNSType loginType, String name, String id, String email)
			{
				// Locks all four SNS buttons so only one account is in use; logoutSNS is the only
				// place they are re-enabled.
				buttonGoogle.setEnabled(false);
				buttonFacebook.setEnabled(false);
				buttonNaver.setEnabled(false);
				buttonKakao.setEnabled(false);
				// dim all SNS buttons, then undim the one used for login
				buttonGoogle.getDrawable().setColorFilter(0x66000000, PorterDuff.Mode.SRC_ATOP);
				buttonFacebook.getDrawable().setColorFilter(0x66000000, PorterDuff.Mode.SRC_ATOP);
				buttonNaver.getDrawable().setColorFilter(0x66000000, PorterDuff.Mode.SRC_ATOP);
				buttonKakao.getDrawable().setColorFilter(0x66000000, PorterDuff.Mode.SRC_ATOP);
				switch (loginType)
				{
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

					default:
						break;
				}
				// These three fields are what join later sends, so they stay set until logoutSNS
				// clears them.
				mUserId = id;
				mEmail = email;
				mSnsType = loginType;
				login(id);
			}
		});

		try
		{
			test();
		}
		catch (ClientProtocolException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	private void test() throws ClientProtocolException, IOException
	{
		String test1 = "";
		String test2 = "";
		Log.e("test ", "" + test1.equals(test2));
		Log.e("test old", "" + test1);
		Log.e("test new", "" + test2);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards every activity result so the SNS flows started from onClick can finish and
		// reach onLoginComplete.
		loginManager.onActivityResult(requestCode, resultCode, data);
	}

	private void login(final String userid)
	{
		MobiUtil.parallelExecuteAsyncTask(new ProgressDialogTask<Bundle>(this, "계정 확인 중입니다.", true)
		{
			@Override
			protected Bundle doInBackground(Void... params)
			{
				// Runs off the UI thread; the returned Bundle is read by DBBundleExecutor, which
				// chooses the failed or succeeded listener.
				return new MemberDB(LoginActivity.this).login(userid);
			}

			@Override
			protected void onPostExecute(Bundle result)
			{
				super.onPostExecute(result);
				DBBundleExecutor.with(LoginActivity.this).failed(new DBBundleExecutor.OnFailedListener()
				{
					@Override
					public void onFailed(Context context, Bundle data)
					{
						if (data != null)
						{
							// Only a failure that sets "logout" to true undoes the SNS selection;
							// other failures keep the buttons locked.
							boolean logout = BundleUtil.getBoolean(data, "logout", false);
							if (logout)
								logoutSNS();
						}
					}
				}).execute(result, new DBBundleExecutor.OnSuccessedListener()
				{
					@Override
					public void onSuccessed(Context context, Bundle data)
					{
						loginComplete(data);
					}
				});
			}
		});
	}

	private void loginComplete(Bundle data)
	{
		// Order matters: user data is stored before the preferences and before LoadValueTask runs.
		LoginData.storeUserData(this, data);
		Login_prefernces(MobiApplication.USER_ID);
		
		try
		{
			// get() blocks until LoadValueTask finishes, so MainTabActivity starts only after the
			// values are loaded; an interruption or task error is only printed and the flow
			// continues.
			new LoadValueTask(this).execute().get();
			
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		catch (ExecutionException e)
		{
			e.printStackTrace();
		}
		
		Intent intent = new Intent(this, MainTabActivity.class);

		Bundle bundle = null;
		// Extras this screen was started with are forwarded to MainTabActivity.
		if (getIntent() != null && getIntent().getExtras() != null)
			bundle = getIntent().getExtras();
		if (bundle != null)
			intent.putExtras(bundle);
		// finish() runs logoutSNS, which is harmless here because the user data was already stored
		// above.
		finishWithAnimation(true);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

    /**
     * Writes the encrypted id and resets the nickname and both push flags to true; if encryption
     * throws, the exception is swallowed and the unencrypted id is stored.
     */
    private void Login_prefernces(String saveid)
    {
		try
		{
			saveid = AES256Cipher.encrypt(saveid, "YOUR_AES_KEY");
		}
		catch (Exception e)
		{
		}    			
    	PreferenceUtil prefUtil = PreferenceUtil.with(this);
    	prefUtil.put("id", saveid);
    	prefUtil.put("nick", "");
    	prefUtil.put("pushnanum",true);
    	prefUtil.put("push",true);
    }    
		
	/**
	 * Reverses the SNS login callback: all buttons are usable and undimmed again, and the identity
	 * fields are blanked so a later join sends empty strings and a null type.
	 */
	private void logoutSNS()
	{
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
		mSnsType = null;
	}

	/**
	 * Binds the views and click handlers, pre-fills the phone number when one can be read, and
	 * shows a first code; textSecure must be assigned before resetSecureKey runs.
	 */
	private void initPre()
	{
		for (int btn : buttons)
		{
			Button btnTemp = (Button) findViewById(btn);
			btnTemp.setOnClickListener(this);
			ViewUtil.setClickEffect(btnTemp);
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
		editPhonNum = (EditText) findViewById(R.id.phonnum);
		editSecureInput = (EditText) findViewById(R.id.secureInput);
		textSecure = (TextView) findViewById(R.id.secureText);
		checkBoxInfo = (CheckBox) findViewById(R.id.checkBox1);
		checkBoxPrivacy = (CheckBox) findViewById(R.id.checkBox2);
		String phone = getUserPhonNum(this);
		if (phone != null)
			editPhonNum.setText(phone);
		resetSecureKey();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		// SNS로그인 버튼
			case R.id.bt_google:
				loginManager.loginGoogle();
				break;

			case R.id.bt_facebook:
				loginManager.loginFacebook();
				break;

			case R.id.bt_naver:
				loginManager.loginNaver();
				break;

			case R.id.bt_kakao:
				loginManager.loginKakao();
				break;

			// The find-id and policy buttons open web pages inside the app.
			case R.id.findId:
				MobiUtil.openWebview(this, "http://m.service-host.example/mobi/mobi_find_id.php");
				break;

			// 인증번호
			case R.id.secureButton:
				resetSecureKey();
				break;

			// 약관
			case R.id.join_add_agr:
				MobiUtil.openWebview(this, "http://m.service-host.example/mobi_policy1.php");
				break;
			case R.id.join_add_use:
				MobiUtil.openWebview(this, "http://m.service-host.example/mobi_policy2.php");
				break;

			// 시작하기 버튼
			case R.id.start:
				join();
				break;
		}
	}

	/**
	 * 회원가입 메서드
	 */
	private void join()
	{
		// 회원가입 시작.
		MobiUtil.parallelExecuteAsyncTask(new ProgressDialogTask<Bundle>(this, "회원가입 중입니다.", true)
		{
			@Override
			protected Bundle doInBackground(Void... params)
			{
				// mSnsType, mEmail and mUserId are null before any SNS login and empty after
				// logoutSNS. The phone number is encrypted before sending, and the code check is
				// sent as a boolean rather than being enforced here.
				return new MemberDB(getApplicationContext()).join(mSnsType, mEmail, mUserId, MobiUtil.encrypt(editPhonNum.getText().toString()), checkSecureKey(), checkBoxInfo.isChecked(), checkBoxPrivacy.isChecked());
			}

			@Override
			protected void onPostExecute(Bundle result)
			{
				super.onPostExecute(result);
				// Unlike login, a join failure also shows an alert (type 1) before the listener
				// runs.
				DBBundleExecutor.with(LoginActivity.this).failedAlert(true).failedAlertType(1).failed(new DBBundleExecutor.OnFailedListener()
				{
					@Override
					public void onFailed(Context context, Bundle data)
					{
						if (data != null)
						{
							boolean logout = BundleUtil.getBoolean(data, "logout", false);
							if (logout)
								logoutSNS();
						}
					}
				}).execute(result, new DBBundleExecutor.OnSuccessedListener()
				{
					@Override
					public void onSuccessed(Context context, Bundle data)
					{
						loginComplete(data);
					}
				});
			}
		});
	}

	/**
	 * Builds four independent digits 0–9, so leading zeros are kept, e.g. 0, 4, 7, 2 gives "0472".
	 */
	private void resetSecureKey()
	{
		Random rand = new Random(System.currentTimeMillis());
		secureKey = new StringBuilder().append(rand.nextInt(10)).append(rand.nextInt(10)).append(rand.nextInt(10)).append(rand.nextInt(10)).toString();
		textSecure.setText(secureKey);
	}

	private boolean checkSecureKey()
	{
		// Exact string match with no trimming, so "0472 " does not match "0472".
		return editSecureInput.getText().toString().equals(textSecure.getText().toString());
	}

	private void finishWithAnimation(boolean animation)
	{
		isFinishAnimation = animation;
		finish();
	}

	private String getUserPhonNum(Context context)
	{
		String phone = null;
		// Returns null without the phone-state permission, or when the line number is empty or
		// shorter than 10 characters.
		if (PermissionHelper.isGranted(this, android.Manifest.permission.READ_PHONE_STATE))
		{
			TelephonyManager mgr = (TelephonyManager) context.getSystemService(TELEPHONY_SERVICE);
			phone = mgr.getLine1Number();
			if (!TextUtils.isEmpty(phone) && phone.length() >= 10)
			{
				// Keeps the last 10 characters and prefixes "0", e.g. "+821012345678" becomes
				// "1012345678" and then "01012345678".
				phone = phone.substring(phone.length() - 10, phone.length());
				phone = "0" + phone;
			}
			else
				phone = null;
		}
		return phone;
	}

	@Override
	public void finish()
	{
		// Clears the SNS state on every exit, whether through back press or loginComplete.
		logoutSNS();
		super.finish();
		if (isFinishAnimation)
			overridePendingTransition(R.anim.do_nothing, android.R.anim.fade_out);
	}

	@Override
	public void onBackPressed()
	{
		// Example: a press at t=10000 sets backPressTime to 10000 and shows the toast; a press at
		// 11500 is not past 12000, so the screen closes without the fade.
		if (System.currentTimeMillis() > backPressTime + BACK_PRESS_DELAY)
		{
			backPressTime = System.currentTimeMillis();
			Toast.makeText(this, "'뒤로' 버튼을 한번 더 누르시면 종료됩니다.", Toast.LENGTH_SHORT).show();
		}
		else
		{
			finishWithAnimation(false);
		}
	}
}
