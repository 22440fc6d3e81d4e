/*
 * Supplies product rows to a RecyclerView from its own list of Commodity objects, which callers
 * fill with addAll and empty with clear. Each GoodsViewHolder handles both its row click and its
 * quantity buttons: row clicks go to itemClickListener with the adapter position, and quantity
 * changes update the Commodity's count under a cap of 20 before being forwarded to changeListener
 * with that position. bindItem loads each product's first picture and sets the increment button's
 * state from the count.
 */
package com.prilalio.fresh.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import prilalio.common.listener.ItemClickListener;
import prilalio.common.support.ImageLoaderUtils;
import prilalio.common.util.FormatUtils;
import prilalio.common.util.UiHelper;
import prilalio.common.widget.IncAndDecButton;

import com.squareup.picasso.Picasso;
import com.prilalio.fresh.R;
import com.prilalio.fresh.model.Commodity;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Collection;

public class CommodityAdapter extends RecyclerView.Adapter {
    private final ArrayList<Commodity> goodsList;

    private LayoutInflater inflater;
    private Context mContext;
    private IncAndDecButton.IncOrDecListener changeListener;
    private ItemClickListener itemClickListener;

    public CommodityAdapter(Context context) {
        this.mContext = context;
        goodsList = new ArrayList<>();
        inflater = LayoutInflater.from(mContext);
    }

    /**
     * The holder is both the click listener and the IncAndDecButton listener, so both are set once
     * when it is created. It looks up its item through getAdapterPosition at event time instead of
     * keeping an index from binding.
     */
    class GoodsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, IncAndDecButton.IncOrDecListener {
        ImageView ivPhoto;
        TextView tvName, tvSpec, tvPrice;
        IncAndDecButton mIncAndDecButton;

        public GoodsViewHolder(View itemView) {
            super(itemView);
            ivPhoto = (ImageView) itemView.findViewById(R.id.iv_fresh_photo);
            tvName = (TextView) itemView.findViewById(R.id.tv_fresh_goods_name);
            tvSpec = (TextView) itemView.findViewById(R.id.tv_fresh_goods_spec);
            tvPrice = (TextView) itemView.findViewById(R.id.tv_fresh_goods_price);
            mIncAndDecButton = (IncAndDecButton) itemView.findViewById(R.id.mIncAndDecButton);
            mIncAndDecButton.setOnIncOrDecChangeListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(v, getAdapterPosition());
            }
        }

        @Override
        public boolean canIncrement(View view, int current) {
            // No change is accepted without changeListener. At 20 the request is refused;
            // otherwise the count is raised first, e.g. 19 becomes 20, which disables increment
            // and shows the limit toast, and the outer listener's answer is the result.
            if (changeListener != null) {
                int position = getAdapterPosition();
                Commodity commodity = goodsList.get(position);
                if (commodity.count == 20) {
                    return false;
                } else {
                    commodity.count++;
                    if (commodity.count == 20) {
                        mIncAndDecButton.setIncrementEnabled(false);
                        UiHelper.showToastCentered("该商品最多购买20件");
                    }
                    return changeListener.canIncrement(view, position);
                }
            }
            return false;
        }

        @Override
        public boolean canDecrement(View view, int current) {
            if (changeListener != null) {
                int position = getAdapterPosition();
                Commodity commodity = goodsList.get(position);
                // The count falls before the outer listener is asked, and falling to 19 enables
                // increment again. The result is the outer listener's answer.
                commodity.count--;
                if (commodity.count == 19) {
                    mIncAndDecButton.setIncrementEnabled(true);
                }
                return changeListener.canDecrement(view, position);
            }
            return false;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((GoodsViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    public GoodsViewHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_fresh_goods_list, parent, false);
        return new GoodsViewHolder(itemView);
    }

    /**
     * The photo URL is the picUrl field of the first picture entry. With no entries, a missing or
     * JSON-null field, or a URL that is not a network URL, empty_img is shown. Network images are
     * resized to the two dimension resources and center-cropped.
     */
    public void bindItem(GoodsViewHolder holder, int position) {
        Commodity commodity = goodsList.get(position);
        if (commodity.commodityPicList != null && commodity.commodityPicList.size() > 0) {
            JsonElement jsonElement = commodity.commodityPicList.get(0).getAsJsonObject().get("picUrl");
            if (jsonElement != null && !jsonElement.isJsonNull()) {
                String photoUrl = jsonElement.getAsString();
                if (ImageLoaderUtils.isNetworkUrl(photoUrl)) {
                    Picasso.with(mContext)
                            .load(photoUrl)
                            .placeholder(R.drawable.empty_img)
                            .error(R.drawable.empty_img)
                            .resizeDimen(R.dimen.dimen_100dp, R.dimen.common_iv_width)
                            .centerCrop()
                            .tag(mContext)
                            .into(holder.ivPhoto);
                } else {
                    Picasso.with(mContext)
                            .load(R.drawable.empty_img)
                            .into(holder.ivPhoto);
                }
            } else {
                Picasso.with(mContext)
                        .load(R.drawable.empty_img)
                        .into(holder.ivPhoto);
            }
        } else {
            Picasso.with(mContext)
                    .load(R.drawable.empty_img)
                    .into(holder.ivPhoto);
        }

        holder.tvName.setText(commodity.commodityName);
        holder.tvSpec.setText(commodity.spec);
        holder.tvPrice.setText(FormatUtils.formatYuan(commodity.price));
        holder.mIncAndDecButton.setCount(commodity.count);
        // The increment state is set on every bind because a recycled holder may still carry the
        // disabled state of the item it showed before.
        if (commodity.count >= 20) {
            holder.mIncAndDecButton.setIncrementEnabled(false);
        } else {
            holder.mIncAndDecButton.setIncrementEnabled(true);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return goodsList.size();
    }

    public Commodity getCommodity(int position) {
        return goodsList.get(position);
    }

    public void addAll(Collection<Commodity> users) {
        // The size is read before adding so that it is the index of the first new item; e.g. 10
        // items plus 5 new ones report an insert of 5 starting at 10.
        int start = goodsList.size();
        goodsList.addAll(users);
        notifyItemRangeInserted(start, users.size());
    }

    public void clear() {
        // When the list is already empty, nothing is notified.
        if (!goodsList.isEmpty()) {
            goodsList.clear();
            notifyDataSetChanged();
        }
    }

    public boolean isEmpty() {
        return goodsList.isEmpty();
    }

    public void setChangeListener(IncAndDecButton.IncOrDecListener changeListener) {
        this.changeListener = changeListener;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
