/*
 * Handles link clicks in its web page. A URL containing "lxser_newpage" also opens in a
 * NewsActivity, with a "name" extra chosen by the path before the marker. Every URL, marked or
 * not, is then loaded in the fragment's own WebView.
 */
package com.valvotix.lianxin.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.valvotix.lianxin.activity.NewsActivity;
import com.valvotix.lianxin.myInterface.WebviewInterface;

@SuppressLint("ValidFragment")
public class SoftFragment extends WebViewBaseFragment implements WebviewInterface {
    @SuppressLint("ValidFragment")
    public SoftFragment(String url){super(url);}
    /**switchView
     * 实现WebviewInterface的接口
     * 带有lxser_newpage标记的链接在新的NewsActivity中打开，并在当前页面加载链接
     * */
    @Override
    public void switchView(WebView view,String url)
    {
        // url must not be null, since contains is called on it directly.
        if(url.contains("lxser_newpage"))
        {
            Intent intent=new Intent(getContext(), NewsActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            Bundle bundle=new Bundle();
            // The two checks are independent: a URL matching neither gets no "name" extra, and one
            // matching both ends with the second title.
            if(url.contains("joinUser/lxser_newpage"))
            {
                bundle.putSerializable("name","申请加入企业");
            }
            if(url.contains("create/lxser_newpage"))
            {
                bundle.putSerializable("name","注册企业");
            }
            bundle.putSerializable("url",url);
            intent.putExtras(bundle);
            startActivity(intent);
        }
        // Runs for every URL, including ones just opened in NewsActivity.
        view.loadUrl(url);
    }

}
