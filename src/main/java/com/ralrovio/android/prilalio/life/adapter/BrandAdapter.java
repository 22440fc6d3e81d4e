/*
 * Backs a sticky-header grid of brands. Each brand's headerId tells the grid where headers fall,
 * and getHeaderView shows that position's headerName. getView reuses rows through a holder stored
 * in the view tag, loads the icon with a placeholder, and shows the angle text as a badge only
 * when it is non-empty. replaceBrands swaps the contents of the adapter's own copy and redraws the
 * grid.
 */
package com.ralrovio.android.prilalio.life.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import prilalio.common.model.Category;
import prilalio.common.support.ImageLoaderUtils;
import com.ralrovio.android.prilalio.life.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import com.ralrovio.android.prilalio.life.R;

import java.util.ArrayList;
import java.util.List;

public class BrandAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {
    private final Context mContext;
    private LayoutInflater inflater;
    private ArrayList<Category.Brand> brands;

    public BrandAdapter(Context context, List<Category.Brand> brands) {
        // Copied, so later changes to the caller's list do not reach the grid. replaceBrands
        // changes only this copy.
        this.brands = new ArrayList<>(brands);
        inflater = LayoutInflater.from(context);
        mContext = context;
    }

    @Override
    public long getHeaderId(int position) {
        // The header id comes straight from the brand at that position. getHeaderView reads
        // headerName from the same position for the header text.
        return brands.get(position).headerId;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        TextView header;
        if (convertView == null) {
            // A header is inflated only when no recycled view is given. A recycled view is assumed
            // to be the TextView inflated here.
            convertView = header = (TextView) inflater.inflate(R.layout.item_gray_header, parent, false);
        } else {
            header = (TextView) convertView;
        }
        String subTitle = getBrand(position).headerName;
        header.setText(subTitle);
        return convertView;
    }

    @Override
    public int getCount() {
        return brands.size();
    }

    @Override
    public Object getItem(int position) {
        return getBrand(position);
    }

    public Category.Brand getBrand(int position) {
        return brands.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false tells the widget that not every item is enabled, so it asks isEnabled
        // for each position instead of assuming all are.
        return false;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        BrandViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.item_all_brands, parent, false);
            holder = new BrandViewHolder(view);
            // The holder is kept in the tag so recycled rows skip the findViewById lookups.
            view.setTag(holder);
        } else {
            holder = (BrandViewHolder) view.getTag();
        }
        Category.Brand model = brands.get(position);
        ImageLoaderUtils.loadImageWithPlaceholder(mContext, model.icon, R.mipmap.default_brands, holder.icon);
        holder.title.setText(model.subTitle);
        // Because rows are reused, the badge must be reset either way. INVISIBLE keeps its space,
        // so rows with and without a badge line up.
        if (TextUtils.isEmpty(model.angle)) {
            holder.badge.setVisibility(View.INVISIBLE);
        } else {
            holder.badge.setText(model.angle);
            holder.badge.setVisibility(View.VISIBLE);
        }
        return view;
    }

    public void replaceBrands(List<Category.Brand> list) {
        // Clears and refills the same list, then does one full notifyDataSetChanged instead of
        // per-item changes.
        brands.clear();
        brands.addAll(list);
        notifyDataSetChanged();
    }

    private static class BrandViewHolder {
        ImageView icon;
        TextView title;
        TextView badge;

        BrandViewHolder(View view) {
            icon = (ImageView) view.findViewById(R.id.iv_icon);
            title = (TextView) view.findViewById(R.id.tv_name);
            badge = (TextView) view.findViewById(R.id.tv_badge);
        }
    }
}
