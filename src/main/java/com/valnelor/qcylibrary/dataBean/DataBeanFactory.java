/*
 * Holds package-visible integer ids for received commands: 4097 to 4101 in sequence, then 4114 and
 * 4115, which are 0x1012 and 0x1013.
 */
package com.valnelor.qcylibrary.dataBean;

public class DataBeanFactory {
    protected final static int RECEIVE_CMDID_GETBATTERY = 4097;
    protected final static int RECEIVE_CMDID_SETGAMEMODE = 4098;
    protected final static int RECEIVE_CMDID_SETEQ = 4099;
    protected final static int RECEIVE_CMDID_GETVERSION = 4100;
    protected final static int RECEIVE_CMDID_RESET = 4101;
    protected final static int RECEIVE_CMDID_SETGAMEMODE2 = 4114;
    protected final static int RECEIVE_CMDID_SETEQ2 = 4115;
}
