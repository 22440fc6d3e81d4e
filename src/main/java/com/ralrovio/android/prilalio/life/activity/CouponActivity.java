/*
 * Shows the coupon page in the inherited WebView and exposes a JavaScript bridge named "prilalio".
 * Through it the page can reload itself, read the current user, open a URL in SecondWebActivity
 * and show a toast.
 */
package com.ralrovio.android.prilalio.life.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.ralrovio.android.prilalio.life.AppContext_;
import com.ralrovio.android.prilalio.life.base.WebviewBaseActivity;
import com.ralrovio.android.prilalio.life.util.UIHelper;
import com.ralrovio.android.prilalio.life.web.IJsNative;

public class CouponActivity extends WebviewBaseActivity {

    @Override protected String getPageUrl() {
        return "https://api.service.example/api/1.1/coupon/index.html";
    }

    @SuppressLint("JavascriptInterface") @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mWebView.addJavascriptInterface(new IJsNative() {
            @JavascriptInterface @Override public void reload() {
                load();
            }

            @JavascriptInterface @Override public String currentUser() {
                // The page receives the user object's toString text.
                return AppContext_.getInstance().getUser().toString();
            }
            @JavascriptInterface @Override public void open(String url) {
                SecondWebActivity_.intent(CouponActivity.this).myUrl(url).start();
            }

            @JavascriptInterface @Override public void toast(String msg) {
                UIHelper.showToast(msg);
            }
        }, "prilalio");
        // The bridge is registered before load() because a WebView injects interfaces only into
        // pages loaded after the call.
        load();
    }
}
