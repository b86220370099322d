// Plain stand-in for the JieLi OTA SDK (com.jieli.jl_bt_ota; no registry serves it): the callback of
// a firmware upgrade.
package com.jieli.jl_bt_ota.interfaces;

/**
 * What BluetoothOTAManager reports while it upgrades; calls come from its worker thread.
 */
public interface IUpgradeCallback {
    void onStartOTA();

    /**
     * percent: 0 to 100, the share of the file the earphone has taken.
     */
    void onProgress(int percent);

    /**
     * The earphone has written the new firmware.
     */
    void onStopOTA();

    /**
     * code: one of ErrorCode; the upgrade has stopped.
     */
    void onError(int code, String message);
}
