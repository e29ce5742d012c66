/*
 * Listener for login outcomes; the registered instance sits in CallbackManager.mLoginCallback,
 * which stays null until something sets it.
 */
package com.zs.sdk.simple.sdk.callback;

import com.zs.sdk.framework.model.ZsUserInfo;

/**
 * 登录结果回调
 */
public interface ILoginCallback {

    void loginSuccess(ZsUserInfo zsUserInfo);

    /**
     * @param loginType 登录方式，如 "userLogin"
     */
    void loginSuccess(ZsUserInfo zsUserInfo, String loginType);

    void loginFail();
}
