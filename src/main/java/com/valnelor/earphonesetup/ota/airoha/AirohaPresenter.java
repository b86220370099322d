/*
 * Updates an Airoha earphone's firmware through the SDK. onResume opens the SDK link to the
 * classic MAC unless it is already up, and reports success with onSPPConnected so the screen can
 * prepare the file. startOta flashes only over a live link. The SDK's FotaListener callbacks pass
 * start, progress, completion and failure on to the listener.
 */
package com.valnelor.earphonesetup.ota.airoha;

import com.airoha.sdk.AirohaSDK;
import com.valnelor.earphonesetup.R;
import com.valnelor.earphonesetup.model.Devicebind;
import com.valnelor.earphonesetup.ota.OTAListener;
import com.valnelor.earphonesetup.ota.OTAPresenter;

/**
 * Updates an Airoha earphone through the Airoha SDK's link to the earbud's classic address, which
 * is opened on resume.
 */
public class AirohaPresenter extends OTAPresenter implements AirohaSDK.FotaListener {
    private final AirohaSDK sdk = AirohaSDK.getInstance();

    public AirohaPresenter(OTAListener listener, Devicebind earphone) {
        super(listener);
        this.earphone = earphone;
    }

    @Override
    public boolean isConnected() {
        // Uses getMac, the classic earbud address parsed from the advertisement, not the BLE MAC.
        return sdk.isConnected(earphone.getMac());
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isConnected()) return;
        sdk.connect(earphone.getMac(), (mac, connected) -> {
            if (!connected) {
                // error drops the report once onDestroy has cleared the listener.
                error(1, R.string.ota_connectfail);
            } else if (listener != null) {
                listener.onSPPConnected();
            }
        });
    }

    @Override
    public void startOta(String file) {
        if (isConnected()) {
            sdk.startFota(earphone.getMac(), file, this);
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
    public void onCompleted() {
        if (listener != null) {
            listener.onFinishOTA(R.string.ota_ok);
        }
    }

    @Override
    public void onFailed(int code, String message) {
        // A file error becomes code -1 with the no-image text; any other SDK code becomes 2,
        // flashing failed.
        error(code == AirohaSDK.ERROR_FILE ? -1 : 2, code == AirohaSDK.ERROR_FILE ? R.string.ota_noimage : R.string.ota_fail);
    }
}
