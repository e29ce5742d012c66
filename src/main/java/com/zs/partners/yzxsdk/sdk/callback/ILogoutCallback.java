/*
 * Callback interface with one success and one failure notice for logout.
 */
package com.zs.partners.yzxsdk.sdk.callback;

/**
 * 注销结果回调
 */
public interface ILogoutCallback {

    void logoutSuccess();

    void logoutFail();
}
