/*
 * Shows a web page as the whole screen: a new WebView with its default settings loads the address
 * given in the intent's "url" string extra.
 */
package com.melnovex.app.login.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.pelveto.lib.base.BaseActivity;

/**
 * 显示 "url" 的网页
 */
public class WebActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
