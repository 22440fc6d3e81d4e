/*
 * Binds activity list rows: loads the image, shows the name with the search text highlighted, a
 * date range, the venue, the lowest price and a sale-state badge. The highlight string is only
 * read inside bindItem, so a new value from setHighlightText shows only on rows bound after it is
 * set.
 */
package com.prilalio.piaowu.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import prilalio.common.adapter.ItemHolder;
import prilalio.common.adapter.RecyclerAdapterBase;
import prilalio.common.support.ImageLoaderUtils;
import prilalio.common.util.DisplayUtils;
import prilalio.common.util.FormatUtils;

import com.prilalio.piaowu.R;
import com.prilalio.piaowu.model.PiaowuModel;

public class PiaowuActivityAdapter extends RecyclerAdapterBase<PiaowuModel> {

    private Context context;

    private String highlightText;
    private int highlightColor;

    public PiaowuActivityAdapter(Context context) {
        super(context, R.layout.item_piaowu_activity_list);
        this.context = context;

        // Resolved once here rather than on every bind, since it never changes for this adapter.
        highlightColor = ContextCompat.getColor(context, R.color.a1_red);
    }

    @Override
    protected void bindItem(ItemHolder holder, PiaowuModel item, int position) {
        ImageLoaderUtils.loadEmptyImage(context, item.imgUrlv,
                holder.findImageView(R.id.iv_activity));

        // A null or empty highlight falls back to plain text, so clearing the search restores
        // unmarked names.
        if (TextUtils.isEmpty(highlightText)) {
            holder.findTextView(R.id.tv_activity_name).setText(item.name);
        } else {
            DisplayUtils.highlightTextColor(holder.findTextView(R.id.tv_activity_name),
                    item.name,
                    highlightText,
                    highlightColor);
        }

        // Equal values, including both null, show a single date. If only one side is empty, begin
        // is shown alone, which is blank when only end is set. Otherwise begin "A" and end "B"
        // become "A - B".
        if (TextUtils.equals(item.begin, item.end)) {
            holder.findTextView(R.id.tv_activity_date).setText(item.begin);
        } else if (TextUtils.isEmpty(item.begin) || TextUtils.isEmpty(item.end)) {
            holder.findTextView(R.id.tv_activity_date).setText(item.begin);
        } else {
            holder.findTextView(R.id.tv_activity_date)
                    .setText(String.format("%1$s - %2$s", item.begin, item.end));
        }

        holder.findTextView(R.id.tv_activity_address).setText(item.venuesName);
        holder.findTextView(R.id.tv_activity_price).setText(FormatUtils.formatYuan(item.lowPrice));
        // 0 售票中，其他为预售
        if (item.status == 0) {
            // Text, background and colour are all set in both branches so a recycled row never
            // keeps the previous item's badge style.
            holder.findTextView(R.id.tv_activity_is_buy).setText("售票中");
            holder.findTextView(R.id.tv_activity_is_buy)
                    .setBackgroundResource(R.drawable.selector_stroke_orange);
            holder.findTextView(R.id.tv_activity_is_buy)
                    .setTextColor(ContextCompat.getColor(context, R.color.a1_orange));
        } else {
            holder.findTextView(R.id.tv_activity_is_buy).setText("预售");
            holder.findTextView(R.id.tv_activity_is_buy)
                    .setBackgroundResource(R.drawable.selector_stroke_blue);
            holder.findTextView(R.id.tv_activity_is_buy)
                    .setTextColor(ContextCompat.getColor(context, R.color.a1_blue));
        }
    }

    public void setHighlightText(String highlightText) {
        this.highlightText = highlightText;
    }
}
