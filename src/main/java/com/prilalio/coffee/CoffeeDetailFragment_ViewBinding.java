/*
 * Fills CoffeeDetailFragment's seven view fields from its root view and sends clicks on the
 * add-to-cart button to addShopCar. The add button gets no field in the fragment; only this object
 * keeps it, so that unbind can remove its listener. unbind nulls the fragment's fields and may run
 * only once.
 */
package com.prilalio.coffee;

import android.view.View;
import android.widget.TextView;

import prilalio.common.widget.IncAndDecButton;
import prilalio.common.widget.view.SquareImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class CoffeeDetailFragment_ViewBinding implements Unbinder {
    private CoffeeDetailFragment target;

    private View addShopCarView;

    public CoffeeDetailFragment_ViewBinding(final CoffeeDetailFragment target, View source) {
        this.target = target;

        View view;
        // Looked up without a type check because the fragment declares this field as a plain View.
        target.tv_pull_label = Utils.findRequiredView(source, R.id.tv_pull_label, "field 'tv_pull_label'");
        target.mCoffeeHeaderLayout = Utils.findRequiredViewAsType(source, R.id.mCoffeeHeaderLayout, "field 'mCoffeeHeaderLayout'", CoffeeHeaderLayout
                .class);
        target.ivCoffeeLargePhoto = Utils.findRequiredViewAsType(source, R.id.iv_coffee_large_photo, "field 'ivCoffeeLargePhoto'", SquareImageView
                .class);
        target.tvCoffeeName = Utils.findRequiredViewAsType(source, R.id.tv_coffee_name, "field 'tvCoffeeName'", TextView.class);
        target.tvCoffeeSpec = Utils.findRequiredViewAsType(source, R.id.tv_coffee_spec, "field 'tvCoffeeSpec'", TextView.class);
        target.mIncAndDecButton = Utils.findRequiredViewAsType(source, R.id.mIncAndDecButton, "field 'mIncAndDecButton'", IncAndDecButton.class);
        target.tvCoffeePrice = Utils.findRequiredViewAsType(source, R.id.tv_coffee_price, "field 'tvCoffeePrice'", TextView.class);
        // A missing required id throws here during construction, with the method name in the
        // message.
        view = Utils.findRequiredView(source, R.id.btn_add_shop_car, "method 'addShopCar'");
        addShopCarView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.addShopCar();
            }
        });
    }

    @Override
    public void unbind() {
        CoffeeDetailFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target first makes a repeated unbind throw instead of nulling the fields again.
        this.target = null;

        target.tv_pull_label = null;
        target.mCoffeeHeaderLayout = null;
        target.ivCoffeeLargePhoto = null;
        target.tvCoffeeName = null;
        target.tvCoffeeSpec = null;
        target.mIncAndDecButton = null;
        target.tvCoffeePrice = null;

        addShopCarView.setOnClickListener(null);
        addShopCarView = null;
    }
}
