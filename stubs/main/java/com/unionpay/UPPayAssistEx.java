// Stand-in for the UnionPay control SDK's com.unionpay.UPPayAssistEx, which no registry serves.
// No payment is made. startPay keeps the transaction number and mode (lastTn, lastMode) and hands a result back the way the
// SDK does, into the calling Activity's onActivityResult(REQUEST_CODE = 10, Activity.RESULT_OK, Intent with extra
// "pay_result" = "success" | "fail" | "cancel"), through standin.ActivityResults,
// since no payment screen is started.
// The result is "fail" (unpaid) unless a test's own call setNextResult("success") set this one payment paid; it applies to
// one payment only and then goes back to "fail".
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

import standin.ActivityResults;

public class UPPayAssistEx {
    public static final int REQUEST_CODE = 10;
    public static volatile String lastTn;
    public static volatile String lastMode;
    private static volatile String nextResult = "fail";

    /** tests only: the result of the next payment ("success", "fail" or "cancel") */
    public static void setNextResult(String result) {
        nextResult = result;
    }

    public static void startPay(Activity activity, String spId, String sysProvider, String tn, String mode) {
        lastTn = tn;
        lastMode = mode;
        Intent data = new Intent().putExtra("pay_result", nextResult);
        nextResult = "fail";
        ActivityResults.deliver(activity, REQUEST_CODE, data);
    }
}
