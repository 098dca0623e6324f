package com.ha.mobi.activity;

/**
 * 회원가입 및 로그인 화면: the name the splash screen starts; the screen is LoginActivity.
 */
public class NewLoginActivity extends LoginActivity {
}
