/*
 * Expires WebView cookies stored for a URL on API 21 and up. Each cookie name is rewritten with an
 * empty value and a fixed expires attribute, and the store is then flushed once.
 */
package com.kakao.util.apicompatibility;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;

import com.kakao.util.helper.log.Logger;

@TargetApi(value = Build.VERSION_CODES.LOLLIPOP)
class APILevel21Compatibility extends APILevel19Compatibility {

  @Override
  public void removeCookie(Context context, String url) {
    CookieManager cookieManager = CookieManager.getInstance();
    String cookie = cookieManager.getCookie(url);
    if (cookie != null) {
      String[] cookieSplit = cookie.split(";");
      for (String currentCookie : cookieSplit) {
        Logger.d("++ currentCookie : " + currentCookie);
        String[] cookieNameAndValue = currentCookie.split("=");

        if (cookieNameAndValue.length > 0) {
          String newValue = cookieNameAndValue[0].trim() + "=" + ";expires=Web, 18 Mar 2010 09:00:01 GMT;";
          cookieManager.setCookie(url, newValue);
        }
      }
      cookieManager.flush();
    }
  }

  @Override
  public void removeCookie(Context context, String url, String prefix) {
    CookieManager cookieManager = CookieManager.getInstance();
    String cookie = cookieManager.getCookie(url);
    if (cookie != null) {
      String[] cookieSplit = cookie.split(";");
      for (String currentCookie : cookieSplit) {
        Logger.d("++ currentCookie : " + currentCookie);
        String[] cookieNameAndValue = currentCookie.split("=");

        // Example: with prefix "_k", cookies "_ka=1; sid=2" rewrite only "_ka". Trimming drops the
        // space that follows each ";".
        if (cookieNameAndValue.length > 0 && cookieNameAndValue[0].trim().startsWith(prefix)) {
          String newValue = cookieNameAndValue[0].trim() + "=" + ";expires=Web, 18 Mar 2010 09:00:01 GMT;";
          cookieManager.setCookie(url, newValue);
        }
      }
      // Flushes even when no name matched.
      cookieManager.flush();
    }
  }
}
