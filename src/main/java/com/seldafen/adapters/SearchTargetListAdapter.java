package com.seldafen.adapters;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.seldafen.App;
import com.seldafen.R;
import com.seldafen.customview.AutomationTargetListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import services.model.pojo.container.PositionedContainer;

/**
 * Dropdown adapter for the search box. The ArrayAdapter's own list stays empty; rows come from
 * mDataset, which the filter fills, and targets only decides whether a row shows as already added.
 */
public class SearchTargetListAdapter   extends ArrayAdapter<PositionedContainer>  implements Filterable {
    private OnItemClick onItemClick;
    /**
     * the handler is used to remove all callback. when we request for autocomplete we
     * should clear all request that may be waiting for us to reduce number of request and
     * limit server usage
     */
    Handler handler = new Handler();
    /**
     * Replaced as a whole by the filter rather than changed in place. getItem and getCount read
     * whichever list was assigned last.
     */
    List<PositionedContainer> mDataset = new ArrayList<>();
    /**
     * The text filtered last; a search answer for any other text is late and dropped.
     */
    private volatile CharSequence lastConstraint;
    private List<PositionedContainer> targets;
    private AutomationTargetListView.TargetListType targetListType;

    public OnItemClick getOnItemClick() {
        return onItemClick;
    }

    public void setOnItemClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    public SearchTargetListAdapter(AutomationTargetListView.TargetListType targetListType) {
        super(App.getInstance(), R.layout.item_search_automation,
                new ArrayList<PositionedContainer>());
        this.targetListType = targetListType;
    }

    /**
     * tagList is kept by reference, so items the owner adds to it show as added the next time rows
     * bind.
     */
    public SearchTargetListAdapter( ArrayList<PositionedContainer> tagList, AutomationTargetListView.TargetListType targetListType) {
            super(App.getInstance(), R.layout.item_search_automation,
                    new ArrayList<PositionedContainer>());
            this.targets = tagList;
            this.targetListType = targetListType;
        }

    //To update the data

    public void setData(ArrayList<PositionedContainer> tagList) {
        // A null list becomes an empty one so the targets.contains checks in binding always have a
        // list.
        if (tagList == null) {
            tagList = new ArrayList<>();
        }
        this.targets = tagList;
        notifyDataSetChanged();
    }

    @Nullable
    @Override
    public PositionedContainer getItem(int position) {
        return mDataset.get(position);
    }

    @Override
    public int getCount() {
        return mDataset.size();
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View view, @NonNull ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_search_automation, viewGroup, false);
        }
        //Populate the row
        ViewHolder viewHolder = new ViewHolder(view);
        onBindViewHolder(viewHolder, position);

        //return the row to the autocomplete adapter
        return view;
    }


    /**
     * Click listeners are attached only if an OnItemClick is set when the row binds.
     */
    private  void onBindViewHolder(@NonNull SearchTargetListAdapter.ViewHolder holder, int position) {
        final PositionedContainer targetModel = mDataset.get(position);
        if (onItemClick != null) {
            holder.v.setOnClickListener((view) -> onItemClick.itemClicked(holder,targetModel,position));
            holder.bt_add.setOnClickListener((view) -> onItemClick.addClicked(holder,targetModel,position));
        }
        if (targetModel.isTag()) {
            holder.image_type.setImageResource(R.drawable.tag);
            holder.top_text.setText(targetModel.hashtag.name);
            Integer postCount = targetModel.hashtag.media_count;
            // Groups thousands with the default locale's separator, for example 1234567 becomes
            // "1,234,567" in an English locale. A missing count leaves the sub text empty.
            DecimalFormat formatter = new DecimalFormat("#,###");
            holder.sub_text.setText(postCount == null ? "" : App.getInstance().getString(R.string.media_count, formatter.format(postCount)));
            holder.tag_location_ly.setVisibility(View.VISIBLE);
            // Added state comes from targets.contains, so it follows PositionedContainer's equals.
            if (targets.contains(targetModel)){
                holder.bt_add.setVisibility(View.INVISIBLE);
                holder.cb_added.setVisibility(View.VISIBLE);
            }else {
                holder.bt_add.setVisibility(View.VISIBLE);
                holder.cb_added.setVisibility(View.INVISIBLE);
            }
        } else if (targetModel.isLocation()) {
            holder.image_type.setImageResource(R.drawable.location);
            holder.top_text.setText(targetModel.place.title);
            holder.sub_text.setText(targetModel.place.slug);
            holder.tag_location_ly.setVisibility(View.VISIBLE);
            if (targets.contains(targetModel)){
                holder.bt_add.setVisibility(View.INVISIBLE);
                holder.cb_added.setVisibility(View.VISIBLE);
            }else {
                holder.bt_add.setVisibility(View.VISIBLE);
                holder.cb_added.setVisibility(View.INVISIBLE);
            }

        }
    }


@NonNull
@Override
public Filter getFilter() {
    Filter nameFilter = new Filter() {

        @Override
        protected FilterResults performFiltering(final CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            /**
             * first clean all waiting request
             */
            handler.removeCallbacksAndMessages(null);
            lastConstraint = constraint;
            /**
             * if the text is missing or shorter than three characters
             * we do not send request to our server and just clear our list and return
             * the data.
             */
            if (constraint == null || constraint.length() < 3) {
                /**
                 * remove all data before: publishResults sets this empty list on the UI thread
                 */
                filterResults.values = new ArrayList<PositionedContainer>();

                // A count of 0 makes publishResults invalidate the list, which empties the
                // dropdown.
                filterResults.count = 0;

                return filterResults;
            }
            /**
             * add a delay to last keyboard hit by user. for example if the user hits "iran"
             * very fast, we should send request just for "iran" and reduce our server usage
             */
            handler.postDelayed(() -> {

                /**
                 * we simply call webService and set data and in next line we create new object
                 * to update our ui
                 */
                App.getInstance().getServerFunction().searchTagServiceStacked(constraint.toString(), tagsList -> {
                    // A null answer, or one for text that has changed since, leaves the rows in
                    // place.
                    if (tagsList != null && constraint.equals(lastConstraint)) {
                        mDataset = tagsList;
                        FilterResults filterResults2 = new FilterResults();
                        filterResults2.values = mDataset;
                        filterResults2.count = mDataset.size();
                        /**
                         * we should call publish results to update our ui
                         */
                        publishResults(constraint, filterResults2);
                    }
                });
            }, 250);

            // Returned at once with count 0, so the list stays invalidated until the delayed
            // search answers about 250 ms later.
            return filterResults;
        }

        /**
         * refreshes the list when results are available, invalidates it otherwise
         *
         * @param charSequence filter string
         * @param filterResults data object
         */
        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            if (filterResults != null && filterResults.values != null) {
                mDataset = (List<PositionedContainer>) filterResults.values;
            }
            if (filterResults != null && filterResults.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    };
    return nameFilter;

}


    /**
     * Both callbacks get the holder so the listener can update the row directly, for example with
     * setAddedTrue.
     */
    public interface  OnItemClick{
        void itemClicked(ViewHolder holder, PositionedContainer targetModel , int position);
        void addClicked(ViewHolder holder, PositionedContainer targetModel , int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        View v;
        RelativeLayout tag_location_ly;
        ImageView image_type;
        TextView top_text;
        TextView sub_text;
        AppCompatButton bt_add;
        AppCompatCheckBox cb_added;

        public ViewHolder(View v) {
            super(v);
            this.v = v;
            tag_location_ly= v.findViewById(R.id.tag_location_layout);
            image_type = v.findViewById(R.id.image_type);
            top_text =  v.findViewById(R.id.top_text);
            sub_text =  v.findViewById(R.id.sub_text);
            bt_add =  v.findViewById(R.id.bt_add);
            cb_added =  v.findViewById(R.id.cb_added);
        }

        /**
         * Matches the added state set during binding, so a caller can mark a row without rebinding
         * it.
         */
        public void setAddedTrue(){
            bt_add.setVisibility(View.INVISIBLE);
            cb_added.setVisibility(View.VISIBLE);
        }
    }
}
