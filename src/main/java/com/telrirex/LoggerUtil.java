/*
 * Provides the app-wide slf4j logger and uploads its log file to a server. init names the logger
 * after the package. uploadLogFile stores the player details and looks for the package-named log
 * file in internal storage. If that file exists, it is posted with device and player fields
 * through AsyncHttpClient.
 */
package com.telrirex;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoggerUtil {

    private static String TAG = "[QDH5] LoggerUtil";
    private static String mPackageName = "default";
    private static String ditchName = "";
    private static String platUserName = "";

    private static volatile Logger defaultLogger;

    private LoggerUtil() {
    }

    /**
     *
     * @param pkg loggerName
     */
    public static void init(String pkg) {
        mPackageName = pkg;
        // Replaces any logger that getInstance created earlier, so calls made before init log
        // under the name "default".
        defaultLogger = LoggerFactory.getLogger(mPackageName);
    }


    public static Logger getInstance() {
        // Double-checked creation: the volatile field lets threads see a fully created logger
        // without locking after the first call.
        if (defaultLogger == null) {
            synchronized (LoggerUtil.class) {
                if (defaultLogger == null) {
                    defaultLogger = LoggerFactory.getLogger(mPackageName);
                }
            }
        }
        return defaultLogger;
    }

    public static void setPlayerInfo(String ditchName, String platUserName) {
        LoggerUtil.ditchName = ditchName;
        LoggerUtil.platUserName = platUserName;
    }

    public static void uploadLogFile(Context context, String ditchName, String platUserName, String url) {
        Log.d(TAG, "Call uploadLogFile");
        setPlayerInfo(ditchName, platUserName);

        // Built from mPackageName, so before init it points at logback/default.log; if the file is
        // missing, nothing is sent.
        String internalPath = context.getFilesDir() + "/logback/" + mPackageName + ".log";
        Log.d(TAG, "log file internalPath: " + internalPath);

        File file = new File(internalPath);
        if (file.exists()) {
            postLogFileToPhp(context, file, url);
        }
    }

    private static void postLogFileToPhp(Context context, File file, String url) {
        RequestParams params = new RequestParams();
        params.put("appName", "西行纪");
        params.put("appVersion", DeviceInfoManager.getVersionName(context));
        params.put("client_uid", DeviceInfoManager.getDeviceId(context));
        params.put("deviceInfo", DeviceInfoManager.getDeviceModel());
        // The player fields come from the static values set in uploadLogFile and stay in place for
        // later uploads.
        params.put("ditch_name", ditchName);
        params.put("platUserName", platUserName);
        params.put("fileType", "log");
        params.put("game", "h5native");
        params.put("netType", "1");
        params.put("problemMsg", "native log upload");
        try {
            params.put("log", file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        AsyncHttpClient client = new AsyncHttpClient();
        // The post is asynchronous and its result is only logged; a failure with no body logs
        // "null".
        client.post(url, params, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d(TAG, responseString);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d(TAG, String.valueOf(responseString));
            }
        });

    }

}
