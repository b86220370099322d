/*
 * Saves earphones and user equalizer presets through the app's persistence and reads them back.
 * freshList drops the EarphoneListManager singleton by reflection, so the next getInstance builds
 * a new list from what was saved; that is how the first test shows the data survived.
 */
package com.valnelor.earphonesetup.manager;

import static org.junit.Assert.*;

import com.valnelor.earphonesetup.model.Devicebind;
import com.valnelor.earphonesetup.model.controlpanel.SysEQSeted;
import com.valnelor.utils.SPManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SavedEarphonesTest {

    /**
     * Sets the private static field named instance to null; the manager must keep that field name
     * for this to work.
     */
    private static EarphoneListManager freshList() throws Exception {
        Field instance = EarphoneListManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return EarphoneListManager.getInstance();
    }

    @Test
    public void savedEarphonesComeBackWithTheLastUsedOneCurrent() throws Exception {
        // Bytes 5 to 10 give the address 01:02:03:04:05:06, bytes 11 to 16 the other address
        // ending in 07, and the last three the batteries 90, 80 and 70.
        Devicebind earphone = new Devicebind(new byte[]{0x4D, (byte) 0xC2, 0, 1, 0x40, 1, 2, 3, 4, 5, 6, 1, 2, 3, 4, 5, 7, 0, 90, 80, 70});
        earphone.setBleMac("C0:00:00:00:00:01");
        earphone.setName("MixPods T5");
        earphone.setOnline(2);
        earphone.saveToDB(true);
        earphone.setName("MixPods T5 (kitchen)");
        // Saving the same earphone again updates it, so the reloaded list still has two entries.
        earphone.saveToDB(true);
        Devicebind other = new Devicebind(new byte[]{0x4D, 0x22, 1});
        other.setBleMac("C0:00:00:00:00:02");
        other.saveToDB(true);
        SPManager.getInstance().setStringValueToSP("lastUseDevice", "C0:00:00:00:00:01");

        EarphoneListManager list = freshList();
        assertEquals(2, list.getSize());
        Devicebind back = list.getCurDevice();
        assertEquals("MixPods T5 (kitchen)", back.getName());
        assertEquals("01:02:03:04:05:06", back.getMac());
        assertEquals(80, back.getRightBattery());
        // Online was set to 2 before saving but comes back as 0.
        assertEquals(0, back.getOnline());
        // The probe's two addresses are the saved earphone's, swapped, and the lookup still
        // returns the same object.
        assertSame(back, list.getDeviceItemFromDeviceBind(new Devicebind(new byte[]{0x4D, (byte) 0xC2, 0, 1, 0, 1, 2, 3, 4, 5, 7, 1, 2, 3, 4, 5, 6})));

        list.deleteEarphone(back);
        assertNull(list.getCurDevice());
        // The deletion reached storage: a rebuilt list holds only the other earphone.
        assertEquals(1, freshList().getSize());
    }

    @Test
    public void userPresetsAreSavedOnceByCurveAndFoundByName() {
        SysEQSeted preset = new SysEQSeted();
        preset.setName("Mine");
        preset.setEqs(new ArrayList<>(Arrays.asList(3, 2, 1, 0, 0, 0, 0, 1, 2, 3)));
        // checkOrSave returns null when it stores a new curve; the first user preset gets index
        // 256.
        assertNull(preset.checkOrSave());
        assertEquals(256, preset.getIndex());

        SysEQSeted same = new SysEQSeted();
        same.setName("Again");
        same.setEqs(new ArrayList<>(preset.getEqs()));
        // Same gains under a different name: the stored preset Mine is returned and nothing new is
        // saved.
        SysEQSeted found = same.checkOrSave();
        assertEquals("Mine", found.getName());
        found.setName("Renamed");
        found.update();

        SysEQSeted second = new SysEQSeted();
        second.setName("Renamed");
        assertTrue(second.hasSameName());
        second.setEqs(new ArrayList<>(Arrays.asList(-1, -1, 0, 0, 0, 0, 0, 0, 0, 0)));
        second.setName("Flat");
        // New gains are saved under the next index, 257.
        assertNull(second.checkOrSave());
        assertEquals(257, second.getIndex());
        assertEquals(Arrays.asList(257, 256), Arrays.asList(LitePal.order("index desc").find(SysEQSeted.class)
                .stream().map(SysEQSeted::getIndex).toArray()));

        LitePal.deleteAll(SysEQSeted.class, "index = ?", "256");
        assertEquals(1, LitePal.findAll(SysEQSeted.class).size());
    }
}
