/*
 * Exposes one process-wide SDK object that game code calls for login, logout, payment, role
 * reporting, the floating window and Android lifecycle hooks. Every ISdk method here forwards its
 * arguments unchanged to a single ZsSdkImpl held in a final field, and returns that object's
 * result where there is one. Any state, validation or threading therefore lives in ZsSdkImpl, not
 * in this class. The instance is built when the class is loaded, and callers reach it only through
 * getInstance.
 */
package com.zs.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.zs.sdk.framework.callback.ZsResultCallback;
import com.zs.sdk.framework.model.ZsPayParam;
import com.zs.sdk.framework.model.ZsRoleParam;
import com.zs.sdk.framework.model.ZsUserInfo;
import com.zs.sdk.framework.proxy.extra.IExtra;
import com.zs.sdk.framework.proxy.sdk.ISdk;
import com.zs.sdk.framework.proxy.sdk.ZsSdkImpl;

import org.json.JSONObject;

public final class ZsSDK implements ISdk {
    /**
     * Created during class initialization, so the first getInstance call already finds a fully
     * built object without any locking, and every thread sees the same instance.
     */
    private static final ZsSDK INSTANCE = new ZsSDK();
    /**
     * The only state in this class. It is typed as the ISdk interface, so the facade depends only
     * on the contract, and it is final, so every call for the life of the process reaches the same
     * ZsSdkImpl.
     */
    private final ISdk mSdkImpl = new ZsSdkImpl();

    /**
     * 获取SDK实例。
     */
    public static ZsSDK getInstance() {
        return INSTANCE;
    }

    /**
     * Private so that no second facade, and hence no second ZsSdkImpl, can be created outside this
     * class.
     */
    private ZsSDK() {
    }


    @Override
    public void init(Context context) {
        // Takes a plain Context rather than an Activity; the Activity is handed over separately
        // through onCreate.
        mSdkImpl.init(context);
    }

    @Override
    public void setResultCallback(ZsResultCallback zsResultCallback) {
        mSdkImpl.setResultCallback(zsResultCallback);
    }

    @Override
    public void sendResult(int code, JSONObject obj) {
        // Generic result path: code and obj pass through untouched, so the meaning of each code is
        // defined by ZsSdkImpl and its callers, not here.
        mSdkImpl.sendResult(code, obj);
    }

    @Override
    public void sendInitSuccess() {
        mSdkImpl.sendInitSuccess();
    }

    @Override
    public void sendLoginSuccess() {
        mSdkImpl.sendLoginSuccess();
    }

    /**
     * Overload that passes loginType along with the login success; the no-argument form sends
     * without it.
     */
    @Override
    public void sendLoginSuccess(String loginType) {
        mSdkImpl.sendLoginSuccess(loginType);
    }

    @Override
    public void sendLogoutSuccess() {
        mSdkImpl.sendLogoutSuccess();
    }

    @Override
    public void sendPaySuccess(ZsPayParam zsPayParam) {
        mSdkImpl.sendPaySuccess(zsPayParam);
    }

    @Override
    public Activity getActivity() {
        return mSdkImpl.getActivity();
    }

    @Override
    public String getSessionId() {
        return mSdkImpl.getSessionId();
    }

    @Override
    public Application getApplication() {
        return mSdkImpl.getApplication();
    }

    @Override
    public ZsRoleParam getCreateRoleParam() {
        return mSdkImpl.getCreateRoleParam();
    }

    @Override
    public ZsRoleParam getEnterRoleParam() {
        return mSdkImpl.getEnterRoleParam();
    }

    @Override
    public ZsRoleParam getLevelRoleParam() {
        return mSdkImpl.getLevelRoleParam();
    }

    @Override
    public void addExtraInterface(IExtra iExtra) {
        mSdkImpl.addExtraInterface(iExtra);
    }

    @Override
    public void removeExtraInterface(IExtra iExtra) {
        mSdkImpl.removeExtraInterface(iExtra);
    }

    @Override
    public void setInitStatus(boolean status) {
        mSdkImpl.setInitStatus(status);
    }

    @Override
    public void setPartnerOut(int partnerOut) {
        // setPartnerOut and getPartnerOut are a plain pass-through pair; the facade adds no range
        // check on the int.
        mSdkImpl.setPartnerOut(partnerOut);
    }

    @Override
    public int getPartnerOut() {
        return mSdkImpl.getPartnerOut();
    }

    @Override
    public boolean getIsBackGround() {
        return mSdkImpl.getIsBackGround();
    }

    @Override
    public void setUserInfo(ZsUserInfo zsUserInfo) {
        mSdkImpl.setUserInfo(zsUserInfo);
    }

    @Override
    public ZsUserInfo getUserInfo() {
        return mSdkImpl.getUserInfo();
    }

    @Override
    public void attachBaseContext(Application application) {
        // attachBaseContext and applicationOnCreate take the Application, so they can be driven
        // from an Application subclass before any Activity exists.
        mSdkImpl.attachBaseContext(application);
    }

    @Override
    public void applicationOnCreate(Application application) {
        mSdkImpl.applicationOnCreate(application);
    }

    @Override
    public void onCreate(Bundle savedInstanceState, Activity activity) {
        // The only forwarder in this class that receives an Activity. onStart, onPause, onResume,
        // onStop, onDestroy and onRestart carry no Activity argument, so the Activity reaches
        // ZsSdkImpl through this call alone.
        mSdkImpl.onCreate(savedInstanceState,activity);
    }
    @Override
    public void onStart() {
        mSdkImpl.onStart();
    }

    @Override
    public void onPause() {
        mSdkImpl.onPause();
    }

    @Override
    public void onResume() {
        mSdkImpl.onResume();
    }

    @Override
    public void onStop() {
        mSdkImpl.onStop();
    }

    @Override
    public void onDestroy() {
        mSdkImpl.onDestroy();
    }

    @Override
    public void onRestart() {
        mSdkImpl.onRestart();
    }

    @Override
    public void onNewIntent(Intent intent) {
        mSdkImpl.onNewIntent(intent);
    }

    @Override
    public void initChannelSDK() {
        mSdkImpl.initChannelSDK();
    }


    @Override
    public void login() {
        mSdkImpl.login();
    }

    @Override
    public void logout() {
        mSdkImpl.logout();
    }

    @Override
    public void pay(ZsPayParam zsPayParam) {
        mSdkImpl.pay(zsPayParam);
    }

    @Override
    public void CheckUpdateStart(ZsRoleParam zsRoleParam) {
        // CheckUpdateStart, CheckUpdateFinish and ClickEnterGameButton keep their capitalised
        // names because they must match the ISdk declarations they override.
        mSdkImpl.CheckUpdateStart(zsRoleParam);
    }

    @Override
    public void CheckUpdateFinish(ZsRoleParam zsRoleParam) {
        mSdkImpl.CheckUpdateFinish(zsRoleParam);
    }

    @Override
    public void ClickEnterGameButton(ZsRoleParam zsRoleParam) {
        mSdkImpl.ClickEnterGameButton(zsRoleParam);
    }

    @Override
    public void createRole(ZsRoleParam zsRoleParam) {
        mSdkImpl.createRole(zsRoleParam);
    }

    @Override
    public void enterGame(ZsRoleParam zsRoleParam) {
        mSdkImpl.enterGame(zsRoleParam);
    }

    @Override
    public void roleUpLevel(ZsRoleParam zsRoleParam) {
        mSdkImpl.roleUpLevel(zsRoleParam);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mSdkImpl.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        mSdkImpl.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onBackPressed() {
        // ZsSdkImpl's boolean is passed back unchanged for the host Activity to act on.
        return mSdkImpl.onBackPressed();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        mSdkImpl.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        mSdkImpl.onConfigurationChanged(newConfig);
    }

    @Override
    public void showFloat() {
        mSdkImpl.showFloat();
    }

    @Override
    public void closeFloat() {
        mSdkImpl.closeFloat();
    }

    @Override
    public void openCustomerServiceCenter() {
        mSdkImpl.openCustomerServiceCenter();
    }

    @Override
    public String getGameId() {
        // The game id, package and partner id are read from ZsSdkImpl on each call; the facade
        // caches nothing.
        return mSdkImpl.getGameId();
    }

    @Override
    public String getGamePkg() {
        return mSdkImpl.getGamePkg();
    }

    /**
     * 获取渠道号。
     **/
    @Override
    public String getGamePartnerId() {
        return mSdkImpl.getGamePartnerId();
    }

}
