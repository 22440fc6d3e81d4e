/*
 * Binds Flight rows for a flight schedule list. Each row shows departure and arrival times cut
 * from the date strings, airports with an optional terminal, the airline and flight line, and the
 * price and discount from the first cabin. It also shows the seat count, turning red with a "only
 * left" prefix at 50 seats or fewer. The two colours are resolved once in the constructor and
 * reused for every bind.
 */
package com.ralrovio.android.prilalio.life.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.ralrovio.android.prilalio.life.R;
import prilalio.common.adapter.RecyclerAdapterBase;
import prilalio.common.adapter.ItemHolder;
import com.ralrovio.android.prilalio.life.model.ticket.aircraft.Flight;
import prilalio.common.util.FormatUtils;

public class FlightScheduleAdapter extends RecyclerAdapterBase<Flight> {

    public FlightScheduleAdapter(Context context) {
        super(context, R.layout.item_aircraft_time_schedule);
        this.colorRed = ContextCompat.getColor(context, R.color.a1_red);
        this.colorBlack = ContextCompat.getColor(context, R.color.a3_black);
    }

    private int colorRed;

    private int colorBlack;

    @Override
    protected void bindItem(ItemHolder holder, Flight item, int position) {
        // Takes the six characters at indexes 10 to 15 of each date string, so any string shorter
        // than 16 characters throws.
        holder.getTextView(R.id.tv_ticket_start_time).setText(item.fromDate.substring(10, 16));
        holder.getTextView(R.id.tv_ticket_arrive_time).setText(item.toDate.substring(10, 16));
        // A null tower shows only the airport name; otherwise the tower text is appended with no
        // separator.
        if (item.fromTower == null) {
            holder.getTextView(R.id.tv_ticket_from_station).setText(item.fromAirportName);
        } else {
            holder.getTextView(R.id.tv_ticket_from_station).setText(new StringBuilder(item.fromAirportName).append(item.fromTower));
        }
        if (item.toTower == null) {
            holder.getTextView(R.id.tv_ticket_arrive_station).setText(item.toAirportName);
        } else {
            holder.getTextView(R.id.tv_ticket_arrive_station).setText(new StringBuilder(item.toAirportName).append(item.toTower));
        }
        // Airline and flight number are joined directly, then " | " and the plane model, plus the
        // shared-flight note when isShare is set.
        holder.getTextView(R.id.tv_aircraft_type).setText(new StringBuilder(item.airline).append(item.flightNo).append(" | ").append(item.planeModel).append(item.isShare ? " | (共享航班)" : ""));
        // Price and discount come only from the first cabin, so cabins must be non-empty.
        holder.getTextView(R.id.tv_ticket_price).setText(FormatUtils.formatYuan(item.cabins.get(0).facePrice));
        int discount = item.cabins.get(0).discount;
        // A discount of 0 or of 100 and above shows nothing. Otherwise integer division gives
        // tenths, so 85 shows 8 and 79 shows 7, each followed by the discount character.
        if (discount == 0 || discount >= 100) {
            holder.getTextView(R.id.tv_ticket_discount).setText("");
        } else {
            holder.getTextView(R.id.tv_ticket_discount).setText(discount / 10 + "折");
        }
        TextView ticket = holder.getTextView(R.id.tv_left_ticket);
        // The threshold includes 50 itself. Each branch sets both the colour and the text, so a
        // recycled row never keeps the red colour of an earlier row.
        if (item.totalRestSeatNumber <= 50) {
            ticket.setTextColor(colorRed);
            ticket.setText("仅剩：" + item.totalRestSeatNumber + "张");
        } else {
            ticket.setTextColor(colorBlack);
            ticket.setText(item.totalRestSeatNumber + "张");
        }
    }
}
