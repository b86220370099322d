package com.valnelor.earphonesetup.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.valnelor.base.BaseActivity;
import com.valnelor.earphonesetup.R;

/**
 * A web page in the app: extras "Title" (shown above it) and "url". A page that fails to load is
 * replaced by the error page from the assets; back goes back through the page history first.
 */
public class WebviewActivity extends BaseActivity {
    static final String ERROR_PAGE = "file:///android_asset/error404.html";

    protected WebView webView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.title_text)).setText(getIntent().getStringExtra("Title"));
        webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (request.isForMainFrame()) {
                    view.loadUrl(ERROR_PAGE);
                }
            }
        });
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public int getLayoutID() {
        return R.layout.activity_webview;
    }

    public void backClick(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
