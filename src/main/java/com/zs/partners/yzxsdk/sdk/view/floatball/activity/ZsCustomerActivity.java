/*
 * Activity that shows a web page in a WebView with JavaScript enabled, loading the URL passed in
 * the launching Intent's "weburl" extra.
 */
package com.zs.partners.yzxsdk.sdk.view.floatball.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zs.sdk.framework.util.ResourcesUtil;

/**
 * 客服中心：在 WebView 中打开 Intent 的 "weburl"
 */
public class ZsCustomerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and the WebView are found by resource name at runtime, so
        // "zs_activity_customer" and "webView" must exist in the packaged resources.
        setContentView(ResourcesUtil.getLayoutId(this, "zs_activity_customer"));

        WebView webView = findViewById(ResourcesUtil.getViewId(this, "webView"));
        webView.getSettings().setJavaScriptEnabled(true);
        // 设置了 WebViewClient，页面内的链接在本 WebView 中打开
        webView.setWebViewClient(new WebViewClient());

        String url = getIntent().getStringExtra("weburl");
        // With a missing or empty "weburl" extra nothing is loaded and the WebView stays blank.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }
}
