package com.zs.partners.yzxsdk.sdk.utils.common;

import android.os.SystemClock;

/**
 * 防止重复点击
 */
public class LimitUseTime {

    /**
     * 两次点击的最短间隔（毫秒）
     */
    private static final long MIN_CLICK_INTERVAL = 1000;

    /**
     * 上一次放行的时间，-1 表示还没有点击过
     */
    private static long lastClickTime = -1;

    /**
     * True when called again within MIN_CLICK_INTERVAL of the last call that returned false; the
     * first call always returns false. Only calls that return false restart the interval.
     */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime >= 0 && now - lastClickTime < MIN_CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
