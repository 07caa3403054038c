/*
 * Shows the chosen targets, each a tag or a location, as rows with an icon, a title, a sub text
 * and a delete control. The adapter never edits its list itself: the delete control opens a
 * confirmation dialog and hands the choice to the TargetListActionListener, and the rows only
 * change when the owner edits the list and calls setData. The list is held by reference, so
 * getTargets returns the same list the owner passed in, and the owner's edits show after the next
 * notify.
 */
package com.seldafen.adapters;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.seldafen.App;
import com.seldafen.R;
import com.seldafen.activities.BaseActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;

import services.model.pojo.container.PositionedContainer;

public class TagsListAdapter extends RecyclerView.Adapter<TagsListAdapter.ViewHolder> {

    /**
     * Receives a row's target when its removal is confirmed with OK, or null when the user chose
     * to remove all.
     */
    public interface TargetListActionListener{
        public void deleteAction(PositionedContainer targetModel);
    }
    private TargetListActionListener targetListActionListener;
    private BaseActivity activity;
    private ArrayList<PositionedContainer> targets;
    public TagsListAdapter(BaseActivity activity, ArrayList<PositionedContainer> targets) {
        this.activity = activity;
        // A null list becomes an empty one, so getItemCount and onBindViewHolder never meet a null
        // list.
        if (targets == null) {
            targets = new ArrayList<>();
        }
        this.targets = targets;
    }

    /**
     * Replaces the list and redraws every row, with null again becoming an empty list. The list is
     * not copied, so later edits by the caller show here after the next notify.
     */
    public void setData(ArrayList<PositionedContainer> targets) {
        if (targets == null) {
            targets = new ArrayList<>();
        }
        this.targets = targets;
        notifyDataSetChanged();
    }

    public TargetListActionListener getTargetListActionListener() {
        return targetListActionListener;
    }

    public void setTargetListActionListener(TargetListActionListener targetListActionListener) {
        this.targetListActionListener = targetListActionListener;
    }

    /**
     * The activity is the context the confirmation dialog is built on.
     */
    private Activity getActivity() {
        return activity;
    }


    @Override
    public TagsListAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_tag_checkbox, viewGroup, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TagsListAdapter.ViewHolder holder, int position) {

        final PositionedContainer targetModel = targets.get(position);

        if (targetModel != null) {
            holder.v.setClickable(true);
            if (targetModel.isTag()) {
                holder.image_type.setImageResource(R.drawable.tag);
                holder.top_text.setText(targetModel.hashtag.name);

                // If formatting the count throws, for example when it is missing, the catch clears
                // sub_text so a recycled row shows no other tag's count, and the row is still bound.
                try {
                    Integer postCount = targetModel.hashtag.media_count;
                    DecimalFormat formatter = new DecimalFormat("#,###");
                    holder.sub_text.setText(App.getInstance().getString(R.string.media_count, formatter.format(postCount)));
                } catch (Exception e) {
                    holder.sub_text.setText("");
                }
                holder.tag_location_ly.setVisibility(View.VISIBLE);
            } else if (targetModel.isLocation()) {
                holder.image_type.setImageResource(R.drawable.location);
                // A location with a null or empty title falls back to the name of its nested
                // location, so a title of "" shows place.location.name instead.
                String placeName = targetModel.place.title;
                if (placeName == null || placeName.equals("")) {
                    placeName = targetModel.place.location.name;
                }
                holder.top_text.setText(placeName);
                holder.sub_text.setText(targetModel.place.slug);
                holder.tag_location_ly.setVisibility(View.VISIBLE);
            }
            // targetModel is captured when the row is bound, so the dialog acts on the object
            // shown rather than looking up a position at click time.
            holder.ly_delete.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // With no listener set, OK and Remove all close the dialog and change
                            // nothing.
                            switch (which){
                                case DialogInterface.BUTTON_POSITIVE:
                                    //Yes button clicked
                                    if (targetListActionListener != null){
                                        targetListActionListener.deleteAction(targetModel);
                                    }
                                    break;

                                // Remove all is signalled by passing null instead of a target, and
                                // the listener tells the two cases apart by that.
                                case DialogInterface.BUTTON_NEUTRAL:
                                    //All
                                    if (targetListActionListener != null){
                                        targetListActionListener.deleteAction(null);
                                    }
                                    break;


                                case DialogInterface.BUTTON_NEGATIVE:
                                    //No button clicked
                                    dialog.dismiss();
                                    break;
                            }
                        }
                    };

                    // Three buttons share one listener and are told apart by the which code:
                    // positive deletes this row's target, neutral removes all and negative only
                    // dismisses.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(R.string.sure_to_remove_tag).setPositiveButton(R.string.ok, dialogClickListener)
                            .setNeutralButton(R.string.remove_all, dialogClickListener)
                            .setNegativeButton(R.string.cancel, dialogClickListener).show();
                }
            });
        }
    }



    @Override
    public int getItemCount() {
        return targets.size();
    }
    public class ViewHolder extends RecyclerView.ViewHolder {
        View v;
        RelativeLayout tag_location_ly;
        ImageView image_type;
        TextView top_text;
        TextView sub_text;
        LinearLayout ly_delete;

        public ViewHolder(View v) {
            super(v);
            this.v = v;
            tag_location_ly= v.findViewById(R.id.tag_location_layout);
            image_type = v.findViewById(R.id.image_type);
            top_text =  v.findViewById(R.id.top_text);
            sub_text =  v.findViewById(R.id.sub_text);
            ly_delete =  v.findViewById(R.id.ly_delete);
        }
    }


    /**
     * Returns the live list, not a copy, so a caller's edits change what the adapter shows after
     * its next notify.
     */
    public ArrayList<PositionedContainer> getTargets() {
        return targets;
    }
}
