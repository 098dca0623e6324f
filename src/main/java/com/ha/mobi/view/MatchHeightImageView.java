/*
 * An image view whose measured height follows the height spec, with the width scaled to the
 * drawable's shape.
 */
package com.ha.mobi.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class MatchHeightImageView extends ImageView {

    public MatchHeightImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Takes the height from the spec and derives the width from the drawable's aspect ratio.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();

        if (d != null) {
            // The names are swapped: myWidth holds the height and myHeight holds the width. A 105
            // px height spec becomes 100, and a 200-wide, 100-tall drawable gives a width of 100 /
            // (100/200) = 200.
            int myWidth = View.MeasureSpec.getSize(heightMeasureSpec);
            if(myWidth != 0) myWidth = myWidth-5;
            int myHeight = (int) Math.ceil((float) myWidth / ((float) d.getIntrinsicHeight() / d.getIntrinsicWidth()));
            setMeasuredDimension(myHeight, myWidth);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
