/*
 * Binds each Ticket into a schedule row: number, stations, start and end times, a duration
 * converted from minutes, and the price and availability of the first seat entry only. The
 * availability text picks one of three styles by remaining count, using red and gray colours
 * resolved once in the constructor.
 */
package com.ralrovio.android.prilalio.life.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.ralrovio.android.prilalio.life.R;
import prilalio.common.adapter.RecyclerAdapterBase;
import prilalio.common.adapter.ItemHolder;
import com.ralrovio.android.prilalio.life.model.ticket.Ticket;

import java.util.Locale;
import prilalio.common.util.StringUtils;
import prilalio.common.util.FormatUtils;

public class TimeScheduleAdapter extends RecyclerAdapterBase<Ticket> {

    private int colorRed, colorGray;

    public TimeScheduleAdapter(Context context) {
        super(context, R.layout.item_time_schedule);
        colorRed = ContextCompat.getColor(context, R.color.a1_red);
        colorGray = ContextCompat.getColor(context, R.color.a1_gray);
    }

    @Override
    protected void bindItem(ItemHolder holder, Ticket ticket, int position) {
        holder.getTextView(R.id.tv_ticket_number).setText(ticket.number);
        holder.getTextView(R.id.tv_ticket_from_station).setText(ticket.from);
        holder.getTextView(R.id.tv_ticket_to_station).setText(ticket.to);
        holder.getTextView(R.id.tv_ticket_start_time).setText(ticket.startTime);
        holder.getTextView(R.id.tv_ticket_end_time).setText(ticket.endTime);
        // Duration is read as whole minutes, with 0 passed as the fallback. For example, "135"
        // gives 135/60 = 2 hours and 135%60 = 15 minutes, shown as 2时15分.
        int mm = StringUtils.toInt(ticket.duration, 0);
        holder.getTextView(R.id.tv_ticket_duration).setText(String.format(Locale.CHINA, "%1$d时%2$d分", mm / 60, mm % 60));
        // Only the first seat entry is shown, so seats must hold at least one element or get(0)
        // throws.
        Ticket.Seat seat = ticket.seats.get(0);
        holder.getTextView(R.id.tv_ticket_price).setText(FormatUtils.formatYuan(seat.price));

        TextView tvYupiao = holder.getTextView(R.id.tv_ticket_yupiao);
        TextView tvName = holder.getTextView(R.id.tv_ticket_seat_name);
        // Zero remaining clears the count text and replaces the seat name with a red no-ticket
        // label. From 1 to 50 a red only-N-left notice is shown, and from 51 up a gray plain
        // count. For example, 50 gives 仅剩50张 in red and 51 gives 51张 in gray.
        if (seat.yupiao == 0) {
            tvYupiao.setText("");
            tvName.setTextColor(colorRed);
            tvName.setText("无票");
        } else if (seat.yupiao < 51) {
            tvYupiao.setTextColor(colorRed);
            tvYupiao.setText(String.format(Locale.CHINA, "仅剩%1$d张", seat.yupiao));
            tvName.setTextColor(colorGray);
            tvName.setText(seat.name);
        } else {
            tvYupiao.setTextColor(colorGray);
            tvYupiao.setText(String.format(Locale.CHINA, "%1$d张", seat.yupiao));
            tvName.setTextColor(colorGray);
            tvName.setText(seat.name);
        }
    }
}
