package com.telrirex;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import cn.obvifen.sdk.entity.ObvifenBaseInfo;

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
        // Once stored, the ID is reused as it is, so a reset ANDROID_ID does not change it.
        if (deviceId.equals("")) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // A null or empty ANDROID_ID falls back to a random UUID, which is stored so later
            // calls return the same value.
            deviceId = (androidId != null && !androidId.equals("")) ? androidId : UUID.randomUUID().toString();
            DeviceHelper.updateDeviceid(deviceId);
        }
        return deviceId;
    }

    /**
     * wifi / 2g / 3g / 4g，其他移动网络为子类型名，无网络为 default（ObvifenBaseInfo.getNetworkType）
     */
    public static String getNetworkType(Context context) {
        return ObvifenBaseInfo.getInstance().getNetworkType(context);
    }

    public static boolean isWifiConnected(Context context) {
        return getNetworkType(context).equals("wifi");
    }

    public static boolean is2GConnected(Context context) {
        return getNetworkType(context).equals("2g");
    }

    public static boolean is3GConnected(Context context) {
        // This matches "3g" in any case, while the other checks need exact lowercase.
        return getNetworkType(context).equalsIgnoreCase("3g");
    }

    public static boolean is4GConnected(Context context) {
        return getNetworkType(context).equals("4g");
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Returns empty instead of throwing if the package is not found.
            return "";
        }
    }
}
