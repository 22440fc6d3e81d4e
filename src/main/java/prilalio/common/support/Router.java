/*
 * Navigates between pages through ARouter route paths, passing order ids, types, URLs and other
 * values as string or boolean extras. Methods that take an Activity start the page for a result
 * with a fixed request code (1 city, 2 location, 3 remark, 4 address, 5 scanner), so the result
 * returns to that activity. openUrl, openService and openOrderOrService choose a route from their
 * arguments, falling back to web pages or a default home route.
 */
package prilalio.common.support;

import android.app.Activity;
import android.text.TextUtils;

import prilalio.common.app.BaseApplication;
import prilalio.common.model.Address;
import prilalio.common.util.BrowserLauncher;

import com.alibaba.android.arouter.launcher.ARouter;

/**
 * 页面跳转工具类
 */

public class Router {

    public static void login() {
        // greenChannel makes ARouter skip its interceptors for this route.
        ARouter.getInstance().build("/user/login").greenChannel().navigation();
    }

    public static void openPayOrder() {
        ARouter.getInstance().build("/pay/order").navigation();
    }

    /**
     * Opens payment for the order just placed; the order itself is posted before as a sticky event.
     */
    public static void onOrderPlaced() {
        openPayOrder();
    }

    /**
     * Shares the /pay/order route with openPayOrder but identifies the order through order_id and
     * order_type extras.
     */
    public static void openOrder(String orderId, String orderType) {
        ARouter.getInstance()
                .build("/pay/order")
                .withString("order_id", orderId)
                .withString("order_type", orderType)
                .navigation();
    }

    public static void openPaySuccess(String useHintStr) {
        ARouter.getInstance()
                .build("/pay/success")
                .withString("web_url", useHintStr)
                .navigation();
    }

    public static void openOrderDetail(String jumpUrl) {
        ARouter.getInstance()
                .build("/order/detail")
                .withString("web_url", jumpUrl)
                .navigation();
    }

    /**
     * A null or empty remark sends no _remark extra at all, rather than an empty one.
     */
    public static void openRemarkEdit(Activity activity, String remark) {
        if (TextUtils.isEmpty(remark)) {
            ARouter.getInstance()
                    .build("/remark/add")
                    .navigation(activity, 3);
        } else {
            ARouter.getInstance()
                    .build("/remark/add")
                    .withString("_remark", remark)
                    .navigation(activity, 3);
        }
    }

    /**
     * With no address, the edit page opens to create one; otherwise the list page opens with that
     * address's id as an extra.
     */
    public static void openAddressPage(Activity activity, Address defaultReceiveAddress) {
        if (defaultReceiveAddress == null) {
            ARouter.getInstance()
                    .build("/address/edit")
                    .navigation(activity, 4);
        } else {
            ARouter.getInstance()
                    .build("/address/list")
                    .withString("receive_address_id", defaultReceiveAddress.id)
                    .navigation(activity, 4);
        }
    }

    public static void openCityPicker(Activity activity, String orderType, String supplier) {
        ARouter.getInstance()
                .build("/common/city")
                .withString("order_type", orderType)
                .withString("supplier", supplier)
                .navigation(activity, 1);
    }

    public static void openLocationPicker(Activity activity, String orderType) {
        ARouter.getInstance()
                .build("/location/chose")
                .withString("order_type", orderType)
                .navigation(activity, 2);
    }

    public static void openScanner(Activity activity, boolean isBookCard) {
        ARouter.getInstance()
                .build("/scan/code")
                .withBoolean("isBarcode", isBookCard)
                .navigation(activity, 5);
    }

    public static void openCommonWeb(String webUrl) {
        ARouter.getInstance()
                .build("/common/web")
                .withString("web_url", webUrl)
                .navigation();
    }

    /**
     * Opens a page of an order: its detail page when the address is one, otherwise the web page.
     */
    public static void openUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The substring "order" anywhere in the URL counts: "/myorder/3" opens the order detail
        // page, while "/home" opens the main web page.
        if (url.contains("order")) {
            openOrderDetail(url);
        } else {
            openMainWeb(url);
        }
    }

    public static void openMainWeb(String nativeUrl) {
        ARouter.getInstance()
                .build("/main/web")
                .withString("web_url", nativeUrl)
                .navigation();
    }

    /**
     * With no orderType, only the hint URL can be opened, in the main web page, and nothing
     * happens without one. With params, known types map to a detail, menu or ticket page carrying
     * params as _extras. Any other case falls back to /<orderType>/home. Example: orderType
     * "jiudian" with no params gives "/jiudian/home".
     */
    public static void openService(String orderType, String supplier, String params, String useHintStr) {
        if (TextUtils.isEmpty(orderType)) {
            if (!TextUtils.isEmpty(useHintStr)) {
                openMainWeb(useHintStr);
            }
            return;
        }
        com.alibaba.android.arouter.facade.Postcard location = null;
        if (!TextUtils.isEmpty(params)) {
            if (TextUtils.equals(orderType, "waimai")) {
                location = ARouter.getInstance()
                        .build("/waimai/menu").withString("_extras", params);
            } else if ("dianying".equals(orderType)) {
                location = ARouter.getInstance()
                        .build("/dianying/detail")
                        .withString("_extras", params);
            } else if ("".equals(orderType)) {
                location = ARouter.getInstance()
                        .build("/dianying/cinema/plan")
                        .withString("_extras", params);
            } else if ("jiudian".equals(orderType)) {
                location = ARouter.getInstance()
                        .build("/jiudian/detail")
                        .withString("_extras", params);
            } else if ("menpiao".equals(orderType)) {
                location = ARouter.getInstance().build("/menpiao/ticket")
                        .withString("_extras", params);
            } else if ("".equals(orderType)) {
                location = ARouter.getInstance()
                        .build("")
                        .withString("_extras", params);
            }
        }

        if (location == null) {
            location = ARouter.getInstance()
                    .build("/" + orderType + "/home");
        }
        // The supplier extra is added to whichever route was chosen, but only when it is
        // non-empty.
        if (!TextUtils.isEmpty(supplier)) {
            location.withString("supplier", supplier);
        }
        location.navigation();
    }

    /**
     * Arguments are checked in order, and the first match wins. A non-empty supplierName is routed
     * through openService as the order type, with no params or hint. Next, a hint URL goes to
     * order detail or main web by the same "order" test as openUrl. Then "zhuanche" opens the
     * stroke page, and the final branch hands the app's own package to
     * BrowserLauncher.launchPackage.
     */
    public static void openOrderOrService(String orderId, String orderType, String supplierName, String supplier, String useHintStr) {
        if (!TextUtils.isEmpty(supplierName)) {
            openService(supplierName, supplier, null, null);
        } else if (!TextUtils.isEmpty(useHintStr)) {
            if (useHintStr.contains("order")) {
                openOrderDetail(useHintStr);
            } else {
                openMainWeb(useHintStr);
            }

        } else if (TextUtils.equals(orderType, "zhuanche")) {
            ARouter.getInstance()
                    .build("/zhuanche/stroke")
                    .withString("order_id", orderId)
                    .withString("order_type", orderType)
                    .navigation();
        } else if (TextUtils.equals(orderType, "")) {
            ARouter.getInstance()
                    .build("")
                    .withString("order_id", orderId)
                    .withString("order_type", orderType)
                    .navigation();
        } else {
            BrowserLauncher.launchPackage(BaseApplication.getInstance(), BaseApplication.getInstance().getPackageName());
        }
    }
}
