/*
 * Stand-in for the ByteDance com.bytedance.hume.readapk.HumeSDK (ad attribution, channel read
 * from the APK) — not the real library. getChannel answers the static field channel, null unless
 * a run sets it.
 */
package com.bytedance.hume.readapk;

import android.content.Context;

public class HumeSDK {

    public static volatile String channel = null;

    public static String getChannel(Context context) {
        return channel;
    }

    public static String getVersion() {
        return "stand-in-1.0";
    }
}
