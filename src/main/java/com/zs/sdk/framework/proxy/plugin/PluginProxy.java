package com.zs.sdk.framework.proxy.plugin;

/**
 * 渠道插件基类，插件通过类名反射创建
 */
public abstract class PluginProxy implements IPluginProxy {
}
