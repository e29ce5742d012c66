/*
 * Builds signed requests to the SDK server and sends them, or returns their full address. A caller
 * starts with url(), adds parameters with param(), then calls buildUrl, post or get. Each of those
 * three first runs makePublicParams. It writes the shared config, device, session and version
 * fields into the same sorted map, then adds an MD5 "sign" over that map. Entries with null values
 * are left out of both the signature and the request. The common fields are written after the
 * caller's parameters, so they replace any caller value stored under the same key.
 */
package com.zs.sdk.framework.net;

import android.os.Build;

import com.zs.sdk.ZsSDK;
import com.zs.sdk.framework.Http.request.JSONObjectRequest;
import com.zs.sdk.framework.Http.request.Request;
import com.zs.sdk.framework.Http.response.HttpResponse;
import com.zs.sdk.framework.config.ZsSDKConfig;
import com.zs.sdk.framework.util.DeviceUtil;
import com.zs.sdk.framework.util.MD5Util;
import com.zs.sdk.framework.util.NetWorkUtil;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class Http {

    private String mUrl;

    /**
     * A TreeMap keeps keys in ascending order. The signature string and the order of the request
     * parameters both follow that key order.
     */
    private Map<String, String> paramMap = new TreeMap<>();

    private Http(String url) {
        this.mUrl = url;
    }

    /**
     * 根据地址创建请求
     */
    public static Http url(String url) {
        return new Http(url);
    }

    /**
     * Http添加参数
     */
    public Http param(String key, String value) {
        paramMap.put(key, value);
        return this;
    }


    /**
     * Http添加参数
     */
    public Http param(Map<String, String> params) {
        // A null map is ignored. Keys that are already present are overwritten by the new values.
        if (params != null)
            this.paramMap.putAll(params);
        return this;
    }

    /**
     * 根据url和参数,生成最后的url内容
     */
    public String buildUrl() {
        // Common fields and the signature must be in the map before the query is built, or the
        // address would carry no "sign".
        makePublicParams();

        // Request.buildUrl puts the query together, as for a GET request.
        JSONObjectRequest request = new JSONObjectRequest(mUrl);
        for(String key : paramMap.keySet()) {
            String value = paramMap.get(key);
            if (value != null) {
                request.param(key, value);
            }
        }

        return request.buildUrl();
    }

    /**
     * 执行post请求
     */
    public void post(HttpResponse.Listener<JSONObject> response) {
        // Each send refreshes the common fields, including "time", so the signature matches the
        // moment of sending.
        makePublicParams();

        JSONObjectRequest request = new JSONObjectRequest(mUrl, Request.Method.POST);
        for(String key : paramMap.keySet()) {
            String value = paramMap.get(key);
            if (value != null) {
                request.param(key, value);
            }
        }
        // The listener, typically a BaseJsonResponse, receives the start, response, error and
        // finish callbacks for this one request.
        request.response(response).execute();
    }

    /**
     * 执行get请求
     */
    public void get(HttpResponse.Listener<JSONObject> response) {
        makePublicParams();
        JSONObjectRequest request = new JSONObjectRequest(mUrl);
        for(String key : paramMap.keySet()) {
            String value = paramMap.get(key);
            if (value != null) {
                request.param(key, value);
            }
        }
        request.response(response).execute();
    }

    /**
     * 添加公用参数
     */
    private void makePublicParams() {
        // These four config values are written unchecked. If one of them is null, it is dropped
        // from the request and the signature alike.
        paramMap.put("game_id", ZsSDKConfig.readSdkConfig("HD_GAME_ID"));
        paramMap.put("game_pkg", ZsSDKConfig.readSdkConfig("HD_GAME_PKG"));
        paramMap.put("partner_id", ZsSDKConfig.readSdkConfig("HD_PARTNER_ID"));
        paramMap.put("ad_code", ZsSDKConfig.readSdkConfig("HD_CHANNEL_ID"));

        paramMap.put("uuid", DeviceUtil.getImei());
        paramMap.put("onekey", DeviceUtil.getOneDeviceId());
        paramMap.put("oaid", DeviceUtil.getOaid());
        paramMap.put("is_emulator", DeviceUtil.isEmulator() ? "1" : "0");

        paramMap.put("sess_id", ZsSDK.getInstance().getSessionId());

        paramMap.put("dname", DeviceUtil.getDeviceName());
        paramMap.put("net_type", NetWorkUtil.getNetWork(ZsSDK.getInstance().getApplication()));
        paramMap.put("os_ver", Build.VERSION.RELEASE);
        paramMap.put("sdk_ver", "1.0.0");
        paramMap.put("game_ver", DeviceUtil.getVersionName());
        paramMap.put("ver_code", DeviceUtil.getVersionCode());
        paramMap.put("device", "1");

        // Milliseconds since the epoch, as a decimal string.
        paramMap.put("time", System.currentTimeMillis()+"");

        // 添加签名放到最后
        paramMap.put("sign", createSign());
    }

    /**
     * 生成签名
     */
    private String createSign() {
        // Joins every non-null entry as key=value& in key order, drops the last "&", appends
        // ZsSDKConfig.KEY and returns the lowercase MD5 hex. For example, {a=1, b=2} signs
        // "a=1&b=2" followed by the key. The builder is never empty here, because makePublicParams
        // always puts non-null values such as "device" and "time" first.
        StringBuilder builder = new StringBuilder();
        for(Map.Entry<String, String> entry : paramMap.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (value != null) {
                builder.append(key).append("=").append(value).append("&");
            }
        }

        // Trimming the last character removes the trailing "&" left by the loop.
        String base = builder.substring(0, builder.length() - 1) + ZsSDKConfig.KEY;
        return MD5Util.md5(base).toLowerCase();
    }

}
