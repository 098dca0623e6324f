/*
 * Builds a game section's sub-tabs in a TabHost, each hosting a GameActivity that gets its tab
 * number as the "TabTag" extra. This activity's own "TabTag" picks the set: 0 gives the
 * reservation tabs 10 and 11, and 1 gives the coupon tabs 12 to 17 plus a hidden search tab 18.
 * Request code 5817 switches the current sub-tab from a "sub_tab" extra, and other results go to
 * the current tab's activity when it is an HaActivity.
 */
package com.ha.mobi.activity;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;

import com.ha.mobi.R;
import com.ha.template.HaActivity;
import com.ha.util.BundleUtil;
import com.ha.util.HaLog;

public class GameTabActivity extends TabActivity {
	/**
	 * 구분
	 */
	private int eventType;

	/**
	 * 예약 중 탭
	 */
	public static final int TAB_NOT_RELEASED = 10;
	/**
	 * 신규 게임 탭
	 */
	public static final int TAB_RELEASED = 11;
	/**
	 * 모든 게임 탭
	 */
	public static final int TAB_ALL = 12;
	/**
	 * RPG 탭
	 */
	public static final int TAB_RPG = 13;
	/**
	 * TCG 탭
	 */
	public static final int TAB_TCG = 14;
	/**
	 * 스포츠 탭
	 */
	public static final int TAB_SPORT = 15;
	/**
	 * 퍼즐 탭
	 */
	public static final int TAB_PUZZLE = 16;
	/**
	 * 캐주얼 탭
	 */
	public static final int TAB_CASUAL = 17;
	/**
	 * 검색 탭
	 */
	public static final int TAB_SEARCH = 18;
	/**
	 * 기타 게임 탭
	 */
	public static final int TAB_OTHER = 999;
	/**
	 * 나의 예약 탭
	 */
	public static final int TAB_MY_RESERVE = 19;
	/**
	 * 나의 쿠폰 탭
	 */
	public static final int TAB_MY_COUPON = 20;

	private TabHost tabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_child);

		// The extra must hold a number; a null or non-numeric value makes parseInt throw.
		String strTab = getIntent().getStringExtra("TabTag");
		eventType = Integer.parseInt(strTab);

		tabHost = getTabHost();

		if (eventType == 0) { // 예약게임일 경우
			createTab(R.drawable.subtab_01, TAB_NOT_RELEASED, true);
			createTab(R.drawable.subtab_02, TAB_RELEASED, true);
		} else if (eventType == 1) { // 쿠폰게임일 경우
			createTab(R.drawable.subtab_03, TAB_ALL, true);
			createTab(R.drawable.subtab_04, TAB_RPG, true);
			createTab(R.drawable.subtab_05, TAB_TCG, true);
			createTab(R.drawable.subtab_06, TAB_SPORT, true);
			createTab(R.drawable.subtab_07, TAB_PUZZLE, true);
			createTab(R.drawable.subtab_08, TAB_CASUAL, true);
			// The search tab is registered so it can be selected, but its indicator is hidden.
			createTab(-1, TAB_SEARCH, false);
		}
	}

	private void createTab(int icon, int tag, boolean visible) {
		Intent intent = new Intent(getParent(), GameActivity.class);
		intent.putExtra("TabTag", String.valueOf(tag));
		TabHost.TabSpec tab = tabHost.newTabSpec(String.valueOf(tag));

		// The icon values -1 and -2 give an empty text indicator instead of an image.
		if (icon == -1 || icon == -2) {
			tab.setIndicator("");
		} else {
			ImageView iv = new ImageView(getParent());
			iv.setBackgroundResource(icon);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			tab.setIndicator(iv);
		}

		tab.setContent(intent);
		tabHost.addTab(tab);

		if (!visible) {
			// Converts the tag to a widget child index with TAB_ALL (12) at index 0, which fits
			// the coupon set; the search tab 18 becomes index 6, the seventh tab.
			tabHost.getTabWidget().getChildAt(tag - 12).setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		HaLog.d();
		switch (requestCode) {
		case 5817:
			Bundle extras = null;
			if (data != null) {
				extras = data.getExtras();
			}
			
			if (extras == null) {
				return;
			}
			
			// A numeric sub_tab becomes a tab index by subtracting the set's first tag: with
			// eventType 1, 15 becomes 3, the sport tab. Smaller values are used as indexes
			// unchanged, and -1 means no usable number.
			int subTab = BundleUtil.getInt(extras, "sub_tab", -1);
			
			if (eventType == 0 && subTab >= TAB_NOT_RELEASED) {
				subTab -= TAB_NOT_RELEASED;
			} else if (eventType == 1 && subTab >= TAB_ALL) {
				subTab -= TAB_ALL;
			}
			
			if (subTab != -1) {
				tabHost.setCurrentTab(subTab);
				return;
			}

			// With no usable number, the text values "released" and "not_released" select the
			// reservation tabs by tag.
			String tab = extras.getString("sub_tab");
			if ("released".equals(tab)) {
				tabHost.setCurrentTabByTag(TAB_RELEASED + "");
			} else if ("not_released".equals(tab)) {
				tabHost.setCurrentTabByTag(TAB_NOT_RELEASED + "");
			}
			break;
		default:
			// Other request codes are forwarded to the activity in the current tab, when it is an
			// HaActivity.
			Activity activity = this.getCurrentActivity();
			if (activity instanceof HaActivity) {
				((HaActivity) activity).onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back goes to the parent, so the whole tab group is left together.
		this.getParent().onBackPressed();
	}
}
