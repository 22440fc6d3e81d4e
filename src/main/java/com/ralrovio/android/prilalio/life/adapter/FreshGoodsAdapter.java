/*
 * Shows fresh goods in a `RecyclerView`, each with a photo, name, spec, price and a purchase
 * counter. The list starts empty, grows through `addAll` and empties through `clear`, with the
 * matching change notifications. Each holder listens to its own photo and counter once, and finds
 * its item by adapter position when an event fires. Counter events store the new value in
 * `Commodity.count`, keep it within 0..20 by toggling the increment button, and then pass the
 * position on to the registered counter listener.
 */
package com.ralrovio.android.prilalio.life.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.ralrovio.android.prilalio.life.R;
import prilalio.common.support.ImageLoaderUtils;
import com.ralrovio.android.prilalio.life.listener.OnItemClickListener;
import com.ralrovio.android.prilalio.life.model.fresh.Commodity;
import prilalio.common.util.UiHelper;
import com.ralrovio.android.prilalio.life.widget.view.IncAndDecButton;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import prilalio.common.util.FormatUtils;

/**
 * 鲜活商品列表
 */
public class FreshGoodsAdapter extends RecyclerView.Adapter<FreshGoodsAdapter.ViewHolder> {
    /**
     * Owned by the adapter and created empty. Positions reported to listeners index into it.
     */
    private final ArrayList<Commodity> items;
    private Context mContext;
    private LayoutInflater mInflater;

    public FreshGoodsAdapter(Context context) {
        this.mContext = context;
        this.items = new ArrayList<>();
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.item_fresh_goods_list, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Commodity commodity = items.get(position);
        // Uses only the first picture entry's "picUrl". A missing list, a missing or JSON-null
        // field, or a value that is not a network URL all fall back to `empty_img`.
        if (commodity.commodityPicList != null && commodity.commodityPicList.size() > 0) {
            JsonElement je = commodity.commodityPicList.get(0).getAsJsonObject().get("picUrl");
            if (je != null && !je.isJsonNull()) {
                String url = je.getAsString();
                if (ImageLoaderUtils.isNetworkUrl(url)) {
                    Picasso.with(mContext).load(url).placeholder(R.mipmap.empty_img).error(R.mipmap.empty_img)
                            .resizeDimen(R.dimen.dimen_100dp, R.dimen.hotel_list_height).centerCrop()
                            .tag(mContext).into(holder.ivPhoto);
                } else {// 如果不是true的，加载默认图片
                    Picasso.with(mContext).load(R.mipmap.empty_img).into(holder.ivPhoto);
                }
            } else {
                Picasso.with(mContext).load(R.mipmap.empty_img).into(holder.ivPhoto);
            }
        } else {
            Picasso.with(mContext).load(R.mipmap.empty_img).into(holder.ivPhoto);
        }
        holder.tvName.setText(commodity.commodityName);
        holder.tvSpec.setText(commodity.spec);
        holder.tvPrice.setText(FormatUtils.formatYuanDouble(commodity.price));
        holder.mIncAndDecButton.setCount(commodity.count);

        // 20 is the purchase cap. A bound count of 20 or more starts with the increment button
        // disabled, and anything lower re-enables it.
        if (commodity.count >= 20) {
            holder.mIncAndDecButton.incEnable(false);
        } else {
            holder.mIncAndDecButton.incEnable(true);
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

    /**
     * Listeners are attached once, at creation. Each event calls `getAdapterPosition` so that it
     * acts on whichever item the holder currently shows.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            IncAndDecButton.OnIncOrDecChangeListener {
        ImageView ivPhoto;
        TextView tvName;
        TextView tvSpec;
        TextView tvPrice;
        IncAndDecButton mIncAndDecButton;

        public ViewHolder(View itemView) {
            super(itemView);
            ivPhoto = (ImageView) itemView.findViewById(R.id.iv_fresh_photo);
            tvName = (TextView) itemView.findViewById(R.id.tv_fresh_goods_name);
            tvSpec = (TextView) itemView.findViewById(R.id.tv_fresh_goods_spec);
            tvPrice = (TextView) itemView.findViewById(R.id.tv_fresh_goods_price);
            mIncAndDecButton = (IncAndDecButton) itemView.findViewById(R.id.mIncAndDecButton);
            ivPhoto.setOnClickListener(this);
            mIncAndDecButton.setOnIncOrDecChangeListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null)
                mOnItemClickListener.onItemClick(v, getAdapterPosition());
        }

        @Override
        public void onIncrement(View v, int count) {
            // Going from 0 to 1 shows the decrement button.
            if (count == 1) {
                mIncAndDecButton.showDecButton();
            }
            int adapterPosition = getAdapterPosition();
            Commodity commodity = items.get(adapterPosition);
            commodity.count = count;

            // Reaching the cap shows a centred toast and disables further increments.
            // `onDecrement` re-enables them at 19.
            if (count == 20) {
                UiHelper.showToastCentered("该商品最多购买20件");
                mIncAndDecButton.incEnable(false);
            }
            if (mOnIncOrDecChangeListener != null) {
                mOnIncOrDecChangeListener.onIncrement(v, adapterPosition);
            }
        }

        @Override
        public void onDecrement(int count) {
            // Zero hides the decrement button. 19 means the count has just left the cap of 20, so
            // incrementing is allowed again.
            if (count == 0) {
                mIncAndDecButton.hideDecButton();
            } else if (count == 19) {
                mIncAndDecButton.incEnable(true);
            }
            int adapterPosition = getAdapterPosition();
            Commodity commodity = items.get(adapterPosition);
            commodity.count = count;
            if (mOnIncOrDecChangeListener != null) {
                mOnIncOrDecChangeListener.onDecrement(adapterPosition);
            }
        }
    }

    public Commodity getItem(int position) {
        return items.get(position);
    }

    /**
     * Appends the collection and reports only the new range. With 5 items and 3 added, positions
     * 5..7 are announced as inserted.
     */
    public void addAll(Collection<Commodity> l) {
        int positionStart = items.size();
        items.addAll(l);
        notifyItemRangeInserted(positionStart, l.size());
    }

    /**
     * Returns the adapter's own list, not a copy. Changes made through it are not announced to the
     * `RecyclerView` by this method.
     */
    public List<Commodity> getAll() {
        return items;
    }

    /**
     * Notifies only when something was removed, so clearing an empty adapter triggers no redraw.
     */
    public void clear() {
        if (!items.isEmpty()) {
            items.clear();
            notifyDataSetChanged();
        }
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    private IncAndDecButton.OnIncOrDecChangeListener mOnIncOrDecChangeListener;

    public void setCarIncOrDecChangeListener(IncAndDecButton.OnIncOrDecChangeListener listener) {
        this.mOnIncOrDecChangeListener = listener;
    }

    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }
}
