// Stand-in for the LINE SDK 5.x (sign-in is not rebuilt here): the scopes of a login.
package com.linecorp.linesdk;

public enum Scope {PROFILE, OPENID_CONNECT, OC_EMAIL}
