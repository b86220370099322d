/*
 * Hosts a WebView that opens a fixed shop page and keeps every http or https link inside it,
 * counting each such link so the host can tell whether a back press should step back in the
 * WebView. isCanBack() combines that count with a flag that a failed main-frame load clears and
 * the next intercepted link sets again, and goBack() lowers the count as it steps back. onResume
 * and onPause post EventBusMessage codes 17 and 16. A connectivity receiver is registered only
 * through registerReceiver(Context), which remembers the context so onDestroy unregisters on that
 * same one.
 */
package com.valnelor.earphonesetup.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valnelor.earphonesetup.R;
import com.valnelor.earphonesetup.model.EventBusMessage;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * 产品界面
 */
public class TmallShopFragment extends Fragment {

    /**
     * Root view inflated in onCreateView and returned to the fragment framework.
     */
    private View mView;


    WebView webView;
    private String url;
    /**
     * Counts links loaded inside the WebView; isCanBack() needs it above zero, and goBack()
     * takes one off.
     */
    int navigationCount =0;


    /**
     * Starts true and is cleared while the bundled error page is shown, so back navigation is
     * withheld then; the next intercepted link sets it again.
     */
    private boolean isCanBack = true;
    /**
     * Stays null until registerReceiver runs, so onDestroy skips unregistering for a fragment
     * whose receiver was never registered.
     */
    private Context receiverContext;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated without a parent; the fragment framework attaches the returned view itself.
        mView = inflater.inflate(R.layout.fragment_content_jp, null);
        webView = mView.findViewById(R.id.webview);

        Locale.getDefault().getLanguage();

        url = "https://shop.example/";
        webView.loadUrl(url);

        //启用支持javascript
        WebSettings webSettings = webView.getSettings();
        // JavaScript is switched on deliberately, which is why the method carries the
        // SetJavaScriptEnabled lint suppression.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);//关闭缩放
        webSettings.setUseWideViewPort(true);//适应屏幕
        webSettings.setLoadWithOverviewMode(true);//适应屏幕，布局重绘
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);//开启dom缓存
        //覆盖WebView默认使用第三方或系统默认浏览器打开网页的行为，使网页用WebView打开
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Web links are loaded into this same WebView by hand; other schemes are neither
                // loaded nor counted, and returning true below keeps the WebView from handling any
                // of them itself.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    webView.loadUrl(url);
                    // Only links that were loaded are counted.
                    navigationCount++;
                }

                // Set for every intercepted URL, web or not, so tapping any link on the error page
                // re-enables back navigation.
                isCanBack=true;
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);

            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only a failed main-frame request swaps in the error page; a failed subresource
                // such as an image leaves the current page alone.
                if (request.isForMainFrame()) { // or check request.getUrl()
                    view.loadUrl("about:blank");// 避免出现默认的错误界面
                    // The error page comes from the app's assets; clearing isCanBack makes
                    // isCanBack() return false while it shows, whatever navigationCount holds.
                    view.loadUrl("file:///android_asset/error404.html");
                    isCanBack = false;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });

        //辅助webview处理Javascript的对话框、网站图标、网站title、加载进度等
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);

                Log.e("WebActivity", "title=" + title);
                // Logs a second time only for titles that do not start with a URL scheme or with
                // the fixed text checked here.
                if (!title.startsWith("http://") && !title.startsWith("https://") && !title.startsWith("网页无法打开")) {
                    Log.e("WebActivity", "title44=" + title);
                }
            }
        });



        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posted on every resume; onPause posts 16, so subscribers get one 17 and one 16 for each
        // time the fragment is visible.
        EventBus.getDefault().post(new EventBusMessage(17));
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().post(new EventBusMessage(16));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver goes with the fragment, on the context it was registered on.
        if (receiverContext != null)
            receiverContext.unregisterReceiver(receiver);
    }


    /**
     * Only the most recent context is remembered, and that is the one onDestroy unregisters from.
     */
    public void registerReceiver(Context context){
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // 注册广播
        context.registerReceiver(receiver, filter);
        receiverContext = context;
    }


    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };


    /**
     * True only when no error page is showing and at least one link was loaded; after two
     * intercepted links, one goBack() leaves the count at 1 (true) and a second leaves 0 (false).
     */
    public boolean isCanBack(){
        return isCanBack&&navigationCount>0;
    }

    /**
     * Meant to follow a true isCanBack(): it lowers the count by one and steps the WebView back
     * one history entry.
     */
    public void goBack(){
        navigationCount--;
        webView.goBack();
    }
}
