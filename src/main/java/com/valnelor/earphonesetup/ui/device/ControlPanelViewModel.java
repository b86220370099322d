/*
 * Keeps one ControlPanelViewData and posts it to LiveData after each change, so observers on the
 * main thread get the same object with the latest fields. setControlerPanl seeds it from a newly
 * read panel and the saved equalizer choice. setBattery, setEQString and setVoiceString update
 * parts of it later, and enableVirtual marks a demo panel. The two call toggles change the data
 * without posting, so a caller that needs the screen to follow calls refreshViewValue.
 */
package com.valnelor.earphonesetup.ui.device;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.NonNull;

import com.valnelor.earphonesetup.R;
import com.valnelor.earphonesetup.model.ControlerPanl;
import com.valnelor.earphonesetup.model.Devicebind;
import com.valnelor.earphonesetup.model.controlpanel.SysEQSeted;
import com.valnelor.utils.SPManager;

/**
 * Owns the control panel's view data and republishes it through LiveData whenever a field
 * changes. The setters may be called from any thread.
 */
public class ControlPanelViewModel extends AndroidViewModel {

    private final ControlPanelViewData mViewData = new ControlPanelViewData();
    private final MutableLiveData<ControlPanelViewData> mViewLiveData = new MutableLiveData<>();

    public ControlPanelViewModel(@NonNull Application application) {
        super(application);
    }

    public void setObservers(@NonNull LifecycleOwner owner, @NonNull Observer<ControlPanelViewData> observer) {
        mViewLiveData.observe(owner, observer);
    }

    /**
     * Starts the panel of a newly read control file: the equalizer label follows the preset the
     * earphone last reported ("&lt;mac&gt;_eq" holds "&lt;index&gt;,&lt;gains&gt;").
     */
    public void setControlerPanl(ControlerPanl controlerPanl, Devicebind earphone) {
        mViewData.setLeftBattery(earphone.getLeftBattery());
        mViewData.setRightBattery(earphone.getRightBattery());
        mViewData.setBoxBattery(earphone.getBoxBattery());
        // Keyed by the BLE address; a null or comma-less value keeps the equalizer_more label.
        String saved = SPManager.getInstance().getStringValueFromSP(earphone.getBleMac() + "_eq");
        String eqString = getApplication().getString(R.string.equalizer_more);
        if (controlerPanl.getEqLayout() != null && saved != null && saved.contains(",")) {
            // Matches on the index before the first comma: saved "3,0,2" picks the preset with
            // index 3, and because the prefix includes the comma, index 3 does not also match
            // "31,...". If two presets share an index, the last one wins.
            for (SysEQSeted preset : controlerPanl.getEqLayout().getSysEQs()) {
                if (saved.startsWith(preset.getIndex() + ",")) eqString = preset.getName();
            }
        }
        mViewData.setEqString(eqString);
        refreshViewValue();
    }

    public void setBattery(int left, int right, int box) {
        mViewData.setLeftBattery(left);
        mViewData.setRightBattery(right);
        mViewData.setBoxBattery(box);
        refreshViewValue();
    }

    public void setEQString(String eqString) {
        mViewData.setEqString(eqString);
        refreshViewValue();
    }

    public void setVoiceString(String voiceString) {
        mViewData.setVoiceString(voiceString);
        refreshViewValue();
    }

    /**
     * The demo panel: there is no earphone behind it.
     */
    public void enableVirtual() {
        mViewData.setVirtual(true);
        refreshViewValue();
    }

    public void changeLeftCallShow() {
        mViewData.setLeftCallShow(!mViewData.isLeftCallShow());
    }

    public boolean isLeftCallShow() {
        return mViewData.isLeftCallShow();
    }

    public void changeRightCallShow() {
        mViewData.setRightCallShow(!mViewData.isRightCallShow());
    }

    public boolean isRightCallShow() {
        return mViewData.isRightCallShow();
    }

    /**
     * postValue hands the value to the main thread, and several posts before it runs show only the
     * last one; the method is public so that the call toggles can be published.
     */
    public void refreshViewValue() {
        mViewLiveData.postValue(mViewData);
    }
}
