// Part of the payment stand-ins (SwiftPass PayPlugin, UnionPay UPPayAssistEx): hands a payment result back the way those SDKs
// do, into the calling Activity's onActivityResult(requestCode, Activity.RESULT_OK, data). It posts to the main looper and
// calls onActivityResult by reflection (setAccessible), since no payment screen is started.
package standin;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

public class ActivityResults {
    public static void deliver(final Activity activity, final int requestCode, final Intent data) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    m.setAccessible(true);
                    m.invoke(activity, requestCode, Activity.RESULT_OK, data);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }
}
