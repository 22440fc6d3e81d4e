/*
 * Shows a web page for a paid order, loading the URL passed in the intent and exposing a
 * JavaScript bridge named "prilalio". When the screen is destroyed, it finishes every other
 * activity except MainActivity. If MainActivity still exists at that point, it also posts two
 * EventBus events.
 */
package com.ralrovio.android.prilalio.life.ui.order;

import android.annotation.SuppressLint;

import com.ralrovio.android.prilalio.life.AppManager;
import com.ralrovio.android.prilalio.life.model.order.UpdateEvent;
import com.ralrovio.android.prilalio.life.ui.base.WebviewBaseActivity;
import com.ralrovio.android.prilalio.life.ui.main.home.MainActivity;
import com.ralrovio.android.prilalio.life.web.JsInterface;

import org.greenrobot.eventbus.EventBus;

/**
 * desc  : 订单支付成功结果界面（显示url）
 */

public class PaySuccessActivity extends WebviewBaseActivity {

    /**
     * Intent extra key under which callers pass the page URL.
     */
    public static final String ORDER_INFO_URL = "order_info_url";

    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    @Override
    protected void afterViews() {
        super.afterViews();
        // url must be set before load() runs, since getPageUrl returns this field.
        url = getIntent().getStringExtra(ORDER_INFO_URL);
        mWebView.addJavascriptInterface(new JsInterface(this, mWebView, url), "prilalio");
        load();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 关闭所有其他页面
        AppManager.getInstance().finishAllOther(MainActivity.class);
        // The events are posted only while MainActivity is still present, after the other pages
        // have been finished.
        if (AppManager.getInstance().isExist(MainActivity.class)) {
            EventBus.getDefault().post("order_back");
            EventBus.getDefault().post(new UpdateEvent(true));
        }
    }

    private String url;

    @Override
    protected String getPageUrl() {
        return url;
    }
}
