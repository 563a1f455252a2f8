package com.example.paysdk.ui;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.example.paysdk.R;
import com.example.paysdk.base.ActivityTitle;
import com.example.paysdk.base.BaseFragment;

/**
 * Shows the pay page of the "extra.url" argument. The "extra.title" argument is the title.
 */
public class PP_WebFragment extends BaseFragment {

    private WebView webView;

    @Override
    protected int layoutId() {
        return R.layout.wallet_pay_platfrom_web;
    }

    @Override
    protected void init() {
        super.init();
        final View progress = find(R.id.wallet_progress);
        final ProgressBar progressBar = find(R.id.wallet_progress_bar);
        webView = new WebView(getContext());
        ViewGroup placeholder = find(R.id.wallet_placeholder);
        placeholder.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        webView.getSettings().setJavaScriptEnabled(true);
        // A WebViewClient keeps every link and redirect inside this WebView.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                progress.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }
        });
        webView.loadUrl(getArguments().getString("extra.url"));
    }

    /**
     * Called before the view exists (StackFragmentActivity reads it right after opening), so it
     * reads the arguments.
     */
    @Override
    public ActivityTitle getFragmentTitle() {
        return new ActivityTitle(getArguments().getString("extra.title"));
    }

    /**
     * @return true when the page history went one step back, false when there was none
     */
    public boolean goBack() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }
}
