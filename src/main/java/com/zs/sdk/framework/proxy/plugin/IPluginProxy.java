/*
 * Contract every channel plugin implements: application and activity lifecycle hooks, channel SDK
 * init, login, logout and pay, reports of role progress, and controls for the floating ball and
 * customer service.
 */
package com.zs.sdk.framework.proxy.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.zs.sdk.framework.model.ZsPayParam;
import com.zs.sdk.framework.model.ZsRoleParam;

/**
 * 渠道插件接口
 */
public interface IPluginProxy {

    void attachBaseContext(Application application);

    void applicationOnCreate(Application application);

    void onCreate(Bundle savedInstanceState, Activity activity);

    void onStart();

    void onPause();

    void onResume();

    void onStop();

    void onDestroy();

    void onRestart();

    void onNewIntent(Intent newIntent);

    void initChannelSDK();

    void login();

    void logout();

    void pay(ZsPayParam zsPayParam);

    /**
     * Each role step, from update checks through level-up, receives a ZsRoleParam describing the
     * character at that moment.
     */
    void CheckUpdateStart(ZsRoleParam zsRoleParam);

    void CheckUpdateFinish(ZsRoleParam zsRoleParam);

    void ClickEnterGameButton(ZsRoleParam zsRoleParam);

    void createRole(ZsRoleParam zsRoleParam);

    void enterGame(ZsRoleParam zsRoleParam);

    void roleUpLevel(ZsRoleParam zsRoleParam);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Receives the standard Android permission result arrays.
     */
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    /**
     * Returns a boolean, so the plugin can report whether it handled the back press.
     */
    boolean onBackPressed();

    void onSaveInstanceState(Bundle outState);

    void onConfigurationChanged(Configuration newConfig);

    void showFloat();

    void closeFloat();

    void openCustomerServiceCenter();
}
