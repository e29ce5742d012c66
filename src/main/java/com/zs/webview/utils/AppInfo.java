package com.zs.webview.utils;

import android.app.Application;

import com.zs.sdk.ZsSDK;

/**
 * 应用信息
 */
public class AppInfo {

    /**
     * The app's label, from the Application the SDK holds; "" before the SDK has one.
     */
    public static String getAppName() {
        Application application = ZsSDK.getInstance().getApplication();
        if (application == null) {
            return "";
        }
        CharSequence label = application.getApplicationInfo().loadLabel(application.getPackageManager());
        return label == null ? "" : label.toString();
    }
}
