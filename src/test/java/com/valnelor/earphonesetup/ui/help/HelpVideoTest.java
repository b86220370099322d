package com.valnelor.earphonesetup.ui.help;

import static org.junit.Assert.*;

import com.valnelor.FreshApp;
import com.valnelor.host.Phone;
import com.valnelor.host.server.ApiServer;
import com.valnelor.utils.SPManager;

import java.io.OutputStream;
import java.io.PrintStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpVideoTest {
    private static final String VIDEO = "https://app.vendor.example/earphones/zh/video/t5_pairing.mp4 (looping)";

    @Rule
    public FreshApp fresh = new FreshApp();

    @Test
    public void theHelpVideoPlaysInALoopWithItsTitleAndInfoAndPausesAndResumes() throws Exception {
        ApiServer server = ApiServer.start();
        SPManager.getInstance().setStringValueToSP(SPManager.LANGUAGE, "it");
        Phone phone = new Phone(new PrintStream(OutputStream.nullOutputStream()));
        phone.command("grant overlay");
        phone.command("grant location");
        phone.command("start MainControlActivity");
        phone.command("tap rb_tab1");
        phone.command("tap content_cover");
        assertTrue(phone.foreground() instanceof CommonVideoActivity);
        assertNotNull(phone.findView("Pairing your T5 earphones"));
        assertNotNull(phone.findView("Open the case near your phone and follow the popup to pair both earbuds."));
        assertTrue(phone.screen().contains("media: playing " + VIDEO));
        phone.command("media end");
        phone.waitFor(4000);
        assertTrue(phone.screen().contains("media: playing " + VIDEO));
        phone.command("home");
        assertTrue(phone.screen().contains("media: paused " + VIDEO));
        phone.command("start");
        assertTrue(phone.foreground() instanceof CommonVideoActivity);
        assertTrue(phone.screen().contains("media: playing " + VIDEO));
        server.stop();
    }
}
