/*
 * Runs a firmware update of a Qualcomm QCC earphone through a GaiaClient and passes the client's
 * upgrade callbacks on to the OTA listener. onResume opens the GATT link and reports
 * onSPPConnected once it is up. startOta hands the file to the client only while that link is up;
 * otherwise it reports a failed precondition (1). Progress and completion go straight to the
 * listener, errors are sorted into an unreadable file (-1) or a failure while flashing (2), and
 * onDestroy disconnects the client.
 */
package com.valnelor.earphonesetup.ota.qcc3046;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.GaiaClient;
import com.valnelor.earphonesetup.R;
import com.valnelor.earphonesetup.model.Devicebind;
import com.valnelor.earphonesetup.ota.OTAListener;
import com.valnelor.earphonesetup.ota.OTAPresenter;

/**
 * Updates a Qualcomm QCC earphone through the GAIA client's GATT link to the earphone's BLE
 * address, which is opened on resume.
 */
public class QCCOTAPresenter extends OTAPresenter implements GaiaClient.UpgradeListener {
    private final GaiaClient gaiaClient;
    /**
     * Set by the first successful connect and never cleared, so a later false from the connect
     * callback is not reported as a connection failure.
     */
    private boolean wasConnected;

    public QCCOTAPresenter(Context context, OTAListener listener, Devicebind earphone) {
        super(listener);
        this.earphone = earphone;
        gaiaClient = new GaiaClient(context);
    }

    @Override
    public boolean isConnected() {
        return gaiaClient.isConnected();
    }

    /**
     * A link that fails before it was ever up is reported; a drop during an update is reported by
     * the update itself.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (isConnected()) return;
        gaiaClient.connect(earphone.getBleMac(), connected -> {
            if (connected) {
                wasConnected = true;
                if (listener != null) {
                    listener.onSPPConnected();
                }
            } else if (!wasConnected) {
                error(1, R.string.ota_connectfail);
            }
        });
    }

    @Override
    public void startOta(String file) {
        if (isConnected()) {
            gaiaClient.startUpgrade(file, this);
        } else {
            error(1, R.string.ota_noconnect);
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
    public void onComplete() {
        if (listener != null) {
            listener.onFinishOTA(R.string.ota_ok);
        }
    }

    @Override
    public void onError(int code) {
        // Only the file error is told apart; every other code is reported as a failed flash (2).
        if (code == GaiaClient.ERROR_FILE) {
            error(-1, R.string.ota_noimage);
        } else {
            error(2, R.string.ota_fail);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        gaiaClient.disconnect();
    }
}
