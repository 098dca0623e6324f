/*
 * Shows the user's coupons in a swipeable tab pager. Two coupon fragment pages are always added,
 * and two more are appended only when MobiUtil reports their feature as enabled. Fragments and
 * titles go into parallel lists so the adapter pairs them by index. A tab strip is bound to the
 * pager and its text and indicator are sized from the layout scale once posted; both header
 * buttons finish the activity with a slide-out animation.
 */
package com.ha.mobi.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.ha.mobi.R;
import com.ha.mobi.adapter.TabPagerAdapter;
import com.ha.mobi.fragment.MyCouponFragment;
import com.ha.mobi.fragment.MySpecialFragment;
import com.ha.mobi.fragment.RegularFragment;
import com.ha.mobi.util.MobiUtil;
import com.ha.template.HaFragmentActivity;
import com.ha.view.PagerSlidingTabStrip;
import com.ha.view.ScalableLayout;

import java.util.ArrayList;

public class MyCouponActivity  extends HaFragmentActivity implements View.OnClickListener{

	private ViewPager viewPager;
	private PagerSlidingTabStrip tabs;
	private TabPagerAdapter tabPagerAdapter;
	/**
	 * Tab labels by position; the literals passed to isEnableFunction below equal entries 2 and 3,
	 * and a label is only used when its page is added.
	 */
	private String[] tabName = {"사전등록", "게임쿠폰", "스페셜쿠폰" ,"정기쿠폰"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		overridePendingTransition(R.anim.slide_in_right, R.anim.do_nothing);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_coupon);
		viewPager = (ViewPager) findViewById(R.id.pager);

		MyCouponFragment myCouponFragment0 = new MyCouponFragment(0);
		MyCouponFragment myCouponFragment1 = new MyCouponFragment(1);

		// fragmentsList and titleList must grow together: the adapter pairs page i with title i,
		// so adding to one without the other misaligns the tabs.
		ArrayList<Fragment> fragmentsList = new ArrayList<Fragment>();

		fragmentsList.add(myCouponFragment0);
		fragmentsList.add(myCouponFragment1);
		ArrayList<String> titleList = new ArrayList<String>();
		titleList.add(tabName[0]);
		titleList.add(tabName[1]);
		if(MobiUtil.isEnableFunction("스페셜쿠폰")) {
			fragmentsList.add(new MySpecialFragment());
			titleList.add(tabName[2]);
		}

		if(MobiUtil.isEnableFunction("정기쿠폰")) {
			fragmentsList.add(new RegularFragment(true));
			titleList.add(tabName[3]);
		}
		tabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragmentsList,
				titleList.toArray(new String[0]));
		viewPager.setAdapter(tabPagerAdapter);
		// At most four pages exist, so a limit of four keeps every page alive while swiping
		// instead of destroying off-screen fragments.
		viewPager.setOffscreenPageLimit(4);

		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		tabs.setShouldExpand(true);
		tabs.setViewPager(viewPager);
		tabs.setTabPaddingLeftRight(0);
		tabs.invalidate();

		final ScalableLayout layout = (ScalableLayout) findViewById(R.id.scalableLayout);
		// Posted so the scale is read after onCreate returns; with a scale of 1.5 the text becomes
		// 45 and the indicator 15.
		layout.post(() -> {
			tabs.setTextSize((int)(layout.getScale() * 30));
			tabs.setIndicatorHeight((int)(layout.getScale() * 10));
		});

		Button backButton = (Button) findViewById(R.id.backButton);
		backButton.setOnClickListener(this);
		Button exitButton = (Button) findViewById(R.id.exitButton);
		exitButton.setOnClickListener(this);



	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.backButton:
			case R.id.exitButton:
				finish();
				break;
		}
	}
	/**
	 * Both header buttons close through here, so the slide-out animation is applied on each of
	 * those exits.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.do_nothing, R.anim.slide_out_left);
	}


}
