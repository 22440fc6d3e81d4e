/*
 * Shows the fresh-goods cart as a `RecyclerView` list, where each row has a check button, picture,
 * name, price and a quantity counter. The adapter works directly on the caller's list. Check
 * toggles write `Commodity.isChecked`, and counter changes write `Commodity.shopCount`; each then
 * reports the row position to its own listener. A cart quantity is kept between 1 and 20 by
 * enabling or disabling the counter's two buttons at bind time and at the edges during changes. A
 * long press is passed on to an optional listener.
 */
package com.ralrovio.android.prilalio.life.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.factory.ImageLoadFactory;
import com.ralrovio.android.prilalio.life.listener.OnCheckedChangedListener;
import com.ralrovio.android.prilalio.life.listener.OnItemLongClickListener;
import com.ralrovio.android.prilalio.life.model.fresh.Commodity;
import com.ralrovio.android.prilalio.life.util.StringUtils;
import com.ralrovio.android.prilalio.life.util.UIHelper;
import com.ralrovio.android.prilalio.life.widget.view.IncAndDecButton;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * 鲜活商城 商品查看购物车
 */
public class FreshShopCarAdapter extends RecyclerView.Adapter<FreshShopCarAdapter.ViewHolder> {
    private Context mContext;
    /**
     * The same list object the caller passed in, so check and quantity changes made here are
     * visible to the caller too.
     */
    private final ArrayList<Commodity> items;
    private LayoutInflater mInflater;

    public FreshShopCarAdapter(Context context, @NonNull ArrayList<Commodity> goodsList) {
        this.mContext = context;
        this.items = goodsList;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.item_fresh_shop_car, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Commodity commodity = items.get(position);
        // When there is no usable picture data the empty picture is shown, so a recycled row does
        // not keep the previous item's picture.
        if (commodity.commodityPicList != null && commodity.commodityPicList.size() > 0) {
            JsonElement je = commodity.commodityPicList.get(0).getAsJsonObject().get("picUrl");
            if (je != null && !je.isJsonNull()) {
                String url = je.getAsString();
                if (ImageLoadFactory.isUri(url)) {
                    Picasso.with(mContext).load(url).placeholder(R.mipmap.empty_img)
                            .error(R.mipmap.empty_img)
                            .resizeDimen(R.dimen.dimen_80dp, R.dimen.dimen_100dp)
                            .centerInside()
                            .tag(mContext).into(holder.ivCommodityPic);
                } else {
                    Picasso.with(mContext).load(R.mipmap.empty_img).into(holder.ivCommodityPic);
                }
            } else {
                Picasso.with(mContext).load(R.mipmap.empty_img).into(holder.ivCommodityPic);
            }
        } else {
            Picasso.with(mContext).load(R.mipmap.empty_img).into(holder.ivCommodityPic);
        }
        holder.tvCommodityName.setText(commodity.commodityName);
        holder.tvCommodityPrice.setText(StringUtils.formatPrice(commodity.price));
        holder.mIncAndDecButton.setCount(commodity.shopCount);
        // Restores the check state from the model and re-enables the button, so a recycled row
        // does not carry over the state of the item it showed before.
        holder.btnCheck.setSelected(commodity.isChecked);
        holder.btnCheck.setEnabled(true);
        // The cart quantity stays within 1..20. For example, a count of 20 binds with only
        // decrement enabled, a count of 1 binds with only increment enabled, and a count of 5
        // binds with both enabled.
        if (commodity.shopCount >= 20) {
            holder.mIncAndDecButton.incEnable(false);
        } else {
            holder.mIncAndDecButton.incEnable(true);
        }
        if (commodity.shopCount == 1) {
            holder.mIncAndDecButton.decEnable(false);
        } else {
            holder.mIncAndDecButton.decEnable(true);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public Commodity getItem(int position) {
        return items.get(position);
    }

    /**
     * Listeners are attached once, at creation. Every handler reads `getAdapterPosition` at event
     * time to reach the item currently shown.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            IncAndDecButton.OnIncOrDecChangeListener, View.OnLongClickListener {
        ImageButton btnCheck;
        ImageView ivCommodityPic;
        TextView tvCommodityName;
        TextView tvCommodityPrice;
        IncAndDecButton mIncAndDecButton;

        public ViewHolder(View itemView) {
            super(itemView);
            btnCheck = (ImageButton) itemView.findViewById(R.id.iv_btn_check);
            ivCommodityPic = (ImageView) itemView.findViewById(R.id.iv_commodity_icon);
            tvCommodityName = (TextView) itemView.findViewById(R.id.tv_commodity_name);
            tvCommodityPrice = (TextView) itemView.findViewById(R.id.tv_commodity_price);
            mIncAndDecButton = (IncAndDecButton) itemView.findViewById(R.id.mIncAndDecButton);
            btnCheck.setOnClickListener(this);
            mIncAndDecButton.setOnIncOrDecChangeListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Flips the check state from the button's current selection, stores the result in the
            // model, shows it on the button, and then reports the position and new state.
            int adapterPosition = getAdapterPosition();
            Commodity commodity = items.get(adapterPosition);
            commodity.isChecked = !btnCheck.isSelected();
            btnCheck.setSelected(commodity.isChecked);
            mOnCheckedChangedListener.onCheckedChanged(adapterPosition, commodity.isChecked);
        }

        @Override
        public void onIncrement(View v, int count) {
            int adapterPosition = getAdapterPosition();
            Commodity commodity = items.get(adapterPosition);
            // The model is updated before the edge checks and before the callback, so the listener
            // already sees the new `shopCount`.
            commodity.shopCount = count;

            // Reaching 20 shows the cap toast and disables increment. Reaching 2 means the count
            // has just left the floor of 1, so decrement is allowed again.
            if (count == 20) {
                UIHelper.centerToast("该商品最多购买20件");
                mIncAndDecButton.incEnable(false);
            } else if (count == 2) {
                mIncAndDecButton.decEnable(true);
            }
            if (mOnIncOrDecChangeListener != null) {
                mOnIncOrDecChangeListener.onIncrement(v, adapterPosition);
            }
        }

        @Override
        public void onDecrement(int count) {
            int adapterPosition = getAdapterPosition();
            Commodity commodity = items.get(adapterPosition);
            commodity.shopCount = count;
            // 19 means the count has just left the cap, so increment is allowed again. Reaching 1
            // disables decrement, so a cart row cannot go below one.
            if (count == 19) {
                mIncAndDecButton.incEnable(true);
            } else if (count == 1) {
                mIncAndDecButton.decEnable(false);
            }

            if (mOnIncOrDecChangeListener != null) {
                mOnIncOrDecChangeListener.onDecrement(adapterPosition);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            return mOnItemLongClickListener != null && mOnItemLongClickListener.onItemLongClick(v, getAdapterPosition());
        }
    }

    /**
     * Optional; counter events update the model whether or not this is set.
     */
    private IncAndDecButton.OnIncOrDecChangeListener mOnIncOrDecChangeListener;

    public void setCarIncOrDecChangeListener(IncAndDecButton.OnIncOrDecChangeListener listener) {
        this.mOnIncOrDecChangeListener = listener;
    }

    private OnCheckedChangedListener mOnCheckedChangedListener;

    public void setOnCheckedChangedListener(OnCheckedChangedListener listener) {
        this.mOnCheckedChangedListener = listener;
    }

    private OnItemLongClickListener mOnItemLongClickListener;

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        mOnItemLongClickListener = onItemLongClickListener;
    }
}
