/*
 * WebView screen that takes its title and the page address from the intent extras.
 */
package com.jaldavex.hidok.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jaldavex.hidok.R;

/**
 * Shows the terms of use or the privacy policy page named by extra_url_privacy, titled extra_title.
 */
public class PrivacyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        setTitle(getIntent().getStringExtra("extra_title"));
        // Null-checked because the window's theme may supply no action bar.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        WebView webView = findViewById(R.id.web_privacy);
        // A plain WebViewClient keeps link taps inside this WebView instead of handing them to a
        // browser app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("extra_url_privacy"));
    }
}
