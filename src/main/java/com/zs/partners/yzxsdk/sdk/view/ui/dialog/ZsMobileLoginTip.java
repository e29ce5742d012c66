/*
 * Polls a login URL once a second with a phone number and code while showing a countdown label,
 * and passes the first successful reply to the caller's callback. newInstance stores the URL,
 * phone, code and callback; onCreate resets the failure budget and starts the loop. handler
 * doubles as the running flag: stopChecking clears it and dismisses the dialog, and replies that
 * arrive afterward are ignored. Polling also stops, showing the server message as a toast, once a
 * failing reply arrives while checkNum is already 0.
 */
package com.zs.partners.yzxsdk.sdk.view.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.zs.sdk.ZsSDK;
import com.zs.sdk.framework.controller.SdkCallback;
import com.zs.sdk.framework.net.BaseDialogResponse;
import com.zs.sdk.framework.net.Http;
import com.zs.sdk.framework.ui.dialog.ZsBaseDialog;
import com.zs.sdk.framework.util.ToastUtil;

import org.json.JSONObject;

/**
 * 轮训登录状态
 */
public class ZsMobileLoginTip extends ZsBaseDialog {

    private SdkCallback mCallback;

    private String mPhone;
    private String mCode;
    private String mUrl;

    private Context mContext;

    private Handler handler;
    private Runnable runnable;
    //剩余请求次数
    private int checkNum = 3;

    ZsMobileLoginTip(Context context) {
        super(context);
    }

    @Override
    protected String getLayoutName() {
        return "zs_simple_dialog_login_tips";
    }

    public static ZsMobileLoginTip newInstance(Context context, String url, String phone, String code, SdkCallback sdkCallback) {
        ZsMobileLoginTip dialog = new ZsMobileLoginTip(context);
        dialog.mUrl = url;
        dialog.mPhone = phone;
        dialog.mCode = code;
        dialog.mContext = context;
        dialog.mCallback = sdkCallback;

        return dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkNum = 3;

        startChecking();
    }

    private void startChecking() {
        // The null check stops a second call from starting a second loop.
        if (handler == null) {
            handler = new Handler();
            runnable = new Runnable() {

                @Override
                public void run() {
                    check();
                    // The runnable re-posts itself, so a request goes out every second without
                    // waiting for the previous reply, and several can be in flight at once.
                    handler.postDelayed(this, 1000);
                }
            };
            check();
            handler.postDelayed(runnable, 1000);
        }
    }

    private void stopChecking() {
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
        }
        handler = null;
        runnable = null;
        dismiss();
    }

    private void check() {
        //应用在后台时不请求
        if (!ZsSDK.getInstance().getIsBackGround()) {
            TextView tvBackGame = findViewById("tv_back_game");
            String msg = "请稍等(" + checkNum + ")";
            tvBackGame.setText(msg);

            Http.url(mUrl).param("phone", mPhone).param("code", mCode).post(new BaseDialogResponse(mContext, "") {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    // A reply that comes after polling stopped belongs to a request already
                    // answered for; it is dropped.
                    if (handler == null) {
                        return;
                    }
                    stopChecking();
                    // Only success reaches the callback; the give-up path only shows a toast.
                    mCallback.onSuccess(jsonObject);
                    checkNum--;
                }

                @Override
                public void onFail(JSONObject jsonObject, String message) {
                    if (handler == null) {
                        return;
                    }
                    //最后一次加载不成功，认定为加载不成功
                    if (checkNum == 0) {
                        stopChecking();

                        ToastUtil.show(mContext, message);
                    }
                    checkNum--;
                }
            });
        }
    }
}
