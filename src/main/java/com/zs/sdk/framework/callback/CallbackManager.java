/*
 * Keeps one global result callback in a static field, null until something assigns it.
 */
package com.zs.sdk.framework.callback;

/**
 * 回调管理
 */
public class CallbackManager {

    public static ZsResultCallback mZsResultCallback;
}
