/*
 * Binds each Passenger into a list row showing name, fare category and ID-card number, with a
 * tinted checkbox that mirrors and updates the passenger's checked flag. Checkbox toggles and row
 * long-presses go to listeners with the position given at bind time. The adapter holds those
 * listeners only weakly, so callers must keep their own strong reference for callbacks to keep
 * arriving.
 */
package com.ralrovio.android.prilalio.life.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.widget.CompoundButton;

import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.adapter.base.RecyclerAdapter;
import com.ralrovio.android.prilalio.life.adapter.base.RecyclerViewHolder;
import com.ralrovio.android.prilalio.life.listener.OnCheckedChangedListener;
import com.ralrovio.android.prilalio.life.listener.OnItemLongClickListener;
import com.ralrovio.android.prilalio.life.model.ticket.Passenger;

import java.lang.ref.WeakReference;

public class PassengerAdapter extends RecyclerAdapter<Passenger> {

    /**
     * Kept so the checkbox tint colour list can be resolved on every bind.
     */
    private Context context;
    /**
     * Weak references mean the adapter never keeps a listener alive; once the caller drops it,
     * get() returns null and events are dropped silently.
     */
    private WeakReference<OnItemLongClickListener> mItemLongClickListener;
    private WeakReference<OnCheckedChangedListener> mCheckChangeListener;

    public PassengerAdapter(Context context) {
        super(context, R.layout.item_passenger_list);
        this.context = context;
    }

    @Override
    protected void bindData(RecyclerViewHolder holder, final Passenger passenger, final int position) {
        holder.getText(R.id.tv_passenger_name).setText(passenger.getName());
        // Type 1 is labelled adult ticket and 2 child ticket. Any other value, including 0 or an
        // unknown code, falls through to infant ticket.
        if (passenger.getType() == 1) {
            holder.getText(R.id.tv_passenger_type).setText("  (成人票)");
        } else if (passenger.getType() == 2) {
            holder.getText(R.id.tv_passenger_type).setText("  (儿童票)");
        } else {
            holder.getText(R.id.tv_passenger_type).setText("  (婴儿票)");
        }
        holder.getText(R.id.tv_passenger_cardNo).setText(String.format("身份证   %1$s", passenger.getIdCard()));
        AppCompatCheckBox checkbox = (AppCompatCheckBox) holder.getView(R.id.cb_choice_passenger);
        checkbox.setSupportButtonTintList(ContextCompat.getColorStateList(context, R.color.price_text_color));
        // Rows are recycled, so the previous passenger's listener is detached first; otherwise
        // setting the checked state below would fire it and flip the old passenger's flag.
        checkbox.setOnCheckedChangeListener(null);
        if (passenger.isChecked()) {
            checkbox.setChecked(true);
        } else {
            checkbox.setChecked(false);
        }
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Writes the new state back into the model so a later rebind restores it, then
                // notifies the listener with the position captured when this row was bound.
                if (isChecked) {
                    passenger.setIsChecked(true);
                } else {
                    passenger.setIsChecked(false);
                }
                if ((mCheckChangeListener != null) && (mCheckChangeListener.get() != null)) {
                    mCheckChangeListener.get().onCheckedChanged(position, isChecked);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if ((mItemLongClickListener != null) && (null != mItemLongClickListener.get())) {
                    mItemLongClickListener.get().onItemLongClick(v, position);
                    // Returns true only when a listener handled the press, which consumes the long
                    // click; with no live listener, false leaves the event to default handling.
                    return true;
                }
                return false;
            }
        });
    }

    public void setOnLongItemClickListener(OnItemLongClickListener listener) {
        this.mItemLongClickListener = new WeakReference<>(listener);
    }

    public void setCheckChangeListener(OnCheckedChangedListener listener) {
        this.mCheckChangeListener = new WeakReference<>(listener);
    }
}
