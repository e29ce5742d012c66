package com.zs.sdk.framework.util;

import android.util.Log;

import com.zs.sdk.framework.config.ZsSDKConfig;

/**
 * 日志输出类
 *
 */
public class ZsLogUtil {

    /**
     * Tag for the single-argument methods. The two-argument overloads use the caller's tag
     * instead.
     */
    private static final String LOG_TAG = "ZSSDK";

    /**
     * Send a {@link Log#VERBOSE} log message.
     *
     * @param msg The message you would like logged.
     */
    public static void v(String msg) {
        // Every method here is silent unless ZsSDKConfig.isDebug() is true, error logs included.
        if (ZsSDKConfig.isDebug()) {
            Log.v(LOG_TAG, msg);
        }
    }

    /**
     * Send a {@link Log#DEBUG} log message.
     *
     * @param msg The message you would like logged.
     */
    public static void d(String msg) {
        if (ZsSDKConfig.isDebug()) {
            Log.d(LOG_TAG, msg);
        }
    }

    /**
     * Send an {@link Log#INFO} log message.
     *
     * @param msg The message you would like logged.
     */
    public static void i(String msg) {
        if (ZsSDKConfig.isDebug()) {
            Log.i(LOG_TAG, msg);
        }
    }

    /**
     * Send an {@link Log#ERROR} log message.
     *
     * @param msg The message you would like logged.
     */
    public static void e(String msg) {
        if (ZsSDKConfig.isDebug()) {
            Log.e(LOG_TAG, msg);
        }
    }

    /**
     * Send a {@link Log#ERROR} log message and log the exception.
     *
     * @param msg The message you would like logged.
     * @param tr  An exception to log
     */
    public static void e(String msg, Throwable tr) {
        // Passing tr appends the exception's stack trace to the message.
        if (ZsSDKConfig.isDebug()) {
            Log.e(LOG_TAG, msg, tr);
        }
    }


    /**
     * @param tag Used to identify the source of a log message.  It usually identifies
     *            the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    public static void d(String tag, String msg) {
        // Same debug gating as above, but logged under the caller's tag.
        if (ZsSDKConfig.isDebug()) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (ZsSDKConfig.isDebug()) {
            Log.e(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (ZsSDKConfig.isDebug()) {
            Log.i(tag, msg);
        }
    }
}
