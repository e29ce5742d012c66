/*
 * Static facade for the partner SDK: it tracks init, login and logout with public static flags,
 * owns the floating view, and chooses which login dialog to show. onCreate must run first, since
 * it sets the init flag and creates the float view. login, logout and pay all check the init flag,
 * and logout and pay also require the login flag. Login and logout results reach the host through
 * callbacks kept in CallbackManager, which setLoginCallback and setLogoutCallback replace. Pay
 * delegates to PayPresenter and handles only failures, turning an error code or a server message
 * into dialogs.
 */
package com.zs.partners.yzxsdk.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.zs.partners.yzxsdk.sdk.alarm.AlarmService;
import com.zs.partners.yzxsdk.sdk.callback.CallbackManager;
import com.zs.partners.yzxsdk.sdk.callback.ILoginCallback;
import com.zs.partners.yzxsdk.sdk.callback.ILogoutCallback;
import com.zs.partners.yzxsdk.sdk.presenter.PayPresenter;
import com.zs.partners.yzxsdk.sdk.utils.common.LimitUseTime;
import com.zs.partners.yzxsdk.sdk.utils.common.ZsSDKStack;
import com.zs.partners.yzxsdk.sdk.view.floatball.FloatView;
import com.zs.partners.yzxsdk.sdk.view.ui.dialog.ZsExitDialog;
import com.zs.partners.yzxsdk.sdk.view.ui.dialog.ZsFastLoginDialog;
import com.zs.partners.yzxsdk.sdk.view.ui.dialog.ZsLoginTipDialog;
import com.zs.partners.yzxsdk.sdk.view.ui.dialog.ZsPayBindIdDialog;
import com.zs.partners.yzxsdk.sdk.view.ui.dialog.ZsRegisterDialog;
import com.zs.partners.yzxsdk.sdk.view.ui.dialog.pay.ZsPayTipsDialog2;
import com.zs.sdk.ZsSDK;
import com.zs.sdk.framework.controller.SdkCallback;
import com.zs.sdk.framework.model.ZsPayParam;
import com.zs.sdk.framework.model.ZsUserInfo;
import com.zs.sdk.framework.proxy.statistics.StatisticsImpl;
import com.zs.sdk.framework.sql.DbHelper;
import com.zs.sdk.framework.sql.UserData;
import com.zs.sdk.framework.util.SharedPreferencesUtil;
import com.zs.sdk.framework.util.ToastUtil;
import com.zs.sdk.framework.util.ZsLogUtil;

import org.json.JSONObject;

public class ZS {

    /**
     * Tied to the activity given to onCreate. Each onCreate replaces it and onDestroy sets it to
     * null, so showFloat and hideFloat need an onCreate since the last onDestroy.
     */
    @SuppressLint("StaticFieldLeak")
    private static FloatView mFloatView;

    /**
     * Public so other classes can read and set them; within ZS, onCreate sets the init flag and
     * logout sets the logout flag.
     */
    public static boolean SDK_LOGIN_FLAG = false;
    public static boolean SDK_LOGOUT_FLAG = false;
    public static boolean SDK_INIT_FLAG = false;

    public static void onCreate(Activity activity) {

        mFloatView = new FloatView(activity);


        SDK_INIT_FLAG = true;
    }

    public static void onDestroy() {
        mFloatView.onDestroy();
        mFloatView = null;
    }

    public static void init(Context context){

    }

    // 登录
    public static void login(Context context) {

        if (!SDK_INIT_FLAG) {
            ZsLogUtil.e("未初始化");
            return;
        }

        // When already logged in and not yet logged out, logout runs first. Because the login flag
        // stays set, autoLogin below comes out false.
        if (SDK_LOGIN_FLAG && !SDK_LOGOUT_FLAG) {
            // 已登录，先注销
            logout(context);
        }

        StatisticsImpl.getInstance().onLoginInter("");
        // A stored row means a known account exists; with none, the register dialog is the only
        // choice.
        UserData userData = DbHelper.getInstance().getFirst();
        boolean hasStoredUser = false;
        if (userData != null) {
            hasStoredUser = true;
        }
        // Because && binds tighter than ||, autoLogin is false when already logged in, or when the
        // stored preference is off and getPartnerOut is not 1. Example: preference false,
        // getPartnerOut 1 and not logged in gives true; preference false and getPartnerOut 0 gives
        // false.
        boolean autoLogin;
        // 自动登录处理
        if (!SharedPreferencesUtil.getBoolean(context, "autoLogin") && ZsSDK.getInstance().getPartnerOut() != 1 || SDK_LOGIN_FLAG) {
            autoLogin = false;
        }else {
            autoLogin = true;
        }

        TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        telMgr.getSimState();

        // This check comes after the statistics call, so a rapid repeat still records onLoginInter
        // but opens no dialog.
        if(LimitUseTime.isFastClick()){
            return;
        }
        // There are three outcomes. Auto-login with a stored user shows the tip dialog for that
        // user; no stored user shows registration with a generated account; a stored user without
        // auto-login shows the fast-login list.
        if (autoLogin && hasStoredUser) {
            ZsLoginTipDialog.getInstance(context, userData).show(); // autoLogin
        } else if (!hasStoredUser) { // register
            ZsRegisterDialog.getInstance(context).show();
            ZsRegisterDialog.getInstance(context).generateRandomAccount();
        } else { // fast login
            ZsFastLoginDialog.getInstance(context).show();
            ZsFastLoginDialog.getInstance(context).freshUserList();
        }
    }

    public static void logout(Context context) {

        // Does nothing when not initialised or not logged in, so the logout callback fires only
        // while the login flag is set.
        if(isInitAndLoggedIn()) {

            // With auto-login off, the next login shows the fast-login list instead of the tip
            // dialog, unless getPartnerOut returns 1.
            SharedPreferencesUtil.putValue(context, "autoLogin", false);
            hideFloat();
            ZsSDKStack.getStack().clear();
            FloatView.setClick(false);
            // Stops the online-report service and then notifies the host; SDKPlugin's callback
            // forwards this to ZsSDK.sendLogoutSuccess.
            AlarmService.stopService(context);
            SDK_LOGOUT_FLAG = true;
            if (CallbackManager.mLogoutCallback != null) {
                CallbackManager.mLogoutCallback.logoutSuccess();
            }
        }
    }

    public static void pay(final Context context,ZsPayParam zsPayParam) {

        if(isInitAndLoggedIn()) {

            // Only failures are handled; a success result is ignored here.
            PayPresenter.startPay(context, zsPayParam, null, new SdkCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                }

                @Override
                public void onFail(JSONObject jsonObject) {

                    // A missing "code" reads as 0 and falls to the generic message branch. The
                    // value 991 selects the identity-check handling below, based on the current
                    // user's idCheck.
                    int error = jsonObject.optInt("code");
                    // 防沉迷
                    String tips;

                    if (error == 991) {
                        final ZsUserInfo zsUserInfo = ZsSDK.getInstance().getUserInfo();
                        // idCheck 0 opens the bind dialog and sets the user to 1 on success.
                        // idCheck 2 opens the same dialog and toasts a payment failure if binding
                        // fails. Any other value falls back to the server message.
                        if (zsUserInfo.getIdCheck() == 0) {
                            new ZsPayBindIdDialog.Builder()
                                    .setUid(zsUserInfo.getUserId())
                                    .setToken(zsUserInfo.getSdkToken())
                                    .setCallback(new ZsPayBindIdDialog.Callback() {
                                        @Override
                                        public void onResult(boolean success, String id, String name) {
                                            if (success) {
                                                ZsSDK.getInstance().getUserInfo().setIdCheck(1);
                                            }
                                        }
                                    })
                                    .show(context);
                        } else if (zsUserInfo.getIdCheck() == 2) {
                            new ZsPayBindIdDialog.Builder()
                                    .setUid(zsUserInfo.getUserId())
                                    .setToken(zsUserInfo.getSdkToken())
                                    .setCallback(new ZsPayBindIdDialog.Callback() {
                                        @Override
                                        public void onResult(boolean success, String id, String name) {
                                            if (!success) {
                                                ToastUtil.show(context, "支付失败");
                                            }
                                        }
                                    })
                                    .show(context);
                        }else {
                            tips = jsonObject.optString("message");
                            // optString yields an empty string for a missing key and the text
                            // "null" for a JSON null, so both are filtered out before the message
                            // dialog is shown.
                            if (!TextUtils.isEmpty(tips) && tips != null && !tips.equals("null")) {
                                new ZsPayTipsDialog2(context, tips).show();
                            }
                        }
                    }else {
                        tips = jsonObject.optString("message");
                        if (!TextUtils.isEmpty(tips) && tips != null && !tips.equals("null")) {
                            new ZsPayTipsDialog2(context, tips).show();
                        }
                    }
                }
            });
        }


    }


    public static  void onBackPressed(Context context){

        // A new exit dialog is created on every back press.
        new ZsExitDialog(context).show();

    }

    public static void setLoginCallback(ILoginCallback loginCallback) {

        // A single static slot, so each call replaces any earlier callback.
        CallbackManager.mLoginCallback = loginCallback;
    }

    public static void setLogoutCallback(ILogoutCallback logoutCallback) {
        CallbackManager.mLogoutCallback = logoutCallback;
    }


    /**
     * Logs only when init is missing; a missing login returns false silently.
     */
    private static boolean isInitAndLoggedIn(){

        boolean flag = false;

        if (!SDK_INIT_FLAG) {
            ZsLogUtil.e("未初始化");
            flag = false;
        }else if (!SDK_LOGIN_FLAG) {
            flag = false;
        }else {
            flag = true;
        }

        return flag;

    }



    public static void showFloat() {
        mFloatView.show();
    }

    public static void hideFloat() {
        mFloatView.hide();
    }
}
