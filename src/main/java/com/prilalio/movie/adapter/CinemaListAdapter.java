/*
 * Binds each Cinema to an item_cinema row in a recycler list: name, distance, address with
 * optional show times, a recent icon and a price block. Rows are recycled, so each conditional
 * view is set in both branches.
 */
package com.prilalio.movie.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import prilalio.common.adapter.ItemHolder;
import prilalio.common.adapter.RecyclerAdapterBase;
import prilalio.common.util.FormatUtils;

import com.prilalio.movie.R;
import com.prilalio.movie.model.Cinema;

import java.util.List;

public class CinemaListAdapter extends RecyclerAdapterBase<Cinema> {


    public CinemaListAdapter(Context context) {
        super(context, R.layout.item_cinema);
    }

    public CinemaListAdapter(Context context, List<Cinema> cinemas) {
        super(context, R.layout.item_cinema, cinemas);
    }

    @Override
    protected void bindItem(ItemHolder holder, Cinema item, int position) {
        holder.findTextView(R.id.tv_cinema_name)
                .setText(item.getName());
        // Only isRecent == 1 shows the icon. Any other value clears the image so a recycled row
        // can't keep the previous cinema's icon.
        if(item.isRecent == 1){
            holder.findImageView(R.id.iv_is_recent).setImageResource(R.drawable.icon_is_recent);
        }else {
            holder.findImageView(R.id.iv_is_recent).setImageDrawable(null);
        }
        holder.findTextView(R.id.tv_cinema_distance)
                .setText(item.distance);
        // A minPrice of zero or less hides the whole price layout instead of showing a zero
        // amount. For example 0f hides it and 35.5f shows the formatted yuan value.
        if (item.minPrice > 0f) {
            holder.findTextView(R.id.tv_price)
                    .setText(FormatUtils.formatYuan(item.minPrice));
            holder.findViewCached(R.id.layout_price)
                    .setVisibility(View.VISIBLE);
        } else {
            holder.findViewCached(R.id.layout_price)
                    .setVisibility(View.GONE);
        }

        // setText replaces any old text first, so appending times never stacks onto a recycled
        // row's content. Empty or null times leaves just the address.
        TextView addressText = holder.findTextView(R.id.tv_cinema_info);
        addressText.setText(item.address);
        if (!TextUtils.isEmpty(item.times)) {
            addressText.append("\n" + item.times);
        }

    }

}
