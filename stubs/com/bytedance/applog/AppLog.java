/*
 * Stand-in for the ByteDance AppLog SDK's com.bytedance.applog.AppLog (ad attribution) — not the
 * real library. Nothing is sent anywhere: init keeps the Context and InitConfig and makes up the
 * install, session and device ids (random UUIDs; null before init), and onPause/onResume are
 * recorded in LIFECYCLE_EVENTS ("onPause" / "onResume").
 */
package com.bytedance.applog;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class AppLog {

    public static final List<String> LIFECYCLE_EVENTS = Collections.synchronizedList(new ArrayList<String>());

    private static volatile Context sContext;
    private static volatile InitConfig sInitConfig;
    private static volatile String sIid;
    private static volatile String sSsid;
    private static volatile String sDid;

    public static void init(Context context, InitConfig config) {
        sContext = context;
        sInitConfig = config;
        sIid = UUID.randomUUID().toString();
        sSsid = UUID.randomUUID().toString();
        sDid = UUID.randomUUID().toString();
        if (config.getLogger() != null) {
            config.getLogger().log("AppLog stand-in init, appId=" + config.getAppId()
                    + ", channel=" + config.getChannel(), null);
        }
    }

    public static Context getContext() {
        return sContext;
    }

    public static InitConfig getInitConfig() {
        return sInitConfig;
    }

    public static String getIid() {
        return sIid;
    }

    public static String getSsid() {
        return sSsid;
    }

    public static String getDid() {
        return sDid;
    }

    public static void onPause(Context context) {
        LIFECYCLE_EVENTS.add("onPause");
    }

    public static void onResume(Context context) {
        LIFECYCLE_EVENTS.add("onResume");
    }
}
