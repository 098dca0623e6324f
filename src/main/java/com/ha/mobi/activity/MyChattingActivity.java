/*
 * Shows two MyChattingFragment pages, "invite" and "block", under a sliding tab strip, plus a
 * button that opens the chat screen for the last chat partner. Resuming, selecting a page, or
 * running the static reloadAction calls setNowChatting. That call reloads the current page and
 * starts at most one background ChattingDB check of whether a chat is active. The result sets the
 * button image and the page's restrict pane. onNewIntent picks the page from the "my_chatting"
 * extra, which start fills in.
 */
package com.ha.mobi.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.ha.mobi.MobiApplication;
import com.ha.mobi.R;
import com.ha.mobi.adapter.TabPagerAdapter;
import com.ha.mobi.db.ChattingDB;
import com.ha.mobi.db.PublicDB;
import com.ha.mobi.fragment.MyChattingFragment;
import com.ha.mobi.util.MobiUtil;
import com.ha.template.HaFragmentActivity;
import com.ha.util.HaLog;
import com.ha.util.ViewUtil;
import com.ha.view.PagerSlidingTabStrip;
import com.ha.view.ScalableLayout;

import java.util.ArrayList;

public class MyChattingActivity extends HaFragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

	private static final String TAG = "MyChattingACtivity";

	private TabPagerAdapter tabPagerAdapter;
	private ViewPager viewPager;
	private AsyncTask nowChattingSingleTask;
	
	/**
	 * Titles match the fragment order: index 0 is invite, 1 is block.
	 */
	private String[] tabName = {"초대 목록", "차단 목록"};
	private PagerSlidingTabStrip tabs;

	/**
	 * Non-null only between onResume and onPause, so other code can refresh this screen only while
	 * it is in the foreground.
	 */
	public static Runnable reloadAction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super so the slide-in animation applies to this launch; finish plays the
		// matching slide-out.
		overridePendingTransition(R.anim.slide_in_right, R.anim.do_nothing);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_my_chatting);

		viewPager = (ViewPager) findViewById(R.id.pager);

		ArrayList<Fragment> fragments = new ArrayList<>();
		
		fragments.add(new MyChattingFragment("invite"));
		fragments.add(new MyChattingFragment("block"));

		tabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments, tabName);

		viewPager.setAdapter(tabPagerAdapter);
		viewPager.setOffscreenPageLimit(0);

		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		tabs.setShouldExpand(true);
		tabs.setIndicatorColor(Color.parseColor("#F5A10D"));
		tabs.setViewPager(viewPager);
		final ScalableLayout scale = (ScalableLayout) findViewById(R.id.scalableLayout);

		tabs.setTabPaddingLeftRight(0);
		tabs.invalidate();
		// The scale is known only after layout, so sizes are applied in a posted runnable; with
		// scale 0.5 the text becomes 15 and the indicator 5.
		scale.post(new Runnable() {
			@Override
			public void run() {
				Log.d(TAG, "scale : " + scale.getScale());
				tabs.setTextSize((int) (30 * scale.getScale()));
				tabs.setIndicatorHeight((int)(10 * scale.getScale()));
			}
		});
		tabs.setOnPageChangeListener(this);
		
		View backButton = findViewById(R.id.backButton);
		backButton.setOnClickListener(this);
		ViewUtil.setClickEffect(backButton);

		View ib = findViewById(R.id.lastChattingButton);
		ib.setOnClickListener(this);
		ViewUtil.setClickEffect(ib);
		// The launch intent goes through the same page selection as later intents.
		onNewIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		String myChatting = intent.getStringExtra("my_chatting");
		if (viewPager != null) {
			if ("invite".equals(myChatting)) {
				viewPager.setCurrentItem(0);
			} else if ("block".equals(myChatting)) {
				viewPager.setCurrentItem(1);
			}
		}
		MobiUtil.clearIntent(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lastChattingButton:
			final Dialog progress = MobiUtil.showProgressDialog(this, "채팅 정보를 불러옵니다...", false);
			MobiUtil.parallelExecuteAsyncTask(new AsyncTask<Object, Void, Bundle>() {

				@Override
				protected Bundle doInBackground(Object... params) {
					MobiUtil.getUserId(MyChattingActivity.this.getApplicationContext());
					Bundle m = new PublicDB(MyChattingActivity.this.getApplicationContext())
							.getBundle("chatting_solo");
					// The target user is added to the "chatting_solo" bundle so onPostExecute
					// reads everything from one result.
					m.putString("target_userid", new ChattingDB(
							MyChattingActivity.this.getApplicationContext())
							.getLastChattingTargerUserid(MobiApplication.USER_ID));
					return m;
				}

				@Override
				protected void onPostExecute(Bundle result) {
					super.onPostExecute(result);
					if (progress != null && progress.isShowing()) {
						try {
							progress.dismiss();
						} catch (IllegalArgumentException e) {
						}
					}

					String targetUserId = result.getString("target_userid");
					Intent i = new Intent(MyChattingActivity.this, ChattingActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP
							| Intent.FLAG_ACTIVITY_NEW_TASK);
					// With no previous partner a solo chat opens with the bundle's invite info and
					// nick hint; otherwise the chat with that user opens.
					if (TextUtils.isEmpty(targetUserId)) {
						i.putExtra("solo", true);
						i.putExtra("invite_info", result.getString("invite_info"));
						i.putExtra("usernick_hint", result.getString("usernick_hint"));
					} else {
						i.putExtra("userid", targetUserId);
					}
					startActivity(i);
				}

			});
			break;
		case R.id.backButton:
			finish();
			break;
		}
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.do_nothing, R.anim.slide_out_left);
	}

	@Override
	protected void onResume() {
		HaLog.d();
		super.onResume();
		// Rebuilt on each resume so the runnable belongs to the instance now in the foreground.
		reloadAction = new Runnable() {

			@Override
			public void run() {
				setNowChatting();
			}
		};
		setNowChatting();
	}

	@Override
	protected void onPause() {
		super.onPause();
		reloadAction = null;
	}

	private void setNowChatting() {
		if (tabPagerAdapter == null || viewPager == null) {
			return;
		}
		// Only an in-range page that is a MyChattingFragment is refreshed.
		if(tabPagerAdapter.getCount() > viewPager.getCurrentItem())
			if (tabPagerAdapter.getItem(viewPager.getCurrentItem()) instanceof MyChattingFragment) {
				setNowChatting(viewPager.getCurrentItem());
			}
	}

	/**
	 * 현재 채팅 정보에 따라 화면 구성
	 */
	private synchronized void setNowChatting(final int position) {
		// The page reload always runs, but a new database check starts only when none is pending;
		// the field is cleared in onPostExecute.
		if (tabPagerAdapter == null ||tabPagerAdapter.getCount() <= position){
			return;
		}
		
		MyChattingFragment mac = (MyChattingFragment) tabPagerAdapter.getItem(position);
		final MyChattingFragment mycf = mac;
		mycf.reload();
		if (nowChattingSingleTask != null) {
			return;
		}
		nowChattingSingleTask = new AsyncTask<Object, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Object... params) {
				return new ChattingDB(MyChattingActivity.this.getApplicationContext()).isNowChatting();
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				// A screen closed meanwhile, as by a rotation, has no pages left to mark.
				if (!MobiUtil.canPostExecute(MyChattingActivity.this)) return;

				// 버튼 꾸미기
				if (result) {
					findViewById(R.id.lastChattingButton).setBackgroundResource(R.drawable.my_chatting_last_chatting_bt_n);
				} else {
					findViewById(R.id.lastChattingButton).setBackgroundResource(R.drawable.my_chatting_last_chatting_bt);
				}

				// The page as the pager holds it now: after a rotation that is the restored fragment.
				((MyChattingFragment) tabPagerAdapter.getItem(position)).setRestrictPaneVisible(result);

				// Clearing the field lets the next call start a fresh check.
				nowChattingSingleTask = null;
			}
		};
		MobiUtil.parallelExecuteAsyncTask(nowChattingSingleTask);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Each newly selected page is reloaded and gets the current restrict pane state.
		setNowChatting(position);
	}
	
	/**
	 * 나의 채팅 Activity 시작
	 */
	public static void start(Context c, String tab) {
		// The clear-top and single-top flags reuse a running instance, which then receives the
		// intent in onNewIntent; an empty tab leaves the page unchanged.
		Intent intent = new Intent(c, MyChattingActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK);

		if (!TextUtils.isEmpty(tab)) {
			intent.putExtra("my_chatting", tab);
		}
		c.startActivity(intent);
	}
}
