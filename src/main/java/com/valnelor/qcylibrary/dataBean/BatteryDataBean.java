/*
 * Decodes a three-byte battery report into a charging flag and a level for each of three slots,
 * indexed by the TYPE constants.
 */
package com.valnelor.qcylibrary.dataBean;

public class BatteryDataBean extends DataBean{
    public final static int TYPE_LEFT =0;

    public final static int TYPE_RIGHT =1;

    public final static int TYPE_BOX =2;

    private final boolean[] chargeStatus=new boolean[3];

    private final int[] batteryValue=new int[3];

    public BatteryDataBean(byte[] data){
        super(data);
        this.setReceiveData(data);
    }

    public boolean setReceiveData(byte[] data){

        super.setReceiveData(data);
        // Null or shorter payloads leave the previous values in place, and the method still
        // returns true.
        if(fullData==null ||fullData.length<3){
            return true;
        }
        for(int i=0;i<batteryValue.length;i++){
            // The top bit of each byte is the charging flag and the low seven bits are the level;
            // for example, 0xE4 gives charging with level 100.
            chargeStatus[i]=(fullData[i]&0x80)>0;
            batteryValue[i]=(fullData[i] & 0x7F);
        }
        return true;
    }

    public int getBatteryValue(int type){
        // An out-of-range type reads as 0 rather than throwing.
        if(type <0 || type >=3 ){
            return 0;
        }
        return batteryValue[type];
    }

    public boolean isChargeing(int type){
        if(type <0 || type >=3){
            return false;
        }
        return chargeStatus[type];
    }


}
