/*
 * Full-width filter window with two switches, one for online payment and one for invoice, each
 * stored as 1 when on and 0 when off. Nothing is sent while the switches change. The confirm
 * button passes both current values to the ChangeChoiceItem listener, if one is set.
 */
package com.ralrovio.android.prilalio.life.ui.food;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.PopupWindow;

import com.ralrovio.android.prilalio.life.R;

import prilalio.common.util.DisplayUtils;

/**
 * choice restaurant filter window
 */
public class ChoiceRestaurantPopupWindow extends PopupWindow {

    /**
     * Both fields stay 0 until their switch is first toggled, whatever checked state the layout
     * starts with, because the listeners are attached after inflation.
     */
    private int payment;
    private int invoice;

    public ChoiceRestaurantPopupWindow(Context context) {
        super(context, null, R.attr.listPopupWindowStyle);
        setWidth(DisplayUtils.getScreenWidth(context));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        View view = LayoutInflater.from(context).inflate(R.layout.pop_choice_restaurant, null);
        SwitchCompat sw_pay_online = (SwitchCompat) view.findViewById(R.id.switch_pay_online);
        SwitchCompat sw_invoice = (SwitchCompat) view.findViewById(R.id.switch_invoice);
        sw_pay_online.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    payment = 1;
                } else {
                    payment = 0;
                }
            }
        });
        sw_invoice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    invoice = 1;
                } else {
                    invoice = 0;
                }
            }
        });
        // The click does not dismiss the window. With only the invoice switch on, for example, the
        // listener gets onChange(0, 1).
        view.findViewById(R.id.btn_choice_restaurant).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mChangeChoiceItem != null) {
                    mChangeChoiceItem.onChange(payment, invoice);
                }
            }
        });
        setContentView(view);
    }

    /**
     * Optional; with no listener set, the confirm button does nothing.
     */
    private ChangeChoiceItem mChangeChoiceItem;

    public void setChangeChoiceItem(ChangeChoiceItem changeChoiceItem) {
        this.mChangeChoiceItem = changeChoiceItem;
    }

    public interface ChangeChoiceItem {
        void onChange(int pay, int invoice);
    }
}
