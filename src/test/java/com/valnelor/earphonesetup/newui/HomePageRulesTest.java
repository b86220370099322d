/*
 * Puts a simulated earphone's Devicebind into EarphoneListManager as the current device, starts
 * HomePageActivity through a Phone, and checks what the page does: key selections restored from
 * preferences, and bytes written to the earphone after a reset event. current has to run before
 * the activity starts, since it sets up the current device and its control file.
 */
package com.valnelor.earphonesetup.newui;

import static org.junit.Assert.*;

import com.valnelor.FreshApp;
import com.valnelor.earphonesetup.manager.EarphoneListManager;
import com.valnelor.earphonesetup.manager.QCYCmdManager;
import com.valnelor.earphonesetup.manager.controlpan.ControlpanelManager;
import com.valnelor.earphonesetup.model.ControlerPanl;
import com.valnelor.earphonesetup.model.Devicebind;
import com.valnelor.earphonesetup.model.EventBusMessage;
import com.valnelor.host.Phone;
import com.valnelor.host.earphone.Earphone;
import com.valnelor.utils.SPManager;

import java.io.OutputStream;
import java.io.PrintStream;

import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * What the home page keeps for an earphone: the key choices stored for it, and the model's own
 * reset command when the earphone was reset.
 */
@RunWith(RobolectricTestRunner.class)
public class HomePageRulesTest {
    @Rule
    public FreshApp fresh = new FreshApp();

    private final Phone phone = new Phone(new PrintStream(OutputStream.nullOutputStream()));

    private Earphone current(int vendorId, String controlFile) {
        Earphone earphone = new Earphone(vendorId, null);
        // The Devicebind is parsed from the simulated earphone's own advert, then given its BLE
        // address and control file.
        Devicebind device = new Devicebind(earphone.advert());
        device.setBleMac(earphone.bleMac);
        device.setControlPanPath(controlFile);
        EarphoneListManager.getInstance().addEarphone(device);
        EarphoneListManager.getInstance().setCurDevice(device);
        return earphone;
    }

    @Test
    public void theKeyChoicesStoredForTheEarphoneAreRestored() {
        Earphone earphone = current(Earphone.T5, "t5.json");
        // The earphone is switched off, and the choices are stored as ints under the BLE address
        // plus a suffix, all before the page starts.
        earphone.off();
        SPManager.getInstance().setIntValueToSP(earphone.bleMac + "_2", 3);
        SPManager.getInstance().setIntValueToSP(earphone.bleMac + "_6", 1);
        phone.command("start HomePageActivity");
        ControlerPanl.KeyFunctionLayoutModel keys = ControlpanelManager.getInstance().getControlerPanl().getKfLayoutV1();
        // Left key 0 stays at selection 0, while the two stored entries show up as Volume down and
        // Volume up.
        assertEquals(0, keys.getLeftKey().get(0).getCurSelect());
        assertEquals("Volume down", keys.getLeftKey().get(1).getCurSetString());
        assertEquals("Volume up", keys.getRightKey().get(2).getCurSetString());
    }

    @Test
    public void aFactoryResetAlsoSendsTheModelsOwnReset() {
        Earphone earphone = current(Earphone.T9_PRO, "t9.json");
        phone.command("start HomePageActivity");
        // Waits two seconds before posting code 61, then half a second for the write to land.
        phone.waitFor(2000);
        EventBus.getDefault().post(new EventBusMessage(61));
        phone.waitFor(500);
        assertArrayEquals(new byte[]{1}, earphone.getWritten(QCYCmdManager.uuid16(0x000F)));
    }
}
