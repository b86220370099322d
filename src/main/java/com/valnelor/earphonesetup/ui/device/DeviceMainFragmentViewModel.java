/*
 * Owns the single DeviceMainFragmentViewData instance for the device screen and publishes it
 * through a LiveData that DeviceMainFragment observes. resetValue recomputes the greeting,
 * help-hidden flag, empty flag and device-count text from UserManager, SPManager and
 * EarphoneListManager, then publishes synchronously. The three status setters each change one flag
 * and post the same object. Every publication carries that one mutable object, so an observer sees
 * the latest fields rather than a snapshot.
 */
package com.valnelor.earphonesetup.ui.device;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.support.annotation.NonNull;

import com.valnelor.earphonesetup.R;
import com.valnelor.earphonesetup.manager.EarphoneListManager;
import com.valnelor.earphonesetup.manager.UserManager;
import com.valnelor.earphonesetup.model.UserInfo;
import com.valnelor.utils.SPManager;

public class DeviceMainFragmentViewModel extends AndroidViewModel {

    private final DeviceMainFragmentViewData mViewData;
    private final MutableLiveData<DeviceMainFragmentViewData> mViewLiveData = new MutableLiveData<>();
    private final Context mContext;

    public DeviceMainFragmentViewModel(@NonNull Application application) {
        super(application);
        mContext = application.getApplicationContext();
        mViewData = new DeviceMainFragmentViewData();
        resetValue();
    }

    /**
     * Falls back to the user name when the nickname is null or empty. A count of 0 or below marks
     * the list empty and uses the no-device text, while a count of 3 gives the
     * device_adddevicecount text formatted with 3. Its setValue must run on the main thread.
     */
    void resetValue(){
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        String nickName = userInfo.getNickeName();
        if (nickName==null||nickName.isEmpty())
            nickName = userInfo.getUserName();
        mViewData.setUserName(mContext.getString(R.string.device_username,nickName));
        // The stored value under this key defaults to false, so help shows until a true value is
        // saved.
        mViewData.setHideHelp(SPManager.getInstance().getBooleanValueFromSP("closeHelpTool",false));
        int count =  EarphoneListManager.getInstance().getSize();
        mViewData.setEmpty(count<=0);
        if (mViewData.isEmpty()) {
            mViewData.setDeviceCount(mContext.getString(R.string.device_noadddevice));
        } else {
            mViewData.setDeviceCount(mContext.getString(R.string.device_adddevicecount,count));
        }
        mViewLiveData.setValue(mViewData);
    }

    DeviceMainFragmentViewData getViewData() {
        return mViewData;
    }

    void setBluetoothStatus(boolean isOpen){
        mViewData.setBluetoothOpen(isOpen);
        // postValue queues delivery to the main thread, so these setters work from any thread;
        // several posts made before delivery reach the observer only once.
        mViewLiveData.postValue(mViewData);
    }

    void setGpsStatus(boolean isOpen){
        mViewData.setGPSOpen(isOpen);
        mViewLiveData.postValue(mViewData);
    }

    void setFlowwindowStatus(boolean isOpen){
        mViewData.setFlowWindowOpen(isOpen);
        mViewLiveData.postValue(mViewData);
    }

    void setObservers(@NonNull LifecycleOwner owner, @NonNull Observer<DeviceMainFragmentViewData> observer){
        mViewLiveData.observe(owner,observer);
    }
}
