package com.zs.partners.yzxsdk.sdk.callback;

/**
 * 保存 ZS 的登录、注销回调；未设置时为 null
 */
public class CallbackManager {

    public static ILoginCallback mLoginCallback;

    public static ILogoutCallback mLogoutCallback;
}
