/*
 * Binds RestaurantActivity's title and supplier layout from a root view and clears them again;
 * findRequiredViewAsType fails when either view is missing or of another type.
 */
package com.prilalio.food;

import android.view.View;
import android.widget.TextView;

import com.ralrovio.android.prilalio.life.widget.HorizontalLayout;

import butterknife.Unbinder;

public class RestaurantActivity_ViewBinding implements Unbinder {
    private RestaurantActivity target;

    public RestaurantActivity_ViewBinding(RestaurantActivity target, View source) {
        this.target = target;

        target.tvTitle = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.suppliersHorizontalLayout = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.suppliersHorizontalLayout,
                "field 'suppliersHorizontalLayout'", HorizontalLayout.class);
    }

    @Override
    public void unbind() {
        RestaurantActivity target = this.target;
        // Since target is nulled on the first unbind, a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvTitle = null;
        target.suppliersHorizontalLayout = null;
    }
}
