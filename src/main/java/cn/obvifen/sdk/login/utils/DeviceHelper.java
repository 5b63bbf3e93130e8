/*
 * Keeps small string values as one JSON object in a single file under external storage, outside
 * the app's database. writeValue reads the whole file, sets one key and rewrites the file;
 * readValue parses the file and returns one key. updateDeviceid and getDeviceid are that pair
 * applied to the "deviceid" key.
 */
package cn.obvifen.sdk.login.utils;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;

import org.json.JSONObject;

public class DeviceHelper {
    /**
     * Appended to the external storage root, so the leading slash is needed to form a valid path.
     */
    private static String filepath ="/Android/data/code/mobile/device.log";
   //创建device
    public static void updateDeviceid(String deviceid){
        writeValue("deviceid",deviceid);
    }
    //读取deviceId
   public static String getDeviceid(){
       return readValue("deviceid");
    }

    /**
     * 从sd卡得到
     * @param key
     * @return
     */
    public static String readValue(String key) {
        // "" is returned when storage is not mounted, the file is missing, the JSON does not
        // parse, or the key is absent, because getString throws and the exception is caught.
        String value = "";

        if (!(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))) {
            Log.e("DeviceHelper", "getdattKC Sd Card is not present");
        }else
        {
            File filesign = new File(Environment.getExternalStorageDirectory().getAbsoluteFile()+filepath);
            if (filesign != null && filesign.exists()) {
                try {
                    BufferedReader br = new BufferedReader(new FileReader(filesign));
                    StringBuffer sb = new StringBuffer();
                    String temp = br.readLine();
                    while (temp != null) {
                        // Lines are joined without separators, which is harmless for JSON because
                        // line breaks between tokens carry no meaning there.
                        sb.append(temp);
                        temp= br.readLine();
                    }
                    br.close();
                    JSONObject filejson = new JSONObject(sb.toString());
                    value = filejson.getString(key);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return value;
    }

    /*
    写入创建本机ID密钥
     */
    public static void writeValue(String key,String value) {
        // A null key or value is only logged and nothing is written.
        if(key!=null && value!=null) {
            if (!(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))) {
                Log.e("DeviceHelper", "updattKV Sd Card is not present");
            } else {
                try {
                    File file = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + filepath);
                    if (file != null) {
                        File parent = file.getParentFile();
                        if (parent != null) {
                            if (!parent.exists()) {
                                parent.mkdirs();
                            }
                            if (!file.exists()) {
                                if (file.createNewFile()) {
                                    String ss = "attrib +H " + '"' + file.getAbsolutePath() + '"';
                                    // 隐藏文件失败时仍继续写入
                                    try {
                                        Runtime.getRuntime().exec(ss);
                                    } catch (Exception e) {
                                        Log.e("DeviceHelper", "attrib failed");
                                    }
                                } else {
                                    // If the file could not be created, the method returns without
                                    // writing anything.
                                    return;
                                }
                            }
                            BufferedReader br = new BufferedReader(new FileReader(file));
                            StringBuffer sb = new StringBuffer();
                            String temp = br.readLine();
                            while (temp != null) {
                                sb.append(temp);
                                temp = br.readLine();
                            }
                            br.close();
                            String filemess = sb.toString();
                            if (filemess == null || filemess.equals("")) {
                                // An empty file is treated as an empty object, so the first write
                                // of "deviceid" produces a file holding just that one key.
                                filemess = "{}";
                            }
                            JSONObject filejson = new JSONObject(filemess);
                            filejson.put(key, value);
                            // Opening the stream truncates the file. Other keys survive only
                            // because the whole object was read and modified before this point.
                            FileOutputStream writer = new FileOutputStream(file);
                            writer.write(filejson.toString().getBytes("utf-8"));
                            writer.close();
                        }
                    }
                } catch (Exception e) {
                    // Any I/O or JSON error is logged and the value is not stored.
                    Log.e("DeviceHelper", e.getLocalizedMessage());
                }
            }
        }else{
            Log.e("DeviceHelper", "updattKV Sd Card is not present");
        }
    }



}
