/*
 * Binds Coupon items to rows of a list for display. Each row shows a price, a name, an optional
 * tip line and an expiry date. The tip line is built from a string resource template that is read
 * once in the constructor. Rows whose coupon has expired are shown disabled. Row views are reused
 * through a ViewHolder that is stored as the view's tag, so every field is set again on each bind.
 */
package com.ralrovio.android.prilalio.life.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.model.Coupon;

public class CouponAdapter extends BaseViewAdapter<Coupon> {

    /**
     * Format template read from resources, holding one placeholder that takes the coupon's
     * description.
     */
    private String dateTips;

    public CouponAdapter(Context context) {
        super(context);
        dateTips = context.getString(R.string.end_date_tips);
    }

    private static class ViewHolder {
        TextView tvPrice;
        TextView tvName;
        TextView tvTips;
        TextView tvDate;

        public ViewHolder(View itemView) {
            tvPrice = (TextView) itemView.findViewById(R.id.tv_coupon_price);
            tvName = (TextView) itemView.findViewById(R.id.tv_coupon_name);
            tvTips = (TextView) itemView.findViewById(R.id.tv_coupon_tips);
            tvDate = (TextView) itemView.findViewById(R.id.tv_coupon_date);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no recycled row is available, so a new one is inflated and its
        // holder is attached as a tag; otherwise the holder is taken back from that tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_coupon, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Coupon coupon = getItem(position);
        // The price is turned into text with String.valueOf, so it is shown exactly as the raw
        // value with no currency formatting.
        holder.tvPrice.setText(String.valueOf(coupon.getDisplayPrice()));
        holder.tvName.setText(coupon.getDisplayName());
        // The tip line is hidden when the description is null or empty, and made visible again
        // otherwise, because a recycled row may still have it hidden.
        if (TextUtils.isEmpty(coupon.getDisplayDesc())) {
            holder.tvTips.setVisibility(View.GONE);
        } else {
            holder.tvTips.setVisibility(View.VISIBLE);
            holder.tvTips.setText(String.format(dateTips, coupon.getDisplayDesc()));
        }
        holder.tvDate.setText(coupon.getDisplayExpireDate());
        // The enabled state is set in both branches so that a reused row never keeps a stale state
        // from the coupon it showed before.
        if (coupon.isExpire()) {
            convertView.setEnabled(false);
        } else {
            convertView.setEnabled(true);
        }
        return convertView;
    }
}
