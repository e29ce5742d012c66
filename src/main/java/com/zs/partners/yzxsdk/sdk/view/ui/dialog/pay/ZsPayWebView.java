/*
 * Hosts the payment page in a WebView dialog and routes its navigation. http links first go
 * through the Alipay PayTask interceptor and are loaded by the WebView only when the interceptor
 * does not claim them. Links with other schemes are handed to an external app through ACTION_VIEW,
 * except hdweb links, which are dropped. The exit icon is hidden while a page loads and shows
 * again two seconds after a page finishes. A back press, or the page calling backGame through the
 * androidPayJSPlug bridge, hands the pay type and parameters to PayPresenter.showTipsDialog and
 * closes this dialog.
 */
package com.zs.partners.yzxsdk.sdk.view.ui.dialog.pay;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.zs.partners.yzxsdk.sdk.presenter.PayPresenter;
import com.zs.sdk.ZsSDK;
import com.zs.sdk.framework.model.ZsPayParam;
import com.zs.sdk.framework.ui.dialog.ZsBaseDialog;
import com.zs.sdk.framework.util.ResourcesUtil;
import com.zs.sdk.framework.util.ToastUtil;

import org.json.JSONObject;

public class ZsPayWebView extends ZsBaseDialog {

    private String mUrl;
    private String mOrderId;
    private String mPayType;
    private ZsPayParam mZSPayParam;
    /**
     * Created lazily and shared by every page load; each finished page starts it again.
     */
    private CountDownTimer countDownTimer;

    public static ZsPayWebView newInstance(Context context, String url, String orderId, String payType, ZsPayParam zsPayParam) {
        ZsPayWebView dialog = new ZsPayWebView(context);
        dialog.mUrl = url;
        dialog.mOrderId = orderId;
        dialog.mPayType = payType;
        dialog.mZSPayParam = zsPayParam;

        return dialog;
    }

    ZsPayWebView(Context context) {
        super(context);
    }

    @Override
    protected String getLayoutName() {
        return "zs_dialog_pay_web";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = findViewById("webView");
        buildWebSetting(webView.getSettings());
        webView.setWebViewClient(webViewClient);
        // Page JavaScript reaches backGame under the name androidPayJSPlug.
        webView.addJavascriptInterface(new JSBridge(), "androidPayJSPlug");
        webView.loadUrl(mUrl);

        findViewById(ResourcesUtil.getViewId(getContext(), "iv_exit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


    }

    private final WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            // Hiding the exit icon while a page loads keeps the dialog from being closed by it
            // mid-load.
            findViewById(ResourcesUtil.getViewId(getContext(), "iv_exit")).setVisibility(View.GONE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            if (countDownTimer == null) {
                countDownTimer = new CountDownTimer(2000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        findViewById(ResourcesUtil.getViewId(getContext(), "iv_exit")).setVisibility(View.VISIBLE);
                    }
                };
            }
            // The 2000 ms countdown ends in onFinish, which shows the exit icon again; onTick does
            // nothing.
            countDownTimer.start();

        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, String url) {
            if (url.startsWith("http") || url.startsWith("https")) {
                PayTask task = new PayTask(ZsSDK.getInstance().getActivity());

                // The second argument and the callback are passed to the Alipay interceptor. When
                // it returns false, the URL is not handled by Alipay and the WebView loads it
                // itself.
                boolean isIntercepted = task.payInterceptorWithUrl(url, true, new H5PayCallback() {
                    @Override
                    public void onPayResult(final H5PayResultModel result) {
                        // Result code "6001" closes the dialog and reports code 13, and the
                        // return-URL handling below still runs afterwards.
                        if (result.getResultCode().equals("6001")) {
                            dismiss();
                            ZsSDK.getInstance().sendResult(13, new JSONObject());

                        }

                        final String url = result.getReturnUrl();
                        if (!TextUtils.isEmpty(url)) {
                            // WebView calls must run on the UI thread, so the return URL is loaded
                            // through runOnUiThread.
                            ZsSDK.getInstance().getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    view.loadUrl(url);
                                }
                            });
                        }
                    }
                });

                if (!isIntercepted) {
                    view.loadUrl(url);
                }
            } else {
                // Returning true with no action means an hdweb link is neither loaded nor opened.
                if (url.startsWith("hdweb")) {
                    // hdweb links are swallowed without handling
                } else {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        // NEW_TASK lets the start succeed even when the dialog's context is not an
                        // Activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getContext().startActivity(intent);
                    } catch (Exception e) {
                        // When no app can open the link, startActivity throws. Only weixin links
                        // then show the install prompt and close the dialog; any other scheme
                        // fails without feedback.
                        if (url.startsWith("weixin")) {
                            ToastUtil.show(getContext(), "请先安装微信");
                            dismiss();
                        }
                    }
                }
            }

            // Always returning true means the WebView never navigates on its own; every load comes
            // from an explicit loadUrl above.
            return true;
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After a back press, the tips dialog takes over checking the order result for this pay
        // type.
        PayPresenter.showTipsDialog(getContext(), mPayType, mZSPayParam);
        dismiss();
    }

    /**
     * JavaScript interface methods are called on a WebView background thread, so backGame moves
     * its work onto the UI thread before touching dialogs.
     */
    private class JSBridge {

        @JavascriptInterface
        public void backGame() {
            ZsSDK.getInstance().getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PayPresenter.showTipsDialog(getContext(), mPayType, mZSPayParam);
                    dismiss();
                }
            });
        }
    }
}
