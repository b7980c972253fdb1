/*
 * Shows an HTML string in a WebView under a toolbar. onCreate sets the layout and finds the view
 * before it calls initData. Subclasses can therefore override initData and call showHtml with
 * content from another source.
 */
package com.lordevan.app.ui.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.lordevan.app.R;

/**
 * 显示 HTML 内容: extra "title" 为标题, extra "data" 为 HTML
 */
public class WebViewActivity extends ToolbarActivity {

    protected WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        webView = (WebView) findViewById(R.id.wv_web_view);
        initData();
    }

    protected void initData() {
        setTitle(getIntent().getStringExtra("title"));
        showHtml(getIntent().getStringExtra("data"));
    }

    protected void showHtml(String html) {
        // The base URL is null, so the markup loads as data with nothing for relative links in it
        // to resolve against.
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }
}
