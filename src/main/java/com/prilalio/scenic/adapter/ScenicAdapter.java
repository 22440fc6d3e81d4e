/*
 * Binds each Scenic record into one row of the R.layout.item_scenic_list layout, filling an image,
 * name, prices, distance text, region and level label, and opening time. The base adapter supplies
 * the holder and position and calls bindItem for each row; the only state kept here is the Context
 * used for Picasso requests. A negative lowPrice or marketPrice marks a missing price, and an
 * empty level, city or disName selects fallback text.
 */
package com.prilalio.scenic.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import prilalio.common.adapter.ItemHolder;
import prilalio.common.adapter.RecyclerAdapterBase;
import prilalio.common.support.ImageLoaderUtils;
import prilalio.common.util.FormatUtils;

import com.prilalio.scenic.R;
import com.prilalio.scenic.model.Scenic;
import com.squareup.picasso.Picasso;

import java.util.Locale;

/**
 * Scenic 门票 适配器
 */
public class ScenicAdapter extends RecyclerAdapterBase<Scenic> {
    /**
     * Kept for Picasso, where it serves as both the loader's context and the request tag.
     */
    private Context mContext;

    public ScenicAdapter(Context context) {
        super(context, R.layout.item_scenic_list);
        mContext = context;
    }

    /**
     * Rows are recycled, so the branches below set visibility back to VISIBLE as well as hiding;
     * otherwise a row could keep the previous item's hidden state.
     */
    @Override
    protected void bindItem(ItemHolder holder, Scenic scenic, int position) {
        //====================image====================
        if (ImageLoaderUtils.isNetworkUrl(scenic.image)) {
            // Only values that ImageLoaderUtils accepts as network URLs are fetched. The image is
            // resized to the common thumbnail dimensions and center-cropped, and the empty
            // placeholder shows while it loads and on error.
            Picasso.with(mContext)
                    .load(scenic.image)
                    .placeholder(R.drawable.empty_img)
                    .error(R.drawable.empty_img)
                    .resizeDimen(R.dimen.common_iv_width, R.dimen.common_iv_height)
                    .centerCrop()
                    .tag(mContext)
                    .into(holder.getImageView(R.id.iv_attractions));
        } else {
            // Any other value loads the empty placeholder, which replaces the image a recycled row
            // still holds.
            Picasso.with(mContext)
                    .load(R.drawable.empty_img)
                    .into(holder.getImageView(R.id.iv_attractions));
        }
        //====================atName====================
        holder.getTextView(R.id.tv_attractions_name).setText(scenic.name);
        //====================lowPrice====================
        if (scenic.lowPrice < 0) {
            // A lowPrice below zero means there is no ticket. The unit and price are hidden with
            // INVISIBLE, so their layout space stays, and the tip reads "暂无门票".
            holder.getTextView(R.id.tv_price_unit).setVisibility(View.INVISIBLE);
            holder.getTextView(R.id.tv_price).setVisibility(View.INVISIBLE);
            holder.getTextView(R.id.tv_price_tips).setText("暂无门票");
        } else {
            holder.getTextView(R.id.tv_price_unit).setVisibility(View.VISIBLE);
            TextView tv_price = holder.getTextView(R.id.tv_price);
            tv_price.setVisibility(View.VISIBLE);
            // trimFloatZeros drops trailing zeros from the float, and the tip " 起" marks the value
            // as a starting price.
            tv_price.setText(FormatUtils.trimFloatZeros(scenic.lowPrice));
            holder.getTextView(R.id.tv_price_tips).setText(" 起");
        }
        //====================marketPrice====================
        if (scenic.marketPrice < 0) {
            holder.getTextView(R.id.tv_attractions_price_standard).setText("");
        } else {
            // The market price is shown in yuan format with a strike-through, as a crossed-out
            // figure beside the lower price.
            holder.getTextView(R.id.tv_attractions_price_standard).setText(FormatUtils.formatYuan(scenic.marketPrice));
            holder.getTextView(R.id.tv_attractions_price_standard).setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        }
        //====================disName====================
        if (TextUtils.isEmpty(scenic.disName)) {
            holder.getTextView(R.id.tv_attractions_distance).setText("");
        } else {
            holder.getTextView(R.id.tv_attractions_distance).setText(scenic.disName);
        }
        //====================level====================
        if (TextUtils.isEmpty(scenic.level)) {
            // With no level, the region is the city, or the province when city is empty, followed
            // by "景区", and the level label is hidden.
            holder.getTextView(R.id.tv_attractions_info).setText((TextUtils.isEmpty(scenic.city) ? scenic.province : scenic.city) + "景区");
            holder.getTextView(R.id.tv_attractions_level).setVisibility(View.INVISIBLE);
        } else {
            holder.getTextView(R.id.tv_attractions_info).setText(TextUtils.isEmpty(scenic.city) ? scenic.province : scenic.city);
            holder.getTextView(R.id.tv_attractions_level).setVisibility(View.VISIBLE);
            // The label shows how many characters level has, not the text itself: a level of
            // "AAAA" gives "4A景区".
            holder.getTextView(R.id.tv_attractions_level).setText(String.format(Locale.CHINA, "%1$sA景区", scenic.level.length()));
        }
        //====================openTime====================
        holder.getTextView(R.id.tv_attractions_open_time).setText(scenic.openTime);
    }
}
