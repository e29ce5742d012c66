/*
 * Connects the framework's plugin lifecycle and SDK entry points to the static ZSS channel layer.
 * onCreate stores the activity and lets ZSS build its float view. initChannelSDK then registers
 * login and logout callbacks that forward results to ZsSDK, initialises ZSS and reports init
 * success. Login, logout, pay, float and back-press calls pass straight to ZSS with the stored
 * activity, and role events only show a toast. ZSS.onCreate must run before initChannelSDK,
 * because ZSS.init shows the float view that onCreate constructs.
 */
package com.zs.sdk.simple;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.zs.sdk.ZsSDK;
import com.zs.sdk.framework.model.ZsPayParam;
import com.zs.sdk.framework.model.ZsRoleParam;
import com.zs.sdk.framework.model.ZsUserInfo;
import com.zs.sdk.framework.proxy.plugin.PluginProxy;
import com.zs.sdk.framework.util.ToastUtil;
import com.zs.sdk.simple.sdk.ZSS;
import com.zs.sdk.simple.sdk.callback.ILoginCallback;
import com.zs.sdk.simple.sdk.callback.ILogoutCallback;

public class SDKPlugin extends PluginProxy {

    /**
     * Set by onCreate, or taken from ZsSDK by initChannelSDK if still null; every ZSS call here
     * uses it as the context.
     */
    private Activity mActivity;

    @Override
    public void attachBaseContext(Application pApplication) {

    }

    @Override
    public void applicationOnCreate(Application pApplication) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState, Activity pActivity) {
        // Kept so the later login, logout, pay and toast calls have an activity even though they
        // receive none.
        this.mActivity = pActivity;

        // Builds the float view and marks ZSS initialised; later ZSS calls depend on both.
        ZSS.onCreate(pActivity);
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
        ZSS.onDestroy();
    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onNewIntent(Intent pIntent) {

    }

    @Override
    public void initChannelSDK() {
        // Covers initChannelSDK running before onCreate, so ZSS.init and later calls still get an
        // activity.
        if (null == mActivity){
            mActivity = ZsSDK.getInstance().getActivity();
        }

        // Both overloads report success to ZsSDK, and only the second passes on the login type;
        // the user info argument is not forwarded.
        ZSS.setLoginCallback(new ILoginCallback() {
            @Override
            public void loginSuccess(ZsUserInfo zsUserInfo) {
                ZsSDK.getInstance().sendLoginSuccess();
            }

            @Override
            public void loginSuccess(ZsUserInfo zsUserInfo, String loginType) {
                ZsSDK.getInstance().sendLoginSuccess(loginType);
            }

            // A failed login is not reported to ZsSDK.
            @Override
            public void loginFail() {

            }
        });

        // ZSS.logout invokes this callback, so a successful channel logout reaches ZsSDK through
        // it.
        ZSS.setLogoutCallback(new ILogoutCallback() {
            @Override
            public void logoutSuccess() {
                ZsSDK.getInstance().sendLogoutSuccess();
            }

            @Override
            public void logoutFail() {

            }
        });
        // Callbacks are registered first so they are in place before any login or logout can be
        // triggered after init.
        ZSS.init(mActivity);
        // Init success is reported as soon as ZSS.init returns; nothing here checks whether it
        // worked.
        ZsSDK.getInstance().sendInitSuccess();
    }

    @Override
    public void login() {
        ZSS.login(mActivity);
    }

    @Override
    public void logout() {
        ZSS.logout(mActivity);
    }


    @Override
    public void pay(ZsPayParam zsPayParam) {

        ZSS.pay(mActivity, zsPayParam);
    }

    @Override
    public void CheckUpdateStart(ZsRoleParam pZsRoleParam) {

    }

    @Override
    public void CheckUpdateFinish(ZsRoleParam pZsRoleParam) {

    }

    @Override
    public void ClickEnterGameButton(ZsRoleParam pZsRoleParam) {

    }

    /**
     * The role events only show a toast; the role parameters are not used.
     */
    @Override
    public void createRole(ZsRoleParam pZsRoleParam) {
        ToastUtil.show(mActivity,"创建角色");
    }

    @Override
    public void enterGame(ZsRoleParam pZsRoleParam) {
        ToastUtil.show(mActivity,"进入游戏");

    }

    @Override
    public void roleUpLevel(ZsRoleParam pZsRoleParam) {
        ToastUtil.show(mActivity,"角色升级");

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    /**
     * Returns true so the press counts as handled here, and ZSS shows its own exit confirmation
     * instead.
     */
    @Override
    public boolean onBackPressed() {
        ZSS.onBackPressed(mActivity);
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle pBundle) {

    }

    @Override
    public void onConfigurationChanged(Configuration pConfiguration) {

    }

    @Override
    public void showFloat() {
        ZSS.showFloat();
    }

    @Override
    public void closeFloat() {
        ZSS.hideFloat();
    }

    @Override
    public void openCustomerServiceCenter() {

    }
}
