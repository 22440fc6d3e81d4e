/*
 * Drives an expandable list of movie screenings: each group is a MoviePlan.Plan and its children
 * are the plan's suppliers. getGroupView fills the start and end time, language with screen type,
 * and hall, and picks the price cell's text, typeface and selected state. It checks isExpire
 * first, then canBuy, then isFull. Whether a child row can be selected depends on the supplier
 * count and expiry. setItems and clear replace the adapter's own list and notify the view.
 */
package com.ralrovio.android.prilalio.life.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.model.movie.MoviePlan;
import com.ralrovio.android.prilalio.life.util.ListUtils;
import com.ralrovio.android.prilalio.life.util.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MoviePlanAdapter extends BaseExpandableListAdapter {

    private LayoutInflater mInflater;
    /**
     * Owned by the adapter: setItems copies elements in rather than keeping the caller's
     * collection.
     */
    private List<MoviePlan.Plan> items = new ArrayList<>();

    public MoviePlanAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getGroupCount() {
        return items.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Group expansion and child lookup both depend on this count. getChild reads suppliers
        // directly, so children are only requested for indices below this count.
        return ListUtils.getSize(items.get(groupPosition).suppliers);
    }

    @Override
    public MoviePlan.Plan getGroup(int groupPosition) {
        return items.get(groupPosition);
    }

    @Override
    public MoviePlan.Supplier getChild(int groupPosition, int childPosition) {
        return items.get(groupPosition).suppliers.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Ids are the group and child positions themselves, so they stay equal only while the list is
     * not replaced.
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (null == convertView) {
            convertView = mInflater.inflate(R.layout.item_list_movieplan, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MoviePlan.Plan plan = getGroup(groupPosition);
        holder.startTime.setText(plan.startTime);
        // The end time is shown with the suffix "散场" ("ends") appended.
        holder.endTime.setText(plan.endTime + "散场");
        // Language and screen type are joined directly with no separator.
        holder.type.setText(plan.language + plan.screenType);
        holder.hallNo.setText(plan.hallName);

        // Each branch sets text, typeface and selected state itself, because a recycled row would
        // otherwise keep the previous plan's styling. An expired plan shows "已过场" whatever its
        // canBuy and isFull flags are.
        if (plan.isExpire) {
            holder.price.setText("已过场");
            holder.price.setTypeface(Typeface.DEFAULT);
            holder.startTime.setEnabled(false);
            holder.type.setEnabled(false);
            holder.price.setSelected(false);
        } else {
            // Re-enables the views that an expired plan disabled on this recycled row.
            holder.startTime.setEnabled(true);
            holder.type.setEnabled(true);

            // A plan that cannot be bought shows "停止售票" (sales stopped). A buyable but full plan
            // shows "已满座" (full). Only a buyable plan with seats left shows the bold, selected
            // minPrice.
            if (plan.canBuy) {
                if (plan.isFull) {
                    holder.price.setText("已满座");
                    holder.price.setTypeface(Typeface.DEFAULT);
                    holder.price.setSelected(false);
                } else {
                    holder.price.setText(StringUtils.formatPrice(plan.minPrice));
                    holder.price.setTypeface(Typeface.DEFAULT_BOLD);
                    holder.price.setSelected(true);
                }
            } else {
                holder.price.setText("停止售票");
                holder.price.setTypeface(Typeface.DEFAULT);
                holder.price.setSelected(false);
            }
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (null == convertView) {
            convertView = mInflater.inflate(R.layout.item_list_movieplan_child, parent, false);
            ChildViewHolder holder = new ChildViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            ChildViewHolder holder = (ChildViewHolder) convertView.getTag();
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // A child row is selectable only when the plan has at least two suppliers and has not
        // expired. With one supplier or an expired plan, tapping a child does nothing.
        return ListUtils.getSize(items.get(groupPosition).suppliers) > 1 && !items.get(groupPosition).isExpire;
    }

    /**
     * Empties the adapter's own list and redraws, so getGroupCount returns 0 afterwards.
     */
    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void setItems(Collection<MoviePlan.Plan> datas) {
        items.clear();
        items.addAll(datas);
        notifyDataSetChanged();
    }

    private static class ViewHolder {
        TextView startTime;
        TextView endTime;
        TextView type;
        TextView hallNo;
        TextView price;

        public ViewHolder(View view) {
            startTime = (TextView) view.findViewById(R.id.tv_start_time);
            endTime = (TextView) view.findViewById(R.id.tv_end_time);
            type = (TextView) view.findViewById(R.id.tv_movie_type);
            hallNo = (TextView) view.findViewById(R.id.tv_hall_no);
            price = (TextView) view.findViewById(R.id.tv_movie_price);
        }
    }

    private static class ChildViewHolder {
        ImageView ivSupplier;
        TextView tvSupplierName;
        TextView tvMarketPrice;
        TextView tvSalePrice;

        public ChildViewHolder(View view) {
            ivSupplier = (ImageView) view.findViewById(R.id.iv_movie_supplier);
            tvSupplierName = (TextView) view.findViewById(R.id.tv_movie_supplier_name);
            tvMarketPrice = (TextView) view.findViewById(R.id.tv_movie_market_price);
            // The strike-through is set once when the holder is created, and it stays on when the
            // row is recycled because no bind step resets the paint flags.
            tvMarketPrice.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            tvSalePrice = (TextView) view.findViewById(R.id.tv_movie_sale_price);
        }
    }
}
