/*
 * Reports game analytics to the AppLog and GameReportHelper trackers and mirrors each report to
 * the framework's EventController. The host must call onCreate before initChannel, because
 * initChannel takes the Application from the stored Activity. Identifiers read from AppLog 500 ms
 * after init (did, tt_ssid, tt_iid) are shared by every later report. Until that delayed read
 * runs, those fields are null. Payment reports depend on the config value ad_sdk_type: "none"
 * turns them off, and the up_pay_* values scale the reported price.
 */
package com.zs.toutiao;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.ILogger;
import com.bytedance.applog.InitConfig;
import com.bytedance.hume.readapk.HumeSDK;
import com.zs.sdk.framework.config.ZsSDKConfig;
import com.zs.sdk.framework.controller.EventController;
import com.zs.sdk.framework.model.ZsPayParam;
import com.zs.sdk.framework.model.ZsRoleParam;
import com.zs.sdk.framework.proxy.statistics.StatisticsProxy;
import com.zs.sdk.framework.util.ZsLogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TouTiaoPlugin extends StatisticsProxy {

    /**
     * Set by onCreate and read by initChannel to get the Application for AppLog.init.
     */
    private Activity mActivity;
    private String tt_iid;
    private String tt_ssid;
    private String did;
    /**
     * Comes from config key "ad_sdk_type" and defaults to "none" when the key is absent. It
     * selects the payment scaling in setGamePayment.
     */
    private String ad_sdk_type;
    private Context mContext;

    @Override
    public void initChannel(Context context, JSONObject config) {
        mContext = context;
        // Reads the channel id that onApplicationCreate may already have saved from HumeSDK.
        ad_sdk_type = config.optString("ad_sdk_type", "none");
        String appId = ZsSDKConfig.readSdkConfig("HD_TOUTIAO_ID");
        String channel = ZsSDKConfig.readSdkConfig("HD_CHANNEL_ID");
        String appName = ZsSDKConfig.readSdkConfig("HD_TOUTIAO_NAME");
        // AppLog is not set up when either the app id or the app name is empty, and no
        // toutiao_init event is posted.
        if (!appId.isEmpty() && !appName.isEmpty()) {
            ZsLogUtil.v("toutiao头条统计初始化,appId：" + appId + "   appName：" + appName + "   channel：" + channel);
            InitConfig initConfig = new InitConfig(appId, channel);
            initConfig.setUriConfig(0);
            //初始化日志调试工具logger
            initConfig.setLogger(new ILogger() {
                @Override
                public void log(String msg, Throwable e) {
                    Log.d("ZSTouTiao", msg, e);
                }
            });
            initConfig.setEnablePlay(true);
            //设置日志是否自动开始
            initConfig.setAutoStart(true);
            // Throws if onCreate has not yet stored mActivity.
            AppLog.init(mActivity.getApplication(), initConfig);
            // The identifiers are read 500 ms after init rather than at once. The delayed runnable
            // posts toutiao_init with them and stores them for the later register, login and pay
            // events. The Handler uses the calling thread's Looper.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    tt_iid = AppLog.getIid();
                    tt_ssid = AppLog.getSsid();
                    did = AppLog.getDid();
                    Map<String, String> data = new HashMap<>();
                    data.put("ext2", did);
                    data.put("tt_ssid", tt_ssid);
                    data.put("tt_iid", tt_iid);
                    EventController.postEvent("toutiao_init", null, data);
                }
            }, 500);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState, Activity activity) {
        mActivity = activity;
        ZsLogUtil.e("as--------------------------头条init方法开始------------------------------");
        ZsLogUtil.e("as--------------------------头条init方法结束------------------------------");
    }

    @Override
    public void onPause() {
        AppLog.onPause(mContext);
    }

    @Override
    public void onResume() {
        AppLog.onResume(mContext);
    }

    @Override
    public void setRegisterAccountID(String userId) {
        ZsLogUtil.e("as--------------------------头条setRegisterAccountID方法开始------------------------------");
        // Registration is always reported as successful under a fixed method label. userId is not
        // passed to the tracker.
        GameReportHelper.onEventRegister("官方sdk", true);
        ZsLogUtil.e("as--------------------------头条setRegisterAccountID方法结束------------------------------");
        Map<String, String> data = new HashMap<>();
        // did, tt_ssid and tt_iid are still null if this runs before the delayed read in
        // initChannel.
        data.put("ext2", did);
        data.put("tt_ssid", tt_ssid);
        data.put("tt_iid", tt_iid);
        EventController.postEvent("toutiao_reg", null, data);
    }

    @Override
    public void setLoginSuccess(String userId) {
        ZsLogUtil.e("as--------------------------头条setLoginSuccess方法开始------------------------------");
        GameReportHelper.onEventLogin("官方sdk", true);
        ZsLogUtil.e("as--------------------------头条setLoginSuccess方法结束------------------------------");
        Map<String, String> data = new HashMap<>();
        data.put("ext2", did);
        data.put("tt_ssid", tt_ssid);
        data.put("tt_iid", tt_iid);
        EventController.postEvent("toutiao_login", null, data);
    }

    /**
     * Does nothing when ad_sdk_type is "none". For other values only the three up_pay_* strings
     * report. Any other non-"none" value passes isPayReportOn but matches no branch, so nothing is
     * sent.
     */
    @Override
    public void setGamePayment(ZsRoleParam roleParam, ZsPayParam payParam, String currencyType, float virtualCoinAmount, int level, boolean isSuccess) {
        if (isPayReportOn()) {
            float price = payParam.getPrice();
            if (ad_sdk_type.equals("none")) {
                ZsLogUtil.v("头条SDK不上报支付数据");
            } else if (ad_sdk_type.equals("up_pay_100")) {
                ZsLogUtil.v("头条SDK上报数据，付费上报100%，金额=" + price);
                postEvent(price, payParam, roleParam, isSuccess);
            } else if (ad_sdk_type.equals("up_pay_70")) {
                // Example: a price of 10.0 under up_pay_70 gives 7.0. The double product is cast
                // back to float before it is passed on.
                ZsLogUtil.v("头条SDK上报数据，付费上报70%，金额=" + price * 0.7);
                postEvent((float) (price * 0.7), payParam, roleParam, isSuccess);
            } else if (ad_sdk_type.equals("up_pay_50")) {
                ZsLogUtil.v("头条SDK上报数据，付费上报50%，金额=" + price * 0.5);
                postEvent((float) (price * 0.5), payParam, roleParam, isSuccess);
            }
        }
    }

    private void postEvent(float price, ZsPayParam payParam, ZsRoleParam roleParam, boolean isSuccess) {
        // The purchase amount is the scaled price truncated to an int. Example: 9.99 under
        // up_pay_70 gives 6.993, which is reported as 6. The quantity is fixed at 1.
        GameReportHelper.onEventPurchase(payParam.getProductDesc(), payParam.getProductName(), payParam.getProductId(), 1, payParam.getPayType(), "¥", isSuccess, (int) price);
        Map<String, String> data = new HashMap<>();
        data.put("ext2", did);
        data.put("tt_ssid", tt_ssid);
        data.put("tt_iid", tt_iid);
        // Unlike the tracker call above, this holds the untruncated scaled float as text, for
        // example "6.993".
        data.put("price", String.valueOf(price));
        data.put("ad_sdk_type", ad_sdk_type);
        EventController.postEvent("toutiao_pay", roleParam, data);
    }

    @Override
    public void setGameEvent(ZsRoleParam roleParam, String event) {
        // Only "createRole", which reports the role id, and "roleUpLevel", which reports the role
        // level, reach the tracker. Other event names are ignored.
        if ("createRole".equals(event)) {//创建角色
            JSONObject profileJson = new JSONObject();
            try {
                profileJson.put("gamerole_id", roleParam.getRoleId());
            } catch (Exception e) {
                e.printStackTrace();
            }
            GameReportHelper.onEventCreateGameRole(roleParam.getRoleId());
        } else if ("roleUpLevel".equals(event)) {//角色升级
            GameReportHelper.onEventUpdateLevel(roleParam.getRoleLevel());
        }
    }

    @Override
    public void onApplicationCreate(Application application) {
        // Runs at Application creation. When the HumeSDK channel is non-empty it is saved as
        // HD_CHANNEL_ID, so a later initChannel passes it to AppLog. An empty or null channel
        // leaves any stored value untouched.
        String channel = HumeSDK.getChannel(application.getApplicationContext());
        String version = HumeSDK.getVersion();
        if (channel != null && !TextUtils.isEmpty(channel)) {
            ZsLogUtil.d("toutiao头条渠道号：" + channel + ",版本:" + version);
            ZsSDKConfig.saveSdkConfig("HD_CHANNEL_ID", channel);
        }
    }

    private boolean isPayReportOn() {
        if (!ad_sdk_type.equals("none")) {
            return true;
        } else {
            return false;
        }
    }
}
