/*
 * Shows the cart's commodities as rows with a picture, a name, a price in yuan and a +/- counter,
 * and reports count changes and long presses to the outer screen by position. Each row's holder
 * listens to its own counter and row view. On a step it first changes the Commodity's count and
 * keeps + enabled only below 20, then passes the adapter position to the listener set through
 * setOnCountChangeListener, and the counter button gets that listener's answer. Binding sets the
 * counter from the count again, so a reused row never keeps another row's state.
 */
package com.prilalio.fresh.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrovio.android.prilalio.life.listener.OnItemLongClickListener;
import prilalio.common.support.ImageLoaderUtils;
import prilalio.common.util.FormatUtils;
import prilalio.common.util.UiHelper;
import prilalio.common.widget.IncAndDecButton;

import com.prilalio.fresh.R;
import com.prilalio.fresh.model.Commodity;
import com.google.gson.JsonElement;

import java.util.ArrayList;

/**
 * Rows of the cart screen. The list is the caller's own (the shared cart), not a copy, so a removal
 * here also leaves the cart. The +/- buttons step each Commodity's count in place, up to 20, before
 * the outer listener sees the position.
 */
public class CommodityAdapter2 extends RecyclerView.Adapter<CommodityAdapter2.CartViewHolder> {
    private final ArrayList<Commodity> goodsList;
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Until this is set, both steps are refused and no count changes.
     */
    private IncAndDecButton.IncOrDecListener countChangeListener;
    private OnItemLongClickListener itemLongClickListener;

    public CommodityAdapter2(Context context, ArrayList<Commodity> goodsList) {
        this.context = context;
        this.goodsList = goodsList;
        inflater = LayoutInflater.from(context);
    }

    /**
     * One holder per row, registered on its own counter and row view, so the position is looked up
     * through getAdapterPosition when each event happens.
     */
    class CartViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener, IncAndDecButton.IncOrDecListener {
        ImageView ivPhoto;
        TextView tvName, tvPrice;
        IncAndDecButton mIncAndDecButton;

        CartViewHolder(View itemView) {
            super(itemView);
            ivPhoto = (ImageView) itemView.findViewById(R.id.iv_fresh_photo);
            tvName = (TextView) itemView.findViewById(R.id.tv_fresh_name);
            tvPrice = (TextView) itemView.findViewById(R.id.tv_price);
            mIncAndDecButton = (IncAndDecButton) itemView.findViewById(R.id.mIncAndDecButton);
            mIncAndDecButton.setOnIncOrDecChangeListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public boolean onLongClick(View v) {
            // Without a listener the press is not consumed.
            return itemLongClickListener != null && itemLongClickListener.onItemLongClick(v, getAdapterPosition());
        }

        @Override
        public boolean canIncrement(View view, int current) {
            // Example: at count 19 a tap makes it 20, disables + and shows the limit in a centered
            // toast, then the listener decides. A further tap finds 20 and is refused without
            // touching the count.
            if (countChangeListener != null) {
                int position = getAdapterPosition();
                Commodity commodity = goodsList.get(position);
                if (commodity.count == 20) {
                    return false;
                }
                commodity.count++;
                if (commodity.count == 20) {
                    mIncAndDecButton.setIncrementEnabled(false);
                    UiHelper.showToastCentered("该商品最多购买20件");
                }
                // The listener gets the position, not the button's current value, and the count it
                // reads has already changed.
                return countChangeListener.canIncrement(view, position);
            }
            return false;
        }

        @Override
        public boolean canDecrement(View view, int current) {
            if (countChangeListener != null) {
                int position = getAdapterPosition();
                Commodity commodity = goodsList.get(position);
                commodity.count--;
                // Going from 20 down to 19 enables + again, undoing what reaching the limit did.
                if (commodity.count == 19) {
                    mIncAndDecButton.setIncrementEnabled(true);
                }
                return countChangeListener.canDecrement(view, position);
            }
            return false;
        }
    }

    @Override
    public CartViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CartViewHolder(inflater.inflate(R.layout.item_fresh_shop_car, parent, false));
    }

    @Override
    public void onBindViewHolder(CartViewHolder holder, int position) {
        Commodity commodity = goodsList.get(position);
        // Only the first picture is shown; without one the placeholder is.
        String picUrl = null;
        if (commodity.commodityPicList != null && commodity.commodityPicList.size() > 0) {
            JsonElement jsonElement = commodity.commodityPicList.get(0).getAsJsonObject().get("picUrl");
            if (jsonElement != null && !jsonElement.isJsonNull()) {
                picUrl = jsonElement.getAsString();
            }
        }
        ImageLoaderUtils.loadEmptyImage(context, picUrl, holder.ivPhoto);
        holder.tvName.setText(commodity.commodityName);
        holder.tvPrice.setText(FormatUtils.formatYuan(commodity.price));
        holder.mIncAndDecButton.setCount(commodity.count);
        // Set on every bind, since a recycled holder may still have + disabled from a row that was
        // at 20.
        holder.mIncAndDecButton.setIncrementEnabled(commodity.count < 20);
    }

    @Override
    public int getItemCount() {
        return goodsList.size();
    }

    public Commodity getCommodity(int position) {
        return goodsList.get(position);
    }

    /**
     * The item also leaves the caller's list, so the positions passed to the listeners keep
     * matching the rows.
     */
    public void remove(int position) {
        goodsList.remove(position);
        notifyItemRemoved(position);
    }

    public void setOnCountChangeListener(IncAndDecButton.IncOrDecListener listener) {
        this.countChangeListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.itemLongClickListener = listener;
    }
}
