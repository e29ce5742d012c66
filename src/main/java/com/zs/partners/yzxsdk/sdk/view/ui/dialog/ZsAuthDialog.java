/*
 * Shows an agreement page in a WebView inside a dialog. The type string passed to Builder.build
 * becomes the "licence" parameter of the SDK_GO_URL request, together with page=agreement. A
 * loading dialog covers each page load from start to finish. The WebView is cleared and destroyed
 * when the dialog stops.
 */
package com.zs.partners.yzxsdk.sdk.view.ui.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zs.sdk.framework.net.Http;
import com.zs.sdk.framework.net.HttpContract;
import com.zs.sdk.framework.ui.dialog.SecurityLoadingDialog;
import com.zs.sdk.framework.ui.dialog.ZsBaseDialog;

public class ZsAuthDialog extends ZsBaseDialog {
    private Builder mBuilder;
    private String mType;
    private WebView webView;


    /**
     * Private, so instances are made only through Builder.build. The builder and its callback are
     * stored alongside the type.
     */
    private ZsAuthDialog(Context context, Builder builder, final String type) {
        super(context);
        this.mBuilder = builder;
        this.mType = type;
    }

    @Override
    protected String getLayoutName() {
        return "zs_dialog_auth";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 关闭按钮
        findViewById("iv_callback").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        initWebview();
    }

    private void initWebview() {
        webView = findViewById("webView");
        WebSettings webSettings = webView.getSettings();
        webSettings.setAppCacheEnabled(false);
        buildWebSetting(webSettings);

        // One loading dialog serves every load in this WebView. onPageStarted shows it and
        // onPageFinished hides it, so a redirect chain shows and hides it repeatedly.
        final SecurityLoadingDialog securityLoadingDialog = new SecurityLoadingDialog(getContext(), "请稍候...");
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                securityLoadingDialog.show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                securityLoadingDialog.dismiss();

            }
        });

        String url;
        // mType must be non-null, because a Java switch on a null String throws
        // NullPointerException. Any value outside the three cases still loads, with that value as
        // licence.
        switch (mType) {
            case "user":// 用户协议
                url = Http.url(HttpContract.SDK_GO_URL).param("page", "agreement").param("licence", mType).buildUrl();
                webView.loadUrl(url);
                break;
            case "privacy":// 隐私政策
                url = Http.url(HttpContract.SDK_GO_URL).param("page", "agreement").param("licence", mType).buildUrl();
                webView.loadUrl(url);
                break;
            case "share":// 个人信息收集清单
                url = Http.url(HttpContract.SDK_GO_URL).param("page", "agreement").param("licence", mType).buildUrl();
                webView.loadUrl(url);
                break;
            default:
                url = Http.url(HttpContract.SDK_GO_URL).param("page", "agreement").param("licence", mType).buildUrl();
                webView.loadUrl(url);
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The WebView is destroyed here, and Dialog.onCreate does not run twice, so a stopped
        // instance should not be shown again. Build a new one instead.
        if (null != webView) {
            webView.clearCache(true);
            webView.removeAllViews();
            webView.destroy();
        }
    }

    /**
     * 回调
     */
    public interface Callback {
        void onResult(boolean isConfirm);
    }

    /**
     * Collects the optional Callback. build takes the context and agreement type and passes this
     * builder to the dialog.
     */
    public static class Builder {
        private Callback mCallback;

        public Builder setCallback(Callback callback) {
            this.mCallback = callback;
            return this;
        }

        public ZsAuthDialog build(Context context,String type) {
            return new ZsAuthDialog(context, this, type);
        }
    }
}
