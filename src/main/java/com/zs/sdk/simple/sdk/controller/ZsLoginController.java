/*
 * Sends register and login requests with the password hashed by MD5 in lower-case hex, then turns
 * the server's data object into the SDK's current user. Both paths validate input first; if it
 * fails, they show a toast and return without calling back. A successful response goes to the
 * caller's callback and then to parserLogin. loginSuccess then sets the login flags, stores a
 * ZsUserInfo in ZsSDK, saves the account to the local database and notifies the registered login
 * callback.
 */
package com.zs.sdk.simple.sdk.controller;

import android.content.Context;
import android.text.TextUtils;

import com.zs.sdk.ZsSDK;
import com.zs.sdk.framework.controller.SdkCallback;
import com.zs.sdk.framework.model.ZsUserInfo;
import com.zs.sdk.framework.net.BaseDialogResponse;
import com.zs.sdk.framework.net.Http;
import com.zs.sdk.framework.net.HttpContract;
import com.zs.sdk.framework.sql.DbHelper;
import com.zs.sdk.framework.sql.UserData;
import com.zs.sdk.framework.util.MD5Util;
import com.zs.sdk.framework.util.ToastUtil;
import com.zs.sdk.simple.sdk.ZSS;
import com.zs.sdk.simple.sdk.callback.CallbackManager;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录业务类
 */
public class ZsLoginController {

    /**
     * Both fields must be 6 to 12 characters long: a 5-character name stops at the format toast
     * and no request is sent. On server failure only a toast is shown; the callback's onFail is
     * not called.
     */
    public static void register(final Context context, String username, String password, final  SdkCallback callback) {
        if(TextUtils.isEmpty(username)){ToastUtil.show(context,"请输入用户名");return;}
        if(TextUtils.isEmpty(password)){ToastUtil.show(context,"请输入密码");return;}
        if(username.length()<6 || username.length()>12){ToastUtil.show(context,"用户名格式错误,用户名为6-12个字母或数字");return;}
        if(password.length()<6 || password.length()>12){ToastUtil.show(context,"密码格式错误,密码为6-12个字母或数字");return;}
        Http.url(HttpContract.SDK_REGISTER_URL)
                .param("username",username)
                .param("password",MD5Util.encode(password).toLowerCase())
                .post(new BaseDialogResponse(context,"帐号注册中") {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        // The caller hears of success before parsing, so a dialog may already
                        // close even if parserLogin then throws on a missing data object.
                        callback.onSuccess(jsonObject);
                        parserLogin(context,jsonObject,true);
                    }
                    @Override
                    public void onFail(JSONObject jsonObject, String responseMsg) {
                        ToastUtil.show(context,responseMsg);
                    }
                });
    }



    /**
     * 普通用户直接登录请求数据
     */
    public static void login(final Context context, String username, String password, final  SdkCallback callback) {
        if(TextUtils.isEmpty(username)){ToastUtil.show(context,"请输入用户名");return;}
        if(TextUtils.isEmpty(password)){ToastUtil.show(context,"请输入密码");return;}
        // Only a minimum length is checked here. A short password gets the same message as a wrong
        // one.
        if(username.length()<6){ToastUtil.show(context,"用户名过短，用户名为6-12个字母或数字");return;}
        if(password.length()<6){ToastUtil.show(context,"用户名或是密码错误");return;}
        Http.url(HttpContract.SDK_LOGIN_URL)
                .param("username",username)
                .param("password",MD5Util.encode(password).toLowerCase())
                .post(new BaseDialogResponse(context,"用户登录") {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        callback.onSuccess(jsonObject);
                        try {
                            // Tags the data so loginSuccess passes loginType userLogin to the
                            // login callback; register adds no tag, so its login type reads as an
                            // empty string.
                            jsonObject.optJSONObject("data").put("loginType","userLogin");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        parserLogin(context,jsonObject);
                    }
                    @Override
                    public void onError(IOException e) {
                        // A network error reports onFail with null, so callers must accept a null
                        // argument.
                        callback.onFail(null);
                    }
                    @Override
                    public void onFail(JSONObject jsonObject, String responseMsg) {
                        ToastUtil.show(context,responseMsg);
                        callback.onFail(jsonObject);
                    }

                });
    }



    private static void parserLogin(Context context, JSONObject jsonObject) {
        parserLogin(context, jsonObject, false);
    }

    /**
     * A missing data object throws rather than returning, so no user is stored and no login
     * callback fires.
     */
    private static void parserLogin(Context context, JSONObject jsonObject, boolean isRegister) {
        JSONObject data = jsonObject.optJSONObject("data");
        if (data == null) {
            throw  new NullPointerException("获取登录信息异常");
        }
        loginSuccess(context, data, isRegister, false);
    }

    private static void loginSuccess(Context context, JSONObject data, boolean isRegister, boolean isIdBind) {
        // The flags are set before any field is read, so they are already changed even if a later
        // step fails.
        ZSS.SDK_LOGOUT_FLAG = false;
        ZSS.SDK_LOGIN_FLAG = true;
        String userId = data.optString("user_id");
        String username = data.optString("username");
        String specialUser = data.optString("specialUser");
        // optInt and optString give 0 and an empty string for absent keys, so a partial response
        // still builds a user.
        int userStatus = data.optInt("userStatus");
        String nick_name = data.optString("nick_name");
        String channelId = data.optString("channelId");
        String gameId = data.optString("gameId");
        String phone = data.optString("phone");
        String token = data.optString("token");
        String sdk_token = data.optString("sdk_token");
        int bind_phone = data.optInt("bind_phone");
        String user_type = data.optString("user_type");
        int id_check = data.optInt("id_check");

        final ZsUserInfo zsUserInfo = new ZsUserInfo();
        zsUserInfo.setUserId(userId);
        zsUserInfo.setUserName(username);
        zsUserInfo.setSpecialUser(specialUser);
        zsUserInfo.setUserStatus(userStatus);
        zsUserInfo.setNickName(nick_name);
        zsUserInfo.setChannelId(channelId);
        zsUserInfo.setGameId(gameId);
        zsUserInfo.setPhone(phone);
        zsUserInfo.setToken(token);
        zsUserInfo.setSdkToken(sdk_token);
        zsUserInfo.setBindPhone(bind_phone);
        // user_type is read twice: as an int for ZsUserInfo and as the string for the database
        // record.
        zsUserInfo.setUserType(data.optInt("user_type"));
        zsUserInfo.setIdCheck(id_check);
        ZsSDK.getInstance().setUserInfo(zsUserInfo);
        String loginType = data.optString("loginType");
        // The saved record holds sdk_token, not token, next to the user id, type and name.
        UserData userData = new UserData(userId, sdk_token, user_type, username, "");
        DbHelper.getInstance().save(userData);
        // The listener is optional; with none registered, the login still completes without
        // telling anyone.
        if(CallbackManager.mLoginCallback !=null){
            CallbackManager.mLoginCallback.loginSuccess(zsUserInfo,loginType);
        }
    }
}
