/*
 * Runs SDK startup and channel login against the backend. init first posts an event and then sends
 * an install flag. A reply with data makes it store the server config, set partner-out mode and
 * start the statistics, push and channel plugins, and then mark init as done. Failures mark init
 * false and report result code 2. partnerLogin posts the channel login params and hands the reply
 * to the caller's callback. It then parses the data into a ZsUserInfo held by ZsSDK and, unless
 * partner-out mode is 1, saves a local account record.
 */
package com.zs.sdk.framework.controller;

import android.app.Application;
import android.content.Context;

import com.zs.sdk.ZsSDK;
import com.zs.sdk.framework.config.ZsSDKConfig;
import com.zs.sdk.framework.model.ZsUserInfo;
import com.zs.sdk.framework.net.BaseJsonResponse;
import com.zs.sdk.framework.net.Http;
import com.zs.sdk.framework.net.HttpContract;
import com.zs.sdk.framework.proxy.plugin.PluginProxyImpl;
import com.zs.sdk.framework.proxy.push.PushImpl;
import com.zs.sdk.framework.proxy.statistics.StatisticsImpl;
import com.zs.sdk.framework.sql.DbHelper;
import com.zs.sdk.framework.sql.UserData;
import com.zs.sdk.framework.util.SharedPreferencesUtil;

import java.io.IOException;
import java.util.Map;

import org.json.JSONObject;

public class SdkController {

    public static void init(Application application, final Context context) {
        // The init-call event goes out before the init request, with no role or extras.
        EventController.postEvent("cp_call_init", null, null);
        // "zs_install" defaults to "1" when never written, so the first run reports install=1; it
        // becomes "0" only after a successful reply with data, so every failed init keeps
        // reporting "1".
        String install = SharedPreferencesUtil.getString(context, "zs_install", "1");
        Http.url(HttpContract.SDK_INIT_URL).param("install", install).post(new BaseJsonResponse() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                JSONObject data = jsonObject.optJSONObject("data");
                // A success reply without a data object is handled as a failure: init status
                // false, result code 2 and a failure event.
                if (data == null) {
                    onFail(jsonObject, "获取不到data");
                    return;
                }

                SharedPreferencesUtil.putValue(context, "zs_install", "0");

                // Missing config keys are stored as "" because optString returns an empty string
                // for absent values.
                ZsSDKConfig.saveSdkConfig("show_privacy", data.optString("show_privacy"));
                ZsSDKConfig.saveSdkConfig("show_float_win", data.optString("show_float_win"));
                ZsSDKConfig.saveSdkConfig("service_qq", data.optString("service_qq"));
                ZsSDKConfig.saveSdkConfig("service_kf", data.optString("service_kf"));
                ZsSDKConfig.saveSdkConfig("service_gzh", data.optString("service_gzh"));
                ZsSDKConfig.saveSdkConfig("service_phone", data.optString("service_phone"));
                ZsSDKConfig.saveSdkConfig("service_time", data.optString("service_time"));
                ZsSDKConfig.saveSdkConfig("game_group_name", data.optString("game_group_name"));
                // The H5 URLs are stored under upper-case keys that differ from the JSON keys, so
                // readers must use the stored names.
                ZsSDKConfig.saveSdkConfig("H5_TEST_URL", data.optString("h5_test_url"));
                ZsSDKConfig.saveSdkConfig("H5_URL", data.optString("h5_url"));

                // A missing partner_out reads as 0. A value of 1 swaps the plugin before the
                // channel SDK is set up, and the value is kept both in memory and in preferences
                // as a string.
                int partnerOut = data.optInt("partner_out");
                if (partnerOut == 1) {
                    PluginProxyImpl.getInstance().replacePlugin();
                }
                ZsSDK.getInstance().setPartnerOut(partnerOut);
                SharedPreferencesUtil.putValue(context, "partner_out", String.valueOf(partnerOut));
                StatisticsImpl.getInstance().initChannel(context, data);
                PushImpl.getInstance().initChannel(context, data);
                // Statistics and push get the full data first, and init is marked done before
                // initChannelSDK runs.
                ZsSDK.getInstance().setInitStatus(true);
                PluginProxyImpl.getInstance().initChannelSDK();
            }

            @Override
            public void onFail(JSONObject jsonObject, String message) {
                // Failure handling is shared by the missing-data and network-error paths: result
                // code 2 is sent with an empty JSON object, followed by a failure event.
                ZsSDK.getInstance().setInitStatus(false);
                ZsSDK.getInstance().sendResult(2, new JSONObject());
                EventController.postEvent("callback_cp_init_failure", null, null);
            }

            @Override
            public void onError(IOException e) {
                super.onError(e);
                // Network errors are routed through onFail with null arguments, so onFail must not
                // dereference either parameter.
                onFail(null, null);
            }
        });
    }


    /**
     * 渠道登录
     *
     * @param sdkParam
     * @param callback
     */
    public static void partnerLogin(Map<String, String> sdkParam, final SdkCallback callback) {
        Http.url(HttpContract.SDK_PARTNER_LOGIN_URL).param(sdkParam).post(new BaseJsonResponse() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // A reply without data goes to onFail only; the callback's onSuccess runs once data
                // is there.
                JSONObject data = jsonObject.optJSONObject("data");
                if (data == null) {
                    onFail(jsonObject, "获取不到data");
                    return;
                }
                // The caller's onSuccess gets the whole reply before parserLogin stores the new
                // user, so during that callback ZsSDK still holds the previous user info.
                callback.onSuccess(jsonObject);
                parserLogin(data);
            }

            @Override
            public void onFail(JSONObject jsonObject, String message) {
                callback.onFail(jsonObject);
                // Result code 4 and the failure event run for server-reported failures and for
                // replies missing data, but not for network errors.
                ZsSDK.getInstance().sendResult(4, null);//登录失败回调
                EventController.postEvent("callback_cp_login_failure", null, null);
            }

            @Override
            public void onError(IOException e) {
                // Network errors only notify the callback with an empty JSON object, skipping the
                // code 4 result and the failure event.
                callback.onFail(new JSONObject());
            }
        });
    }

    /**
     * Missing string fields become "". A missing or non-numeric bind_phone, user_type or id_check
     * reads as 0.
     */
    private static void parserLogin(JSONObject json) {
        String userId = json.optString("user_id");
        String userName = json.optString("username");
        String specialUser = json.optString("specialUser");
        int userStatus = json.optInt("userStatus");
        String nickName = json.optString("nick_name");
        String channelId = json.optString("channelId");
        String gameId = json.optString("gameId");
        String phone = json.optString("phone");
        String token = json.optString("token");
        String sdkToken = json.optString("sdk_token");
        int bindPhone = json.optInt("bind_phone");
        String userType = json.optString("user_type");
        int idCheck = json.optInt("id_check");

        // 登录成功后本地要存储用户登录信息
        ZsUserInfo userInfo = new ZsUserInfo();//user_id（登录ID）,username（登录username）;
        userInfo.setUserId(userId);
        userInfo.setUserName(userName);
        userInfo.setSpecialUser(specialUser);
        userInfo.setUserStatus(userStatus);
        userInfo.setNickName(nickName);
        userInfo.setChannelId(channelId);
        userInfo.setGameId(gameId);
        userInfo.setPhone(phone);
        userInfo.setToken(token);
        userInfo.setSdkToken(sdkToken);
        userInfo.setBindPhone(bindPhone);
        // user_type is read again as an int for ZsUserInfo; the string form read above goes only
        // to UserData.
        userInfo.setUserType(json.optInt("user_type"));
        userInfo.setIdCheck(idCheck);
        // The user is stored on ZsSDK before the success notice, so login listeners can already
        // read the new user.
        ZsSDK.getInstance().setUserInfo(userInfo);
        ZsSDK.getInstance().sendLoginSuccess();


        // The local account record is saved only when partner-out mode is not 1, with the last
        // UserData field left empty.
        if (ZsSDK.getInstance().getPartnerOut() != 1) {
            UserData userData = new UserData(userId, sdkToken, userType, userName, "");
            DbHelper.getInstance().save(userData);
        }

    }

}
