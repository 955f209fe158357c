/*
 * Callback given a WebView and a URL to show in it.
 */
package com.valvotix.lianxin.myInterface;

import android.webkit.WebView;

public interface WebviewInterface {
	void switchView(WebView webView, String url);
}
