package com.zs.webview.utils;

import android.os.Build;
import android.text.TextUtils;

/**
 * 手机品牌判断，按 Build.MANUFACTURER / Build.BRAND
 */
public class DeviceBrandTools {

    private static DeviceBrandTools instance;

    public static DeviceBrandTools getInstance() {
        if (instance == null) {
            synchronized (DeviceBrandTools.class) {
                if (instance == null) {
                    instance = new DeviceBrandTools();
                }
            }
        }
        return instance;
    }

    private DeviceBrandTools() {
    }

    /**
     * Huawei and its Honor brand.
     */
    public boolean isHuaWei() {
        return isBrand("huawei") || isBrand("honor");
    }

    /**
     * A MIUI system (Xiaomi, Redmi) reports its UI version in "ro.miui.ui.version.name".
     */
    public boolean isMiui() {
        return !TextUtils.isEmpty(SystemProperties.getInstance().get("ro.miui.ui.version.name"))
                || isBrand("xiaomi");
    }

    public boolean isVivo() {
        return isBrand("vivo");
    }

    public boolean isOppo() {
        return isBrand("oppo");
    }

    public boolean isSamsung() {
        return isBrand("samsung");
    }

    /**
     * Case-insensitive match on the manufacturer or the brand.
     */
    private boolean isBrand(String name) {
        return name.equalsIgnoreCase(Build.MANUFACTURER) || name.equalsIgnoreCase(Build.BRAND);
    }
}
