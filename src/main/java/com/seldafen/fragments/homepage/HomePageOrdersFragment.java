/*
 * Shows the job list held by the app's server object as a vertical list, with pull-to-refresh and
 * an empty-state message. initViews wires the views, registers an observer on the shared job list
 * and asks for a reload, and each swipe asks again. The observer is the only place that fills the
 * adapter and stops the spinner. A five-second timeout posted on a handler stops the spinner if no
 * update arrives in time, and that handler's pending callbacks are the state shared by the swipe
 * listener and the observer.
 */
package com.seldafen.fragments.homepage;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.seldafen.App;
import com.seldafen.R;
import com.seldafen.adapters.OrderListAdapter;
import com.seldafen.customview.MyProgressDialog;
import com.seldafen.fragments.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import services.model.output.JobInfoWithTagsDocument;

public class HomePageOrdersFragment extends BaseFragment {
    private static final String ARG_PARAM1 = "param1";
    SwipeRefreshLayout swipeRefreshLayout;
    private OrderListAdapter mOrderAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView rv_orders;
    private RelativeLayout ly_nodata;
    private AppCompatTextView tv_nodata;

    /**
     * Holds at most one pending spinner timeout, because the swipe listener clears earlier
     * callbacks before it posts and the observer clears them when data arrives.
     */
    private Handler refresherHandler = new Handler();

    /**
     * The arguments bundle is empty, so the fragment takes no parameters from its caller.
     */
    public static HomePageOrdersFragment newInstance() {
        HomePageOrdersFragment fragment = new HomePageOrdersFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_home_page_orders;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    protected void initViews() {
        rv_orders = v.findViewById(R.id.rv_orders);
        mLayoutManager = new LinearLayoutManager(getContext());
        rv_orders.setLayoutManager(mLayoutManager);
        rv_orders.setHasFixedSize(true);

        swipeRefreshLayout = v.findViewById(R.id.swiperefresh);

        ly_nodata = v.findViewById(R.id.ly_nodata);
        tv_nodata = v.findViewById(R.id.tv_no_data);
        // The text starts hidden, and the job list observer sets its visibility once data arrives.
        tv_nodata.setVisibility(View.GONE);

        // Starts with an empty list so the RecyclerView already has an adapter before the first
        // data comes in.
        mOrderAdapter = new OrderListAdapter(getBaseActivity(), new ArrayList<JobInfoWithTagsDocument>());
        rv_orders.setAdapter(mOrderAdapter);

        // Set up the refreshing UI
        swipeRefreshLayout.setColorSchemeColors(MyProgressDialog.colors);

        // Set up a listener for swipe updates
        swipeRefreshLayout.setOnRefreshListener(() -> {
            // Cancelling the earlier timeout keeps a stale timer from cutting this refresh short:
            // with swipes at 0s and 3s, an uncancelled first timer would stop the spinner at 5s
            // instead of 8s.
            refresherHandler.removeCallbacksAndMessages(null);
            refreshAdapterData();

            // Stop the refreshing indicator after 5 seconds if the fetch wasn't completed successfully.
            refresherHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }, 5000);
        });

        // Bound to this fragment view's lifecycle, so updates stop after the view is destroyed. A
        // value already held is delivered once the fragment becomes active.
        App.getInstance().getServerFunction().getJobList().observe(getViewLifecycleOwner(), new Observer<List<JobInfoWithTagsDocument>>() {
            @Override
            public void onChanged(List<JobInfoWithTagsDocument> jobInfoWithTagsDocuments) {
                // Data has arrived, so the pending timeout is no longer needed.
                refresherHandler.removeCallbacksAndMessages(null);
                swipeRefreshLayout.setRefreshing(false);

                // The adapter receives the list exactly as delivered, even when it is null.
                mOrderAdapter.setData(jobInfoWithTagsDocuments);

                // A null list and an empty list both show the no-data layout and text.
                if (jobInfoWithTagsDocuments == null || jobInfoWithTagsDocuments.size() == 0) {
                    ly_nodata.setVisibility(View.VISIBLE);
                    tv_nodata.setVisibility(View.VISIBLE);
                } else {
                    ly_nodata.setVisibility(View.GONE);
                    tv_nodata.setVisibility(View.GONE);
                }
            }
        });

        // Load data
        refreshAdapterData();
    }

    // Ask the server to reload the job list
    private void refreshAdapterData() {
        // Nothing is returned here, and the new list reaches the screen only through the job list
        // observer.
        App.getInstance().getServerFunction().refreshJobLists();
    }
}
