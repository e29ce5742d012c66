/*
 * Static helpers that validate account-form input and, when it passes, post it to the SDK server.
 * They cover SMS codes, real-name binding, phone binding and rebinding, and password changes. Each
 * method checks its arguments in a fixed order and stops at the first failure, reporting it either
 * as a toast or as a JSON object passed to callback.onFail. Input that passes goes out through
 * Http.url(...).param(...).post with a BaseDialogResponse, whose onSuccess forwards the server
 * JSON to the callback. Methods acting for the logged-in user read the user id and sdk token from
 * ZsSDK's current user info, and password methods send lower-cased MD5Util.encode output.
 */
package com.zs.partners.yzxsdk.sdk.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.zs.sdk.ZsSDK;
import com.zs.sdk.framework.controller.SdkCallback;
import com.zs.sdk.framework.model.ZsUserInfo;
import com.zs.sdk.framework.net.BaseDialogResponse;
import com.zs.sdk.framework.net.Http;
import com.zs.sdk.framework.net.HttpContract;
import com.zs.sdk.framework.sql.DbHelper;
import com.zs.sdk.framework.util.MD5Util;
import com.zs.sdk.framework.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state; every method is static and finishes asynchronously through the SdkCallback or a
 * toast.
 */
public class CommonPresenter {
    /**
     * Posts phone, type and uid to the SMS endpoint. An empty or null phone only shows a toast and
     * never reaches the callback, so a caller waiting on the callback gets no reply in that case.
     */
    public static void sendSms(Context context, String uid, String phone, String type, final SdkCallback callback) {
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.show(context, "手机号码不能为空");
        } else {

            Http.url(HttpContract.SDK_SMS_URL)
                    .param("phone", phone)
                    .param("type", type)
                    .param("uid", uid)
                    .post(new BaseDialogResponse(context, "短信发送中") {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            callback.onSuccess(jsonObject);
                        }

                        @Override
                        public void onFail(JSONObject jsonObject, String message) {
                            // Failure forwards only the server JSON; the message argument is
                            // dropped, so the caller must read any text from the JSON itself.
                            callback.onFail(jsonObject);
                        }
                    });

        }
    }

    /**
     * Validation errors go to callback.onFail as JSON with a message and a string code, 180 for a
     * blank name and 181 for a blank id number, so the caller can treat them like server errors.
     * Only exact empty strings are rejected, so a name of a single space passes. Name and idcard
     * must be non-null, since equals is called on them directly.
     */
    public static void bindId(Context context, String userId, String token, String name, String idcard, final SdkCallback callback) {
        if (name.equals("")) {
            String toast = "{\"message\":\"请输入名字\",\"code\":\"180\"}";
            try {
                // The literal is well-formed JSON, so the catch only satisfies the checked
                // exception that the JSONObject constructor declares.
                JSONObject jsonObject = new JSONObject(toast);
                callback.onFail(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }


        } else if (idcard.equals("")) {
            String toast = "{\"message\":\"输入的身份证号码有误\",\"code\":\"181\"}";
            try {
                JSONObject jsonObject = new JSONObject(toast);
                callback.onFail(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            // Uses the caller-supplied user id and token rather than ZsSDK's current user info, so
            // no login check happens here.
            Http.url(HttpContract.SDK_BIND_ID_URL)
                    .param("user_id", userId)
                    .param("sdk_token", token)
                    .param("truename", name)
                    .param("idno", idcard)
                    .post(new BaseDialogResponse(context, "认证中") {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            callback.onSuccess(jsonObject);
                        }

                        @Override
                        public void onFail(JSONObject jsonObject, String message) {
                            callback.onFail(jsonObject);
                        }
                    });
        }
    }

    /**
     * 手机号码绑定
     */
    public static void bindPhone(Context context, String mobile, String code, final SdkCallback callback) {
        // Checks run in order: mobile, code, then logged-in user; only the first failing one is
        // reported, by toast.
        if (TextUtils.isEmpty(mobile)) {
            ToastUtil.show(context, "请输入手机号码");
        } else if (TextUtils.isEmpty(code)) {
            ToastUtil.show(context, "请输入验证码");
        } else {
            final ZsUserInfo zsUserInfo = ZsSDK.getInstance().getUserInfo();
            // With no current user info the method returns before any request is built, so the
            // callback is never called.
            if (zsUserInfo == null) {
                ToastUtil.show(context, "请先登录");
                return;
            }
            Http.url(HttpContract.SDK_BIND_PHONE_GUEST_URL)
                    .param("phone", mobile)
                    .param("code", code)
                    .param("user_id", zsUserInfo.getUserId())
                    .param("sdk_token", zsUserInfo.getSdkToken())
                    .post(new BaseDialogResponse(context, "绑定中") {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            callback.onSuccess(jsonObject);
                        }

                        @Override
                        public void onFail(JSONObject jsonObject, String message) {
                            // Server failures show the message as a toast and do not call the
                            // callback, so the caller only ever hears about success.
                            ToastUtil.show(context,message);
                        }
                    });

        }
    }

    /**
     * Rejects, in this order, an empty old or new password, a new password shorter than 6
     * characters, no logged-in user, and an old password equal to the new one. For example, a new
     * password of 'abc12' (5 characters) stops at the length check even if it also equals the old
     * one. Only the minimum length of 6 is enforced here.
     */
    public static void changePwd(Context context, String oldPwd, final String newPwd, final SdkCallback callback) {
        if (TextUtils.isEmpty(oldPwd)) {
            ToastUtil.show(context, "请输入旧密码");
        } else if (TextUtils.isEmpty(newPwd)) {
            ToastUtil.show(context, "请输入新密码");
        } else if (newPwd.length() < 6) {
            ToastUtil.show(context, "请输入6-12个字母或数字的新密码！");
        } else {
            final ZsUserInfo zsUserInfo = ZsSDK.getInstance().getUserInfo();
            if (zsUserInfo == null) {
                ToastUtil.show(context, "请先登录");
            } else {
                // Compared as plain text before hashing; equal strings would produce equal digests
                // anyway, so checking first saves a request the server would see as unchanged.
                if (oldPwd.equals(newPwd)) {
                    ToastUtil.show(context, "输入的旧密码与新密码一致，请重新输入");
                } else {
                    Http.url(HttpContract.SDK_CHANGE_PWD_URL)
                            .param("user_id", zsUserInfo.getUserId())
                            .param("sdk_token", zsUserInfo.getSdkToken())
                            .param("old_password", MD5Util.encode(oldPwd).toLowerCase())
                            .param("password", MD5Util.encode(newPwd).toLowerCase())
                            .post(new BaseDialogResponse(context, "正在提交") {
                                @Override
                                public void onSuccess(JSONObject jsonObject) {
                                    callback.onSuccess(jsonObject);
                                    // Runs after the caller's callback and passes the new password
                                    // as typed, not its digest, to DbHelper.resetPassword under
                                    // the logged-in user's id.
                                    DbHelper.getInstance().resetPassword(zsUserInfo.getUserId(), newPwd);
                                }

                                @Override
                                public void onFail(JSONObject jsonObject, String message) {
                                    ToastUtil.show(context,message);
                                }
                            });
                }
            }
        }
    }

    /**
     * Resets a password by phone without needing a login. The request carries only phone, code and
     * the hashed password, and uid is used solely for the local DbHelper update after success. The
     * phone must be exactly 11 characters, so '1380013800' (10) is rejected; length is the only
     * format check on it.
     */
    public static void changePwdMobile(Context context, final String uid, String phone, String code, String password, final SdkCallback callback) {
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.show(context, "请输入手机号码");
        } else if (phone.length() != 11) {
            ToastUtil.show(context, "手机位数不正确");
        } else if (TextUtils.isEmpty(code)) {
            ToastUtil.show(context, "请输入验证码");
        } else if (TextUtils.isEmpty(password)) {
            ToastUtil.show(context, "请输入密码");
        } else if (password.length() < 6) {
            ToastUtil.show(context, "新密码的长度不能少于6位");
        } else {
            Http.url(HttpContract.SDK_CHANGE_PWD_MOBILE_URL)
                    .param("phone", phone)
                    .param("code", code)
                    .param("password", MD5Util.encode(password).toLowerCase())
                    .post(new BaseDialogResponse(context, "正在提交") {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            callback.onSuccess(jsonObject);
                            // uid comes from the caller, so the local record updated is whichever
                            // user the caller names, independent of the phone sent to the server.
                            DbHelper.getInstance().resetPassword(uid, password);
                        }

                        @Override
                        public void onFail(JSONObject jsonObject, String message) {
                            ToastUtil.show(context,message);
                        }
                    });
        }
    }


    //登录界面，忘记密码
    public static void changePwdMobileLogin(Context context, final String uid, String phone, String code, String password, final SdkCallback callback) {
        // Sends the same request as changePwdMobile, but validation failures go to callback.onFail
        // as JSON holding only a message key, with no code, so the calling screen can present them
        // itself.
        if (TextUtils.isEmpty(phone)) {
            String result = "{\"message\":\"请输入手机号码\"}";
            try {
                JSONObject jsonObject = new JSONObject(result);
                callback.onFail(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }


        } else if (phone.length() != 11) {
            String result = "{\"message\":\"手机位数不正确\"}";
            try {
                JSONObject jsonObject = new JSONObject(result);
                callback.onFail(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }


        } else if (TextUtils.isEmpty(code)) {
            String result = "{\"message\":\"请输入验证码\"}";
            try {
                JSONObject jsonObject = new JSONObject(result);
                callback.onFail(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }


        } else if (TextUtils.isEmpty(password)) {

            String result = "{\"message\":\"请输入密码\"}";
            try {
                JSONObject jsonObject = new JSONObject(result);
                callback.onFail(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (password.length() < 6) {

            String result = "{\"message\":\"新密码的长度不能少于6位\"}";
            try {
                JSONObject jsonObject = new JSONObject(result);
                callback.onFail(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            // Uses the same endpoint and parameters as changePwdMobile, so a server-side change to
            // that endpoint affects both methods.
            Http.url(HttpContract.SDK_CHANGE_PWD_MOBILE_URL)
                    .param("phone", phone)
                    .param("code", code)
                    .param("password", MD5Util.encode(password).toLowerCase())
                    .post(new BaseDialogResponse(context, "正在提交") {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            callback.onSuccess(jsonObject);
                            DbHelper.getInstance().resetPassword(uid, password);
                        }

                        @Override
                        public void onFail(JSONObject jsonObject, String message) {
                            // Server failures end in a toast only; unlike the validation failures
                            // above, the callback is not told.
                            ToastUtil.show(context,message);
                        }
                    });
        }
    }

    /**
     * Follows the same checks and login requirement as bindPhone but posts to the rebinding
     * endpoint. Failures again only show a toast, and with no logged-in user it returns before any
     * request.
     */
    public static void changeBindPhone(Context context, String phone, String code, final SdkCallback callback) {
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.show(context, "请输入手机号码");
        } else if (TextUtils.isEmpty(code)) {
            ToastUtil.show(context, "请输入验证码");
        } else {
            final ZsUserInfo zsUserInfo = ZsSDK.getInstance().getUserInfo();
            if (zsUserInfo == null) {
                ToastUtil.show(context, "请先登录");
                return;
            }
            Http.url(HttpContract.SDK_CHANGE_BIND_PHONE_GUEST_URL)
                    .param("phone", phone)
                    .param("code", code)
                    .param("user_id", zsUserInfo.getUserId())
                    .param("sdk_token", zsUserInfo.getSdkToken())
                    .post(new BaseDialogResponse(context, "绑定中") {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            callback.onSuccess(jsonObject);
                        }

                        @Override
                        public void onFail(JSONObject jsonObject, String message) {
                            ToastUtil.show(context,message);
                        }
                    });
        }
    }
}
