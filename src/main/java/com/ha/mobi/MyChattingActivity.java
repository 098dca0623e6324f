/*
 * Hosts a two-page tab pager, an invite list and a block list, each a MyChattingFragment. It keeps
 * the "last chatting" button and the current page's restrict pane in step with whether ChattingDB
 * reports an ongoing chat. An incoming intent, at creation or through onNewIntent, can pick the
 * page through its "my_chatting" extra, and the extras are cleared afterwards. Each resume, page
 * selection or run of the static reloadAction reloads the current page and starts a background
 * check. The last-chatting button reads saved data off the main thread and then opens
 * ChattingActivity, either for the last partner or as a new solo chat.
 */
package com.ha.mobi;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.ha.mobi.adapter.TabPagerAdapter;
import com.ha.mobi.customview.PagerSlidingTabStrip;
import com.ha.mobi.customview.ScalableLayout;
import com.ha.mobi.db.ChattingDB;
import com.ha.mobi.db.PublicDB;
import com.ha.mobi.util.MobiUtil;

import java.util.ArrayList;

public class MyChattingActivity extends FragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
	private static final String TAG = "MyChattingACtivity";
	
	private ViewPager viewPager;
	private PagerSlidingTabStrip tabs;
	private TabPagerAdapter tabPagerAdapter;
	
	// 탭 이름들
	private String[] tabName = new String[] {"초대 목록", "차단 목록"};
	private Handler handler = new Handler();
	/**
	 * Non-null only while an isNowChatting check is running; setByNowChatting(int) starts no
	 * second check while it is set, and the check's onPostExecute resets it.
	 */
	private AsyncTask nowChattingSingleTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate so the screen enters sliding in from the right; finish()
		// applies the matching exit animation.
		overridePendingTransition(R.anim.slide_in_right, R.anim.do_nothing);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_chatting);

		viewPager = (ViewPager) findViewById(R.id.pager);
		
		// 탭에 해당하는 원래 ArrayList
		ArrayList<Fragment> fragments = new ArrayList<Fragment>();
		// Page order matters: index 0 is the invite list and index 1 the block list, and
		// intentAction selects pages by these indexes.
		fragments.add(new MyChattingFragment(MyChattingFragment.PAGE_TYPE_INVITE_LIST_STRING));
		fragments.add(new MyChattingFragment(MyChattingFragment.PAGE_TYPE_BLOCK_LIST_STRING));
		
		tabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments, tabName);
		viewPager.setAdapter(tabPagerAdapter);
		// ViewPager treats a limit below 1 as 1, so the neighbouring page is still created and
		// kept.
		viewPager.setOffscreenPageLimit(0);
		
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		tabs.setShouldExpand(true);
		tabs.setIndicatorColorResource(R.color.red_curry);
		
		tabs.setViewPager(viewPager);
		final ScalableLayout scale = ((ScalableLayout) findViewById(R.id.scalableLayout));
		tabs.setTabPaddingLeftRight(0);
		tabs.invalidate();
		// Posted so that it runs after layout, when ScalableLayout has its scale; with a scale of
		// 1.5, for example, the text size becomes 45 and the indicator height 15, with the int
		// cast dropping any fraction.
		scale.post(new Runnable() {
			
			@Override
			public void run() {
				Log.d(TAG, "scale : " + scale.getScale());
				tabs.setTextSize((int) (30 * scale.getScale()));
				tabs.setIndicatorHeight((int) (10 * scale.getScale()));
			}
		});
		
		// Page changes are reported through the tab strip, so onPageSelected reruns the chat check
		// for the newly shown page.
		tabs.setOnPageChangeListener(this);
		
		findViewById(R.id.backButton).setOnClickListener(this);
		findViewById(R.id.lastChattingButton).setOnClickListener(this);
		
		MobiUtil.setTouchEffect(findViewById(R.id.backButton));
		MobiUtil.setTouchEffect(findViewById(R.id.lastChattingButton));
		
		// 액션 실행.
		intentAction(getIntent());
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		intentAction(intent);
	}
	
	/**
	 * intent 관련 동작.
	 */
	private void intentAction(Intent intent) {
		// "invite" selects page 0 and "block" selects page 1; a missing or other value leaves the
		// page as it is, but the extras are cleared either way.
		String myChatting = intent.getStringExtra("my_chatting");
		
		if (MyChattingFragment.PAGE_TYPE_INVITE_LIST_STRING.equals(myChatting)) {
			if (viewPager != null) {
				viewPager.setCurrentItem(0);
			}
		} else if (MyChattingFragment.PAGE_TYPE_BLOCK_LIST_STRING.equals(myChatting)) {
			if (viewPager != null) {
				viewPager.setCurrentItem(1);
			}
		}
		
		// 다 한 후에는 intent의 extra를 초기화.
		MobiUtil.clearAllIntentExtras(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backButton:
			finish();
			break;
			
		case R.id.lastChattingButton:
			// 마지막 대화를 다시 남. 존재하지 않는다면, 새 대화 시작.
			final Dialog dialog = MobiUtil.showProgressDialog(this, "채팅 정보를 불러옵니다...", false);
			
			MobiUtil.parallelExecuteAsyncTask(new AsyncTask<Void, Void, Bundle>() {

				@Override
				protected Bundle doInBackground(Void... params) {
					MobiUtil.getUserId(getApplicationContext());
					Bundle bundle = new PublicDB(getApplicationContext()).getBundle("chatting_solo");
					// MobiApplication.USER_ID is read directly here, after the getUserId call
					// above.
					String lastChattingUserid = new ChattingDB(getApplicationContext()).getLastChattingTargerUserid(MobiApplication.USER_ID);
					
					// The target id goes into the same bundle as the saved solo-chat strings, so
					// onPostExecute gets everything from one object.
					bundle.putString("target_userid", lastChattingUserid);
					return bundle;
				}

				@Override
				protected void onPostExecute(Bundle result) {
					super.onPostExecute(result);
					
					// dismiss can throw IllegalArgumentException when the dialog's window is no
					// longer attached; that case is ignored so the chat still opens.
					if (dialog != null && dialog.isShowing()) {
						try {
							dialog.dismiss();
						} catch(IllegalArgumentException e) {
							
						}
					}
					
					String targetUserid = result.getString("target_userid");
					
					Intent chattingIntent = new Intent(MyChattingActivity.this, ChattingActivity.class);
					
					// CLEAR_TOP together with SINGLE_TOP brings an existing ChattingActivity in
					// the task to the front and hands it this intent instead of stacking a new
					// instance.
					chattingIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
							| Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					
					// An empty or null id means there is no earlier chat, so a solo chat starts
					// with the saved invite text and nickname hint; otherwise the conversation
					// with that user opens.
					if (TextUtils.isEmpty(targetUserid)) {
						chattingIntent.putExtra("solo", true);
						chattingIntent.putExtra("invite_info", result.getString("invite_info"));
						chattingIntent.putExtra("usernick_hint", result.getString("usernick_hint"));
					} else {
						chattingIntent.putExtra("userid", targetUserid);
					}
					
					startActivity(chattingIntent);
				}
				
			});
			break;
		}
	}
	
	@Override
	public void finish() {
		// Covers every call to finish, the back button's default handling included, so leaving
		// always slides out to the left.
		super.finish();
		overridePendingTransition(R.anim.do_nothing, R.anim.slide_out_left);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Static and set only while this activity is resumed, so other code can refresh this screen;
	 * it is null after onPause, so any caller must check it for null first.
	 */
	public static Runnable reloadAction;
	
	@Override
	protected void onResume() {
		super.onResume();
		
		reloadAction = new Runnable() {
			@Override
			public void run() {
				setByNowChatting();
			}
		};
		
		setByNowChatting();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		reloadAction = null;
	}
	
	/**
	 * Acts only when the current index lies inside the adapter's count and that page is a
	 * MyChattingFragment.
	 */
	private void setByNowChatting() {
		if (tabPagerAdapter != null && viewPager != null) {
			if (tabPagerAdapter.getCount() > viewPager.getCurrentItem() && tabPagerAdapter.getItem(viewPager.getCurrentItem()) instanceof MyChattingFragment) {
				setByNowChatting(viewPager.getCurrentItem());
			}
		}
	}
	
	/**
	 * The page's list is reloaded on every call, but the DB check starts only when none is
	 * pending. A call made while a check is running therefore reloads its page but leaves that
	 * page's restrict pane unchanged; the pending check updates the fragment it captured.
	 */
	private synchronized void setByNowChatting(int position) {
		Log.e(TAG, "setByNowChatting : " + position);
		if (tabPagerAdapter != null && tabPagerAdapter.getCount() > position) {
			final MyChattingFragment fragment = (MyChattingFragment) tabPagerAdapter.getItem(position);
			fragment.reload();
			
			if (nowChattingSingleTask == null) {
				nowChattingSingleTask = new AsyncTask<Void, Void, Boolean>() {
					
					@Override
					protected Boolean doInBackground(Void... params) {
						return new ChattingDB(getApplicationContext()).isNowChatting();
					}
					
					@Override
					protected void onPostExecute(Boolean result) {
						super.onPostExecute(result);
						
						// true, meaning a chat is in progress, selects the _n background and shows
						// the restrict pane over the list; false selects the other background and
						// hides the pane.
						if (result) {
							findViewById(R.id.lastChattingButton).setBackgroundResource(R.drawable.my_chatting_last_chatting_bt_n);
						} else {
							findViewById(R.id.lastChattingButton).setBackgroundResource(R.drawable.my_chatting_last_chatting_bt);
						}
						
						fragment.setRestrictPaneVisible(result);
						
						nowChattingSingleTask = null;
					}
				};
				
				MobiUtil.parallelExecuteAsyncTask(nowChattingSingleTask);
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// A newly selected page gets its own reload and chat check.
		setByNowChatting(position);
	}
}
