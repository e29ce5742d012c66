/*
 * Builds analytics uploads and posts them through the chained Http builder, sending general events
 * to the event endpoint and typed log records to the log endpoint. postPayEvent packs its order
 * fields into extras and calls the three-argument postEvent, which fills in an empty msg and calls
 * the full postEvent. The full postEvent attaches the current user, extras and role only when each
 * is present. postSdkEvent instead needs a logged-in user. Each response callback only writes a
 * log line, so callers never learn the outcome.
 */
package com.zs.sdk.framework.controller;

import com.zs.sdk.ZsSDK;
import com.zs.sdk.framework.model.ZsRoleParam;
import com.zs.sdk.framework.model.ZsUserInfo;
import com.zs.sdk.framework.net.BaseJsonResponse;
import com.zs.sdk.framework.net.Http;
import com.zs.sdk.framework.net.HttpContract;
import com.zs.sdk.framework.util.ZsLogUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * <p>Description: 事件上报控制层 包含生命周期事件上报和sdk事件上报<p/>
 */

public class EventController {
    /**
     * 上报支付事件
     *
     * @param event        事件
     * @param roleParam    角色参数
     * @param orderNum     订单号
     * @param payChannelId 支付渠道
     */
    public static void postPayEvent(String event, ZsRoleParam roleParam, String orderNum, String payChannelId) {
        // Pay events send the order number and pay channel as the generic ext1/ext2 fields, so the
        // shared event path needs no pay-specific parameters.
        Map<String, String> sdkParam = new HashMap<>();
        sdkParam.put("ext1", orderNum);
        sdkParam.put("ext2", payChannelId);
        postEvent(event, roleParam, sdkParam);
    }

    /**
     * 上报事件
     *
     * @param event
     * @param roleParam
     */
    public static void postEvent(String event, ZsRoleParam roleParam, Map<String, String> sdkParam) {
        // Delegates with an empty msg, so every event sent this way still carries a msg parameter.
        postEvent(event, "", roleParam, sdkParam);
    }

    /**
     * 上报事件
     *
     * @param event
     * @param roleParam
     * @param msg
     */
    public static void postEvent(final String event, String msg, ZsRoleParam roleParam, Map<String, String> sdkParam) {
        // User info is read at send time; before login it is null and the user fields are left
        // out, whereas postSdkEvent refuses to send at all.
        ZsUserInfo zsUserInfo = ZsSDK.getInstance().getUserInfo();
        Http http = Http.url(HttpContract.SDK_EVENT_URL).param("type", "event");
        if (zsUserInfo != null) {
            http.param("user_id", zsUserInfo.getUserId()).param("user_name", zsUserInfo.getUserName());
        }
        // Caller extras are added before the role, msg and event fields; a null map means no
        // extras.
        if (sdkParam != null) {
            http.param(sdkParam);
        }
        if (roleParam != null) {
            http.param("role_id", roleParam.getRoleId())
                    .param("role_lev", roleParam.getRoleLevel() + "")
                    .param("role_name", roleParam.getRoleName())
                    .param("server_id", roleParam.getServerId())
                    .param("server_name", roleParam.getServerName());
        }
        // msg and event are added last, and the request is posted without any retry here.
        http.param("msg", msg).param("event", event)
                .post(new BaseJsonResponse() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        ZsLogUtil.v("EVENT:" + event + "数据上报成功");
                    }

                    @Override
                    public void onFail(JSONObject jsonObject, String message) {
                        ZsLogUtil.e("EVENT:" + event + "数据上报失败：" + message);
                    }

                    @Override
                    public void onError(IOException e) {
                        ZsLogUtil.e("EVENT:" + event + "数据上报异常：" + e.toString());
                    }
                });
    }

    /**
     * 上报sdk事件
     *
     * @param type
     * @param roleParam
     */
    public static void postSdkEvent(final String type, ZsRoleParam roleParam) {
        ZsUserInfo zsUserInfo = ZsSDK.getInstance().getUserInfo();
        // Unlike postEvent, a log upload without a logged-in user is dropped with an error log
        // instead of being sent without user fields.
        if (zsUserInfo == null) {
            ZsLogUtil.e(type + "日志数据上报失败：用户尚未登录！");
            return;
        }

        // roleParam must be non-null here, since its getters are called without a check; the role
        // level is sent as its decimal string.
        Http.url(HttpContract.SDK_LOG_URL)
                .param("type", type)
                .param("user_id", zsUserInfo.getUserId())
                .param("user_name", zsUserInfo.getUserName())


                .param("role_id", roleParam.getRoleId())
                .param("role_lev", String.valueOf(roleParam.getRoleLevel()))
                .param("role_name", roleParam.getRoleName())
                .param("server_id", roleParam.getServerId())
                .param("server_name", roleParam.getServerName())

                .post(new BaseJsonResponse() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        ZsLogUtil.v(type + "日志数据上报成功");
                    }

                    @Override
                    public void onFail(JSONObject jsonObject, String message) {
                        ZsLogUtil.e(type + "日志数据上报失败：" + message);
                    }

                    @Override
                    public void onError(IOException e) {
                        ZsLogUtil.e(type + "日志数据上报异常：" + e.toString());
                    }
                });
    }
}
