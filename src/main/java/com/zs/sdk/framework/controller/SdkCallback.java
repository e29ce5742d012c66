/*
 * Callback pair that reports success or failure, each with a JSON payload.
 */
package com.zs.sdk.framework.controller;

import org.json.JSONObject;

/**
 * 请求或弹窗的结果回调
 */
public interface SdkCallback {

    void onSuccess(JSONObject json);

    /**
     * 网络异常时json为null
     */
    void onFail(JSONObject json);
}
