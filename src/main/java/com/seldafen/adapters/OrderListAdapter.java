/*
 * Shows each job order as an expandable card in a RecyclerView, coloured by its status, with a
 * stop button for running jobs, a download button that exports results, and lists of the order's
 * tags and filters. onBindViewHolder fills a cached ViewHolder from the order at that position and
 * wires every click. expandCollapseView and setUpExpandableViews flip and render the open state,
 * which expandedJobs keeps by each order's randomId. A download click made before the storage
 * permission is granted is kept in lastButtonBeforePermission, and the observer set up in the
 * constructor replays it. setData swaps the list and redraws every row.
 */
package com.seldafen.adapters;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.seldafen.App;
import com.seldafen.R;
import com.seldafen.activities.BaseActivity;
import com.seldafen.customview.DownloadingAnimationView;
import com.seldafen.enums.FilterDataEnum;
import com.seldafen.util.ExpandCollapseUtil;
import com.seldafen.util.GeneralUtil;
import com.google.android.material.button.MaterialButton;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import services.model.output.JobInfoWithTagsDocument;
import services.model.output.TagInfoDocument;
import services.model.pojo.FilterData;

public class OrderListAdapter extends RecyclerView.Adapter<OrderListAdapter.ViewHolder> {

    private BaseActivity activity;
    private List<JobInfoWithTagsDocument> orders;
    /**
     * Open state per order, keyed by randomId so it outlives view recycling; orders sharing a
     * randomId share one state, and entries are never removed.
     */
    private HashMap<String, Boolean> expandedJobs = new HashMap<>();

    /**
     * Holds at most one pending view; a later denied click overwrites it, and the observer clears
     * it after replaying.
     */
    private View lastButtonBeforePermission;

    public OrderListAdapter(BaseActivity activity, List<JobInfoWithTagsDocument> orders) {
        this.activity = activity;
        // A null list becomes an empty one, so getItemCount and get never see null.
        this.orders = orders == null ? new ArrayList<>() : orders;
        // The observer is bound to the activity lifecycle. Any granted permission string replays
        // the remembered click once, not only the storage one, so the download flow continues
        // without a second tap.
        this.activity.grantedPermission.observe(activity, new Observer<String>() {
            @Override
            public void onChanged(String permissionStr) {
                if (lastButtonBeforePermission != null) {
                    lastButtonBeforePermission.callOnClick();
                    lastButtonBeforePermission = null;
                }
            }
        });
    }

    /**
     * Replaces the list without copying it; notifyDataSetChanged rebinds every visible row, and
     * expanded states carry over for orders whose randomId is unchanged.
     */
    public void setData(List<JobInfoWithTagsDocument> orders) {
        this.orders = orders == null ? new ArrayList<>() : orders;
        notifyDataSetChanged();
    }

    final BaseActivity getActivity() {
        return activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewGroup itemView = (ViewGroup) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_order_detail, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onBindViewHolder(ViewHolder holder, int position) {
        JobInfoWithTagsDocument orderDetail = orders.get(position);
        // Hidden first because the holder may be recycled from a running job where it was shown;
        // only the last branch below turns it back on.
        holder.stop_bt.setVisibility(View.GONE);

        // The status checks run in this order, so an order flagged both timed out and cancelled
        // takes the timeout colour. Each branch tints the side bar, count text, arrow and download
        // button alike, and the arrow tint is skipped below Lollipop, where setImageTintList is
        // unavailable.
        if (orderDetail.isTimeout) {
            holder.view_left.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.order_timeout));
            holder.mailCountProgress.setTextColor(ContextCompat.getColor(getActivity(), R.color.order_timeout));
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                holder.expand_collapse.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(getActivity(), R.color.order_timeout)));
            holder.download_view.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getActivity(), R.color.order_timeout)));
        } else if (orderDetail.isCancelled) {
            holder.view_left.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.order_cancelled));
            holder.mailCountProgress.setTextColor(ContextCompat.getColor(getActivity(), R.color.order_cancelled));
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                holder.expand_collapse.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(getActivity(), R.color.order_cancelled)));
            holder.download_view.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getActivity(), R.color.order_cancelled)));
        } else if (orderDetail.isDone) {
            holder.view_left.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.order_done));
            holder.mailCountProgress.setTextColor(ContextCompat.getColor(getActivity(), R.color.order_done));
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                holder.expand_collapse.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(getActivity(), R.color.order_done)));
            holder.download_view.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getActivity(), R.color.order_done)));
        } else {
            holder.view_left.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.order_working));
            holder.mailCountProgress.setTextColor(ContextCompat.getColor(getActivity(), R.color.order_working));
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                holder.expand_collapse.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(getActivity(), R.color.order_working)));
            holder.download_view.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getActivity(), R.color.order_working)));

            // Only running orders, meaning not timed out, cancelled or done, get a stop button.
            holder.stop_bt.setVisibility(View.VISIBLE);
            holder.stop_bt.setOnClickListener((v) -> {
                DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            // The button stays disabled until the cancel call answers; the answer
                            // marks the order cancelled locally, and notifyDataSetChanged rebinds
                            // it, which recolours the row and hides the button.
                            holder.stop_bt.setClickable(false);
                            App.getInstance().getServerFunction().jobCancelService(orderDetail.randomId, (e) -> {
                                orderDetail.isCancelled = true;
                                holder.stop_bt.setClickable(true);
                                this.notifyDataSetChanged();
                            });
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            dialog.dismiss();
                            break;
                    }
                };

                // One listener serves both dialog buttons and tells them apart by the which
                // argument.
                new AlertDialog.Builder(this.getActivity())
                        .setMessage(R.string.job_cancel)
                        .setPositiveButton(R.string.stop_jon, dialogClickListener)
                        .setNegativeButton(R.string.cancel, dialogClickListener).show();
            });
        }

        // The header and the arrow toggle the same order; the listeners capture this bind's order,
        // so they are set again on every bind.
        holder.ly_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                expandCollapseView(orderDetail, holder);
            }
        });
        holder.expand_collapse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                expandCollapseView(orderDetail, holder);
            }
        });

        holder.tv_date.setText(formatDate(orderDetail.createdAt));
        holder.orderName.setText(orderDetail.jobName);

        // Shows only the total once found items reach it, otherwise both numbers; e.g. foundSearch
        // 40 plus foundPreviously 10 against totalOrder 200 fills count_progress with 50 and 200,
        // while 150 plus 60 shows just 200.
        if (orderDetail.foundSearch + orderDetail.foundPreviously >= orderDetail.totalOrder) {
            holder.mailCountProgress.setText(String.valueOf(orderDetail.totalOrder));
        } else {
            holder.mailCountProgress.setText(App.getInstance().getString(R.string.count_progress,orderDetail.foundSearch+orderDetail.foundPreviously,orderDetail.totalOrder));
        }

        // Download the file.
        holder.download_view.setOnClickListener((v) -> {
            // A true result opens the format dialog at once; on false the view is remembered below
            // so the constructor's observer can click it again when a permission is granted.
            boolean permission = this.getActivity().checkPermissionRequestIfNot(Manifest.permission.WRITE_EXTERNAL_STORAGE, 112);
            if (permission) {
                CharSequence[] downloadMediumOptions = new CharSequence[] {
                        this.getActivity().getString(R.string.csv_form),
                        this.getActivity().getString(R.string.xlxs_form),
                        this.getActivity().getString(R.string.json_form),
                        this.getActivity().getString(R.string.text_form)
                };

                AlertDialog.Builder formatsDialog = new AlertDialog.Builder(this.getActivity());
                formatsDialog.setItems(downloadMediumOptions, new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which) {
                        // Started before the export request. Every answer, even a null result,
                        // ends it.
                        holder.download_view.startAnimation();

                        String format = "";
                        // The index follows the order of downloadMediumOptions, so csv, xlsx, json
                        // and txt must stay aligned with the four labels.
                        switch (which) {
                            case 0:
                                format = "csv";
                                break;
                            case 1:
                                format = "xlsx";
                                break;
                            case 2:
                                format = "json";
                                break;
                            case 3:
                                format = "txt";
                                break;
                        }

                        // Copied into an effectively final local so the nested success lambda can
                        // use it.
                        String finalFormat = format;
                        // The export result carries a storage path, which is turned into a
                        // download URL; the file is then fetched under the job name with the
                        // chosen extension.
                        App.getInstance().getServerFunction().jobResultService(orderDetail.randomId, format, (apiExportResult) -> {
                            if (apiExportResult != null) {
                                App.getInstance().getFirebaseStorage().getReference()
                                        .child(apiExportResult.filePath)
                                        .getDownloadUrl()
                                    .addOnSuccessListener((url) -> {
                                        GeneralUtil.downloadFile(orderDetail.jobName,"." + finalFormat, getActivity().getString(R.string.app_name), url);
                                        holder.download_view.endAnimation(true);
                                    })
                                    .addOnFailureListener((e) -> {
                                        holder.download_view.endAnimation(true);
                                        e.printStackTrace();
                                    });
                            } else {
                                holder.download_view.endAnimation(true);
                            }
                        },
                        (e) -> {
                            holder.download_view.endAnimation(true);
                            e.printStackTrace();
                        });
                    }
                });
                formatsDialog.create();
                formatsDialog.show();

            } else {
                // Only this row's button is kept, and the click does nothing more until the
                // replay.
                lastButtonBeforePermission = holder.download_view;
            }
        });


        // The container is cleared before re-adding because a recycled holder still holds the
        // previous order's tag views.
        holder.ly_tags.removeAllViews();
        for (TagInfoDocument tagData : orderDetail.tags) {
            // Inflated against itemView for its layout parameters but not attached, so addView
            // below decides where it goes.
            final View view = LayoutInflater.from(holder.itemView.getContext()).inflate(R.layout.item_tag_detail, holder.itemView, false);
            AppCompatImageView image = view.findViewById(R.id.image_type);
            AppCompatTextView topText = view.findViewById(R.id.top_text);
            AppCompatTextView subText = view.findViewById(R.id.sub_text);

            // A tag that is neither a hashtag nor a location is still added, showing the layout's
            // default image and texts.
            if (tagData.isHashtag()) {
                image.setImageResource(R.drawable.tag);
                topText.setText(tagData.hashtagName);
                // Swallows formatting errors, such as a null count, leaving the layout's default
                // sub text; otherwise the count is grouped, e.g. 1234567 becomes 1,234,567 in an
                // English locale.
                try{
                    Integer count = tagData.hashtagMediaCount;
                    DecimalFormat formatter = new DecimalFormat("#,###");
                    subText.setText(App.getInstance().getString(R.string.media_count2, formatter.format(count)));
                } catch (Exception ex) {};

            } else if (tagData.isLocation()) {
                image.setImageResource(R.drawable.location);
                String placeTitle = tagData.placeTitle;
                // Falls back to placeName when the title is null or empty.
                if (placeTitle == null || placeTitle.equals("")) {
                    placeTitle = tagData.placeName;
                }
                topText.setText(placeTitle);
                subText.setText(tagData.placeSlug);
            }

            holder.ly_tags.addView(view);
        }

        // More than three tags get a fixed 130 dp box; the touch listener asks the parent not to
        // intercept, so the inner ScrollView scrolls instead of the list, and returning false lets
        // the event reach the children.
        if (orderDetail.tags.size() > 3) {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) holder.scroll_tags.getLayoutParams();
            params.height = GeneralUtil.dpToPx(130);
            holder.scroll_tags.setLayoutParams(params);
            holder.ly_tags.setOnTouchListener((v, event) -> {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            });
        } else {
            // A recycled holder may still carry the fixed box of a longer list.
            holder.scroll_tags.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.ly_tags.setOnTouchListener(null);
        }

        holder.ly_filters.removeAllViews();
        for (FilterData filter : orderDetail.getFilters()) {
            final View view = LayoutInflater.from(holder.itemView.getContext()).inflate(R.layout.item_filter_detail, holder.itemView, false);
            AppCompatEditText value = view.findViewById(R.id.filterValue);
            AppCompatTextView name = view.findViewById(R.id.filterName);

            // Filters whose name fromValue cannot map are skipped entirely; kinds without a value
            // show only their explanation.
            FilterDataEnum f = FilterDataEnum.fromValue(filter.filterName);
            if (f != null) {
                name.setText(f.getFilterExplanation());
                if (!f.hasValue()) {
                    value.setVisibility(View.GONE);
                } else {
                    value.setVisibility(View.VISIBLE);
                    value.setText(filter.filterValue);
                }
                holder.ly_filters.addView(view);
            }
        }

        // Same cap as for tags, but the count includes filters skipped above, so four filters with
        // one unknown name still fix the height while only three rows show.
        if (orderDetail.getFilters().size() > 3) {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) holder.scroll_filters.getLayoutParams();
            params.height = GeneralUtil.dpToPx(130);
            holder.scroll_filters.setLayoutParams(params);
            holder.ly_filters.setOnTouchListener((v, event) -> {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            });
        } else {
            // A recycled holder may still carry the fixed box of a longer list.
            holder.scroll_filters.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.ly_filters.setOnTouchListener(null);
        }

        // Applies the stored state without animation, so a rebind shows the row already open or
        // closed rather than playing a transition.
        setUpExpandableViews(orderDetail, holder, false);
    }

    private void expandCollapseView(JobInfoWithTagsDocument orderDetail, ViewHolder holder) {
        // The stored state is flipped first so setUpExpandableViews reads the new value and
        // animates toward it.
        boolean isExpanded = isViewExpanded(orderDetail);

        expandedJobs.put(orderDetail.randomId, !isExpanded);

        setUpExpandableViews(orderDetail, holder, true);
    }

    private void setUpExpandableViews(JobInfoWithTagsDocument orderDetail, ViewHolder holder, boolean animate) {
        boolean isExpanded = isViewExpanded(orderDetail);

        // A negative attribute in a state set means the state is absent, so the arrow drawable
        // takes its checked look when expanded and its unchecked look otherwise; false replaces
        // the current state instead of merging into it.
        int[] drawableState = { (isExpanded ? 1 : -1) * android.R.attr.state_checked };
        holder.expand_collapse.setImageState(drawableState, false);

        if (isExpanded) {
            if (animate) {
                ExpandCollapseUtil.expand(holder.ly_bottom);
            } else {
                holder.ly_bottom.setVisibility(View.VISIBLE);
            }
        } else {
            if (animate) {
                ExpandCollapseUtil.collapse(holder.ly_bottom);
            } else {
                holder.ly_bottom.setVisibility(View.GONE);
            }
        }
    }

    private boolean isViewExpanded(JobInfoWithTagsDocument orderDetail) {
        // Missing ids are stored as collapsed before the lookup, so get never returns null and
        // unboxing cannot fail.
        if (!expandedJobs.containsKey(orderDetail.randomId)) {
            expandedJobs.put(orderDetail.randomId, false);
        }
        return expandedJobs.get(orderDetail.randomId);
    }

    private String formatDate(Date createdAt) {
        // Medium date style in the default locale, built anew on each call.
        DateFormat DF = SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM);
        return DF.format(createdAt);
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    /**
     * Looks up each row view once, when the row is inflated, so every bind reuses the references.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Declared as ViewGroup, hiding the base class's itemView field, so binds can pass it as
         * the inflation parent.
         */
        ViewGroup itemView;

        RelativeLayout ly_top;
        LinearLayout ly_bottom;

        View view_left;
        AppCompatTextView tv_date;
        DownloadingAnimationView download_view;
        AppCompatImageView expand_collapse;
        AppCompatTextView mailCountProgress;
        AppCompatTextView orderName;
        MaterialButton stop_bt;

        LinearLayout ly_tags;
        LinearLayout ly_filters;
        ScrollView scroll_filters;
        ScrollView scroll_tags;

        public ViewHolder(ViewGroup itemView) {
            super(itemView);

            this.itemView = itemView;

            ly_top = itemView.findViewById(R.id.ly_top);
            ly_bottom = itemView.findViewById(R.id.ly_bottom);

            view_left = itemView.findViewById(R.id.view_left);
            tv_date = itemView.findViewById(R.id.tv_date);
            download_view = itemView.findViewById(R.id.download_view);
            expand_collapse = itemView.findViewById(R.id.expand_collapse);
            mailCountProgress = itemView.findViewById(R.id.mailCountProgress);
            orderName = itemView.findViewById(R.id.orderName);
            stop_bt = itemView.findViewById(R.id.stop_bt);

            ly_tags = itemView.findViewById(R.id.ly_tags);
            ly_filters = itemView.findViewById(R.id.ly_filters);

            scroll_filters = itemView.findViewById(R.id.scroll_filters);
            scroll_tags = itemView.findViewById(R.id.scroll_tags);
        }
    }

    /**
     * Returns the live list, not a copy; changes made to it show only after a notify call.
     */
    public List<JobInfoWithTagsDocument> getOrders() {
        return orders;
    }
}
