package com.zs.sdk.framework.net;

import com.zs.sdk.ZsSDK;
import com.zs.sdk.framework.Http.response.HttpResponse;
import com.zs.sdk.framework.util.ToastUtil;
import com.zs.sdk.framework.util.ZsLogUtil;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Http请求响应
 */
public abstract class BaseJsonResponse implements HttpResponse.Listener<JSONObject> {

    @Override
    public void onStart() {
    }

    @Override
    public void onResponse(JSONObject response) {
        ZsLogUtil.v("HTTP请求返回：" + response.toString());

        // Only a numeric "state" of exactly 1 counts as success. A missing or non-numeric "state"
        // reads as 0 and goes to onFail with whatever "message" holds.
        if (response.optInt("state") == 1) {
            onSuccess(response);
        } else {
            onFail(response, response.optString("message"));
        }
    }

    public abstract void onFail(JSONObject response, String msg);

    public abstract void onSuccess(JSONObject response);

    /**
     * Transport failures never reach onFail or onSuccess; the user only sees a toast.
     */
    @Override
    public void onError(IOException e) {
        ToastUtil.show(ZsSDK.getInstance().getActivity(), "网络异常，请稍后重试");
    }

    @Override
    public void onFinish() {
    }
}
