package com.zs.sdk.framework.walle;

import java.util.Map;

/**
 * 渠道信息：渠道名和其余的附加键值对
 */
public class ChannelInfo {

    private final String channel;
    private final Map<String, String> extraInfo;

    public ChannelInfo(String channel, Map<String, String> extraInfo) {
        this.channel = channel;
        this.extraInfo = extraInfo;
    }

    /**
     * null when the channel data has no "channel" key.
     */
    public String getChannel() {
        return channel;
    }
}
