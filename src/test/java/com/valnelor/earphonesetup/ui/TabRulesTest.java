package com.valnelor.earphonesetup.ui;

import static com.valnelor.earphonesetup.ui.TabFlowTest.savedEarphone;
import static org.junit.Assert.*;

import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.Checkable;

import com.valnelor.FreshApp;
import com.valnelor.earphonesetup.manager.EarphoneListManager;
import com.valnelor.earphonesetup.manager.QCYCmdManager;
import com.valnelor.earphonesetup.ota.UpdateActivity;
import com.valnelor.earphonesetup.ui.device.ControlPanelActivity;
import com.valnelor.earphonesetup.view.VolumeProgressView;
import com.valnelor.host.Phone;
import com.valnelor.host.earphone.Earphone;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules the tab flow rests on: the commands of the noise-control buttons and the other
 * settings rows, the volume bar's bounds, deleting in the device tab's edit mode.
 */
@RunWith(RobolectricTestRunner.class)
public class TabRulesTest {
    @Rule
    public FreshApp fresh = new FreshApp();

    private final Phone phone = new Phone(new PrintStream(OutputStream.nullOutputStream()));

    private void grantAll() {
        for (String grant : new String[]{"all", "overlay", "battery"}) phone.command("grant " + grant);
    }

    private boolean checked(String text) {
        return ((Checkable) phone.findView(text)).isChecked();
    }

    @Test
    public void noiseControlAndOtherSettingsWriteTheirItemsCommands() {
        Earphone earphone = savedEarphone(phone, Earphone.T9_PRO);
        grantAll();
        phone.command("start MainControlActivityNoShop");
        phone.command("tap device_listview 0");
        phone.waitFor(2000);
        assertTrue(checked("Off"));

        phone.command("tap Transparency");
        phone.waitFor(500);
        assertArrayEquals(new byte[]{(byte) 0xFF, 3, 0x0C, 1, 2}, earphone.getWritten(QCYCmdManager.cSetting));
        assertTrue(checked("Transparency"));
        assertFalse(checked("Off"));
        phone.command("earphone setting 0C 01");
        phone.waitFor(500);
        assertTrue(checked("Noise cancelling"));
        assertFalse(checked("Transparency"));

        phone.command("tap Firmware update");
        assertTrue(phone.foreground() instanceof UpdateActivity);
        assertEquals(2, phone.foreground().getIntent().getIntExtra("OTAType", -1));
        assertEquals(earphone.bleMac, phone.foreground().getIntent().getStringExtra("DeviceMac"));
        phone.command("back");
        phone.waitFor(500);
        assertTrue(phone.foreground() instanceof ControlPanelActivity);

        phone.command("tap Clear pairing records");
        phone.command("tap Cancel");
        assertNull(earphone.getWritten(QCYCmdManager.uuid16(0x000A)));
        phone.command("tap Clear pairing records");
        phone.command("tap OK");
        phone.waitFor(1000);
        assertArrayEquals(new byte[]{2}, earphone.getWritten(QCYCmdManager.uuid16(0x000A)));
        assertFalse(earphone.isGattConnected());
        assertNotNull(phone.findView("disconnected_text"));
    }

    @Test
    public void theVolumeBarKeepsItsValueWithinZeroAndMax() {
        VolumeProgressView bar = new VolumeProgressView(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().build());
        bar.setMax(16);
        bar.layout(0, 0, 48, 240);
        List<Integer> heard = new ArrayList<>();
        bar.setOnProgressChangeListener((view, progress) -> heard.add(progress));
        float[][] moves = {{MotionEvent.ACTION_DOWN, 120}, {MotionEvent.ACTION_MOVE, -90}, {MotionEvent.ACTION_MOVE, 60},
                {MotionEvent.ACTION_UP, 400}};
        for (float[] move : moves) {
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, (int) move[0], 24, move[1], 0));
        }
        assertEquals(Arrays.asList(8, 16, 12, 0), heard);
        assertEquals(0, bar.getProgress());
    }

    @Test
    public void editModeDeletesOneEarphoneAtATimeAndEndsWithBack() {
        savedEarphone(phone, Earphone.T5);
        savedEarphone(phone, Earphone.T9_PRO);
        grantAll();
        phone.command("start MainControlActivityNoShop");
        AdapterView<?> list = (AdapterView<?>) phone.findView("device_listview");
        assertEquals(2, list.getCount());

        phone.command("longtap device_listview 1");
        assertNotNull(phone.findView("delete_img"));
        phone.command("tap device_listview 0");
        assertTrue(phone.foreground() instanceof MainControlActivityNoShop);
        phone.command("tap delete_img");
        phone.command("tap Cancel");
        assertEquals(2, list.getCount());
        phone.command("tap delete_img");
        phone.command("tap OK");
        assertEquals(1, list.getCount());
        assertEquals(1, EarphoneListManager.getInstance().getSize());
        assertNotNull(phone.findView("delete_img"));

        phone.command("back");
        assertTrue(phone.foreground() instanceof MainControlActivityNoShop);
        assertNull(phone.findView("delete_img"));
    }
}
