/*
 * Stand-in for the common SDK's config reader (the maker's separate SDK, served by no registry):
 * reads the JSON config file the app ships in its assets, {section: {key: value}}.
 */
package com.obvifen.commonsdk.configure;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.util.Scanner;

import org.json.JSONObject;

public class QdConfigReader {

    private static final String DEFAULT_FILE = "qd_common_sdk_config.json";

    private JSONObject config = new JSONObject();

    /**
     * @param fileName asset file name; "" reads the default config file
     */
    public QdConfigReader(Context context, String fileName) {
        String name = (fileName == null || fileName.equals("")) ? DEFAULT_FILE : fileName;
        try (InputStream in = context.getAssets().open(name)) {
            config = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        } catch (Exception e) {
            Log.e("QdConfigReader", "read " + name + " failed: " + e);
        }
    }

    /**
     * @return the value, or "" when the section or key is absent
     */
    public String get(String section, String key) {
        JSONObject sec = config.optJSONObject(section);
        return sec == null ? "" : sec.optString(key, "");
    }
}
