/*
 * Base activity whose onCreate also runs MobiUtil.initStrictMode for every subclass that calls
 * super.onCreate.
 */
package com.ha.mobi.board.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.ha.mobi.util.MobiUtil;

public class BaseFragmentActivity extends FragmentActivity {

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MobiUtil.initStrictMode();
	}
}
