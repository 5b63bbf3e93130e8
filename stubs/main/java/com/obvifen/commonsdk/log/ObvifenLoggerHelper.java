// Stand-in for the common SDK's log helper (the maker's separate SDK, served by no registry): writes to the Android log.
package com.obvifen.commonsdk.log;

import android.util.Log;

public class ObvifenLoggerHelper {
    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }
}
