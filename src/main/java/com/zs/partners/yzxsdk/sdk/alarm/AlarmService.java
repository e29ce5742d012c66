/*
 * Background service that reports the logged-in user's online status to the server every five
 * minutes and applies the curfew settings in the reply. startService and stopService are static
 * entry points called from lifecycle hooks and from logout. Above API 20 they start and stop the
 * service directly, and the service loops on its own worker thread. On older levels a repeating
 * AlarmManager alarm delivers a start each interval, and each start sends one report. Each report
 * posts user data and, when known, role data; a reply with a curfew block can update the user's
 * idCheck and show a time-out dialog.
 */
package com.zs.partners.yzxsdk.sdk.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import com.zs.partners.yzxsdk.sdk.view.ui.dialog.ZsTimeOutDialog;
import com.zs.sdk.ZsSDK;
import com.zs.sdk.framework.model.ZsRoleParam;
import com.zs.sdk.framework.model.ZsUserInfo;
import com.zs.sdk.framework.net.BaseJsonResponse;
import com.zs.sdk.framework.net.Http;
import com.zs.sdk.framework.net.HttpContract;
import com.zs.sdk.framework.util.ZsLogUtil;

import org.json.JSONObject;

public class AlarmService extends Service {

    /**
     * 每隔五分钟循环
     */
    private static Long minTime = 300000L;

    /**
     * This is set once onStartCommand starts the work of a start carrying flags "3", and cleared
     * in onDestroy.
     */
    private static boolean isServiceStart = false;

    /**
     * Written by onDestroy on the main thread and read by the worker loop, so it is volatile to
     * make the loop see the stop.
     */
    private volatile boolean pushThread = false;


    public static void startService(Context context) {

        // Skips while a flagged start has run and onDestroy has not yet cleared the flag, so
        // repeated onResume calls do not start extra loops.
        if (!isServiceStart) {
            ZsLogUtil.e("[AlarmService]开启后台服务");
            try {
                long triggerAtTime = System.currentTimeMillis();
                Intent intent = new Intent(context, AlarmService.class);
                intent.putExtra("flags", "3");
                // Above API 20 this is a plain start, and the worker thread does the timing.
                // Otherwise a repeating RTC_WAKEUP alarm fires first at the current time and then
                // every minTime (300000 ms), and each firing delivers this intent to
                // onStartCommand.
                if (Build.VERSION.SDK_INT > 20) {
                    context.startService(intent);
                } else {

                    // Request code 0 and the same component let stopService rebuild a matching
                    // PendingIntent; extras are not part of that match.
                    PendingIntent pIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, triggerAtTime, minTime, pIntent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Unlike startService, this runs regardless of isServiceStart. Above API 20, stopping triggers
     * onDestroy, which ends the loop and clears the flag; on older levels it only cancels the
     * alarm.
     */
    public static void stopService(Context context) {
        ZsLogUtil.e("[AlarmService]关闭后台服务");
        Intent intent = new Intent(context, AlarmService.class);
        if (Build.VERSION.SDK_INT > 20) {
            context.stopService(intent);
        } else {
            PendingIntent pIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pIntent);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // Only starts carrying flags "3" trigger work and mark the service started. A null
            // intent (a sticky restart) throws here and is absorbed by the catch, so no polling
            // starts and the next startService still gets through.
            String strflags = intent.getStringExtra("flags");

            if (strflags != null && strflags.equals("3")) {
                isServiceStart = true;

                // On newer levels this starts the looping thread. On older levels this start came
                // from the alarm, so one report is sent right away.
                if (Build.VERSION.SDK_INT > 20) {
                    getPushThread();
                } else {
                    getHttp();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Each call starts a new thread that sleeps first. The first report therefore goes out 300000
     * ms (five minutes) after the start, then one per interval until pushThread is cleared.
     */
    public void getPushThread() {
        pushThread = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (pushThread) {
                    try {
                        Thread.sleep(minTime);
                        // Checked again after the sleep so no report goes out if onDestroy ran
                        // during the wait.
                        if (pushThread) {
                            getHttp();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    private void getHttp() {
        sendPlayInfo();
    }


    /**
     * 提交在线数据
     */
    public void sendPlayInfo() {
        ZsUserInfo zsUserInfo = ZsSDK.getInstance().getUserInfo();
        // With no user info, nothing is sent this round.
        if (zsUserInfo != null) {
            Http http = Http.url(HttpContract.SDK_TIPS_ONLINE)
                    .param("type", "auto")
                    .param("user_id", zsUserInfo.getUserId())
                    .param("user_name", zsUserInfo.getUserName());
            ZsRoleParam zsRoleParam = ZsSDK.getInstance().getEnterRoleParam();
            // Role fields are added only once ZsSDK has an entered role; before that the report
            // carries just the user fields.
            if (zsRoleParam != null) {
                http.param("role_id", zsRoleParam.getRoleId())
                        .param("role_lev", String.valueOf(zsRoleParam.getRoleLevel()))
                        .param("role_name", zsRoleParam.getRoleName())
                        .param("server_id", zsRoleParam.getServerId())
                        .param("server_name", zsRoleParam.getServerName());
            }

            http.post(new BaseJsonResponse() {
                @Override
                public void onSuccess(JSONObject json) {
                    ZsLogUtil.e("[AlarmService]上报在线数据成功");
                    // Only a reply with a "data" object is examined further; failures are just
                    // logged.
                    JSONObject data = json.optJSONObject("data");
                    if (data != null) {
                        parserData(data);
                    }
                }

                @Override
                public void onFail(JSONObject json, String msg) {
                    ZsLogUtil.e("[AlarmService]上报在线数据失败，返回： " + msg);
                }
            });

        }

    }


    private void parserData(JSONObject data) {
        JSONObject curfew = data.optJSONObject("curfew");
        if (curfew != null) {
            ZsLogUtil.e("[AlarmService]获取防沉迷配置：" + curfew.toString());
            // optInt gives 0 when id_check is missing, so such a reply sets idCheck to 0.
            final int id_check = curfew.optInt("id_check");
            // The user may have logged out while the report was on its way.
            if (ZsSDK.getInstance().getUserInfo() != null) {
                ZsSDK.getInstance().getUserInfo().setIdCheck(id_check);
            }
            int status = curfew.optInt("status");
            // A status of 0 with tips that are neither empty nor the text "null" shows the
            // time-out dialog on ZsSDK's current activity. Any other status only updates idCheck.
            if (status == 0) {
                String textTips = curfew.optString("tips");
                if (!TextUtils.isEmpty(textTips) && textTips != null && !textTips.equals("null")) {
                    new ZsTimeOutDialog(ZsSDK.getInstance().getActivity(), textTips).show();
                }
            }

        }
    }

    @Override
    public void onDestroy() {
        // Clearing both flags lets the worker loop end and lets the next startService get through.
        pushThread = false;
        isServiceStart = false;
        super.onDestroy();
    }

}
