/*
 * The selection lives in one MutableLiveData written only through select and exposed read-only
 * through getSelected; as a ViewModel it survives activity recreation.
 */
package com.seldafen.activities.homepage;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/*
Holds the selected tab of the home page
 */
public class HomePageViewModel extends ViewModel {

    private final MutableLiveData<Integer> selectTab = new MutableLiveData<>();

    public void select(Integer item) {
        selectTab.setValue(item);
    }

    public LiveData<Integer> getSelected() {
        return selectTab;
    }
}
