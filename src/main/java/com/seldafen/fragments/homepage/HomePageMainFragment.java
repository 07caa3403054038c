/*
 * Builds a job request from the filter checkboxes and the target list, validates it, and opens
 * OrderStartDialog to name and start the order. Each checked filter becomes a FilterData keyed by
 * its FilterDataEnum name, and the targets are copied in from the list view. validateJobInput
 * checks limits in a fixed order and shows the first failing message through the activity.
 */
package com.seldafen.fragments.homepage;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.Nullable;

import com.seldafen.R;
import com.seldafen.customview.AutomationTargetListView;
import com.seldafen.customview.FilterCheckBoxView;
import com.seldafen.customview.dialogs.OrderStartDialog;
import com.seldafen.enums.DialogType;
import com.seldafen.enums.FilterDataEnum;
import com.seldafen.fragments.BaseFragment;

import java.util.ArrayList;

import services.model.input.JobStartServiceInput;
import services.model.pojo.FilterData;

public class HomePageMainFragment extends BaseFragment {
    private static final String ARG_PARAM1 = "param1";
    AutomationTargetListView target_list_view;
    FilterCheckBoxView min_follow, max_follow, min_following, max_following, profile_pick, nsfw;
    Button bt_start;

    /**
     * @return A new instance of fragment HomePageMainFragment.
     */
    public static HomePageMainFragment newInstance() {
        HomePageMainFragment fragment = new HomePageMainFragment();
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
        return R.layout.fragment_home_page_main;
    }

    @Override
    protected void initViews() {
        target_list_view = v.findViewById(R.id.target_list_view);
        min_follow = v.findViewById(R.id.min_follow);
        max_follow = v.findViewById(R.id.max_follow);
        min_following = v.findViewById(R.id.min_following);
        max_following = v.findViewById(R.id.max_following);
        profile_pick = v.findViewById(R.id.profile_pick);
        nsfw = v.findViewById(R.id.nsfw);
        bt_start = v.findViewById(R.id.bt_start);

        // Default state: the four follower limits start unchecked, while the profile picture and
        // NSFW filters start checked.
        min_follow.setChecked(false);
        max_follow.setChecked(false);
        min_following.setChecked(false);
        max_following.setChecked(false);
        profile_pick.setChecked(true);
        nsfw.setChecked(true);

        target_list_view.initialize(getBaseActivity(), AutomationTargetListView.TargetListType.NONE);

        bt_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //collect filters and targets for the job
                JobStartServiceInput jobStartServiceInput = new JobStartServiceInput();
                // A fresh input is built on every press, so changing filters and pressing again
                // never reuses an earlier request.
                jobStartServiceInput.filters = new ArrayList<>();
                if (min_follow.getChecked()) {
                    // Numeric limits are sent as the picker value in string form, which
                    // validateFilterFollowerDistance later parses back with Integer.valueOf.
                    jobStartServiceInput.filters.add(new FilterData(FilterDataEnum.MIN_FOLLOW.getName(), String.valueOf(min_follow.getNumberPickerValue())));
                }
                if (max_follow.getChecked()) {
                    jobStartServiceInput.filters.add(new FilterData(FilterDataEnum.MAX_FOLLOW.getName(), String.valueOf(max_follow.getNumberPickerValue())));
                }
                if (min_following.getChecked()) {
                    jobStartServiceInput.filters.add(new FilterData(FilterDataEnum.MIN_FOLLOWING.getName(), String.valueOf(min_following.getNumberPickerValue())));
                }
                if (max_following.getChecked()) {
                    jobStartServiceInput.filters.add(new FilterData(FilterDataEnum.MAX_FOLLOWING.getName(), String.valueOf(max_following.getNumberPickerValue())));
                }
                if (profile_pick.getChecked()) {
                    // On/off filters carry the literal "true" when checked and are left out
                    // entirely when unchecked.
                    jobStartServiceInput.filters.add(new FilterData(FilterDataEnum.PROFILE_PIC.getName(), "true"));
                }
                if (nsfw.getChecked()) {
                    jobStartServiceInput.filters.add(new FilterData(FilterDataEnum.NSFW.getName(), "true"));
                }

                jobStartServiceInput.tag = target_list_view.getAllTargets();

                if (validateJobInput(jobStartServiceInput)) {
                    OrderStartDialog orderStartDialog = new OrderStartDialog(getBaseActivity(),jobStartServiceInput);
                    // initialize must come before show because it attaches the dialog's name and
                    // OK listeners.
                    orderStartDialog.initialize();
                    orderStartDialog.show();
                }
            }
        });
    }

    /**
     * Returns true only if every check passes; otherwise exactly one dialog, for the first
     * failure, is shown.
     */
    private boolean validateJobInput(JobStartServiceInput jobStartServiceInput) {
        int hashtagCount = jobStartServiceInput.findHashtagCount();
        int placeCount = jobStartServiceInput.findPlaceCount();
        long hashtagMediaCount = jobStartServiceInput.findHashtagMediaCount();

        if (hashtagCount == 0) {
            getBaseActivity().createDialog(DialogType.ATLEAST_ONE_HASHTAG);
        } else if (hashtagMediaCount < 40000) {
            getBaseActivity().createDialog(DialogType.ADD_MORE_HASHTAG);
        } else if ((hashtagCount + placeCount) > 15) {
            getBaseActivity().createDialog(DialogType.SO_MUCH_TARGET);
        } else if (!validateFilterFollowerDistance(jobStartServiceInput,
                FilterDataEnum.MIN_FOLLOW.getName(),
                FilterDataEnum.MAX_FOLLOW.getName()
        )) {
            getBaseActivity().createDialog(DialogType.FOLLOWER_FILTER_CONFLICT);
        } else if (!validateFilterFollowerDistance(jobStartServiceInput,
                FilterDataEnum.MIN_FOLLOWING.getName(),
                FilterDataEnum.MAX_FOLLOWING.getName()
        )) {
            getBaseActivity().createDialog(DialogType.FOLLOWING_FILTER_CONFLICT);
        } else {
            return true;
        }
        return false;
    }

    /**
     * @param jobStartServiceInput job input holding the filters
     * @param min                  filter name
     * @param max                  filter name
     * @return false if both filters are set and max is less than 300 above min
     */
    public boolean validateFilterFollowerDistance(JobStartServiceInput jobStartServiceInput, String min, String max) {
        // Each of the two named filters is read from the list, with -1 meaning it was not set; the
        // gap check applies only when both are present.
        if (jobStartServiceInput.filters != null) {
            int minValue=-1, maxValue=-1;
            for (FilterData f : jobStartServiceInput.filters) {
                if (f.filterName.equals(min)) {
                    minValue = Integer.valueOf(f.filterValue);
                }
                if (f.filterName.equals(max)) {
                    maxValue = Integer.valueOf(f.filterValue);
                }
            }
            if (minValue!=-1 && maxValue!=-1){
                int distance = maxValue-minValue;
                // For example min 100 and max 350 give a distance of 250 and fail, while max 400
                // gives 300 and passes. If max is below min the distance is negative and fails
                // too.
                if (distance<300){
                    return false;
                }
            }
        }
        return true;
    }
}
