/*
 * Listener for logout outcomes, held in CallbackManager.mLogoutCallback and null until set.
 */
package com.zs.sdk.simple.sdk.callback;

/**
 * 注销结果回调
 */
public interface ILogoutCallback {

    void logoutSuccess();

    void logoutFail();
}
