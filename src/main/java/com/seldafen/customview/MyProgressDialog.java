/*
 * Shows, stops and hides a circular indeterminate spinner inside any ViewGroup through static
 * calls. showPd looks for a spinner among the root's direct children, either on its own or inside
 * a tagged RelativeLayout. If none is found, it adds a full-size tagged RelativeLayout holding a
 * centred 40 dp spinner. Each successful lookup also makes sure the CircularProgressDrawable is
 * installed, which is what lets stopPd cast the drawable. dismissPd only hides the spinner, and
 * the wrapper stays in place for the next showPd to reuse.
 */
package com.seldafen.customview;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import com.seldafen.App;
import com.seldafen.R;
import com.seldafen.util.GeneralUtil;

import fr.castorflex.android.circularprogressbar.CircularProgressDrawable;

public class MyProgressDialog extends ProgressBar
{
    /**
     * These colours are read when the class loads, so App.getInstance() must already return a
     * usable context at that point.
     */
    public static int[] colors =
    {
        ContextCompat.getColor(App.getInstance(), R.color.purple_progress),
        ContextCompat.getColor(App.getInstance(), R.color.blue_progress),
        ContextCompat.getColor(App.getInstance(), R.color.bluer_progress)
    };
    /**
     * The tag marks the wrapper layout, so the lookup can tell it apart from other RelativeLayouts
     * in the root.
     */
    private static final String TAG_RELATIVE_LAYOUT = "TAG_RELATIVE_LAYOUT";

    public MyProgressDialog(Context context)
    {
        super(context);
    }

    public MyProgressDialog(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public MyProgressDialog(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public MyProgressDialog(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public static void showPd(@NonNull ViewGroup root)
    {
        MyProgressDialog myProgressDialog = getProgressDialog(root);
        if (myProgressDialog == null)
        {
            myProgressDialog = addPdInto(root);
        }
        showPd(myProgressDialog);
    }

    private static MyProgressDialog getProgressDialog(ViewGroup viewGroup)
    {
        int childCount = viewGroup.getChildCount();
        // Only direct children are searched, and the first match wins. A spinner nested any deeper
        // is not found, so showPd would add another one.
        for (int i = 0; i < childCount; i++)
        {
            View childAt = viewGroup.getChildAt(i);
            if (childAt instanceof MyProgressDialog)
            {
                setCustomDrawable(((MyProgressDialog) childAt));
                return (MyProgressDialog) childAt;
            } else if (childAt instanceof RelativeLayout
                && TAG_RELATIVE_LAYOUT.equals(childAt.getTag())
                && ((RelativeLayout) childAt).getChildCount() > 0
                && ((RelativeLayout) childAt).getChildAt(0) instanceof MyProgressDialog)
            {
                setCustomDrawable((MyProgressDialog) ((RelativeLayout) childAt).getChildAt(0));
                return (MyProgressDialog) ((RelativeLayout) childAt).getChildAt(0);
            }
        }
        return null;
    }

    private static MyProgressDialog addPdInto(ViewGroup root)
    {
        // The wrapper fills the root and centres the spinner, and it is added as the root's last
        // child.
        RelativeLayout relativeLayout = new RelativeLayout(root.getContext());
        relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        relativeLayout.setTag(TAG_RELATIVE_LAYOUT);
        MyProgressDialog myProgressDialog = new MyProgressDialog(root.getContext());
        myProgressDialog.setVisibility(View.VISIBLE);
        setCustomDrawable(myProgressDialog);
        // The same 40 dp, converted to pixels, is used for both the width and the height.
        int size = GeneralUtil.dpToPx(40);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(size, size);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        myProgressDialog.setLayoutParams(layoutParams);
        relativeLayout.addView(myProgressDialog);
        root.addView(relativeLayout);
        return myProgressDialog;
    }

    private static void setCustomDrawable(MyProgressDialog myProgressDialog)
    {
        // The check leaves an existing circular drawable in place, so repeated lookups reuse it
        // instead of building a new one.
        if (!(myProgressDialog.getIndeterminateDrawable() instanceof CircularProgressDrawable))
        {
            myProgressDialog.setIndeterminateDrawable(
                new CircularProgressDrawable.Builder(myProgressDialog.getContext())
                    .colors(colors)
                    .sweepSpeed(1f)
                    .strokeWidth(10f)
                    .style(CircularProgressDrawable.Style.ROUNDED)
                    .build());
        }
    }

    private static void showPd(MyProgressDialog myProgressDialog)
    {
        if (myProgressDialog != null)
        {
            myProgressDialog.setVisibility(View.VISIBLE);
        }
    }


    public static void stopPd(@NonNull ViewGroup root)
    {
        MyProgressDialog progressDialog = getProgressDialog(root);
        if(progressDialog == null)
        {
            return;
        }
        // The ring is filled to a full circle and halted but stays visible; a hidden spinner is
        // left untouched. The casts hold because getProgressDialog has just installed the circular
        // drawable.
        if(progressDialog.getVisibility() == View.VISIBLE)
        {
            ((CircularProgressDrawable) progressDialog.getIndeterminateDrawable()).setCurrentSweepAngle(360);
            ((CircularProgressDrawable) progressDialog.getIndeterminateDrawable()).stop();
        }
    }

    public static void dismissPd(@NonNull ViewGroup root)
    {
        MyProgressDialog myProgressDialog = getProgressDialog(root);
        dismissPd(myProgressDialog);
    }

    private static void dismissPd(MyProgressDialog myProgressDialog)
    {
        if (myProgressDialog != null)
        {
            // GONE keeps the view in its parent, so later calls find the same spinner and reuse
            // it.
            myProgressDialog.setVisibility(View.GONE);
        }
    }

}
