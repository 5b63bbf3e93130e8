// Stand-in for the SwiftPass payment SDK's com.switfpass.pay.activity.PayPlugin, which no registry serves.
// No payment is made. unifiedH5Pay keeps the order (lastRequest) and hands a result back the way the SDK does, into the
// calling Activity's onActivityResult(REQUEST_CODE = 11, Activity.RESULT_OK, Intent with extra "resultCode"), through
// standin.ActivityResults, since no payment screen is started.
// The result is "fail" (unpaid) unless a test's own call setNextResult("success") set this one payment paid; it applies to
// one payment only and then goes back to "fail".
package com.switfpass.pay.activity;

import android.app.Activity;
import android.content.Intent;

import com.switfpass.pay.bean.RequestMsg;

import standin.ActivityResults;

public class PayPlugin {
    public static final int REQUEST_CODE = 11;
    public static volatile RequestMsg lastRequest;
    private static volatile String nextResult = "fail";

    /** tests only: the result of the next payment ("success", "fail", ...) */
    public static void setNextResult(String result) {
        nextResult = result;
    }

    public static void unifiedH5Pay(Activity activity, RequestMsg msg) {
        lastRequest = msg;
        Intent data = new Intent().putExtra("resultCode", nextResult);
        nextResult = "fail";
        ActivityResults.deliver(activity, REQUEST_CODE, data);
    }
}
