/*
 * Full-size white error view for a page that failed to load. A centered HaScalableLayout holds the
 * app icon in grayscale, a bold main message and a lighter sub message, each placed at fixed
 * coordinates. setSubText can swap the sub message and change the layout's scale height.
 */
package com.ha.adbox.sdk.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class HaWebErrorView extends RelativeLayout {
    private ImageView icon;
    private final static int ICON_MARGIN = 20;
    private final static int ICON_HEIGHT = 120;
    private final static int MAIN_TEXT_MARGIN = 5;
    private final static int MAIN_TEXT_HEIGHT = 70;
    private final static int SUB_TEXT_HEIGHT = 50;

    public HaWebErrorView(Context context) {
        super(context);
        initView();
    }

    public HaWebErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private TextView mainText, subText;
    private HaScalableLayout sl;
    private void initView(){
        setBackgroundColor(Color.parseColor("#FFFFFF"));

        // Starts at width 720 and height 210. Later calls set the height to 70, 210 or 265.
        sl = new HaScalableLayout(getContext(), 720, 210);
        LayoutParams mLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        sl.setLayoutParams(mLayoutParams);
        mLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(sl);

        icon = new ImageView(getContext());
        icon.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // getApplicationIcon throws when the package is not found. Any failure leaves icon null,
        // and the layout is built without it.
        try {
            icon.setImageDrawable(getContext().getPackageManager().getApplicationIcon(getContext().getPackageName()));
        } catch (Exception e){
            icon = null;
        }

        float mainTop = 0;
        if(null != icon) {
            ColorMatrix matrix = new ColorMatrix();
            // Saturation 0 turns the icon gray.
            matrix.setSaturation(0);
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
            icon.setColorFilter(filter);
            sl.addView(icon, 300, 0, 120, 120);
            // The main text starts below the 120-high icon plus a 20 gap, at 140. Without an icon
            // it starts at 0, and the height becomes 70, the main text's own height.
            mainTop = 20 + 120;
        } else {
            sl.setScaleHeight(70f);
        }

        mainText = new TextView(getContext());
        mainText.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mainText.setText("페이지를 표시할 수 없습니다.");
        mainText.setTextColor(Color.parseColor("#666666"));
        mainText.setGravity(Gravity.CENTER);
        mainText.setTypeface(null, Typeface.BOLD);
        sl.addView(mainText, 0, mainTop, 720, 70);
        sl.setScale_TextSize(mainText, 46);

        subText = new TextView(getContext());
        subText.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        subText.setText("페이지를 당겨서 새로고침해주세요.");
        subText.setTextColor(Color.parseColor("#999999"));
        subText.setGravity(Gravity.CENTER);
        // The sub text top is mainTop + 70 + 5: 215 with an icon, 75 without.
        sl.addView(subText, 0, mainTop + MAIN_TEXT_HEIGHT + MAIN_TEXT_MARGIN, 720, 50);
        sl.setScale_TextSize(subText, 26);
    }

    public void setSubText(String message){
        // A null or empty message keeps the current sub text and resets the height to 210. Any
        // other message replaces the text and sets the height to 265.
        if(TextUtils.isEmpty(message)) {
            sl.setScaleHeight(210f);
            return;
        }
        sl.setScaleHeight(265f);
        subText.setText(message);
    }

}
