/*
 * Binds passenger rows for a ticket order: the name, the phone followed by the ticket kind, the
 * card type followed by the ID number, and a delete button that reports the row's position to an
 * OnDeleteListener.
 */
package com.ralrovio.android.prilalio.life.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ralrovio.android.prilalio.life.R;
import prilalio.common.adapter.BaseListAdapter;
import prilalio.common.adapter.ItemViewHolder;
import com.ralrovio.android.prilalio.life.listener.OnDeleteListener;
import prilalio.common.model.Passenger;

public class TicketPassengerAdapter extends BaseListAdapter<Passenger> {
    private OnDeleteListener mOnDeleteListener;

    public TicketPassengerAdapter(Context context) {
        super(context, R.layout.item_ticket_passenger);
    }

    @Override
    protected void bindView(ItemViewHolder holder, Passenger passenger, final int position) {
        holder.getTextView(R.id.tv_passenger_name).setText(passenger.getName());
        TextView tv_passenger_info = holder.getTextView(R.id.tv_passenger_info);

        tv_passenger_info.setText(passenger.phone + "   ");

        // Types 1 and 2 have their own labels; any other value, 0 included, gets the third label.
        if (passenger.type == 1) {
            tv_passenger_info.append("成人票");
        } else if (passenger.type == 2) {
            tv_passenger_info.append("儿童票");
        } else {
            tv_passenger_info.append("婴儿票");
        }

        TextView tv_passenger_card_no = holder.getTextView(R.id.tv_passenger_card_no);
        tv_passenger_card_no.setText(passenger.cardType + "   ");
        tv_passenger_card_no.append(passenger.idCard);
        // A new listener is set on each bind and captures this row's position, so a reused view
        // reports the position it was last bound to.
        holder.getView(R.id.iv_btn_delete_passenger).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after binding still receives the
                // call.
                if (mOnDeleteListener != null) {
                    mOnDeleteListener.onDelete(position);
                }
            }
        });
    }

    public void setOnDeleteListener(OnDeleteListener listener) {
        mOnDeleteListener = listener;
    }

}
