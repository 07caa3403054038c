/*
 * Base for full-width, title-less dialogs tied to a BaseActivity. The constructor runs init, which
 * sets the content view from getLayoutRes and then calls initViews, while initialize is left for
 * callers to invoke after construction. Because init runs inside this constructor, fields that
 * subclasses set in their own constructors are still unassigned during initViews.
 */
package com.seldafen.customview.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import com.seldafen.App;
import com.seldafen.R;
import com.seldafen.activities.BaseActivity;

public abstract class BaseDialog extends Dialog {
    BaseActivity baseActivity;

    public BaseDialog(@NonNull BaseActivity baseActivity) {
        super(baseActivity);
        this.baseActivity = baseActivity;
        init();
    }

    private void init() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);
        setContentView(getLayoutRes());
        initViews();
    }

    public BaseActivity getBaseActivity() {
        return baseActivity;
    }

    @Override
    public void show() {
        // Showing is skipped while the activity is finishing, so no dialog is put over an activity
        // that is closing.
        if (!baseActivity.isFinishing()) {
            super.show();
            Window window = getWindow();
            if (window != null) {
                // Widens the dialog to the full screen width while its height wraps the content.
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    /***
     * Close keyboard for the dialog's root view
     */
    public void closeKeyboard() {
        // Does nothing if the subclass layout has no view with the rootView id.
        View view = this.findViewById(R.id.rootView);
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) App.getInstance().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @LayoutRes
    protected abstract int getLayoutRes();

    protected abstract void initViews();

    public abstract void initialize();

}
