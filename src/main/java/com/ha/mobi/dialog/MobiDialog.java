/*
 * Builds and shows a title-less alert with a title, HTML-capable body text and one confirm button.
 * The static show overloads pass null for each omitted argument until the full overload calls the
 * constructor. The constructor fills the views and picks the button's behaviour. Text size and
 * margins are set after layout from a scale that is read once and kept in a static field shared by
 * all instances. showAtUrl turns a link with the dialog scheme into a call to show.
 */
package com.ha.mobi.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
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
import com.ha.mobi.util.BundleUtil;
import com.ha.mobi.util.MobiUtil;
import com.ha.mobi.util.ViewUtil;

public class MobiDialog extends Dialog implements View.OnClickListener {
	
    /**
     * Callback for the confirm button; when given, it replaces the default dismiss behaviour.
     */
    public interface OnOkClickListener {
    	void onOkClick(Dialog dialog);
    }
	// Layout scale, measured once and shared by every dialog
	private static float scale;
		
	/**
	 * Private so creation goes through show. An empty title falls back to the app name, and empty
	 * button text falls back to a fixed default label.
	 */
	private MobiDialog(Context context, String contents, String buttonText, String title, final OnOkClickListener onClickListener) {
		super(new ContextThemeWrapper(context, android.R.style.Theme_DeviceDefault_Dialog_MinWidth));
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Color 0 is fully transparent, so only the layout's own background is drawn.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		setContentView(R.layout.dialog);
		setCanceledOnTouchOutside(true);

		if (TextUtils.isEmpty(title))
			title = context.getString(R.string.app_name);
		
		((TextView)findViewById(R.id.title)).setText(title);
		
	    final TextView contentsText = (TextView)findViewById(R.id.contents);
		contentsText.setText(ViewUtil.fromHtmlWithImage(context, contents, contentsText));
	    
	    final Button yesButton = (Button)findViewById(R.id.yes);
	    if(TextUtils.isEmpty(buttonText)){
	    	buttonText = "확인";
	    }
	    yesButton.setText(buttonText);
	    // Without a listener the button goes to onClick, which dismisses; with one, the dialog
	    // stays open unless the listener dismisses it.
	    if (onClickListener == null)
	    	yesButton.setOnClickListener(this);
	    else
	    	yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	onClickListener.onOkClick(MobiDialog.this);
                }
            });

	    ViewUtil.setClickEffect(yesButton);
	    
	    final ScalableLayout sl = (ScalableLayout)findViewById( R.id.sl );
	    // Posted so the layout has been measured before getScale is read.
	    sl.post(new Runnable() {
            @Override
            public void run() {
        		// Only the first dialog to run this reads the scale, and later ones reuse it. With
        		// scale 1.5 the text becomes 48 px and each side margin 45 px; with 1.25 the
        		// margin 37.5 truncates to 37.
        		if (scale <= 0)
        			scale = sl.getScale();

	    		contentsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale * 32);
	    		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)contentsText.getLayoutParams();
	    		lp.leftMargin = (int)( scale * 30 );
	    		lp.rightMargin = (int)( scale * 30 );
	    		contentsText.setLayoutParams(lp);
            }
	    });
    }
	
	/**
	 * Unlike the constructor's listener, this one dismisses the dialog before calling the
	 * listener; null restores the plain dismiss.
	 */
	public void setOnOkClickListener(final OnOkClickListener listener) {
		final Button yesButton = (Button)findViewById(R.id.yes);
		if (listener == null)
		    	yesButton.setOnClickListener(this);
		else
			yesButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					listener.onOkClick(MobiDialog.this);
				}
			});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.yes:
			dismiss();
			break;
		}
	}

	/**
	 * Each shorter overload forwards with null, so the constructor's defaults apply.
	 */
	public static MobiDialog show(Activity context, final String contents) {
	    return show(context, contents, null);
	}
	
	public static MobiDialog show(Activity context, final String contents, final String button) {
	    return show(context, contents, button, null);
	}
	
	public static MobiDialog show(Activity context, final String contents, final String button, String title) {
	    return show(context, contents, button, title, null);
	}
	
	public static MobiDialog show(Activity context, final String contents, final String button, String title, final OnOkClickListener onClickListener) {
		MobiDialog dialog = new MobiDialog(context, contents, button, title, onClickListener);
		// The dialog is built either way but only shown when canPostExecute allows it, so callers
		// may get back a dialog that was never displayed.
		if(MobiUtil.canPostExecute(context)){
			dialog.show();
		}
		return dialog;
	}
	
	/**
	 * Returns true once a message was found and show was called, even if show then chose not to
	 * display it. Returns false for any other scheme or when no message key holds text.
	 */
	public static boolean showAtUrl(Activity context, final String link) {
	    boolean isMobi = false;

	    final Uri uri = Uri.parse(link);
	    if (uri == null)
	        return isMobi;

	    final String scheme = uri.getScheme();
	    if (TextUtils.isEmpty(scheme) || !scheme.equals("dialog"))
	    	return isMobi;
		
		Bundle bundle = BundleUtil.getBundleByUri(uri);
		if (bundle == null)
			return isMobi;

		// Message keys are tried in the order msg, message, contents, and the first non-empty one
		// wins; title and button use the same fallback pattern.
		String msg = bundle.getString("msg");
		if (TextUtils.isEmpty(msg))
			msg = bundle.getString("message");
		if (TextUtils.isEmpty(msg))
			msg = bundle.getString("contents");
		
		if (TextUtils.isEmpty(msg))
			return isMobi;
		
		String title = bundle.getString("title");
		if (TextUtils.isEmpty(title))
			title = bundle.getString("subject");
		// Empty strings become null so the constructor's defaults take over.
		if (TextUtils.isEmpty(title))
			title = null;
		
		String button = bundle.getString("button");
		if (TextUtils.isEmpty(button))
			button = bundle.getString("button_text");
		if (TextUtils.isEmpty(button))
			button = bundle.getString("ok_text");
		if (TextUtils.isEmpty(button))
			button = null;

		show(context, msg, button, title);

		isMobi = true;
	    
		return isMobi;
	}

}
