/*
 * Feeds a RecyclerView with one header row followed by restaurant rows. Adapter position 0 is
 * always the header, so a restaurant at adapter position p sits at items index p - 1;
 * getItemCount, getItem, addAll and onBindViewHolder all apply this offset. The header holder is
 * created once and cached, and setHeadView fills its grid from a JSON array of objects with name
 * and icon fields, giving each cell the listener from setOnClickListener. Taps on restaurant rows
 * go to the OnItemClickListener with the adapter position, header offset included.
 */
package com.ralrovio.android.prilalio.life.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.joooonho.SelectableRoundedImageView;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.factory.ImageLoadFactory;
import com.ralrovio.android.prilalio.life.listener.OnItemClickListener;
import com.ralrovio.android.prilalio.life.model.food.Restaurant;
import com.ralrovio.android.prilalio.life.util.StringUtils;
import com.ralrovio.android.prilalio.life.util.ViewUtils;
import com.ralrovio.android.prilalio.life.widget.view.BadgeView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class RestaurantAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Pixel size, read from the preference_height dimension, that each restaurant image is resized
     * to as a square before center-cropping.
     */
    private final int dimen50;
    private final ArrayList<Restaurant> items;
    private Context mContext;
    private LayoutInflater mInflater;
    private OnItemClickListener mOnItemClickListener;
    private final Drawable drawableFu;
    private final Drawable drawablePiao;
    /**
     * Returned only for position 0; every other position gets the superclass default type, 0, so
     * -1 keeps the two apart.
     */
    private static final int VIEW_TYPE_HEADER = -1;
    /**
     * Kept so onCreateViewHolder returns the same header holder each time and setHeadView can
     * reach it.
     */
    private HeaderViewHolder headerViewHolder;
    private View.OnClickListener mOnClickListener;

    public RestaurantAdapter(Context context) {
        mContext = context;
        items = new ArrayList<Restaurant>();
        mInflater = LayoutInflater.from(context);
        drawableFu = ContextCompat.getDrawable(context, R.mipmap.ic_waimai_fu);
        drawablePiao = ContextCompat.getDrawable(context, R.mipmap.ic_waimai_piao);
        monthSales = context.getString(R.string.month_sales);
        dimen50 = context.getResources().getDimensionPixelOffset(R.dimen.preference_height);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (VIEW_TYPE_HEADER == viewType) {
            // The header layout is inflated once for the adapter's life and reused on later
            // requests.
            if (headerViewHolder == null) {
                headerViewHolder = new HeaderViewHolder(mInflater.inflate(R.layout.item_restaurant_header, parent, false));
            }
            return headerViewHolder;
        } else {
            return new MyViewHolder(mInflater.inflate(R.layout.item_restaurant_list, parent, false));
        }
    }

    /**
     * Format string that receives restaurant.sales in onBindViewHolder.
     */
    private final String monthSales;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header is not bound here; its content comes only from setHeadView.
        if (VIEW_TYPE_HEADER != getItemViewType(position)) {
            MyViewHolder myViewHolder = (MyViewHolder) holder;
            // Adapter position 1 maps to index 0 because the header takes position 0.
            Restaurant restaurant = items.get(position - 1);
            // Values ImageLoadFactory accepts as a URI are loaded; anything else shows the default
            // image. Both paths resize and crop the same way and tag the request with the context,
            // so Picasso requests can be paused or cancelled by that tag.
            if (ImageLoadFactory.isUri(restaurant.pic)) {
                Picasso.with(mContext).load(restaurant.pic).placeholder(R.mipmap.ic_default_load)
                        .error(R.mipmap.ic_default_load).resize(dimen50, dimen50).centerCrop()
                        .tag(mContext)
                        .into(myViewHolder.image);
            } else {
                Picasso.with(mContext).load(R.mipmap.ic_default_load).resize(dimen50, dimen50).centerCrop().tag(mContext).into(myViewHolder.image);
            }

            myViewHolder.restaurantName.setText(restaurant.name);
            myViewHolder.restaurantRating.setRating(restaurant.rating);
            // A positive shopCount shows the badge with the count; zero or less hides it by making
            // it fully transparent.
            if (restaurant.shopCount > 0) {
                myViewHolder.mBadgeView.setText(String.valueOf(restaurant.shopCount));
                myViewHolder.mBadgeView.show();
            } else {
                myViewHolder.mBadgeView.setAlpha(0);
            }

            myViewHolder.tvMonthSales.setText(String.format(monthSales, restaurant.sales));


            myViewHolder.tvDeliverTime.setText(restaurant.deliverSpent + "分钟");
            myViewHolder.tvResturantDistance.setText(restaurant.displayDistance);

            // Only isPremium == 1 shows the brand label; any other value clears it.
            if (restaurant.isPremium == 1) {
                myViewHolder.pinpaiLabel.setBackgroundResource(R.mipmap.ic_pinpai_30x30);
            } else {
                ViewUtils.setDrawable(myViewHolder.pinpaiLabel, null);
            }


            // Open restaurants show the minimum order amount with its tip text. Closed ones put a
            // status text in the amount field and blank the tip. The delivery fee is shown either
            // way.
            if (restaurant.isOpen == 1) {
                myViewHolder.tvDeliverAmount.setText(StringUtils.formatPrice(restaurant.deliverAmount));
                myViewHolder.tvDeliverAmountTips.setText("起送  |  ");
                myViewHolder.tvAgentFee.setText(StringUtils.formatPrice(restaurant.agentFee));
                myViewHolder.tvRestaurantOthers.setText("配送费");
            } else {
                myViewHolder.tvDeliverAmount.setText("休息中  |  ");
                myViewHolder.tvDeliverAmountTips.setText("");
                myViewHolder.tvAgentFee.setText(StringUtils.formatPrice(restaurant.agentFee));
                myViewHolder.tvRestaurantOthers.setText("配送费");
            }

            // Each optional icon is either set and made visible, or cleared and collapsed, so a
            // reused holder shows no icon left over from an earlier row.
            if (restaurant.isOnlinePaid == 1) {
                myViewHolder.ivFu.setVisibility(View.VISIBLE);
                ViewUtils.setDrawable(myViewHolder.ivFu, drawableFu);
            } else {
                ViewUtils.setDrawable(myViewHolder.ivFu, null);
                myViewHolder.ivFu.setVisibility(View.GONE);
            }

            if (restaurant.isInvoice == 1) {
                myViewHolder.ivPiao.setVisibility(View.VISIBLE);
                ViewUtils.setDrawable(myViewHolder.ivPiao, drawablePiao);
            } else {
                ViewUtils.setDrawable(myViewHolder.ivPiao, null);
                myViewHolder.ivPiao.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Must only be called after the header holder has been created by onCreateViewHolder, since
     * the cached holder is used directly.
     */
    public void setHeadView(JsonArray data) {
        headerViewHolder.setHeaderView(data);
    }

    @Override
    public int getItemCount() {
        // One extra row for the header, so an empty list still yields a count of 1.
        return items.size() + 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public void addAll(Collection<Restaurant> collection) {
        // the header occupies adapter position 0
        int start = items.size() + 1;
        items.addAll(collection);
        // With 3 items already present, new ones start at adapter position 4, since the header is
        // at 0 and the old items fill 1 to 3.
        notifyItemRangeInserted(start, collection.size());
    }

    public List<Restaurant> getAll() {
        // Returns the live backing list, not a copy; changes made through it send no change
        // notifications.
        return items;
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }


    @Override
    public int getItemViewType(int position) {
        return position == 0 ? VIEW_TYPE_HEADER : super.getItemViewType(position);
    }

    /**
     * Takes an adapter position, so position must be at least 1; 0 would ask for index -1.
     */
    public Restaurant getItem(int position) {
        return items.get(position - 1);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        mOnClickListener = listener;
    }

    /**
     * Looks up each row view once, at creation, and sends taps on the whole row to the item
     * listener.
     */
    private class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        SelectableRoundedImageView image;

        TextView restaurantName;

        RatingBar restaurantRating;

        TextView tvMonthSales;

        View pinpaiLabel;

        TextView tvDeliverAmount;

        TextView tvDeliverAmountTips;
        TextView tvAgentFee;

        TextView tvRestaurantOthers;
        ImageView ivFu;
        ImageView ivPiao;

        TextView tvDeliverTime;

        TextView tvResturantDistance;

        BadgeView mBadgeView;

        MyViewHolder(View itemView) {
            super(itemView);
            image = (SelectableRoundedImageView) itemView.findViewById(R.id.iv_restaurant);
            restaurantName = (TextView) itemView.findViewById(R.id.tv_restaurant_name);
            restaurantRating = (RatingBar) itemView.findViewById(R.id.ratingbar_restaurant);
            tvMonthSales = (TextView) itemView.findViewById(R.id.tv_month_sales);
            pinpaiLabel = itemView.findViewById(R.id.iv_label_pinpai);
            tvDeliverAmount = (TextView) itemView.findViewById(R.id.tv_deliver_amount);
            tvDeliverAmountTips = (TextView) itemView.findViewById(R.id.tv_deliver_amount_tips);
            tvAgentFee = (TextView) itemView.findViewById(R.id.tv_agent_fee);
            tvRestaurantOthers = (TextView) itemView.findViewById(R.id.tv_restaurant_other);
            ivFu = (ImageView) itemView.findViewById(R.id.view_waimai_fu);
            ivPiao = (ImageView) itemView.findViewById(R.id.view_waimai_piao);
            tvDeliverTime = (TextView) itemView.findViewById(R.id.tv_deliver_time);
            tvResturantDistance = (TextView) itemView.findViewById(R.id.tv_resturant_distance);
            mBadgeView = (BadgeView) itemView.findViewById(R.id.mBadgeView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                // The position includes the header offset; getItem(position) turns it back into
                // the restaurant.
                mOnItemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    /**
     * Holds the header's icon grid and its nearby-restaurants title, which setHeaderView fills.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        GridLayout mGridLayout;
        TextView tv_nearby_restaurant;

        HeaderViewHolder(View itemView) {
            super(itemView);
            mGridLayout = (GridLayout) itemView.findViewById(R.id.mGridLayout);
            tv_nearby_restaurant = (TextView) itemView.findViewById(R.id.tv_nearby_restaurant);
        }

        public void setHeaderView(JsonArray datas) {
            // Clearing first means a repeat call replaces the cells instead of adding to them.
            mGridLayout.removeAllViewsInLayout();
            // Four cells per row: on a 1080 px wide screen each cell gets 270 px.
            int childWidth = ViewUtils.getScreenWidth(mContext) / 4;
            for (int i = 0; i < datas.size(); i++) {
                JsonObject jsonObject = datas.get(i).getAsJsonObject();
                View view = mInflater.inflate(R.layout.layout_image_text, mGridLayout, false);
                TextView text = (TextView) view.findViewById(R.id.text);
                text.setText(jsonObject.get("name").getAsString());
                ImageView image = (ImageView) view.findViewById(R.id.image);
                ImageLoadFactory.display(mContext, jsonObject.get("icon").getAsString(), image);
                view.getLayoutParams().width = childWidth;
                mGridLayout.addView(view);
                // The tag carries the JSON object, so the one shared click listener can tell which
                // cell was tapped.
                view.setTag(jsonObject);
                // Only a listener set before this call is attached; setting one later leaves
                // existing cells without it.
                if (null != mOnClickListener) {
                    view.setOnClickListener(mOnClickListener);
                }
            }
            tv_nearby_restaurant.setVisibility(View.VISIBLE);
        }

    }
}
