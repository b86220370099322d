/*
 * Exercises the tabbed main screens, the add-device grid, the control panel and the demo mode
 * through Phone commands. Unlike the live flow tests, printed output is kept in a buffer, so tests
 * can look for the settings actions the app fires and for the text "app exception". savedEarphone
 * and text are static and take the Phone as a parameter; written reads back, as uppercase hex, the
 * last value the earphone received on a characteristic.
 */
package com.valnelor.earphonesetup.ui;

import static org.junit.Assert.*;

import android.support.v4.view.ViewPager;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.TextView;

import com.valnelor.FreshApp;
import com.valnelor.earphonesetup.activity.AddDeviceActivity;
import com.valnelor.earphonesetup.activity.AddDeviceVirtualActivity;
import com.valnelor.earphonesetup.activity.TouchCheckActivity;
import com.valnelor.earphonesetup.activity.VoiceTypeActivity;
import com.valnelor.earphonesetup.manager.EarphoneListManager;
import com.valnelor.earphonesetup.manager.QCYCmdManager;
import com.valnelor.earphonesetup.model.Devicebind;
import com.valnelor.earphonesetup.newui.ConnectingActivity;
import com.valnelor.earphonesetup.newui.EQActivity;
import com.valnelor.earphonesetup.ui.device.ControlPanelActivity;
import com.valnelor.earphonesetup.ui.device.ControlPanelVirtualActivity;
import com.valnelor.earphonesetup.ui.device.KeyFunctionSelectActivity8;
import com.valnelor.host.Phone;
import com.valnelor.host.earphone.Earphone;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.UUID;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;

/**
 * The older tab flow, driven as a person would from the screens' start commands.
 */
@RunWith(RobolectricTestRunner.class)
public class TabFlowTest {
    @Rule
    public FreshApp fresh = new FreshApp();

    /**
     * Collects everything the Phone prints, which later checks read with toString.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private final Phone phone = new Phone(new PrintStream(printed, true));

    /**
     * An earphone near the phone that the app saved on an earlier day.
     */
    static Earphone savedEarphone(Phone phone, int vendorId) {
        // Unlike home() in the live flow, the record gets no control file or icon, only the
        // advertisement, BLE MAC and name; it is saved and registered, but no screen is opened.
        phone.command("earphone add " + vendorId);
        Earphone earphone = phone.earphone();
        Devicebind saved = new Devicebind(earphone.advert());
        saved.setBleMac(earphone.bleMac);
        saved.setName(earphone.name);
        saved.saveToDB(true);
        EarphoneListManager.getInstance().addEarphone(saved);
        return earphone;
    }

    static String text(Phone phone, String key) {
        return ((TextView) phone.findView(key)).getText().toString();
    }

    private static String hex(byte[] data) {
        StringBuilder s = new StringBuilder();
        // %02X on a byte gives two uppercase digits and treats negative values as unsigned, so -6
        // prints as FA.
        for (byte b : data) s.append(String.format("%02X", b));
        return s.toString();
    }

    private String written(UUID characteristic) {
        byte[] value = phone.earphone().getWritten(characteristic);
        // Returning null when nothing was written keeps a missing write apart from an empty one.
        return value == null ? null : hex(value);
    }

    @Test
    public void theTabsPageBetweenDeviceContentShopAndUserAndBackStepsBack() {
        for (String grant : new String[]{"all", "overlay", "battery"}) phone.command("grant " + grant);
        phone.command("start MainControlActivity");
        ViewPager pager = (ViewPager) phone.findView("main_pagerview");
        // tabs and pages are paired by position: rb_tab1 shows page 1, rb_tab3 page 2, rb_tab2
        // page 3 and rb_tab0 page 0.
        String[] tabs = {"rb_tab1", "rb_tab3", "rb_tab2", "rb_tab0"};
        int[] pages = {1, 2, 3, 0};
        for (int i = 0; i < tabs.length; i++) {
            phone.command("tap " + tabs[i]);
            assertEquals(pages[i], pager.getCurrentItem());
            // Only page 3 holds open_switch and only page 0 holds add_btn.
            assertEquals(pages[i] == 3, phone.findView("open_switch") != null);
            assertEquals(pages[i] == 0, phone.findView("add_btn") != null);
        }
        // Back from this screen leaves no activity in front.
        phone.command("back");
        assertNull(phone.foreground());

        phone.command("start MainControlActivityNoShop");
        pager = (ViewPager) phone.findView("main_pagerview");
        phone.command("tap rb_tab2");
        assertEquals(2, pager.getCurrentItem());
        assertNotNull(phone.findView("open_switch"));
        // Without the shop, the first back returns to page 0 with its tab checked, and only a
        // second back closes the screen.
        phone.command("back");
        assertEquals(0, pager.getCurrentItem());
        assertTrue(((Checkable) phone.findView("rb_tab0")).isChecked());
        assertNotNull(phone.findView("add_btn"));
        phone.command("back");
        assertNull(phone.foreground());
    }

    @Test
    public void theDeviceTabShowsTipsOneAtATimeAndTheSavedEarphoneUntilDeleted() {
        Earphone earphone = savedEarphone(phone, Earphone.T9_PRO);
        // The battery levels set here, before the screen opens, are the ones its row shows later.
        earphone.setBattery(80, 60, 40, true, false, false);
        phone.command("grant all");
        phone.command("grant battery");
        phone.command("bluetooth off");
        phone.command("location off");
        phone.waitFor(1000);
        phone.command("start MainControlActivityNoShop");
        while (phone.dialog() != null) phone.command("back");
        // Dialogs shown at start are backed out until none is left. The tips then show one at a
        // time, in the order Bluetooth, location, overlay.
        String[] tips = {"bluetooth_toolview", "gps_enable_layout", "flowwindow_toolview"};
        assertNotNull(phone.findView(tips[0]));
        assertNull(phone.findView(tips[1]));
        assertNull(phone.findView(tips[2]));

        // The Bluetooth tip opens a dialog that is gone a second later, after which the location
        // tip takes its place.
        phone.command("tap bluetooth_toolview");
        assertNotNull(phone.dialog());
        phone.waitFor(1000);
        assertNull(phone.dialog());
        assertNull(phone.findView(tips[0]));
        assertNotNull(phone.findView(tips[1]));
        assertNull(phone.findView(tips[2]));
        phone.command("tap gps_enable_layout");
        // The buffer shows the location settings action. Once location is on, switching tabs away
        // and back makes the device tab show the overlay tip instead.
        assertTrue(printed.toString().contains("LOCATION_SOURCE_SETTINGS"));
        phone.command("location on");
        phone.command("tap rb_tab1");
        phone.command("tap rb_tab0");
        assertNull(phone.findView(tips[1]));
        assertNotNull(phone.findView(tips[2]));
        phone.command("tap flowwindow_toolview");
        assertTrue(printed.toString().contains("MANAGE_OVERLAY_PERMISSION"));
        phone.command("grant overlay");
        phone.command("tap rb_tab1");
        phone.command("tap rb_tab0");
        assertNull(phone.findView(tips[2]));

        phone.command("earphone open");
        phone.waitFor(1500);
        // The popup of the opened case is closed.
        if (!(phone.foreground() instanceof MainControlActivityNoShop)) {
            phone.command("back");
            phone.waitFor(1000);
        }
        // The row shows the model name followed by the left MAC from index 9 on without colons, as
        // in "MixPods T9 Pro(DDEEFF)", and the three battery levels set earlier.
        assertEquals("MixPods T9 Pro(" + earphone.leftMac.substring(9).replace(":", "") + ")", text(phone, "devicename_textview"));
        assertEquals("80%", text(phone, "l_battery_text"));
        assertEquals("60%", text(phone, "r_battery_text"));
        assertEquals("40%", text(phone, "b_battery_text"));

        assertNull(phone.findView("delete_img"));
        // The delete icon appears only after a long tap on the first row; confirming empties the
        // list, shows the empty text and removes every stored Devicebind.
        phone.command("longtap device_listview 0");
        phone.command("tap delete_img");
        phone.command("tap OK");
        assertEquals(0, ((AdapterView<?>) phone.findView("device_listview")).getCount());
        assertNotNull(phone.findView("No earphones added yet"));
        assertTrue(LitePal.findAll(Devicebind.class).isEmpty());
    }

    @Test
    public void addDeviceFiltersTheModelsConnectsTheNearbyEarphoneThenOffersItsPanel() {
        for (String grant : new String[]{"all", "overlay", "battery"}) phone.command("grant " + grant);
        phone.command("start MainControlActivityNoShop");
        phone.command("tap add_btn");
        assertTrue(phone.foreground() instanceof AddDeviceActivity);
        AdapterView<?> grid = (AdapterView<?>) phone.findView("gridview");
        // Filtering by "t9" lowers the grid count by one and leaves the T9 Pro item.
        assertEquals(3 + 2, grid.getCount());
        phone.command("type search_editview t9");
        phone.command("enter search_editview");
        assertEquals(3 + 1, grid.getCount());
        assertEquals("MixPods T9 Pro", text(phone, "item_title"));

        phone.command("earphone add 19746");
        // Opening the case shows the nearby earphone's name in a popup. Its Connect leads through
        // ConnectingActivity to a bonded classic link and a record the manager finds by BLE MAC.
        phone.command("earphone open");
        phone.waitFor(1500);
        assertEquals("MixPods T9 Pro", text(phone, "name_textview"));
        phone.command("tap Connect");
        assertTrue(phone.foreground() instanceof ConnectingActivity);
        phone.waitFor(5000);
        assertTrue(phone.earphone().isBonded());
        assertTrue(phone.earphone().isClassicConnected());
        assertNotNull(EarphoneListManager.getInstance().getDeviceItemFromBleMac(phone.earphone().bleMac));

        // After backing out twice and tapping add_btn again, More opens ControlPanelActivity,
        // which must connect over GATT within two seconds.
        phone.command("back");
        phone.command("back");
        phone.command("tap add_btn");
        phone.waitFor(1500);
        phone.command("tap More");
        assertTrue(phone.foreground() instanceof ControlPanelActivity);
        phone.waitFor(2000);
        assertTrue(phone.earphone().isGattConnected());
    }

    @Test
    public void theControlPanelWritesEachChangeToTheEarphone() throws InterruptedException {
        Earphone earphone = savedEarphone(phone, Earphone.T9_PRO);
        earphone.setBattery(70, 50, 30, false, false, false);
        for (String grant : new String[]{"all", "overlay", "battery"}) phone.command("grant " + grant);
        phone.command("start MainControlActivityNoShop");
        phone.command("tap device_listview 0");
        assertTrue(phone.foreground() instanceof ControlPanelActivity);
        phone.waitFor(2000);
        // Once connected, the progress mask is gone and the three battery levels set earlier show
        // as text.
        assertNull(phone.findView("connect_progress_mask"));
        assertNotNull(phone.findView("70%"));
        assertNotNull(phone.findView("50%"));
        assertNotNull(phone.findView("30%"));

        phone.command("tap Noise cancelling");
        phone.waitFor(500);
        // getSetting and getKeys read back what the earphone applied: setting 0x0C holds 1 after
        // noise cancelling, and key 3 holds function 1 after Play / pause.
        assertArrayEquals(new byte[]{1}, earphone.getSetting(0x0C));

        phone.command("tap Triple click");
        assertTrue(phone.foreground() instanceof KeyFunctionSelectActivity8);
        phone.command("tap Play / pause");
        phone.waitFor(500);
        assertEquals(Integer.valueOf(1), earphone.getKeys().get(3));

        phone.command("tap Volume");
        phone.waitFor(500);
        phone.command("drag volumeprogress 50 25");
        phone.waitFor(500);
        // After the drag on volumeprogress, the first byte of setting 0x08 must read 12.
        assertEquals(12, earphone.getSetting(0x08)[0]);

        phone.command("tap Equalizer");
        assertTrue(phone.foreground() instanceof EQActivity);
        phone.command("tap Bass boost");
        // The screen writes the curve from a thread of its own after 300 ms of real time.
        Thread.sleep(400);
        phone.waitFor(500);
        // The hex is the same 11-byte value that eq(2, 6, 5, 4, 2) builds in the live flow tests.
        assertEquals("0206050402000000000000", written(QCYCmdManager.cEqualizer));
        phone.command("back");

        phone.command("tap Voice prompts");
        assertTrue(phone.foreground() instanceof VoiceTypeActivity);
        phone.command("tap Tones only");
        phone.waitFor(500);
        // Tones only writes the single byte 02 to cLanguage.
        assertEquals("02", written(QCYCmdManager.cLanguage));
        phone.command("back");

        phone.command("tap Touch test");
        assertTrue(phone.foreground() instanceof TouchCheckActivity);
        phone.waitFor(500);
        // Opening the touch test writes FF 03 0D 01 01 to cSetting before anything on its screen
        // is tapped.
        assertEquals("FF030D0101", written(QCYCmdManager.cSetting));
        phone.command("back");
        phone.waitFor(500);

        phone.command("tap Ring left");
        phone.waitFor(500);
        // Ring left writes 03, and the screen then offers Stop ringing.
        assertEquals("03", written(QCYCmdManager.uuid16(0x000A)));
        assertNotNull(phone.findView("Stop ringing"));

        phone.command("tap Factory reset");
        phone.command("tap OK");
        phone.waitFor(1000);
        // Factory reset writes 01 to the same characteristic, sets noise cancelling back to 0 and
        // sets key 3 back to function 6.
        assertEquals("01", written(QCYCmdManager.uuid16(0x000A)));
        assertArrayEquals(new byte[]{0}, earphone.getSetting(0x0C));
        assertEquals(Integer.valueOf(6), earphone.getKeys().get(3));
    }

    @Test
    public void theDemoOpensAPanelWithoutAnEarphoneWhoseKeysChangeLocally() {
        for (String grant : new String[]{"all", "overlay", "battery"}) phone.command("grant " + grant);
        phone.command("start MainControlActivityNoShop");
        phone.command("tap virtual_tip");
        assertTrue(phone.foreground() instanceof AddDeviceVirtualActivity);
        // Demo mode lists two models; picking one opens a panel whose single click row changes
        // only on screen, and at the end no earphone exists at all.
        assertEquals(2, ((AdapterView<?>) phone.findView("gridview")).getCount());
        phone.command("tap MixPods T5");
        assertTrue(phone.foreground() instanceof ControlPanelVirtualActivity);
        assertEquals("Demo mode: MixPods T5", text(phone, "virtual_title"));
        assertEquals("Play / pause", text(phone, "value_text"));

        phone.command("tap Single click");
        phone.command("tap Next track");
        assertTrue(phone.foreground() instanceof ControlPanelVirtualActivity);
        assertEquals("Next track", text(phone, "value_text"));
        // Tapping the warm info text must not make the app print "app exception".
        phone.command("tap warminfo_textview");
        assertFalse(printed.toString().contains("app exception"));
        phone.command("tap Equalizer");
        assertTrue(phone.foreground() instanceof EQActivity);
        assertNull(phone.earphone());
    }

    @Test
    public void theDemoPanelShowsTheKeyFunctionPickedBeforeAndOpensWithoutAControlFile() {
        phone.command("start AddDeviceVirtualActivity");
        phone.command("tap MixPods T5");
        // A key picked on one visit must show again when the same demo model is opened later.
        phone.command("tap Single click");
        phone.command("tap Next track");
        phone.command("back");
        phone.command("tap MixPods T5");
        assertEquals("Next track", text(phone, "value_text"));

        // Started directly, with no model picked, the demo panel must still open, and its
        // Equalizer tap must not print "app exception".
        phone.command("start ControlPanelVirtualActivity");
        assertTrue(phone.foreground() instanceof ControlPanelVirtualActivity);
        phone.command("tap Equalizer");
        assertFalse(printed.toString().contains("app exception"));
    }
}
