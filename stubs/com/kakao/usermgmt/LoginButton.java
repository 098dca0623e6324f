// Stand-in for the Kakao SDK v1 LoginButton (sign-in is not rebuilt here): a View that layouts hold;
// a click opens the current Session (see Session for the account it signs in).
package com.kakao.usermgmt;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.kakao.auth.Session;

public class LoginButton extends View {
	public LoginButton(Context context) {
		super(context);
	}

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean performClick() {
		boolean handled = super.performClick();
		if (Session.getCurrentSession() != null) Session.getCurrentSession().open();
		return handled;
	}
}
