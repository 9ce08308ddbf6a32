/*
 * Uses BackArrowActivity's toolbar with the main-screen icons hidden, then loads the intent's link
 * into a WebView.
 */
package com.norledor.nmc.smartnashik;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Opens the link of a home-screen banner (String extra "link") in a web view; the pages it links
 * to open in the same view.
 */
public class BannerWebViewActivity extends BackArrowActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        setUpToolbar();
        // The shared toolbar's main-screen icons have no use here.
        findViewById(R.id.drawerImageView).setVisibility(View.GONE);
        findViewById(R.id.notificationLayout).setVisibility(View.GONE);
        findViewById(R.id.languageImageView).setVisibility(View.GONE);

        WebView webView = findViewById(R.id.webview);
        // JavaScript is off by default in a WebView, so it must be turned on for pages that use
        // it.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        // Back is not overridden, so it leaves the screen at once rather than stepping back
        // through the pages visited.
        webView.loadUrl(getIntent().getStringExtra("link"));
    }
}
