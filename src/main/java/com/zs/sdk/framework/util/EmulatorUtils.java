/*
 * Decides whether the app runs on an emulator by matching Build fields against marker strings; one
 * match is enough to return true.
 */
package com.zs.sdk.framework.util;

import android.content.Context;
import android.os.Build;

/**
 * 模拟器判断
 */
public class EmulatorUtils {

    /**
     * A plain check on the Build fields that stock emulators (Android SDK, Genymotion) set.
     */
    public static boolean isEmulator(Context context) {
        // Brand and device must both start with "generic" to count; every other test matches on
        // its own.
        return startsWith(Build.FINGERPRINT, "generic")
                || startsWith(Build.FINGERPRINT, "unknown")
                || contains(Build.MODEL, "google_sdk")
                || contains(Build.MODEL, "Emulator")
                || contains(Build.MODEL, "Android SDK built for")
                || contains(Build.MANUFACTURER, "Genymotion")
                || (startsWith(Build.BRAND, "generic") && startsWith(Build.DEVICE, "generic"))
                || "google_sdk".equals(Build.PRODUCT)
                || contains(Build.HARDWARE, "goldfish")
                || contains(Build.HARDWARE, "ranchu");
    }

    /**
     * Null-safe helpers: a null Build field never matches.
     */
    private static boolean startsWith(String value, String prefix) {
        return value != null && value.startsWith(prefix);
    }

    private static boolean contains(String value, String part) {
        return value != null && value.contains(part);
    }
}
