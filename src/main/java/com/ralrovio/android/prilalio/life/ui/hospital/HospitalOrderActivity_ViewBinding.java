/*
 * Binds the views of HospitalOrderActivity by id into its fields and wires the confirm and
 * location buttons to placeOrder and toLocation; unbind undoes all of it. The constructor needs
 * the inflated layout, since each lookup is required and fails if its id is missing or the view
 * has the wrong type. unbind may run only once, and it clears every field and listener so the
 * activity no longer holds its views.
 */
package com.ralrovio.android.prilalio.life.ui.hospital;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.widget.view.MobileLayout;

import com.rengwuxian.materialedittext.MaterialEditText;

public class HospitalOrderActivity_ViewBinding<T extends HospitalOrderActivity> implements Unbinder {
    protected T target;

    /**
     * Keeps the two clickable views so unbind can remove their click listeners. The other views
     * need no listener handle.
     */
    private View view2131755521;
    private View view2131755501;

    @UiThread
    public HospitalOrderActivity_ViewBinding(final T target, View source) {
        this.target = target;

        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.doctor_name = Utils.findRequiredViewAsType(source, R.id.doctor_name, "field 'doctor_name'", TextView.class);
        target.doctor_level = Utils.findRequiredViewAsType(source, R.id.doctor_level, "field 'doctor_level'", TextView.class);
        target.hospital_name = Utils.findRequiredViewAsType(source, R.id.hospital_name, "field 'hospital_name'", TextView.class);
        target.hospital_address = Utils.findRequiredViewAsType(source, R.id.hospital_address, "field 'hospital_address'", TextView.class);
        target.hospital_subject = Utils.findRequiredViewAsType(source, R.id.hospital_subject, "field 'hospital_subject'", TextView.class);
        target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", TextView.class);
        target.mMobileLayout = Utils.findRequiredViewAsType(source, R.id.mMobileLayout, "field 'mMobileLayout'", MobileLayout.class);
        target.etName = Utils.findRequiredViewAsType(source, R.id.et_contact_name, "field 'etName'", MaterialEditText.class);
        target.etIdCard = Utils.findRequiredViewAsType(source, R.id.et_id_card, "field 'etIdCard'", MaterialEditText.class);
        target.tipFee = Utils.findRequiredViewAsType(source, R.id.fee, "field 'tipFee'", TextView.class);

        // The confirm button is looked up once as a plain View, then used both for the field,
        // after a type-checked cast, and for the click listener.
        View view = Utils.findRequiredView(source, R.id.confirm_btn, "field 'confirmBtn' and method 'placeOrder'");
        target.confirmBtn = Utils.castView(view, R.id.confirm_btn, "field 'confirmBtn'", AppCompatButton.class);
        view2131755521 = view;
        // Butterknife's debouncing listener ignores clicks arriving in quick succession, on top of
        // the activity's own isFastDoubleClick check.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.placeOrder();
            }
        });

        // The location view is not stored in any activity field; only its click is bound, to
        // toLocation.
        view = Utils.findRequiredView(source, R.id.location, "method 'toLocation'");
        view2131755501 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.toLocation();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second unbind throws, since target is set to null at the end of the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.toolbar = null;
        target.doctor_name = null;
        target.doctor_level = null;
        target.hospital_name = null;
        target.hospital_address = null;
        target.hospital_subject = null;
        target.date = null;
        target.mMobileLayout = null;
        target.etName = null;
        target.etIdCard = null;
        target.tipFee = null;
        target.confirmBtn = null;

        // Listeners are removed before the references are dropped, so the views stop calling into
        // the activity.
        view2131755521.setOnClickListener(null);
        view2131755521 = null;
        view2131755501.setOnClickListener(null);
        view2131755501 = null;

        this.target = null;
    }
}
