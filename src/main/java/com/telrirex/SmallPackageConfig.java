/*
 * Indexes the asset paths under cache and maps file extensions to MIME types.
 * InitSmallPackageConfig must run before the two lookups, since it creates the list and the map
 * they read.
 */
package com.telrirex;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SmallPackageConfig {
    private static String TAG = "SmallPackageConfig";
    private static Map<String, String> mime_map;
    private static List<String> small_res_list;

    public static void InitSmallPackageConfig(Context context) {
        InitMIMEMap();

        small_res_list = new ArrayList<>();
        GenAssetsPathList(context, "cache");
    }

    private static void InitMIMEMap() {
        mime_map = new HashMap<>();
        mime_map.put("json", "application/json");
        mime_map.put("atlas", "application/json");
        mime_map.put("js", "text/javascript");
        mime_map.put("png", "image/png");
        mime_map.put("jpg", "image/jpg");
        mime_map.put("ttf", "font/ttf");
        mime_map.put("txt", "text/plain");
        mime_map.put("mp3", "audio/mpeg");
        mime_map.put("wav", "audio/wav");
    }

    /**
     * Recurses depth first: an entry whose listing is empty is taken as a leaf and stored by its
     * full path, e.g. cache/img/a.png; an unreadable entry is skipped.
     */
    private static void GenAssetsPathList(Context context, String strRoot) {
        try  {
            String[] paths = context.getAssets().list(strRoot);
            if (paths.length == 0) {
                small_res_list.add(strRoot);
            } else {
                for (String path : paths) {
                    GenAssetsPathList(context, strRoot + File.separator + path);
                }
            }
        } catch (IOException e) {

        }
    }

    /**
     * An exact string match against the stored leaf paths.
     */
    public static boolean InSmallPackageConfig(String uri) {
        return small_res_list.contains(uri);
    }

    public static String GetMIMEType(String file_name) {
        // Takes the text after the last dot; with no dot the whole name is used, and unknown
        // extensions give null, e.g. a.png gives image/png.
        String fext = file_name.substring(file_name.lastIndexOf(".")+1);
        return mime_map.get(fext);
    }
}
