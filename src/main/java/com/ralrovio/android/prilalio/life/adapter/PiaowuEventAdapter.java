/*
 * Binds PiaowuEvent sessions into rows showing the date, the weekday with time, and the lowest
 * price followed by the "起" suffix, and highlights one row. The highlighted row is the list
 * position in currentSelected. It starts at 0, so the first row is marked before any choice is
 * made. The setter only stores the value, so the change shows when rows are rebound.
 */
package com.ralrovio.android.prilalio.life.adapter;

import android.content.Context;
import android.view.View;

import com.ralrovio.android.prilalio.life.R;
import prilalio.common.adapter.RecyclerAdapterBase;
import prilalio.common.adapter.ItemHolder;
import com.ralrovio.android.prilalio.life.model.piaowu.PiaowuEvent;
import prilalio.common.util.FormatUtils;

public class PiaowuEventAdapter extends RecyclerAdapterBase<PiaowuEvent> {

    private int currentSelected = 0;

    public PiaowuEventAdapter(Context context) {
        super(context, R.layout.item_piaowu_event);
    }

    @Override
    protected void bindItem(ItemHolder holder, PiaowuEvent piaowuEvent, int position) {
        holder.getTextView(R.id.tv_event_date_time).setText(piaowuEvent.eventDate);
        holder.getTextView(R.id.tv_event_week_hour).setText(String.format("%1$s  %2$s", piaowuEvent.eventWeekday, piaowuEvent.eventTime));
        holder.getTextView(R.id.tv_low_price).setText(FormatUtils.formatYuan(piaowuEvent.lowPrice) + "起");
        // Both branches set the visibility and the selected state because holders are reused
        // across positions. INVISIBLE keeps the line's space so the row height does not change.
        if (position == currentSelected) {
            holder.getView(R.id.view_selected_line).setVisibility(View.VISIBLE);
            holder.itemView.setSelected(true);
        } else {
            holder.itemView.setSelected(false);
            holder.getView(R.id.view_selected_line).setVisibility(View.INVISIBLE);
        }
    }

    public void setCurrentSelected(int currentSelected) {
        this.currentSelected = currentSelected;
    }

    public int getCurrentSelected() {
        return currentSelected;
    }
}
