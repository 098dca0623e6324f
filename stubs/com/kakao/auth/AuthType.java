// Stand-in for the Kakao SDK v1 (sign-in is not rebuilt here): AuthType.
package com.kakao.auth;

public enum AuthType {KAKAO_LOGIN_ALL}
