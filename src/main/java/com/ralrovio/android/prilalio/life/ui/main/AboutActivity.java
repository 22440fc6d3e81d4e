package com.ralrovio.android.prilalio.life.ui.main;

import android.annotation.SuppressLint;
import android.webkit.JavascriptInterface;

import prilalio.common.activity.WebViewActivity;
import prilalio.common.support.Router;

/**
 * 关于页面
 */
public class AboutActivity extends WebViewActivity {

    /**
     * Exposes reload, open and getVersion to page scripts under the JavaScript name "prilalio"; the
     * page is loaded only after the bridge is attached, so its scripts can call it on first load.
     */
    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    @Override
    protected void initView() {
        super.initView();

        Object openJsInterface = new Object() {
            @JavascriptInterface
            public void reload() {
                mWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        loadInitialUrl();
                    }
                });
            }

            @JavascriptInterface
            public void open(String url) {
                Router.openCommonWeb(url);
            }

            @JavascriptInterface
            public String getVersion() {
                return "4.2.1";
            }
        };
        // Must run before loadInitialUrl below, or the first page load starts without the bridge
        // object.
        mWebView.addJavascriptInterface(openJsInterface, "prilalio");
        loadInitialUrl();
    }

    @Override
    protected String getUrl() {
        // Page shown by this screen and reloaded by the bridge's reload().
        return "https://portal.example/info/about";
    }
}
