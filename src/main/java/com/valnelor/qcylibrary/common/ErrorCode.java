/*
 * Holds integer error codes as public constants: one group is negative, running from -1 to -6, and
 * a second group starts at 101.
 */
package com.valnelor.qcylibrary.common;

public class ErrorCode {
    public final static int Error_Unspupport = -2;

    public final static int Error_NoInit = -1;

    public final static int Error_Bluetooth_Close = -3;

    public final static int Error_NO_Server = -4;

    public final static int Error_NO_WriteChar = -5;
    public final static int Errot_Connect_Fail = -6;


    public final static int Error_OTA_NOServer = 101;

    public final static int Error_OTA_CHECK = 102;
}
