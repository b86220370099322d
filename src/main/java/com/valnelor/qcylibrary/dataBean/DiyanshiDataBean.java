/*
 * Tracks an on/off flag from single-byte CMDID_DIYANSHI records and builds the record that sets
 * it.
 */
package com.valnelor.qcylibrary.dataBean;

public class DiyanshiDataBean  extends DataBean{

    private boolean isOn;

    public DiyanshiDataBean(byte[] data){
        super(data);
        this.setReceiveData(data);
    }

    public boolean setReceiveData(byte[] data){

        super.setReceiveData(data);
        if (fullData==null || fullData.length<1){
            return false;
        }

        // Only 1 reads as on; 2, the off value sent by getDiyanshiCMD, and every other byte read
        // as off.
        isOn =(data[0]==1);
        return true;
    }

    public static byte[] getDiyanshiCMD(boolean isOpen){
        return new byte[]{CMDID_DIYANSHI, 1, (byte) (isOpen?1:2)};
    }


    public boolean isOn() {
        return isOn;
    }
}
