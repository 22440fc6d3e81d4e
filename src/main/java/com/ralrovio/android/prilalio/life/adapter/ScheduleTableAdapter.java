/*
 * Binds one row per station of a timetable, showing arrival, departure and stop time, and colors
 * the rows of the chosen from and to stations orange and all others black.
 */
package com.ralrovio.android.prilalio.life.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.ralrovio.android.prilalio.life.R;
import prilalio.common.adapter.BaseListAdapter;
import prilalio.common.adapter.ItemViewHolder;
import com.ralrovio.android.prilalio.life.model.ticket.StationTime;

public class ScheduleTableAdapter extends BaseListAdapter<StationTime> {
    private String from, to;
    private int colorBlack;
    private int colorOrange;

    /**
     * from and to must not be null, because bindView calls equals on them.
     */
    public ScheduleTableAdapter(Context context, String from, String to) {
        super(context, R.layout.item_schedule_table);
        colorBlack=ContextCompat.getColor(context,R.color.a2_black);
        colorOrange=ContextCompat.getColor(context,R.color.a1_orange);
        this.from = from;
        this.to = to;
    }

    @Override
    protected void bindView(ItemViewHolder holder, StationTime stationTime, int position) {
        TextView tvName = holder.getTextView(R.id.tv_schedule_table_name);
        TextView tvArriveTime = holder.getTextView(R.id.tv_schedule_table_arriveTime);
        TextView tvStartTime = holder.getTextView(R.id.tv_schedule_table_startTime);
        TextView tvStopTime = holder.getTextView(R.id.tv_schedule_table_stopTime);
        // Both branches set all four colors, so a row's look depends only on the station it is
        // bound to now.
        if (from.equals(stationTime.name) || to.equals(stationTime.name)) {
            tvName.setTextColor(colorOrange);
            tvArriveTime.setTextColor(colorOrange);
            tvStartTime.setTextColor(colorOrange);
            tvStopTime.setTextColor(colorOrange);
        } else {
            tvName.setTextColor(colorBlack);
            tvArriveTime.setTextColor(colorBlack);
            tvStartTime.setTextColor(colorBlack);
            tvStopTime.setTextColor(colorBlack);
        }
        tvName.setText(stationTime.name);
        tvArriveTime.setText(stationTime.arriveTime);
        tvStartTime.setText(stationTime.startTime);
        // The placeholder "----" is shown as it is; any other value gets a minutes suffix through
        // the format, so "5" is shown as 5 followed by that suffix.
        if ("----".equals(stationTime.stopTime)) {
            tvStopTime.setText("----");
        } else {
            tvStopTime.setText(String.format("%1$s分钟", stationTime.stopTime));
        }
    }
}
