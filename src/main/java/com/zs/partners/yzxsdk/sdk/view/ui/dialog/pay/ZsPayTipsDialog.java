/*
 * Polls about once a second, through PayPresenter.checkOrderId, to learn whether the order for the
 * given pay type has been paid. A Handler reposts a runnable that calls check, which updates a
 * countdown label and sends one request. A successful reply reports the payment to the SDK. A
 * failed reply either counts down checkNum or, once it has reached 0, reports code 11. Both
 * outcomes end through stopChecking, which removes the runnable, nulls handler and runnable, and
 * dismisses. A null handler is the signal that replies arriving later test to drop themselves.
 */
package com.zs.partners.yzxsdk.sdk.view.ui.dialog.pay;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.zs.partners.yzxsdk.sdk.presenter.PayPresenter;
import com.zs.sdk.ZsSDK;
import com.zs.sdk.framework.controller.SdkCallback;
import com.zs.sdk.framework.model.ZsPayParam;
import com.zs.sdk.framework.ui.dialog.ZsBaseDialog;
import com.zs.sdk.framework.util.ToastUtil;

import org.json.JSONObject;

public class ZsPayTipsDialog extends ZsBaseDialog {

    private String mPayType;
    private ZsPayParam mZsPayParam;
    /**
     * Failures tolerated before giving up. Starting at 3, failed replies take it to 2, 1 and then
     * 0, and the fourth failed reply reports code 11 and stops.
     */
    private int checkNum = 3;
    private Handler handler;
    private Runnable runnable;

    private ZsPayTipsDialog(Context context) {
        super(context);
    }

    public static ZsPayTipsDialog newInstance(Context context, String payType, ZsPayParam zsPayParam) {
        ZsPayTipsDialog dialog = new ZsPayTipsDialog(context);
        dialog.mPayType = payType;
        dialog.mZsPayParam = zsPayParam;

        return dialog;
    }

    @Override
    protected String getLayoutName() {
        return "zs_dialog_pay_tips";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reset on every creation, so a shown-again dialog gets the full number of attempts.
        checkNum = 3;

        startChecking();
    }

    private void startChecking() {
        // The null check keeps a second call from starting a parallel loop. Only stopChecking
        // clears handler, which allows a later restart.
        if (handler == null) {
            handler = new Handler();
            runnable = new Runnable() {
                @Override
                public void run() {
                    check();
                    // The runnable reposts itself without waiting for the previous reply, so
                    // requests can overlap.
                    handler.postDelayed(this, 1000);
                }
            };
            //开始执行
            handler.postDelayed(runnable, 1000);
        }
    }

    private void stopChecking() {
        if (handler != null && runnable != null){
            handler.removeCallbacks(runnable);
        }

        // Clearing handler is what makes replies that are still in flight return early.
        handler = null;
        runnable = null;
        dismiss();
    }


    private void check() {
        // While the app is in the background, the check is skipped but the runnable keeps
        // reposting, so polling pauses without using up attempts.
        if (ZsSDK.getInstance().getIsBackGround())
            return;

        TextView tvBackGame = findViewById("tv_back_game");
        tvBackGame.setText("请稍等" + "(" + checkNum + ")");

        PayPresenter.checkOrderId(getContext(), mPayType, mZsPayParam, new SdkCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                // Requests overlap, so a reply can come after polling stopped; it is dropped.
                if (handler == null) {
                    return;
                }
                ZsSDK.getInstance().sendPaySuccess(mZsPayParam);
                stopChecking();
                ToastUtil.show(getContext(), "支付成功");

                checkNum--;
            }

            @Override
            public void onFail(JSONObject result) {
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
