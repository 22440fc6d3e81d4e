/*
 * Shows a centred, full-width confirmation dialog after the payment password is saved; both the
 * close button and the done button leave it through onBackPressed.
 */
package com.ralrovio.android.prilalio.life.ui.blmpay;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import butterknife.OnClick;

import com.ralrovio.android.prilalio.life.R;
import prilalio.common.activity.BaseActivity;

public class SetSuccessActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = android.view.Gravity.CENTER;
        // OR-ing in SOFT_INPUT_STATE_ALWAYS_HIDDEN keeps the keyboard hidden when this window
        // gains focus, while keeping other soft input bits.
        layoutParams.softInputMode |= WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN;
        window.setAttributes(layoutParams);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_dialog_set_success;
    }

    @Override
    protected void initView() {

    }

    @OnClick({R.id.btn_close_dialog})
    void closeDialog() {
        onBackPressed();
    }

    @OnClick(R.id.tv_done)
    void doContinue() {
        onBackPressed();
    }
}
