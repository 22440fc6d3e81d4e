/*
 * Fills rows of a train's stop list, giving the chosen departure and arrival stations a separate
 * colour and formatting each stop time.
 */
package com.prilalio.ticket.train.schedule;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import prilalio.common.adapter.BaseListAdapter;
import prilalio.common.adapter.ItemViewHolder;

import com.prilalio.ticket.R;
import com.prilalio.ticket.train.model.StationTime;

public class ScheduleTableAdapter extends BaseListAdapter<StationTime> {
    private String from;
    private String to;
    /**
     * Resolved once in the constructor, so bindView does no colour lookups per row.
     */
    private int normalColor;
    private int highlightColor;

    public ScheduleTableAdapter(Context context, String from, String to) {
        super(context, R.layout.item_schedule_table);
        normalColor = ContextCompat.getColor(context, R.color.a2_black);
        highlightColor = ContextCompat.getColor(context, R.color.a1_orange);

        this.from = from;
        this.to = to;
    }

    @Override
    protected void bindView(ItemViewHolder holder, StationTime item, int position) {
        TextView tvName = holder.getView(R.id.tv_schedule_table_name);
        TextView tvArriveTime = holder.getView(R.id.tv_schedule_table_arriveTime);
        TextView tvStartTime = holder.getView(R.id.tv_schedule_table_startTime);
        TextView tvStopTime = holder.getView(R.id.tv_schedule_table_stopTime);
        // 出发站与到达站高亮
        if (from.equals(item.name) || to.equals(item.name)) {
            tvName.setTextColor(highlightColor);
            tvArriveTime.setTextColor(highlightColor);
            tvStartTime.setTextColor(highlightColor);
            tvStopTime.setTextColor(highlightColor);
        } else {
            tvName.setTextColor(normalColor);
            tvArriveTime.setTextColor(normalColor);
            tvStartTime.setTextColor(normalColor);
            tvStopTime.setTextColor(normalColor);
        }
        tvName.setText(item.name);
        tvArriveTime.setText(item.arriveTime);
        tvStartTime.setText(item.startTime);
        // The "----" placeholder is shown unchanged; any other value gets the minutes suffix, so
        // "5" is shown as 5 followed by that suffix.
        if ("----".equals(item.stopTime)) {
            tvStopTime.setText("----");
        } else {
            tvStopTime.setText(String.format("%1$s分钟", item.stopTime));
        }
    }
}
