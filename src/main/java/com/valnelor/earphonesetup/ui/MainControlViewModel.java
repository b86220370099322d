package com.valnelor.earphonesetup.ui;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModel;
import android.support.annotation.NonNull;

/**
 * Owns the tab screens' view data: the page shown and the red dot of each tab. Types and pages
 * are numbered in MainControlActivity's page order: 0 device, 1 content ("found"), 2 shop
 * ("web"), 3 user. Every change is republished through LiveData; the setters may be called from
 * any thread.
 */
public class MainControlViewModel extends ViewModel {

    private final MainControlViewData mViewData = new MainControlViewData();
    private final MutableLiveData<MainControlViewData> mViewLiveData = new MutableLiveData<>();

    public MainControlViewModel() {
        refreshViewValue();
    }

    public void setObservers(@NonNull LifecycleOwner owner, @NonNull Observer<MainControlViewData> observer) {
        mViewLiveData.observe(owner, observer);
    }

    /**
     * Shows the red dot of one tab; other types are ignored.
     */
    public void setRedFlag(int type) {
        setFlag(type, true);
    }

    /**
     * Hides the red dot of the page just opened.
     */
    public void clsRedFlag(int page) {
        setFlag(page, false);
    }

    public void setCurrentSelectIndex(int index) {
        mViewData.setCurSelectIndex(index);
        refreshViewValue();
    }

    private void setFlag(int type, boolean show) {
        switch (type) {
            case 0:
                mViewData.setRedFlageDevice(show);
                break;
            case 1:
                mViewData.setRedFlageFound(show);
                break;
            case 2:
                mViewData.setRedFlageWeb(show);
                break;
            case 3:
                mViewData.setRedFlageUser(show);
                break;
            default:
                return;
        }
        refreshViewValue();
    }

    private void refreshViewValue() {
        mViewLiveData.postValue(mViewData);
    }
}
