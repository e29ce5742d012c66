package com.zs.sdk.framework.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 键值记录，保持 setData 的顺序
 */
public class DataTemplate {

    private final Map<String, String> mMap = new LinkedHashMap<String, String>();

    /**
     * Setting an existing key replaces its value and keeps its place.
     */
    public void setData(String key, String value) {
        mMap.put(key, value);
    }

    public Map<String, String> getMap() {
        return mMap;
    }
}
