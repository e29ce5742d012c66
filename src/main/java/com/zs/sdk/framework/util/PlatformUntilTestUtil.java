/*
 * Keeps one shared instance whose inherited data store is filled, on first access, with the string
 * "false" under the name of each platform call: the application and activity lifecycle callbacks,
 * login, logout, role events and pay. Other code can then change single entries with setData. The
 * class inherits the data store and setData from its parent.
 */
package com.zs.sdk.framework.util;

/**
 *
 *         平台方法测试
 */
public class PlatformUntilTestUtil extends DataTemplate {

    private static PlatformUntilTestUtil _instance = null;

    public static synchronized PlatformUntilTestUtil getInstance() {
        if (_instance == null) {
            synchronized (lock) {
                if (_instance == null) {
                    // The instance is assigned before the seeding calls, so each nested
                    // getInstance() finds it non-null and returns it at once instead of recursing;
                    // both locks are reentrant for the same thread.
                    _instance = new PlatformUntilTestUtil();
                    // 在这里初始化平台参数，以供直接通过setData设置值
                    getInstance().setData("attachBaseContext", "false");
                    getInstance().setData("applicationOnCreate", "false");
                    getInstance().setData("init", "false");
                    getInstance().setData("setResultCallback", "false");
                    // ---- activity
                    getInstance().setData("onActivityResult", "false");
                    getInstance().setData("onCreate", "false");
                    getInstance().setData("onStart", "false");
                    getInstance().setData("onPause", "false");
                    getInstance().setData("onResume", "false");
                    getInstance().setData("onNewIntent", "false");
                    getInstance().setData("onStop", "false");
                    getInstance().setData("onDestroy", "false");
                    getInstance().setData("onRestart", "false");
                    getInstance().setData("onSaveInstanceState", "false");
                    getInstance().setData("onConfigurationChanged", "false");
                    getInstance().setData("login", "false");
                    getInstance().setData("logout", "false");
                    getInstance().setData("createRole", "false");
                    getInstance().setData("enterGame", "false");
                    getInstance().setData("roleUpLevel", "false");
                    getInstance().setData("pay", "false");

                }
            }
        }
        return _instance;
    }

    /**
     * The zero-length array serves only as a monitor. It is set during class initialization,
     * before getInstance can run.
     */
    private static byte[] lock = new byte[0];
}
