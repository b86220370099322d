// Stands in for the web engine behind the app's WebViews, which Robolectric's ShadowWebView only
// records: a URL the app loads becomes the page shown and an entry of the view's history, a person
// follows a link on the page in front, and the page in front fails to load (no network, no such
// host), as the engine reports it to the view's WebViewClient.
package com.valnelor.host;

import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

class WebPages {
    /** The URL each view loaded last, as taken up; a view that loads the same URL again stays on its page. */
    private final Map<WebView, String> loaded = new WeakHashMap<>();

    /**
     * Takes up the URLs the views loaded since the last look: each is now the page shown and the
     * newest entry of its view's history. True when any view loaded one.
     */
    boolean follow(List<View> views) {
        boolean changed = false;
        for (View view : views) {
            if (!(view instanceof WebView)) continue;
            ShadowWebView shadow = Shadow.extract(view);
            String url = shadow.getLastLoadedUrl();
            if (url == null || url.equals(loaded.get(view))) continue;
            loaded.put((WebView) view, url);
            shadow.pushEntryToHistory(url);
            changed = true;
        }
        return changed;
    }

    /** The person taps a link to url on the page: the view's client may take it, else the view loads it. */
    void link(WebView page, String url) {
        WebViewClient client = ((ShadowWebView) Shadow.extract(page)).getWebViewClient();
        if (client == null || !client.shouldOverrideUrlLoading(page, request(url))) page.loadUrl(url);
    }

    /** The page shown fails to load: its host cannot be found. */
    void fail(WebView page) {
        WebViewClient client = ((ShadowWebView) Shadow.extract(page)).getWebViewClient();
        if (client == null) return;
        client.onReceivedError(page, request(page.getUrl()), new WebResourceError() {
            @Override
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            @Override
            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        });
    }

    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(url);
            }

            @Override
            public boolean isForMainFrame() {
                return true;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return true;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }
}
