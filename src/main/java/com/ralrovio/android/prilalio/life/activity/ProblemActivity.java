/*
 * Shows the FAQ web page, loaded once when the activity is created.
 */
package com.ralrovio.android.prilalio.life.activity;

import android.os.Bundle;

import com.ralrovio.android.prilalio.life.base.WebviewBaseActivity;

/**
 * 常见问题
 */
public class ProblemActivity extends WebviewBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // load() must follow super.onCreate so the inherited WebView is ready first.
        super.onCreate(savedInstanceState);

        load();
    }

    @Override
    protected String getPageUrl() {
        return "http://pe.lifeapp.example/api/1.1/webview/wv_qa.html";
    }
}
