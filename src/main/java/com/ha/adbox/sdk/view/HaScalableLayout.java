package com.ha.adbox.sdk.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ha.view.ScalableLayout;

/**
 * The ADBox SDK's scalable layout: com.ha.view.ScalableLayout, plus LayoutParams that carry a
 * place and a text size in the layout's scale and are laid out through it.
 */
public class HaScalableLayout extends ScalableLayout {

    public HaScalableLayout(Context context, float scaleWidth, float scaleHeight) {
        super(context, scaleWidth, scaleHeight);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Params of any other type take the base layout's own path.
        if (!(params instanceof LayoutParams)) {
            super.addView(child, index, params);
            return;
        }
        LayoutParams scaled = (LayoutParams) params;
        // The MATCH_PARENT size of these params is not used; placement comes only from the four
        // scale values.
        addView(child, scaled.scaleLeft, scaled.scaleTop, scaled.scaleWidth, scaled.scaleHeight);
        // A text size of 0, the default, keeps the view's own size. Non-TextView children never
        // get one.
        if (scaled.textSize > 0 && child instanceof TextView) {
            setScale_TextSize((TextView) child, scaled.textSize);
        }
    }

    public static class LayoutParams extends ViewGroup.LayoutParams {
        final float scaleLeft, scaleTop, scaleWidth, scaleHeight;
        float textSize;

        public LayoutParams(float left, float top, float width, float height) {
            // MATCH_PARENT only satisfies the base constructor; the real size is scaleWidth by
            // scaleHeight.
            super(MATCH_PARENT, MATCH_PARENT);
            scaleLeft = left;
            scaleTop = top;
            scaleWidth = width;
            scaleHeight = height;
        }

        public void setScale_TextSize(float textSize) {
            this.textSize = textSize;
        }
    }
}
