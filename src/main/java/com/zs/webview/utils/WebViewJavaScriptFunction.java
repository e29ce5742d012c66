package com.zs.webview.utils;

/**
 * JS 接口对象，其 @JavascriptInterface 方法供网页调用
 */
public interface WebViewJavaScriptFunction {

    void onJsFunctionCalled(String tag);
}
