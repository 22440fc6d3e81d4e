/*
 * Base list adapter that draws each item as a centred, two-line text cell and leaves filling it to
 * a subclass through bindData. It keeps its own copy of the items. On first use getView builds a
 * styled TextView with a holder attached, and it reuses that view when the list recycles it. clear
 * and replaceItems change the copy and tell the list to redraw.
 */
package com.ralrovio.android.prilalio.life.adapter.base;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralrovio.android.prilalio.life.R;

import prilalio.common.adapter.ItemViewHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public abstract class MenuAdapter<T> extends BaseAdapter {
    private final int padding;
    /**
     * This is an owned copy, so later changes to the caller's list or array do not show here.
     */
    private ArrayList<T> items;

    protected abstract void bindData(ItemViewHolder viewHolder, T item, int position);

    protected MenuAdapter(Context context, @NonNull List<T> list) {
        this.items = new ArrayList<>(list);
        // Resolved once to pixels and used for all four sides of each cell.
        this.padding = context.getResources().getDimensionPixelSize(R.dimen.dimen_12dp);
    }

    protected MenuAdapter(Context context, @NonNull T[] items) {
        this.items = new ArrayList<>(items.length);
        Collections.addAll(this.items, items);
        this.padding = context.getResources().getDimensionPixelSize(R.dimen.dimen_12dp);
    }

    public View getView(int position, View v, ViewGroup parent) {
        ItemViewHolder h;
        if (v == null) {
            TextView textView = new TextView(parent.getContext());
            textView.setId(android.R.id.text1);
            textView.setBackgroundResource(R.drawable.selector_bg_menu_item);
            // SP units make the text follow the user's font scale.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
            textView.setTextColor(ContextCompat.getColorStateList(parent.getContext(), R.color.menu_item_color));
            textView.setMaxLines(2);
            textView.setPadding(this.padding, this.padding, this.padding, this.padding);
            textView.setGravity(Gravity.CENTER);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            ItemViewHolder holder = new ItemViewHolder(textView);
            textView.setTag(holder);
            h = holder;
            v = textView;
        } else {
            // Every view passed back here was made by this adapter, so its tag is always a
            // ItemViewHolder.
            h = (ItemViewHolder) v.getTag();
        }
        // Binds on every call, new or recycled, so bindData must set every visible property or a
        // row can keep stale text from another row.
        bindData(h, this.items.get(position), position);
        return v;
    }

    public int getCount() {
        return this.items.size();
    }

    public void clear() {
        // Skips the redraw when the list is already empty.
        if (this.items.size() != 0) {
            this.items.clear();
            notifyDataSetChanged();
        }
    }

    public T getItem(int position) {
        return this.items.get(position);
    }

    public long getItemId(int position) {
        // The id is just the position, so ids do not stay stable across insertions or removals.
        return (long) position;
    }

    public void replaceItems(Collection<T> replaceItems) {
        if (this.items.size() > 0) {
            this.items.clear();
        }
        // Notifies even when both the old and new lists are empty, unlike clear.
        this.items.addAll(replaceItems);
        notifyDataSetChanged();
    }
}
