/*
 * Covers how the app starts: the intro opened from the launcher, the splash screen's two paths and
 * a failing animation download that is tried twice.
 */
package com.valnelor.earphonesetup.ui;

import static org.junit.Assert.*;

import android.view.View;

import com.valnelor.FreshApp;
import com.valnelor.earphonesetup.activity.BackgroundSettingActivityV2;
import com.valnelor.earphonesetup.newui.GuideActivity;
import com.valnelor.earphonesetup.ui.device.DeviceListActivity;
import com.valnelor.host.Phone;
import com.valnelor.utils.DownLoadAndDecZip;

import java.io.OutputStream;
import java.io.PrintStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public FreshApp fresh = new FreshApp();

    private final Phone phone = new Phone(new PrintStream(OutputStream.nullOutputStream()));

    @Test
    public void theIntroPlaysToItsEndThenTheDeviceListOpens() {
        phone.command("grant all");
        phone.command("grant overlay");
        // The guide stays in front even after a second and gives way to the device list only on
        // media end; with nothing saved, the list shows its empty layout.
        phone.startLauncher();
        assertTrue(phone.foreground() instanceof GuideActivity);
        phone.waitFor(1000);
        assertTrue(phone.foreground() instanceof GuideActivity);
        phone.command("media end");
        assertTrue(phone.foreground() instanceof DeviceListActivity);
        assertEquals(View.VISIBLE, phone.findView("no_device_layout").getVisibility());
    }

    @Test
    public void theSplashOpensTheDeviceListAndItsAgreeActionWalksTheGuide() {
        // Left alone for a second, the splash opens the device list; started again, its Agree
        // action leads to the background settings guide instead.
        phone.start("FirstStartActivityV2");
        phone.waitFor(1000);
        assertTrue(phone.foreground() instanceof DeviceListActivity);

        phone.start("FirstStartActivityV2");
        phone.command("tap Agree");
        assertTrue(phone.foreground() instanceof BackgroundSettingActivityV2);
        assertNotNull(phone.findView("Skip"));
        // Each step is tapped in order, and afterwards the guide stays in front until Done is
        // tapped.
        for (String step : new String[]{"Ignore battery optimisation", "Allow showing over other apps",
                "Allow location", "Allow notifications", "Open app settings"}) {
            phone.command("tap " + step);
        }
        phone.waitFor(1000);
        assertTrue(phone.foreground() instanceof BackgroundSettingActivityV2);
        phone.command("tap Done");
        assertTrue(phone.foreground() instanceof DeviceListActivity);
    }

    @Test
    public void anAnimationDownloadThatFailedIsTriedAgain() throws Exception {
        // no t7.zip among the assets, so it is downloaded; nothing answers on port 1
        String dir = RuntimeEnvironment.getApplication().getFilesDir() + "/";
        // Two tasks run one after the other, and get blocks until each ends; both must return
        // null, so a first failed download does not stop a second from trying and failing the same
        // way.
        for (int i = 0; i < 2; i++) {
            assertNull(new DownLoadAndDecZip("http://127.0.0.1:1/t7.zip", dir, "t7", RuntimeEnvironment.getApplication())
                    .execute().get());
        }
    }
}
