package com.zs.sdk.simple.sdk.callback;

/**
 * 保存 ZSS 的登录、注销回调；未设置时为 null
 */
public class CallbackManager {

    public static ILoginCallback mLoginCallback;

    public static ILogoutCallback mLogoutCallback;
}
