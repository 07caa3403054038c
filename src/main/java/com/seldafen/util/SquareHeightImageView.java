/*
 * An image view that measures itself as a square whose side follows its measured height, capped at
 * its max height.
 */
package com.seldafen.util;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class SquareHeightImageView extends AppCompatImageView {

    public SquareHeightImageView(Context context) {
        super(context);
    }

    public SquareHeightImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareHeightImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // For example, a measured height of 300 with a max height of 200 becomes 200 for both
        // sides, so the measured width is discarded.
        int iHeight = getMeasuredHeight();
        if (iHeight > getMaxHeight()) {
            iHeight = getMaxHeight();
        }
        setMeasuredDimension(iHeight, iHeight);
    }
}
