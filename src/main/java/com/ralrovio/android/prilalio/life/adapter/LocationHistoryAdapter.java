/*
 * Lists saved Location entries in a RecyclerView and appends one footer row after them. The
 * constructor copies the given list, so later changes to the caller's list do not reach the
 * adapter. Rows and footer share one OnItemClickListener. A row reports its current adapter
 * position, while the footer reports VIEW_TYPE_FOOTER, so the listener must treat -1 as the footer
 * before calling getItem.
 */
package com.ralrovio.android.prilalio.life.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilalio.greendao.Location;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class LocationHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Serves both as the footer's view type and as the position sent when the footer is clicked.
     */
    private final static int VIEW_TYPE_FOOTER = -1;

    private final ArrayList<Location> items;

    private LayoutInflater mInflater;

    public LocationHistoryAdapter(Context context, List<Location> datas) {
        items = new ArrayList<>(datas);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than the footer type gets an address row layout.
        return VIEW_TYPE_FOOTER == viewType ?
                new FooterViewHolder(mInflater.inflate(R.layout.lay_suggest_list_foot, parent, false)) : new MyViewHolder(mInflater.inflate(R.layout.item_nearby_address_list, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The footer has no data, so only normal rows are bound, and the items lookup never
        // reaches index items.size().
        if (VIEW_TYPE_FOOTER != getItemViewType(position)) {
            MyViewHolder myViewHolder = (MyViewHolder) holder;
            Location location = items.get(position);
            myViewHolder.tvName.setText(location.getName());
            myViewHolder.tvAddress.setText(location.getAddress());
        }
    }

    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        // One extra slot for the footer, so an empty list still shows the footer alone.
        return items.size() + 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public Location getItem(int position) {
        // Valid only for 0 to items.size() minus 1; the footer position or -1 throws.
        return items.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // The slot right after the last item is the footer, and every other position uses
        // RecyclerView's default type 0.
        return position == items.size() ? VIEW_TYPE_FOOTER : super.getItemViewType(position);
    }

    public void clear() {
        items.clear();
        // Leaves only the footer, since the count is then 1.
        notifyDataSetChanged();
    }

    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView tvName;
        TextView tvAddress;

        public MyViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);

            tvName = (TextView) itemView.findViewById(R.id.tv_nearby_name);
            tvAddress = (TextView) itemView.findViewById(R.id.tv_nearby_address);
        }

        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                // getAdapterPosition gives the position at click time, which stays right after
                // inserts or removals made since binding.
                mOnItemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View footView) {
            super(footView);
            footView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(v, VIEW_TYPE_FOOTER);
                    }
                }
            });
        }
    }
}
