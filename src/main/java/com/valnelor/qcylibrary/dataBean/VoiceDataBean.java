/*
 * Parses left, right and maximum volume from the first three bytes of a CMDID_VOICE record, and
 * builds the record that sets left and right.
 */
package com.valnelor.qcylibrary.dataBean;

public class VoiceDataBean extends DataBean {

    private int leftVoice;

    private int rightVoice;

    private int maxVoice;

    public VoiceDataBean(byte[] data){
        super(data);
        this.setReceiveData(data);
    }

    @Override
    public boolean setReceiveData(byte[] data) {
        super.setReceiveData(data);

        // Fewer than three bytes return false and keep all three prior values.
        if(fullData==null || fullData.length<3){
            return false;
        }
        leftVoice =data[0];
        rightVoice =data[1];
        maxVoice=data[2];
        return true;
    }

    public int getLeftVoice() {
        return leftVoice;
    }

    public int getRightVoice() {
        return rightVoice;
    }

    public static byte[] getVoiceCMD(byte leftVoice,byte rightVoice){
        // The length is 3; the third payload byte, the slot read back as the maximum, is always
        // sent as 0.
        return new byte[]{CMDID_VOICE, 3, leftVoice,rightVoice,0};
    }

    public int getMaxVoice() {
        return maxVoice;
    }
}
