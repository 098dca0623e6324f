/*
 * Hosts the regular-coupon fragment declared in the layout and passes activity results on to it.
 * When MobiUtil calls onActivityCalled with request code -999, it opens
 * RegularCouponDetailActivity for the "regular_coupon" idx in MainTabActivity's intent, but only
 * while that tab activity is resumed. It then clears the tab activity's extras so the same idx is
 * not opened twice. Back shows the close dialog on MainTabActivity.instance.
 */
package com.ha.mobi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.ha.mobi.dialog.CloseDialog;
import com.ha.mobi.util.MobiUtil;

public class RegularCouponActivity extends FragmentActivity implements MobiUtil.OnActivityCalledListener {
	
	private Fragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regular_coupon);
		
		fragment = getSupportFragmentManager().findFragmentById(R.id.fragment);
	}
	
	@Override
	public void onBackPressed() {
		CloseDialog.show(MainTabActivity.instance);
	}
	
	@Override
	public void onActivityCalled(int requestCode, int resultCode, Intent data) {
		if (requestCode == -999) {
			MainTabActivity mainTabActivity = MainTabActivity.instance;
			String idx = mainTabActivity.getIntent().getStringExtra("regular_coupon");
			if (!TextUtils.isEmpty(idx) && mainTabActivity.isResume()) {
				Intent intent = new Intent(this, RegularCouponDetailActivity.class);
				intent.putExtra("idx", idx);
				startActivityForResult(intent, 0);
				// Extras are cleared only after a detail screen has been started, so an empty idx
				// or a paused tab leaves them in place for a later call.
				MobiUtil.clearAllIntentExtras(MainTabActivity.instance);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results from the detail screen started above are passed on to the hosted fragment.
		fragment.onActivityResult(requestCode, resultCode, data);
	}
}
