/*
 * Wires MovieDetailActivity's views to its field and click handlers. It finds
 * btn_select_seat_and_pay, stores it as btnBuy and routes its clicks to selectSeat, and it routes
 * iv_btn_back clicks to leftBack. Both listeners are DebouncingOnClickListener instances. unbind
 * reverses this by clearing the field, both listeners and its own references, and it may run only
 * once.
 */
package com.ralrovio.android.prilalio.life.ui.movie;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralrovio.android.prilalio.life.R;

public class MovieDetailActivity_ViewBinding<T extends MovieDetailActivity> implements Unbinder {
    protected T target;

    /**
     * The bound views are kept so that unbind can remove their click listeners.
     */
    private View view2131755598;
    private View view2131755316;

    @UiThread
    public MovieDetailActivity_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the id is missing from source, and the description string
        // names the field and method that need it.
        view = Utils.findRequiredView(source, R.id.btn_select_seat_and_pay, "field 'btnBuy' and method 'selectSeat'");
        target.btnBuy = Utils.castView(view, R.id.btn_select_seat_and_pay, "field 'btnBuy'", Button.class);
        view2131755598 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.selectSeat();
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_btn_back, "method 'leftBack'");
        view2131755316 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.leftBack();
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind throws, because the first one ends by setting target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.btnBuy = null;

        view2131755598.setOnClickListener(null);
        view2131755598 = null;
        view2131755316.setOnClickListener(null);
        view2131755316 = null;

        this.target = null;
    }
}
