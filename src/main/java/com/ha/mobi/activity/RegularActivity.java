/*
 * Hosts the fragment declared in its layout under the id fragment, forwards every activity result
 * to it, and passes back presses to the parent activity.
 */
package com.ha.mobi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.ha.mobi.R;

public class RegularActivity extends FragmentActivity {
	private Fragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regular_coupon);
		fragment = getSupportFragmentManager().findFragmentById(
				R.id.fragment);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Without this forwarding, results delivered to this activity would not reach the
		// fragment.
		fragment.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		getParent().onBackPressed();
	}
}
