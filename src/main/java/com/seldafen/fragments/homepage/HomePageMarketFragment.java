/*
 * Lists the user's purchases from the LiveData returned by getPurchasesInfo, showing a placeholder
 * layout when there are none. The adapter starts empty and is refilled on each update, and
 * refreshUserData is requested each time the view is built.
 */
package com.seldafen.fragments.homepage;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seldafen.App;
import com.seldafen.R;
import com.seldafen.adapters.PurchaseInfoListAdapter;
import com.seldafen.fragments.BaseFragment;

import java.util.ArrayList;

import services.model.pojo.container.PurchasesContainer;

public class HomePageMarketFragment extends BaseFragment {
    private static final String ARG_PARAM1 = "param1";
    private RecyclerView rv_purchases;
    private RecyclerView.LayoutManager mLayoutManager;
    private RelativeLayout ly_nodata;
    private PurchaseInfoListAdapter purchaseInfoListAdapter;

    /**
     * @return A new instance of fragment HomePageMarketFragment.
     */
    public static HomePageMarketFragment newInstance() {
        HomePageMarketFragment fragment = new HomePageMarketFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_home_page_market;
    }

    @Override
    protected void initViews() {
        rv_purchases = v.findViewById(R.id.rv_purchases);
        mLayoutManager = new LinearLayoutManager(getContext());
        rv_purchases.setLayoutManager(mLayoutManager);
        // Tells the RecyclerView its own size does not depend on adapter contents, so item changes
        // skip a relayout of the view itself.
        rv_purchases.setHasFixedSize(true);
        ly_nodata = v.findViewById(R.id.ly_nodata);

        purchaseInfoListAdapter = new PurchaseInfoListAdapter(getBaseActivity(), new ArrayList<>());
        rv_purchases.setAdapter(purchaseInfoListAdapter);
        // Observed with the fragment's view as lifecycle owner, so updates arrive only while it is
        // started and stop when this view is destroyed.
        App.getInstance().getServerFunction().getPurchasesInfo().observe(getViewLifecycleOwner(), new Observer<PurchasesContainer>() {
            @Override
            public void onChanged(PurchasesContainer purchasesContainer) {
                // Each update replaces the whole list; purchases must be non-null here since its
                // size is read right after.
                purchaseInfoListAdapter.setData(purchasesContainer.purchases);
                // An empty list shows ly_nodata and a non-empty one hides it, so the placeholder
                // follows every update, e.g. back to hidden once a first purchase arrives.
                if (purchasesContainer.purchases.size() == 0) {
                    ly_nodata.setVisibility(View.VISIBLE);
                } else {
                    ly_nodata.setVisibility(View.GONE);
                }
            }
        });

        // Runs after the observer is registered, each time initViews runs, so every new view
        // requests fresh data.
        refreshAdapterData();
    }

    /**
     * Asks the server functions to refresh the user's data: the credit packs and the credits
     */
    private void refreshAdapterData() {
        App.getInstance().getServerFunction().refreshUserData();
    }
}
