/*
 * Application base class that hands two startup hooks to the ZsSDK singleton, each right after the
 * framework's own super call.
 */
package com.zs.sdk;

import android.app.Application;
import android.content.Context;

/**
 * SDK的Application，游戏的Application需继承此类
 */
public class ZsApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs after super, so the base context is attached before the SDK receives the
        // application.
        ZsSDK.getInstance().attachBaseContext(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ZsSDK.getInstance().applicationOnCreate(this);
    }
}
