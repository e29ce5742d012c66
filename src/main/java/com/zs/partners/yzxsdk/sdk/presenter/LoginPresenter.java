/*
 * Runs the SDK's login and registration flows as static methods. Each public method checks its
 * input, reports problems through SdkCallback.onFail with a JSON object holding a message, then
 * posts to an HttpContract endpoint through a BaseDialogResponse. Login replies get a loginType
 * tag on their data object and go to parserLogin. parserLogin uses id_check and open_id_check to
 * decide whether a real-name binding dialog runs before loginSuccess. loginSuccess sets the ZS
 * login flags and, unless a curfew block stops it, stores the user in ZsSDK, the database and
 * shared preferences, then notifies CallbackManager.mLoginCallback.
 */
package com.zs.partners.yzxsdk.sdk.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.zs.partners.yzxsdk.sdk.ZS;
import com.zs.partners.yzxsdk.sdk.alarm.AlarmService;
import com.zs.partners.yzxsdk.sdk.callback.CallbackManager;
import com.zs.partners.yzxsdk.sdk.utils.common.ZsSDKStack;
import com.zs.partners.yzxsdk.sdk.view.ui.dialog.ZsLoginBindIdDialog;
import com.zs.partners.yzxsdk.sdk.view.ui.dialog.ZsLoginCheckBindIdDialog;
import com.zs.partners.yzxsdk.sdk.view.ui.dialog.ZsSavePwdImgDialog;
import com.zs.partners.yzxsdk.sdk.view.ui.dialog.ZsTimeOutDialog;
import com.zs.sdk.ZsSDK;
import com.zs.sdk.framework.config.ZsSDKConfig;
import com.zs.sdk.framework.controller.SdkCallback;
import com.zs.sdk.framework.model.ZsUserInfo;
import com.zs.sdk.framework.net.BaseDialogResponse;
import com.zs.sdk.framework.net.Http;
import com.zs.sdk.framework.net.HttpContract;
import com.zs.sdk.framework.proxy.statistics.StatisticsImpl;
import com.zs.sdk.framework.sql.DbHelper;
import com.zs.sdk.framework.sql.UserData;
import com.zs.sdk.framework.util.DeviceUtil;
import com.zs.sdk.framework.util.MD5Util;
import com.zs.sdk.framework.util.SharedPreferencesUtil;
import com.zs.sdk.framework.util.ToastUtil;
import com.zs.sdk.framework.util.ZsLogUtil;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no fields of its own; the state it changes lives in the ZS flags, ZsSDK, DbHelper,
 * SharedPreferences and CallbackManager.
 */
public class LoginPresenter {

    /**
     * Requires a username and password of 6 to 12 characters each. On success the caller's
     * callback fires first, then ZsSavePwdImgDialog is shown, and only that dialog's onSuccess
     * leads on to parserLogin with isRegister true.
     */
    public static void register(final Context context, String username, String password, final SdkCallback callback) {
        JSONObject errorObject;
        // The checks run in order and return at the first failure, so an empty username is
        // reported even when the password is also empty.
        if (TextUtils.isEmpty(username)) {
            String error = "{\"message\":\"请输入用户名\"}";
            try {
                errorObject = new JSONObject(error);
                callback.onFail(errorObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }

        if (TextUtils.isEmpty(password)) {
            String error = "{\"message\":\"请输入密码\"}";
            try {
                errorObject = new JSONObject(error);
                callback.onFail(errorObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }

        // Only the length is checked, not which characters are used. For example, "abc12" has
        // length 5 and is rejected, while "abcdef" has length 6 and passes.
        if(username.length()<6 || username.length()>12){
            String error = "{\"message\":\"用户名格式错误,用户名为6-12个字母或数字\"}";
            try {
                errorObject = new JSONObject(error);
                callback.onFail(errorObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }

        if(password.length()<6 || password.length()>12){
            String error = "{\"message\":\"密码格式错误,密码为6-12个字母或数字\"}";
            try {
                errorObject = new JSONObject(error);
                callback.onFail(errorObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }

        // The password goes to the server only as its MD5 digest in lowercase, never as plain
        // text.
        Http.url(HttpContract.SDK_REGISTER_URL)
                .param("username", username)
                .param("password", MD5Util.encode(password).toLowerCase())
                .post(new BaseDialogResponse(context, "帐号注册中") {
                    @Override
                    public void onSuccess(final JSONObject regJsonObject) {
                        callback.onSuccess(regJsonObject);
                        // The dialog receives the plain username and password, and no login state
                        // has been set at this point.
                        new ZsSavePwdImgDialog(context, username, password, new SdkCallback() {
                            @Override
                            public void onSuccess(JSONObject json) {
                                try{
                                    // The data object is changed in place, so the loginType added
                                    // here is the value loginSuccess reads later.
                                    JSONObject jsonObject = regJsonObject.optJSONObject("data");
                                    jsonObject.put("loginType", "quickRegisterLogin");
                                    String actionType=jsonObject.optString("action_type");
                                    String regAccountId=jsonObject.optString("user_id");
                                    // An action_type of "reg" marks a newly created account, and
                                    // only then is the user_id reported to statistics as the
                                    // registered account.
                                    if (!TextUtils.isEmpty(actionType) && actionType.equals("reg")) {
                                        StatisticsImpl.getInstance().setRegisterAccountID(regAccountId);
                                    }
                                }catch (JSONException e){
                                    e.printStackTrace();
                                }
                                LoginPresenter.parserLogin(context, regJsonObject, true);
                            }

                            // If the dialog ends through onFail, the flow stops here: the caller
                            // has already had onSuccess, but no login state is set.
                            @Override
                            public void onFail(JSONObject jsonObject) {

                            }
                        }).show();
                    }

                    @Override
                    public void onFail(JSONObject jsonObject, String message) {
                        callback.onFail(jsonObject);
                    }
                });
    }

    /**
     * Unlike register, only minimum lengths are checked, so longer values are passed on to the
     * server. Network IOExceptions are turned into onFail with an empty JSONObject.
     */
    public static void login(final Context context, String username, String password, final SdkCallback callback) {
        JSONObject errorObject;
        if (TextUtils.isEmpty(username)) {
            String error = "{\"message\":\"请输入用户名\"}";
            try {
                errorObject = new JSONObject(error);
                callback.onFail(errorObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }

        if (TextUtils.isEmpty(password)) {
            String error = "{\"message\":\"请输入密码\"}";
            try {
                errorObject = new JSONObject(error);
                callback.onFail(errorObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }

        if(username.length()<6){
            String error = "{\"message\":\"用户名过短，用户名为6-12个字母或数字\"}";
            try {
                errorObject = new JSONObject(error);
                callback.onFail(errorObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }
        // A short password produces the generic wrong-credentials message rather than a format
        // message.
        if(password.length()<6){
            String error = "{\"message\":\"用户名或是密码错误\"}";
            try {
                errorObject = new JSONObject(error);
                callback.onFail(errorObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }

        //用户点击登录
        StatisticsImpl.getInstance().onLoginBtn("");
        final Http http = Http.url(HttpContract.SDK_LOGIN_URL);
        // partner_out is sent only when the HD_PARTNER_ID config is not "1". It falls back to "0"
        // when nothing is stored in preferences.
        if(!"1".equals(ZsSDKConfig.readSdkConfig("HD_PARTNER_ID"))){
            String partnerOut= SharedPreferencesUtil.getString(context,"partner_out");
            if(TextUtils.isEmpty(partnerOut)){
                partnerOut="0";
            }
            http.param("partner_out",partnerOut);
        }
        http.param("username", username)
                .param("password", MD5Util.encode(password).toLowerCase())
                .post(new BaseDialogResponse(context, "用户登录") {
                    @Override
                    public void onSuccess(final JSONObject jsonObject) {
                        // callback.onSuccess runs before parserLogin, so the caller sees the
                        // response before any real-name dialog or loginSuccess.
                        callback.onSuccess(jsonObject);
                        try {
                            JSONObject jsonData = jsonObject.optJSONObject("data");
                            jsonData.put("loginType", "userLogin");
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                        LoginPresenter.parserLogin(context, jsonObject);
                    }

                    @Override
                    public void onFail(JSONObject jsonObject, String message) {
                        callback.onFail(jsonObject);
                    }

                    @Override
                    public void onError(IOException e) {
                        callback.onFail(new JSONObject());
                    }
                });
    }

    /**
     * Checks only that the phone number and code are non-empty; their format is left to the
     * server.
     */
    public static void mobileLogin(final Context context, String phone, String code, final SdkCallback callback) {
        JSONObject errorObject;
        if (TextUtils.isEmpty(phone)) {
            String error = "{\"message\":\"手机号码不能为空\"}";
            try {
                errorObject = new JSONObject(error);
                callback.onFail(errorObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }

        if (TextUtils.isEmpty(code)) {
            String error = "{\"message\":\"验证码不能为空\"}";
            try {
                errorObject = new JSONObject(error);
                callback.onFail(errorObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }
        //用户点击登录
        StatisticsImpl.getInstance().onLoginBtn("");
        Http.url(HttpContract.SDK_MOBILE_URL)
                .param("phone", phone)
                .param("code", code)
                .post(new BaseDialogResponse(context, "加载中...") {
                    @Override
                    public void onSuccess(final JSONObject jsonObject) {
                        callback.onSuccess(jsonObject);
                        try{
                            JSONObject jsonData = jsonObject.optJSONObject("data");
                            jsonData.put("loginType", "mobileLogin");
                            // As in register, action_type "reg" means the phone login created a
                            // new account, and its user_id is recorded as the registered account.
                            String actionType=jsonData.optString("action_type");
                            String regAccountId=jsonData.optString("user_id");
                            if (!TextUtils.isEmpty(actionType) && actionType.equals("reg")) {
                                StatisticsImpl.getInstance().setRegisterAccountID(regAccountId);
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                        LoginPresenter.parserLogin(context, jsonObject);
                    }

                    @Override
                    public void onFail(JSONObject jsonObject, String message) {
                        callback.onFail(jsonObject);
                    }
                });
    }

    /**
     * Posts to SDK_RAND_USER with no parameters and passes the reply through unchanged. It sets no
     * login state and calls no parser.
     */
    public static void getRandUser(final Context context, final SdkCallback callback) {
        Http.url(HttpContract.SDK_RAND_USER).post(new BaseDialogResponse(context, "加载中...") {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                callback.onSuccess(jsonObject);
            }

            @Override
            public void onFail(JSONObject jsonObject, String message) {
                ZsLogUtil.e(message);
                callback.onFail(jsonObject);
            }
        });
    }

    //游客登录
    public static void guestLogin(final Context context, final SdkCallback callback) {
        //用户点击游客登录
        StatisticsImpl.getInstance().onLoginBtn("");
        // The guest account is identified only by the device ID from DeviceUtil, so repeat calls
        // on one device send the same value.
        Http.url(HttpContract.SDK_GUEST_URL)
                .param("zs_device", DeviceUtil.getAppZsDeviceId())
                .post(new BaseDialogResponse(context, "游客登录") {
                    @Override
                    public void onSuccess(final JSONObject jsonObject) {
                        callback.onSuccess(jsonObject);
                        try{
                            JSONObject jsonData = jsonObject.optJSONObject("data");
                            jsonData.put("loginType", "guestLogin");
                            String actionType=jsonData.optString("action_type");
                            String regAccountId=jsonData.optString("user_id");
                            if (!TextUtils.isEmpty(actionType) && actionType.equals("reg")) {
                                StatisticsImpl.getInstance().setRegisterAccountID(regAccountId);
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                        LoginPresenter.parserLogin(context, jsonObject);
                    }

                    @Override
                    public void onFail(JSONObject jsonObject, String message) {
                        callback.onFail(jsonObject);
                    }
                });
    }

    /**
     * Without a stored token, it falls back to password login using the stored username and
     * password. In that case onLoginBtn is reported twice, once here and once inside login.
     */
    public static void tokenLogin(final Context context, final UserData userData, final SdkCallback callback) {
        StatisticsImpl.getInstance().onLoginBtn("");
        if (TextUtils.isEmpty(userData.token)) {
            LoginPresenter.login(context, userData.username, userData.password, callback);
        } else {
            // uid is sent as its decimal string together with the stored sdk_token.
            Http.url(HttpContract.SDK_TOKEN_LOGIN_URL)
                    .param("user_id", String.valueOf(userData.uid))
                    .param("sdk_token", userData.token)
                    .post(new BaseDialogResponse(context, "用户登录") {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            callback.onSuccess(jsonObject);
                            try {
                                JSONObject jsonData = jsonObject.optJSONObject("data");
                                jsonData.put("loginType", "tokenLogin");
                            }catch (JSONException e){
                                e.printStackTrace();
                            }
                            LoginPresenter.parserLogin(context, jsonObject);
                        }

                        @Override
                        public void onFail(JSONObject jsonObject, String message) {
                            // Unlike the other flows, a server failure here also shows the
                            // server's message as a toast before the caller is told.
                            ToastUtil.show(context, message);
                            callback.onFail(jsonObject);
                        }

                        @Override
                        public void onError(IOException e) {
                            callback.onFail(new JSONObject());
                        }
                    });
        }
    }

    /**
     * Entry point for every flow except register and oneKeyLogin, which pass isRegister
     * explicitly.
     */
    private static void parserLogin(Context context, JSONObject jsonObject) {
        LoginPresenter.parserLogin(context, jsonObject, false);
    }

    /**
     * Branches on id_check and open_id_check, both read as strings. For example, id_check "2" with
     * open_id_check "1" shows ZsLoginCheckBindIdDialog, while "0" with "0" goes straight to
     * loginSuccess with isBindId false. Any other id_check, including the empty string optString
     * returns when the key is absent, matches no case, so loginSuccess is never reached.
     */
    private static void parserLogin(final Context context, final JSONObject jsonObject, final boolean isRegister) {
        final JSONObject dataObject = jsonObject.optJSONObject("data");
        // A reply without a data object throws here, and the exception propagates out of the
        // caller's onSuccess handler.
        if (dataObject == null) {
            throw new NullPointerException("获取登录信息异常");
        }
        String id_check=dataObject.optString("id_check");
        String sdk_check_id=dataObject.optString("open_id_check");
        final String userId = dataObject.optString("user_id");
        String sdkToken = dataObject.optString("sdk_token");

        switch (id_check){
            // Passing isBindId true makes loginSuccess force the user's idCheck to 1.
            case "1": //主登录强制实名认证
                loginSuccess(context, dataObject, isRegister,true);
                break;
            case "2": //主登录不强制实名认证
                // Within id_check "2", only open_id_check "0" skips the dialog; every other value,
                // including empty, shows it.
                if(sdk_check_id.equals("0")){//sdk不开放实名认证
                    loginSuccess(context, dataObject, isRegister,false);
                }else{
                    //sdk开放实名认证
                    ZsLoginCheckBindIdDialog.Builder builder=new ZsLoginCheckBindIdDialog.Builder();
                    builder.setUid(userId).setToken(sdkToken).setIdCheck(id_check)
                            .setSdkCheckId(sdk_check_id).setCallback(new ZsLoginCheckBindIdDialog.Callback(){
                        @Override
                        public void onResult(boolean isBindId,String idcard,String name) {
                            // The ID number and name are written into data only when both are
                            // non-empty, so loginSuccess can read them as idno and truename.
                            try {
                                if(!TextUtils.isEmpty(idcard) && !TextUtils.isEmpty(name)){
                                    dataObject.put("idno", idcard);
                                    dataObject.put("truename",name);
                                }
                            }catch(JSONException e){
                                e.printStackTrace();
                            }

                            loginSuccess(context, dataObject, isRegister,isBindId);
                        }
                    }).show(context);
                }
                break;
            case "0": //主登录未开放实名认证
                // Within id_check "0", open_id_check "1" or "2" shows the binding dialog; any
                // other value logs in without binding.
                if(sdk_check_id.equals("1") || sdk_check_id.equals("2")){
                    //如果SDK是强制/不强制
                    ZsLoginBindIdDialog.Builder builder=new ZsLoginBindIdDialog.Builder();
                    builder.setUid(userId).setToken(sdkToken).setSdkCheckId(sdk_check_id)
                            .setCallback(new ZsLoginBindIdDialog.Callback() {
                                @Override
                                public void onResult(boolean isBindId,String idcard,String name) {
                                    try {
                                        if(!TextUtils.isEmpty(idcard) && !TextUtils.isEmpty(name)){
                                            dataObject.put("idno", idcard);
                                            dataObject.put("truename",name);
                                        }
                                    }catch(JSONException e){
                                        e.printStackTrace();
                                    }
                                    loginSuccess(context, dataObject, isRegister,isBindId);
                                }
                            }).show(context);
                }else{
                    //如果SDK是不开放
                    loginSuccess(context, dataObject, isRegister,false);
                }
                break;
        }
    }

    //登录成功
    private static void loginSuccess(final Context context, JSONObject dataObject, final boolean isRegister,boolean isBindId){
        // Both flags are set before the curfew check, so even a login stopped by curfew leaves
        // SDK_LOGIN_FLAG true.
        ZS.SDK_LOGOUT_FLAG = false;//上一次登出
        ZS.SDK_LOGIN_FLAG = true;//本次登录成功
        JSONObject curfewObject = dataObject.optJSONObject("curfew");
        // A curfew object with status 0 shows its tips in ZsTimeOutDialog and skips the rest: no
        // user info, storage, float window or login callback. A missing curfew object, or any
        // other status, continues the login.
        if (curfewObject != null && curfewObject.optInt("status") == 0) {
            String tips = curfewObject.optString("tips");
            // Tips that are empty or equal to the text "null" show no dialog, and the login still
            // stops here.
            if (!TextUtils.isEmpty(tips) && tips != null && !tips.equals("null")) {
                new ZsTimeOutDialog(context, tips).show();
            }
        } else {
            String userId = dataObject.optString("user_id");
            String userName = dataObject.optString("username");
            String specialUser = dataObject.optString("specialUser");
            int userStatus = dataObject.optInt("userStatus");
            String nickName = dataObject.optString("nick_name");
            String channelId = dataObject.optString("channelId");
            String gameId = dataObject.optString("gameId");
            String phone = dataObject.optString("phone");
            String token = dataObject.optString("token");
            String sdkToken = dataObject.optString("sdk_token");
            int bindPhone = dataObject.optInt("bind_phone");
            String userType = dataObject.optString("user_type");
            // optInt converts a numeric string, so an id_check of "2" becomes 2, and a missing key
            // gives 0.
            int idCheck=dataObject.optInt("id_check");
            String idNo=dataObject.optString("idno");
            String qq=dataObject.optString("qq");
            String weixin=dataObject.optString("weixin");
            String eMail=dataObject.optString("email");
            String trueName=dataObject.optString("truename");//真实姓名
            int isNew = dataObject.optInt("is_new");//是否新注册

            final ZsUserInfo userInfo = new ZsUserInfo();
            userInfo.setIdNo(idNo);
            userInfo.setQq(qq);
            userInfo.setWeixin(weixin);
            userInfo.seteMail(eMail);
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
            // user_type is stored on userInfo as an int, while its string form goes to UserData
            // and to the loginType preference.
            userInfo.setUserType(dataObject.optInt("user_type"));
            userInfo.setIdCheck(idCheck);
            userInfo.setTrueName(trueName);

            //主IdCheck=true和sdk回调中的主不强制认证的回调成功，均为已认证通过
            if(isBindId){
                userInfo.setIdCheck(1);
            }

            // The user info is published to ZsSDK before it is persisted, so later SDK calls can
            // read the current user.
            ZsSDK.getInstance().setUserInfo(userInfo);
            UserData userData = new UserData(userId, sdkToken, userType, userName, "");
            DbHelper.getInstance().save(userData);
            SharedPreferencesUtil.putValue(context, "userName", userName);
            // autoLogin and userName are saved on every successful login and overwrite the
            // previous values.
            SharedPreferencesUtil.putValue(context, "autoLogin", true);
            SharedPreferencesUtil.putValue(context, "loginType", userType);

            // The float window appears when show_float_win is "1" or when the partner-out value is
            // 1; either condition alone is enough.
            if (ZsSDKConfig.readSdkConfig("show_float_win").equals("1")
                    || ZsSDK.getInstance().getPartnerOut() == 1) {
                ZS.showFloat();
            }

            // loginType is the tag each flow put on data before parsing, and it is empty if a flow
            // added none.
            String loginType = dataObject.optString("loginType");
            // The SDK stack is cleared and statistics and the alarm service are started before the
            // login callback, which is the last step.
            ZsSDKStack.getStack().clear();
            StatisticsImpl.getInstance().setLoginSuccess(userId);
            AlarmService.startService(context);
            // mLoginCallback is optional; when it is null, login state is still fully set up but
            // nobody is notified.
            if (CallbackManager.mLoginCallback != null) {
                CallbackManager.mLoginCallback.loginSuccess(userInfo, loginType);
            }
        }
    }

    /**
     * An empty token shows a toast and returns without calling the callback at all. Unlike the
     * other flows, parserLogin runs with isRegister true before callback.onSuccess.
     */
    public static void oneKeyLogin(final Context context, String token, final SdkCallback callback) {
        if (TextUtils.isEmpty(token)) {
            ToastUtil.show(context,"token获取失败");
        } else {
            Http.url(HttpContract.SDK_PHONE_AUTH_URL)
                    .param("access_token", token)
                    .post(new BaseDialogResponse(context, "加载中...") {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            // jsonData is declared outside the try, but it is used only inside it;
                            // parserLogin reads the same data object from jsonObject.
                            JSONObject jsonData=null;
                            try {
                                jsonData = jsonObject.optJSONObject("data");
                                jsonData.put("loginType", "oneKeyLogin");
                            }catch (JSONException e){
                                e.printStackTrace();
                            }
                            LoginPresenter.parserLogin(context, jsonObject,true);
                            callback.onSuccess(jsonObject);
                        }

                        @Override
                        public void onFail(JSONObject jsonObject, String message) {
                            ZsLogUtil.e(message);
                            // Server code "106" means the phone number already belongs to an
                            // account and gets a specific toast. Every failure, including this
                            // one, is still passed to callback.onFail.
                            if(!TextUtils.isEmpty(jsonObject.optString("code")) && jsonObject.optString("code").equals("106")){
                                ToastUtil.show(context,"手机号码已存在,请使用其他方式登录");
                            }
                            callback.onFail(jsonObject);
                        }
                    });
        }
    }
}
