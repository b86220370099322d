/*
 * Checks how the app's web views navigate: back walks a page's history, a failed load shows the
 * bundled error page, storefront links get the user id and language appended, and an event can
 * open a page above the screens already on the back stack. The first and last tests drive the
 * whole app through a Phone against an ApiServer. The middle one loads URLs into a lone
 * BridgeWebView and reads, through Robolectric's shadow, what actually reached the WebView.
 */
package com.valnelor.earphonesetup.fragment;

import static org.junit.Assert.*;

import android.webkit.WebView;

import com.google.gson.Gson;
import com.valnelor.FreshApp;
import com.valnelor.earphonesetup.activity.AboutActivity;
import com.valnelor.earphonesetup.activity.WebviewActivity;
import com.valnelor.earphonesetup.manager.UserManager;
import com.valnelor.earphonesetup.model.EventBusMessage;
import com.valnelor.earphonesetup.model.UserInfo;
import com.valnelor.earphonesetup.ui.MainControlActivity;
import com.valnelor.earphonesetup.view.BridgeWebView;
import com.valnelor.host.Phone;
import com.valnelor.host.server.ApiServer;
import com.valnelor.utils.SPManager;

import java.io.OutputStream;
import java.io.PrintStream;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
    /**
     * Asset URL a web view is expected to hold after a failed load.
     */
    private static final String ERROR_PAGE = "file:///android_asset/error404.html";

    @Rule
    public FreshApp fresh = new FreshApp();

    @Test
    public void theWebPagesGoBackThroughTheirHistoryAndShowTheErrorPageWhenAPageFails() throws Exception {
        ApiServer server = ApiServer.start();
        // A user made on the server is stored as JSON under the UserInfo key before the app
        // starts.
        SPManager.getInstance().setStringValueToSP("UserInfo", server.addUser("anna").toString());
        Phone phone = new Phone(new PrintStream(OutputStream.nullOutputStream()));
        phone.command("grant overlay");
        phone.command("grant location");
        phone.command("start MainControlActivity");
        phone.command("tap rb_tab1");
        assertEquals("https://global-site.example/", page(phone));
        phone.command("web link https://global-site.example/earphones.html");
        assertEquals("https://global-site.example/earphones.html", page(phone));
        phone.command("back");
        assertEquals("https://global-site.example/", page(phone));
        phone.command("web fail");
        assertEquals(ERROR_PAGE, page(phone));
        // Back on the error page ends the activity instead of returning to the earlier page,
        // leaving nothing in the foreground.
        phone.command("back");
        assertNull(phone.foreground());

        phone.command("start MainControlActivity");
        phone.command("tap rb_tab3");
        assertEquals("https://shop.example/", page(phone));
        phone.command("web link https://mobile.storefront.example/item?id=5");
        // The storefront link keeps its own id=5 and gains userId and lang, joined with an
        // ampersand.
        assertEquals("https://mobile.storefront.example/item?id=5&userId=10001&lang=en", page(phone));
        phone.command("back");
        // Back from the storefront page stays in MainControlActivity on the shop page rather than
        // leaving the activity.
        assertTrue(phone.foreground() instanceof MainControlActivity);
        assertEquals("https://shop.example/", page(phone));

        phone.command("tap rb_tab2");
        phone.command("tap About");
        phone.command("tap webstite_text");
        assertTrue(phone.foreground() instanceof WebviewActivity);
        phone.command("web link https://brand.example/earphones");
        phone.command("back");
        assertEquals("https://brand.example/", page(phone));
        phone.command("web fail");
        assertEquals(ERROR_PAGE, page(phone));
        server.stop();
    }

    @Test
    public void theStorefrontHostAloneGetsTheUserAndTheLanguage() {
        // Only userId is set here and no language is stored, yet lang=en is expected in the
        // rewritten URL.
        UserManager.getInstance().setUserInfo(new Gson().fromJson("{\"userId\":\"10001\"}", UserInfo.class));
        BridgeWebView view = new BridgeWebView(RuntimeEnvironment.getApplication());
        ShadowWebView shadow = Shadow.extract(view);
        view.loadUrl("https://mobile.storefront.example/item?id=5");
        // The shadow records the URL after BridgeWebView rewrote it; since this URL already has a
        // query, the parameters are added after an ampersand.
        assertEquals("https://mobile.storefront.example/item?id=5&userId=10001&lang=en", shadow.getLastLoadedUrl());
        view.loadUrl("https://mobile.storefront.example/");
        // Without a query the added parameters start with a question mark.
        assertEquals("https://mobile.storefront.example/?userId=10001&lang=en", shadow.getLastLoadedUrl());
        view.loadUrl("https://shop.example/?id=5");
        assertEquals("https://shop.example/?id=5", shadow.getLastLoadedUrl());
        // The storefront host appearing inside another host's query does not count, so the URL
        // passes through unchanged.
        view.loadUrl("https://other.example/go?to=mobile.storefront.example");
        assertEquals("https://other.example/go?to=mobile.storefront.example", shadow.getLastLoadedUrl());
    }

    @Test
    public void theOpenPageEventOpensOnePageOverTheScreensInTheBackStack() throws Exception {
        ApiServer server = ApiServer.start();
        SPManager.getInstance().setBooleanValueToSP("isShowWindow", false);
        Phone phone = new Phone(new PrintStream(OutputStream.nullOutputStream()));
        phone.command("grant overlay");
        phone.command("grant location");
        phone.command("start MainControlActivity");
        phone.command("tap rb_tab2");
        phone.command("tap About");
        // Code 39 carries the page title and URL in a JSONObject; settle lets the posted event and
        // the activity start it causes run.
        EventBus.getDefault().post(new EventBusMessage(39, new JSONObject().put("title", "Help").put("url", "https://brand.example/")));
        phone.settle();
        assertTrue(phone.foreground() instanceof WebviewActivity);
        phone.command("back");
        // Back returns to About, so the page opened on top of the existing stack instead of
        // clearing it.
        assertTrue(phone.foreground() instanceof AboutActivity);
        server.stop();
    }

    /**
     * URL held by the view the Phone finds under the name webview.
     */
    private static String page(Phone phone) {
        return ((WebView) phone.findView("webview")).getUrl();
    }
}
