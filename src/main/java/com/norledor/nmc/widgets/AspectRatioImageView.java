/*
 * Image view whose height follows its drawable's aspect ratio at the measured width. Without a
 * drawable, or when either intrinsic size is zero, it measures normally, which also avoids
 * dividing by zero.
 */
package com.norledor.nmc.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AspectRatioImageView extends ImageView {
    public AspectRatioImageView(Context context) {
        super(context);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getDrawable() == null || getDrawable().getIntrinsicHeight() == 0 || getDrawable().getIntrinsicWidth() == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            /* Here we set the imageview width as measured */
            int width = MeasureSpec.getSize(widthMeasureSpec);
            /* Set the height according to the bitmap aspect ratio */
            setMeasuredDimension(width, (((width * getDrawable().getIntrinsicHeight()) / getDrawable().getIntrinsicWidth())));
        }
    }
}
