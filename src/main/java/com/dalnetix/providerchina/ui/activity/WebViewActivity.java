/*
 * Shows the page named by the url extra in a WebView under a fixed auto-start tutorial title;
 * MenuActivity opens it with manufacturer-specific guide pages.
 */
package com.dalnetix.providerchina.ui.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.dalnetix.providerchina.R;
import com.dalnetix.providerchina.base.BaseActivity;

public class WebViewActivity extends BaseActivity {

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        setupToolbar(R.drawable.back_arrow, "自启动教程");
        mWebView = findViewById(R.id.web_view);
        // The page is loaded once, at creation, from the url extra that the starting intent must
        // set.
        mWebView.loadUrl(getIntent().getStringExtra("url"));
    }
}
