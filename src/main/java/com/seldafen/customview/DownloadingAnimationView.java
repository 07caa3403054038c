/*
 * Wraps an image view that plays a download animation. startAnimation plays the begin animation,
 * and endAnimation plays the finish animation and can schedule a return to the begin drawable
 * after resetDelay milliseconds. Two flags gate these calls: a start is refused while a download
 * runs or a reset is pending, and an end is ignored while a reset is pending. Click and tint calls
 * are passed on to the inner image view.
 */
package com.seldafen.customview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import com.seldafen.R;

public class DownloadingAnimationView extends LinearLayout
{
    AppCompatImageView downloadingView;
    View content;
    private boolean isDownloading = false;
    private boolean isResetting = false;
    private long downloadingStartTimeMillis = 0;
    private long resetDelay = 3000;
    private boolean isCompleteAnimationPending = false;

    public DownloadingAnimationView(Context context)
    {
        super(context);
        init();
    }

    public DownloadingAnimationView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public DownloadingAnimationView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    public DownloadingAnimationView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init()
    {
        content = inflate(getContext(), R.layout.view_download, this);
        downloadingView = findViewById(R.id.downloading);
    }

    public boolean startAnimation()
    {
        // Refusing here keeps a second start from restarting the begin animation, and the false
        // result tells the caller that nothing changed.
        if(isDownloading || isResetting)
            return false;

        isDownloading = true;

        swapAnimation(R.drawable.avd_downloading_begin);

        return true;
    }

    public void endAnimation(boolean automaticReset)
    {
        if(isResetting)
            return;

        swapAnimation(R.drawable.avd_downloading_finish);

        isDownloading = false;

        // Soft Reset
        if(automaticReset)
        {
            // After resetDelay (3000 ms by default), the begin drawable is set without being
            // started, and the flag is cleared so startAnimation accepts calls again.
            downloadingView.postDelayed(() ->
            {
                isResetting = false;
                downloadingView.setImageResource(R.drawable.avd_downloading_begin);
            }, resetDelay);

            // The flag is set right after posting, and the runnable only runs later, so the flag
            // stays true for the whole delay.
            isResetting = true;
        }
    }

    private void swapAnimation(@DrawableRes int res)
    {
        AnimatedVectorDrawableCompat animatedVectorDrawable;
        // A new drawable is created for each swap, so each call plays its animation from the
        // start.
        animatedVectorDrawable = AnimatedVectorDrawableCompat.create(getContext(), res);
        downloadingView.setImageDrawable(animatedVectorDrawable);
        animatedVectorDrawable.start();
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l)
    {
        // Listeners and clicks go to the inner image view rather than to this layout, so taps on
        // the image reach the caller's listener.
        downloadingView.setOnClickListener(l);
    }

    @Override
    public void setBackgroundTintList(@Nullable ColorStateList tint)
    {
        // The tint is applied to the image content, not to the layout's background.
        downloadingView.setImageTintList(tint);
    }

    @Override
    public boolean callOnClick()
    {
        return downloadingView.callOnClick();
    }

    @Override
    public boolean performClick()
    {
        return downloadingView.performClick();
    }


}
