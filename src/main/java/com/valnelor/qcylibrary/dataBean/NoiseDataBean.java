/*
 * Holds a noise value and a noise mode, each set from the first byte of its own record type, and
 * builds the records that set or read them. One instance serves both CMDID_NOISE and
 * CMDID_NOISEMODE records, so each setter touches only its own field.
 */
package com.valnelor.qcylibrary.dataBean;

public class NoiseDataBean extends DataBean {

    private int noiseValue;

    private int mode;

    // TYPE 0: noise value data, TYPE 1: noise mode data
    public NoiseDataBean(int TYPE,byte[] data) {
        super(data);
        // A TYPE other than 0 or 1 stores the payload without parsing either field.
        if(TYPE==0){
            this.setReceiveData(data);
        }else if(TYPE==1){
            this.setReceiveModeData(data);
        }
    }

    /**
     * Sets fullData directly instead of through setReceiveData, so the noise value stays
     * unchanged.
     */
    public boolean setReceiveModeData(byte[] data){
        fullData=data;

        if(fullData==null || fullData.length<1){
            return false;
        }
        mode=data[0];
        return true;
    }

    @Override
    public boolean setReceiveData(byte[] data) {
        super.setReceiveData(data);

        if(fullData==null || fullData.length<1){
            return false;
        }
        noiseValue =data[0];
        return true;
    }

    public int getNoiseValue() {
        return noiseValue;
    }

    public int getMode() {
        return mode;
    }

    public static byte[] getNoiseCMD(byte value){

        return new byte[]{CMDID_NOISE, 1, value};
    }

    public static byte[] getNoiseModeCMD(byte mode){
        return new byte[]{CMDID_NOISEMODE, 1, mode};
    }

    public static byte[] getReadNoiseCMD(){
        // The read request reuses the noise record, with 0xFF as the value.
        return getNoiseCMD((byte)0xff);
    }
}
