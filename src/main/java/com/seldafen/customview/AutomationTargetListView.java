/*
 * Combines a search field, whose suggestions come from SearchTargetListAdapter, with a
 * RecyclerView of chosen targets shown by TagsListAdapter and a placeholder shown while none are
 * chosen. One list, targets, is shared by reference with both adapters: picking a suggestion adds
 * to it, and removing through a row's dialog deletes from it. After either change,
 * prepareTagAdapter redraws the rows and toggles the placeholder. initialize must run before use,
 * since it supplies the activity and builds the adapters, and getAllTargets returns the live list.
 */
package com.seldafen.customview;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seldafen.R;
import com.seldafen.activities.BaseActivity;
import com.seldafen.adapters.SearchTargetListAdapter;
import com.seldafen.adapters.TagsListAdapter;
import com.seldafen.enums.DialogType;

import java.util.ArrayList;
import java.util.List;

import services.model.pojo.container.PositionedContainer;

public class AutomationTargetListView extends LinearLayout {
    private RecyclerView rv_tags_;
    private AppCompatAutoCompleteTextView act_search;
    private RelativeLayout ly_nodata;
    private TagsListAdapter mTagAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private View content;
    /**
     * Set only by initialize; dialogs, the keyboard and the placeholder click all depend on it.
     */
    BaseActivity baseActivity;
    String pk;
    ArrayList<PositionedContainer> targets = new ArrayList<>();
    /**
     * Only NONE lets a picked suggestion be added here.
     */
    TargetListType targetType = TargetListType.NONE;

    public AutomationTargetListView(Context context) {
        super(context);
        init();
    }

    public AutomationTargetListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AutomationTargetListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public AutomationTargetListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        content = inflate(getContext(), R.layout.automation_target_list_view, this);

        act_search = findViewById(R.id.act_search);
        rv_tags_ = findViewById(R.id.rv_tags_);
        ly_nodata = findViewById(R.id.ly_nodata);
        mLayoutManager = new LinearLayoutManager(getContext());
        rv_tags_.setLayoutManager(mLayoutManager);
        rv_tags_.setHasFixedSize(true);

        // Tapping the empty placeholder focuses the search field and opens the keyboard so the
        // user can start searching.
        ly_nodata.setOnClickListener((clicked) -> {
            act_search.requestFocus();
            baseActivity.showKeyboard();
        });
    }

    /**
     * Keeps the current pk and targets and changes only the activity and the type.
     */
    public void initialize(BaseActivity baseActivity, TargetListType targetListType) {
        this.targetType = targetListType;
        this.initialize(baseActivity, this.pk, this.targets, targetListType);
    }

    public void initialize(BaseActivity baseActivity,
                           String pk,
                           ArrayList<PositionedContainer> targets,
                           final TargetListType targetListType) {
        this.baseActivity = baseActivity;
        this.pk = pk;
        this.targetType = targetListType;
        this.targets = targets;
        this.prepareAdapter();
    }

    /**
     * Each call builds a new search adapter over the current targets, while the row adapter is
     * built once and afterwards only given the list again.
     */
    private void prepareAdapter() {
        final SearchTargetListAdapter targetListAdapter = new SearchTargetListAdapter(targets, targetType);
        targetListAdapter.setOnItemClick(new SearchTargetListAdapter.OnItemClick() {

            private Handler handler = new Handler();

            @Override
            public void itemClicked(SearchTargetListAdapter.ViewHolder holder, PositionedContainer target, int position) {
                // Tapping a suggestion already in the list does nothing, so the duplicate dialog
                // appears only through addClicked.
                if (!targets.contains(target)) {
                    this.addClicked(holder, target, position);
                }

            }

            @Override
            public void addClicked(SearchTargetListAdapter.ViewHolder holder, PositionedContainer target, int position) {
                // For TARGET and BLACKLIST the add button changes nothing here. For NONE the
                // target is added, then the search adapter is handed the list again so its rows
                // redraw with the added check, and the chosen rows and the placeholder refresh.
                if (targetType == TargetListType.NONE) {
                    checkTagAndAdd(target);
                    targetListAdapter.setData(targets);
                    prepareTagAdapter();
                }
            }
        });
        act_search.setAdapter(targetListAdapter);
        prepareTagAdapter();
    }


    /**
     * Returns whether the target was added; a duplicate is refused with a dialog.
     */
    private boolean checkTagAndAdd(PositionedContainer target) {
        if (targets.contains(target)) {
            baseActivity.createDialog(DialogType.TAG_ALREADY_AVAILABLE);
            return false;
        } else {
            targets.add(target);
            return true;
        }
    }

    /**
     * Returns whether the target was found and removed.
     */
    private boolean checkTagAndRemove(PositionedContainer target) {
        if (targets.contains(target)) {
            targets.remove(target);
            return true;
        } else {
            return false;
        }
    }

    /**
     * The first call creates the row adapter and attaches it, and later calls push the list so the
     * rows redraw. Either way, the placeholder shows exactly when the list is empty.
     */
    private void prepareTagAdapter() {
        if (mTagAdapter == null) {
            mTagAdapter = new TagsListAdapter(baseActivity, targets);

            mTagAdapter.setTargetListActionListener(new TagsListAdapter.TargetListActionListener() {
                @Override
                public void deleteAction(PositionedContainer targetModel) {
                    // A null target means "remove all"
                    if (targetModel == null) {
                        // Clears the shared list in place, so both adapters see it empty.
                        targets.clear();
                        prepareTagAdapter();
                    } else if (checkTagAndRemove(targetModel)) {
                        prepareTagAdapter();
                    }


                }
            });
            rv_tags_.setAdapter(mTagAdapter);
        } else {
            //We need for updating UI
            mTagAdapter.setData(targets);
        }
        if (targets.size() == 0) {
            ly_nodata.setVisibility(VISIBLE);
        } else {
            ly_nodata.setVisibility(GONE);
        }
    }

    /**
     * Before initialize there is no row adapter, so a new empty list is returned. Afterwards the
     * adapter's list is the same object as targets, so callers get the live list.
     */
    public List<PositionedContainer> getAllTargets() {
        if (mTagAdapter == null || mTagAdapter.getTargets() == null) {
            return new ArrayList<>();
        }
        return mTagAdapter.getTargets();
    }

    public enum TargetListType {
        TARGET,
        BLACKLIST,
        NONE,
    }
}
