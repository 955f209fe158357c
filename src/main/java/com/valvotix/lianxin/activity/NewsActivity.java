/*
 * Shows a web page in a WebView. onCreate sets the layout and title, then initView enables
 * JavaScript and loads the address. No loading indicator is used, since startLoading does nothing.
 */
package com.valvotix.lianxin.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valvotix.lianxin.R;
import com.valvotix.lianxin.activity.base.BaseActivity;

/**
 * 网页页面：标题为"name"，加载"url"，返回键和标题栏返回都关闭页面
 */
public class NewsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        hideSystemUI((String) getIntent().getSerializableExtra("name"), true);
        initView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void initView() {
        WebView webView = findViewById(R.id.wv_news);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl((String) getIntent().getSerializableExtra("url"));
    }

    @Override
    public void startLoading() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item other than home falls through to BaseActivity's handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
