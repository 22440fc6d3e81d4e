/*
 * Shows each Passenger in an item_booker_passenger row: the name, the phone followed by a ticket
 * label chosen from the type code, and the card type followed by the card number. Each row's
 * delete button reports that row's position to a listener that may be set at any time.
 */
package com.prilalio.ticket;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import prilalio.common.adapter.BaseListAdapter;
import prilalio.common.adapter.ItemViewHolder;
import com.ralrovio.android.prilalio.life.listener.OnDeleteListener;
import prilalio.common.model.Passenger;

public class PassengerAdapter extends BaseListAdapter<Passenger> {

    private OnDeleteListener deleteListener;

    public PassengerAdapter(Context context) {
        super(context, TicketResources.Layout.item_booker_passenger);
    }

    @Override
    protected void bindView(ItemViewHolder holder, Passenger item, final int position) {
        holder.getTextView(TicketResources.Id.tv_passenger_name).setText(item.getName());
        TextView info = holder.getTextView(TicketResources.Id.tv_passenger_info);
        info.setText(item.phone + "   ");
        // Only type 1 and type 2 have their own labels. Every other value, 0 included, shows the
        // third label.
        if (item.type == 1) {
            info.append("成人票");
        } else if (item.type == 2) {
            info.append("儿童票");
        } else {
            info.append("婴儿票");
        }
        TextView cardNo = holder.getTextView(TicketResources.Id.tv_passenger_card_no);
        cardNo.setText(item.cardType + "   ");
        cardNo.append(item.idCard);
        holder.getView(TicketResources.Id.iv_btn_delete_passenger).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after binding still receives the
                // click. With no listener set, the click does nothing.
                if (deleteListener != null) {
                    deleteListener.onDelete(position);
                }
            }
        });
    }

    public void setDeleteListener(OnDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }
}
