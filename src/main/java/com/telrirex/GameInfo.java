/*
 * Loads app settings from the gameinfo.json asset on first use and serves them from static fields.
 * Every getter triggers the load while isInit is false, so a failed load is retried on the next
 * call. Keys that are absent or JSON null keep the built-in defaults: empty URLs, appId 66,
 * release mode and buildTime -1.
 */
package com.telrirex;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public class GameInfo {
    private static String TAG = "GameInfo";
    private static String gameUrl = "";
    /**
     * Unlike the other settings this field is public, so it can be read or assigned directly
     * without going through the lazy load.
     */
    public static String cdnUrl = "";
    private static boolean isDebug = false;
    private static int appId = 66;
    private static int buildTime = -1;
    private static boolean isInit = false;

    public static String GetGameUrl(Context context) {
        if (!isInit) {
            InitGameInfo(context);
        }
        return gameUrl;
    }

    public static int GetAppId(Context context) {
        if (!isInit) {
            InitGameInfo(context);
        }
        return appId;
    }

    public static boolean IsDebug(Context context) {
        if (!isInit) {
            InitGameInfo(context);
        }
        return isDebug;
    }

    public static String GetCDNUrl(Context context) {
        if (!isInit) {
            InitGameInfo(context);
        }
        return cdnUrl;
    }

    public static int GetBuildTime(Context context) {
        if (!isInit) {
            InitGameInfo(context);
        }
        return buildTime;
    }

    private static void InitGameInfo(Context context) {
        InputStream inputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        String stringJson = null;

        try {
            inputStream = context.getAssets().open("gameinfo.json");     // 读取gameinfo
            byteArrayOutputStream= new ByteArrayOutputStream();
            // Copies in 4096-byte chunks until read returns -1, so any asset size is handled.
            byte[] buffer = new byte[4096];
            int len;
            while((len = inputStream.read(buffer)) != -1){
                // 将Buffer中的数据写到outputStream对象中
                byteArrayOutputStream.write(buffer,0,len);
            }

            // Bytes are decoded with the platform default charset.
            stringJson = new String(byteArrayOutputStream.toByteArray());    // json全部内容
            JSONObject json = new JSONObject(stringJson);    // 转换成json对象

            if (!json.isNull("gameUrl")) {
                gameUrl = json.getString("gameUrl");
                Log.d(TAG, "gameUrl = " + gameUrl);
            }
            if (!json.isNull("cdnUrl")) {
                cdnUrl = json.getString("cdnUrl");
                Log.d(TAG, "cdnUrl = " + cdnUrl);
            }
            // A value that can't be read as an int throws here, leaving gameUrl and cdnUrl already
            // assigned but isInit false, so the next getter reloads the file.
            if (!json.isNull("appId")) {
                appId = json.getInt("appId");
                Log.d(TAG, "appId = " + appId);
            }
            if (!json.isNull("isDebug")) {
                isDebug = json.getBoolean("isDebug");
                Log.d(TAG, "isDebug = " + (isDebug ? "Debug" : "Release"));
            }
            if (!json.isNull("buildTime")) {
                buildTime = json.getInt("buildTime");
                Log.d(TAG, "buildTime = " + buildTime);
            }
            // Reached only when every present key was read; for example, {"appId":7} gives appId 7
            // and leaves the other defaults.
            isInit = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (byteArrayOutputStream != null) {
                    byteArrayOutputStream.close();
                }
            } catch (IOException e) {
                Log.e(TAG,"InitGameInfo",e);
            }
        }
    }
}
