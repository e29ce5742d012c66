package com.zs.sdk.framework.walle;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 读取渠道信息的类。
 */
public final class ChannelReader {

    private ChannelReader() {
    }

    public static final String CHANNEL_KEY = "channel";

    /**
     * 获取渠道包 渠道信息。即 {@link #getMap(File)} 中的获取的 Map 中，取出渠道名，其余键值对作为附加信息。
     *
     * @param apk
     * @return 渠道信息
     */
    public static ChannelInfo get(File apk) {
        // Returns null when no channel data can be read. If the "channel" key is absent, the
        // channel is null and every entry becomes an extra.
        ChannelInfo channelInfo;
        Map<String, String> map = getMap(apk);
        if (map == null) {
            channelInfo = null;
        } else {
            String channel = map.get(CHANNEL_KEY);
            // Removed so the extras map holds only the additional key-value pairs.
            map.remove(CHANNEL_KEY);
            channelInfo = new ChannelInfo(channel, map);
        }
        return channelInfo;
    }

    /**
     * 获取渠道包 渠道信息。即 {@link #getRaw(File)}  中的获取的字符串，进行 Json 转换成的 Map
     *
     * @param apk
     * @return 渠道信息 Map
     */
    public static Map<String, String>  getMap(File apk) {
        // Returns null when the APK has no channel block or its payload is not valid JSON. Every
        // value is read as a string.
        Map<String, String> channelMap = null;
        String raw = getRaw(apk);
        try {
            if (raw != null) {
                JSONObject object = new JSONObject(raw);
                Iterator iterator = object.keys();
                channelMap = new HashMap<String, String>();
                String key;
                while (iterator.hasNext()) {
                    key = iterator.next().toString();
                    channelMap.put(key, object.getString(key));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return channelMap;
    }

    /**
     * 获取预设信息键值对的 Json 字符串。
     *
     * @param apk
     * @return 预设信息键值对的 Json 字符串
     */
    public static String getRaw(File apk) {
        // 渠道信息在签名块中的 id
        return PayloadReader.getString(apk, 1903654775);
    }
}
