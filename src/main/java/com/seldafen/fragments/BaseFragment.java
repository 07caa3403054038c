/*
 * Base for pages that inflate getLayoutRes, look up a contentView and then call initViews. Pages
 * implementing ExclusivePageDataInterface keep contentView hidden until prepareData answers in
 * onResume, and a progress indicator appears only for the first load after each view creation.
 * Receiver hooks run on attach and detach for subclasses to override.
 */
package com.seldafen.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.seldafen.R;
import com.seldafen.activities.BaseActivity;
import com.seldafen.customview.MyProgressDialog;
import com.seldafen.interfaces.DataInterface;
import com.seldafen.interfaces.ExclusivePageDataInterface;

public abstract class BaseFragment extends Fragment {
    protected ViewGroup v;
    /**
     * Set true in onCreateView and cleared on the first onResume, so it marks a freshly built
     * view.
     */
    private boolean firstStart = false;
    protected ViewGroup contentView;
    private BaseActivity baseActivity;

    @Override
    public void onAttach(Context context) {
        if (context instanceof BaseActivity) {
            // Left null when the host is not a BaseActivity.
            this.baseActivity = (BaseActivity) context;
        }
        registerReceivers();
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        unRegisterReceivers();
        super.onDetach();
    }

    public BaseActivity getBaseActivity() {
        return this.baseActivity;
    }

    public ViewGroup getContentView() {
        return this.contentView;
    }

    public ViewGroup getRootView() {
        return this.v;
    }

    protected void registerReceivers() {
        /**For broadcast receivers*/
        unRegisterReceivers();
    }

    protected void unRegisterReceivers() {
        /**For unregistering broadcast receivers*/
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        v = (ViewGroup) inflater.inflate(getLayoutRes(), container, false);
        // Layouts of ExclusivePageDataInterface pages need a view with the contentView id, since
        // it is hidden here and shown again when data arrives.
        contentView = v.findViewById(R.id.contentView);
        if (this instanceof ExclusivePageDataInterface) {
            contentView.setVisibility(View.GONE);
        }
        initViews();
        firstStart = true;
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this instanceof ExclusivePageDataInterface) {
            final ExclusivePageDataInterface exclusivePageDataInterface = (ExclusivePageDataInterface) this;
            // With refreshOnlyOnCreate true, data loads only after the view was created; otherwise
            // it loads on every resume, e.g. returning from another screen reloads without a
            // progress indicator.
            if (!exclusivePageDataInterface.refreshOnlyOnCreate() || firstStart) {
                if (firstStart) {
                    MyProgressDialog.showPd(getRootView());
                    firstStart = false;
                }
                exclusivePageDataInterface.prepareData(new DataInterface() {
                    @Override
                    public void objectValue(boolean success, Object object) {
                        // Content is revealed and progress removed even on failure; setupContent
                        // runs only on success and while the fragment still has a context.
                        contentView.setVisibility(View.VISIBLE);
                        MyProgressDialog.dismissPd(getRootView());
                        if (success && getContext() != null) {
                            exclusivePageDataInterface.setupContent(object);
                        }
                    }
                });
            }
        }
    }

    @LayoutRes
    protected abstract int getLayoutRes();

    protected abstract void initViews();
}
