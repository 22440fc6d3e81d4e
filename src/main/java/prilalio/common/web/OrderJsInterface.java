/*
 * Exposes native order-screen actions to a WebView page through @JavascriptInterface methods:
 * dialogs, reload, title changes, sharing, payment, refunds, changes and navigation to other
 * modules. The activity and WebView are held weakly and checked on every call, and work that
 * touches UI is moved to the main thread because bridge calls arrive on a WebView background
 * thread. Most actions leave through ARouter paths or explicit intents with named extras;
 * updateStatus, showShare and showTels post on the default EventBus instead, and share results and
 * dialog buttons answer by running script in the same WebView.
 */
package prilalio.common.web;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import prilalio.common.app.BaseApplication;
import prilalio.common.support.Router;
import prilalio.common.support.ShareHelper;
import prilalio.common.util.FormatUtils;
import prilalio.common.util.GsonUtils;
import prilalio.common.util.Preconditions;
import prilalio.common.util.UiHelper;
import prilalio.common.location.MarkMapActivity;
import prilalio.common.model.ShareContent;
import com.ralrovio.android.prilalio.life.model.order.UpdateEvent;
import prilalio.common.promotion.ChosePromotionsActivity;

import com.prilalio.common.R;
import com.alibaba.android.arouter.launcher.ARouter;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;

@Keep
public class OrderJsInterface {

    /**
     * Weak references avoid keeping a destroyed screen alive through the bridge; each method
     * checks get() and does nothing once the target is gone.
     */
    private WeakReference<Activity> mActivity;
    private WeakReference<WebView> mWebView;

    public OrderJsInterface(Activity activity, WebView webView) {
        mActivity = new WeakReference<>(activity);
        mWebView = new WeakReference<>(webView);
    }


    /**
     * Returns a fixed version string that the page can read to decide which bridge methods it may
     * call.
     */
    @JavascriptInterface
    public String getVersion() {
        return "4.2.1";
    }

    @JavascriptInterface
    public String currentUser() {
        return GsonUtils.toJson(BaseApplication.getCurrentUser());
    }

    /**
     * Changing the title touches the action bar, so it is posted to the UI thread; the activity is
     * captured as a local so the runnable does not read the weak reference again.
     */
    @JavascriptInterface
    public void setTitle(final String title) {
        if (mActivity == null) {
            return;
        }
        final Activity activity = mActivity.get();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.setTitle(title);
                }
            });
        }
    }

    @JavascriptInterface
    public void toast(String message) {
        UiHelper.showToast(message);
    }

    /**
     * Shows a one-button dialog on the UI thread and, on confirm, runs script in the page when
     * script is non-empty.
     */
    @JavascriptInterface
    public void alert(final String message, final String script) {
        if (mWebView == null || mWebView.get() == null) {
            return;
        }
        // Posting to the WebView moves dialog creation from the bridge thread to the main thread,
        // where AlertDialog must be built.
        mWebView.get().post(new Runnable() {
            @Override
            public void run() {
        new AlertDialog.Builder(mWebView.get().getContext()).setMessage(message).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (!TextUtils.isEmpty(script)) {
                    mWebView.get().post(new Runnable() {
                        @Override
                        public void run() {
                            // Uses evaluateJavascript when hasKitKat is true, since that call
                            // exists only from API 19, and falls back to loadUrl with the script
                            // as a "javascript:" URL.
                            if (Preconditions.hasKitKat()) {
                                mWebView.get().evaluateJavascript(script, null);
                            } else {
                                mWebView.get().loadUrl(script);
                            }
                        }
                    });
                }
            }
        }).show();
            }
        });
    }

    /**
     * Shows a two-button dialog whose labels and per-button scripts all come from the page; only
     * the pressed button's script runs, and an empty script does nothing.
     */
    @JavascriptInterface
    public void confirm(String message, String okBtn, final String okScript, String cancelBtn, final String cancelScript) {
        if (mWebView == null || mWebView.get() == null) {
            return;
        }
        mWebView.get().post(new Runnable() {
            @Override
            public void run() {
        new AlertDialog.Builder(mWebView.get().getContext())
                .setMessage(message)
                .setPositiveButton(okBtn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (!TextUtils.isEmpty(okScript)) {
                            mWebView.get().post(new Runnable() {
                                @Override
                                public void run() {
                                    if (Preconditions.hasKitKat()) {
                                        mWebView.get().evaluateJavascript(okScript, null);
                                    } else {
                                        mWebView.get().loadUrl(okScript);
                                    }
                                }
                            });
                        }
                    }
                })
                .setNegativeButton(cancelBtn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (!TextUtils.isEmpty(cancelScript)) {
                            mWebView.get().post(new Runnable() {
                                @Override
                                public void run() {
                                    if (Preconditions.hasKitKat()) {
                                        mWebView.get().evaluateJavascript(cancelScript, null);
                                    } else {
                                        mWebView.get().loadUrl(cancelScript);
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

    /**
     * Routing is delegated to Router, which takes no context from here; the activity check only
     * turns the call into a no-op once the screen is gone.
     */
    @JavascriptInterface
    public void openService(String category, String supplier, String action, String params) {
        if (mActivity == null || mActivity.get() == null) {
            return;
        }
        Router.openService(category, supplier, action, params);
    }

    @JavascriptInterface
    public void open(String webUrl) {
        if (mActivity == null || mActivity.get() == null) {
            return;
        }
        Router.openMainWeb(webUrl);
    }

    /**
     * 更新订单状态
     */
    @JavascriptInterface
    public void updateStatus() {
        // Posts an UpdateEvent with true on the default EventBus so subscribed order screens can
        // refresh; no activity check is needed because no context is used.
        EventBus.getDefault().post(new UpdateEvent(true));
    }

    /**
     * 去餐厅
     */
    @JavascriptInterface
    public void goRestaurant(String params) {
        // Navigates with no activity check and no context, passing the page's params string
        // unchanged under "_extras".
        ARouter.getInstance().build("/waimai/menu").withString("_extras", params).navigation();
    }

    @JavascriptInterface
    public void reload() {
        if (mWebView == null || mWebView.get() == null) {
            return;
        }
        // The runnable checks the WebView again because it may be released between post and run.
        mWebView.get().post(new Runnable() {
            @Override
            public void run() {
                if (mWebView.get() != null) {
                    mWebView.get().reload();
                }
            }
        });
    }

    /**
     * 立即付款
     *
     * @param orderId   订单号
     * @param orderType 订单类型
     */
    @JavascriptInterface
    public void payNow(String orderId, String orderType) {
        if (mActivity == null || mActivity.get() == null) {
            return;
        }
        // Opens the payment route with is_redirect_to set to false, using the same keys
        // additionalPay uses minus the additional fields.
        ARouter.getInstance().build("/pay/order").withString("order_id", orderId).withString("order_type", orderType).withBoolean("is_redirect_to", false).navigation();
    }

    /**
     * 我要支付
     *
     * @param orderId    订单号
     * @param orderType  订单类型
     * @param supplier   供应商
     * @param totalPrice 支付金额
     */
    @JavascriptInterface
    public void showPay(String orderId, String orderType, String supplier, float totalPrice) {
        // Starts the promotion chooser before payment; totalPrice arrives from JavaScript as a
        // float and is stored as a float extra, so the receiver must read it with getFloatExtra.
        if (mActivity == null) {
            return;
        }
        Activity activity = mActivity.get();
        if (activity != null) {
            Intent intent = new Intent(activity, ChosePromotionsActivity.class);
            intent.putExtra("order_id", orderId);
            intent.putExtra("order_type", orderType);
            intent.putExtra("supplier", supplier);
            intent.putExtra("order_price", totalPrice);
            activity.startActivity(intent);
        }
    }

    /**
     * 分享给他人
     *
     * @param title    标题
     * @param webUrl   web 地址
     * @param imgUrl   图片地址
     * @param content  描述
     * @param thumbUrl 缩略图地址
     */
    @JavascriptInterface
    public void showShare(String title, String webUrl, String imgUrl, String content, String thumbUrl) {
        // Hands the share content to whatever EventBus subscriber shows the share UI; nothing is
        // shared here directly.
        EventBus.getDefault().post(new ShareContent(title, webUrl, imgUrl, content, thumbUrl));
    }

    /**
     * 分享到指定平台
     *
     * @param platform 分享平台
     * @param imgUrl   图片地址
     * @param title    标题
     * @param content  描述
     * @param webUrl   web 地址
     */
    @JavascriptInterface
    public void share(String platform, String imgUrl, String title, String content, String webUrl) {
        // Same flow as the other bridge's share: one platform shares directly, several open a
        // chooser, and an empty platform string returns at once.
        if (mActivity == null || mActivity.get() == null || TextUtils.isEmpty(platform)) {
            return;
        }

        ShareHelper.init();
        // Because split drops trailing empties, "qq," gives one entry and shares directly, while
        // "qq,sina" gives two and shows a chooser of two.
        String[] platformArray = platform.split(",");
        int length = platformArray.length;
        final ShareAction shareAction = new ShareAction(mActivity.get());
        if (length == 1) {
            shareAction.setPlatform(SHARE_MEDIA.convertToEmun(platformArray[0]));
        } else {
            SHARE_MEDIA[] array = new SHARE_MEDIA[length];
            for (int i = 0; i < length; i++) {
                array[i] = SHARE_MEDIA.convertToEmun(platformArray[i]);
            }
            shareAction.setDisplayList(array);
        }

        // With an empty webUrl the share is just the image, used as its own thumbnail; otherwise
        // it is a link card with title, description and imgUrl as thumbnail.
        if (TextUtils.isEmpty(webUrl)) {
            UMImage image = new UMImage(mActivity.get(), imgUrl);
            image.setThumb(image);
            shareAction.withMedia(image);
        } else {
            UMWeb web = new UMWeb(webUrl);
            web.setTitle(title);
            web.setThumb(new UMImage(mActivity.get(), imgUrl));
            web.setDescription(content);
            shareAction.withMedia(web);
        }

        // Callback setup and launch run on the UI thread; the captured length picks share() for
        // one platform and open() for the chooser.
        mActivity.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                shareAction.setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA media) {

                    }

                    @Override
                    public void onResult(SHARE_MEDIA media) {
                        if (mWebView == null || mWebView.get() == null) {
                            return;
                        }
                        if (Preconditions.hasKitKat()) {
                            // Reports success to the page by calling its _tools.blmShareSuccess
                            // function in this WebView.
                            mWebView.get().evaluateJavascript("javascript:_tools.blmShareSuccess()", null);
                        } else {
                            mWebView.get().loadUrl("javascript:_tools.blmShareSuccess()");
                        }
                    }

                    @Override
                    public void onError(SHARE_MEDIA media, Throwable throwable) {
                        // The toast shown depends only on whether a throwable was supplied; start
                        // and cancel produce no feedback.
                        if (throwable == null) {
                            UiHelper.showToast("分享失败，请重试");
                        } else {
                            UiHelper.showToast("没有安装应用");
                        }
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA media) {
                    }
                });
                if (length == 1) {
                    shareAction.share();
                } else {
                    shareAction.open();
                }
            }
        });
    }

    /**
     * 打开电影列表
     *
     * @param extras   json 详情
     * @param supplier 供应商
     */
    @JavascriptInterface
    public void cinema(String extras, String supplier) {
        if (mActivity == null || mActivity.get() == null) {
            return;
        }
        // Passes the page's JSON extras and supplier through unchanged to the cinema plan route.
        ARouter.getInstance().build("/dianying/cinema/plan").withString("_extras", extras).withString("supplier", supplier).navigation();

    }

    /**
     * 打开地图
     *
     * @param address 目的地址名称
     * @param title   标题
     * @param lat     纬度
     * @param lng     经度
     */
    @JavascriptInterface
    public void goMap(String address, String title, String lat, String lng) {
        if (mActivity == null || mActivity.get() == null) {
            return;
        }

        // Three entries fill the bundle: the title as "label" plus latitude and longitude parsed
        // to doubles for MarkMapActivity.
        Bundle bundle = new Bundle(3);
        bundle.putString("label", title);
        bundle.putDouble("lat", FormatUtils.parseDouble(lat));
        bundle.putDouble("lng", FormatUtils.parseDouble(lng));
        Intent intent = new Intent(mActivity.get(), MarkMapActivity.class);
        intent.putExtras(bundle);
        mActivity.get().startActivity(intent);
    }

    @JavascriptInterface
    public void showTels(String extras) {
        if (mActivity == null || mActivity.get() == null) return;
        // Posts the raw extras string on EventBus, so only subscribers that accept a String event
        // receive it.
        EventBus.getDefault().post(extras);
    }

    /**
     * 订单退款
     *
     * @param orderId   订单号
     * @param orderType 订单类型
     */
    @JavascriptInterface
    public void refundOrder(String orderId, String orderType) {
        if (mActivity == null || mActivity.get() == null) return;
        // Only the "jipiao" order type is handled; any other type is silently ignored.
        if (TextUtils.equals("jipiao", orderType)) {
            // Starts the change route for a result with request code 10 and is_change false, so
            // the same screen serves refunds and the host hears when it closes.
            ARouter.getInstance().build("/jipiao/change").withString("order_id", orderId).withString("order_type", orderType).withBoolean("is_change", false).navigation(mActivity.get(), 10);
        }
    }

    /**
     * 订单改签
     *
     * @param orderId   订单号
     * @param orderType 订单类型
     */
    @JavascriptInterface
    public void changeOrder(String orderId, String orderType) {
        if (mActivity == null || mActivity.get() == null) return;
        // Uses the same route as refundOrder but without is_change and without a request code, so
        // no result comes back to this activity.
        if (TextUtils.equals("jipiao", orderType)) {
            ARouter.getInstance().build("/jipiao/change").withString("order_id", orderId).withString("order_type", orderType).navigation();
        }
    }

    /**
     * 订单报销
     *
     * @param orderId   订单号
     * @param orderType 订单类型
     */
    @JavascriptInterface
    public void baoxiao(String orderId, String orderType) {
        if (mActivity == null || mActivity.get() == null) return;
        // Opens the reimbursement route only for "jipiao" orders; other types do nothing.
        if (TextUtils.equals("jipiao", orderType)) {
            ARouter.getInstance().build("/jipiao/baoxiao").withString("order_id", orderId).withString("order_type", orderType).navigation();
        }
    }

    /**
     * 追加付款
     *
     * @param orderId        订单号
     * @param orderType      订单类型
     * @param additionalType 支付类型
     * @param codeRefreshUrl 支付流水号
     */
    @JavascriptInterface
    public void additionalPay(String orderId, String orderType, int additionalType, String codeRefreshUrl) {
        if (mActivity == null || mActivity.get() == null) return;
        // The value named codeRefreshUrl is sent under the "serial_num" key, and additionalType
        // goes as an int extra beside the order keys payNow uses.
        ARouter.getInstance()
                .build("/pay/order")
                .withString("order_id", orderId)
                .withString("order_type", orderType)
                .withInt("additional_type", additionalType)
                .withString("serial_num", codeRefreshUrl)
                .withBoolean("is_redirect_to", false)
                .navigation();
    }

    @JavascriptInterface
    public void addEvaluation(String orderId, String orderType,String pic,String id) {
        if (mActivity == null || mActivity.get() == null) return;
            // Opens the evaluation route with the order keys plus the picture under "BrandImage"
            // and the id under "ServiceId", passed through unchanged.
            ARouter.getInstance().build("/daojia/evaluation").withString("order_id", orderId).withString("order_type", orderType).withString("BrandImage",pic).withString("ServiceId",id).navigation();
    }

}
