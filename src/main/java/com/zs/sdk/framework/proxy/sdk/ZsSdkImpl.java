/*
 * Acts as the SDK's central facade: it keeps the application, current activity, user and role
 * state, and forwards each host lifecycle and game call to the plugin, statistics and push
 * singletons. Outcomes reach the game through the single result callback held in CallbackManager.
 * Call order matters: attachBaseContext must run in the main process before getApplication works,
 * and onCreate or init must supply the activity before getActivity works. init checks the config
 * and then either goes straight to permissionYes or shows a consent dialog. Accepting requests
 * runtime permissions, refusing leads to a tips dialog that retries or exits, and role calls also
 * record the role in ZsSDKConfig and schedule a one-off delayed event.
 */
package com.zs.sdk.framework.proxy.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.zs.sdk.ZsSDK;
import com.zs.sdk.framework.callback.CallbackManager;
import com.zs.sdk.framework.callback.ZsResultCallback;
import com.zs.sdk.framework.config.ZsSDKConfig;
import com.zs.sdk.framework.controller.EventController;
import com.zs.sdk.framework.controller.SdkCallback;
import com.zs.sdk.framework.controller.SdkController;
import com.zs.sdk.framework.model.ZsPayParam;
import com.zs.sdk.framework.model.ZsRoleParam;
import com.zs.sdk.framework.model.ZsUserInfo;
import com.zs.sdk.framework.permission.ZsPermission;
import com.zs.sdk.framework.permission.ZsPermissionDialog;
import com.zs.sdk.framework.permission.ZsPermissionTipsDialog;
import com.zs.sdk.framework.proxy.extra.ExtraImpl;
import com.zs.sdk.framework.proxy.extra.IExtra;
import com.zs.sdk.framework.proxy.plugin.PluginProxyImpl;
import com.zs.sdk.framework.proxy.push.PushImpl;
import com.zs.sdk.framework.proxy.statistics.StatisticsImpl;
import com.zs.sdk.framework.sql.DbHelper;
import com.zs.sdk.framework.util.DeviceUtil;
import com.zs.sdk.framework.util.PlatformUntilTestUtil;
import com.zs.sdk.framework.util.SharedPreferencesUtil;
import com.zs.sdk.framework.util.ZsLogUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: SDK实现类, 实现 {@link ISdk}
 */
public class ZsSdkImpl implements ISdk {

    /**
     * Time in milliseconds of the last pay call that was forwarded; it starts at 0, so the first
     * pay call always passes the 2000 ms gate in pay.
     */
    private long lastClickTime;

    /**
     * True once init has got past the game id check or setInitStatus(true) ran; login calls init
     * again only while this is false and init has not succeeded.
     */
    private boolean shouldBeInit;

    /**
     * Created on first use by getSessionId and then reused for the life of this object.
     */
    private String sessionId;

    /**
     * Set true by onPause and false by onStart or onResume; onStop and onDestroy leave it
     * unchanged.
     */
    private boolean backGround;

    private Context mContext;

    /**
     * Set by onCreate or setActivity and cleared in onDestroy; getActivity throws while it is
     * null.
     */
    private Activity mActivity;

    /**
     * Set only by attachBaseContext in the main process, so in any other process getApplication
     * throws.
     */
    private Application mApplication;

    /**
     * Set by setUserInfo and cleared by logout; the login and pay result builders read it without
     * a null check, so a user must be set before they run.
     */
    private ZsUserInfo mUserInfo;

    /**
     * Last roles passed to createRole, enterGame and roleUpLevel, kept for the matching getters.
     */
    private ZsRoleParam mCreateRoleParam;

    private ZsRoleParam mEnterRoleParam;

    private ZsRoleParam mLevelRoleParam;

    /**
     * Changed only through setInitStatus; login forwards to the plugin only while this is true.
     */
    private boolean isInitSuccess;

    private int mPartnerOut;

    /**
     * Non-null while a delayed live event is pending, which is how send5MinLive keeps at most one
     * scheduled at a time.
     */
    private Handler handler;
    private Runnable runnable;

    /***
     * Description:是否需要申请权限
     */
    private boolean isNeedRequestPermission = true;


    /**
     * The context must be an Activity, since setActivity and the permission check cast it. With an
     * empty game id it shows a dialog whose only button ends the process and returns without
     * initialising anything else.
     */
    @Override
    public void init(Context context) {
        mContext = context;
        setActivity(mContext);
        String hdGameId = ZsSDKConfig.readSdkConfig("HD_GAME_ID");
        if (TextUtils.isEmpty(hdGameId)) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage("获取GameId为空,应用没初始化,请继承ZsApplication");
            builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    System.exit(0);
                }
            });
            builder.show();
            return;
        }
        DbHelper.getInstance().init(context);
        PlatformUntilTestUtil.getInstance().setData("init", "true");

        // Set before any dialog appears, so a login call made while the consent dialog is open
        // does not start init a second time.
        shouldBeInit = true;

        //6.0以上版本申请运行时权限
        if (isNeedRequestPermission && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // A set drops duplicates between the two fixed permissions and whatever the statistics
            // module adds.
            Set<String> strings = new HashSet<>();
            strings.add(Manifest.permission.READ_PHONE_STATE);
            strings.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            strings.addAll(Arrays.asList(StatisticsImpl.getInstance().getPermissions()));
            String[] needPermissions = strings.toArray(new String[0]);
            List<String> notGranted = ZsPermission.checkPermissions((Activity) context, needPermissions);

            // On API 23 and above, when nothing is missing, the consent dialog and preference
            // check are skipped entirely.
            if (notGranted.size() == 0) {
                permissionYes();
                return;
            }

        }

        // Reads the stored "isFStart" flag with an empty default; only an empty value leads to the
        // consent dialog, any non-empty value goes straight to permissionYes.
        String isFStart = SharedPreferencesUtil.getString(context, "isFStart", "");
        if (!TextUtils.isEmpty(isFStart) || isFStart == null) {
            permissionYes();
        } else {
            permissDialog(context);
        }

    }

    /**
     * Shows the consent dialog. On accept it continues init, requesting runtime permissions on API
     * 23 and above the first time; on refuse it moves to exitDialog.
     */
    public void permissDialog(final Context context) {
        new ZsPermissionDialog((Activity) context, new SdkCallback() {
            @Override
            public void onSuccess(JSONObject _jsonObject) {
                shouldBeInit = true;
                //6.0以上版本申请运行时权限
                if (isNeedRequestPermission && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Cleared before the asynchronous request, so a second accept while the
                    // request is outstanding takes the else branch instead of requesting again.
                    isNeedRequestPermission = false;
                    Set<String> strings = new HashSet<>();
                    strings.add(Manifest.permission.READ_PHONE_STATE);
                    strings.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    strings.addAll(Arrays.asList(StatisticsImpl.getInstance().getPermissions()));
                    String[] needPermissions = strings.toArray(new String[0]);
                    ZsPermission.requestPermission((Activity) context, new ZsPermission.PermissionCallback() {
                                @Override
                                public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
                                    ZsLogUtil.v("请求权限allGranted:" + allGranted);
                                    // The flag is restored only when every permission was granted;
                                    // after a partial grant it stays false.
                                    if (allGranted) {
                                        isNeedRequestPermission = true;
                                    }
                                    // Init continues even when some permissions were denied, so
                                    // later code cannot assume they were granted.
                                    permissionYes();
                                    StatisticsImpl.getInstance().permissionResult();
                                }
                            }
                            , needPermissions);

                } else {
                    // Reached either below API 23 or when the flag was already cleared by an
                    // earlier request; both paths continue init the same way.
                    if (!isNeedRequestPermission) {
                        ZsLogUtil.v("已经获取权限，不需要再次请求");
                    } else {
                        ZsLogUtil.v("低于23版本，不需要请求权限");
                    }
                    isNeedRequestPermission = false;
                    permissionYes();
                }
            }

            @Override
            public void onFail(JSONObject _jsonObject) {
                exitDialog();
            }
        }).show();
    }

    /**
     * The tips dialog's success path reopens the consent dialog, so the user can cycle between the
     * two. Its fail path finishes the current activity and ends the process.
     */
    public void exitDialog() {
        final ZsPermissionTipsDialog tipsDialog = new ZsPermissionTipsDialog(ZsSDK.getInstance().getActivity(), new SdkCallback() {
            @Override
            public void onSuccess(JSONObject _jsonObject) {
                permissDialog(ZsSDK.getInstance().getActivity());
            }

            @Override
            public void onFail(JSONObject _jsonObject) {
                ZsSDK.getInstance().getActivity().finish();
                System.exit(0);
            }
        });
        tipsDialog.show();
    }

    /**
     * Posts the start event and hands the application and activity to SdkController.
     * getApplication throws here if attachBaseContext did not run in the main process.
     */
    public void permissionYes() {
        EventController.postEvent("start_app", null, null);
        SdkController.init(getApplication(), getActivity());


    }

    @Override
    public void setResultCallback(ZsResultCallback zsResultCallback) {
        PlatformUntilTestUtil.getInstance().setData("setResultCallback", "true");
        // Stored in one static field, so a later call replaces the earlier receiver.
        CallbackManager.mZsResultCallback = zsResultCallback;
    }

    @Override
    public void sendResult(int code, JSONObject jsonObject) {
        // Passes straight to the stored callback, so setResultCallback must be called before any
        // send method.
        CallbackManager.mZsResultCallback.onResult(code, jsonObject);
    }

    /**
     * Sends code 1 with six config values. The init-success event is posted only after the
     * callback returns and no JSON error occurred.
     */
    @Override
    public void sendInitSuccess() {
        try {
            JSONObject proInitObj = new JSONObject();
            proInitObj.put("game_id", ZsSDKConfig.readSdkConfig("HD_GAME_ID"));
            proInitObj.put("partner_id", ZsSDKConfig.readSdkConfig("HD_PARTNER_ID"));
            proInitObj.put("channel_id", ZsSDKConfig.readSdkConfig("HD_CHANNEL_ID"));
            proInitObj.put("game_pkg", ZsSDKConfig.readSdkConfig("HD_GAME_PKG"));
            proInitObj.put("h5_url", ZsSDKConfig.readSdkConfig("H5_URL"));
            proInitObj.put("h5_test_url", ZsSDKConfig.readSdkConfig("H5_TEST_URL"));
            sendResult(1, proInitObj);
            //发送初始化成功
            EventController.postEvent("callback_cp_init_success", null, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends code 3 with the user id repeated under uid, userid and account, plus the token.
     */
    @Override
    public void sendLoginSuccess() {
        try {
            JSONObject proLoginObj = new JSONObject();
            proLoginObj.put("uid", mUserInfo.getUserId());
            proLoginObj.put("userid", mUserInfo.getUserId());
            proLoginObj.put("account", mUserInfo.getUserId());
            proLoginObj.put("token", mUserInfo.getToken());
            sendResult(3, proLoginObj);
            EventController.postEvent("callback_cp_login_success", null, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same payload as the no-argument version; the login type travels only in the event's map, not
     * to the game callback.
     */
    @Override
    public void sendLoginSuccess(String loginType) {
        try {
            JSONObject proLoginObj = new JSONObject();
            proLoginObj.put("uid", mUserInfo.getUserId());
            proLoginObj.put("userid", mUserInfo.getUserId());
            proLoginObj.put("account", mUserInfo.getUserId());
            proLoginObj.put("token", mUserInfo.getToken());
            sendResult(3, proLoginObj);
            HashMap<String, String> map = new HashMap<>();
            map.put("loginType", loginType);
            EventController.postEvent("callback_cp_login_success", null, map);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendLogoutSuccess() {
        // Without a user it still sends code 7 with an empty object, so the game gets a logout
        // result either way.
        if (mUserInfo != null) {
            JSONObject proLoginObj;
            try {
                proLoginObj = new JSONObject();
                proLoginObj.put("uid", mUserInfo.getUserId());
                proLoginObj.put("account", mUserInfo.getUserId());
                sendResult(7, proLoginObj);
                EventController.postEvent("callback_cp_logout_success", null, null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            sendResult(7, new JSONObject());
            EventController.postEvent("callback_cp_logout_success", null, null);
        }
    }

    /**
     * Sends code 9 with the user id, both order numbers, the price as a string and the extension.
     * The broad catch also swallows a missing user or parameter, in which case nothing is sent.
     */
    @Override
    public void sendPaySuccess(ZsPayParam payParam) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", mUserInfo.getUserId());
            jsonObject.put("user_id", mUserInfo.getUserId());
            jsonObject.put("account", mUserInfo.getUserId());
            jsonObject.put("cpOrderNo", payParam.getCpBill());
            jsonObject.put("orderNo", payParam.getOrderID());
            jsonObject.put("amount", String.valueOf(payParam.getPrice()));
            jsonObject.put("extension", payParam.getExtension());
            sendResult(9, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Activity getActivity() {
        if (mActivity == null) {
            throw new NullPointerException("未调用onCreate方法");
        }
        return mActivity;
    }

    @Override
    public String getSessionId() {
        // For example, the first call generates a 16-length value and every later call returns
        // that same string.
        if (sessionId == null) {
            sessionId = DeviceUtil.getSessionId(16);
        }
        return sessionId;
    }

    @Override
    public Application getApplication() {
        if (mApplication == null) {
            throw new NullPointerException("未调用attachBaseContext方法");
        }
        return mApplication;
    }

    @Override
    public ZsRoleParam getCreateRoleParam() {
        return mCreateRoleParam;
    }

    @Override
    public ZsRoleParam getEnterRoleParam() {
        return mEnterRoleParam;
    }

    @Override
    public ZsRoleParam getLevelRoleParam() {
        return mLevelRoleParam;
    }

    /**
     * Both flags take the given value; passing false also clears shouldBeInit, which lets the next
     * login call run init again.
     */
    @Override
    public void setInitStatus(boolean status) {
        isInitSuccess = status;
        shouldBeInit = status;
    }

    @Override
    public void setPartnerOut(int partnerOut) {
        mPartnerOut = partnerOut;
    }

    @Override
    public int getPartnerOut() {
        return mPartnerOut;
    }

    @Override
    public boolean getIsBackGround() {
        return backGround;
    }

    @Override
    public void setUserInfo(ZsUserInfo zsUserInfo) {
        mUserInfo = zsUserInfo;
    }

    @Override
    public ZsUserInfo getUserInfo() {
        return mUserInfo;
    }

    @Override
    public void attachBaseContext(Application application) {
        // In a secondary process shouldInit is false, so the config is not loaded and mApplication
        // stays null there.
        if (shouldInit(application)) {
            mApplication = application;
            ZsSDKConfig.loadConfig(application);
            PluginProxyImpl.getInstance().attachBaseContext(application);
            PlatformUntilTestUtil.getInstance().setData("attachBaseContext", "true");
        }
    }

    @Override
    public void applicationOnCreate(Application application) {
        // Uses the same main-process guard, so secondary processes skip module setup too.
        if (shouldInit(application)) {
            PluginProxyImpl.getInstance().applicationOnCreate(application);
            StatisticsImpl.getInstance().onApplicationCreate(application);
            PushImpl.getInstance().onApplicationCreate(application);
            PlatformUntilTestUtil.getInstance().setData("applicationOnCreate", "true");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState, Activity activity) {
        // Stored before forwarding, so modules that call getActivity during their onCreate get
        // this activity.
        mActivity = activity;
        PluginProxyImpl.getInstance().onCreate(savedInstanceState, activity);
        StatisticsImpl.getInstance().onCreate(savedInstanceState, activity);
        PushImpl.getInstance().onCreate(savedInstanceState, activity);
        PlatformUntilTestUtil.getInstance().setData("onCreate", "true");
    }

    @Override
    public void onStart() {
        backGround = false;
        PluginProxyImpl.getInstance().onStart();
        StatisticsImpl.getInstance().onStart();
        PushImpl.getInstance().onStart();
        PlatformUntilTestUtil.getInstance().setData("onStart", "true");
    }

    @Override
    public void onPause() {
        backGround = true;
        PluginProxyImpl.getInstance().onPause();
        StatisticsImpl.getInstance().onPause();
        PushImpl.getInstance().onPause();
        PlatformUntilTestUtil.getInstance().setData("onPause", "true");
    }

    @Override
    public void onResume() {
        backGround = false;
        PluginProxyImpl.getInstance().onResume();
        StatisticsImpl.getInstance().onResume();
        PushImpl.getInstance().onResume();
        // getActivity throws if onDestroy has already run.
        Activity activity = getActivity();
        String className = activity.getClass().getName();
        // Only an activity whose class name matches exactly receives a manual focus-gained call
        // after every resume.
        if (className.equals("org.cocos2dx.lua.AppActivity")) {
            ZsLogUtil.v("手动调用onWindowFocusChanged");
            activity.onWindowFocusChanged(true);
        }
        PlatformUntilTestUtil.getInstance().setData("onResume", "true");

    }

    @Override
    public void onStop() {
        PluginProxyImpl.getInstance().onStop();
        StatisticsImpl.getInstance().onStop();
        PushImpl.getInstance().onStop();
        PlatformUntilTestUtil.getInstance().setData("onStop", "true");
    }

    @Override
    public void onDestroy() {
        // Cleared before the modules are told, so any module calling getActivity during its own
        // onDestroy gets the exception.
        mActivity = null;
        PluginProxyImpl.getInstance().onDestroy();
        StatisticsImpl.getInstance().onDestroy();
        PushImpl.getInstance().onDestroy();
        PlatformUntilTestUtil.getInstance().setData("onDestroy", "true");
    }

    @Override
    public void onRestart() {
        PluginProxyImpl.getInstance().onRestart();
        StatisticsImpl.getInstance().onRestart();
        PushImpl.getInstance().onRestart();
        PlatformUntilTestUtil.getInstance().setData("onRestart", "true");
    }

    @Override
    public void onNewIntent(Intent newIntent) {
        PluginProxyImpl.getInstance().onNewIntent(newIntent);
        PlatformUntilTestUtil.getInstance().setData("onNewIntent", "true");
    }

    @Override
    public void initChannelSDK() {
        PluginProxyImpl.getInstance().initChannelSDK();
    }

    /**
     * The event is always posted. With init successful the call is forwarded; if init never
     * started, init reruns with the current activity but the login itself is not retried; if init
     * started and has not yet succeeded, nothing else happens.
     */
    @Override
    public void login() {
        EventController.postEvent("cp_call_login", null, null);
        if (isInitSuccess) {
            PluginProxyImpl.getInstance().login();
            PlatformUntilTestUtil.getInstance().setData("login", "true");
        } else if (!shouldBeInit) {
            init(mActivity);
        }
    }

    @Override
    public void logout() {
        // Cleared before the plugin logout, so if a logout result is sent afterwards through
        // sendLogoutSuccess, it takes the empty-object branch.
        mUserInfo = null;
        PluginProxyImpl.getInstance().logout();
        PlatformUntilTestUtil.getInstance().setData("logout", "true");
    }

    @Override
    public void pay(ZsPayParam payParam) {
        long clickTime = System.currentTimeMillis();
        if (clickTime - lastClickTime > 2000) {
            lastClickTime = clickTime;
            PluginProxyImpl.getInstance().pay(payParam);
            PlatformUntilTestUtil.getInstance().setData("pay", "true");
        }
    }

    /**
     * These three hooks forward to the plugin and record the step in statistics twice, once with
     * the role and once as a plain named event.
     */
    @Override
    public void CheckUpdateStart(ZsRoleParam roleParam) {
        PluginProxyImpl.getInstance().CheckUpdateStart(roleParam);
        StatisticsImpl.getInstance().setGameEvent(roleParam, "CheckUpdateStart");
        StatisticsImpl.getInstance().setEvent("CheckUpdateStart");
    }

    @Override
    public void CheckUpdateFinish(ZsRoleParam roleParam) {
        PluginProxyImpl.getInstance().CheckUpdateFinish(roleParam);
        StatisticsImpl.getInstance().setGameEvent(roleParam, "CheckUpdateFinish");
        StatisticsImpl.getInstance().setEvent("CheckUpdateFinish");
    }

    @Override
    public void ClickEnterGameButton(ZsRoleParam roleParam) {
        PluginProxyImpl.getInstance().ClickEnterGameButton(roleParam);
        StatisticsImpl.getInstance().setGameEvent(roleParam, "ClickEnterGameButton");
        StatisticsImpl.getInstance().setEvent("ClickEnterGameButton");
    }

    /**
     * The role is stored as both create and enter info in ZsSDKConfig, so enter info exists before
     * enterGame is called. It also starts the delayed live event.
     */
    @Override
    public void createRole(ZsRoleParam roleParam) {
        mCreateRoleParam = roleParam;
        EventController.postSdkEvent("create", roleParam);
        PluginProxyImpl.getInstance().createRole(roleParam);
        StatisticsImpl.getInstance().setGameEvent(roleParam, "createRole");
        StatisticsImpl.getInstance().setEvent("createRole");
        ZsSDKConfig.onCreateRoleInfo = roleParam;
        ZsSDKConfig.onEnterRoleInfo = roleParam;
        PlatformUntilTestUtil.getInstance().setData("createRole", "true");

        send5MinLive(roleParam);
    }

    @Override
    public void enterGame(ZsRoleParam roleParam) {
        // Overwrites the enter info that createRole may have set.
        mEnterRoleParam = roleParam;
        EventController.postSdkEvent("enter", roleParam);
        PluginProxyImpl.getInstance().enterGame(roleParam);
        StatisticsImpl.getInstance().setGameEvent(roleParam, "enterGame");
        StatisticsImpl.getInstance().setEvent("enterGame");
        PlatformUntilTestUtil.getInstance().setData("enterGame", "true");
        ZsSDKConfig.onEnterRoleInfo = roleParam;
    }

    @Override
    public void roleUpLevel(ZsRoleParam roleParam) {
        mLevelRoleParam = roleParam;
        EventController.postSdkEvent("levelup", roleParam);
        PluginProxyImpl.getInstance().roleUpLevel(roleParam);
        StatisticsImpl.getInstance().setGameEvent(roleParam, "roleUpLevel");
        StatisticsImpl.getInstance().setEvent("roleUpLevel");
        PlatformUntilTestUtil.getInstance().setData("roleUpLevel", "true");
        ZsSDKConfig.onLevelUpRoleInfo = roleParam;
    }

    /**
     * Both the plugin and every registered extra receive activity results.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        PluginProxyImpl.getInstance().onActivityResult(requestCode, resultCode, data);
        ExtraImpl.getInstance().onActivityResult(requestCode, resultCode, data);
        PlatformUntilTestUtil.getInstance().setData("onActivityResult", "true");

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the plugin sees permission results; the extras do not.
        PluginProxyImpl.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onBackPressed() {
        PlatformUntilTestUtil.getInstance().setData("onBackPressed", "true");
        // The value returned is exactly the plugin's answer.
        return PluginProxyImpl.getInstance().onBackPressed();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        PluginProxyImpl.getInstance().onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        PluginProxyImpl.getInstance().onConfigurationChanged(newConfig);
        PlatformUntilTestUtil.getInstance().setData("onConfigurationChanged", "true");
    }

    @Override
    public void showFloat() {
        PluginProxyImpl.getInstance().showFloat();
    }

    @Override
    public void closeFloat() {
        PluginProxyImpl.getInstance().closeFloat();
    }

    @Override
    public void openCustomerServiceCenter() {
        PluginProxyImpl.getInstance().openCustomerServiceCenter();
    }

    @Override
    public void addExtraInterface(IExtra extra) {
        // Nulls are rejected here, so ExtraImpl never receives null through add; removal has no
        // such check.
        if (extra == null) {
            throw new NullPointerException();
        }
        ExtraImpl.getInstance().add(extra);
    }

    @Override
    public void removeExtraInterface(IExtra extra) {
        ExtraImpl.getInstance().remove(extra);
    }

    /**
     * Description: 判断当前进程是否是主进程
     */
    private boolean shouldInit(Application application) {
        // Returns true only when a running process has this pid and the app's main process name. A
        // null process list returns false, so then even the main process is treated as secondary.
        ActivityManager am = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        if (processInfos != null) {
            String mainProcessName = application.getApplicationInfo().processName;
            int myPid = android.os.Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processInfos) {
                if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Schedules one event 1000 * 60 * 5 = 300000 ms later. While it is pending, later createRole
     * calls are ignored and the first role is the one sent; when it fires, handler is reset so the
     * next createRole schedules again. new Handler() binds to the calling thread's Looper, so
     * createRole must run on a thread that has one.
     */
    private void send5MinLive(final ZsRoleParam roleParam) {
        if (handler == null) {
            handler = new Handler();
            runnable = new Runnable() {
                @Override
                public void run() {
                    EventController.postEvent("min_5_live", roleParam, null);
                    handler = null;
                }
            };
            handler.postDelayed(runnable, 1000 * 60 * 5);
        }
    }

    @Override
    public String getGameId() {
        // Read from the config on every call rather than cached.
        return ZsSDKConfig.readSdkConfig("HD_GAME_ID");
    }

    @Override
    public String getGamePkg() {
        return ZsSDKConfig.readSdkConfig("HD_GAME_PKG");
    }

    @Override
    public String getGamePartnerId() {
        return ZsSDKConfig.readSdkConfig("HD_PARTNER_ID");
    }

    public void setActivity(Context context) {
        // An unchecked cast: a context that is not an Activity throws ClassCastException here,
        // before init does anything else.
        mActivity = (Activity) context;
    }
}
