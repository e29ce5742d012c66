/*
 * Adapts the host framework's plugin lifecycle to the ZS facade, passing the activity captured in
 * onCreate. Each override either does nothing or forwards to a ZS static call. onCreate must come
 * before login, pay and the float calls, because ZS.onCreate sets the init flag and builds the
 * float view they depend on. initChannelSDK wires ZS login and logout results back to ZsSDK before
 * reporting init success. onResume and onStop start and stop the background online-report service,
 * and each user action sets a numeric scene tag on StatisticsImpl just before forwarding.
 */
package com.zs.partners.yzxsdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.zs.partners.yzxsdk.sdk.ZS;
import com.zs.partners.yzxsdk.sdk.alarm.AlarmService;
import com.zs.partners.yzxsdk.sdk.callback.ILoginCallback;
import com.zs.partners.yzxsdk.sdk.callback.ILogoutCallback;
import com.zs.partners.yzxsdk.sdk.view.floatball.activity.ZsCustomerActivity;
import com.zs.sdk.ZsSDK;
import com.zs.sdk.framework.config.ZsSDKConfig;
import com.zs.sdk.framework.model.ZsPayParam;
import com.zs.sdk.framework.model.ZsRoleParam;
import com.zs.sdk.framework.model.ZsUserInfo;
import com.zs.sdk.framework.net.Http;
import com.zs.sdk.framework.proxy.plugin.PluginProxy;
import com.zs.sdk.framework.proxy.statistics.StatisticsImpl;

public class SDKPlugin extends PluginProxy {

    /**
     * Activity used by every forwarding call. It is set in onCreate or, if that has not run yet,
     * filled from ZsSDK in initChannelSDK; calls that start activities or dialogs need it
     * non-null.
     */
    private Activity mActivity;

    @Override
    public void attachBaseContext(Application context) {

    }

    @Override
    public void applicationOnCreate(Application application) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState, Activity activity) {
        // Stored before ZS.onCreate so the later lifecycle and action calls reuse this same
        // activity.
        this.mActivity = activity;
        ZS.onCreate(activity);
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {
        // Every resume asks AlarmService to start; its static started flag turns repeat calls into
        // no-ops while a flagged start is still active.
        StatisticsImpl.getInstance().setUserSceneTag(1002);
        AlarmService.startService(mActivity);
    }

    @Override
    public void onStop() {
        // Stopping on every onStop ends the periodic reporting while the game is in the
        // background, and the next onResume starts it again.
        AlarmService.stopService(mActivity);
    }

    @Override
    public void onDestroy() {
        ZS.onDestroy();
    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    /**
     * 初始化第三方SDK 当初始化放到主SDK中时这里用来初始化第三方的回调
     */
    @Override
    public void initChannelSDK() {
        // Fallback for the case where initChannelSDK runs before this plugin's onCreate.
        if (mActivity == null) {
            mActivity = ZsSDK.getInstance().getActivity();
        }
        // The callbacks are registered before ZS.init and before init success is reported, so they
        // are in place by the time the host can start a login. They turn ZS results into ZsSDK
        // notifications and drop failures.
        ZS.setLoginCallback(new ILoginCallback() {
            @Override
            public void loginSuccess(final ZsUserInfo zsUserInfo) {
                ZsSDK.getInstance().sendLoginSuccess();
            }

            @Override
            public void loginSuccess(ZsUserInfo zsUserInfo, String loginType) {
                // This overload also passes the login type through to ZsSDK.
                ZsSDK.getInstance().sendLoginSuccess(loginType);
            }

            @Override
            public void loginFail() {

            }
        });
        ZS.setLogoutCallback(new ILogoutCallback() {
            @Override
            public void logoutSuccess() {
                ZsSDK.getInstance().sendLogoutSuccess();
            }

            @Override
            public void logoutFail() {

            }
        });
        ZS.init(mActivity);
        // Init success is reported in every case, without waiting on any result from ZS.init.
        ZsSDK.getInstance().sendInitSuccess();
    }


    /**
     * 游戏的登录操作
     */
    @Override
    public void login() {
        // Each action sets its own tag value before forwarding, as logout and pay do below.
        StatisticsImpl.getInstance().setUserSceneTag(1001);
        ZS.login(mActivity);
    }

    @Override
    public void logout() {
        StatisticsImpl.getInstance().setUserSceneTag(1004);
        ZS.logout(mActivity);
    }

    @Override
    public void pay(ZsPayParam zsPayParam) {
        StatisticsImpl.getInstance().setUserSceneTag(1003);
        ZS.pay(mActivity, zsPayParam);
    }

    @Override
    public void CheckUpdateStart(ZsRoleParam zsRoleParam) {

    }

    @Override
    public void CheckUpdateFinish(ZsRoleParam zsRoleParam) {

    }

    @Override
    public void ClickEnterGameButton(ZsRoleParam zsRoleParam) {

    }

    @Override
    public void createRole(ZsRoleParam zsRoleParam) {

    }

    @Override
    public void enterGame(ZsRoleParam zsRoleParam) {
    }

    @Override
    public void roleUpLevel(ZsRoleParam zsRoleParam) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public boolean onBackPressed() {
        // Always shows the ZS exit dialog and returns true, whatever state the SDK is in.
        ZS.onBackPressed(mActivity);
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {

    }

    @Override
    public void showFloat() {
        ZS.showFloat();
    }

    @Override
    public void closeFloat() {
        ZS.hideFloat();
    }

    @Override
    public void openCustomerServiceCenter() {
        Intent intent = new Intent(mActivity, ZsCustomerActivity.class);
        // The service URL comes from the SDK config key "service_kf". It is passed through Http's
        // URL builder before being handed to ZsCustomerActivity as the "weburl" extra.
        String url = ZsSDKConfig.readSdkConfig("service_kf");
        url = Http.url(url).buildUrl();
        intent.putExtra("weburl", url);
        mActivity.startActivity(intent);
    }
}
