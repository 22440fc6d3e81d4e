/*
 * Feeds a StickyListHeadersAdapter list of laundry goods, where each row shows the name, formatted
 * price and days value of one good. The sticky header for a position shows that good's
 * categoryName. getHeaderId returns categoryId, so the list puts one header over each run of
 * consecutive goods with the same id. Both row and header views are recycled through holders
 * stored in the view tag.
 */
package com.ralrovio.android.prilalio.life.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.model.laundry.LaundryGood;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import prilalio.common.util.FormatUtils;

public class LaundryGoodsAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    private LayoutInflater mInflater;
    private List<LaundryGood.Ct.Good> items;

    /**
     * Keeps the caller's list without copying it, so later changes to that list appear on the next
     * layout pass.
     */
    public LaundryGoodsAdapter(Context context, List<LaundryGood.Ct.Good> ctList) {
        mInflater = LayoutInflater.from(context);
        items = ctList;
    }

    @Override
    public View getHeaderView(int position, View view, ViewGroup parent) {
        HeadViewHolder holder;
        if (view == null) {
            view = mInflater.inflate(R.layout.item_laundry_price_list_header, parent, false);
            holder = new HeadViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (HeadViewHolder) view.getTag();
        }

        // The header text comes from whichever good sits at the position, which only makes sense
        // if all goods in a run share a categoryName.
        holder.tvHeader.setText(items.get(position).categoryName);

        return view;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (null == view) {
            view = mInflater.inflate(R.layout.item_laundry_price_list, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        LaundryGood.Ct.Good good = items.get(position);
        holder.goodsName.setText(good.title);
        // The raw price is handed to FormatUtils.formatYuanString for display and is not changed
        // here.
        holder.tvPrice.setText(FormatUtils.formatYuanString(good.price));
        holder.tvSpeent.setText(good.preday);

        return view;
    }

    @Override
    public long getHeaderId(int position) {
        return items.get(position).categoryId;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public LaundryGood.Ct.Good getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    private static class ViewHolder {
        TextView goodsName;
        TextView tvPrice;
        TextView tvSpeent;

        ViewHolder(View view) {
            goodsName = (TextView) view.findViewById(R.id.tv_laundry_goods_name);
            tvPrice = (TextView) view.findViewById(R.id.tv_laundry_price);
            tvSpeent = (TextView) view.findViewById(R.id.tv_laundry_speent_days);
        }
    }

    private static class HeadViewHolder {
        TextView tvHeader;

        HeadViewHolder(View view) {
            tvHeader = (TextView) view.findViewById(R.id.tv_laundry_goods_ptname);
        }

    }
}
