/*
 * Static channel facade that keeps SDK state in three public flags, one float view and the
 * activity given to onCreate. onCreate builds the float view and sets the init flag; init then
 * shows the float view. login opens the register dialog, logging out first when a session looks
 * active. logout and pay act only when initialised and the login flag is set. Callbacks are stored
 * in CallbackManager, and logout invokes the logout callback from there.
 */
package com.zs.sdk.simple.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.zs.sdk.framework.controller.SdkCallback;
import com.zs.sdk.framework.model.ZsPayParam;
import com.zs.sdk.framework.util.ToastUtil;
import com.zs.sdk.framework.util.ZsLogUtil;
import com.zs.sdk.simple.sdk.callback.CallbackManager;
import com.zs.sdk.simple.sdk.callback.ILoginCallback;
import com.zs.sdk.simple.sdk.callback.ILogoutCallback;
import com.zs.sdk.simple.sdk.controller.ZsPayController;

import org.json.JSONObject;

public class ZSS {
    /**
     * Created by onCreate and nulled by onDestroy; showFloat and hideFloat dereference it
     * directly, so they need onCreate to have run.
     */
    private static ZsFloatView mZsFloatView;

    /**
     * Public so that code outside this class can read and set them; login, logout and pay make
     * their decisions from these values.
     */
    public static boolean SDK_LOGIN_FLAG = false;
    public static boolean SDK_LOGOUT_FLAG = false;
    public static boolean SDK_INIT_FLAG = false;

    /**
     * Used as the dialog owner in onBackPressed, whatever context that method receives.
     */
    private static Activity mActivity;

    @SuppressLint("StaticFieldLeak")
    public static void onCreate(Activity activity) {
        mActivity = activity;
        mZsFloatView = new ZsFloatView(activity);
        SDK_INIT_FLAG = true;
    }
    /**
     * Removes the icon from the window before dropping the reference.
     */
    public static void onDestroy(){
        mZsFloatView.onDestroy();
        mZsFloatView=null;
    }

    /**
     * The context is unused; initialising only puts the float icon on screen.
     */
    public static void init(Context context) {
        //渠道初始化
        ZSS.showFloat();

    }

    public static void login(Context context) {
        if (!SDK_INIT_FLAG){
            ZsLogUtil.e("未初始化");
        }else {
            // A user still logged in is logged out first; the register dialog then opens either
            // way.
            if (SDK_LOGIN_FLAG && !SDK_LOGOUT_FLAG){
                ZSS.logout(context);
            }
            new ZsRegisterDialog(context).show();
        }
    }

    /**
     * Sets SDK_LOGOUT_FLAG but leaves SDK_LOGIN_FLAG untouched; when initialised but not logged
     * in, it does nothing and logs nothing.
     */
    public static void logout(Context context) {
        if (isInitAndLoggedIn()) {
            SDK_LOGOUT_FLAG = true;
            if (CallbackManager.mLogoutCallback != null) {
                CallbackManager.mLogoutCallback.logoutSuccess();
            }
        }
    }

    /**
     * Requests made before login are dropped without a message. Success needs no action here, and
     * a failure toasts the reply's "message" field, which optString returns as an empty string
     * when absent.
     */
    public static void pay(final Context context, ZsPayParam zsPayParam) {
        if (isInitAndLoggedIn()) {

            ZsPayController.startPay(context, zsPayParam, null, new SdkCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                }

                @Override
                public void onFail(JSONObject jsonObject) {
                    String tipsMsg = jsonObject.optString("message");
                    ToastUtil.show(context, tipsMsg);
                }
            });
        }
    }

    /**
     * The positive button kills the process and exits the VM; the negative button only closes the
     * dialog.
     */
    public static void onBackPressed(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)
                .setTitle("SDK退出游戏窗口")
                .setMessage("您确定要退出游戏么?")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(0);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    public static void setLoginCallback(ILoginCallback callback) {
        CallbackManager.mLoginCallback = callback;
    }


    public static void setLogoutCallback(ILogoutCallback callback) {
        CallbackManager.mLogoutCallback = callback;
    }

    /**
     * Logs only in the not-initialised case, so callers get false with no log when the user is
     * simply not logged in.
     */
    private static boolean isInitAndLoggedIn() {
        boolean result = false;
        if (!SDK_INIT_FLAG) {
            ZsLogUtil.e("未初始化");
        } else if (SDK_LOGIN_FLAG) {
            result = true;
        }
        return result;
    }

    public static void showFloat(){
        mZsFloatView.show();
    }
    public static void hideFloat(){
        mZsFloatView.hide();
    }
}
