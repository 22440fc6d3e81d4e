/* Stand-in for the Ping++ payment SDK: billing, the payment answers unpaid ("cancel") unless a test set it. */
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * The result comes to the calling activity's onActivityResult on the main looper, as the SDK's payment screen would
 * send it; setNextResult sets the pay_result of the next payment only.
 */
public class Pingpp {
    public static final int REQUEST_CODE_PAYMENT = 241;

    private static String nextResult;

    /** Test hook: the pay_result of the next payment only ("success", "fail", "cancel" or "invalid"). */
    public static void setNextResult(String result) {
        nextResult = result;
    }

    public static void createPayment(final Activity activity, String charge) {
        final Intent data = new Intent();
        data.putExtra("pay_result", nextResult != null ? nextResult : "cancel");
        nextResult = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    // This calls onActivityResult directly, so no screen opens and the activity
                    // never pauses, unlike the Ping++ payment screen.
                    Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    onActivityResult.setAccessible(true);
                    onActivityResult.invoke(activity, REQUEST_CODE_PAYMENT, Activity.RESULT_OK, data);
                } catch (InvocationTargetException e) {
                    throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }
}
