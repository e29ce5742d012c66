/*
 * Finds the installed APK through ApplicationInfo.sourceDir and passes it to ChannelReader to read
 * channel data. Each lookup returns null, or the given default, when the path is empty or no
 * channel information is found.
 */
package com.zs.sdk.framework.walle;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import java.io.File;
import java.util.Map;

/**
 * 读取渠道信息的类
 */
public final class WalleChannelReader {

    private WalleChannelReader() {
    }

    public static String getChannel(Context context) {
        return getChannel(context, null);
    }

    public static String getChannel(Context context, String defaultChannel) {
        ChannelInfo info = getChannelInfo(context);
        // For example, an APK without channel data returns defaultChannel, which is null when
        // called through the one-argument overload.
        return info != null ? info.getChannel() : defaultChannel;
    }

    public static ChannelInfo getChannelInfo(Context context) {
        String apk = getApkPath(context);
        return TextUtils.isEmpty(apk) ? null : ChannelReader.get(new File(apk));
    }

    public static String get(Context context, String key) {
        Map<String, String> map = getChannelInfoMap(context);
        return map == null ? null : map.get(key);
    }

    public static Map<String, String> getChannelInfoMap(Context context) {
        String apk = getApkPath(context);
        return TextUtils.isEmpty(apk) ? null : ChannelReader.getMap(new File(apk));
    }

    /**
     * 获取 apk 路径
     *
     * @param context
     * @return apk 路径
     */
    private static String getApkPath(Context context) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            // Any Throwable while reading the application info gives a null path, which the
            // callers treat as "no channel info".
            return (info == null ? null : info.sourceDir);
        } catch (Throwable ignored) {
            return null;
        }
    }
}
