/*
 * Shows the web page whose URL comes in the "extra.url" extra, in a WebView added to the layout at
 * run time. Back first goes back through the page history and leaves only when no history is left.
 * onDestroy detaches and destroys the WebView.
 */
package com.torvidor.common.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torvidor.common.R;

/**
 * Shows the activity page given in "extra.url" (see HaiYouShowUtils.toWebView).
 */
public class HaiYouShowActivity extends Activity {

    private WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.haiyou_web_activity);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A WebViewClient keeps links and redirects inside this WebView.
        webView.setWebViewClient(new WebViewClient());
        ((ViewGroup) findViewById(R.id.wallet_placeholder)).addView(webView,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        String url = getIntent().getStringExtra("extra.url");
        // Without a URL the WebView stays blank.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
