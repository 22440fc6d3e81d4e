/*
 * Shows the coffee shopping cart in a RecyclerView, where each row has a check button, a photo,
 * the name, a combined price and a counter button. The adapter works directly on the caller's
 * list. Each row holder writes the user's changes into its CoffeeCar (isChecked, count), then
 * passes the current adapter position to the matching listener set through the setters. When a
 * decrement reports a count of zero, the item is removed from the list and the removal is
 * animated.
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

import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.factory.ImageLoadFactory;
import com.ralrovio.android.prilalio.life.listener.OnCheckedChangedListener;
import com.ralrovio.android.prilalio.life.listener.OnItemLongClickListener;
import com.ralrovio.android.prilalio.life.model.starbucks.CoffeeCar;
import com.ralrovio.android.prilalio.life.util.StringUtils;
import com.ralrovio.android.prilalio.life.widget.view.IncAndDecButton;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * 咖啡购物车 Adapter
 */

public class CoffeeShopCarAdapter extends RecyclerView.Adapter<CoffeeShopCarAdapter.ViewHolder> {
    /**
     * The list instance the caller passed in; holder callbacks change its elements and remove
     * items from it.
     */
    private final ArrayList<CoffeeCar> items;
    private LayoutInflater mInflater;
    private Context mContext;
    private IncAndDecButton.OnIncOrDecChangeListener mOnIncOrDecChangeListener;
    private OnCheckedChangedListener mOnCheckedChangedListener;
    private OnItemLongClickListener mOnItemLongClickListener;

    public CoffeeShopCarAdapter(@NonNull Context context, @NonNull ArrayList<CoffeeCar> coffeeList) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        this.items = coffeeList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.item_fresh_shop_car, parent, false));
    }

    @Override
    public void onBindViewHolder(CoffeeShopCarAdapter.ViewHolder holder, int position) {
        CoffeeCar coffeeCar = items.get(position);
        // A photoUrl that is not a URI falls back to the placeholder image.
        if (ImageLoadFactory.isUri(coffeeCar.photoUrl))
            Picasso.with(mContext)
                    .load(coffeeCar.photoUrl)
                    .placeholder(R.mipmap.empty_img)
                    .error(R.mipmap.empty_img)
                    .resizeDimen(R.dimen.dimen_80dp, R.dimen.dimen_100dp)
                    .centerInside()
                    .tag(mContext)
                    .into(holder.ivCommodityPic);
        else
            Picasso.with(mContext)
                    .load(R.mipmap.empty_img)
                    .into(holder.ivCommodityPic);

        holder.tvCommodityName.setText(coffeeCar.title);
        // The shown price is the base price plus diffPrice; for example, 30 and 3 are formatted as
        // 33.
        holder.tvCommodityPrice.setText(StringUtils.formatPrice(coffeeCar.price + coffeeCar.diffPrice));
        holder.mIncAndDecButton.setCount(coffeeCar.count);

        // Decrement is turned off at a count of one and on otherwise. Both branches are needed
        // because a recycled holder keeps the button's previous state.
        if (coffeeCar.count == 1)
            holder.mIncAndDecButton.decEnable(false);
        else
            holder.mIncAndDecButton.decEnable(true);

        holder.btnCheck.setSelected(coffeeCar.isChecked);
        // Turns the check button back on, because onDecrement turns it off on a row it removes and
        // the holder may be bound again.
        holder.btnCheck.setEnabled(true);
    }

    @Override
    public long getItemId(int position) {
        // Delegates to RecyclerView's default, which reports no stable id.
        return super.getItemId(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public CoffeeCar getItem(int position) {
        return items.get(position);
    }

    public void setCarIncOrDecChangeListener(IncAndDecButton.OnIncOrDecChangeListener onIncOrDecChangeListener) {
        this.mOnIncOrDecChangeListener = onIncOrDecChangeListener;
    }

    public void setOnCheckedChangedListener(OnCheckedChangedListener onCheckedChangedListener) {
        mOnCheckedChangedListener = onCheckedChangedListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener mOnItemLongClickListener) {
        this.mOnItemLongClickListener = mOnItemLongClickListener;
    }

    /**
     * Sets its check, counter and long-click handlers once per created view. It reads the row
     * through getAdapterPosition when each event happens, so positions stay correct after earlier
     * rows are removed.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, IncAndDecButton.OnIncOrDecChangeListener, View.OnLongClickListener {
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
            int position = getAdapterPosition();
            CoffeeCar coffeeCar = CoffeeShopCarAdapter.this.items.get(position);
            // Selection is flipped from the button's current state and stored on the item before
            // the listener is told the new value.
            coffeeCar.isChecked = !btnCheck.isSelected();
            btnCheck.setSelected(coffeeCar.isChecked);
            if (CoffeeShopCarAdapter.this.mOnCheckedChangedListener != null)
                CoffeeShopCarAdapter.this.mOnCheckedChangedListener.onCheckedChanged(position, coffeeCar.isChecked);
        }

        @Override
        public void onIncrement(View v, int count) {
            int position = getAdapterPosition();
            CoffeeCar coffeeCar = CoffeeShopCarAdapter.this.items.get(position);
            coffeeCar.count = count;

            // A count of two means it has just risen from one, so decrement is turned back on.
            if (count == 2)
                mIncAndDecButton.decEnable(true);

            // The listener gets the position, not the count; it can read the already updated count
            // through getItem.
            if (mOnIncOrDecChangeListener != null)
                mOnIncOrDecChangeListener.onIncrement(v, position);
        }

        @Override
        public void onDecrement(int count) {
            int position = getAdapterPosition();
            CoffeeCar coffeeCar = CoffeeShopCarAdapter.this.items.get(position);
            coffeeCar.count = count;

            if (count == 1)
                mIncAndDecButton.decEnable(false);

            // The listener runs before any removal, so at zero it can still find the item at this
            // position.
            if (mOnIncOrDecChangeListener != null)
                mOnIncOrDecChangeListener.onDecrement(position);

            // At zero the item leaves the list. The check button is turned off first, and
            // notifyItemRemoved lets RecyclerView animate only this row.
            if (count == 0) {
                btnCheck.setEnabled(false);
                CoffeeShopCarAdapter.this.items.remove(position);
                notifyItemRemoved(position);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Returns false when no listener is set, so the long press is not consumed.
            return mOnItemLongClickListener != null && mOnItemLongClickListener.onItemLongClick(v, getAdapterPosition());
        }
    }
}
