/*
 * Static helpers for the app's UI work: toasts, a network check, routing from a type string to a
 * screen, the coupon picker, refresh indicators, a blocking alert, WebView setup and share setup.
 * startNative and getNativeIntent use the same set of type strings. startNative starts the target
 * activity itself and can hand a parsed model to a detail screen as a sticky EventBus event.
 * getNativeIntent only builds and returns an intent, with SplashActivity as its fallback. The
 * toast and network helpers take the application context from AppContext, so callers need no
 * Activity to use them.
 */
package com.ralrovio.android.prilalio.life.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.ralrovio.android.prilalio.life.AppContext;
import com.ralrovio.android.prilalio.life.R;
import prilalio.common.location.LocationHelper;
import com.ralrovio.android.prilalio.life.model.attrations.Attraction;
import com.ralrovio.android.prilalio.life.model.food.Restaurant;
import com.ralrovio.android.prilalio.life.model.fresh.FreshCategory;
import com.ralrovio.android.prilalio.life.model.hotel.HotelParams;
import com.ralrovio.android.prilalio.life.model.movie.Cinema;
import com.ralrovio.android.prilalio.life.model.movie.Movie;
import com.ralrovio.android.prilalio.life.model.order.Promotions;
import com.ralrovio.android.prilalio.life.model.piaowu.PiaowuModel;
import com.prilalio.scenic.ScenicActivity;
import com.prilalio.scenic.ScenicTicketActivity;
import com.ralrovio.android.prilalio.life.ui.main.balance.RechargeBalanceActivity;
import com.prilalio.daijia.DaiJiaActivity;
import com.prilalio.food.ChoiceFoodActivity;
import com.prilalio.food.RestaurantActivity;
import com.prilalio.fresh.FreshActivity;
import com.prilalio.fresh.FreshCategoryActivity;
import com.prilalio.daojia.DaojiaActivity;
import com.ralrovio.android.prilalio.life.ui.hospital.HospitalActivity;
import com.prilalio.hotel.HotelActivity;
import com.prilalio.hotel.HotelDetailActivity;
import com.ralrovio.android.prilalio.life.ui.laundry.LaundryActivity;
import prilalio.common.activity.WebViewActivity;
import com.ralrovio.android.prilalio.life.ui.main.SplashActivity;
import com.prilalio.movie.CinemaMovieActivity;
import com.prilalio.movie.MovieActivity;
import com.prilalio.movie.MovieDetailActivity;
import prilalio.common.promotion.PayCouponActivity;
import com.prilalio.paotui.PaotuiOrderActivity;
import com.prilalio.piaowu.PiaoWuActivity;
import com.prilalio.piaowu.PiaowuDetailActivity;
import com.prilalio.recharge.RechargeActivity;
import com.ralrovio.android.prilalio.life.ui.specialcar.SpecialCarActivity;
import com.prilalio.coffee.CoffeeActivity;
import com.prilalio.ticket.aircraft.AircraftTicketActivity;
import com.prilalio.ticket.train.TrainTicketActivity;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;

import prilalio.common.util.GsonUtils;
import prilalio.common.util.ListUtils;
import prilalio.common.util.NetworkUtils;
import prilalio.common.util.Preconditions;

import org.greenrobot.eventbus.EventBus;

/**
 * Holds only static members and is declared final, so it cannot be subclassed.
 */
public final class UIHelper {

    /**
     * short toast in bottom of screen
     */
    public static void showToast(String tip) {
        // The application context lets this run from any class, not just an Activity, at the cost
        // of default app theming.
        Context context = AppContext.getInstance();
        Toast.makeText(context, tip, Toast.LENGTH_SHORT).show();
    }

    /**
     * short toast in center of screen
     */
    public static void centerToast(String tip) {
        Context context = AppContext.getInstance();
        Toast toast = Toast.makeText(context, tip, Toast.LENGTH_SHORT);
        // Zero x and y offsets keep the toast exactly at the centre instead of the default bottom
        // position.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * check network
     */
    public static boolean checkNetWork() {
        Context context = AppContext.getInstance();
        // On no connection it shows the net_error string as a short toast and returns false, so
        // callers can simply return early. True means a connection is reported, and no toast is
        // shown.
        if (NetworkUtils.isNetworkUnavailable(context)) {
            showToast(context.getString(R.string.net_error));
            return false;
        }
        return true;
    }

    /**
     * Jump to native UI according to order type
     */
    public static void startNative(Context context,
                                   String orderType, String supplier, String extras, String url) {
        // An empty or null orderType means there is no native screen to open. If url is non-empty
        // it opens in WebViewActivity under the "web_url" extra; if both are empty, nothing
        // happens.
        if (TextUtils.isEmpty(orderType)) {
            if (!TextUtils.isEmpty(url)) {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("web_url", url);
                context.startActivity(intent);
            }
            return;
        }
        // Branches match orderType exactly and case-sensitively. Types that accept extras try to
        // parse them into a model and open a detail screen. If extras is empty or parses to null,
        // they fall through to the list screen. An unmatched type ends in the url branch at the
        // bottom.
        if ("dianying".equals(orderType)) {
            if (!TextUtils.isEmpty(extras)) {
                Movie movie = GsonUtils.fromJson(extras, Movie.class);
                if (movie != null) {
                    // The Movie is marked saling and tagged with the supplier, then posted sticky
                    // before the activity starts. The sticky event is still held when
                    // MovieDetailActivity subscribes, because the model travels through EventBus,
                    // not the intent.
                    movie.saling = true;
                    movie.supplier = supplier;
                    EventBus.getDefault().postSticky(movie);
                    context.startActivity(new Intent(context, MovieDetailActivity.class));
                    return;
                }
            }
            // Reached when extras is empty or Gson returns null; the supplier extra is added only
            // when non-empty.
            Intent intent = new Intent(context, MovieActivity.class);
            if (!TextUtils.isEmpty(supplier)) {
                intent.putExtra("supplier", supplier);
            }
            context.startActivity(intent);
        } else if ("dyy".equals(orderType)) {
            if (!TextUtils.isEmpty(extras)) {
                // extras must hold a JSON object here. CinemaMovieActivity opens only when a
                // "cinema" member parses to a non-null Cinema; otherwise this type starts nothing,
                // since it has no list-screen fallback like "dianying". Example:
                // {"cinema":{...},"movieId":"12"} passes "12" as "_movie_id".
                JsonObject jsonObject = new JsonParser().parse(extras).getAsJsonObject();
                if (jsonObject != null && jsonObject.has("cinema")) {
                    Cinema cinema = GsonUtils.fromJson(jsonObject.get("cinema"), Cinema.class);
                    if (cinema != null) {
                        Intent intent = new Intent(context, CinemaMovieActivity.class);
                        intent.putExtra("_cinema", cinema);
                        if (jsonObject.has("movieId")) {
                            intent.putExtra("_movie_id", jsonObject.get("movieId").getAsString());
                        }
                        // Unlike most branches, supplier is put even when empty or null.
                        intent.putExtra("supplier", supplier);
                        context.startActivity(intent);
                    }
                }
            }
        } else if ("huafei".equals(orderType) || "liuliang".equals(orderType)) {
            // "huafei" and "liuliang" share one screen and forward neither supplier nor extras.
            context.startActivity(new Intent(context, RechargeActivity.class));
        } else if ("waimai".equals(orderType)) {
            if (!TextUtils.isEmpty(extras)) {
                // The Restaurant goes straight into the intent as "_restaurant", which the
                // putExtra overload allows only for Serializable or Parcelable types; no sticky
                // event is used here.
                Restaurant restaurant = GsonUtils.fromJson(extras, Restaurant.class);
                if (restaurant != null) {
                    Intent intent = new Intent(context, ChoiceFoodActivity.class);
                    intent.putExtra("_restaurant", restaurant);
                    context.startActivity(intent);
                    return;
                }
            }
            Intent intent = new Intent(context, RestaurantActivity.class);
            if (!TextUtils.isEmpty(supplier)) {
                intent.putExtra("supplier", supplier);
            }
            context.startActivity(intent);
        } else if ("huoche".equals(orderType)) {
            context.startActivity(new Intent(context, TrainTicketActivity.class));
        } else if ("zhuanche".equals(orderType)) {
            Intent intent = new Intent(context, SpecialCarActivity.class);
            if (!TextUtils.isEmpty(supplier)) {
                intent.putExtra("supplier", supplier);
            }
            context.startActivity(intent);
        } else if ("daijia".equals(orderType)) {
            Intent intent = new Intent(context, DaiJiaActivity.class);
            if (!TextUtils.isEmpty(supplier)) {
                intent.putExtra("supplier", supplier);
            }
            context.startActivity(intent);
        } else if ("balance".equals(orderType)) {
            context.startActivity(new Intent(context, RechargeBalanceActivity.class));
        } else if ("jipiao".equals(orderType)) {
            Intent intent = new Intent(context, AircraftTicketActivity.class);
            if (!TextUtils.isEmpty(supplier)) {
                intent.putExtra("supplier", supplier);
            }
            context.startActivity(intent);
        } else if ("jiudian".equals(orderType)) {
            if (!TextUtils.isEmpty(extras)) {
                // HotelParams is posted without the supplier being set on it, unlike the Movie and
                // Attraction branches.
                HotelParams hotelParams = GsonUtils.fromJson(extras, HotelParams.class);
                if (hotelParams != null) {
                    EventBus.getDefault().postSticky(hotelParams);
                    context.startActivity(new Intent(context, HotelDetailActivity.class));
                    return;
                }
            }
            Intent intent = new Intent(context, HotelActivity.class);
            if (!TextUtils.isEmpty(supplier)) {
                intent.putExtra("supplier", supplier);
            }
            context.startActivity(intent);
        } else if ("menpiao".equals(orderType)) {
            if (!TextUtils.isEmpty(extras)) {
                Attraction attraction = GsonUtils.fromJson(extras, Attraction.class);
                if (attraction != null) {
                    attraction.supplier = supplier;
                    EventBus.getDefault().postSticky(attraction);
                    context.startActivity(new Intent(context, ScenicTicketActivity.class));
                    return;
                }
            }
            Intent intent = new Intent(context, ScenicActivity.class);
            if (!TextUtils.isEmpty(supplier)) {
                intent.putExtra("supplier", supplier);
            }
            context.startActivity(intent);
        } else if ("paotui".equals(orderType)) {
            context.startActivity(new Intent(context, PaotuiOrderActivity.class));
        } else if ("piaowu".equals(orderType)) {
            if (!TextUtils.isEmpty(extras)) {
                PiaowuModel piaowuModel = GsonUtils.fromJson(extras, PiaowuModel.class);
                if (piaowuModel != null) {
                    // A payload without cityName gets the current city from LocationHelper before
                    // posting, so the detail screen still has a city to show.
                    if (TextUtils.isEmpty(piaowuModel.cityName)) {
                        piaowuModel.cityName = LocationHelper.getInstance().getCityName();
                    }
                    EventBus.getDefault().postSticky(piaowuModel);
                    context.startActivity(new Intent(context, PiaowuDetailActivity.class));
                    return;
                }
            }
            // The fallback screen receives no supplier, even when one was given.
            context.startActivity(new Intent(context, PiaoWuActivity.class));
        } else if ("shengxian".equals(orderType)) {
            if (!TextUtils.isEmpty(extras)) {
                JsonObject jsonObject = new JsonParser().parse(extras).getAsJsonObject();

                // Both "data" and "areaId" are required; "position" is optional and is passed
                // only when present.
                if (jsonObject != null && !jsonObject.isJsonNull() &&
                        jsonObject.has("data") && jsonObject.has("areaId")) {
                    ArrayList<FreshCategory> categories =
                            GsonUtils.fromJsonArray(jsonObject.get("data"), new TypeToken<ArrayList<FreshCategory>>() {
                            }.getType());
                    // An empty or null list skips the detail path and falls back to FreshActivity
                    // below. Example: {"areaId":"3","data":[]} has both keys, yet opens
                    // FreshActivity because the list is empty.
                    if (!ListUtils.isEmpty(categories)) {
                        Intent intent = new Intent(context, FreshCategoryActivity.class);
                        intent.putExtra("supplier", supplier);
                        intent.putExtra("areaId", jsonObject.get("areaId").getAsString());
                        if (jsonObject.has("position")) {
                            intent.putExtra("position", jsonObject.get("position").getAsInt());
                        }
                        // The category list is posted sticky before startActivity, so it is
                        // waiting when FreshCategoryActivity subscribes. areaId and the optional
                        // position travel in the intent instead.
                        EventBus.getDefault().postSticky(categories);
                        context.startActivity(intent);
                        return;
                    }
                }

            }
            Intent intent = new Intent(context, FreshActivity.class);
            if (!TextUtils.isEmpty(supplier)) {
                intent.putExtra("supplier", supplier);
            }
            context.startActivity(intent);
        } else if ("guahao".equals(orderType)) {
            context.startActivity(new Intent(context, HospitalActivity.class));
        } else if ("xihu".equals(orderType)) {
            Intent intent = new Intent(context, LaundryActivity.class);
            if (!TextUtils.isEmpty(supplier)) {
                intent.putExtra("supplier", supplier);
            }
            context.startActivity(intent);
        } else if (TextUtils.equals(orderType, "coffee")) {
            context.startActivity(new Intent(context, CoffeeActivity.class));
        } else if (TextUtils.equals(orderType, "jiadianqingxi")
                || TextUtils.equals(orderType, "jiadianweixiu")
                || TextUtils.equals(orderType, "baojie")
                || TextUtils.equals(orderType, "xianhua")) {
            // These four types share DaojiaActivity, which receives the matched type in the
            // "order_type" extra.
            context.startActivity(new Intent(context, DaojiaActivity.class)
                    .putExtra("order_type", orderType));
        } else if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("web_url", url);
            context.startActivity(intent);
        }
    }

    /**
     * Builds the intent without starting it; code fills the "supplier" extra for some types only.
     * Empty or unrecognised names return a SplashActivity intent. No extras are parsed here.
     * "waimai" and "xihu" carry no supplier, unlike in startNative, so the two methods are not
     * interchangeable.
     */
    public static Intent getNativeIntent(Context context,
                                         String packageName, String code) {
        Intent intent;
        if (TextUtils.isEmpty(packageName)) {
            intent = new Intent(context, SplashActivity.class);
        } else if ("dianying".equals(packageName)) {
            intent = new Intent(context, MovieActivity.class);
            if (!TextUtils.isEmpty(code)) {
                intent.putExtra("supplier", code);
            }
        } else if ("huafei".equals(packageName) || "liuliang".equals(packageName)) {
            intent = new Intent(context, RechargeActivity.class);
        } else if ("waimai".equals(packageName)) {
            intent = new Intent(context, RestaurantActivity.class);
        } else if ("huoche".equals(packageName)) {
            intent = new Intent(context, TrainTicketActivity.class);
        } else if ("zhuanche".equals(packageName)) {
            intent = new Intent(context, SpecialCarActivity.class);
            if (!TextUtils.isEmpty(code)) {
                intent.putExtra("supplier", code);
            }
        } else if ("daijia".equals(packageName)) {
            intent = new Intent(context, DaiJiaActivity.class);
            if (!TextUtils.isEmpty(code)) {
                intent.putExtra("supplier", code);
            }
        } else if ("balance".equals(packageName)) {
            intent = new Intent(context, RechargeBalanceActivity.class);
        } else if ("jipiao".equals(packageName)) {
            intent = new Intent(context, AircraftTicketActivity.class);
            if (!TextUtils.isEmpty(code)) {
                intent.putExtra("supplier", code);
            }
        } else if ("jiudian".equals(packageName)) {
            intent = new Intent(context, HotelActivity.class);
            if (!TextUtils.isEmpty(code)) {
                intent.putExtra("supplier", code);
            }
        } else if ("menpiao".equals(packageName)) {
            intent = new Intent(context, ScenicActivity.class);
            if (!TextUtils.isEmpty(code)) {
                intent.putExtra("supplier", code);
            }
        } else if ("paotui".equals(packageName)) {
            intent = new Intent(context, PaotuiOrderActivity.class);
        } else if ("piaowu".equals(packageName)) {
            intent = new Intent(context, PiaoWuActivity.class);
        } else if ("shengxian".equals(packageName)) {
            intent = new Intent(context, FreshActivity.class);
            if (!TextUtils.isEmpty(code)) {
                intent.putExtra("supplier", code);
            }
        } else if ("guahao".equals(packageName)) {
            intent = new Intent(context, HospitalActivity.class);
        } else if ("xihu".equals(packageName)) {
            intent = new Intent(context, LaundryActivity.class);
        } else if ("coffee".equals(packageName)) {
            intent = new Intent(context, CoffeeActivity.class);
        } else if (TextUtils.equals(packageName, "jiadianqingxi")
                || TextUtils.equals(packageName, "jiadianweixiu")
                || TextUtils.equals(packageName, "baojie")
                || TextUtils.equals(packageName, "xianhua")) {
            intent = new Intent(context, DaojiaActivity.class)
                    .putExtra("order_type", packageName);
        } else {
            intent = new Intent(context, SplashActivity.class);
        }
        return intent;
    }

    /**
     * Copies the order type, the channel (stored as "supplier"), the amount, count and coupon id
     * into a five-slot Bundle. It then starts PayCouponActivity for a result, so the caller's
     * onActivityResult must check for PayCouponActivity.REQUEST_CODE_COUPON. params must be
     * non-null or the first read throws.
     */
    public static void openCoupon(Activity context, Promotions.Params params) {
        Bundle bundle = new Bundle(5);
        bundle.putString("order_type", params.orderType);
        bundle.putString("supplier", params.channel);
        bundle.putFloat("amount", params.amount);
        bundle.putInt("count", params.count);
        bundle.putString("coupon_id", params.couponId);
        Intent intent = new Intent(context, PayCouponActivity.class);
        intent.putExtras(bundle);
        context.startActivityForResult(intent, PayCouponActivity.REQUEST_CODE_COUPON);
    }

    /**
     * The change is posted to run 50 ms later on the layout's own message queue instead of being
     * applied at once; a null layout is ignored. Calls made in quick succession run in posting
     * order, so the last value wins.
     */
    public static void setRefreshing(final SwipeRefreshLayout mSwipeRefreshLayout, final boolean isRefresh) {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mSwipeRefreshLayout.setRefreshing(isRefresh);
                }
            }, 50);
        }
    }

    /**
     * Only the "i_know" button finishes the activity, so use this for messages after which the
     * screen cannot continue. Dismissing the dialog with Back leaves the activity open.
     */
    public static void alert(final Activity activity, String message) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.warm_tips).setMessage(message)
                .setPositiveButton(R.string.i_know,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                activity.finish();
                            }
                        })
                .show();
    }

    /**
     * JavaScript is enabled on purpose, and the annotation only silences the lint warning about
     * it.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public static void initWebView(WebView webView) {
        WebSettings webSettings = webView.getSettings();
        // 开启JavaScript支持
        webSettings.setJavaScriptEnabled(true);
        // 支持多窗口
        webSettings.setSupportMultipleWindows(true);
        // 支持通过JS打开新窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // A wide viewport honours the page's viewport meta tag. Together with overview mode below,
        // pages start zoomed out to the screen width.
        webSettings.setUseWideViewPort(true);
        // 缩放至屏幕的大小
        webSettings.setLoadWithOverviewMode(true);

        // Automatic image loading is on from KitKat onward and off on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Final stage, go ahead and load resources
            webSettings.setLoadsImagesAutomatically(true);
        } else {
            webSettings.setLoadsImagesAutomatically(false); // Don't load images
        }
        // The app cache path comes from the disk cache directory of the WebView's own context.
        // Database, DOM storage and geolocation are enabled with it so pages can use those web
        // APIs.
        String cacheDirPath = Preconditions.getDiskCacheDir(webView.getContext()).getAbsolutePath();
        webSettings.setAppCacheEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setAppCachePath(cacheDirPath);

        // Lets the WebView take focus from touch, so form fields in the page can receive keyboard
        // input.
        webView.requestFocusFromTouch();

        // consume long clicks so no context menu appears
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true marks the long click as handled, so the WebView's default
                // long-press handling is skipped.
                return true;
            }
        });
    }

    public static void initShare(Context context) {
        // The share API is obtained with the application context, so it is not tied to the
        // Activity or other context passed in. The Weixin and QQ Zone platform settings are then
        // registered through static PlatformConfig calls.
        UMShareAPI.get(context.getApplicationContext());
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
    }

}
