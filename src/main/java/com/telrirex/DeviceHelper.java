/*
 * Keeps string values as a flat JSON object in one file on external storage, with the device id
 * stored as one entry. readValue parses the whole file and returns one key. writeValue reads the
 * same file, merges one key and rewrites it, so both depend on the same path and format.
 */
package com.telrirex;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

import org.json.JSONObject;

public class DeviceHelper {
    private static String filepath = "/Android/data/code/sstem/device.log";

    public static void updateDeviceid(String deviceid) {
        DeviceHelper.writeValue("deviceid", deviceid);
    }

    public static String getDeviceid() {
        return DeviceHelper.readValue("deviceid");
    }

    /**
     * Returns "" when storage isn't mounted, the file is absent, its content isn't a JSON object,
     * or the key is missing, so callers can't tell these cases apart.
     */
    public static String readValue(String key) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            Log.e("DeviceHelper", "getdattKC Sd Card is not present");
            return "";
        }
        File file = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + filepath);
        String json = "";
        if (file.exists()) {
            try {
                BufferedReader reader = new BufferedReader(new FileReader(file));
                StringBuffer bf = new StringBuffer();
                String line = "";
                // Lines are joined without separators, which is harmless for JSON since line
                // breaks there are only whitespace.
                while ((line = reader.readLine()) != null) {
                    bf.append(line);
                }
                reader.close();
                json = bf.toString();

                JSONObject jsonob = new JSONObject(json);
                return jsonob.getString(key);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return "";

    }

    public static void writeValue(String key, String value) {
        if (key == null || value == null
                || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            Log.e("DeviceHelper", "updattKV Sd Card is not present");
            return;
        }
        File file = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + filepath);
        File dir = file.getParentFile();
        if (dir == null) {
            return;
        }
        boolean isSave = true;
        if (!dir.exists()) {
            dir.mkdirs();
        }
        if (!file.exists()) {
            try {
                // If the file can't be created, the write is abandoned without a log entry.
                isSave = file.createNewFile();
            } catch (IOException e) {
            }
        }
        if (!isSave) {
            return;
        }

        String json = "";
        try {
            BufferedReader reader = new BufferedReader(new FileReader(file));
            StringBuffer bf = new StringBuffer();
            String line = "";
            while ((line = reader.readLine()) != null) {
                bf.append(line);
            }
            reader.close();
            json = bf.toString();
            // A newly created, empty file is treated as {} so the first write succeeds. For
            // example, writing deviceid = x to {"a":"1"} yields {"a":"1","deviceid":"x"}, and
            // writing an existing key replaces its value.
            if (json == null || json.equals("")) {
                json = "{}";
            }
            JSONObject jsonob = new JSONObject(json);
            jsonob.put(key, value);
            FileOutputStream outputStream = new FileOutputStream(file);
            outputStream.write(jsonob.toString().getBytes("utf-8"));
            outputStream.close();
        } catch (Exception ex) {
            // If the existing content isn't valid JSON, the exception lands here before the output
            // stream is opened, so the file is left as it was.
            Log.e("DeviceHelper", ex.getLocalizedMessage());
        }

    }

}
