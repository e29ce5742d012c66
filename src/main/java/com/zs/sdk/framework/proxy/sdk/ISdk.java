/*
 * Public SDK contract that extends the plugin interface. It adds init, result reporting to a
 * ZsResultCallback and accessors for the current activity, user, role snapshots and game config.
 * It also adds registration of extra activity-result hooks.
 */
package com.zs.sdk.framework.proxy.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.zs.sdk.framework.callback.ZsResultCallback;
import com.zs.sdk.framework.model.ZsPayParam;
import com.zs.sdk.framework.model.ZsRoleParam;
import com.zs.sdk.framework.model.ZsUserInfo;
import com.zs.sdk.framework.proxy.extra.IExtra;
import com.zs.sdk.framework.proxy.plugin.IPluginProxy;

import org.json.JSONObject;

/**
 * SDK对外接口
 */
public interface ISdk extends IPluginProxy {

    void init(Context context);

    /**
     * Sets the receiver for result codes such as those listed on ZsResultCallback.
     */
    void setResultCallback(ZsResultCallback zsResultCallback);

    void sendResult(int code, JSONObject obj);

    void sendInitSuccess();

    void sendLoginSuccess();

    void sendLoginSuccess(String loginType);

    void sendLogoutSuccess();

    void sendPaySuccess(ZsPayParam zsPayParam);

    Activity getActivity();

    String getSessionId();

    Application getApplication();

    /**
     * Role snapshots for the create, enter and level-up events, one getter each.
     */
    ZsRoleParam getCreateRoleParam();

    ZsRoleParam getEnterRoleParam();

    ZsRoleParam getLevelRoleParam();

    void addExtraInterface(IExtra iExtra);

    void removeExtraInterface(IExtra iExtra);

    void setInitStatus(boolean status);

    void setPartnerOut(int partnerOut);

    int getPartnerOut();

    boolean getIsBackGround();

    void setUserInfo(ZsUserInfo zsUserInfo);

    ZsUserInfo getUserInfo();

    String getGameId();

    String getGamePkg();

    String getGamePartnerId();
}
