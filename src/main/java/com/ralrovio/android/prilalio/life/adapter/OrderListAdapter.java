/*
 * Shows BlmOrder rows in one of two layouts. Takeaway orders with status 4 or 8 get a layout with
 * an extra button; all others get the plain layout. Both branches bind the same fields: the icon,
 * the status text, the name, the price label when the price is positive, and the date. The status
 * colour is gray for statuses 4, 5, 8 and 10 and orange otherwise. The adapter's list-changing
 * methods each send the matching RecyclerView notification. Row clicks, long clicks and button
 * taps go to three separate listeners with the adapter position.
 */
package com.ralrovio.android.prilalio.life.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilalio.greendao.BlmOrder;
import prilalio.common.listener.ItemClickListener;
import prilalio.common.listener.OnItemDataListener;
import prilalio.common.listener.OnViewLongClickListener;
import prilalio.common.support.ImageLoaderUtils;
import prilalio.common.util.FormatUtils;

import com.ralrovio.android.prilalio.life.R;

import java.util.ArrayList;
import java.util.Collection;

public class OrderListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Owned here, but getOrders hands out this same list. Whoever changes it through that
     * reference must call a notify method themselves.
     */
    private final ArrayList<BlmOrder> orders = new ArrayList<>();
    private final LayoutInflater inflater;
    private Context mContext;

    private ItemClickListener itemClickListener;
    private OnViewLongClickListener itemLongClickListener;
    private OnItemDataListener buttonClickListener;

    private final int orangeColor;
    private final int grayColor;

    public OrderListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        mContext = context;
        // Both colours are resolved once, so binding never looks them up per row.
        grayColor = ContextCompat.getColor(context, R.color.a1_gray);
        orangeColor = ContextCompat.getColor(context, R.color.a1_orange);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type -1 from getItemViewType selects the button layout. Any other type uses the plain
        // one.
        return -1 == viewType
                ? new OrderWithButtonHolder(inflater.inflate(R.layout.item_order_list_2, parent, false))
                : new OrderHolder(inflater.inflate(R.layout.item_order_list, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final BlmOrder order = orders.get(position);
        // This test must match getItemViewType exactly; otherwise the cast below meets the other
        // holder class and throws ClassCastException.
        if ((4 == order.getStatus() || 8 == order.getStatus()) && "waimai".equals(order.getOrderType())) {
            OrderWithButtonHolder buttonHolder = (OrderWithButtonHolder) holder;
            ImageLoaderUtils.loadEmptyImage(mContext, order.getIcon(), buttonHolder.icon);
            // Inside this branch the status is 4 or 8, so this check always picks gray here.
            if (order.getStatus() == 4 || order.getStatus() == 5 || order.getStatus() == 8 || order.getStatus() == 10) {
                buttonHolder.tvStatus.setTextColor(grayColor);
            } else {
                buttonHolder.tvStatus.setTextColor(orangeColor);
            }
            buttonHolder.tvStatus.setText(order.getDisplayStatus());
            buttonHolder.name.setText(order.getName());
            // A zero or negative price clears the text. Clearing matters because a reused holder
            // may still show another order's price.
            if (order.getPrice() > 0) {
                buttonHolder.tvPrice.setText("付款金额: " + FormatUtils.formatYuan(order.getPrice()));
            } else {
                buttonHolder.tvPrice.setText("");
            }
            buttonHolder.date.setText(order.getDate());
        } else {
            OrderHolder orderHolder = (OrderHolder) holder;

            ImageLoaderUtils.loadEmptyImage(mContext, order.getIcon(), orderHolder.icon);
            // Example: status 5 or 10 turns the text gray, while status 3 turns it orange.
            if (order.getStatus() == 4 || order.getStatus() == 5 || order.getStatus() == 8 || order.getStatus() == 10) {
                orderHolder.tvStatus.setTextColor(grayColor);
            } else {
                orderHolder.tvStatus.setTextColor(orangeColor);
            }
            orderHolder.tvStatus.setText(order.getDisplayStatus());
            orderHolder.name.setText(order.getName());
            if (order.getPrice() > 0) {
                orderHolder.tvPrice.setText("付款金额: " + FormatUtils.formatYuan(order.getPrice()));
            } else {
                orderHolder.tvPrice.setText("");
            }
            orderHolder.date.setText(order.getDate());
        }

    }

    // Takeaway ("waimai") orders with status 4 or 8 use the layout with the extra button (view type -1).
    @Override
    public int getItemViewType(int position) {
        // Positions past the list fall back to the default type instead of letting get throw.
        if (position >= orders.size()) {
            return super.getItemViewType(position);
        }
        BlmOrder order = orders.get(position);
        if ((4 == order.getStatus() || 8 == order.getStatus()) && "waimai".equals(order.getOrderType())) {
            return -1;
        } else {
            return super.getItemViewType(position);
        }
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    public void addAll(Collection<BlmOrder> orders) {
        // The parameter shadows the field: this.orders is the adapter's list, and orders.size() is
        // the number added. Example: with 10 rows, adding 5 notifies an insert at 10 with count 5.
        int start = this.orders.size();
        this.orders.addAll(orders);
        notifyItemRangeInserted(start, orders.size());
    }

    public void prependAll(Collection<BlmOrder> list) {
        // Inserting at the top shifts every existing row down by list.size(). Example: prepending
        // 3 rows moves the old row 0 to position 3.
        orders.addAll(0, list);
        notifyItemRangeInserted(0, list.size());
    }

    public void remove(int position) {
        // An out-of-range position makes ArrayList.remove throw before any notification is sent.
        orders.remove(position);
        notifyItemRemoved(position);
    }

    public void clear() {
        // Skips the redraw when the list is already empty.
        if (!orders.isEmpty()) {
            orders.clear();
            notifyDataSetChanged();
        }
    }

    public BlmOrder getOrder(int position) {
        return orders.get(position);
    }

    public ArrayList<BlmOrder> getOrders() {
        return orders;
    }

    public boolean isEmpty() {
        return orders.isEmpty();
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnViewLongClickListener listener) {
        itemLongClickListener = listener;
    }

    public void setOnButtonClickListener(OnItemDataListener listener) {
        buttonClickListener = listener;
    }

    private class OrderHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ImageView icon;
        TextView tvStatus;
        TextView name;
        TextView tvPrice;
        TextView date;

        OrderHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.iv_order_list);
            tvStatus = (TextView) view.findViewById(R.id.tv_order_list_status);
            name = (TextView) view.findViewById(R.id.tv_order_list_name);
            tvPrice = (TextView) view.findViewById(R.id.tv_order_list_price);
            date = (TextView) view.findViewById(R.id.tv_order_list_date);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(v, getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // With no listener set this returns false, so the long press is left unconsumed.
            return itemLongClickListener != null && itemLongClickListener.onViewLongClick(v, getAdapterPosition());
        }
    }

    private class OrderWithButtonHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ImageView icon;
        TextView tvStatus;
        TextView name;
        Button alignButton;
        TextView tvPrice;
        TextView date;

        OrderWithButtonHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.iv_order_list);
            tvStatus = (TextView) view.findViewById(R.id.tv_order_list_status);
            name = (TextView) view.findViewById(R.id.tv_order_list_name);
            tvPrice = (TextView) view.findViewById(R.id.tv_order_list_price);
            date = (TextView) view.findViewById(R.id.tv_order_list_date);
            alignButton = (Button) view.findViewById(R.id.btn_align_order);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
            alignButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (buttonClickListener != null) {
                        // The button reports only its position, with null as the data.
                        buttonClickListener.onItemData(getAdapterPosition(), null);
                    }
                }
            });
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(v, getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            return itemLongClickListener != null && itemLongClickListener.onViewLongClick(v, getAdapterPosition());
        }
    }
}
