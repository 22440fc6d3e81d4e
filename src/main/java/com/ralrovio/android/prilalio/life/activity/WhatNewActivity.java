/*
 * Shows a fixed new-features page through the web view base activity, loading it as soon as the
 * activity is created.
 */
package com.ralrovio.android.prilalio.life.activity;

import android.os.Bundle;

import com.ralrovio.android.prilalio.life.base.WebviewBaseActivity;

/**
 * 新版本特性
 */
public class WhatNewActivity extends WebviewBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called only after super.onCreate has returned.
        load();
    }

    @Override
    protected String getPageUrl() {
        return "http://pe.provider.example/api/1.1/webview/wv_new.html";
    }

}
