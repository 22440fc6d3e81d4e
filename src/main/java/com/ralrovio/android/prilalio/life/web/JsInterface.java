/*
 * Exposes native app actions to JavaScript running in a WebView, so the page can show dialogs,
 * open native screens, start payments, share, read the current user and location, and close or
 * reload itself. The host activity and the WebView are both held through weak references, so each
 * method first checks that its target still exists and does nothing if it is gone. Bridge calls
 * arrive on a background thread, so methods that touch views or dialogs first move onto the UI
 * thread with WebView.post or runOnUiThread. Callbacks into the page run through
 * evaluateJavascript on KitKat and later, and through loadUrl on older releases. Results reach the
 * page or other screens as returned strings, as activity results, or as EventBus posts.
 */
package com.ralrovio.android.prilalio.life.web;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.baidu.location.BDLocation;
import com.google.gson.JsonObject;
import com.ralrovio.android.prilalio.life.AppContext;
import prilalio.common.app.BaseApplication;
import com.ralrovio.android.prilalio.life.R;
import prilalio.common.location.LocationHelper;
import prilalio.common.location.MarkMapActivity;
import com.ralrovio.android.prilalio.life.model.food.Restaurant;
import com.ralrovio.android.prilalio.life.model.movie.Cinema;
import com.ralrovio.android.prilalio.life.model.order.UpdateEvent;
import prilalio.common.activity.QRCodeScanActivity;
import com.prilalio.food.ChoiceFoodActivity;
import com.ralrovio.android.prilalio.life.ui.main.LoginActivity;
import prilalio.common.activity.WebViewActivity;
import prilalio.common.model.ShareContent;
import com.ralrovio.android.prilalio.life.ui.main.home.MainActivity;
import com.prilalio.movie.CinemaMovieActivity;
import prilalio.common.promotion.ChosePromotionsActivity;
import prilalio.common.order.PayOrderActivity;
import prilalio.common.util.Preconditions;
import prilalio.common.util.GsonUtils;
import prilalio.common.util.FormatUtils;
import com.ralrovio.android.prilalio.life.util.UIHelper;
import com.pingplusplus.android.Pingpp;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;

@Keep
public class JsInterface {

    /**
     * Weak, so a page outliving its screen does not keep the activity alive; every use re-reads
     * get() and tolerates null.
     */
    private WeakReference<Activity> mActivity;
    /**
     * Used to post work onto the UI thread and to run JavaScript callbacks back in the page.
     */
    private WeakReference<WebView> mWebView;
    /**
     * Set only in the constructor, so reload() always returns to the page this bridge was created
     * for, not to wherever the WebView later navigated.
     */
    private String url;

    /**
     * Only weak references are stored, so the caller must keep the activity and WebView strongly
     * reachable for the bridge to keep working.
     */
    public JsInterface(@NonNull Activity activity, WebView mWebView, String url) {
        this.mActivity = new WeakReference<>(activity);
        this.mWebView = new WeakReference<>(mWebView);
        this.url = url;
    }

    //弹出吐司
    @JavascriptInterface
    public void toast(String msg) {
        // Unlike alert and confirm, this makes no thread hop before handing the message to
        // UIHelper.
        UIHelper.showToast(msg);
    }

    //弹出提示框
    @JavascriptInterface
    public void alert(final String msg, final String function) {
        if (mWebView != null && mWebView.get() != null) {
            // An AlertDialog must be built on the UI thread, so the work is queued on the
            // WebView's handler instead of running on the bridge thread.
            mWebView.get().post(new Runnable() {
                @Override
                public void run() {
            // The dialog takes its window and theme from the WebView's own context.
            new AlertDialog.Builder(mWebView.get().getContext())
                    .setMessage(msg)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // function is a JavaScript snippet from the page; when it is empty or
                            // null, the button only dismisses the dialog.
                            if (!TextUtils.isEmpty(function)) {
                                mWebView.get().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // evaluateJavascript exists from API 19; on older devices
                                        // the snippet is loaded as a URL, so there it runs only if
                                        // it carries the javascript: prefix.
                                        if (Preconditions.hasKitKat()) {
                                            mWebView.get().evaluateJavascript(function, null);
                                        } else {
                                            mWebView.get().loadUrl(function);
                                        }
                                    }
                                });
                            }
                        }
                    })
                    .show();
                }
            });
        }
    }

    //弹出确认框
    @JavascriptInterface
    public void confirm(final String msg, final String ok, final String okFun, final String cancle, final String cancleFun) {
        // Same flow as alert but with two buttons: ok and cancle are the button labels, and okFun
        // and cancleFun are the snippets run after each choice.
        if (mWebView != null && mWebView.get() != null) {
            mWebView.get().post(new Runnable() {
                @Override
                public void run() {
            new AlertDialog.Builder(mWebView.get().getContext())
                    .setMessage(msg)
                    .setPositiveButton(ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // An empty okFun lets the positive button just close the dialog.
                            if (!TextUtils.isEmpty(okFun)) {
                                mWebView.get().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (Preconditions.hasKitKat()) {
                                            mWebView.get().evaluateJavascript(okFun, null);
                                        } else {
                                            mWebView.get().loadUrl(okFun);
                                        }
                                    }
                                });
                            }
                        }
                    })
                    .setNegativeButton(cancle, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // An empty cancleFun lets the negative button just close the dialog.
                            if (!TextUtils.isEmpty(cancleFun)) {
                                mWebView.get().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (Preconditions.hasKitKat()) {
                                            mWebView.get().evaluateJavascript(cancleFun, null);
                                        } else {
                                            mWebView.get().loadUrl(cancleFun);
                                        }
                                    }
                                });
                            }
                        }
                    })
                    .show();
                }
            });
        }
    }

    //刷新主页数据
    @JavascriptInterface
    public void updateStatus() {
        //主页是否存在
        boolean isShowMainActivity = BaseApplication.getInstance().hasActivity(MainActivity.class);
        // The refresh event is posted only while MainActivity is among the app's live activities,
        // because otherwise there is nothing to update.
        if (isShowMainActivity) {
            EventBus.getDefault().post(new UpdateEvent(true));
        }
    }

    //跳转登录
    @JavascriptInterface
    public void login() {
        // Starts login on top of the current screen; the web page stays underneath.
        if (mActivity != null && mActivity.get() != null) {
            mActivity.get().startActivity(new Intent(mActivity.get(), LoginActivity.class));
        }
    }

    //打开服务
    @JavascriptInterface
    public void openService(String orderType, String supplier, String extras, String url) {
        if (mActivity != null && mActivity.get() != null) {
            // All four page values go to UIHelper.startNative unchanged; this url parameter
            // shadows the field of the same name.
            UIHelper.startNative(mActivity.get(), orderType, supplier, extras, url);
        }
    }

    //进入餐厅
    @JavascriptInterface
    public void goRestaurant(String restaurantJson) {
        // The restaurant arrives as JSON text; if GsonUtils yields null, nothing is opened.
        Restaurant restaurant = GsonUtils.fromJson(restaurantJson, Restaurant.class);
        if (restaurant != null && mActivity != null && mActivity.get() != null) {
            Intent intent = new Intent(mActivity.get(), ChoiceFoodActivity.class);
            // The parsed object is sent under the key "_restaurant" to ChoiceFoodActivity.
            intent.putExtra("_restaurant", restaurant);
            mActivity.get().startActivity(intent);
        }
    }

    //打开新的webview
    @JavascriptInterface
    public void open(String url) {
        // Opens a second WebViewActivity on top of this one, passing the address under "web_url".
        if (mActivity != null && mActivity.get() != null) {
            Intent intent = new Intent(mActivity.get(), WebViewActivity.class);
            intent.putExtra("web_url", url);
            mActivity.get().startActivity(intent);
        }
    }

    //关闭当前webview
    @JavascriptInterface
    public void close() {
        // The weak reference is read once into a local so the null check and finish() act on the
        // same object.
        if (mActivity != null) {
            Activity activity = mActivity.get();
            // The isFinishing check makes repeated close() calls from the page harmless.
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    //刷新当前url
    @JavascriptInterface
    public void reload() {
        // Checks run on the bridge thread; the WebView is checked again inside the runnable
        // because it may be collected before the post runs.
        if (mWebView != null && mWebView.get() != null && !TextUtils.isEmpty(url)) {
            mWebView.get().post(new Runnable() {
                @Override
                public void run() {
                    if (mWebView.get() != null) {
                        mWebView.get().loadUrl(url);
                    }
                }
            });
        }
    }

    //获取当前用户信息
    @JavascriptInterface
    public String currentUser() {
        // Reads the user synchronously and hands it back to JavaScript as a JSON string returned
        // from the call.
        return GsonUtils.toJson(AppContext.getCurrentUser());
    }

    //获取当前位置信息
    @JavascriptInterface
    public String getLocation() {
        // Uses whatever location LocationHelper currently holds. With no location the page gets
        // "{}"; with one it gets, for example, {"lng":116.4,"lat":39.9,"city":…,"province":…}.
        BDLocation location = LocationHelper.getInstance().getLocation();
        JsonObject result = new JsonObject();
        if (location != null) {
            result.addProperty("lng", location.getLongitude());
            result.addProperty("lat", location.getLatitude());
            result.addProperty("city", location.getCity());
            result.addProperty("province", location.getProvince());
        }
        return result.toString();
    }

    //打开网页的返回值
    @JavascriptInterface
    public void openDataView(String url) {
        // Works as a pair with closeAndRun: the child page's result comes back to this activity's
        // onActivityResult with request code 9.
        if (mActivity != null) {
            Activity activity = mActivity.get();
            if (activity != null) {
                Intent intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("web_url", url);
                activity.startActivityForResult(intent, 9);
            }
        }
    }

    //关闭当前页面 并执行
    @JavascriptInterface
    public void closeAndRun(String data) {
        // Fires only when the activity is still reachable; otherwise nothing is returned and
        // nothing closes.
        if (mActivity != null) {
            Activity activity = mActivity.get();
            if (activity != null) {
                // data is added to this activity's own launching intent and returned with
                // RESULT_OK under "transfer_data", so an opener that used openDataView receives it
                // for request code 9.
                activity.setResult(Activity.RESULT_OK, activity.getIntent().putExtra("transfer_data", data));
                activity.finish();
            }
        }
    }

    //支付订单
    @JavascriptInterface
    public void payNow(String orderId, String orderType) {
        // "is_redirect_to" is always sent as false from this entry point.
        if (mActivity != null && mActivity.get() != null) {
            Intent intent = new Intent(mActivity.get(), PayOrderActivity.class);
            intent.putExtra("order_id", orderId);
            intent.putExtra("order_type", orderType);
            intent.putExtra("is_redirect_to", false);
            mActivity.get().startActivity(intent);
        }
    }

    //程序内部支付
    @JavascriptInterface
    public void showPay(String orderId, String orderType, String platform, float price) {
        // The page's platform value is stored as "supplier", and price travels as a float extra
        // "order_price".
        if (mActivity != null && mActivity.get() != null) {
            Intent intent = new Intent(mActivity.get(), ChosePromotionsActivity.class);
            intent.putExtra("order_id", orderId);
            intent.putExtra("order_type", orderType);
            intent.putExtra("supplier", platform);
            intent.putExtra("order_price", price);
            mActivity.get().startActivity(intent);
        }
    }

    //内部分享
    @JavascriptInterface
    public void showShare(String channel, String icon, String title, String desc, String url) {
        // No share UI opens here; a ShareContent built from the page values is posted on EventBus
        // for whichever screen subscribes to it.
        UIHelper.initShare(AppContext.getInstance());
        ShareContent content = new ShareContent(title, url, icon, desc, icon);
        EventBus.getDefault().post(content);
    }

    //外部分享
    @JavascriptInterface
    public void share(final String type, final String icon, final String title, final String desc, final String url) {
        // type is a comma-separated list of platform names; an empty or null list does nothing.
        if (mActivity != null && mActivity.get() != null && !TextUtils.isEmpty(type)) {
            UIHelper.initShare(AppContext.getInstance());
            // For example, "wechat" gives one entry and a direct share, while "wechat,qq" gives
            // two entries and a chooser panel.
            final String[] types = type.split(",");
            final int size = types.length;
            // Share screens are UI, so the work runs on the activity's UI thread.
            mActivity.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // With exactly one platform, sharing goes straight to it; with more, open()
                    // shows a panel listing only the converted platforms.
                    if (size == 1) {
                        new ShareAction(mActivity.get())
                                .setPlatform(SHARE_MEDIA.convertToEmun(types[0]))
                                .withTitle(title)
                                .withText(desc)
                                .withMedia(new UMImage(AppContext.getInstance(), icon))
                                .withTargetUrl(url)
                                .setCallback(new UMShareListener() {
                                    @Override
                                    public void onResult(SHARE_MEDIA share_media) {
                                        // Only success reaches back into the page, by running a
                                        // fixed callback script; error and cancel are ignored.
                                        if (mWebView != null && mWebView.get() != null) {
                                            if (Preconditions.hasKitKat()) {
                                                mWebView.get().evaluateJavascript("javascript:_tools.blmShareSuccess()", null);
                                            } else {
                                                mWebView.get().loadUrl("javascript:_tools.blmShareSuccess()");
                                            }
                                        }
                                    }

                                    @Override
                                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {

                                    }

                                    @Override
                                    public void onCancel(SHARE_MEDIA share_media) {

                                    }
                                })
                                .share();
                    } else if (size > 1) {
                        // Each name is converted in order, so the panel keeps the order given by
                        // the page.
                        SHARE_MEDIA[] medias = new SHARE_MEDIA[size];
                        for (int i = 0; i < size; i++) {
                            medias[i] = SHARE_MEDIA.convertToEmun(types[i]);
                        }
                        new ShareAction(mActivity.get())
                                .setDisplayList(medias)
                                .withTitle(title)
                                .withText(desc)
                                .withMedia(new UMImage(AppContext.getInstance(), icon))
                                .withTargetUrl(url)
                                .setCallback(new UMShareListener() {
                                    @Override
                                    public void onResult(SHARE_MEDIA share_media) {
                                        if (mWebView != null && mWebView.get() != null) {
                                            if (Preconditions.hasKitKat()) {
                                                mWebView.get().evaluateJavascript("javascript:_tools.blmShareSuccess()", null);
                                            } else {
                                                mWebView.get().loadUrl("javascript:_tools.blmShareSuccess()");
                                            }
                                        }
                                    }

                                    @Override
                                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {

                                    }

                                    @Override
                                    public void onCancel(SHARE_MEDIA share_media) {

                                    }
                                })
                                .open();
                    }
                }
            });
        }
    }

    //调用ping++支付
    @JavascriptInterface
    public void pay(String charge) {
        // JavaScript can pass the literal text "undefined" for a missing value, so it is treated
        // the same as empty and the user sees a retry toast.
        if (TextUtils.isEmpty(charge) || "undefined".equals(charge)) {
            UIHelper.showToast("请求出错，请重试~");
            return;
        }
        if (mActivity != null && mActivity.get() != null) {
            // The charge string goes to Pingpp unchanged, with the host activity as the context.
            Pingpp.createPayment(mActivity.get(), charge);
        }
    }

    //跳转影院影视模块
    @JavascriptInterface
    public void cinema(String cinemaJson, String supplier) {
        if (mActivity != null && mActivity.get() != null) {
            // The cinema JSON is parsed and sent as "_cinema" together with the supplier string.
            Cinema cinema = GsonUtils.fromJson(cinemaJson, Cinema.class);
            Intent intent = new Intent(mActivity.get(), CinemaMovieActivity.class);
            intent.putExtra("_cinema", cinema);
            intent.putExtra("supplier", supplier);
            mActivity.get().startActivity(intent);
        }
    }

    //跳转地图
    @JavascriptInterface
    public void goMap(String addressName, String label, String latitude, String longitude) {
        if (mActivity != null && mActivity.get() != null) {
            // The capacity of 3 matches the three entries below: label, lat and lng.
            Bundle bundle = new Bundle(3);
            bundle.putString("label", label);
            // Coordinates arrive as strings from the page and are turned into doubles by
            // FormatUtils.parseDouble.
            bundle.putDouble("lat", FormatUtils.parseDouble(latitude));
            bundle.putDouble("lng", FormatUtils.parseDouble(longitude));

            Intent intent = new Intent(mActivity.get(), MarkMapActivity.class);
            intent.putExtras(bundle);
            mActivity.get().startActivity(intent);
        }
    }

    //发送电话号码列表
    @JavascriptInterface
    public void showTels(String tels) {
        if (mActivity != null && mActivity.get() != null) {
            // The raw phone-number string is posted on EventBus, so any subscriber for String
            // events receives it, but only while the host activity is alive.
            EventBus.getDefault().post(tels);
        }
    }

    //扫描二维码
    @JavascriptInterface
    public void scanCode() {
        if (mActivity != null && mActivity.get() != null) {
            // The scan result comes back to the host activity's onActivityResult with request code
            // 77.
            mActivity.get().startActivityForResult(new Intent(mActivity.get(), QRCodeScanActivity.class), 77);
        }
    }
}
