// Stand-in for the Kakao SDK v1 (sign-in is not rebuilt here): the supertype of the SDK source copy
// APILevel21Compatibility, with the two members it overrides.
package com.kakao.util.apicompatibility;

import android.content.Context;

abstract class APILevel19Compatibility {
	public abstract void removeCookie(Context context, String url);

	public abstract void removeCookie(Context context, String url, String prefix);
}
