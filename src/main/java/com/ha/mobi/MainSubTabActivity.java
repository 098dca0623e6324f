/*
 * Hosts a row of GameListActivity tabs, picked by the numeric "TabTag" string extra. A value of 0
 * gives two tabs, 10 and 11. A value of 1 gives six category tabs, 12–17, plus a hidden tab 18.
 * Each child receives its own tab number as its "TabTag" extra and uses it to choose its data. On
 * resume, and when onActivityCalled gets request code -999, the parent's "tab" extra switches
 * between tags "10" and "11" and is then removed.
 */
package com.ha.mobi;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.ha.mobi.util.MobiUtil;

/**
 * [파티] 상단 탭 액티비티
 */
public class MainSubTabActivity extends TabActivity implements TabHost.OnTabChangeListener , MobiUtil.OnActivityCalledListener {
	
	/**
	 * Static handle to the latest created instance, set in onCreate.
	 */
	public static Context ListChCont;
	private static final String TAG = "MainSubTabActivity";
	/**
	 * These numbers are both the tab tags and the "TabTag" value each child receives.
	 */
	public static final int SUBTAB_NOT_RELEASED = 10;
	public static final int SUBTAB_RELEASED = 11;
	public static final int SUBTAB_ALL = 12;
	public static final int SUBTAB_RPG = 13;
	public static final int SUBTAB_TCG = 14;
	public static final int SUBTAB_SPORT = 15;
	public static final int SUBTAB_PUZZLE = 16;
	public static final int SUBTAB_CASUAL =17;
	public static final int SUBTAB_SEARCH =18;
	public static final int SUBTAB_MY_PARTI_INFO_ADVANCED_REGISTRATION = 19;
	public static final int SUBTAB_MY_PARTI_INFO_GAME_COUPON = 20;
	
	EditText edSearch;

	private TabHost tabHost;
	private int TabTag;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_child);
		
		ListChCont = this;

		
		// Throws NumberFormatException if the extra is missing or not numeric; any value other
		// than 0 or 1 builds no tabs.
		TabTag = Integer.parseInt(getIntent().getStringExtra("TabTag"));
		
		tabHost = getTabHost(); // 탭호스트 얻어옴
		tabHost.setOnTabChangedListener(this);

		Intent intent;
		if(TabTag == 0)
		{
			intent = new Intent(this, GameListActivity.class);
			CreateTab(R.drawable.subtab_01, intent, SUBTAB_NOT_RELEASED, true);	// 모집중
			intent = new Intent(this, GameListActivity.class);
			CreateTab(R.drawable.subtab_02, intent, SUBTAB_RELEASED, true);		// 파티완료 
		}
		else if(TabTag == 1)
		{
			intent = new Intent(this, GameListActivity.class);
			CreateTab(R.drawable.subtab_03, intent, SUBTAB_ALL, true);			// 전체
			intent = new Intent(this, GameListActivity.class);
			CreateTab(R.drawable.subtab_04, intent, SUBTAB_RPG, true);			// 롤플레잉
			intent = new Intent(this, GameListActivity.class);
			CreateTab(R.drawable.subtab_05, intent, SUBTAB_TCG, true);			// 트레이딩
			intent = new Intent(this, GameListActivity.class);
			CreateTab(R.drawable.subtab_06, intent, SUBTAB_SPORT, true);        // 스포츠
			intent = new Intent(this, GameListActivity.class);
			CreateTab(R.drawable.subtab_07, intent, SUBTAB_PUZZLE, true);		// 퍼즐
			intent = new Intent(this, GameListActivity.class);
			CreateTab(R.drawable.subtab_08, intent, SUBTAB_CASUAL, true);		// 캐주얼
			intent = new Intent(this, GameListActivity.class);
			CreateTab(-1, intent, SUBTAB_SEARCH, false);		// 검색 
		}


	}

	/**
	 * A title of -1 gives an empty text indicator instead of an image; bView false hides the
	 * indicator after the tab is added.
	 */
	private void CreateTab(int title, Intent intent, int iTab, boolean bView) {

		intent.putExtra("TabTag", String.valueOf(iTab)); // 이게 처리 되야 탭을  판단해서 데이터를 가져오네요
		TabHost.TabSpec iSpec = tabHost.newTabSpec(String.valueOf(iTab));

		if(title != -1){
			ImageView Tabimg = new ImageView(this);
			Tabimg.setBackgroundResource(title);
			Tabimg.setScaleType(ImageView.ScaleType.FIT_XY);
			iSpec.setIndicator(Tabimg);
			
		}
		else{
			iSpec.setIndicator("");
		}

		iSpec.setContent(intent);// 이게 뜨게 하네요 이렇게 하면 자기가 데이터도 꽂아줍니다. 
		
		tabHost.addTab(iSpec); // 탭 추가

		
		if (bView == false)
		{
			// 안보이게 셋팅
			TabWidget tabwid = tabHost.getTabWidget();
			// The index is counted from SUBTAB_ALL, so it is only right in the TabTag 1 set, e.g.
			// 18 - 12 = 6, the seventh indicator, which is the search tab.
			tabwid.getChildAt(iTab - SUBTAB_ALL ).setVisibility(View.GONE);
		}
		
		
	}

	// 현재 탭의 태그를 반환한다.
	public String getCurrentTab() {
		// Returns the tag string, e.g. "13" for the RPG tab.
		return tabHost.getCurrentTabTag();
	}

	public void changeTab(int idx) {
		
		// Maps category ids to positions, e.g. 13 becomes 1; any idx of 11 or below, including 10
		// and 11, goes to position 0.
		int idxs = 0;
		if(idx>11)
		{
			idxs = idx - 12;
		}
		
		// 받은 idx 에 해당 하는 탭으로 이동한다.
		Log.d(this.getClass().getSimpleName(), "changeTab idx : " + idxs);
		tabHost.setCurrentTab(idxs);
	}

	// 화면 활성화되면 호출
	protected void onResume() {

		super.onResume();

		Log.d("ListChildActivity", "onresume");

		intentAction();
	}

	/**
	 * intent 에 포함된 값에 따른 액션 처리
	 */
	private void intentAction() {
		// Reads the parent's intent, not this one; the parent must be a MainTabActivity because of
		// the cast below.
		Intent intent = getParent().getIntent();
		Log.d(this.getClass().getSimpleName(), "moveTabAutomaticByIntent");
		String moveTab = intent.getStringExtra("tab");
		// Switching happens only while the parent reports it is resumed; otherwise the extra stays
		// for a later call.
		if (moveTab != null && ((MainTabActivity) getParent()).isResume())
		{
			Log.d(this.getClass().getSimpleName(), "moveTab != null : " + moveTab);
			try
			{
				if (moveTab.equals("released"))
					tabHost.setCurrentTabByTag("11");
				else if (moveTab.equals("not_released"))
					tabHost.setCurrentTabByTag("10");
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			// Removing the extra keeps later resumes from switching the tab again.
			intent.removeExtra("tab");
		}
		else
		{
			Log.d(this.getClass().getSimpleName(), "moveTab = null!!");
		}
	}

	@Override
	public void onTabChanged(String tabId)
	{
		Log.d(this.getClass().getSimpleName(), "onMobiTabChanged idx : " + tabId);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onActivityCalled(int requestCode, int resultCode, Intent data)
	{
		// -999 is the request code that re-runs the tab switch and then asks the current child
		// activity to act.
		if (requestCode == -999)
		{
			intentAction();
			MobiUtil.requestCurrentChildActivityAction(this);
		}
	}
}
