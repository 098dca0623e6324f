// Stand-in for the Kakao SDK v1 (sign-in is not rebuilt here): the superclass of the SDK source copy
// APILevel21CookieManager, with the constructor and the member it overrides.
package com.kakao.auth.authorization.authcode;

import android.content.Context;

abstract class APILevel9CookieManager {
	APILevel9CookieManager(Context context) {
	}

	abstract void removeCookie(String domain);
}
