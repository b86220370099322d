package com.valnelor.qcylibrary;

import static org.junit.Assert.*;

import com.valnelor.qcylibrary.dataBean.DataAnalyse;
import com.valnelor.qcylibrary.dataBean.DataBean;
import com.valnelor.qcylibrary.dataBean.NoiseDataBean;
import com.valnelor.qcylibrary.dataBean.VoiceDataBean;

import java.util.List;

import org.junit.Test;

public class DataAnalyseTest {

    @Test
    public void aBuiltFrameParsesBackIntoItsBeans() {
        byte[] frame = DataAnalyse.getSendData(VoiceDataBean.getVoiceCMD((byte) 5, (byte) 9),
                NoiseDataBean.getNoiseModeCMD((byte) 2), DataBean.getFactoryResetCMD());
        assertArrayEquals(new byte[]{(byte) 0xFF, 10, 8, 3, 5, 9, 0, 12, 1, 2, 3, 0}, frame);

        List<DataBean> beans = DataAnalyse.analyseAllCMD(frame);
        assertEquals(2, beans.size());
        VoiceDataBean voice = (VoiceDataBean) beans.get(0);
        assertEquals(5, voice.getLeftVoice());
        assertEquals(9, voice.getRightVoice());
        assertEquals(2, ((NoiseDataBean) beans.get(1)).getMode());
    }

    @Test
    public void framesWithAWrongLengthOrTooShortYieldNothing() {
        assertTrue(DataAnalyse.analyseAllCMD(new byte[]{(byte) 0xFF, 5, 8, 1, 5}).isEmpty());
        assertTrue(DataAnalyse.analyseAllCMD(new byte[]{(byte) 0xFF, 1, 8}).isEmpty());
        // a record that claims more than is left ends the walk, keeping what came before
        List<DataBean> beans = DataAnalyse.analyseAllCMD(new byte[]{(byte) 0xFF, 6, 12, 1, 3, 8, 9, 1});
        assertEquals(1, beans.size());
        assertEquals(3, ((NoiseDataBean) beans.get(0)).getMode());
    }
}
