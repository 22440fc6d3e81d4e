/*
 * Binds each PiaowuModel into one row of a RecyclerAdapterBase list, showing its image, name, date
 * range, venue, lowest price and a sale-status label. An optional highlight string can be set
 * through setTextSpan. When it is set, the name is drawn through DisplayUtils.setSpanColor with
 * the red color. Otherwise the name is set as plain text. The highlight is read at bind time, so
 * rows already on screen keep their old styling until they are bound again.
 */
package com.ralrovio.android.prilalio.life.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.ralrovio.android.prilalio.life.R;
import prilalio.common.adapter.RecyclerAdapterBase;
import prilalio.common.adapter.ItemHolder;
import prilalio.common.support.ImageLoaderUtils;
import com.ralrovio.android.prilalio.life.model.piaowu.PiaowuModel;
import prilalio.common.util.DisplayUtils;
import prilalio.common.util.FormatUtils;

public class PiaowuActivityAdapter extends RecyclerAdapterBase<PiaowuModel> {

    private Context context;
    private String textSpan;
    private int colorRed;

    public PiaowuActivityAdapter(Context context) {
        super(context, R.layout.item_piaowu_activity_list);
        this.context = context;
        // The color is resolved once here so that each bind reuses the same int instead of looking
        // it up again.
        colorRed = ContextCompat.getColor(context, R.color.a1_red);
    }

    @Override
    protected void bindItem(ItemHolder holder, PiaowuModel piaowuModel, int position) {
        ImageLoaderUtils.loadEmptyImage(context, piaowuModel.imgUrlv, holder.getImageView(R.id.iv_activity));
        // TextUtils.isEmpty is true for both null and "", so either one means the name is shown
        // plainly.
        if (TextUtils.isEmpty(textSpan)) {
            holder.getTextView(R.id.tv_activity_name).setText(piaowuModel.name);
        } else {
            DisplayUtils.setSpanColor(holder.getTextView(R.id.tv_activity_name), piaowuModel.name, textSpan, colorRed);
        }
        // Single-day events show only the begin value, and ranges become "A - B". TextUtils.equals
        // also returns true when both values are null.
        if (TextUtils.equals(piaowuModel.begin, piaowuModel.end)) {
            holder.getTextView(R.id.tv_activity_date).setText(piaowuModel.begin);
        } else {
            holder.getTextView(R.id.tv_activity_date).setText(String.format("%1$s - %2$s", piaowuModel.begin, piaowuModel.end));

        }
        holder.getTextView(R.id.tv_activity_address).setText(piaowuModel.venuesName);
        holder.getTextView(R.id.tv_activity_price).setText(FormatUtils.formatYuan(piaowuModel.lowPrice));

        // Only status 0 gets the on-sale label, and every other value falls through to the presale
        // label.
        if (piaowuModel.status == 0) {
            holder.getTextView(R.id.tv_activity_is_buy).setText("售票中");
        } else {
            holder.getTextView(R.id.tv_activity_is_buy).setText("预售");
        }
    }

    public void setTextSpan(String textSpan) {
        this.textSpan = textSpan;
    }
}
