/*
 * Shows the detail screen for one test entry whose id arrives in the "idx" intent extra. onCreate
 * hides the content views and loads the record from the local database on a background task.
 * postInit then fills in the text, images, type banner and the two action buttons once the record
 * exists. Margins and paddings that depend on layout are applied in posted runnables, and only
 * then does showViews reveal the content. A static Bundle, loaded once from PublicDB, is shared by
 * every instance and passed to the join and survey actions.
 */
package com.ha.mobi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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
import com.ha.mobi.adapter.GameInfoPagerAdapter;
import com.ha.mobi.board.util.ProgressDialogTask;
import com.ha.mobi.customview.PagerSlidingTabStrip;
import com.ha.mobi.customview.ScalableLayout;
import com.ha.mobi.data.FGTData;
import com.ha.mobi.db.FGTDB;
import com.ha.mobi.db.PublicDB;
import com.ha.mobi.util.MobiUtil;
import com.ha.mobi.util.ViewUtil;

import org.json.JSONArray;

@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
public class FGTDetailActivity extends Activity implements View.OnClickListener
{
	private static final String TAG = "FGTDetailActivity";

	private GameInfoPagerAdapter adapter;
	private ViewPager            pager;
	private PagerSlidingTabStrip tabs;
	
	private AsyncTask      singleTask;
	private Handler        handler = new Handler();
	// Null until the background load assigns it; postInit and showViews(true) read it, so they run
	// only from onPostExecute onward.
	private FGTData        mData;
	// Set in onCreate and cleared in onDestroy, so other code reaching the screen through this
	// field sees null once it is destroyed.
	public static FGTDetailActivity    instance;
	
	// Static and shared by all instances; it starts empty, the first onCreate that finds it empty
	// replaces it from PublicDB in the background, and later instances reuse the loaded one.
	private static Bundle      bundle = new Bundle();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fgt_detail);
		MobiUtil.initStrictMode();
		
		instance = this;

		// A missing or empty idx shows an error dialog whose dismissal finishes the activity.
		final String idx = getIntent().getStringExtra("idx");
		if(TextUtils.isEmpty(idx))
		{
			MobiUtil.showDialog(this, "비정상적인 접근입니다.")
				.setOnDismissListener(new DialogInterface.OnDismissListener()
				{
					@Override
					public void onDismiss(DialogInterface dialog) { finish(); }
				});
		}
		
		// init runs before the load starts, so the content is already hidden when the progress
		// dialog appears.
		init();
		MobiUtil.parallelExecuteAsyncTask(new ProgressDialogTask<String>(this, null, null, "데이터를 불러오는 중입니다.") {
			
			@Override
			protected String doInBackground(Void... params) {
				// Runs off the main thread; mData is then read in onPostExecute on the main
				// thread.
				mData = new FGTDB(getApplicationContext()).getFGT(idx);
				return null;
			}
			
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// A record with an empty idx is treated like a missing one: the same dialog is
				// shown instead of filling the screen.
				if(TextUtils.isEmpty(mData.idx))
				{
					MobiUtil.showDialog(FGTDetailActivity.this, "비정상적인 접근입니다.")
						.setOnDismissListener(new DialogInterface.OnDismissListener()
						{
							@Override
							public void onDismiss(DialogInterface dialog) { finish(); }
						});
				}
				else
				{
					postInit();
				}
			}
		});
		
		// Fetched only while the shared bundle is empty; the runnable swaps in a new Bundle
		// object, so a click before it finishes passes the empty one.
		if(bundle.size() == 0)
		{
			MobiUtil.runInBackground(new Runnable()
			{
				@Override
				public void run() {
					bundle = new PublicDB(getApplicationContext()).getBundle("fgt_detail_activity");
				}
			});
		}
	}
	
	private void init()
	{
		pager = (ViewPager) findViewById(R.id.imageViewPager);
		// Keeps three pages on each side of the current one alive, so swiping through a few
		// screenshots does not rebuild their views.
		pager.setOffscreenPageLimit(3);
		
		
		// INVISIBLE rather than GONE, so the views keep their space while data loads.
		showViews(false);
	}
	
	
	// When showing, sections with no data are collapsed to GONE, which reads mData and so requires
	// the record to be loaded.
	private void showViews(boolean visible)
	{
		int vis = visible ? View.VISIBLE : View.INVISIBLE;
		
		findViewById(R.id.flip_sl).setVisibility(vis);
		findViewById(R.id.gameIntroText).setVisibility(vis);
		findViewById(R.id.testGuideText).setVisibility(vis);
		findViewById(R.id.testTypeTitle).setVisibility(vis);
		((TextView)findViewById(R.id.gameNameText)).setVisibility(vis);
		((TextView)findViewById(R.id.recruiteText)).setVisibility(vis);
		((TextView)findViewById(R.id.recruitDateText)).setVisibility(vis);
		((TextView)findViewById(R.id.testDateText)).setVisibility(vis);
		
		if(vis == View.VISIBLE)
		{
			if(mData.imgList.size() == 0)            findViewById(R.id.flip_sl).setVisibility(View.GONE);
			if(TextUtils.isEmpty(mData.gameIntro))   findViewById(R.id.gameIntroText).setVisibility(View.GONE);
			if(TextUtils.isEmpty(mData.testPrecaution))   findViewById(R.id.testGuideText).setVisibility(View.GONE);
		}
	}
	
	public void postInit()
	{
		final ScalableLayout sl = (ScalableLayout) findViewById(R.id.flip_sl);
		
		// With no images the slider is removed and no adapter or tab strip is set up.
		if(mData.imgList.size() == 0)
		{
			findViewById(R.id.flip_sl).setVisibility(View.GONE);
		}
		else
		{
			adapter = new GameInfoPagerAdapter(this, mData.imgList);
			adapter.setProgressVisible(false);
			adapter.setScaleType(ImageView.ScaleType.FIT_CENTER);
			adapter.setImageClickListener(new MobiUtil.OnImageClickListener() {
				
				@Override
				public void onImageClick(int position) {
					Intent intent = new Intent(FGTDetailActivity.this, ImageActivity.class);
					JSONArray arr = new JSONArray();
					// Collects full image URLs in list order and stops at the first empty name;
					// for example ["a", "", "c"] sends only "a", while the tapped position is
					// passed unchanged.
					for(int i = 0; i < mData.imgList.size(); i++)
					{
						if(TextUtils.isEmpty(mData.imgList.get(i)))    break;
						arr.put("http://appdata.example/event/mobi/" + mData.imgList.get(i));
					}
					intent.putExtra("images", arr.toString());
					intent.putExtra("page", position);
					// SINGLE_TOP with CLEAR_TOP makes an ImageActivity already in the task come to
					// the top and receive the intent instead of a new copy being stacked.
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			});
			pager.setAdapter(adapter);
			tabs = (PagerSlidingTabStrip) findViewById(R.id.indicator);
			// Posted so the scale is read after layout; with a scale of 1.5 the tab padding
			// becomes 36 vertically and ceil(10.5) = 11 horizontally, and only then is the strip
			// bound to the pager.
			sl.post(new Runnable()
			{
				@Override
				public void run()
				{
					int paddingTopBottom = (int) Math.ceil(24 * sl.getScale());
					int paddingLeftRight = (int) Math.ceil(7 * sl.getScale());
					Log.e(TAG, "top bottom padding : " + paddingTopBottom);
					tabs.setTabPaddingTopBottom(paddingTopBottom);
					tabs.setTabPaddingLeftRight(paddingLeftRight);
					tabs.setViewPager(pager);
				}
			});
		}
		
		
		TextView gameNameText = (TextView) findViewById(R.id.gameNameText);
		gameNameText.setText(mData.gameName);
		((TextView)findViewById(R.id.recruiteText)).setText(mData.recruitText);
		((TextView)findViewById(R.id.recruitDateText)).setText(mData.recruitDateText);
		((TextView)findViewById(R.id.testDateText)).setText(mData.testDateText);
		
		
		// CBT and FGT each get their own banner image; any other type, including null, gets a
		// ColorDrawable whose color has a zero alpha byte, so it draws nothing, and the game name
		// turns darker gray.
		if("CBT".equals(mData.type))
		{
			findViewById(R.id.testTypeTitle).setBackgroundResource(R.drawable.tester_title_cbt);
		}
		else if("FGT".equals(mData.type))
		{
			findViewById(R.id.testTypeTitle).setBackgroundResource(R.drawable.tester_title_fgt);
		}
		else 
		{
			// setBackground exists only from Jelly Bean on; older versions use
			// setBackgroundDrawable.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			{
				findViewById(R.id.testTypeTitle).setBackground(new ColorDrawable(0xffffff));
			}
			else
			{
				findViewById(R.id.testTypeTitle).setBackgroundDrawable(new ColorDrawable(0xffffff));
			}
			gameNameText.setTextColor(ContextCompat.getColor(FGTDetailActivity.this, R.color.darker_gray));
		}
		
		final TextView gameIntro = (TextView) findViewById(R.id.gameIntroText);
		final TextView testGuide = (TextView) findViewById(R.id.testGuideText);
		
		// Both HTML sections follow the same rule: empty text hides the view; otherwise links are
		// enabled and the HTML, with its images, is rendered into that view.
		if(TextUtils.isEmpty(mData.gameIntro))
		{
			gameIntro.setVisibility(View.GONE);
		}
		else
		{
			ViewUtil.enableHyperlink(gameIntro);
			gameIntro.setText(MobiUtil.fromHtmlWithImage(this, mData.gameIntro, gameIntro));
		}
		if(TextUtils.isEmpty(mData.testPrecaution))
		{
			testGuide.setVisibility(View.GONE);
		}
		else
		{
			ViewUtil.enableHyperlink(testGuide);
			testGuide.setText(MobiUtil.fromHtmlWithImage(this, mData.testPrecaution, testGuide));
		}
		
		
		// 레이아웃 배율이 정해진 뒤 여백을 적용하고 뷰를 보여준다.
		sl.post(new Runnable()
		{
			@Override
			public void run()
			{
				// With a scale of 1.5, the side margins are 42, the bottom margin is 30 and the
				// inner padding is 90 on every side.
				int horizontalValue = (int) Math.ceil(28  * sl.getScale());
				int bottomValue    = (int) Math.ceil(20  * sl.getScale());
				int paddingValue    = (int) Math.ceil(60  * sl.getScale());
				
				LinearLayout.LayoutParams gameParam = (LinearLayout.LayoutParams) gameIntro.getLayoutParams();
				gameParam.setMargins(horizontalValue, 0, horizontalValue, bottomValue);
				gameIntro.setLayoutParams(gameParam);
				gameIntro.setPadding(paddingValue, paddingValue, paddingValue, paddingValue);
				
				LinearLayout.LayoutParams testParam = (LinearLayout.LayoutParams) testGuide.getLayoutParams();
				testParam.setMargins(horizontalValue, 0, horizontalValue, bottomValue);
				testGuide.setLayoutParams(testParam);
				testGuide.setPadding(paddingValue, paddingValue, paddingValue, paddingValue);
				
				showViews(true);
			}
		});
		
		
		findViewById(R.id.fgtButton).setOnClickListener(this);
		findViewById(R.id.surveyButton).setOnClickListener(this);
		MobiUtil.setTouchEffect(findViewById(R.id.fgtButton));
		MobiUtil.setTouchEffect(findViewById(R.id.surveyButton));
		
		
		Glide.with(this).load("http://appdata.example/event/mobi/"+mData.iconImg).into((ImageView) findViewById(R.id.gameIcon));
		
		
		// FGTData sets up both buttons from the loaded record; the same call is repeated after an
		// activity result.
		FGTData.setByFGTState(mData, this, (Button)findViewById(R.id.fgtButton), (Button)findViewById(R.id.surveyButton),
				this, null);
	}

	@Override
	public void onClick(View v)
	{
		// Both actions receive the shared static bundle as it is at click time, together with the
		// current record.
		switch(v.getId())
		{
		case R.id.surveyButton:  FGTData.surveyFGT(this, bundle, mData); break;
		case R.id.fgtButton:     FGTData.joinFGT(this, bundle, mData); break;
		}
	}
	
	@Override
	protected void onDestroy()
	{
		// Any failure here, including a view this layout lacks, is printed and ignored so that
		// instance is still cleared.
		try
		{
			((ImageView)findViewById(R.id.imageView1)).setImageBitmap(null);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		instance = null;
		Log.e(TAG, "onDestroy");
		super.onDestroy();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	
	@Override
	protected void onPause()
	{
		super.onPause();
		Log.e(TAG, "onPause");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		Log.e(TAG, "onStop");
	}

	@Override
	public void finish() {
		Log.e(TAG, "finish()");
		
		// Back and both error dialogs end here, so every exit reports the record to FGTActivity
		// before closing.
		FGTActivity.changeState(mData);
		super.finish();
	}
	
	@Override
	public void onBackPressed()
	{
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Results without an Intent are ignored; otherwise FGTData handles the result, and its
		// callback rebuilds the buttons and passes the new state to FGTActivity.
		if(data != null)
		{
			FGTData.onActivityResult(requestCode, resultCode, data, this, mData, new Runnable()
			{
				@Override
				public void run()
				{
					FGTData.setByFGTState(mData, FGTDetailActivity.this, (Button)findViewById(R.id.fgtButton), (Button)findViewById(R.id.surveyButton),
							FGTDetailActivity.this,
							null);
					FGTActivity.changeState(mData);
				}
			});
		}
	}
}
