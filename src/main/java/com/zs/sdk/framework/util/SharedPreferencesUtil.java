package com.zs.sdk.framework.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK 本地存储，所有值都放在同一个文件里
 */
public class SharedPreferencesUtil {

    /**
     * 存储文件名
     */
    private static final String FILE_NAME = "zs_sdk_data";

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Saves a value under key. A Boolean is stored as a boolean (read back with getBoolean);
     * anything else is stored as its String.valueOf, so an int 1 and the string "1" are the same
     * stored value and both read back with getString.
     */
    public static void putValue(Context context, String key, Object value) {
        SharedPreferences.Editor editor = getSp(context).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }

    /**
     * Returns "" when the key is absent.
     */
    public static String getString(Context context, String key) {
        return getString(context, key, "");
    }

    public static String getString(Context context, String key, String defValue) {
        return getSp(context).getString(key, defValue);
    }

    /**
     * Returns false when the key is absent.
     */
    public static boolean getBoolean(Context context, String key) {
        return getSp(context).getBoolean(key, false);
    }
}
