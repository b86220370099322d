/*
 * Base for received-data beans, and catalogue of command ids and fixed outgoing records. Each
 * subclass stores the raw payload in fullData through setReceiveData and parses it. getDataBean
 * maps a command id to one static instance per kind, creating it on first use and refreshing it
 * afterwards, so a caller holding an earlier bean sees later updates. Outgoing records are laid
 * out as id, payload length, payload, ready for DataAnalyse.getSendData.
 */
package com.valnelor.qcylibrary.dataBean;

public class DataBean {

    public final static byte CMDID_RESET_DEFAULT = 1;

    public final static byte CMDID_CLEAR_PAIR = 0x02;

    public final static byte CMDID_FACTORY_RESET = 0x03;

    public final static byte CMDID_MUSICACTION = 4;

    public final static byte CMDID_LIGHT = 5;

    public final static byte CMDID_RUER = 6;

    public final static byte CMDID_NOISE = 7;

    public final static byte CMDID_VOICE = 8;

    public final static byte CMDID_DIYANSHI = 9;
    
    public final static byte CMDID_JIANTING = 10;

    /**
     * Sleep mode uses id 16, out of sequence; ids must stay distinct because duplicate case labels
     * in getDataBean would not compile.
     */
    public final static byte CMDID_SLEEPMODE = 16;

    public final static byte CMDID_NOISEMODE = 12;

    public final static byte CMDID_TESTMODE = 13;

    /**
     * Raw payload of the latest record, visible to the package's subclasses; it is null for a
     * record that carried no payload.
     */
    byte[] fullData;

    public DataBean(byte[] data){
        fullData=data;
    }

    public boolean setReceiveData(byte[] data){
        fullData=data;
        return true;
    }

    /**
     * The cached instances are static, so one bean of each kind is shared by every caller in the
     * process.
     */
    private static VoiceDataBean voiceDataBean;

    private static RuerDataBean ruerDataBean;

    private static NoiseDataBean noiseDataBean;

    private static PlayDataBean playDataBean;

    private static SleepDataBean sleepDataBean;

    private static TestModeDataBean testModeDataBean;

    private static DiyanshiDataBean diyanshiDataBean;

    /**
     * Returns null for ids with no case, such as CMDID_LIGHT or CMDID_RESET_DEFAULT. Data is null
     * when the record had no payload; the subclasses shown then return early and keep their prior
     * parsed fields.
     */
    public static DataBean getDataBean(int cmdId,byte[] data){

        DataBean dataBean=null;
        switch (cmdId){

            case CMDID_DIYANSHI:
                if(diyanshiDataBean ==null){
                    diyanshiDataBean =new DiyanshiDataBean(data);
                }else{
                    diyanshiDataBean.setReceiveData(data);
                }
                dataBean= diyanshiDataBean;
                break;
            case CMDID_VOICE:
                if(voiceDataBean ==null){
                    voiceDataBean =new VoiceDataBean(data);
                }else{
                    voiceDataBean.setReceiveData(data);
                }
                dataBean= voiceDataBean;
                break;
            case CMDID_RUER:
                if(ruerDataBean ==null){
                    ruerDataBean =new RuerDataBean(data);
                }else{
                    ruerDataBean.setReceiveData(data);
                }
                dataBean= ruerDataBean;
                break;
            case CMDID_NOISE:
                if(noiseDataBean ==null){
                    // 0: noise value data
                    noiseDataBean =new NoiseDataBean(0,data);
                }else{
                    noiseDataBean.setReceiveData(data);
                }
                dataBean= noiseDataBean;
                break;
            case CMDID_MUSICACTION:
                if(playDataBean ==null){
                    playDataBean =new PlayDataBean(data);
                }else{
                    playDataBean.setReceiveData(data);
                }
                dataBean = playDataBean;
                break;
            case CMDID_SLEEPMODE:
                if(sleepDataBean ==null){
                    sleepDataBean =new SleepDataBean(data);
                }else{
                    sleepDataBean.setReceiveData(data);
                }
                dataBean = sleepDataBean;
                break;

            // Shares noiseDataBean with CMDID_NOISE. A mode record goes through setReceiveModeData
            // and updates only mode, while a noise record updates only noiseValue, so one bean
            // carries both.
            case CMDID_NOISEMODE:
                if(noiseDataBean ==null){
                    // 1: noise mode data
                    noiseDataBean =new NoiseDataBean(1,data);
                }else{
                    noiseDataBean.setReceiveModeData(data);
                }
                dataBean= noiseDataBean;
                break;

            case CMDID_TESTMODE:
                if(testModeDataBean ==null){
                    testModeDataBean =new TestModeDataBean(data);
                }else{
                    testModeDataBean.setReceiveData(data);
                }
                dataBean= testModeDataBean;
                break;

        }
        return dataBean;
    }


    /**
     * Records without a payload carry length 0 after the id.
     */
    public static byte[] getResetDefaultCMD(){
        return new byte[]{CMDID_RESET_DEFAULT, 0};
    }

    public static byte[] getFlashLightCMD(boolean isOpen){
        if(isOpen){
            // The light record is the id, length 1, then 1 when isOpen and 0 otherwise.
            return new byte[]{CMDID_LIGHT, 1, 1};
        }
        return new byte[]{CMDID_LIGHT, 1, 0};
    }

    public static byte[] getClearPairCMD(){
        return new byte[]{CMDID_CLEAR_PAIR, 0};
    }

    public static byte[] getFactoryResetCMD(){
        return new byte[]{CMDID_FACTORY_RESET, 0};
    }
}
