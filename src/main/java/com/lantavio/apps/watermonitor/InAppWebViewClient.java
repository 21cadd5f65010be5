/*
 * Loads each link URL in the same WebView and returns true to mark the navigation as handled.
 */
package com.lantavio.apps.watermonitor;

import android.webkit.WebView;
import android.webkit.WebViewClient;

//处理页面显示控制的类：
class InAppWebViewClient extends WebViewClient {
    //重写此方法表明点击网页里面的链接还是在当前的windows里跳转，不跳到浏览器那边 
    @Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) { 
     view.loadUrl(url);
     return true;
    }
   }
