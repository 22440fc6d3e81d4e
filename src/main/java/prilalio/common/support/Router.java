package prilalio.common.support;

import android.app.Activity;
import android.text.TextUtils;

import prilalio.common.app.BaseApplication;
import prilalio.common.model.Address;
import prilalio.common.util.BrowserLauncher;

import com.alibaba.android.arouter.c.a_2;

/**
 * 页面跳转工具类
 */

public class Router {

    public static void login() {
        a_2.sM().aY("/user/login").sI().sH();
    }

    public static void openPayOrder() {
        a_2.sM().aY("/pay/order").sH();
    }

    public static void openOrder(String orderId, String orderType) {
        a_2.sM()
                .aY("/pay/order")
                .y("order_id", orderId)
                .y("order_type", orderType)
                .sH();
    }

    public static void openPaySuccess(String useHintStr) {
        a_2.sM()
                .aY("/pay/success")
                .y("web_url", useHintStr)
                .sH();
    }

    public static void openOrderDetail(String jumpUrl) {
        a_2.sM()
                .aY("/order/detail")
                .y("web_url", jumpUrl)
                .sH();
    }

    public static void openRemarkEdit(Activity activity, String remark) {
        if (TextUtils.isEmpty(remark)) {
            a_2.sM()
                    .aY("/remark/add")
                    .c(activity, 3);
        } else {
            a_2.sM()
                    .aY("/remark/add")
                    .y("_remark", remark)
                    .c(activity, 3);
        }
    }

    public static void openAddressPage(Activity activity, Address defaultReceiveAddress) {
        if (defaultReceiveAddress == null) {
            a_2.sM()
                    .aY("/address/edit")
                    .c(activity, 4);
        } else {
            a_2.sM()
                    .aY("/address/list")
                    .y("receive_address_id", defaultReceiveAddress.id)
                    .c(activity, 4);
        }
    }

    public static void openCityPicker(Activity activity, String orderType, String supplier) {
        a_2.sM()
                .aY("/common/city")
                .y("order_type", orderType)
                .y("supplier", supplier)
                .c(activity, 1);
    }

    public static void openLocationPicker(Activity activity, String orderType) {
        a_2.sM()
                .aY("/location/chose")
                .y("order_type", orderType)
                .c(activity, 2);
    }

    public static void openScanner(Activity activity, boolean isBookCard) {
        a_2.sM()
                .aY("/scan/code")
                .c("isBarcode", isBookCard)
                .c(activity, 5);
    }

    public static void openCommonWeb(String webUrl) {
        a_2.sM()
                .aY("/common/web")
                .y("web_url", webUrl)
                .sH();
    }

    public static void openMainWeb(String nativeUrl) {
        a_2.sM()
                .aY("/main/web")
                .y("web_url", nativeUrl)
                .sH();
    }

    public static void openService(String orderType, String supplier, String params, String useHintStr) {
        if (TextUtils.isEmpty(orderType)) {
            if (!TextUtils.isEmpty(useHintStr)) {
                openMainWeb(useHintStr);
            }
            return;
        }
        com.alibaba.android.arouter.facade.a_2 location = null;
        if (!TextUtils.isEmpty(params)) {
            if (TextUtils.equals(orderType, "waimai")) {
                location = a_2.sM()
                        .aY("/waimai/menu").y("_extras", params);
            } else if ("dianying".equals(orderType)) {
                location = a_2.sM()
                        .aY("/dianying/detail")
                        .y("_extras", params);
            } else if ("".equals(orderType)) {
                location = a_2.sM()
                        .aY("/dianying/cinema/plan")
                        .y("_extras", params);
            } else if ("jiudian".equals(orderType)) {
                location = a_2.sM()
                        .aY("/jiudian/detail")
                        .y("_extras", params);
            } else if ("menpiao".equals(orderType)) {
                location = a_2.sM().aY("/menpiao/ticket")
                        .y("_extras", params);
            } else if ("".equals(orderType)) {
                location = a_2.sM()
                        .aY("")
                        .y("_extras", params);
            }
        }

        if (location == null) {
            location = a_2.sM()
                    .aY("/" + orderType + "/home");
        }
        if (!TextUtils.isEmpty(supplier)) {
            location.y("supplier", supplier);
        }
        location.sH();
    }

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
            a_2.sM()
                    .aY("/zhuanche/stroke")
                    .y("order_id", orderId)
                    .y("order_type", orderType)
                    .sH();
        } else if (TextUtils.equals(orderType, "")) {
            a_2.sM()
                    .aY("")
                    .y("order_id", orderId)
                    .y("order_type", orderType)
                    .sH();
        } else {
            BrowserLauncher.launchPackage(BaseApplication.getInstance(), BaseApplication.getInstance().getPackageName());
        }
    }
}
