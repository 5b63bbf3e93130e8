/*
 * Stand-in for the common SDK's Application base class (the maker's separate SDK, served by no
 * registry): it keeps the running Application so the common SDK's other parts can reach it.
 */
package com.obvifen.platinfo.api;

import android.app.Application;

public class QdCommonSDKApplication extends Application {

    private static Application sApplication;

    public static Application getApplication() {
        return sApplication;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sApplication = this;
    }
}
