/*
 * Gathers device and app identifiers, reading everything through the Application held by ZsSDK.
 * getImei takes the first non-empty value among the telephony device id, the Android ID and a
 * random UUID. That UUID is persisted in a config file under the app cache directory.
 * getOneDeviceId and getAppZsDeviceId build longer-lived ids from getImei's result and persist
 * them, so later calls return the same value. The static path fields call into ZsSDK when the
 * class is first loaded, so the SDK must already hold its Application before any method here runs.
 */
package com.zs.sdk.framework.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.zs.sdk.ZsSDK;
import com.zs.sdk.framework.permission.ZsPermission;

import java.security.SecureRandom;
import java.util.UUID;

public class DeviceUtil {

    @SuppressLint("MissingPermission")
    public static String getImei() {
        // _imei is reset on each call and is the shared value that getOneDeviceId reads later, so
        // getImei has to run before it.
        _imei = "";
        if (ZsPermission.checkPermission(ZsSDK.getInstance().getApplication(),
                "android.permission.READ_PHONE_STATE")) {
            // The telephony id is tried only below Android 10 (Q) and only with READ_PHONE_STATE
            // granted; otherwise the Android ID is the next source.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                TelephonyManager tm = (TelephonyManager) ZsSDK.getInstance()
                        .getApplication().getSystemService(Context.TELEPHONY_SERVICE);

                _imei = tm.getDeviceId();
                ZsLogUtil.v("获取IMEI #1 =====" + _imei);
            }
            if (TextUtils.isEmpty(_imei)) {
                _imei = getAndroidId();
                ZsLogUtil.v("获取IMEI #2 =====" + _imei);
            }
        }

        // "0" counts as no id. readConfig returns null when the config file is missing, which
        // TextUtils.isEmpty also treats as empty, so the first run generates a UUID and saves it
        // under zs_guid for later runs.
        if (TextUtils.isEmpty(_imei) || _imei.equals("0")) {
            _imei = FileUtil.readConfig(CONFIG_FILE, "zs_guid", "");

            ZsLogUtil.v("获取IMEI #3 =====" + _imei);
            if (TextUtils.isEmpty(_imei)) {
                _imei = UUID.randomUUID().toString();

                ZsLogUtil.v("获取IMEI #4 =====" + _imei);
                FileUtil.saveConfig(CONFIG_FILE, "zs_guid", _imei);
            }
            ZsLogUtil.v("返回IMEI  #2 =====" + _imei);

            return _imei;
        } else {
            ZsLogUtil.v("返回IMEI #1 =====" + _imei);
            return _imei;
        }
    }

    /**
     * 一键注册ID获取方法
     */
    public static String getOneDeviceId() {
        String OneId = FileUtil.readConfig(CONFIG_FILE, "onekeyregisterid", "");
        if (TextUtils.isEmpty(OneId)) {
            // Computed once and then read back from the config file, so later changes to _imei or
            // the build values do not alter it; getMac returns an empty string, so only _imei and
            // the pseudo id contribute.
            OneId = MD5Util.md5(_imei + getMac() + getUniquePsuedoID());
            FileUtil.saveConfig(CONFIG_FILE, "onekeyregisterid", OneId);
        }
        return OneId;
    }

    private static String getUniquePsuedoID() {
        // "35" followed by 13 digits, each the length of one Build field modulo 10; for example a
        // BOARD of length 7 adds the digit 7, and one of length 12 adds 2.
        String m_szDevIDShort = "35" +
                Build.BOARD.length() % 10 + Build.BRAND.length() % 10 +
                Build.CPU_ABI.length() % 10 + Build.DEVICE.length() % 10 +
                Build.DISPLAY.length() % 10 + Build.HOST.length() % 10 +
                Build.ID.length() % 10 + Build.MANUFACTURER.length() % 10 +
                Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10 +
                Build.TAGS.length() % 10 + Build.TYPE.length() % 10 +
                Build.USER.length() % 10;
        String serial;
        try {
            // SERIAL is read by reflection; any exception, including calling toString on a null
            // value, falls back to the fixed text serial.
            serial = Build.class.getField("SERIAL").get(null).toString();
        } catch (Exception e) {
            serial = "serial";
        }
        // The two int hash codes are widened into the UUID's high and low 64 bits, so the same
        // build values and serial always give the same result.
        return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
    }

    /**
     * 获取sessionId
     *
     * @param num 长度
     */
    public static String getSessionId(int num) {
        String sessinIdChars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        int maxPos = sessinIdChars.length();
        SecureRandom random = new SecureRandom();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < num; i++) {
            // nextInt(62) picks each index uniformly from the 62 characters; a num of 0 or less
            // gives an empty string.
            int j = random.nextInt(maxPos);
            sb.append(sessinIdChars.charAt(j));
        }

        return sb.toString();
    }

    public static String getAndroidId() {
        // Any exception from the settings lookup yields the fixed text and_id_err instead of
        // failing.
        String android_id = "and_id_err";
        try {
            android_id = Settings.Secure.getString(
                    ZsSDK.getInstance().getApplication().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
            android_id = "and_id_err";
        }
        return android_id;
    }

    public static String getVersionCode() {
        String versionCode = "";
        try {
            PackageManager manager = ZsSDK.getInstance().getApplication()
                    .getPackageManager();
            PackageInfo info = manager.getPackageInfo(
                    ZsSDK.getInstance().getApplication().getPackageName(), 0);
            // The int versionCode is turned into text; any failure in the package lookup gives an
            // empty string.
            versionCode = String.valueOf(info.versionCode);
        } catch (Exception e) {
            versionCode = "";
        }
        return versionCode;
    }

    public static String getVersionName() {
        String versionName = "";
        try {
            PackageManager manager = ZsSDK.getInstance().getApplication()
                    .getPackageManager();
            PackageInfo info = manager.getPackageInfo(
                    ZsSDK.getInstance().getApplication().getPackageName(), 0);
            versionName = info.versionName;
        } catch (Exception e) {
            versionName = "";
        }
        return versionName;
    }

    @SuppressLint("MissingPermission")
    public static String getWifiId() {
        return "NoFound";
    }

    public static String getAppZsDeviceId() {
        String _did = SharedPreferencesUtil.getString(
                ZsSDK.getInstance().getApplication(), "zs_device_id");
        if (TextUtils.isEmpty(_did)) {
            // Appending the current time in milliseconds makes the stored id depend also on when
            // it was first created, not only on the one-key id.
            _did = getOneDeviceId() + System.currentTimeMillis();
            SharedPreferencesUtil.putValue(
                    ZsSDK.getInstance().getApplication(), "zs_device_id", _did);
        }
        return _did;
    }


    private static final String platformKey = "zsgamesdk";
    private static String _imei = null;

    /**
     * The config path is built inside the app's cache directory, which the system may clear;
     * zs_guid and onekeyregisterid are then regenerated on their next use.
     */
    private static final String SDCARD_PATH = ZsSDK.getInstance().getApplication().getCacheDir().getAbsolutePath();
    private static String ROOT_PATH = SDCARD_PATH + "/Android/data/" + platformKey + "/";
    private static String CONFIG_PATH = ROOT_PATH + "Config/";
    private static final String CONFIG_FILE = CONFIG_PATH + platformKey + "_config.cfg";

    public static String getDeviceName() {
        return Build.MODEL;
    }

    public static String getMac() {
        return "";
    }

    public static String getOaid() {
        // Returns the value stored under zsSdkOaid, or an empty string when nothing has been
        // stored.
        return SharedPreferencesUtil.getString(ZsSDK.getInstance().getApplication(), "zsSdkOaid", "");
    }

    public static boolean isEmulator() {
        return EmulatorUtils.isEmulator(ZsSDK.getInstance().getApplication());
    }
}
