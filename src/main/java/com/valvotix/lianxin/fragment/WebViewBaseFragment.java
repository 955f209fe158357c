/*
 * Base fragment that shows one web page. The URL is fixed at construction and the layout comes
 * from BaseFragment. initView runs from onCreateView once the view exists; it turns on JavaScript
 * and loads the page. Link navigations inside the page are not loaded by the WebView but passed to
 * the subclass's switchView.
 */
package com.valvotix.lianxin.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valvotix.lianxin.R;
import com.valvotix.lianxin.myInterface.WebviewInterface;

/**网页fragment基类
 * 在fragment_base的WebView中加载url，用户点击的链接交给子类的switchView处理
 * */
@SuppressLint("ValidFragment")
public abstract class WebViewBaseFragment extends BaseFragment implements WebviewInterface {
    private String url;
    private View view;

    public WebViewBaseFragment(String url) {
        this.url = url;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // view must be assigned before initView runs, because initView looks up the WebView inside
        // it.
        view = super.onCreateView(inflater, container, savedInstanceState);
        initView();
        return view;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void initView() {
        WebView webView = view.findViewById(R.id.wv_base);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 链接不在此处加载，由子类决定打开方式
                switchView(view, url);
                // Returning true tells the WebView that the app handled the URL, so the current
                // page stays shown.
                return true;
            }
        });
        webView.loadUrl(url);
    }
}
