package com.valnelor.earphonesetup.ota.jldevice;

import com.valnelor.earphonesetup.R;
import com.valnelor.earphonesetup.model.Devicebind;
import com.valnelor.earphonesetup.ota.OTAListener;

/**
 * Updates a JieLi earphone over BLE, through the JieLi OTA manager's GATT link to the earphone's
 * BLE address; the screen creates it when JLOTAPresenter's RFCOMM link cannot be opened. It links
 * at once; an update asked for before the link is up starts as soon as it is.
 */
public class JLBLEOTAPresenter extends JLUpgradePresenter {
    private String pendingFile;
    private boolean wasConnected;

    public JLBLEOTAPresenter(OTAListener listener, Devicebind earphone) {
        super(listener, earphone);
        connect();
    }

    @Override
    public boolean isConnected() {
        return otaManager.isBleConnected();
    }

    @Override
    public void startOta(String file) {
        if (isConnected()) {
            otaManager.startOTA(file, this);
        } else {
            pendingFile = file;
            connect();
        }
    }

    /**
     * A link that fails before it was ever up is reported; a drop during an update is reported by
     * the update itself.
     */
    private void connect() {
        otaManager.connectBle(earphone.getBleMac(), connected -> {
            String file = pendingFile;
            pendingFile = null;
            if (connected) {
                wasConnected = true;
                if (file != null) {
                    otaManager.startOTA(file, this);
                } else if (listener != null) {
                    listener.onSPPConnected();
                }
            } else if (!wasConnected || file != null) {
                error(1, R.string.ota_connectfail);
            }
        });
    }
}
