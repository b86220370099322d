// Plain stand-in for the JieLi OTA SDK (com.jieli.jl_bt_ota; no registry serves it): the error codes
// of a firmware upgrade.
package com.jieli.jl_bt_ota.constant;

/**
 * Error codes of IUpgradeCallback.onError. The first three are status bytes the earphone sends.
 */
public class ErrorCode {
    /**
     * The earphone refuses: its battery is too low.
     */
    public static final int ERR_LOW_BATTERY = 0x01;
    /**
     * The earphone refuses the file (not a firmware file of its own).
     */
    public static final int ERR_FIRMWARE = 0x02;
    /**
     * The earphone could not write the firmware.
     */
    public static final int ERR_FLASH = 0x03;
    /**
     * The file could not be read.
     */
    public static final int ERR_FILE = 0x10;
    /**
     * The link broke, or the earphone did not answer in time.
     */
    public static final int ERR_LINK = 0x11;
}
