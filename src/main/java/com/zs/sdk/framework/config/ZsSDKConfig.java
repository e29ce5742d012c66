/*
 * Reads the SDK's JSON configuration from an assets file into a static in-memory map. It then
 * starts the plugin, statistics and push singletons named in that file. loadConfig has to run
 * first; before it, KEY stays "", isDebug is false and readSdkConfig returns "" for every key.
 * saveSdkConfig can change the map afterwards.
 */
package com.zs.sdk.framework.config;

import android.app.Application;
import android.text.TextUtils;

import com.zs.sdk.framework.model.ZsRoleParam;
import com.zs.sdk.framework.proxy.plugin.PluginProxyImpl;
import com.zs.sdk.framework.proxy.push.PushImpl;
import com.zs.sdk.framework.proxy.statistics.StatisticsImpl;
import com.zs.sdk.framework.util.FileUtil;
import com.zs.sdk.framework.walle.WalleChannelReader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK配置，启动时从 assets/zs_sdk_config.json 读取
 */
public class ZsSDKConfig {

    private static final String CONFIG_FILE = "zs_sdk_config.json";

    /**
     * 读取后保存在内存中的配置项
     */
    private static final String[] CONFIG_KEYS = {"HD_GAME_ID", "HD_GAME_PKG", "HD_PARTNER_ID", "HD_CHANNEL_ID",
            "H5_URL", "H5_TEST_URL", "HD_TOUTIAO_ID", "HD_TOUTIAO_NAME"};

    /**
     * Static and not synchronised. loadConfig fills it and saveSdkConfig can change it later.
     */
    private static final Map<String, String> sConfig = new HashMap<>();

    private static boolean sDebug;

    /**
     * 签名key
     */
    public static String KEY = "";

    public static ZsRoleParam onCreateRoleInfo;
    public static ZsRoleParam onEnterRoleInfo;
    public static ZsRoleParam onLevelUpRoleInfo;

    /**
     * 读取配置文件，并加载配置中的插件
     */
    public static void loadConfig(Application application) {
        String data = FileUtil.readAssetsFile(application, CONFIG_FILE);
        if (TextUtils.isEmpty(data)) {
            // A missing or empty config file is fatal: startup throws instead of running without
            // configuration.
            throw new RuntimeException("读取配置文件失败：" + CONFIG_FILE);
        }
        JSONObject config;
        try {
            config = new JSONObject(data);
        } catch (JSONException e) {
            throw new RuntimeException("配置文件格式错误：" + CONFIG_FILE, e);
        }

        for (String key : CONFIG_KEYS) {
            // optString stores "" for a key absent from the JSON, so every listed key is in the
            // map after loading. For example, a file without "H5_TEST_URL" still gives "" for that
            // key.
            sConfig.put(key, config.optString(key));
        }
        // 包内写入了渠道时以包内渠道为准
        String channel = WalleChannelReader.getChannel(application);
        if (!TextUtils.isEmpty(channel)) {
            sConfig.put("HD_CHANNEL_ID", channel);
        }
        KEY = config.optString("KEY");
        sDebug = config.optBoolean("isDebug");

        // The three plugin initialisers run only after the map, KEY and the debug flag above are
        // stored.
        PluginProxyImpl.getInstance().init(config.optString("PLUGIN_NAME"));
        StatisticsImpl.getInstance().init(config.optString("STATISTICS_PLUGIN"));
        PushImpl.getInstance().init(config.optString("PUSH_PLUGIN"));
    }

    /**
     * 读取配置，未设置时返回""
     */
    public static String readSdkConfig(String key) {
        String value = sConfig.get(key);
        return value == null ? "" : value;
    }

    public static void saveSdkConfig(String key, String value) {
        // Replaces any loaded value, including keys outside CONFIG_KEYS; later readSdkConfig calls
        // return the new value.
        sConfig.put(key, value);
    }

    public static boolean isDebug() {
        return sDebug;
    }
}
