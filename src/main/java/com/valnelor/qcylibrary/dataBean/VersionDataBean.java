/*
 * Formats two three-part version strings from a payload: the first three bytes give the left
 * version and the next three give the right.
 */
package com.valnelor.qcylibrary.dataBean;

public class VersionDataBean extends DataBean {


    String leftVersion;

    String rightVersion;

    public VersionDataBean(byte[] data) {
        super(data);
        this.setReceiveData(data);
    }

    @Override
    public boolean setReceiveData(byte[] data) {
        super.setReceiveData(data);
        if(data==null){
            return true;
        }
        if(data.length>=3){
            // Each byte is read unsigned; for example, bytes 1, 2 and 0x8C give "1.2.140".
            leftVersion= String.format("%s.%s.%s",(0xFF & data[0]),(0xFF & data[1]),(0xFF & data[2]));
        }

        // A payload of 3 to 5 bytes sets only the left version and keeps any earlier right one.
        if(data.length>=6){
            rightVersion= String.format("%s.%s.%s",(0xFF & data[3]),(0xFF & data[4]),(0xFF & data[5]));
        }

        return true;
    }

    public String getLeftVersion() {
        // An unset version reads as an empty string rather than null.
        return leftVersion==null?"":leftVersion;
    }

    public String getRightVersion() {
        return rightVersion==null?"":rightVersion;
    }
}
