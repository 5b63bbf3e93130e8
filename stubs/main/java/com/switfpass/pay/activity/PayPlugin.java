// Stand-in for the SwiftPass payment SDK's com.switfpass.pay.activity.PayPlugin, which no registry serves.
// No payment is made. unifiedH5Pay keeps the order (lastRequest) and hands a result back the way the SDK does, into the
// calling Activity's onActivityResult(REQUEST_CODE = 11, Activity.RESULT_OK, Intent with extra "resultCode"): it posts to the
// main looper and calls onActivityResult by reflection (setAccessible), since no payment screen is started.
// The result is "fail" (unpaid) unless a test's own call setNextResult("success") set this one payment paid; it applies to
// one payment only and then goes back to "fail".
package com.switfpass.pay.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.switfpass.pay.bean.RequestMsg;

import java.lang.reflect.Method;

public class PayPlugin {
    public static final int REQUEST_CODE = 11;
    public static volatile RequestMsg lastRequest;
    private static volatile String nextResult = "fail";

    /** tests only: the result of the next payment ("success", "fail", ...) */
    public static void setNextResult(String result) {
        nextResult = result;
    }

    public static void unifiedH5Pay(final Activity activity, RequestMsg msg) {
        lastRequest = msg;
        final Intent data = new Intent().putExtra("resultCode", nextResult);
        nextResult = "fail";
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    m.setAccessible(true);
                    m.invoke(activity, REQUEST_CODE, Activity.RESULT_OK, data);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }
}
