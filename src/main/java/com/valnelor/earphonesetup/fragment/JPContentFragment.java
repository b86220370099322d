/*
 * Hosts a WebView that opens one of two sites chosen by the device language. It loads http and
 * https links itself while counting them, and swaps in a bundled error page when a main-frame load
 * fails. The page title is shown in a text view and is also checked for an error phrase that arms
 * reloadUrl. A host drives back navigation by asking isCanBack and then calling goBack. The back
 * icon only forwards to the listener set through setListener.
 */
package com.valnelor.earphonesetup.fragment;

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
import android.widget.ImageView;
import android.widget.TextView;

import com.valnelor.earphonesetup.R;
import com.valnelor.earphonesetup.model.EventBusMessage;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class JPContentFragment extends Fragment {
    private View mView;
    WebView webView;
    private ImageView backImageView;
    private TextView titleTextView;
    private String url;
    /**
     * Counts the links loaded through shouldOverrideUrlLoading; goBack decrements it. isCanBack
     * requires it to be above zero.
     */
    int navigationCount = 0;
    private OnFragmentBackClickListener listener;
    /**
     * Cleared when the error page is shown or reloadUrl runs, and set again by any link click.
     */
    private boolean isCanBack = true;
    /**
     * Set when the page title contains a fixed error phrase. reloadUrl acts only while this is
     * true, and clears it.
     */
    private boolean isError;
    private Context receiverContext;

    /**
     * The host implements this to handle the back icon. That click does not itself move the
     * WebView back.
     */
    public interface OnFragmentBackClickListener {
        public void onBackClick();
    }

    public void setListener(OnFragmentBackClickListener listener) {
        this.listener = listener;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_content_jp, null);
        webView = mView.findViewById(R.id.webview);
        titleTextView = mView.findViewById(R.id.title_textview);
        backImageView = mView.findViewById(R.id.deviceicon_img);

        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener!= null)
                    listener.onBackClick();
            }
        });

        String lang = Locale.getDefault().getLanguage();
        // contains is used on the language code rather than equals, so any code containing "tr"
        // picks the regional site.
        if (lang.contains("tr")) {
            url = "https://regional-site.example/";
        } else {
            url = "https://global-site.example/";
        }
        webView.loadUrl(url);


        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true means WebView never handles a link itself. Only http and https
                // links are loaded and counted in navigationCount; other schemes are dropped.
                if(url.startsWith("http://") || url.startsWith("https://")) {
                    webView.loadUrl(url);
                    navigationCount ++;
                }
                isCanBack = true;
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
                // Only main-frame failures swap in the error page; failed images or scripts leave
                // the current page as it is. The blank page is requested before the bundled asset.
                boolean isMainFrame = request.isForMainFrame();
                if (isMainFrame) {
                    view.loadUrl("about:blank");
                    view.loadUrl("file:///android_asset/error404.html");
                    // isCanBack() now returns false until the next link click sets this flag true
                    // again, whatever navigationCount holds.
                    isCanBack = false;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);

                Log.e("WebActivity","title=" + title);
                // Titles starting with http or https, or with one fixed phrase, are skipped by the
                // check. Any other title containing a second fixed phrase sets isError. The title
                // is displayed in every case.
                if (title.startsWith("http://") || title.startsWith("https://") || title.startsWith("网页无法打开"))
                {}else{
                    Log.e("WebActivity", "title44=" + title);
                    if (title.contains("网络异常"))
                        isError = true;
                }
                titleTextView.setText(title);
            }
        });


        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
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

    public void registerReceiver(final Context context)
    {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(receiver, filter);
        receiverContext = context;
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    public void reloadUrl() {
        // Does nothing unless the title check set isError. When it did, this loads a fixed address
        // with back disabled and leaves navigationCount unchanged.
        if (isError) {
            isError = false;
            isCanBack = false;
            Locale.getDefault().getLanguage();
            url = "https://www.regional-site.example/demo/";
            webView.loadUrl(url);
        }
    }

    public boolean isCanBack() {
        // For example, after two link clicks navigationCount is 2 and back is allowed. After a
        // main-frame error this returns false until the next link click, even though the count is
        // still 2.
        return isCanBack &&(navigationCount > 0);
    }

    public void goBack() {
        // The decrement happens unconditionally; isCanBack is the guard a caller checks before
        // calling this.
        navigationCount --;
        webView.goBack();
    }
}
