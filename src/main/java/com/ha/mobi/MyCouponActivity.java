/*
 * Shows the coupon storage screen as swipeable tabs: two coupon-list fragments for tab types 0 and
 * 1 always, plus a special-coupon and a regular-coupon fragment when MobiUtil reports those
 * functions enabled. The fragment list and the tab label array go together into TabPagerAdapter,
 * and the tab strip is bound to the pager. The strip's text size and indicator height are set once
 * the scalable layout has a scale. Both header buttons call finish(), which is overridden so that
 * every close plays the slide-out animation.
 */
package com.ha.mobi;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.ha.mobi.adapter.TabPagerAdapter;
import com.ha.mobi.customview.PagerSlidingTabStrip;
import com.ha.mobi.customview.ScalableLayout;
import com.ha.mobi.util.MobiUtil;

import java.util.ArrayList;

/**
 * 내 쿠폰보관함 화면의 액티비티
 *
 */
public class MyCouponActivity extends FragmentActivity implements View.OnClickListener {
	
	private ViewPager viewPager;
	private TabPagerAdapter tabPagerAdapter;
	/**
	 * Labels by pager position; index 3 is read again when the regular-coupon tab has to move down
	 * a slot.
	 */
	private String[] tabName = {"사전등록", "게임쿠폰", "스페셜쿠폰", "정기쿠폰"};
	private PagerSlidingTabStrip tabs;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the screen slides in from the right while the previous one
		// uses do_nothing.
		overridePendingTransition(R.anim.slide_in_right, R.anim.do_nothing);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_coupon);
		
		
		viewPager = (ViewPager) findViewById(R.id.pager);
		

		Fragment myPartiInfoFragment_advancedRegistration = new MyCouponFragment(0);
		Fragment myPartiInfoFragment_gameCoupon = new MyCouponFragment(1);
		
		ArrayList<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(myPartiInfoFragment_advancedRegistration);
		fragments.add(myPartiInfoFragment_gameCoupon);
		
		if(MobiUtil.isEnableFunction("스페셜쿠폰")) {
			fragments.add(new MySpecialCouponFragment());
		}

		if(MobiUtil.isEnableFunction("정기쿠폰")) {
			fragments.add(new RegularCouponFragment(true));
			// Keeps the label in line with the fragment's position: with special coupons off the
			// list has 3 entries, so tabName[2] takes the regular-coupon label; with both on the
			// size is 4 and tabName[3] is copied onto itself.
			tabName[fragments.size() - 1] = tabName[3];
		}
		
		tabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments, tabName);
		viewPager.setAdapter(tabPagerAdapter);
		
		// 요고은 Page를 미리 생성시켜버림. 그래서 꼭 필요함
		viewPager.setOffscreenPageLimit(4);
		
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		tabs.setShouldExpand(true);
		tabs.setViewPager(viewPager);
		tabs.setTabPaddingLeftRight(0);
		tabs.invalidate();

		//여기 뷰가 로드되고 스케일된 후 실행됨
		final ScalableLayout scale = (ScalableLayout)findViewById(R.id.scalableLayout);
		scale.post(new Runnable() {
			
			@Override
			public void run() {
				// Sizes are base values times the layout scale, cast down to int; a scale of 1.5
				// gives text size 45 and indicator height 15.
				tabs.setTextSize((int) (30 * scale.getScale()));
				tabs.setIndicatorHeight((int) (10 * scale.getScale()));
			}
		});
		
		Button button = (Button) findViewById(R.id.backButton);
		button.setOnClickListener(this);

		Button button1 = (Button) findViewById(R.id.exitButton);
		button1.setOnClickListener(this);

	}
	
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
        
        case R.id.backButton:
        	finish();
        break;

        case R.id.exitButton:
        	finish();
        break;

        }
        
    }
	
    @Override
    public void finish() {
    	super.finish();
		// Runs after super.finish() so this transition replaces the default one on every close
		// path, both buttons included.
		overridePendingTransition(R.anim.do_nothing, R.anim.slide_out_left);
    }
    
}
