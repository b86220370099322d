package com.valnelor.earphonesetup.ota;

import static org.junit.Assert.*;

import android.widget.TextView;

import com.valnelor.FreshApp;
import com.valnelor.earphonesetup.R;
import com.valnelor.earphonesetup.manager.EarphoneListManager;
import com.valnelor.earphonesetup.model.Devicebind;
import com.valnelor.host.Phone;
import com.valnelor.host.earphone.Earphone;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The firmware update on the earphone stand-in, reached as a person does: launcher, device list,
 * add the earphone, its home, settings, firmware update. The update runs on the app's own threads
 * in real time, so waits for its outcome are bounded in real time.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateActivityTest {
    @Rule
    public FreshApp fresh = new FreshApp();

    private final Phone phone = new Phone(new PrintStream(OutputStream.nullOutputStream()));

    private Earphone openFirmwareScreen(int vendorId, String model) {
        for (String c : new String[]{"grant all", "grant overlay", "start", "media end", "earphone add " + vendorId,
                "tap add_layout", "earphone open", "wait 3000", "tap cancel_btn", "wait 2000", "tap " + model}) {
            phone.command(c);
        }
        // the home has read the earphone's version
        until(() -> {
            Devicebind device = EarphoneListManager.getInstance().getCurDevice();
            return device != null && !device.getVarsionInfo().equals("0.0.0");
        });
        phone.command("tap home_setting");
        phone.command("tap Firmware update");
        phone.waitFor(3000);
        assertTrue(phone.foreground() instanceof UpdateActivity);
        until(phone.earphone()::isRfcommConnected);
        pass(500);
        return phone.earphone();
    }

    private String text(String id) {
        return ((TextView) phone.findView(id)).getText().toString();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Lets this much real time pass, for the app's threads.
     */
    private void pass(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) phone.waitFor(100);
    }

    private void until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) phone.waitFor(100);
        assertTrue(done.getAsBoolean());
    }

    /**
     * The first tap tells that an update is there, the second starts it.
     */
    private void update() {
        phone.command("tap check_view");
        assertEquals(string(R.string.update_available), text("status_text"));
        phone.command("tap check_view");
    }

    /**
     * The error shown, with the screen ready to check again; the toast is let go.
     */
    private void assertRefused(int message) {
        until(() -> phone.toast() != null);
        assertEquals(string(message), phone.toast());
        assertEquals(string(R.string.click_to_check), text("check_view"));
        phone.waitFor(4000);
    }

    /**
     * The success dialog; then, back in the settings, the screen shows the new version and says
     * that it is up to date.
     */
    private void assertUpdatedTo(String version) {
        until(() -> phone.dialog() != null);
        assertEquals(string(R.string.ota_ok), text("message"));
        phone.command("back");
        phone.command("back");
        phone.waitFor(5000);
        phone.command("tap home_setting");
        phone.command("tap Firmware update");
        phone.waitFor(3000);
        assertEquals(version, text("firmware_version_view"));
        phone.command("tap check_view");
        assertEquals(string(R.string.already_last_version), text("status_text"));
    }

    @Test
    public void withNoEarphoneInUseTheScreenOpensUpToDate() {
        phone.command("start UpdateActivity");
        assertTrue(phone.foreground() instanceof UpdateActivity);
        phone.command("tap check_view");
        assertEquals(string(R.string.already_last_version), text("status_text"));
    }

    @Test
    public void theT5RefusesLowBatteryAnotherChipAndALostLinkThenUpdatesBothEarbuds() {
        Earphone earphone = openFirmwareScreen(Earphone.T5, "MixPods T5");
        assertEquals("1.0.5", text("firmware_version_view"));

        earphone.setBattery(20, 20, 100, false, false, false);
        update();
        assertRefused(R.string.ota_lowbattery);
        earphone.setBattery(100, 100, 100, false, false, false);
        earphone.setChipId(0x02671222);
        update();
        assertRefused(R.string.ota_checkerror);
        earphone.setChipId(0x02790001);
        earphone.off();
        update();
        assertRefused(R.string.ota_noconnect);
        earphone.on();
        until(earphone::isRfcommConnected);
        pass(500);

        update();
        assertUpdatedTo("1.0.6");
    }

    @Test
    public void theJieLiEarphoneRefusesLowBatteryThenTakesTheFileAndRunsItsVersion() {
        Earphone earphone = openFirmwareScreen(Earphone.T9_PRO, "MixPods T9 Pro");
        assertEquals("1.0.5", text("firmware_version_view"));

        earphone.setBattery(100, 20, 100, false, false, false);
        update();
        assertRefused(R.string.ota_lowbattery);
        earphone.setBattery(100, 100, 100, false, false, false);

        update();
        assertUpdatedTo("2.1.0");
    }
}
