// Stand-in for the Kakao SDK v1 (sign-in is not rebuilt here): the interface of the SDK source copy
// APILevel21CookieManager.
package com.kakao.auth.authorization.authcode;

interface KakaoCookieManager {
	void flush();
}
