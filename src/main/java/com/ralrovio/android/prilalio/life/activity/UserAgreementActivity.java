/*
 * Shows a fixed user agreement page through the web view base activity, loading it as soon as the
 * activity is created.
 */
package com.ralrovio.android.prilalio.life.activity;

import android.os.Bundle;

import com.ralrovio.android.prilalio.life.base.WebviewBaseActivity;

public class UserAgreementActivity extends WebviewBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called only after super.onCreate has returned.
        load();
    }

    @Override
    protected String getPageUrl() {
        return "http://provider.example/res/webview/agreement.html";
    }

}
