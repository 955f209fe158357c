/*
 * Opens every link clicked in its web page in a new NewsActivity, passing the URL as the "url"
 * extra and suppressing the transition animation. switchView itself never loads the URL in this
 * fragment's WebView.
 */
package com.valvotix.lianxin.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.valvotix.lianxin.activity.NewsActivity;
import com.valvotix.lianxin.myInterface.WebviewInterface;

@SuppressLint("ValidFragment")

public class NewsFragment extends WebViewBaseFragment implements WebviewInterface {
    @SuppressLint("ValidFragment")
    public NewsFragment(String url) { super(url); }
    /**switchView
     * 实现WebviewInterface的接口
     * 在新的NewsActivity中打开点击的链接
     * */
    @Override
    public void switchView(WebView view, String url)
    {

        Intent intent=new Intent(getContext(), NewsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        Bundle bundle=new Bundle();
        bundle.putSerializable("url",url);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
