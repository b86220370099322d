package com.valnelor.earphonesetup.ui.device;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valnelor.FreshApp;
import com.valnelor.earphonesetup.R;
import com.valnelor.earphonesetup.model.Devicebind;
import com.valnelor.earphonesetup.newui.HomePageActivity;
import com.valnelor.host.Phone;
import com.valnelor.host.earphone.Earphone;
import com.valnelor.utils.SPManager;

import java.io.OutputStream;
import java.io.PrintStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {
    @Rule
    public FreshApp fresh = new FreshApp();

    private final Phone phone = new Phone(new PrintStream(OutputStream.nullOutputStream()));

    private static void save(Earphone earphone) {
        Devicebind saved = new Devicebind(earphone.advert());
        saved.setBleMac(earphone.bleMac);
        saved.setName(earphone.name);
        saved.setControlPanPath("t5.json");
        saved.saveToDB(true);
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void theListShowsSavedEarphonesWithTheirAdvertsDeletesAndOpensHome() {
        Earphone near = new Earphone(Earphone.T5, "MixPods T5", 1);
        Earphone away = new Earphone(Earphone.T9_PRO, "MixPods T9 Pro", 2);
        save(near);
        save(away);
        // the popup stays away, as after "don't show again"
        SPManager.getInstance().setBooleanValueToSP("isShowWindow", false);
        for (String grant : new String[]{"all", "overlay", "battery"}) phone.command("grant " + grant);
        phone.command("start DeviceListActivity");
        ListView list = (ListView) phone.findView("device_listview");
        assertEquals(2, list.getAdapter().getCount());

        near.setBattery(80, 40, 60, false, true, false);
        near.openCase();
        phone.waitFor(2000);
        View row = list.getChildAt(0);
        assertEquals("MixPods T5", text(row, R.id.devicename_textview));
        assertEquals("80%", text(row, R.id.left_battery));
        assertEquals("40%", text(row, R.id.right_battery));
        assertEquals(getString(R.string.wait), text(list.getChildAt(1), R.id.left_battery));

        assertEquals("MixPods T9 Pro", text(list.getChildAt(1), R.id.devicename_textview));
        list.getChildAt(1).findViewById(R.id.delete_layout).performClick();
        phone.settle();
        phone.command("tap OK");
        assertEquals(1, list.getAdapter().getCount());
        list.getChildAt(0).performClick();
        phone.settle();
        assertTrue(phone.foreground() instanceof HomePageActivity);
    }

    private String getString(int id) {
        return phone.foreground().getString(id);
    }
}
