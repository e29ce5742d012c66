/*
 * Shows a payment page in a dialog's WebView and sends the page's navigation and script callbacks
 * back to the payment flow. The static factory stores the URL, order id, pay type and pay
 * parameters. onCreate loads that URL, and the bridge and back handler pass the pay type and
 * parameters on. While a page loads, a loading dialog covers it and the exit icon is hidden; two
 * seconds after each load finishes, the icon comes back. When the page calls backGame, or the back
 * key is pressed, the tips dialog opens through ZsPayController before this dialog closes.
 */
package com.zs.sdk.simple.sdk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zs.sdk.ZsSDK;
import com.zs.sdk.framework.model.ZsPayParam;
import com.zs.sdk.framework.ui.dialog.SecurityLoadingDialog;
import com.zs.sdk.framework.ui.dialog.ZsBaseDialog;
import com.zs.sdk.framework.util.ResourcesUtil;
import com.zs.sdk.framework.util.ToastUtil;
import com.zs.sdk.framework.util.ZsLogUtil;
import com.zs.sdk.simple.sdk.controller.ZsPayController;

/**
 * 支付webview弹窗
 */

public class ZsPayWebView extends ZsBaseDialog {

    private String mOrderId;
    private String mUrl;
    private String mPayType;
    private ZsPayParam mZSPayParam;
    private SecurityLoadingDialog securityLoadingDialog;
    /**
     * The fields are set here rather than in the constructor, so callers must create the dialog
     * through this method for onCreate to have a URL to load.
     */
    public static ZsPayWebView newInstance(Context context, String url, String orderId, String payType, ZsPayParam zsPayParam) {
        ZsPayWebView zsPayWebView = new ZsPayWebView(context);
        zsPayWebView.mUrl = url;
        zsPayWebView.mOrderId = orderId;
        zsPayWebView.mPayType = payType;
        zsPayWebView.mZSPayParam = zsPayParam;
        return zsPayWebView;
    }

    @Override
    protected String getLayoutName() {
        return "zs_dialog_pay_web";
    }

    ZsPayWebView(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = findViewById("webView");
        buildWebSetting(webView.getSettings());
        webView.setWebViewClient(webViewClient);
        // Pages reach the bridge as the window object androidPayJSPlug; only methods marked
        // JavascriptInterface can be called from script.
        webView.addJavascriptInterface(new JSBridge(), "androidPayJSPlug");
        webView.loadUrl(mUrl);
        // Shared by the client callbacks below, which show it on every page start and dismiss it
        // on every page finish.
        securityLoadingDialog = new SecurityLoadingDialog(getContext(),"请稍候...");

        findViewById(ResourcesUtil.getViewId(getContext(), "iv_exit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * Created on the first finished page and restarted on later ones, so each finish restarts the
     * two-second wait.
     */
    private CountDownTimer countDownTimer ;
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            securityLoadingDialog.show();
            findViewById(ResourcesUtil.getViewId(getContext(), "iv_exit")).setVisibility(View.GONE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            securityLoadingDialog.dismiss();
            if(countDownTimer==null){
                // Runs 2000 ms with 1000 ms ticks and only onFinish acts: a page that finishes at
                // time t shows the exit icon again at about t plus 2 s.
                countDownTimer = new CountDownTimer(2*1000,1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }
                    @Override
                    public void onFinish() {
                        findViewById(ResourcesUtil.getViewId(getContext(), "iv_exit")).setVisibility(View.VISIBLE);
                    }
                };
            }
            countDownTimer.start();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            ZsLogUtil.v("支付webview，打开网页: " + url);
            // Web URLs load inside the WebView itself; URLs starting with zsweb are swallowed and
            // nothing loads.
            if (url.startsWith("http") || url.startsWith("https")) {
                return super.shouldOverrideUrlLoading(view, url);
            } else if (url.startsWith("zsweb")) {
                return true;
            }
            try {
                // Other schemes go to the system as a browsable VIEW intent. Clearing the
                // component and selector leaves the target chosen by the URL alone, and NEW_TASK
                // lets the intent start from a context that may not be an activity.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            } catch (Exception e) {
                if (url.startsWith("weixin")) {
                    ToastUtil.show(getContext(), "请先安装微信");
                    ZsLogUtil.e("支付失败：微信未安装");
                    dismiss();
                }
            }
            return true;
        }
    };
    
    private class JSBridge {
        @JavascriptInterface
        public void backGame() {
            // Bridge calls arrive on a WebView thread, so the dialog work is posted to the SDK
            // activity's UI thread.
            ZsSDK.getInstance().getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ZsPayController.showTipsDialog(getContext(), mPayType, mZSPayParam);
                    dismiss();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Same order as backGame: the tips dialog opens first, then this dialog closes.
        ZsPayController.showTipsDialog(getContext(), mPayType, mZSPayParam);
        dismiss();
    }
}
