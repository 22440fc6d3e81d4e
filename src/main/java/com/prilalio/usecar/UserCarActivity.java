/*
 * Car-use map screen: supplies its own layout, keeps the inherited init, and leaves map view setup
 * empty.
 */
package com.prilalio.usecar;

import prilalio.common.activity.LocationMapActivity;

public class UserCarActivity extends LocationMapActivity {

    @Override protected void initMapView() {

    }

    @Override protected int getLayoutId() {
        return UsecarResources.Layout.act_use_car;
    }

    @Override protected void init() {
        super.init();

    }
}
