/*
 * Stand-in for the ByteDance AppLog SDK's com.bytedance.applog.GameReportHelper (ad attribution)
 * — not the real library. Nothing is sent: each report is kept in EVENTS as one string, the event
 * name and its arguments joined with ':', e.g. "register:官方sdk:true", "update_level:5".
 */
package com.bytedance.applog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GameReportHelper {

    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

    public static void onEventRegister(String method, boolean isSuccess) {
        EVENTS.add("register:" + method + ":" + isSuccess);
    }

    public static void onEventLogin(String method, boolean isSuccess) {
        EVENTS.add("login:" + method + ":" + isSuccess);
    }

    public static void onEventPurchase(String type, String name, String id, int num, String paymentChannel,
                                       String currency, boolean isSuccess, int amount) {
        EVENTS.add("purchase:" + type + ":" + name + ":" + id + ":" + num + ":" + paymentChannel + ":"
                + currency + ":" + isSuccess + ":" + amount);
    }

    public static void onEventCreateGameRole(String roleId) {
        EVENTS.add("create_gamerole:" + roleId);
    }

    public static void onEventUpdateLevel(int level) {
        EVENTS.add("update_level:" + level);
    }
}
