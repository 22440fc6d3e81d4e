/*
 * Menu screen for common traveller data. It sets the toolbar as the action bar, and one click
 * handler routes each of three rows. The passenger and address rows navigate by ARouter path with
 * a title and is_chose set to false, and the car address row opens CarAddressActivity directly.
 */
package com.ralrovio.android.prilalio.life.ui.main;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;

import prilalio.common.activity.SwipeBackActivity;

import butterknife.OnClick;

import com.alibaba.android.arouter.launcher.ARouter;
import com.ralrovio.android.prilalio.life.R;

/**
 * 常用信息
 */

public class CommonUseActivity extends SwipeBackActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.act_common_use;
    }

    @Override
    protected void initView() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

    }

    @OnClick({R.id.layout_common_use_passenger,
            R.id.layout_common_use_address,
            R.id.layout_common_use_car_address})
    void clickCommonUse(View view) {
        // Each case matches one id listed in @OnClick; a view with any other id falls through the
        // switch and nothing happens.
        switch (view.getId()) {
            case R.id.layout_common_use_passenger:
                ARouter.getInstance().build("/passenger/list")
                        .withString("title", "常用旅客信息")
                        .withBoolean("is_chose", false)
                        .navigation(this);
                break;
            case R.id.layout_common_use_address:
                ARouter.getInstance().build("/address/list")
                        .withString("title", "常用地址管理")
                        .withBoolean("is_chose", false)
                        .navigation(this);
                break;
            case R.id.layout_common_use_car_address:
                startActivity(new Intent(this, CarAddressActivity.class));
                break;
        }
    }
}
