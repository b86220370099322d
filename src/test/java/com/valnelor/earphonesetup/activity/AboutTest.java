/*
 * Drives the app through the Phone test host from the main screen to the About page. It checks the
 * version and site text shown there, then opens each linked page and returns.
 */
package com.valnelor.earphonesetup.activity;

import static org.junit.Assert.*;

import android.webkit.WebView;

import com.valnelor.FreshApp;
import com.valnelor.earphonesetup.BuildConfig;
import com.valnelor.host.Phone;

import java.io.OutputStream;
import java.io.PrintStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {
    @Rule
    public FreshApp fresh = new FreshApp();

    @Test
    public void aboutShowsTheVersionAndOpensTheWebsiteHelpPrivacyPolicyAndUserAgreement() {
        // Phone's command output goes to a null stream, so nothing is printed.
        Phone phone = new Phone(new PrintStream(OutputStream.nullOutputStream()));
        phone.command("grant overlay");
        phone.command("grant location");
        phone.command("start MainControlActivity");
        phone.command("tap rb_tab2");
        phone.command("tap About");
        assertTrue(phone.foreground() instanceof AboutActivity);
        assertNotNull(phone.findView("Version 2.0.6"));
        assertNotNull(phone.findView("brand.example/"));
        // Each pair gives the view to tap and the URL its web page must load.
        String[][] pages = {{"webstite_text", "https://brand.example/"}, {"Help", BuildConfig.ROOTURL + "help.html"},
                {"Privacy policy", BuildConfig.ROOTURL + "privacy.html"}, {"User agreement", BuildConfig.ROOTURL + "agreement.html"}};
        for (String[] page : pages) {
            phone.command("tap " + page[0]);
            assertTrue(phone.foreground() instanceof WebviewActivity);
            assertEquals(page[1], ((WebView) phone.findView("webview")).getUrl());
            // Back must return to About, or the next tap would miss its view.
            phone.command("back");
            assertTrue(phone.foreground() instanceof AboutActivity);
        }
    }
}
