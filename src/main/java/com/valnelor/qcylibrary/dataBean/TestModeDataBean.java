/*
 * Holds the raw first byte of a CMDID_TESTMODE record and builds the record that turns test mode
 * on (1) or off (2).
 */
package com.valnelor.qcylibrary.dataBean;

public class TestModeDataBean extends DataBean {

    public final static int TESTMODE_ON=1;

    public final static int TESTMODE_OFF=2;


    private int value;

    public TestModeDataBean(byte[] data){
        super(data);
        this.setReceiveData(data);
    }

    public boolean setReceiveData(byte[] data){

        super.setReceiveData(data);
        if (fullData==null || fullData.length<1){
            return false;
        }

        // Kept as the raw signed byte, so callers compare it with TESTMODE_ON and TESTMODE_OFF
        // themselves; an empty payload keeps the old value.
        value= data[0];
        return true;
    }

    public static byte[] getTestModeCMD(boolean isOpen){
        return new byte[]{CMDID_TESTMODE, 1, (byte) (isOpen?TESTMODE_ON:TESTMODE_OFF)};
    }

    public int getValue() {
        return value;
    }
}
