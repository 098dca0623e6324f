// Stand-in for the Kakao SDK v1 (sign-in is not rebuilt here): the application an app hands in.
package com.kakao.auth;

import android.content.Context;

public interface IApplicationConfig {
	Context getApplicationContext();
}
