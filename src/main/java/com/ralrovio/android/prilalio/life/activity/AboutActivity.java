/*
 * Shows the about screen through the web view base activity, supplying a fixed about-page address
 * and calling the inherited load() only after the base setup has run.
 */
package com.ralrovio.android.prilalio.life.activity;

import android.os.Bundle;

import com.ralrovio.android.prilalio.life.base.WebviewBaseActivity;

public class AboutActivity extends WebviewBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        load();
    }

    @Override
    protected String getPageUrl() {
        return "http://api.service.example/api/1.1/webview/wv_about.html";
    }
}
