/*
 * Gives a no-op body for every IStatisticsPlugin callback, so a concrete statistics plugin only
 * needs to override the events it cares about. The class is abstract, so the reflective loader in
 * StatisticsImpl.init cannot create it directly; the name given there must be a concrete subclass
 * with a public no-argument constructor. Every hook returns nothing, except getPermissions, which
 * returns an empty array.
 */
package com.zs.sdk.framework.proxy.statistics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.zs.sdk.framework.model.ZsPayParam;
import com.zs.sdk.framework.model.ZsRoleParam;

import org.json.JSONObject;

public abstract class StatisticsProxy implements IStatisticsPlugin {

    @Override
    public void initChannel(Context context, JSONObject channelConfig) {

    }

    @Override
    public void onApplicationCreate(Application application) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState, Activity activity) {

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

    }

    @Override
    public void onRestart() {

    }

    @Override
    public void setRegisterAccountID(String idString) {

    }

    @Override
    public void setLoginSuccess(String idString) {

    }

    @Override
    public void setPaymentStart(String idString, String currencyName, String iapName, float iapAmount) {

    }

    @Override
    public void setGamePaymentStart(ZsRoleParam roleParam, ZsPayParam payParam, String currencyName, String iapName, float virtualCoinAmount, int level) {

    }

    @Override
    public void setPayment(String idString, String currencyName, String iapName, float iapAmount) {

    }

    /**
     * StatisticsImpl's deprecated overload forwards to the six-argument form, so overriding only
     * this five-argument version receives nothing through that dispatcher.
     */
    @Override
    public void setGamePayment(ZsRoleParam roleParam, ZsPayParam payParam, String iapName, float virtualCoinAmount, int level) {

    }

    @Override
    public void setGamePayment(ZsRoleParam roleParam, ZsPayParam payParam, String iapName, float virtualCoinAmount, int level, boolean iapSuccess) {

    }

    @Override
    public void setEvent(String eventName) {

    }

    @Override
    public void setGameEvent(ZsRoleParam roleParam, String eventName) {

    }

    @Override
    public void exitSdk() {

    }

    @Override
    public void onLoginInter(String result) {

    }

    @Override
    public void onLoginBtn(String result) {

    }

    @Override
    public void onRegisterInter(String result) {

    }

    @Override
    public void onRegisterBtn(String result) {

    }

    @Override
    public void permissionResult() {

    }

    @Override
    public String[] getPermissions() {
        // Returns an empty array rather than null, so a subclass that does not override this adds
        // no permissions to the merged set in StatisticsImpl.
        return new String[0];
    }

    @Override
    public void setUserSceneTag(int userSceneTag) {

    }

    @Override
    public void setUserId(String userid) {

    }
}
