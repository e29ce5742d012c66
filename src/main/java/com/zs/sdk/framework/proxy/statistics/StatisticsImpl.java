/*
 * Forwards every statistics callback to a list of plugin objects that are created by reflection
 * from a pipe-separated string of class names. The list starts empty and is filled only by init,
 * so any callback made before init reaches no plugin. Each dispatch method loops over the plugins
 * in the order their names appeared in that string. The one shared instance is reached through
 * getInstance. getPermissions is the only method that returns something: it merges the arrays from
 * all plugins into one array without duplicates.
 */
package com.zs.sdk.framework.proxy.statistics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.zs.sdk.framework.model.ZsPayParam;
import com.zs.sdk.framework.model.ZsRoleParam;
import com.zs.sdk.framework.util.ZsLogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * Implements the same interface as the plugins, so callers can treat the whole set of plugins as
 * if it were a single plugin.
 */
public final class StatisticsImpl implements IStatisticsPlugin {

    private static final StatisticsImpl INSTANCE = new StatisticsImpl();

    /**
     * Only init adds to this list, and nothing ever removes from it. Calling init a second time
     * appends a new set of instances after the first set.
     */
    private List<IStatisticsPlugin> pluginList = new ArrayList<>();

    public static StatisticsImpl getInstance() {
        return INSTANCE;
    }

    /**
     * An empty or null string only logs a message and leaves the list as it is.
     */
    public void init(String plugins) {
        if (TextUtils.isEmpty(plugins)) {
            ZsLogUtil.v("统计插件为空");
        } else {
            // The pipe must be escaped because split takes a regex. For example, "a.A|b.B" splits
            // into two names. With "a.A||b.B", the empty middle name makes Class.forName throw,
            // and that error is caught below; empty names at the end are dropped by split itself.
            String[] split = plugins.split("\\|");
            for (String className : split) {
                try {
                    // The class must have a public no-argument constructor and must implement
                    // IStatisticsPlugin. A failed cast is also caught by the Exception handler
                    // below.
                    IStatisticsPlugin plugin = (IStatisticsPlugin) Class.forName(className).newInstance();
                    pluginList.add(plugin);
                    ZsLogUtil.v("加载统计插件" + className + "成功");
                } catch (Exception e) {
                    e.printStackTrace();
                    // A class that fails to load is logged and skipped, and the loop goes on with
                    // the next name.
                    ZsLogUtil.e("加载统计插件" + className + "失败：" + e.getMessage());
                }
            }
        }
    }

    @Override
    public void initChannel(Context context, JSONObject jsonObject) {
        // There is no try block here, so an exception thrown by one plugin stops the loop and the
        // plugins after it are not called.
        for (IStatisticsPlugin plugin : pluginList) {
            plugin.initChannel(context, jsonObject);
        }
    }

    @Override
    public void onApplicationCreate(Application application) {
        for (IStatisticsPlugin plugin : pluginList) {
            plugin.onApplicationCreate(application);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState, Activity activity) {
        for (IStatisticsPlugin plugin : pluginList) {
            plugin.onCreate(savedInstanceState, activity);
        }
    }

    @Override
    public void onStart() {
        for (IStatisticsPlugin plugin : pluginList) {
            plugin.onStart();
        }
    }

    @Override
    public void onPause() {
        for (IStatisticsPlugin plugin : pluginList) {
            plugin.onPause();
        }
    }

    @Override
    public void onResume() {
        for (IStatisticsPlugin plugin : pluginList) {
            plugin.onResume();
        }
    }

    @Override
    public void onStop() {
        for (IStatisticsPlugin plugin : pluginList) {
            plugin.onStop();
        }
    }

    @Override
    public void onDestroy() {
        for (IStatisticsPlugin plugin : pluginList) {
            plugin.onDestroy();
        }
    }

    @Override
    public void onRestart() {
        for (IStatisticsPlugin plugin : pluginList) {
            plugin.onRestart();
        }
    }

    @Override
    public void setRegisterAccountID(String idString) {
        for (IStatisticsPlugin plugin : pluginList) {
            plugin.setRegisterAccountID(idString);
        }
    }

    @Override
    public void setLoginSuccess(String idString) {
        for (IStatisticsPlugin plugin : pluginList) {
            plugin.setLoginSuccess(idString);
        }
    }

    @Override
    public void setPaymentStart(String idString, String currencyName, String iapName, float iapAmount) {
        for (IStatisticsPlugin plugin : pluginList) {
            plugin.setPaymentStart(idString, currencyName, iapName, iapAmount);
        }
    }

    @Override
    public void setGamePaymentStart(ZsRoleParam roleParam, ZsPayParam payParam, String currencyName, String iapName, float virtualCoinAmount, int level) {
        for (IStatisticsPlugin plugin : pluginList) {
            plugin.setGamePaymentStart(roleParam, payParam, currencyName, iapName, virtualCoinAmount, level);
        }
    }

    @Override
    public void setPayment(String idString, String currencyName, String iapName, float iapAmount) {
        for (IStatisticsPlugin plugin : pluginList) {
            plugin.setPayment(idString, currencyName, iapName, iapAmount);
        }
    }

    @Override
    @Deprecated
    public void setGamePayment(ZsRoleParam roleParam, ZsPayParam payParam, String iapName, float virtualCoinAmount, int level) {
        // Forwards to the six-argument overload with iapSuccess set to true. As a result, plugins
        // only ever receive the six-argument form, never their own five-argument method.
        setGamePayment(roleParam, payParam, iapName, virtualCoinAmount, level, true);
    }

    @Override
    public void setGamePayment(ZsRoleParam roleParam, ZsPayParam payParam, String iapName, float virtualCoinAmount, int level, boolean iapSuccess) {
        for (IStatisticsPlugin plugin : pluginList) {
            plugin.setGamePayment(roleParam, payParam, iapName, virtualCoinAmount, level, iapSuccess);
        }
    }

    @Override
    public void setEvent(String eventName) {
        for (IStatisticsPlugin plugin : pluginList) {
            plugin.setEvent(eventName);
        }
    }

    @Override
    public void setGameEvent(ZsRoleParam roleParam, String event) {
        for (IStatisticsPlugin plugin : pluginList) {
            plugin.setGameEvent(roleParam, event);
        }
    }

    @Override
    public void exitSdk() {
        for (IStatisticsPlugin plugin : pluginList) {
            plugin.exitSdk();
        }
    }

    @Override
    public void onLoginInter(String sdkName) {
        for (IStatisticsPlugin plugin : pluginList) {
            plugin.onLoginInter(sdkName);
        }
    }

    @Override
    public void onLoginBtn(String sdkName) {
        for (IStatisticsPlugin plugin : pluginList) {
            plugin.onLoginBtn(sdkName);
        }
    }

    @Override
    public void onRegisterInter(String sdkName) {
        for (IStatisticsPlugin plugin : pluginList) {
            plugin.onRegisterInter(sdkName);
        }
    }

    @Override
    public void onRegisterBtn(String sdkName) {
        for (IStatisticsPlugin plugin : pluginList) {
            plugin.onRegisterBtn(sdkName);
        }
    }

    @Override
    public void permissionResult() {
        for (IStatisticsPlugin plugin : pluginList) {
            plugin.permissionResult();
        }
    }

    @Override
    public String[] getPermissions() {
        // A HashSet removes permissions that several plugins both request, but it does not keep
        // their order.
        Set<String> set = new HashSet<>();
        for (IStatisticsPlugin plugin : pluginList) {
            String[] permissions = plugin.getPermissions();
            // A plugin that returns null is skipped, so it adds nothing.
            if (permissions != null) {
                set.addAll(Arrays.asList(permissions));
            }
        }
        // Returns an empty array when there are no plugins or when no plugin requests anything.
        return set.toArray(new String[]{});
    }

    @Override
    public void setUserSceneTag(int userSceneTag) {
        for (IStatisticsPlugin plugin : pluginList) {
            plugin.setUserSceneTag(userSceneTag);
        }
    }

    @Override
    public void setUserId(String userId) {
        for (IStatisticsPlugin plugin : pluginList) {
            plugin.setUserId(userId);
        }
    }
}
