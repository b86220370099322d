/*
 * Drives the app through a Phone object as a user would, against an earphone that phone.command
 * adds, and checks both the screens and the bytes that reach the earphone. Most tests start from
 * home(), which saves a Devicebind as if the earphone had already been added and opens it from the
 * device list, so they begin on a connected home page; the search test adds its earphone through
 * the search screen instead. Checks read views by id or visible text through findView, the records
 * LitePal stores, EarphoneListManager's current device and the last value the earphone received on
 * each characteristic.
 */
package com.valnelor.earphonesetup.newui;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnelor.FreshApp;
import com.valnelor.earphonesetup.R;
import com.valnelor.earphonesetup.activity.BluetoothWindowActivity;
import com.valnelor.earphonesetup.manager.EarphoneListManager;
import com.valnelor.earphonesetup.manager.QCYCmdManager;
import com.valnelor.earphonesetup.model.Devicebind;
import com.valnelor.earphonesetup.model.EventBusMessage;
import com.valnelor.earphonesetup.model.controlpanel.SysEQSeted;
import com.valnelor.earphonesetup.ota.UpdateActivity;
import com.valnelor.earphonesetup.ui.device.KeyFunctionSelectActivity8;
import com.valnelor.host.Phone;
import com.valnelor.host.earphone.Earphone;
import com.valnelor.utils.SPManager;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.stream.Collectors;

import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;

/**
 * Adding an earphone, its home page, key functions, equalizer and device settings.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveDeviceFlowTest {
    /**
     * JUnit needs a rule field to be public; the rule applies around each test.
     */
    @Rule
    public FreshApp fresh = new FreshApp();

    /**
     * Printed output goes to a stream that discards it, so these tests check only views, stored
     * records and written bytes, never printed text.
     */
    private final Phone phone = new Phone(new PrintStream(OutputStream.nullOutputStream()));

    /**
     * An earphone of this model, saved as if it had been added, opened from the device list: its
     * home page is connected to it.
     */
    private Earphone home(int vendorId, String controlFile) {
        grantAll();
        phone.command("earphone add " + vendorId);
        Earphone earphone = phone.earphone();
        // The record is built from the earphone's advertisement and given its BLE MAC and name;
        // that name is what the later tap on the device list matches.
        Devicebind device = new Devicebind(earphone.advert());
        device.setBleMac(earphone.bleMac);
        device.setName(earphone.name);
        device.setControlPanPath(controlFile);
        device.setIcon("asset:///image/" + controlFile.replace(".json", "_box.png"));
        // The earphone is saved and registered with EarphoneListManager before the device list
        // starts, so the list has a row to tap by name.
        device.saveToDB(true);
        EarphoneListManager.getInstance().addEarphone(device);
        phone.command("start DeviceListActivity");
        phone.command("tap " + earphone.name);
        // Two seconds let the home page open its link; if the GATT link is not up by then, the
        // calling test fails here.
        phone.waitFor(2000);
        assertTrue(earphone.isGattConnected());
        return earphone;
    }

    private void grantAll() {
        for (String grant : new String[]{"all", "overlay", "battery"}) phone.command("grant " + grant);
    }

    /** The function a key row of the home page shows. */
    private String row(String key) {
        // Finds the view showing the key's label, steps up to its parent and reads the value_text
        // child there, so label and value must share one parent; a view that is not a TextView at
        // either step throws ClassCastException.
        return ((TextView) ((View) phone.findView(key).getParent()).findViewById(R.id.value_text)).getText().toString();
    }

    private String text(String id) {
        return ((TextView) phone.findView(id)).getText().toString();
    }

    /**
     * Builds the 11-byte equalizer value the tests compare with: byte 0 is the index, the next
     * bytes are the gains in order, and the rest stay zero. eq(2, 6, 5, 4, 2) gives 02 06 05 04 02
     * 00 00 00 00 00 00; a gain of -6 becomes 0xFA through the byte cast, and more than ten gains
     * throw ArrayIndexOutOfBoundsException.
     */
    private static byte[] eq(int index, int... gains) {
        byte[] value = new byte[11];
        value[0] = (byte) index;
        for (int i = 0; i < gains.length; i++) value[i + 1] = (byte) gains[i];
        return value;
    }

    @Test
    public void searchListsTheModelsOnceAnEarphoneAdvertisesAndPickingOnePairsSavesAndOpensIt() {
        grantAll();
        phone.command("earphone add 19906");
        Earphone earphone = phone.earphone();
        // Bluetooth is turned off before the list starts, so the search screen opens on its
        // turn-it-on prompt; tapping OK leads to the searching state.
        phone.command("bluetooth off");
        phone.waitFor(1000);
        phone.command("start DeviceListActivity");
        phone.command("tap Add earphones");
        assertTrue(phone.foreground() instanceof SearchActivity);
        assertNotNull(phone.findView("Bluetooth is off. Turn it on to find your earphones."));
        phone.command("tap OK");
        phone.waitFor(2000);
        assertNotNull(phone.findView("Searching for nearby earphones…"));
        // Before the case opens, no model is listed, so the models appear only once the earphone
        // advertises.
        assertNull(phone.findView("MixPods T5"));

        // Opening the case brings up the BluetoothWindowActivity popup over the search screen;
        // cancelling it returns to the list, which by then shows the models.
        phone.command("earphone open");
        phone.waitFor(1000);
        assertTrue(phone.foreground() instanceof BluetoothWindowActivity);
        phone.command("tap Cancel");
        phone.waitFor(2000);
        assertNotNull(phone.findView("MixPods T9 Pro"));
        phone.command("tap MixPods T5");
        assertTrue(phone.foreground() instanceof ConnectingActivity);
        phone.waitFor(5000);
        assertTrue(phone.foreground() instanceof HomePageActivity);
        // After the connecting screen hands over to the home page, the earphone must be bonded
        // over a classic link. The first saved Devicebind must hold the BLE MAC, the left MAC as
        // its MAC and t5.json as its control file.
        assertTrue(earphone.isBonded() && earphone.isClassicConnected());
        Devicebind saved = LitePal.findAll(Devicebind.class).get(0);
        assertEquals(earphone.bleMac, saved.getBleMac());
        assertEquals(earphone.leftMac, saved.getMac());
        assertEquals("t5.json", saved.getControlPanPath());
        assertEquals(earphone.bleMac, EarphoneListManager.getInstance().getCurDevice().getBleMac());
        // Picked again while it is connected, its case just closed, it opens at its first beacon.
        phone.command("back");
        phone.command("tap Add earphones");
        phone.waitFor(2000);
        phone.command("earphone close");
        phone.command("tap MixPods T5");
        phone.waitFor(2000);
        assertTrue(phone.foreground() instanceof HomePageActivity);
    }

    @Test
    public void anEarphoneWithoutItsControlFileConnectsAndItsSettingsOpen() {
        // With a control file that cannot be found, the home page must still show the battery
        // level and the settings must still open; the firmware tap has no assertion, so it only
        // has to not throw.
        home(Earphone.T5, "missing.json");
        assertEquals("100%", text("left_battery"));
        phone.command("tap Settings");
        assertTrue(phone.foreground() instanceof SettingActivity);
        phone.tap("Firmware update");
    }

    @Test
    public void theHomePageShowsTheEarphoneItsBatteriesAndItsKeys() {
        home(Earphone.T9_PRO, "t9.json");
        // The image id is passed as the assertion message, so a failure names the view that has no
        // drawable.
        for (String image : new String[]{"left_device_imgview", "right_device_imgview", "device_box_image"}) {
            assertNotNull(image, ((ImageView) phone.findView(image)).getDrawable());
        }
        assertEquals("100%", text("left_battery"));
        assertEquals("Next track", row("Double click"));
        assertEquals("Voice assistant", row("Triple click"));
        // Only the left and right levels are checked after this battery report.
        phone.command("earphone battery 55 40 80 l");
        assertEquals("55%", text("left_battery"));
        assertEquals("40%", text("right_battery"));
        // Opened again while the link is up, the home page makes a new one.
        phone.command("back");
        // The reopened home page must show the same battery level and key row as before.
        phone.command("tap MixPods T9 Pro");
        phone.waitFor(3000);
        assertEquals("55%", text("left_battery"));
        assertEquals("Next track", row("Double click"));
    }

    @Test
    public void aNewKeyFunctionIsWrittenToTheEarphoneAndShownOnItsRow() {
        Earphone earphone = home(Earphone.T5, "t5.json");
        phone.command("tap Double click");
        assertTrue(phone.foreground() instanceof KeyFunctionSelectActivity8);
        // Picking a function returns to the home page on its own within half a second.
        phone.command("tap Volume down");
        phone.waitFor(500);
        assertTrue(phone.foreground() instanceof HomePageActivity);
        assertEquals("Volume down", row("Double click"));
        // The write is key index 2 followed by function 5, and the earphone's key map then holds 5
        // under key 2; the value stored under the MAC plus "_2" is checked separately.
        assertArrayEquals(new byte[]{2, 5}, earphone.getWritten(QCYCmdManager.cBtnSetting));
        assertEquals(5, (int) earphone.getKeys().get(2));
        assertEquals(3, SPManager.getInstance().getIntValueFromSP(earphone.bleMac + "_2"));
    }

    @Test
    public void theEqualizerWritesCurvesAndPresetsAndKeepsTheUsersPresets() {
        Earphone earphone = home(Earphone.T9_PRO, "t9.json");
        phone.command("tap Equalizer");
        assertTrue(phone.foreground() instanceof EQActivity);
        // Dragging one band writes a custom curve: index 0xFF with a first gain of 6, as eq(0xFF,
        // 6) builds it.
        phone.command("drag equalizer_view 16 50 16 0");
        phone.waitFor(1000);
        assertArrayEquals(eq(0xFF, 6), earphone.getWritten(QCYCmdManager.cEqualizer));

        // The first Save asks for a name and the second stores it as a SysEQSeted record;
        // presets() then gives "[Warm]".
        phone.command("tap Save");
        phone.command("type name Warm");
        phone.command("tap Save");
        assertEquals("[Warm]", presets());
        assertNotNull(phone.findView("Mine"));
        // The same curve saved under another name renames the preset.
        phone.command("tap Use");
        phone.waitFor(1000);
        phone.command("tap Save");
        phone.command("type name Warmer");
        phone.command("tap Save");
        assertNotNull(phone.findView("Replace the setting with the same name?"));
        phone.command("tap OK");
        assertEquals("[Warmer]", presets());
        // A second preset may not take a name that is in use.
        phone.command("drag equalizer_view 24 50 24 100");
        phone.waitFor(1000);
        assertArrayEquals(eq(0xFF, 6, -6), earphone.getWritten(QCYCmdManager.cEqualizer));
        phone.command("tap Save");
        phone.command("type name Warmer");
        phone.command("tap Save");
        assertNotNull(phone.findView("A setting with this name already exists."));
        phone.command("tap OK");
        phone.command("tap Cancel");
        assertEquals("[Warmer]", presets());

        // Picking the preset writes its stored curve, eq(0xFF, 6), not the unsaved curve dragged
        // after it.
        phone.command("tap Warmer");
        phone.waitFor(1000);
        assertArrayEquals(eq(0xFF, 6), earphone.getWritten(QCYCmdManager.cEqualizer));
        phone.command("tap Delete");
        phone.command("tap OK");
        assertNull(phone.findView("Warmer"));
        assertEquals("[]", presets());
        // With no user preset left, a built-in preset writes its own index, 2, and the value
        // stored under the MAC plus "_eq" begins with that index.
        phone.command("tap Bass boost");
        phone.waitFor(1000);
        assertArrayEquals(eq(2, 6, 5, 4, 2), earphone.getWritten(QCYCmdManager.cEqualizer));
        assertTrue(SPManager.getInstance().getStringValueFromSP(earphone.bleMac + "_eq").startsWith("2,"));
    }

    @Test
    public void theCustomCurveKeepsItsBandsWhenAnotherEarphoneReportsItsEqualizer() {
        Earphone earphone = home(Earphone.T9_PRO, "t9.json");
        phone.command("tap Equalizer");
        phone.command("drag equalizer_view 16 50 16 0");
        phone.waitFor(1000);
        // The report names a different MAC, so the custom curve keeps its dragged band when In use
        // sends it again.
        EventBus.getDefault().post(new EventBusMessage(57, "11:22:33:44:55:66", 2, new byte[]{3, 3, 3}));
        phone.command("tap In use");
        phone.waitFor(1000);
        assertArrayEquals(eq(0xFF, 6), earphone.getWritten(QCYCmdManager.cEqualizer));
    }

    private static String presets() {
        // List.toString gives the names as "[Warm]" or "[a, b]", and "[]" when no record exists.
        return LitePal.findAll(SysEQSeted.class).stream().map(SysEQSeted::getName).collect(Collectors.toList()).toString();
    }

    @Test
    public void deviceSettingsShowTheEarphoneAndSendResetAndClearPairingOnceConfirmed() {
        Earphone earphone = home(Earphone.T5, "t5.json");
        phone.command("tap Settings");
        assertTrue(phone.foreground() instanceof SettingActivity);
        assertEquals("100%", text("left_battery"));
        // The device number is the left MAC from index 9 on, without colons: for
        // "AA:BB:CC:DD:EE:FF", substring(9) is "DD:EE:FF", shown as "DDEEFF".
        assertEquals(earphone.leftMac.substring(9).replace(":", ""), text("device_number"));
        // Each entry opens its own screen, and back returns to the settings before the next one is
        // tapped.
        phone.command("tap designed_by");
        assertTrue(phone.foreground() instanceof WebActivity);
        phone.command("back");
        phone.command("tap Firmware update");
        assertTrue(phone.foreground() instanceof UpdateActivity);
        phone.command("back");
        phone.command("tap Equalizer");
        assertTrue(phone.foreground() instanceof EQActivity);
        phone.command("back");

        phone.command("tap Factory reset");
        // Cancel must write nothing, so getWritten returns null for that characteristic; OK writes
        // 1 there and FF 03 09 01 02 to cSetting.
        phone.command("tap Cancel");
        assertNull(earphone.getWritten(QCYCmdManager.uuid16(0x000A)));
        phone.command("tap Factory reset");
        phone.command("tap OK");
        phone.waitFor(1000);
        assertEquals("Factory reset done", phone.toast());
        assertArrayEquals(new byte[]{1}, earphone.getWritten(QCYCmdManager.uuid16(0x000A)));
        assertArrayEquals(new byte[]{(byte) 0xFF, 3, 9, 1, 2}, earphone.getWritten(QCYCmdManager.cSetting));

        // Clearing pairing writes 2 to the same characteristic and leaves the home page in front.
        phone.command("tap Clear pairing records");
        phone.command("tap OK");
        phone.waitFor(1000);
        assertArrayEquals(new byte[]{2}, earphone.getWritten(QCYCmdManager.uuid16(0x000A)));
        assertTrue(phone.foreground() instanceof HomePageActivity);
    }
}
