package com.valnelor.earphonesetup.ota.jldevice;

import com.jieli.jl_bt_ota.constant.ErrorCode;
import com.jieli.jl_bt_ota.impl.BluetoothOTAManager;
import com.jieli.jl_bt_ota.interfaces.IUpgradeCallback;
import com.valnelor.base.MyApplication;
import com.valnelor.earphonesetup.R;
import com.valnelor.earphonesetup.model.Devicebind;
import com.valnelor.earphonesetup.ota.OTAListener;
import com.valnelor.earphonesetup.ota.OTAPresenter;

/**
 * What the JieLi presenters share: the JieLi OTA manager, and how its reports reach the screen.
 */
abstract class JLUpgradePresenter extends OTAPresenter implements IUpgradeCallback {
    protected final BluetoothOTAManager otaManager = new BluetoothOTAManager(MyApplication.getContext());

    JLUpgradePresenter(OTAListener listener, Devicebind earphone) {
        super(listener);
        this.earphone = earphone;
    }

    @Override
    public void onStartOTA() {
        if (listener != null) {
            listener.onStartOTA();
        }
    }

    @Override
    public void onProgress(int percent) {
        if (listener != null) {
            listener.onProgressChange(percent);
        }
    }

    @Override
    public void onStopOTA() {
        if (listener != null) {
            listener.onFinishOTA(R.string.ota_ok);
        }
    }

    /**
     * The earphone's refusals (low battery, a file it does not take) are failed preconditions (1),
     * an unreadable file is -1, a broken link or a failed write is a failure while flashing (2).
     */
    @Override
    public void onError(int code, String message) {
        if (code == ErrorCode.ERR_LOW_BATTERY) {
            error(1, R.string.ota_lowbattery);
        } else if (code == ErrorCode.ERR_FIRMWARE) {
            error(1, R.string.ota_checkerror);
        } else if (code == ErrorCode.ERR_FILE) {
            error(-1, R.string.ota_noimage);
        } else {
            error(2, R.string.ota_fail);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        otaManager.release();
    }
}
