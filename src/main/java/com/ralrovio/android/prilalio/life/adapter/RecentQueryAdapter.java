/*
 * Lists recent from–to query pairs as centered gray 12sp TextViews built in code rather than from
 * a layout. The constructor copies the given list into its own ArrayList, so later changes to the
 * caller's list do not reach the adapter. getItems hands out that internal list, though, so
 * clear() and any outside edits through it change what the adapter shows.
 */
package com.ralrovio.android.prilalio.life.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.model.FromTo;
import prilalio.common.util.ListUtils;

import java.util.ArrayList;
import java.util.List;

public class RecentQueryAdapter extends BaseAdapter {

    private ArrayList<FromTo> items;
    /**
     * Pixel size of the 4dp dimension, read once and applied to all four sides of every row.
     */
    private int padding;

    public RecentQueryAdapter(Context context, List<FromTo> data) {
        items = new ArrayList<>(data);
        padding = context.getResources().getDimensionPixelSize(R.dimen.dimen_4dp);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public FromTo getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    public List<FromTo> getItems() {
        return items;
    }

    /**
     * The notify call happens only when something was actually removed, so clearing an already
     * empty list causes no redraw.
     */
    public void clear() {
        if (!ListUtils.isEmpty(this.getItems())) {
            this.getItems().clear();
            this.notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // The TextView is both the whole row view and the holder's only field, so the tag is
            // stored on the text view itself.
            convertView = holder.textView = new TextView(parent.getContext());
            holder.textView.setPadding(padding, padding, padding, padding);
            holder.textView.setGravity(Gravity.CENTER);
            holder.textView.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.a1_gray));
            holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        FromTo item = items.get(position);
        // Example: from "A" and to "B" give "A  -  B", with two spaces on each side of the dash.
        holder.textView.setText(String.format("%1$s  -  %2$s", item.from, item.to));
        return convertView;
    }

    private static class ViewHolder {

        TextView textView;
    }
}
