/*
 * Builds outgoing frames and splits incoming ones. A frame is a 0xFF start byte, then a length
 * byte counting everything after the first two bytes, then records of command id, length and
 * payload. getSendData concatenates records from the DataBean builders. analyseAllCMD walks a
 * received frame and turns each record into the shared bean returned by DataBean.getDataBean.
 */
package com.valnelor.qcylibrary.dataBean;

import java.util.ArrayList;

public class DataAnalyse {
    private final static byte SOF = (byte)0xFF;

    public static  byte[] getSendData(byte[]... parms){
        // Records are staged in a fixed 256-byte buffer after the two header bytes, so their total
        // must fit in 254 bytes.
        byte[] buf=new byte[256];
        int currindex=2;
        for(byte[] cmd:parms){
            System.arraycopy(cmd,0,buf,currindex,cmd.length);
            currindex+=cmd.length;
        }
        byte[] sendData=new byte[currindex];
        System.arraycopy(buf,0,sendData,0,sendData.length);
        sendData[0]=SOF;
        // The length excludes the header; for example, the single record {5,1,1} gives FF 03 05 01
        // 01.
        sendData[1]= (byte)(sendData.length-2);
        return sendData;
    }




    public static ArrayList<DataBean> analyseAllCMD(byte[] sr){
        ArrayList<DataBean> datalist=new ArrayList<>();

        if(sr==null || sr.length<4){
            return datalist;
        }

        // The length byte is read signed, so a declared length of 0x80 or more never matches the
        // array length and yields an empty list.
        if(sr.length!=sr[1]+2){
            return datalist;
        }

        int currindex=2;
        while(currindex< sr.length){
            int CMDID=(0xFF&sr[currindex++]);
            if(currindex>=sr.length){
                break;
            }
            // signed length: values of 0x80 and above carry no payload
            int curLength=sr[currindex++];
            byte[] buff=null;
            if(curLength>0){
                if(curLength>sr.length-currindex){
                    break;
                }
                buff=new byte[curLength];
                System.arraycopy(sr,currindex,buff,0,curLength);
                currindex+=curLength;
            }
            DataBean tmpData=DataBean.getDataBean(CMDID,buff);
            // Unknown ids give null and are skipped. getDataBean reuses one instance per kind, so
            // a repeated command updates that instance and it is listed only once.
            if(tmpData!=null && !datalist.contains(tmpData)){
                datalist.add(tmpData);
            }
        }

        return datalist;
    }
}
