/*
 * Drives the running app through a scripted Phone against a local ApiServer to check the content
 * tab: which guide and video pages its list opens for a chosen language, the carousel moving again
 * after a touch, and the video list kept on disk for when the server is down. Each test starts its
 * own server and keeps it in the server field so the @After method can stop it. Every test grants
 * overlay and location before it starts MainControlActivity.
 */
package com.valnelor.earphonesetup.fragment;

import static org.junit.Assert.*;

import android.view.View;
import android.webkit.WebView;

import com.valnelor.FreshApp;
import com.valnelor.earphonesetup.activity.WebviewActivity;
import com.valnelor.earphonesetup.manager.JSONPathManager;
import com.valnelor.earphonesetup.ui.help.CommonVideoActivity;
import com.valnelor.host.Phone;
import com.valnelor.host.server.ApiServer;
import com.valnelor.utils.SPManager;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContentTest {
    @Rule
    public FreshApp fresh = new FreshApp();

    /**
     * Everything the Phone prints goes to a null stream and is discarded.
     */
    private final Phone phone = new Phone(new PrintStream(OutputStream.nullOutputStream()));
    private ApiServer server;

    @After
    public void stopServer() {
        // Runs after every test, so each test must assign server before it finishes.
        server.stop();
    }

    @Test
    public void theChineseContentTabListsTheHelpVideosAndOpensTheirGuidesAndThePlayer() throws Exception {
        server = ApiServer.start();
        phone.command("grant overlay");
        phone.command("grant location");
        phone.command("start MainControlActivity");
        // Switches the language through the settings tab; the activity is then started again so
        // the content tab is built after the change.
        for (String step : new String[]{"tap rb_tab2", "tap Settings", "tap Language", "tap 中文", "back"}) {
            phone.command(step);
        }
        phone.command("start MainControlActivity");
        phone.command("tap rb_tab1");
        assertNotNull(phone.findView("Open the case near your phone and follow the popup to pair both earbuds."));

        phone.command("tap T5 guide");
        assertTrue(phone.foreground() instanceof WebviewActivity);
        assertNotNull(phone.findView("T5 guide"));
        // The guide URL carries the chosen language in its path, here zh.
        assertEquals("https://app.vendor.example/earphones/zh/guide/t5.html", ((WebView) phone.findView("webview")).getUrl());
        phone.command("back");
        phone.command("tap content_cover");
        assertTrue(phone.foreground() instanceof CommonVideoActivity);
        assertNotNull(phone.findView("Pairing your T5 earphones"));

        // Going back to System default makes the content tab show a web page instead of the video
        // list, checked through the URL the webview holds.
        for (String step : new String[]{"back", "tap rb_tab2", "tap Settings", "tap Language", "tap System default", "back"}) {
            phone.command(step);
        }
        phone.command("start MainControlActivity");
        phone.command("tap rb_tab1");
        assertEquals("https://global-site.example/", ((WebView) phone.findView("webview")).getUrl());
    }

    @Test
    public void theCarouselPlaysOnAfterATouchOnIt() throws Exception {
        // The language is written straight into SPManager before start, in place of the settings
        // steps used in the first test.
        SPManager.getInstance().setStringValueToSP(SPManager.LANGUAGE, "zh");
        server = ApiServer.start();
        phone.command("grant overlay");
        phone.command("grant location");
        phone.command("start MainControlActivity");
        phone.command("tap rb_tab1");
        phone.waitFor(1000);
        phone.command("tap content_banner");
        View carousel = phone.findView("content_banner");
        // computeScroll is called by hand so a running scroll animation moves scrollX before it is
        // read; the position must differ six seconds after the tap.
        carousel.computeScroll();
        int shown = carousel.getScrollX();
        phone.waitFor(6000);
        carousel.computeScroll();
        assertNotEquals(shown, carousel.getScrollX());
    }

    @Test
    public void theListShowsTheCachedVideosWhileTheServerIsDownAndCachesWhatTheServerAnswers() throws Exception {
        SPManager.getInstance().setStringValueToSP(SPManager.LANGUAGE, "it");
        server = ApiServer.start();
        // Stopped at once, so the first list must come from what the app already has without the
        // server.
        server.stop();
        phone.command("grant overlay");
        phone.command("grant location");
        phone.command("start MainControlActivity");
        phone.command("tap rb_tab1");
        assertNotNull(phone.findView("Pairing your T5 earphones"));

        server = ApiServer.start();
        server.videos().getJSONObject(0).put("title", "Charging case basics");
        // Leaving tab 1 and opening it again makes the list load from the restarted server.
        phone.command("tap rb_tab0");
        phone.command("tap rb_tab1");
        // Polls up to 100 rounds of 100 ms, about 10 seconds, for the edited title to appear.
        for (int i = 0; i < 100 && phone.findView("Charging case basics") == null; i++) {
            phone.waitFor(100);
        }
        assertNotNull(phone.findView("Charging case basics"));
        assertNull(phone.findView("Pairing your T5 earphones"));
        // The server's answer is cached as json/video.json under the files directory.
        String cache = new String(Files.readAllBytes(Paths.get(JSONPathManager.getFilesDir(), "json/video.json")),
                StandardCharsets.UTF_8);
        assertTrue(cache.contains("Charging case basics"));

        server.stop();
        // With the server stopped again, the restarted activity still shows the edited title, so
        // it comes from that cache.
        phone.command("start MainControlActivity");
        phone.command("tap rb_tab1");
        assertNotNull(phone.findView("Charging case basics"));
    }
}
