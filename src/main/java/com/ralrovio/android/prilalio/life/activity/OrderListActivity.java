/*
 * Shows the order list as a web page and lets that page call back into the app through a
 * JavaScript bridge. The bridge is registered as "prilalio" before the first load(), so the page
 * can reload itself, read the current user as a string, open another URL in SecondWebActivity_,
 * and show toasts. The page is loaded once in onCreate and again through reload() on every
 * onResume.
 */
package com.ralrovio.android.prilalio.life.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.ralrovio.android.prilalio.life.AppContext_;
import com.ralrovio.android.prilalio.life.base.WebviewBaseActivity;
import com.ralrovio.android.prilalio.life.util.UIHelper;
import com.ralrovio.android.prilalio.life.web.IJsNative;

/**
 * 订单列表页面
 */
public class OrderListActivity extends WebviewBaseActivity {

    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The interface must be added before load() below, or the page could run its scripts
        // without "prilalio" present.
        mWebView.addJavascriptInterface(new IJsNative() {
            @JavascriptInterface
            @Override
            public void reload() {
                OrderListActivity.this.load();
            }

            @JavascriptInterface
            @Override
            public String currentUser() {
                // Returns whatever User.toString() produces; the page receives it as a plain
                // string.
                return AppContext_.getInstance().getUser().toString();
            }

            @JavascriptInterface
            @Override
            public void open(String url) {
                SecondWebActivity_.intent(OrderListActivity.this).myUrl(url).start();
            }

            @JavascriptInterface
            @Override
            public void toast(String msg) {
                UIHelper.showToast(msg);
            }
        }, "prilalio");

        load();
    }

    @Override
    protected String getPageUrl() {
        String url = "https://pe.lifeapp.example/api/1.1/order/list.html";

        return url;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate's load() too, so on first start the page is requested again right
        // after the initial load.
        reload();
    }

}
