/*
 * Contract for a push plugin: an application-create hook, channel init with a JSON parameter
 * object, and the activity lifecycle callbacks.
 */
package com.zs.sdk.framework.proxy.push;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import org.json.JSONObject;

/**
 * 推送插件接口
 */
public interface IPushPlugin {

    void onApplicationCreate(Application application);

    void initChannel(Context context, JSONObject initParams);

    void onCreate(Bundle savedInstanceState, Activity activity);

    void onStart();

    void onPause();

    void onResume();

    void onStop();

    void onDestroy();

    void onRestart();
}
