/*
 * WebView that enables JavaScript and DOM storage, adds the user id and language to URLs for one
 * fixed host, and hands links with non-web schemes to other apps as intents. Its client loads http
 * and https links in place and replaces a failed main-frame load with a bundled error page. It
 * also tracks through isCanBack whether back navigation should be offered. Page scripts can call
 * appSdk.gotoSetting, which posts the given string on the EventBus with code 20.
 */
package com.valnelor.earphonesetup.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valnelor.earphonesetup.manager.UserManager;
import com.valnelor.earphonesetup.model.EventBusMessage;

import java.net.URISyntaxException;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class BridgeWebView extends WebView {
    private Context mContext;
    private String htmlTitle;
    /**
     * False only after the error page was shown; set back to true when the next link is handled.
     */
    private boolean isCanBack = true;
    /**
     * True from a loadUrl call until the next onPageFinished.
     */
    private boolean isLoadFirst;

    public BridgeWebView(Context context) {
        super(context);
        init(context);
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @Override
    public void loadUrl(String url) {
        if ("mobile.storefront.example".equals(Uri.parse(url).getHost())) {
            // Appends with '&' when the URL already has a query and with '?' otherwise; e.g.
            // ".../shop?x=1" becomes ".../shop?x=1&userId=…&lang=en" on an English device.
            if (url.contains("?")) {
                url = url + "&userId=" + UserManager.getInstance().getUserInfo().getUserId() + "&lang=" + Locale.getDefault().getLanguage();
            } else {
                url = url + "?userId=" + UserManager.getInstance().getUserInfo().getUserId() + "&lang=" + Locale.getDefault().getLanguage();
            }
        }
        super.loadUrl(url);
        isLoadFirst = true;
    }

    private boolean shouldOverrideUrlLoadingByApp(WebView view,
                                                  String url) {
        // Any scheme other than http, https or ftp is parsed as an intent URI. A parse failure
        // returns false, and the client then neither opens nor loads the link.
        if (!url.startsWith("http") && !url.startsWith("https")
                && !url.startsWith("ftp")) {
            Intent intent = null;
            try {
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            } catch (URISyntaxException e) {
                return false;
            }
            // Adding the browsable category and clearing the component and selector keep the page
            // from naming a specific activity to start.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            final Intent finalIntent = intent;
            // Started through a main-looper post; if no app can handle the intent, the error is
            // only logged.
            new Handler(Looper.getMainLooper()).post(new Runnable() {

                @Override
                public void run() {
                    try {
                        mContext.startActivity(finalIntent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });
            return true;
        } else {
            return false;
        }
    }

    @SuppressLint({"NewApi", "SetJavaScriptEnabled"})
    private void init(Context context) {
        mContext = context;
        WebSettings webSettings = this.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        this.setWebViewClient(new WebViewClient() {
            // Returns true for every URL. Web links go through the overridden loadUrl, so links to
            // the fixed host also get the parameters, and other non-intent URLs are dropped.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e("shouldOverrideUrl", "url=" + url);
                if (shouldOverrideUrlLoadingByApp(view, url)) {
                    return true;
                } else {
                    if (url.startsWith("http://") || url.startsWith("https://")) {
                        loadUrl(url);
                    }
                    isCanBack = true;
                    return true;
                }
            }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            errorResponse.getStatusCode();
        }

        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Only a main-frame failure swaps in the error page; subresource errors leave the page
            // as it is.
            if (request.isForMainFrame()) {
                view.loadUrl("about:blank");
                view.loadUrl("file:///android_asset/error404.html");
                isCanBack = false;
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            isLoadFirst = false;
        }
    });
    // On Lollipop and later, HTTPS pages never load HTTP subresources.
    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
    webSettings.setMixedContentMode(WebSettings.
            MIXED_CONTENT_NEVER_ALLOW);

    // Exposed to page scripts as window.appSdk; only @JavascriptInterface methods are callable
    // from JavaScript on API 17 and later.
    this.addJavascriptInterface(new Object() {
        @JavascriptInterface
        public void gotoSetting(String data) {
            Log.e("WebVIew", data);
            EventBus.getDefault().post(new EventBusMessage(20, data));
        }
    }, "appSdk");
}

    public String getHtmlTitle() {
        return htmlTitle;
    }

    /**
     * False while the error page is showing.
     */
    public boolean isCanBack() {
        return isCanBack;
    }
}
