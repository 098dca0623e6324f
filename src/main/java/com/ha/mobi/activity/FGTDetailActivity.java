/*
 * Loads one FGT entry by the "idx" intent extra and fills a detail screen with it: an image pager
 * with tabs, name, recruit and test dates, a type title, HTML intro and precaution text, an icon,
 * and join and survey buttons. The views start invisible while a progress task reads the entry
 * from FGTDB in the background. postInit runs only when the fetched entry has a non-empty idx. It
 * binds the data and posts a runnable that sizes spacing from the ScalableLayout scale and then
 * shows the views. Button clicks and returned results go through FGTData, and finish always
 * returns the entry under "data" with RESULT_OK.
 */
package com.ha.mobi.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ha.activity.ImageActivity;
import com.ha.adapter.ImagePagerAdapter;
import com.ha.mobi.R;
import com.ha.mobi.data.FGTData;
import com.ha.mobi.db.FGTDB;
import com.ha.mobi.db.PublicDB;
import com.ha.mobi.util.MobiUtil;
import com.ha.mobi.util.ProgressDialogTask;
import com.ha.template.HaActivity;
import com.ha.util.ViewUtil;
import com.ha.view.PagerSlidingTabStrip;
import com.ha.view.ScalableLayout;

@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
public class FGTDetailActivity extends HaActivity implements View.OnClickListener {
	private static final String TAG = "FGTDetailActivity";

	private FGTData mData;

	private ViewPager pager;
	private ImagePagerAdapter adapter;
	private PagerSlidingTabStrip tabs;

	// Shared by all instances and filled once from PublicDB while empty, as in the list screen.
	private static Bundle bundle = new Bundle();
	// Set in onCreate and cleared in onDestroy, so it is null whenever no detail screen is alive.
	public static FGTDetailActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fgt_detail);
		MobiUtil.initStrictMode();
		instance = this;
		final String idx = getIntent().getStringExtra("idx");
		
		// A missing idx only schedules finish for when the dialog is dismissed; init and the
		// background load below still run with that idx.
		if (TextUtils.isEmpty(idx)) {
			MobiUtil.showDialog(this, "비정상적인 접근입니다.").setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					finish();
				}
			});
		}
		
		init();

		MobiUtil.parallelExecuteAsyncTask(new ProgressDialogTask<String>(this, null, null, "데이터를 불러오는 중입니다.") {
			@Override
			protected String doInBackground(Object... params) {

				// Written on the background thread; onPostExecute reads it on the main thread
				// after doInBackground returns.
				FGTDetailActivity.this.mData = new FGTDB(getApplicationContext()).getFGT(idx);

				return null;
			}
			
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				
				// The returned object is used without a null check; an empty idx on it counts as a
				// not-found entry, and the screen closes after the dialog.
				if (TextUtils.isEmpty(mData.idx)) {
					MobiUtil.showDialog(FGTDetailActivity.this, "비정상적인 접근입니다.").setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							finish();
						}
					});
				} else {
					postInit();
				}
			}
		});

		if (bundle.size() == 0) {
			MobiUtil.runInBackground(new Runnable() {
				@Override
				public void run() {
					FGTDetailActivity.bundle = new PublicDB(getApplicationContext()).getBundle("fgt_detail_activity");
				}
			});
		}
	}

	private void init() {
		pager = (ViewPager) findViewById(R.id.imageViewPager);
		// Keeps three pages on each side of the current image alive, so swiping between nearby
		// images does not rebuild them.
		pager.setOffscreenPageLimit(3);
		showViews(false);
	}
	
	// Hidden views use INVISIBLE so they keep their layout space. When showing, sections with no
	// images, intro or precaution switch to GONE instead. Calling it with true needs mData to be
	// loaded.
	private void showViews(boolean visible) {
		int visibility = visible ? View.VISIBLE : View.INVISIBLE;
		findViewById(R.id.flip_sl).setVisibility(visibility);
		findViewById(R.id.gameIntroText).setVisibility(visibility);
		findViewById(R.id.testGuideText).setVisibility(visibility);
		findViewById(R.id.testTypeTitle).setVisibility(visibility);
		((TextView)findViewById(R.id.gameNameText)).setVisibility(visibility);
		((TextView)findViewById(R.id.recruiteText)).setVisibility(visibility);
		((TextView)findViewById(R.id.recruitDateText)).setVisibility(visibility);
		((TextView)findViewById(R.id.testDateText)).setVisibility(visibility);
		
		if (visibility == View.VISIBLE) {
			if (mData.imgList.size() == 0) {
				findViewById(R.id.flip_sl).setVisibility(View.GONE);
			}
			if (TextUtils.isEmpty(mData.gameIntro)) {
				findViewById(R.id.gameIntroText).setVisibility(View.GONE);
			}
			if (TextUtils.isEmpty(mData.testPrecaution)) {
				findViewById(R.id.testGuideText).setVisibility(View.GONE);
			}
		}
	}

	// Must run on the main thread after mData is set. Text is bound at once, and work that needs
	// the ScalableLayout scale is posted to sl to run later.
	public void postInit() {
		final ScalableLayout sl = (ScalableLayout) findViewById(R.id.flip_sl);

		if (mData.imgList.size() == 0) {
			findViewById(R.id.flip_sl).setVisibility(View.GONE);
		} else {
			adapter = new ImagePagerAdapter(this, mData.imgList);
			
			final FGTDetailActivity activity = this;
			// Tapping an image opens ImageActivity with the whole list, starting at the tapped
			// position.
			adapter.setOnItemClickListener((viewGroup, itemView, position, id) -> 
					ImageActivity.start(activity, activity.mData.imgList, position));
			pager.setAdapter(adapter);
			
			tabs = (PagerSlidingTabStrip) findViewById(R.id.indicator);

			sl.post(() -> {
				// Worked example: a scale of 1.5 gives ceil(36.0) = 36 px top and bottom and
				// ceil(10.5) = 11 px left and right for each tab.
				int paddingTB_Pixel = (int) Math.ceil(sl.getScale() * 24);
				int paddingLR_Pixel = (int) Math.ceil(sl.getScale() * 7);
				Log.e(TAG, "top bottom padding : " + paddingTB_Pixel);
				activity.tabs.setTabPaddingTopBottom(paddingTB_Pixel);
				activity.tabs.setTabPaddingLeftRight(paddingLR_Pixel);
				// The strip is attached to the pager only after its padding is set.
				activity.tabs.setViewPager(activity.pager);
			});
		}
		
		TextView gameNameText = (TextView) findViewById(R.id.gameNameText);
		gameNameText.setText(mData.gameName);
		
		TextView recruiteText = (TextView) findViewById(R.id.recruiteText);
		recruiteText.setText(mData.recruitText);
		
		TextView recruitDateText = (TextView) findViewById(R.id.recruitDateText);
		recruitDateText.setText(mData.recruitDateText);
		
		TextView testDateText = (TextView) findViewById(R.id.testDateText);
		testDateText.setText(mData.testDateText);
		
		// The type string picks the title background. Any type other than CBT or FGT gets a
		// ColorDrawable made from 0xffffff, whose alpha byte is zero, and a dark gray name color.
		if("CBT".equals(mData.type)) {
			findViewById(R.id.testTypeTitle).setBackgroundResource(R.drawable.tester_title_cbt);
		} else if ("FGT".equals(mData.type)) {
			findViewById(R.id.testTypeTitle).setBackgroundResource(R.drawable.tester_title_fgt);
		} else {
			// setBackground needs API 16; older devices use the deprecated setBackgroundDrawable.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				findViewById(R.id.testTypeTitle).setBackground(new ColorDrawable(0xffffff));
			} else {
				findViewById(R.id.testTypeTitle).setBackgroundDrawable(new ColorDrawable(0xffffff));
			}
			gameNameText.setTextColor(ContextCompat.getColor(this, R.color.darker_gray));
		}
		
    	final TextView gameIntro = (TextView) findViewById(R.id.gameIntroText);
    	final TextView testGuide = (TextView) findViewById(R.id.testGuideText);
		
		if (TextUtils.isEmpty(mData.gameIntro)) {
			gameIntro.setVisibility(View.GONE);
		} else {
			ViewUtil.enableHyperlink(gameIntro);
			gameIntro.setText(ViewUtil.fromHtmlWithImage(this, mData.gameIntro, gameIntro));
		}
		
		if (TextUtils.isEmpty(mData.testPrecaution)) {
			testGuide.setVisibility(View.GONE);
		} else {
			ViewUtil.enableHyperlink(testGuide);
			testGuide.setText(ViewUtil.fromHtmlWithImage(this, mData.testPrecaution, testGuide));
		}
		
		sl.post(new Runnable() {
			@Override
			public void run() {
				// Worked example: a scale of 2.0 gives 56 px left and right margins, a 40 px
				// bottom margin, and 120 px padding on all four sides of both text blocks.
				int marginLR_Pixel = (int) Math.ceil(sl.getScale() * 28);
				int marginB_Pixel = (int) Math.ceil(sl.getScale() * 20);
				int paddingTB_Pixel = (int) Math.ceil(sl.getScale() * 60);
				
				LinearLayout.LayoutParams gameIntroLayoutParams = (LinearLayout.LayoutParams) gameIntro.getLayoutParams();
				gameIntroLayoutParams.setMargins(marginLR_Pixel, 0, marginLR_Pixel, marginB_Pixel);
				gameIntro.setLayoutParams(gameIntroLayoutParams);
				gameIntro.setPadding(paddingTB_Pixel, paddingTB_Pixel, paddingTB_Pixel, paddingTB_Pixel);
				
				LinearLayout.LayoutParams testGuideLayoutParams = (LinearLayout.LayoutParams) testGuide.getLayoutParams();
				testGuideLayoutParams.setMargins(marginLR_Pixel, 0, marginLR_Pixel, marginB_Pixel);
				testGuide.setLayoutParams(testGuideLayoutParams);
				testGuide.setPadding(paddingTB_Pixel, paddingTB_Pixel, paddingTB_Pixel, paddingTB_Pixel);
				
				// The views become visible only here, after the spacing is applied; this is the
				// only call that passes true.
				showViews(true);
			}
		});

		findViewById(R.id.fgtButton).setOnClickListener(this);
		findViewById(R.id.surveyButton).setOnClickListener(this);

		ViewUtil.setClickEffect((View) findViewById(R.id.fgtButton));
		ViewUtil.setClickEffect((View) findViewById(R.id.surveyButton));

		Glide.with(this).load("http://appdata.sample-games.example/event/mobi/" + mData.iconImg).into((ImageView) findViewById(R.id.gameIcon));

		// Sets the join and survey buttons from the entry's state; the same call runs again after
		// a handled activity result.
		FGTData.setByFGTState(mData, this, (Button) findViewById(R.id.fgtButton), (Button) findViewById(R.id.surveyButton), null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.fgtButton:
				FGTData.joinFGT(this, mData);
				break;
			case R.id.surveyButton:
				FGTData.surveyFGT(this, mData);
				break;
		}
	}

	@Override
	protected void onDestroy() {
		// Clears the bitmap on imageView1; any exception, including a missing view, is printed and
		// ignored so destruction goes on.
		try {
			((ImageView) findViewById(R.id.imageView1)).setImageBitmap(null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		instance = null;

		Log.e(TAG, "onDestroy");
		
		super.onDestroy();
	}

	// Runs on every finish, including the dialog paths, so the caller always gets RESULT_OK with
	// the current mData, which is still null if loading has not completed.
	@Override
	public void finish() {
		Intent intent = new Intent();
		intent.putExtra("data", mData);
		setResult(RESULT_OK, intent);
		super.finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (data == null) {
			return;
		}

		// ImageActivity gets the first claim on the result and may move the pager. Only when it
		// returns false does FGTData handle the result and refresh the buttons.
		if (ImageActivity.onActivityResult(requestCode, resultCode, data, pager)) {
			return;
		}

		FGTData.onActivityResult(requestCode, resultCode, data, this, mData, new Runnable() {
			@Override
			public void run() {
				FGTData.setByFGTState(mData, FGTDetailActivity.this, (Button) findViewById(R.id.fgtButton), (Button) findViewById(R.id.surveyButton), null);
			}
		});
	}



	// Opens the detail screen for the given idx and expects a result under request code 8375.
	public static void start(Activity context, String idx) {
		Intent intent = new Intent(context, FGTDetailActivity.class);
		intent.putExtra("idx", idx);
		context.startActivityForResult(intent, 8375);
	}
}
