/*
 * Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (billing) — not the real library.
 * It never completes a payment:
 * - a URL is taken as an Alipay pay URL when its host or its path contains "alipay"
 *   (case-insensitive), e.g. https://mclient.alipay.com/cashier/mobilepay.htm;
 * - for such a URL it returns true (taken) and answers the callback, on the main thread, with
 *   the user-cancelled result "6001" and an empty return URL;
 * - for any other URL it returns false and calls nothing back, so the page loads it itself.
 * The answered code is the static field resultCode; only test code may change it.
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.util.H5PayResultModel;

public class PayTask {

    /**
     * 用户取消（未支付）
     */
    public static final String RESULT_CANCELED = "6001";

    /**
     * The result code answered for an Alipay pay URL. Unpaid ("6001") by default; nothing under
     * stubs/ sets it to anything else.
     */
    public static volatile String resultCode = RESULT_CANCELED;

    /**
     * The activity is not used by the stand-in.
     */
    public PayTask(Activity activity) {
    }

    /**
     * isShowPayLoading is ignored: the stand-in shows nothing.
     */
    public boolean payInterceptorWithUrl(String url, boolean isShowPayLoading, final H5PayCallback callback) {
        if (!isAlipayUrl(url)) {
            return false;
        }
        final H5PayResultModel result = new H5PayResultModel(resultCode, "");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onPayResult(result);
                }
            }
        });
        return true;
    }

    private static boolean isAlipayUrl(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        String path = uri.getPath();
        return (host != null && host.toLowerCase().contains("alipay"))
                || (path != null && path.toLowerCase().contains("alipay"));
    }
}
