/*
 * Builds a WebView in code as the entire content view and loads the starting intent's address.
 * Every onCreate, recreation included, starts again from that address.
 */
package com.elsalin.mobile;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the web page of its "url" extra, keeping links inside this screen.
 */
public class BrowserActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        // Set before loadUrl, so redirects of the first page also stay here.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
