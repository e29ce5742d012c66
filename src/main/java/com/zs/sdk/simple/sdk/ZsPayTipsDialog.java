/*
 * Dialog that polls a payment order's status once a second while the app is in the foreground.
 * newInstance stores the pay type and parameters, and onCreate resets the counter and starts
 * polling. Each check calls ZsPayController.checkOrderId. A success reports payment to ZsSDK and
 * closes the dialog; failures count down until one arrives at zero, which sends result 11 and
 * closes it. The handler field doubles as the "still polling" marker for replies that come back
 * late.
 */
package com.zs.sdk.simple.sdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.zs.sdk.ZsSDK;
import com.zs.sdk.framework.controller.SdkCallback;
import com.zs.sdk.framework.model.ZsPayParam;
import com.zs.sdk.framework.ui.dialog.ZsBaseDialog;
import com.zs.sdk.framework.util.ToastUtil;
import com.zs.sdk.simple.sdk.controller.ZsPayController;

import org.json.JSONObject;

public class ZsPayTipsDialog extends ZsBaseDialog {
    /**
     * Shown in the waiting text and lowered on each failed reply; polling gives up at zero.
     */
    private int checkNum = 3;
    private String mPayType;
    private ZsPayParam mZsPayParam;
    private Handler handler;
    private Runnable runnable;

    /**
     * Private so instances come from newInstance, which sets the type and parameters the checks
     * need.
     */
    private ZsPayTipsDialog(Context context) {
        super(context);
    }

    public static ZsPayTipsDialog newInstance(Context context, String payType, ZsPayParam zsPayParam) {
        ZsPayTipsDialog zsPayTipsDialog = new ZsPayTipsDialog(context);
        zsPayTipsDialog.mPayType = payType;
        zsPayTipsDialog.mZsPayParam = zsPayParam;
        return zsPayTipsDialog;
    }

    @Override
    protected String getLayoutName() {
        return "zs_simple_dialog_pay_tips";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset here so a dialog created again starts a fresh countdown.
        checkNum = 3;
        startChecking();
    }

    /**
     * The null check stops a second loop from starting; the first check runs at once and the
     * runnable then reposts itself every 1000 ms.
     */
    private void startChecking() {
        if (handler == null) {
            handler = new Handler();
            runnable = new Runnable() {
                @Override
                public void run() {
                    check();
                    handler.postDelayed(this, 1000);
                }
            };
            check();
            handler.postDelayed(runnable, 1000);
        }
    }

    /**
     * Removes the pending repost and nulls the handler so replies already in flight are dropped,
     * then closes the dialog.
     */
    private void stopChecking() {
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
        }
        handler = null;
        runnable = null;
        this.dismiss();
    }


    /**
     * While the app is in the background a tick sends no request and leaves the countdown
     * unchanged, so polling goes on until the app returns.
     */
    private void check() {
        //前后台的判断
        if (!ZsSDK.getInstance().getIsBackGround()) {
            TextView tvBackGame = findViewById("tv_back_game");
            // E.g. "(3)" on the first check, lowered as failures arrive.
            String msg = "请稍等(" + checkNum + ")";
            tvBackGame.setText(msg);
            ZsPayController.checkOrderId(getContext(), mPayType, mZsPayParam, new SdkCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    // A reply that arrives after polling stopped is ignored.
                    if (handler == null) {
                        return;
                    }
                    ZsSDK.getInstance().sendPaySuccess(mZsPayParam);
                    stopChecking();
                    ToastUtil.show(getContext(), "支付成功");
                    checkNum--;
                }

                @Override
                public void onFail(JSONObject jsonObject) {
                    // Failures count 3, 2, 1, 0. The fifth failure in the foreground ends polling
                    // and reports a result; a reply that arrives after polling stopped is ignored.
                    if (handler == null) {
                        return;
                    }
                    if (checkNum == 0) {
                        ZsSDK.getInstance().sendResult(11, new JSONObject());
                        stopChecking();
                        ToastUtil.show(getContext(), "支付未完成");
                    } else {
                        checkNum--;
                    }
                }
            });
        }
    }
}
