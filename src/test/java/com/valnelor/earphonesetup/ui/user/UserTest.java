package com.valnelor.earphonesetup.ui.user;

import static org.junit.Assert.*;

import android.widget.Checkable;

import com.valnelor.FreshApp;
import com.valnelor.earphonesetup.activity.BluetoothWindowActivity;
import com.valnelor.earphonesetup.ui.MainControlActivity;
import com.valnelor.host.Phone;
import com.valnelor.host.server.ApiServer;
import com.valnelor.utils.SPManager;

import java.io.OutputStream;
import java.io.PrintStream;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserTest {
    private static final String BAD_NUMBER = "Enter a valid phone number";

    @Rule
    public FreshApp fresh = new FreshApp();

    private final Phone phone = new Phone(new PrintStream(OutputStream.nullOutputStream()));

    @Test
    public void theUserTabSwitchesAndSnoozesThePopupAndTheSettingsBindAPhoneNumber() throws Exception {
        ApiServer server = ApiServer.start();
        JSONObject user = server.addUser("anna");
        SPManager.getInstance().setStringValueToSP("UserInfo", user.toString());
        phone.command("grant overlay");
        phone.command("grant location");
        phone.command("earphone add 19906");
        phone.command("start MainControlActivity");
        phone.command("tap rb_tab2");
        phone.command("tap open_switch");
        assertFalse(((Checkable) phone.findView("open_switch")).isChecked());
        assertEquals("(no notifications)\n", phone.notifications());
        phone.command("earphone open");
        phone.waitFor(3000);
        assertTrue(phone.foreground() instanceof MainControlActivity);
        phone.command("earphone close");
        phone.command("tap open_switch");
        assertTrue(phone.notifications().contains("Earphone popup is on"));
        phone.command("earphone open");
        phone.waitFor(3000);
        assertTrue(phone.foreground() instanceof BluetoothWindowActivity);
        phone.command("tap Options");
        phone.command("tap Don't show for 1 hour");
        phone.command("start MainControlActivity");
        phone.command("tap rb_tab2");
        assertTrue(phone.findView("nopop_text") instanceof android.widget.TextView);
        phone.command("tap nopop_text");
        assertNull(phone.findView("nopop_text"));
        assertNotNull(phone.findView("autoinfo_text"));

        phone.command("tap Settings");
        phone.command("tap country_infotext");
        phone.command("tap Germany");
        assertNotNull(phone.findView("+49"));
        phone.command("tap Get code");
        assertEquals(BAD_NUMBER, phone.toast());
        phone.command("type phone_edit 151234ab789");
        phone.command("tap Get code");
        assertEquals(BAD_NUMBER, phone.toast());
        assertNull(server.code(49, "151234ab789"));
        phone.command("type phone_edit 15123456789");
        phone.command("tap Get code");
        for (int i = 0; i < 100 && server.code(49, "15123456789") == null; i++) {
            phone.waitFor(100);
        }
        phone.command("type usercheck_edit " + server.code(49, "15123456789"));
        phone.command("tap Bind");
        for (int i = 0; i < 100 && !server.user(user.getString("userId")).has("phone"); i++) {
            phone.waitFor(100);
        }
        assertEquals("4915123456789", server.user(user.getString("userId")).getString("phone"));
        server.stop();
    }
}
