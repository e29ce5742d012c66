/*
 * Contract for an analytics plugin: lifecycle hooks, and reports of account, login and payment. It
 * also takes named events, login and register screen events, and the list of permissions it needs.
 */
package com.zs.sdk.framework.proxy.statistics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.zs.sdk.framework.model.ZsPayParam;
import com.zs.sdk.framework.model.ZsRoleParam;

import org.json.JSONObject;

/**
 * 统计插件接口
 */
public interface IStatisticsPlugin {

    void initChannel(Context context, JSONObject channelConfig);

    void onApplicationCreate(Application application);

    void onCreate(Bundle savedInstanceState, Activity activity);

    void onStart();

    void onPause();

    void onResume();

    void onStop();

    void onDestroy();

    void onRestart();

    void setRegisterAccountID(String idString);

    void setLoginSuccess(String idString);

    /**
     * Payment start comes in a plain form with an amount and a game form that carries role and pay
     * params plus a level.
     */
    void setPaymentStart(String idString, String currencyName, String iapName, float iapAmount);

    void setGamePaymentStart(ZsRoleParam roleParam, ZsPayParam payParam, String currencyName, String iapName, float virtualCoinAmount, int level);

    void setPayment(String idString, String currencyName, String iapName, float iapAmount);

    /**
     * Deprecated form without the success flag; prefer the overload that takes iapSuccess.
     */
    @Deprecated
    void setGamePayment(ZsRoleParam roleParam, ZsPayParam payParam, String iapName, float virtualCoinAmount, int level);

    void setGamePayment(ZsRoleParam roleParam, ZsPayParam payParam, String iapName, float virtualCoinAmount, int level, boolean iapSuccess);

    void setEvent(String eventName);

    void setGameEvent(ZsRoleParam roleParam, String eventName);

    void exitSdk();

    void onLoginInter(String result);

    void onLoginBtn(String result);

    void onRegisterInter(String result);

    void onRegisterBtn(String result);

    /**
     * Goes with getPermissions; callers must handle a null array from it.
     */
    void permissionResult();

    /**
     * 插件需要申请的权限，可以为null
     */
    String[] getPermissions();

    void setUserSceneTag(int userSceneTag);

    void setUserId(String userid);
}
