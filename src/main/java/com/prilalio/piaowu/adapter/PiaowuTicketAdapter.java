/*
 * Adapter for a list or grid that shows each ticket as one centred TextView built in code, holding
 * the price, an optional info line and a sold-out marker. It works on its own copy of the
 * collection passed in, and clear and addAll change that copy and then notify the view. A ticket
 * with quantity 0 or less is shown disabled.
 */
package com.prilalio.piaowu.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import prilalio.common.util.FormatUtils;
import prilalio.common.util.ListUtils;

import com.prilalio.piaowu.R;
import com.prilalio.piaowu.model.PiaowuTicket;

import java.util.ArrayList;
import java.util.Collection;

public class PiaowuTicketAdapter extends BaseAdapter {

    private Context context;

    private ArrayList<PiaowuTicket> tickets;

    public PiaowuTicketAdapter(Context context, Collection<PiaowuTicket> tickets) {
        // Copies the collection so later changes to the caller's collection do not alter the rows.
        // A null collection throws here.
        this.tickets = new ArrayList<>(tickets);

        this.context = context;
    }

    @Override
    public int getCount() {
        return ListUtils.sizeOf(tickets);
    }

    public PiaowuTicket getTicket(int position) {
        return tickets.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getTicket(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable across clear or addAll.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView;
        // Styling is applied only when a view is created; a recycled view already carries it, and
        // only its text and enabled state are reset below.
        if (convertView == null) {
            textView = new TextView(context);
            textView.setTextColor(ContextCompat.getColorStateList(context, R.color.black_orange_text_color));
            textView.setBackgroundResource(R.drawable.selector_stroke_bg_orange);
            textView.setGravity(Gravity.CENTER);
            textView.setMinHeight(context.getResources().getDimensionPixelOffset(R.dimen.dimen_60dp));
            textView.setLineSpacing(0, 1.2f);
            convertView = textView;
        } else {
            textView = (TextView) convertView;
        }
        // With stock, an empty info shows just the formatted price, and a non-empty info adds it
        // on a second line.
        if (tickets.get(position).quantity > 0) {
            if (TextUtils.isEmpty(tickets.get(position).info)) {
                textView.setText(FormatUtils.formatYuan(tickets.get(position).dealPrice));
            } else {
                textView.setText(String.format("%1$s\n%2$s", FormatUtils.formatYuan(tickets.get(position).dealPrice), tickets.get(position).info));
            }

            // The enabled state is what the state-based text colour list and background selector
            // respond to.
            textView.setEnabled(true);
        } else {
            // Sold out with no info gives "price\n已售完"; with info it gives "price(售完)\ninfo".
            if (TextUtils.isEmpty(tickets.get(position).info)) {
                textView.setText(String.format("%1$s\n%2$s", FormatUtils.formatYuan(tickets.get(position).dealPrice),
                        "已售完"));
            } else {
                textView.setText(String.format("%1$s%2$s\n%3$s", FormatUtils.formatYuan(tickets.get(position).dealPrice),
                        "(售完)", tickets.get(position).info));
            }
            // Disabling marks the sold-out ticket through the same state-based colour and
            // background.
            textView.setEnabled(false);
        }

        return convertView;
    }

    public void clear() {
        if (tickets != null) {
            tickets.clear();
        }
        notifyDataSetChanged();
    }

    public void addAll(Collection<PiaowuTicket> newTickets) {
        if (tickets == null) {
            tickets = new ArrayList<>(newTickets);
        } else {
            tickets.addAll(newTickets);
        }
        notifyDataSetChanged();
    }
}
