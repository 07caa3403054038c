/*
 * expand measures the view at its parent's width with unbounded height, pins its height to 0,
 * makes it visible and animates up to the measured height. collapse animates from the current
 * height down to 0 and then hides the view with GONE. Both end by restoring wrap content, so later
 * content changes resize the view normally.
 */
package com.seldafen.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shows or hides a view by animating its height, from 0 to its measured height or back.
 */
public class ExpandCollapseUtil {

    private static final long DURATION = 250;

    public static void expand(View view) {
        forceLayout(view);
        // The width is exact to the parent's width so that wrapped text gets its real line count;
        // the parent must already be laid out, or its width is 0.
        view.measure(View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // The height is set to 0 before the view becomes visible, so the first layout after that
        // shows it closed.
        view.getLayoutParams().height = 0;
        view.setVisibility(View.VISIBLE);
        animateHeight(view, 0, view.getMeasuredHeight(), View.VISIBLE);
    }

    public static void collapse(View view) {
        animateHeight(view, view.getHeight(), 0, View.GONE);
    }

    /**
     * A gone view's children may have had their layout requests dropped, so the whole subtree is
     * measured afresh.
     */
    private static void forceLayout(View view) {
        view.forceLayout();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                forceLayout(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void animateHeight(View view, int from, int to, int endVisibility) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(DURATION);
        animator.addUpdateListener(animation -> {
            view.getLayoutParams().height = (int) animation.getAnimatedValue();
            view.requestLayout();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(endVisibility);
                // Wrap content replaces the fixed pixel height that the last animation frame left
                // behind.
                view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                view.requestLayout();
            }
        });
        animator.start();
    }
}
