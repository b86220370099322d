/*
 * Tracks one flag from the first byte of a CMDID_MUSICACTION record and builds music control
 * records from the PLAYACTION constants.
 */
package com.valnelor.qcylibrary.dataBean;

public class PlayDataBean extends DataBean{
    public static final int PLAYACTION_PLAY=1;
    public static final int PLAYACTION_OFF=2;
    public static final int PLAYACTION_PREVIOUS=3;
    public static final int PLAYACTION_NEXT=4;


    private boolean isMusicActivity;

    public PlayDataBean(byte[] data) {
        super(data);
        this.setReceiveData(data);
    }

    @Override
    public boolean setReceiveData(byte[] data) {
        super.setReceiveData(data);

        if(fullData==null || fullData.length<1){
            return false;
        }

        // Only a first byte of 1 sets the flag; a null or empty payload keeps the last value and
        // returns false.
        isMusicActivity =(data[0]==1);
        return true;
    }

    public static byte[] getMusicControlCMD(int playAction){
        // playAction is cast to a byte without any check against the constants.
        return new byte[]{CMDID_MUSICACTION, 1, (byte)playAction};
    }
    public boolean isMusicActivity() {
        return isMusicActivity;
    }
}
