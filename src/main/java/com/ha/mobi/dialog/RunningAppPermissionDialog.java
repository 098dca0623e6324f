/*
 * Shows a prompt that can offer shortcuts to the usage access settings and to the accessibility
 * settings. A bottom button dismisses the prompt and then reports to an optional
 * MobiDialog.OnOkClickListener. Each shortcut row appears only when its flag is set and the
 * matching permission is not yet granted. A shortcut either opens its settings screen directly or,
 * when an explanatory message is given, first shows a MobiDialog whose confirm button opens it.
 * Text size and margins are scaled after layout from a static scale kept apart from MobiDialog's.
 */
package com.ha.mobi.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ha.mobi.R;
import com.ha.mobi.customview.ScalableLayout;
import com.ha.mobi.receiver.WindowChangeDetectingAccessibility;
import com.ha.mobi.util.MobiUtil;
import com.ha.mobi.util.RunningAppCheckUtil;
import com.ha.mobi.util.ViewUtil;

public class RunningAppPermissionDialog extends Dialog implements View.OnClickListener {
		
	/**
	 * Read once from the ScalableLayout on first layout, then reused by every later instance of
	 * this dialog.
	 */
	private static float scale;
	private Activity mActivity; private String mUsageMsg; private String mAccessibilityMsg; private MobiDialog.OnOkClickListener mOkListener;
	/**
	 * Defaults to true but is always overwritten by the constructor; when false, tapping a
	 * shortcut also closes this dialog.
	 */
	boolean mIsShowingSkip = true;
			
	/**
	 * Private so callers go through show or Show, which also display it.
	 */
	@SuppressLint("InlinedApi") private RunningAppPermissionDialog(Activity activity, String contents, String usageButtonText, String usageMsg, String accessibilityButtonText, String accessibilityMsg, String buttonText, final MobiDialog.OnOkClickListener onClickListener, boolean isShowingUsage, boolean isShowingAcessibility, boolean isShowingSkip) {
		super(new ContextThemeWrapper(activity, android.R.style.Theme_DeviceDefault_Dialog_MinWidth));
		mActivity = activity; mUsageMsg = usageMsg; mAccessibilityMsg = accessibilityMsg; mOkListener = onClickListener; mIsShowingSkip = isShowingSkip;
		
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.dialog_running_app_permission);
		final TextView contentsText = (TextView)findViewById(R.id.contents);
		contentsText.setText(contents);
		
		Button usageButton = (Button)findViewById(R.id.usageButton);
		Button accessibilityButton = (Button)findViewById(R.id.accessibilityButton);
		
		usageButton.setText(usageButtonText);
		usageButton.setOnClickListener(this);
		
		accessibilityButton.setOnClickListener(this);
		accessibilityButton.setText(accessibilityButtonText);
		
		final Button button = (Button)findViewById(R.id.button);

	    button.setText(buttonText);
		button.setOnClickListener(this);

	    ViewUtil.setClickEffect(usageButton);
	    ViewUtil.setClickEffect(accessibilityButton);
	    ViewUtil.setClickEffect(button);

	    final ScalableLayout sl = (ScalableLayout)findViewById( R.id.sl );
	    // Same scaling as MobiDialog: with scale 2 the text becomes 64 px and each side margin 60
	    // px.
	    sl.post(new Runnable() {
            @Override
            public void run() {
        		if (scale <= 0)
        			scale = sl.getScale();

	    		contentsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale * 32);
	    		
	    		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)contentsText.getLayoutParams();
	    		lp.leftMargin = (int)( scale * 30 );
	    		lp.rightMargin = (int)( scale * 30 );
	    		contentsText.setLayoutParams(lp);
            }
	    });
	    


        View skipLayer = findViewById(R.id.skipLayer);
	    if (isShowingSkip)
	    	skipLayer.setVisibility(View.VISIBLE);
	    else
		    skipLayer.setVisibility(View.GONE);

	    View usageLayer = findViewById(R.id.usageLayer);
	    // Hidden when usage access is already granted, so a granted permission never shows its
	    // shortcut even when requested.
	    if (!RunningAppCheckUtil.checkUsageAccessPermission(activity) && isShowingUsage) {
		    usageLayer.setVisibility(View.VISIBLE);
	    } else {
		    usageLayer.setVisibility(View.GONE);
	    }
	    
	    View accessibilityLayer = findViewById(R.id.accessibilityLayer);
	    // The accessibility row follows the same rule, using the accessibility service's
	    // activation state.
	    if (!WindowChangeDetectingAccessibility.isActivated() && isShowingAcessibility) {
		    accessibilityLayer.setVisibility(View.VISIBLE);
	    } else {
		    accessibilityLayer.setVisibility(View.GONE);
	    }
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Dismisses before calling the listener, so the callback receives an already-dismissed
		// dialog.
		case R.id.button:
			dismiss();
			if (mOkListener != null)
				mOkListener.onOkClick(this);
			
			break;
		case R.id.usageButton:
			// Inside the callback, getContext resolves to this dialog's themed context, since the
			// listener interface has no such method. The explanatory dialog's setOnOkClickListener
			// already dismisses it before the callback runs.
			if(TextUtils.isEmpty(mUsageMsg))
				RunningAppCheckUtil.showUsageAccessSetting(getContext());
			else
				MobiUtil.showDialog(mActivity, mUsageMsg).setOnOkClickListener(new MobiDialog.OnOkClickListener() {
					@Override
					public void onOkClick(Dialog dialog) {
						dialog.dismiss();
						RunningAppCheckUtil.showUsageAccessSetting(getContext());
					}
				});
			// When the skip row is hidden, a shortcut click also closes this prompt; when it is
			// shown, the prompt stays open for the other shortcut or the skip button.
			if (!mIsShowingSkip)
				dismiss();
			break;
		case R.id.accessibilityButton:
			if(TextUtils.isEmpty(mAccessibilityMsg)){
				Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mActivity.startActivity(intent);
			}else{
				MobiUtil.showDialog(mActivity, mAccessibilityMsg).setOnOkClickListener(new MobiDialog.OnOkClickListener() {
                    @Override
                    public void onOkClick(Dialog dialog) {
						dialog.dismiss();
						Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mActivity.startActivity(intent);
                    }
                });
			}
			if (!mIsShowingSkip)
				dismiss();
			break;
		}
	}
	
	/**
	 * Fills in fixed Korean texts and enables both shortcut rows and the skip row.
	 */
	public static Dialog show(Activity activity, final MobiDialog.OnOkClickListener onClickListener) {
		String contents = "게임 플레이 미션이 정상적으로 동작하지 않을 때 아래 항목을 설정해주시기 바랍니다.";
		String usageButtonText = "데이터 접근 권한 설정 바로가기";
		String usageMsg = "나오는 설정 창에서 'MOBI'에 체크해주세요.";
		String accessibilityButtonText = "접근성 설정 바로가기";
		String accessibilityMsg = "나오는 설정 창에서 MOBI의 접근성을 활성화해주세요.";
		String buttonText = "건너뛰기";
		return Show(activity, contents, usageButtonText, usageMsg, accessibilityButtonText, accessibilityMsg, buttonText, onClickListener, true, true, true);
	}
	
	/**
	 * Shows immediately with no canPostExecute check, unlike MobiDialog.show, and returns the
	 * shown dialog.
	 */
	public static Dialog Show(Activity activity, String contents, String usageButtonText, String usageMsg, String accessibilityButtonText, String accessibilityMsg, String buttonText, final MobiDialog.OnOkClickListener onClickListener, boolean isShowingUsage, boolean isShowingAcessibility, boolean isShowingSkip) {
		Dialog dialog = new RunningAppPermissionDialog(activity, contents, usageButtonText, usageMsg, accessibilityButtonText, accessibilityMsg, buttonText, onClickListener, isShowingUsage, isShowingAcessibility, isShowingSkip);
		dialog.show();
		return dialog;
	}
}
