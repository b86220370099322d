/*
 * Each test builds a simulated Earphone, connects the singleton manager to its BLE address through
 * connected, then drives the manager and reads the outcome either from messages collected here or
 * from the earphone's record of writes. The class is its own EventBus subscriber: onMessage
 * appends every EventBusMessage to posted, and last searches that list from the newest end, so a
 * later message with a code hides earlier ones. connected has to run first in each test, because
 * it registers the subscriber and waits for the connection messages.
 */
package com.valnelor.earphonesetup.manager;

import static org.junit.Assert.*;

import com.valnelor.FreshApp;
import com.valnelor.earphonesetup.model.Devicebind;
import com.valnelor.earphonesetup.model.EventBusMessage;
import com.valnelor.host.Phone;
import com.valnelor.host.earphone.Earphone;
import com.valnelor.utils.SPManager;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * What the BLE link posts for each read, and the bytes each write puts on the earphone.
 */
@RunWith(RobolectricTestRunner.class)
public class QCYConnectManagerTest {
    @Rule
    public FreshApp fresh = new FreshApp();

    private final Phone phone = new Phone(new PrintStream(OutputStream.nullOutputStream()));
    /**
     * Shared singleton, built on the Robolectric application.
     */
    private final QCYConnectManager manager = QCYConnectManager.getInstance(RuntimeEnvironment.getApplication());
    private final List<EventBusMessage> posted = new ArrayList<>();

    @Subscribe
    public void onMessage(EventBusMessage message) {
        posted.add(message);
    }

    /** The last message posted with this code. */
    private EventBusMessage last(int code) {
        // Walks from the end so the newest match wins; returns null when no message with that code
        // was posted.
        for (int i = posted.size() - 1; i >= 0; i--) {
            if (posted.get(i).getCode() == code) return posted.get(i);
        }
        return null;
    }

    private Earphone connected(int vendorId) {
        Earphone earphone = new Earphone(vendorId, null);
        // Registered before connecting so the connection messages are caught too.
        EventBus.getDefault().register(this);
        assertTrue(manager.connectBLE(earphone.bleMac));
        // A second call for the same address returns false.
        assertFalse(manager.connectBLE(earphone.bleMac));
        phone.waitFor(1000);
        // After the one-second wait, codes 44 and 42 must both carry the MAC as their message.
        assertEquals(earphone.bleMac, last(44).getMessage());
        assertEquals(earphone.bleMac, last(42).getMessage());
        return earphone;
    }

    @Test
    public void eachReadIsPostedWithItsCodeAndPayload() {
        Earphone earphone = connected(Earphone.T9_PRO);
        String mac = earphone.bleMac;
        // Staged on the earphone before the reads: left 55, right 40 and case 80 with charging
        // flags true, false, true; the settings below feed the arrays and flags asserted later.
        earphone.setBattery(55, 40, 80, true, false, true);
        earphone.setSetting(0x0C, (byte) 2);
        earphone.setSetting(0x07, (byte) 3);
        earphone.setSetting(0x06, (byte) 0);
        earphone.setSetting(0x10, (byte) 1);
        earphone.setSetting(0x09, (byte) 1);
        phone.waitFor(200);
        // Cleared so messages from connecting and staging cannot satisfy the lookups made after
        // the reads.
        posted.clear();
        manager.readBattery(mac);
        manager.readVersion(mac);
        manager.readKeyFunction(mac, null);
        manager.readEQData(mac, null);
        manager.readSettingStatus(mac);
        phone.waitFor(1000);

        // Code 45 carries the Devicebind whose battery fields are checked; the version string is
        // read from the same object.
        Devicebind device = (Devicebind) last(45).getObj();
        assertEquals(mac, last(45).getMessage());
        assertEquals(55, device.getLeftBattery());
        assertEquals(40, device.getRightBattery());
        assertEquals(80, device.getBoxBattery());
        assertTrue(device.isLeftCharging() && !device.isRightCharging() && device.isBoxCharging());
        assertNotNull(last(48));
        assertEquals("1.0.5", device.getVarsionInfo());
        HashMap<String, Integer> keys = new HashMap<>();
        // Expected key map: the numbers 1 to 6 as strings, each mapped to the earphone's key value
        // for that number.
        for (int i = 1; i <= 6; i++) keys.put(String.valueOf(i), earphone.getKeys().get(i));
        assertEquals(keys, last(55).getObj());
        assertEquals(1, last(57).getValue());
        // After readEQData, code 57 gives value 1 and ten zero gains.
        assertArrayEquals(new byte[10], (byte[]) last(57).getObj());
        assertArrayEquals(new int[]{2, 3}, (int[]) last(49).getObj());
        assertArrayEquals(new int[]{8, 8, 16}, (int[]) last(50).getObj());
        assertEquals(false, last(51).getObj());
        assertEquals(true, last(52).getObj());
        assertEquals(true, last(53).getObj());

        earphone.off();
        phone.waitFor(500);
        // Switching the earphone off posts code 43 with the MAC; a new connect is then accepted,
        // and after 16 seconds code 47 carries the MAC.
        assertEquals(mac, last(43).getMessage());
        assertTrue(manager.connectBLE(mac));
        phone.waitFor(16000);
        assertEquals(mac, last(47).getMessage());
    }

    @Test
    public void writesPutTheirBytesOnTheEarphone() {
        Earphone earphone = connected(Earphone.T5);
        String mac = earphone.bleMac;
        // Writes {2, 5} to QCYCmdManager.cBtnSetting; the trailing 2 and 5 come back in code 55 as
        // the map entry "2" to 5.
        manager.setKeyFunction(mac, "0000000C-0000-1000-8000-00805f9b34fb", new byte[]{2, 5}, 2, 5);
        phone.waitFor(500);
        assertArrayEquals(new byte[]{2, 5}, earphone.getWritten(QCYCmdManager.cBtnSetting));
        HashMap<String, Integer> key = new HashMap<>();
        key.put("2", 5);
        assertEquals(key, last(55).getObj());

        byte[] bass = {6, 5, 4, 2, 0, 0, 0, 0, 0, 0}, curve = {-3, 0, 0, 0, 0, 0, 0, 0, 0, 4};
        manager.setEQData(mac, 2, bass);
        phone.waitFor(500);
        // Worked example: index 2 followed by the ten gains makes eleven bytes, and the stored
        // preference is the index, a comma, then each gain as two hex digits, 06 05 04 02 and six
        // 00.
        assertArrayEquals(new byte[]{2, 6, 5, 4, 2, 0, 0, 0, 0, 0, 0}, earphone.getWritten(QCYCmdManager.cEqualizer));
        assertEquals("2,06050402000000000000", SPManager.getInstance().getStringValueFromSP(mac + "_eq"));
        manager.setEQData(mac, 0xFF, curve);
        phone.waitFor(500);
        // Index 0xFF goes out as the signed byte -1 ahead of the curve.
        assertArrayEquals(new byte[]{-1, -3, 0, 0, 0, 0, 0, 0, 0, 0, 4}, earphone.getWritten(QCYCmdManager.cEqualizer));
        // A user preset is the earphone's custom curve; the app keeps its own index.
        manager.setEQData(mac, 257, bass);
        phone.waitFor(500);
        assertArrayEquals(new byte[]{-1, 6, 5, 4, 2, 0, 0, 0, 0, 0, 0}, earphone.getWritten(QCYCmdManager.cEqualizer));
        // The event keeps the app's index 257 and the gains, while the earphone received -1 as the
        // index byte.
        assertEquals(257, last(57).getValue());
        assertArrayEquals(bass, (byte[]) last(57).getObj());
    }
}
