/*
 * Keeps a list of FromTo pairs and shows each one as a centred, grey, 12sp TextView that reads
 * "from  -  to". The constructor copies the given list into the adapter's own ArrayList and reads
 * the padding once. getView builds a TextView the first time and reuses it after that. clear()
 * announces its own change, but callers that edit the list from getItems() must call
 * notifyDataSetChanged themselves.
 */
package com.prilalio.ticket;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralrovio.android.prilalio.life.model.FromTo;
import prilalio.common.util.ListUtils;

import java.util.ArrayList;
import java.util.List;

public class FromToAdapter extends BaseAdapter {

    private ArrayList<FromTo> items;
    /**
     * Pixel size of the 4dp dimension, looked up once in the constructor and applied to all four
     * sides of each new row.
     */
    private int padding;

    @Override
    public Object getItem(int position) {
        return getFromTo(position);
    }

    public FromToAdapter(Context context, List<FromTo> beans) {
        items = new ArrayList<>(beans);
        padding = context.getResources().getDimensionPixelSize(TicketResources.Dimen.dimen_4dp);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public FromTo getFromTo(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Hands out the live backing list, not a copy, so edits made through it show only after a
     * data-set change notice.
     */
    public List<FromTo> getItems() {
        return items;
    }

    public void clear() {
        // An empty list is left alone and no change is announced.
        if (!ListUtils.isEmpty(getItems())) {
            getItems().clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView text;
        if (convertView == null) {
            text = new TextView(parent.getContext());
            text.setPadding(padding, padding, padding, padding);
            text.setGravity(Gravity.CENTER);
            text.setTextColor(ContextCompat.getColor(parent.getContext(), TicketResources.Color2.a1_gray));
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            convertView = text;
        } else {
            // Every recycled view is a TextView built in the branch above, so the cast holds and
            // only the text needs resetting.
            text = (TextView) convertView;
        }
        FromTo bean = items.get(position);
        text.setText(String.format("%1$s  -  %2$s", bean.from, bean.to));
        return convertView;
    }
}
