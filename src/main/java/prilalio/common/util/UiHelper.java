/*
 * Wraps common UI actions: toasts, a network check that toasts on failure, launching the coupon
 * payment screen, swipe-refresh state, a dialog that closes its activity, and WebView setup.
 * Toasts and the network check use the application instance from BaseApplication, so they need no
 * activity. One Toast is kept in a static field and reused by showToast.
 */
package prilalio.common.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import prilalio.common.app.BaseApplication;
import prilalio.common.model.order.Promotions;
import prilalio.common.promotion.PayCouponActivity;

import com.prilalio.common.R;

public final class UiHelper {

    /**
     * Created on first use and then reused, so rapid messages replace the shown text instead of
     * queueing many toasts.
     */
    private static Toast toast = null;

    public static void showToast(String text) {
        if (toast == null) {
            toast = Toast.makeText(BaseApplication.getInstance(), text, Toast.LENGTH_SHORT);
        } else {
            toast.setText(text);
        }
        toast.show();
    }

    /**
     * Builds a fresh toast each time, so it neither shares nor replaces the cached one.
     */
    public static void showToastCentered(String text) {
        Toast toast = Toast.makeText(BaseApplication.getInstance(), text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Returns false and shows the network-error string when NetworkUtils reports no network.
     */
    public static boolean checkNetwork() {
        Context context = BaseApplication.getInstance();
        if (NetworkUtils.isNetworkUnavailable(context)) {
            showToast(context.getString(R.string.net_error));
            return false;
        } else {
            return true;
        }
    }

    public static void startCouponPayActivity(Activity activity, Promotions.Params params) {
        // The five params are copied under fixed keys, and the result comes back to the activity's
        // onActivityResult with request code 33.
        Bundle extras = new Bundle(5);
        extras.putString("order_type", params.orderType);
        extras.putString("supplier",params.channel);
        extras.putFloat("amount", params.amount);
        extras.putInt("count", params.count);
        extras.putString("coupon_id", params.couponId);

        Intent intent = new Intent(activity, PayCouponActivity.class);
        intent.putExtras(extras);
        activity.startActivityForResult(intent, 33);
    }

    public static void startCouponActivity(Activity activity, Promotions.Params params) {
        startCouponPayActivity(activity, params);
    }


    public static void setRefreshing(SwipeRefreshLayout layout, boolean refreshing) {
        if (layout != null) layout.setRefreshing(refreshing);
    }

    /**
     * Skips a null layout; otherwise the change is posted to run 50 ms later on the layout's UI
     * thread.
     */
    public static void setRefreshingDelayed(final SwipeRefreshLayout layout, final boolean refreshing) {
        if (layout != null) layout.postDelayed(new Runnable() {
            @Override
            public void run() {
                layout.setRefreshing(refreshing);
            }
        }, 50);
    }


    /**
     * The activity finishes only from the positive button, so cancelling the dialog, for example
     * with Back, leaves it open.
     */
    public static void showAlertAndFinish(final Activity activity, String msg) {
        new AlertDialog
                .Builder(activity)
                .setMessage(msg)
                .setPositiveButton(R.string.i_know, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .show();
    }

    public static void showErrorDialog(Activity activity, String msg) {
        showAlertAndFinish(activity, msg);
    }


    @SuppressLint("SetJavaScriptEnabled")
    public static void configureWebView(WebView webView) {
        final WebSettings webSettings = webView.getSettings();
        // JavaScript and multiple windows are enabled, and scripts may open windows without a user
        // gesture.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);// lower security
        }

        // From KitKat on, images load automatically and text autosizing is used; on older devices
        // automatic image loading is off and the normal layout is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webSettings.setLoadsImagesAutomatically(true);
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        } else {
            webSettings.setLoadsImagesAutomatically(false);
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        }


        // The app cache lives in the directory from Preconditions.getDiskCacheDir, and DOM
        // storage, database and geolocation are enabled alongside it.
        String appCacheDir = Preconditions.getDiskCacheDir(webView.getContext()).getAbsolutePath();
        webSettings.setAppCacheEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setAppCachePath(appCacheDir);
        webView.requestFocusFromTouch();
        // Returning true consumes long presses, so the WebView's default long-press handling does
        // not run.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }
}
