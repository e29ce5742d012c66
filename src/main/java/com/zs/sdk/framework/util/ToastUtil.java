package com.zs.sdk.framework.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 吐司提示
 */
public class ToastUtil {

    /**
     * Shows msg as a short Toast. Called on the main thread (click handlers and the network
     * listeners, which are delivered there).
     */
    public static void show(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
