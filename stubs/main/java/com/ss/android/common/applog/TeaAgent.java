// Stand-in for the TeaAgent SDK (com.ss.android.common.applog.TeaAgent), which no registry serves.
// It reports nothing anywhere: it keeps the config, the debug flag and the resume/pause counts so tests and examples can print them.
package com.ss.android.common.applog;

import android.content.Context;

public class TeaAgent {
    public static TeaConfig config;
    public static boolean debug;
    public static int resumeCount;
    public static int pauseCount;
    /** the context of the last onResume/onPause */
    public static Context lastContext;

    public static void init(TeaConfig teaConfig) {
        config = teaConfig;
    }

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void onResume(Context context) {
        lastContext = context;
        resumeCount++;
    }

    public static void onPause(Context context) {
        lastContext = context;
        pauseCount++;
    }
}
