package com.prilalio.coffee;

import android.view.View;
import android.widget.TextView;

import prilalio.common.widget.IncAndDecButton;
import prilalio.common.widget.view.SquareImageView;

import butterknife.Unbinder;
import butterknife.a.a_2;
import butterknife.a.b_2;

/**
 * Binds the fragment's fields and wires btn_add_shop_car to addShopCar. unbind may run only once.
 */
public class CoffeeDetailFragment_ViewBinding implements Unbinder {
    private CoffeeDetailFragment target;

    private View addShopCarView;

    public CoffeeDetailFragment_ViewBinding(final CoffeeDetailFragment target, View source) {
        this.target = target;

        View view;
        // No type argument is passed here, which matches the plain View field.
        target.tv_pull_label = b_2.b(source, R.id.tv_pull_label, "field 'tv_pull_label'");
        target.mCoffeeHeaderLayout = b_2.a(source, R.id.mCoffeeHeaderLayout, "field 'mCoffeeHeaderLayout'", CoffeeHeaderLayout
                .class);
        target.ivCoffeeLargePhoto = b_2.a(source, R.id.iv_coffee_large_photo, "field 'ivCoffeeLargePhoto'", SquareImageView
                .class);
        target.tvCoffeeName = b_2.a(source, R.id.tv_coffee_name, "field 'tvCoffeeName'", TextView.class);
        target.tvCoffeeSpec = b_2.a(source, R.id.tv_coffee_spec, "field 'tvCoffeeSpec'", TextView.class);
        target.mIncAndDecButton = b_2.a(source, R.id.mIncAndDecButton, "field 'mIncAndDecButton'", IncAndDecButton.class);
        target.tvCoffeePrice = b_2.a(source, R.id.tv_coffee_price, "field 'tvCoffeePrice'", TextView.class);
        // The add button has no field on the fragment. Only this binding holds it, so that its
        // listener can be cleared.
        view = b_2.b(source, R.id.btn_add_shop_car, "method 'addShopCar'");
        addShopCarView = view;
        view.setOnClickListener(new a_2() {
            @Override
            public void cm(View v) {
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
        // Cleared first so a repeated unbind fails the check above.
        this.target = null;

        target.tv_pull_label = null;
        target.mCoffeeHeaderLayout = null;
        target.ivCoffeeLargePhoto = null;
        target.tvCoffeeName = null;
        target.tvCoffeeSpec = null;
        target.mIncAndDecButton = null;
        target.tvCoffeePrice = null;

        // Once removed, a click on the button no longer reaches the detached fragment.
        addShopCarView.setOnClickListener(null);
        addShopCarView = null;
    }
}
