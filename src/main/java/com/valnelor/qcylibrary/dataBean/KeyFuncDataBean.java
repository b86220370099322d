/*
 * Maps key ids to function ids from a payload of byte pairs, and turns such a map back into a pair
 * payload.
 */
package com.valnelor.qcylibrary.dataBean;

import java.util.HashMap;

public class KeyFuncDataBean extends DataBean {

    /**
     * Keys are decimal strings of the signed key byte; entries from earlier payloads stay unless a
     * later pair overwrites them.
     */
    HashMap<String,Integer> keyFunMap=new HashMap<>();

    public KeyFuncDataBean(byte[] data) {
        super(data);
        this.setReceiveData(data);
    }

    @Override
    public boolean setReceiveData(byte[] data) {
        super.setReceiveData(data);
        if(data==null){
            return true;
        }

        this.fullData=data;

        // Reads (key, function) pairs; the payload length must be even, since each step also reads
        // index i+1.
        for(int i = 0; i< fullData.length;i+=2){

            int keyid=fullData[i];
            // The function id is unsigned, 0 to 255, while the key id stays signed, -128 to 127.
            int funcid = (fullData[i+1] & 0xFF);
            keyFunMap.put(keyid+"",funcid);
        }
        return true;
    }

    public HashMap<String,Integer> getAllFuns(){
        return keyFunMap;
    }


    public int getFunctionID(int key){

        if(keyFunMap.containsKey(key+"")){
            return keyFunMap.get(key+"");
        }
        // 0 stands for no mapping for that key.
        return 0;
    }

    public static byte[] getSettingFunctionCMD( HashMap<String,Integer> keyFuns){
        byte[] datas=new byte[2* keyFuns.size()];

        int cindex=0;
        for(String key :keyFuns.keySet()){
            // Each key must parse within -128 to 127, or Byte.parseByte throws
            // NumberFormatException; pair order follows HashMap iteration.
            datas[cindex++]= Byte.parseByte(key);
            int va=keyFuns.get(key);
            datas[cindex++]= (byte) va;
        }
        return datas;
    }


}
