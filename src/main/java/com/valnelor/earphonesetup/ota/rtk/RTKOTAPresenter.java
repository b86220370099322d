/*
 * Runs a Realtek earphone's firmware update through a DfuAdapter, which reports back to this class
 * as its DfuCallback. onResume asks the adapter to connect to the earphone's classic address, and
 * onConnection passes the result on: up is onSPPConnected, down is a failed precondition (1).
 * startOta sends the file to the side chosen by setLeft, getMac for left and getOtherMac for
 * right, and the finish and flash-failure messages name that same side. onDestroy closes the
 * adapter.
 */
package com.valnelor.earphonesetup.ota.rtk;

import android.content.Context;

import com.realsil.sdk.dfu.DfuAdapter;
import com.valnelor.earphonesetup.R;
import com.valnelor.earphonesetup.model.Devicebind;
import com.valnelor.earphonesetup.ota.OTAListener;
import com.valnelor.earphonesetup.ota.OTAPresenter;

/**
 * Updates a Realtek earphone one earbud at a time through the Realtek DFU SDK: the screen picks the
 * side with setLeft (left by default), and the file goes to that earbud's classic address. The
 * link to the earphone's classic address is opened on resume.
 */
public class RTKOTAPresenter extends OTAPresenter implements DfuAdapter.DfuCallback {
    private final DfuAdapter dfuAdapter;
    /**
     * Chooses the earbud for startOta and the side named by onCompleted and onError; true means
     * getMac and the left-side messages.
     */
    private boolean isLeft = true;

    public RTKOTAPresenter(Context context, OTAListener listener, Devicebind earphone) {
        super(listener);
        this.earphone = earphone;
        dfuAdapter = new DfuAdapter(context, this);
    }

    @Override
    public boolean isConnected() {
        return dfuAdapter.isConnected();
    }

    @Override
    public void setLeft(boolean isLeft) {
        this.isLeft = isLeft;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isConnected()) {
            dfuAdapter.connect(earphone.getMac());
        }
    }

    @Override
    public void startOta(String file) {
        dfuAdapter.startOtaProcedure(isLeft ? earphone.getMac() : earphone.getOtherMac(), file);
    }

    @Override
    public void onConnection(boolean connected) {
        // Each false is reported as a failed connection (1), including one that comes after the
        // link was up.
        if (!connected) {
            error(1, R.string.ota_connectfail);
        } else if (listener != null) {
            listener.onSPPConnected();
        }
    }

    @Override
    public void onStarted() {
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
    public void onCompleted() {
        if (listener != null) {
            listener.onFinishOTA(isLeft ? R.string.ota_ok_l : R.string.ota_ok_r);
        }
    }

    @Override
    public void onError(int code) {
        if (code == DfuAdapter.ERROR_FILE) {
            error(-1, R.string.ota_noimage);
        } else if (code == DfuAdapter.ERROR_NOT_CONNECTED) {
            error(1, R.string.ota_noconnect);
        } else {
            error(2, isLeft ? R.string.ota_fail_l : R.string.ota_fail_r);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dfuAdapter.close();
    }
}
