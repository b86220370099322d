/*
 * Four signal-strength readings of one signed byte each, per earbud.
 */
package com.jalbetix.ota.enum_struct;

public class RSSI {
    public byte Left_AP_RSSI;
    public byte Right_AP_RSSI;
    public byte Left_PTP_RSSI;
    public byte Right_PTP_RSSI;
}
