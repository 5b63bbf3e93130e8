package com.telrirex;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

/**
 * 设备信息：包名、机型、设备号、网络类型、版本名
 */
public class DeviceInfoManager {

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * 设备号保存在 DeviceHelper 的外部文件中，首次由 ANDROID_ID 生成（取不到时用随机 UUID）
     */
    public static String getDeviceId(Context context) {
        String deviceId = DeviceHelper.getDeviceid();
        if (deviceId.equals("")) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            deviceId = (androidId != null && !androidId.equals("")) ? androidId : UUID.randomUUID().toString();
            DeviceHelper.updateDeviceid(deviceId);
        }
        return deviceId;
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return (info != null && info.isConnected()) ? info : null;
    }

    /**
     * wifi / 2g / 3g / 4g / none，其他移动网络返回子类型名
     */
    public static String getNetworkType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        if (is2GConnected(context)) {
            return "2g";
        }
        if (is3GConnected(context)) {
            return "3g";
        }
        if (is4GConnected(context)) {
            return "4g";
        }
        return info.getSubtypeName();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static int getMobileSubtype(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE) ? info.getSubtype() : -1;
    }

    public static boolean is2GConnected(Context context) {
        switch (getMobileSubtype(context)) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return true;
            default:
                return false;
        }
    }

    public static boolean is3GConnected(Context context) {
        switch (getMobileSubtype(context)) {
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return true;
            default:
                return false;
        }
    }

    public static boolean is4GConnected(Context context) {
        return getMobileSubtype(context) == TelephonyManager.NETWORK_TYPE_LTE;
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
