/*
 * Loads any number of push plugins from a pipe-separated list of class names and broadcasts
 * application and activity lifecycle events to all of them in load order. Classes that fail to
 * load are logged and skipped, so the list may hold fewer plugins than names given. With none
 * loaded, every broadcast does nothing.
 */
package com.zs.sdk.framework.proxy.push;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.zs.sdk.framework.util.ZsLogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class PushImpl implements IPushPlugin {
    private static final PushImpl INSTANCE = new PushImpl();

    /**
     * Filled only by init and never cleared, so calling init twice with the same string loads each
     * plugin twice and calls it twice per event.
     */
    private List<IPushPlugin> pluginList = new ArrayList<>();

    public static PushImpl getInstance() {
        return INSTANCE;
    }

    public void init(String plugins) {
        if (TextUtils.isEmpty(plugins)) {
            ZsLogUtil.v("推送插件为空");
            return;
        }

        // The pipe is escaped because split takes a regex. "a.B|c.D" gives two names, while
        // "a.B||c.D" yields an empty name that fails to load and is skipped.
        String[] pluginArr = plugins.split("\\|");

        for (String clsName : pluginArr) {
            try {
                pluginList.add((IPushPlugin) Class.forName(clsName).newInstance());
                ZsLogUtil.v("加载推送插件" + clsName + "成功");
            } catch (Exception e) {
                ZsLogUtil.e("加载推送插件" + clsName + "失败：" + e.getMessage());
            }
        }
    }

    @Override
    public void onApplicationCreate(Application application) {
        for (IPushPlugin plugin : pluginList) {
            plugin.onApplicationCreate(application);
        }
    }

    @Override
    public void initChannel(Context context, JSONObject initParams) {
        for (IPushPlugin plugin : pluginList) {
            plugin.initChannel(context, initParams);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState, Activity activity) {
        for (IPushPlugin plugin : pluginList) {
            plugin.onCreate(savedInstanceState, activity);
        }
    }

    @Override
    public void onStart() {
        for (IPushPlugin plugin : pluginList) {
            plugin.onStart();
        }
    }

    @Override
    public void onPause() {
        for (IPushPlugin plugin : pluginList) {
            plugin.onPause();
        }
    }

    @Override
    public void onResume() {
        for (IPushPlugin plugin : pluginList) {
            plugin.onResume();
        }
    }

    @Override
    public void onStop() {
        for (IPushPlugin plugin : pluginList) {
            plugin.onStop();
        }
    }

    @Override
    public void onDestroy() {
        for (IPushPlugin plugin : pluginList) {
            plugin.onDestroy();
        }
    }

    @Override
    public void onRestart() {
        // An exception thrown by one plugin ends the loop, and the plugins after it are not called
        // for that event.
        for (IPushPlugin plugin : pluginList) {
            plugin.onRestart();
        }
    }
}
