/*
 * Lists credit packs for purchase in a RecyclerView. Each bind shows the price, an optional
 * undiscounted price and the credit amount, and the row's button starts the billing flow for that
 * pack's sku through the app's billing lifecycle object. setData replaces the list and redraws
 * every row.
 */
package com.seldafen.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.seldafen.App;
import com.seldafen.R;
import com.seldafen.activities.BaseActivity;
import com.seldafen.util.GeneralUtil;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import services.model.pojo.PurchasesData;

public class PurchaseInfoListAdapter extends RecyclerView.Adapter<PurchaseInfoListAdapter.ViewHolder>{

    private BaseActivity activity;
    private List<PurchasesData> purchasesData;

    public PurchaseInfoListAdapter(BaseActivity activity, List<PurchasesData> purchasesData) {
        this.activity = activity;
        // A null list becomes an empty one, so getItemCount never fails.
        this.purchasesData = purchasesData == null ? new ArrayList<>() : purchasesData;
    }

    public void setData(List<PurchasesData> purchasesData) {
        this.purchasesData = purchasesData == null ? new ArrayList<>() : purchasesData;
        notifyDataSetChanged();
    }

    private BaseActivity getActivity() {
        return activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_purchase, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        PurchasesData purchaseData = purchasesData.get(position);
        // A null entry binds nothing.
        if(purchaseData != null) {
            holder.price_tv.setText(purchaseData.price);

            // Both branches set visibility because a recycled row may have hidden or shown this
            // view for another pack.
            if(GeneralUtil.isEmpty(purchaseData.priceNoDiscount)) {
                holder.price_discount_tv.setVisibility(View.GONE);
            } else {
                holder.price_discount_tv.setVisibility(View.VISIBLE);
                holder.price_discount_tv.setText(purchaseData.priceNoDiscount);
            }

            // %3d pads to at least three characters, so a credit of 5 becomes "  5" and 1500 stays
            // "1500", with default locale digits.
            holder.credits_tv.setText(getActivity().getString(R.string.credits_exp, String.format(Locale.getDefault(),"%3d", purchaseData.credit)));
            // The listener is replaced on each bind so a click buys the sku of the pack now shown.
            holder.get_now_bt.setOnClickListener(view -> {
                App.getInstance().getBillingClientLifecycle().launchPurchaseCreditsFlow(getActivity(), purchaseData.sku);
            });
        }
    }

    @Override
    public int getItemCount() {
        return purchasesData.size();
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<PurchasesData> getTargets() {
        return purchasesData;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        AppCompatTextView price_tv, price_discount_tv, credits_tv;
        MaterialButton get_now_bt;

        public ViewHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;

            price_tv = itemView.findViewById(R.id.price_tv);
            price_discount_tv = itemView.findViewById(R.id.price_discount_tv);
            credits_tv = itemView.findViewById(R.id.credits_tv);
            get_now_bt = itemView.findViewById(R.id.get_now_bt);
        }
    }
}
