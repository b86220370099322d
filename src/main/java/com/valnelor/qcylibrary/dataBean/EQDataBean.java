/*
 * Parses an EQ report whose first byte is a type and whose remaining bytes are band values, and
 * builds the matching setting payload.
 */
package com.valnelor.qcylibrary.dataBean;

import java.util.Arrays;

public class EQDataBean extends DataBean {

    private byte[] eqData;

    private int eqType;


    public EQDataBean(byte[] data) {
        super(data);
        this.setReceiveData(data);
    }

    @Override
    public boolean setReceiveData(byte[] data) {
        super.setReceiveData(data);

        // A payload under 11 bytes leaves the earlier type and bands untouched.
        if(fullData==null || fullData.length<11){
            return true;
        }
        eqType=fullData[0];
        this.eqData=new byte[fullData.length-1];
        // Type 1 reports zeroed bands whatever bytes follow; for example, {1,3,3,...} yields an
        // all-zero eqData of the same length.
        if(this.eqType==1){
            Arrays.fill(eqData, (byte) 0);
        }else{
            System.arraycopy(fullData,1,this.eqData,0,this.eqData.length);
        }
        return true;
    }

    public int getEqType() {
        return eqType;
    }

    public byte[] getEqData() {
        return eqData;
    }

    public static byte[] getSetEqCMD(int eqType,byte[] eqData){
        // Returns the type followed by eqData, with no id or length prefix, unlike the other
        // command builders.
        byte[] mecc=new byte[1+eqData.length];
        mecc[0]=(byte)eqType;
        System.arraycopy(eqData,0,mecc,1,eqData.length);
        return mecc;
    }

}
