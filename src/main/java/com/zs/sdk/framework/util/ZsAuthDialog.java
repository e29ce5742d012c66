/*
 * Dialog that shows an agreement page in a WebView. onCreate makes the close button dismiss the
 * dialog and then loads a URL built from the SDK's go address, using the type given to the
 * Builder. While each page loads, a loading dialog is shown and then dismissed when the page
 * finishes. When the dialog stops, the WebView's cache is cleared and the WebView is destroyed.
 */
package com.zs.sdk.framework.util;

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

/**
 * 协议网页弹窗
 */
public class ZsAuthDialog extends ZsBaseDialog {
    private Builder mBuilder;
    private String mType;
    private WebView webView;

    /**
     * The constructor is private, so instances come only from Builder.build.
     */
    private ZsAuthDialog(Context context, Builder builder,String type) {
        super(context);
        this.mBuilder = builder;
        this.mType=type;
    }

    @Override
    protected String getLayoutName() {
        return "zs_dialog_auth";
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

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
        // The loading dialog is captured by the client below. It is shown each time a page starts
        // and dismissed each time a page finishes, including after redirects.
        final SecurityLoadingDialog securityLoadingDialog = new SecurityLoadingDialog(getContext(), "请稍候...");
        webView.setWebViewClient(new WebViewClient() {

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
        // mType must not be null, because a switch on a null String throws NullPointerException.
        // For example, the type "privacy" gives the go URL with page set to agreement and licence
        // set to privacy.
        switch (mType){
            case "privacy":
            case "user":
            case "share":
                url = Http.url(HttpContract.SDK_GO_URL)
                        .param("page", "agreement")
                        .param("licence", mType)
                        .buildUrl();
                break;
            default:
                url = Http.url(HttpContract.SDK_GO_URL)
                        .param("page", "agreement")
                        .param("licence", mType)
                        .buildUrl();
                break;
        }

        webView.loadUrl(url);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // webView is only assigned in initWebview during onCreate, so this check covers a stop
        // that happens before the view was set up. A destroyed WebView must not be used again.
        if (webView != null) {
            webView.clearCache(true);
            webView.removeAllViews();
            webView.destroy();
        }
    }

    public interface Callback {
        void onResult(boolean isOk);
    }

    public static class Builder {
        private Callback mCallback;

        public Builder setCallback(Callback callback) {
            mCallback = callback;
            return this;
        }

        /**
         * The type passed here becomes the licence parameter of the loaded page.
         */
        public ZsAuthDialog build(Context context,String type) {
            return new ZsAuthDialog(context, this, type);
        }
    }
}
