/*
 * Routes every IPluginProxy call to one plugin object that is created by reflection from a class
 * name. init must run before any forwarded method, because each forwarder calls the delegate
 * without a null check and throws NullPointerException while it is unset. init sets the delegate
 * once and ignores later calls, and only replacePlugin can swap it for a fixed default class. Load
 * failures are logged and rethrown as RuntimeException, so startup stops instead of running with
 * no plugin.
 */
package com.zs.sdk.framework.proxy.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.zs.sdk.framework.model.ZsPayParam;
import com.zs.sdk.framework.model.ZsRoleParam;
import com.zs.sdk.framework.util.ZsLogUtil;

public final class PluginProxyImpl implements IPluginProxy {
    private static final PluginProxyImpl INSTANCE = new PluginProxyImpl();
    
    public static PluginProxyImpl getInstance() {
        return INSTANCE;
    }

    /**
     * The single delegate. It is null until init or replacePlugin succeeds, and is then shared by
     * every forwarding method below.
     */
    private IPluginProxy mIsdkProxy;


    public void init(String className) {
        ZsLogUtil.v("开始初始化插件：" + className);

        // A second init does nothing even with a different className: init("A") followed by
        // init("B") keeps A. Use replacePlugin to change the delegate.
        if (mIsdkProxy != null) {
            ZsLogUtil.v("插件" + className + "已初始化");
            return;
        }
        try {
            // newInstance needs a public no-argument constructor. A loaded class that does not
            // implement IPluginProxy fails the cast with a ClassCastException, which these catches
            // do not handle.
            mIsdkProxy = (IPluginProxy) Class.forName(className).newInstance();
            ZsLogUtil.v("插件" + className + "初始化成功");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            ZsLogUtil.e("插件" + className + "初始化失败#1 message=" + e.getMessage());
            throw new RuntimeException("初始化插件失败："+className);
        } catch (IllegalAccessException e) {
            ZsLogUtil.e("插件" + className + "初始化失败#2 message=" + e.getMessage());
            e.printStackTrace();
            throw new RuntimeException("初始化插件失败："+className);
        } catch (InstantiationException e) {
            ZsLogUtil.e("插件" + className + "初始化失败#3 message=" + e.getMessage());
            e.printStackTrace();
            throw new RuntimeException("初始化插件失败："+className);
        }

    }

    // 替换插件
    public void replacePlugin(){
        String DEFAULT_PLUGIN = "com.zs.partners.yzxsdk.SDKPlugin";
        try {
            // Unlike init, this always overwrites the delegate whether or not one is set, so every
            // later call goes to the new instance.
            mIsdkProxy = (IPluginProxy) Class.forName(DEFAULT_PLUGIN).newInstance();
            ZsLogUtil.v("替换插件成功");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            ZsLogUtil.e("替换插件失败："+DEFAULT_PLUGIN);
            throw new RuntimeException("替换插件失败："+DEFAULT_PLUGIN);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new RuntimeException("替换插件失败："+DEFAULT_PLUGIN);
        } catch (InstantiationException e) {
            e.printStackTrace();
            throw new RuntimeException("替换插件失败："+DEFAULT_PLUGIN);
        }
    }

    /**
     * Each method from here on passes its arguments straight to the delegate and adds no logic, so
     * what happens on null arguments or errors is decided by the plugin.
     */
    @Override
    public void attachBaseContext(Application application) {
        mIsdkProxy.attachBaseContext(application);
    }

    @Override
    public void applicationOnCreate(Application application) {
        mIsdkProxy.applicationOnCreate(application);
    }

    @Override
    public void onCreate(Bundle savedInstanceState, Activity activity) {
        mIsdkProxy.onCreate(savedInstanceState,activity);

    }

    @Override
    public void onStart() {
        mIsdkProxy.onStart();

    }

    @Override
    public void onPause() {
        mIsdkProxy.onPause();

    }

    @Override
    public void onResume() {
        mIsdkProxy.onResume();

    }

    @Override
    public void onStop() {
        mIsdkProxy.onStop();

    }

    @Override
    public void onDestroy() {
        mIsdkProxy.onDestroy();

    }

    @Override
    public void onRestart() {
        mIsdkProxy.onRestart();

    }

    @Override
    public void onNewIntent(Intent newIntent) {
        mIsdkProxy.onNewIntent(newIntent);

    }

    @Override
    public void initChannelSDK() {
        // Channel setup, login, logout and payment depend on the delegate set by init just as the
        // lifecycle hooks do.
        mIsdkProxy.initChannelSDK();

    }

    @Override
    public void login() {
        mIsdkProxy.login();
    }

    @Override
    public void logout() {
        mIsdkProxy.logout();

    }

    @Override
    public void pay(ZsPayParam zsPayParam) {
        mIsdkProxy.pay(zsPayParam);

    }

    @Override
    public void CheckUpdateStart(ZsRoleParam zsRoleParam) {
        // The role-related calls pass the ZsRoleParam through unchanged; no copy or check is made
        // here.
        mIsdkProxy.CheckUpdateStart(zsRoleParam);

    }

    @Override
    public void CheckUpdateFinish(ZsRoleParam zsRoleParam) {
        mIsdkProxy.CheckUpdateFinish(zsRoleParam);

    }

    @Override
    public void ClickEnterGameButton(ZsRoleParam zsRoleParam) {
        mIsdkProxy.ClickEnterGameButton(zsRoleParam);

    }

    @Override
    public void createRole(ZsRoleParam zsRoleParam) {
        mIsdkProxy.createRole(zsRoleParam);

    }

    @Override
    public void enterGame(ZsRoleParam zsRoleParam) {
        mIsdkProxy.enterGame(zsRoleParam);

    }

    @Override
    public void roleUpLevel(ZsRoleParam zsRoleParam) {
        mIsdkProxy.roleUpLevel(zsRoleParam);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mIsdkProxy.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        mIsdkProxy.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    @Override
    public boolean onBackPressed() {
        // The only forwarder that returns a value; the delegate's boolean is passed back
        // unchanged.
        return mIsdkProxy.onBackPressed();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        mIsdkProxy.onSaveInstanceState(outState);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        mIsdkProxy.onConfigurationChanged(newConfig);

    }

    @Override
    public void showFloat() {
        mIsdkProxy.showFloat();

    }

    @Override
    public void closeFloat() {
        mIsdkProxy.closeFloat();

    }

    @Override
    public void openCustomerServiceCenter() {
        // The last forwarder. Because this final class implements the interface directly, any new
        // IPluginProxy method needs a matching forwarder here.
        mIsdkProxy.openCustomerServiceCenter();
    }
}
