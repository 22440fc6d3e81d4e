/*
 * Connects an EditAddressActivity's view fields and click handlers to views found under a source
 * view, and later disconnects them. The constructor looks up ten views by id and stores them in
 * the target's fields. It then attaches debounced click listeners to four layouts, which call the
 * target's choseArea, choiceAddressDetail, addTag and confirmAddress. Those four views are kept
 * here so that unbind can detach their listeners. unbind must be called once after construction; a
 * second call throws, because target is already null by then.
 */
package com.ralrovio.android.prilalio.life.ui.common.address;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralrovio.android.prilalio.life.R;
import prilalio.common.widget.mobile.MobileLayout;

import com.rengwuxian.materialedittext.MaterialEditText;

public class EditAddressActivity_ViewBinding<T extends EditAddressActivity> implements Unbinder {
    /**
     * Holds the activity being bound; unbind sets it to null, and that null marks the bindings as
     * cleared.
     */
    protected T target;

    /**
     * Kept only so unbind can remove the click listener this constructor attached; the same holds
     * for the three view fields below.
     */
    private View layoutChoseAreaView;

    private View layoutAddressDetailView;

    private View layoutAddTagView;

    private View btnSaveAddressView;

    /**
     * Every lookup uses Butter Knife's required variants, so an id missing from source fails here
     * with an error naming the quoted field or method, instead of leaving a null field behind.
     */
    @UiThread
    public EditAddressActivity_ViewBinding(final T target, View source) {
        this.target = target;

        target.etReceiverName = Utils.findRequiredViewAsType(source, R.id.et_receiver_name, "field 'etReceiverName'", MaterialEditText.class);
        target.radioBtnMan = Utils.findRequiredViewAsType(source, R.id.radio_btn_man, "field 'radioBtnMan'", AppCompatRadioButton.class);
        target.radioBtnWoman = Utils.findRequiredViewAsType(source, R.id.radio_btn_woman, "field 'radioBtnWoman'", AppCompatRadioButton.class);
        target.radioReceiverGender = Utils.findRequiredViewAsType(source, R.id.radio_receiver_gender, "field 'radioReceiverGender'", RadioGroup.class);
        target.mMobileLayout = Utils.findRequiredViewAsType(source, R.id.mMobileLayout, "field 'mMobileLayout'", MobileLayout.class);
        target.tvReceiveArea = Utils.findRequiredViewAsType(source, R.id.tv_receive_area, "field 'tvReceiveArea'", TextView.class);
        target.tvAddress = Utils.findRequiredViewAsType(source, R.id.tv_add_receiver_address, "field 'tvAddress'", TextView.class);
        target.etDetail = Utils.findRequiredViewAsType(source, R.id.et_receiver_address_detail, "field 'etDetail'", MaterialEditText.class);
        target.tvAddressTag = Utils.findRequiredViewAsType(source, R.id.tv_address_tag, "field 'tvAddressTag'", TextView.class);
        target.mSwitchCompat = Utils.findRequiredViewAsType(source, R.id.mSwitchCompat, "field 'mSwitchCompat'", SwitchCompat.class);
        // One local is reused for the four click targets; each view is stored in its field before
        // its listener is set, so unbind can reach every one.
        View view;
        view = Utils.findRequiredView(source, R.id.layout_chose_area, "method 'choseArea'");
        layoutChoseAreaView = view;
        // The debouncing listener drops rapid repeat taps, so one tap runs choseArea only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.choseArea();
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_address_detail, "method 'choiceAddressDetail'");
        layoutAddressDetailView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.choiceAddressDetail();
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_add_tag, "method 'addTag'");
        layoutAddTagView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.addTag();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_save_address, "method 'confirmAddress'");
        btnSaveAddressView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.confirmAddress();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // Checking a local copy means a second unbind reaches the throw before touching any field.
        T target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");

        target.etReceiverName = null;
        target.radioBtnMan = null;
        target.radioBtnWoman = null;
        target.radioReceiverGender = null;
        target.mMobileLayout = null;
        target.tvReceiveArea = null;
        target.tvAddress = null;
        target.etDetail = null;
        target.tvAddressTag = null;
        target.mSwitchCompat = null;

        // The anonymous listeners capture target, so they are removed from the views to stop those
        // views from keeping the activity reachable after unbind.
        layoutChoseAreaView.setOnClickListener(null);
        layoutChoseAreaView = null;
        layoutAddressDetailView.setOnClickListener(null);
        layoutAddressDetailView = null;
        layoutAddTagView.setOnClickListener(null);
        layoutAddTagView = null;
        btnSaveAddressView.setOnClickListener(null);
        btnSaveAddressView = null;

        // Cleared last, so that a repeated unbind fails the null check above.
        this.target = null;
    }
}
