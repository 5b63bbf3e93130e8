/*
 * Keeps a small string key-value store in one JSON object file under external storage. The file's
 * path is the storage root with CommMessage.getMacFile() appended. Every update goes through
 * writeValue, which reads the whole file, sets one key and rewrites the file. Every lookup goes
 * through readValue, which parses the file again each time. The named helpers only fix the keys
 * used for the device MAC, IMEI, their times and the svn version.
 */
package cn.obvifen.sdk.login.utils;

import android.os.Environment;
import android.util.Log;

import cn.obvifen.sdk.common.utils.Logger;
import cn.obvifen.sdk.utils.CommMessage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;

import org.json.JSONObject;

public class MobileSignHelper {

	public static void updateKeyValue(String key, String value) {
		writeValue(key, value);
	}
	
	public static String getValueForKey(String key){
		return readValue(key);
	}

	public static void updateSVNversion(String value) {
		writeValue("svn_version", value);
	}

	/**
	 * Two separate read-modify-write cycles, so if the second write fails, the MAC is stored
	 * without its time.
	 */
	public static void updateMobileSign(String loadmac, String ctime) {
		writeValue("devicemac", loadmac);
		writeValue("macctime", ctime);
	}

	public static void updateMobileimei(String imei, String ctime) {
		writeValue("deviceimei", imei);
		writeValue("imeictime", ctime);
	}

	public static String getMobileSigntext() {
		return readValue("devicemac");
	}

	public static String getMobileSignctime() {
		return readValue("macctime");
	}

	public static String getImeitext() {
		return readValue("deviceimei");
	}

	public static String getImeictime() {
		return readValue("imeictime");
	}

	/**
	 * Returns an empty string when the file does not exist, cannot be read, is not valid JSON or
	 * lacks the key, since getString throws for a missing key and the catch swallows it.
	 */
	public static String readValue(String key) {
		String value = "";
		String filename = CommMessage.getMacFile();
		// Plain string concatenation, so any separator between the storage root and the file name
		// must come from the file name.
		File filesign = new File(Environment.getExternalStorageDirectory()
				.getAbsoluteFile() + filename);
		if (filesign.exists()) {
			// 读文件内容
			BufferedReader br;
			try {
				br = new BufferedReader(new FileReader(filesign));
				StringBuffer sb = new StringBuffer();
				String temp = br.readLine();
				// Lines are joined with no separator, which is fine for JSON written on one line
				// by writeValue.
				while (temp != null) {
					sb.append(temp);
					temp = br.readLine();
				}
				br.close();
				JSONObject filejson = new JSONObject(sb.toString());
				value = filejson.getString(key);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return value;
	}

	/*
	 * 修改键值
	 */
	public static void writeValue(String key, String value) {
		// Returns having only logged when external storage is not mounted; a null key or value is
		// dropped without any write.
		String status = android.os.Environment.getExternalStorageState();
		if (!status.equals(android.os.Environment.MEDIA_MOUNTED)) {
			Logger.print_red("Sd Card is not present");
			return;
		}
		if (key == null || value == null) {
			return;
		}
		try {
			String filename = CommMessage.getMacFile();
			File file = new File(Environment.getExternalStorageDirectory()
					.getAbsoluteFile() + filename);
			File parent = file.getParentFile();

			if (!parent.exists()) {
				boolean isok = parent.mkdirs();
				Log.e("create", "parent.mkdirs() = " + isok);
			}
			boolean isok = true;
			if (!file.exists()) {
				isok = file.createNewFile();
			}
			if (isok) {
				// 读文件旧的内容
				BufferedReader br = new BufferedReader(new FileReader(file));
				StringBuffer sb = new StringBuffer();
				String temp = br.readLine();
				while (temp != null) {
					sb.append(temp);
					temp = br.readLine();
				}
				br.close();
				String filemess = sb.toString();
				// A newly created file is empty, so it starts as an empty object; writing
				// ("svn_version", "12") to it stores {"svn_version":"12"}.
				if (filemess == null || filemess.equals("")) {
					filemess = "{}";
				}
				// 构造文件新的json内容
				JSONObject filejson = new JSONObject(filemess);
				filejson.put(key, value);
				// 将新的内容写到文件里面
				FileOutputStream writer = new FileOutputStream(file);
				try {
					writer.write(filejson.toString().getBytes("utf-8"));
				} finally {
					writer.close();
				}
			}
		} catch (Exception e) {
			// Text that is not JSON makes JSONObject throw before the stream opens, so the file
			// stays unchanged and this update is lost.
			Logger.print_red(e.getLocalizedMessage());
		}
	}

}
