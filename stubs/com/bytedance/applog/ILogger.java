/*
 * Stand-in for the ByteDance AppLog SDK's com.bytedance.applog.ILogger (ad attribution) — not the
 * real library. AppLog's stand-in writes its init line through it.
 */
package com.bytedance.applog;

public interface ILogger {

    void log(String msg, Throwable t);
}
