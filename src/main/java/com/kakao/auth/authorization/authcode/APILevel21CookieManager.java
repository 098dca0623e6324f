/*
 * CookieManager for API 21 and up. flush() writes pending cookies to storage, and removeCookie
 * expires every cookie stored for a domain.
 */
package com.kakao.auth.authorization.authcode;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;

import com.kakao.util.helper.log.Logger;

/**
 * Api level 21 이상 버전에서의 CookieManager
 */

@TargetApi(value = Build.VERSION_CODES.LOLLIPOP)
class APILevel21CookieManager extends APILevel9CookieManager implements
    KakaoCookieManager {

  APILevel21CookieManager(Context context) {
    super(context);
  }

  @Override
  public void flush() {
    CookieManager cookieManager = CookieManager.getInstance();
    if (cookieManager != null) {
      cookieManager.flush();
    }
  }

  @Override void removeCookie(String domain) {
    CookieManager cookieManager = CookieManager.getInstance();
    // getCookie returns "name=value; name2=value2". The name comes from splitting on ";" and then
    // on "=".
    String cookie = cookieManager.getCookie(domain);
    if (cookie != null) {
      String[] cookieSplit = cookie.split(";");
      for (String currentCookie : cookieSplit) {
        Logger.d("++ currentCookie : " + currentCookie);
        String[] cookieNameAndValue = currentCookie.split("=");
        if (cookieNameAndValue.length > 0) {
          // Example: "a=1; b=2" sets "a=;expires=…" and then "b=;expires=…", each with an empty
          // value.
          String newValue = cookieNameAndValue[0].trim() + "=" + ";expires=Web, 18 Mar 2010 09:00:01 GMT;";
          cookieManager.setCookie(domain, newValue);
        }
      }
      // One flush after the loop persists all rewrites together.
      cookieManager.flush();
    }
  }
}
