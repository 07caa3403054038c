/*
 * An image view that measures itself as a square sized by its measured width.
 */
package com.seldafen.util;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class SquareImageView extends AppCompatImageView {

    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The normal measure runs first, then its width replaces the height, so a view measured
        // 120 by 80 reports 120 by 120.
        int iWidth = getMeasuredWidth();

        setMeasuredDimension(iWidth, iWidth);
    }
}
