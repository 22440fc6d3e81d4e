/*
 * Shows brand tiles in a RecyclerView followed by one extra "more" tile, so the count is always
 * one more than the backing list. getItemViewType sends the position equal to items.size() to
 * VIEW_TYPE_MORE, and onCreateViewHolder and onBindViewHolder branch on that type. Both holder
 * types forward clicks with their adapter position to one OnItemClickListener, which must tell the
 * "more" tile apart by position. update replaces the list contents in place.
 */
package com.ralrovio.android.prilalio.life.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.factory.ImageLoadFactory;
import com.ralrovio.android.prilalio.life.listener.OnItemClickListener;
import com.ralrovio.android.prilalio.life.model.LifeModel;

import java.util.Collection;
import java.util.List;

public class LifeBrandsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<LifeModel> items;
    private Context mContext;
    private LayoutInflater mInflater;
    private OnItemClickListener mOnItemClickListener;

    /**
     * Marks the trailing "more" tile; ordinary tiles use the value from super.getItemViewType.
     */
    public static final int VIEW_TYPE_MORE = 9;

    public LifeBrandsAdapter(Context context, List<LifeModel> items) {
        this.items = items;
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The "more" layout's root must be a TextView, because LastViewHolder casts the whole view
        // to one.
        return VIEW_TYPE_MORE == viewType ?
                new LastViewHolder(mInflater.inflate(R.layout.item_more_brands, parent, false)) :
                new ViewHolder(mInflater.inflate(R.layout.item_life_brand, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The "more" tile has no model and nothing to bind, so only brand positions reach
        // items.get.
        if (VIEW_TYPE_MORE != getItemViewType(position)) {
            ViewHolder viewHolder = (ViewHolder) holder;
            LifeModel model = items.get(position);
            ImageLoadFactory.display(mContext, model.icon, R.mipmap.default_brands, viewHolder.imageView);
            viewHolder.tvTitle.setText(model.subTitle);

            // An empty angle hides the badge with INVISIBLE, which keeps its space in the layout.
            // The badge is shown again on rebinding because holders are recycled between tiles.
            if (TextUtils.isEmpty(model.angle)) {
                viewHolder.tvBadge.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.tvBadge.setText(model.angle);
                viewHolder.tvBadge.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        // With 3 brands this returns 4: positions 0–2 are brands and position 3 is the "more"
        // tile.
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == items.size() ? VIEW_TYPE_MORE : super.getItemViewType(position);
    }

    /**
     * Callers must not pass the "more" tile's position, which equals items.size() and is outside
     * the list.
     */
    public LifeModel getItem(int position) {
        return items.get(position);
    }

    /**
     * Clears and refills the same list that was passed to the constructor, so the caller's list
     * changes too. Passing that same list as the collection empties it before it is copied, which
     * leaves the adapter empty.
     */
    public void update(Collection<LifeModel> collection) {
        items.clear();
        items.addAll(collection);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    private class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView imageView;
        TextView tvTitle;
        TextView tvBadge;

        ViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.iv_icon);
            tvTitle = (TextView) view.findViewById(R.id.tv_name);
            tvBadge = (TextView) view.findViewById(R.id.tv_badge);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the adapter is being
            // updated, and that value is passed on unchanged.
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    private class LastViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView textView;

        LastViewHolder(View view) {
            super(view);
            textView = (TextView) view;
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // For this tile the reported position equals the brand count, which is how the
            // listener can tell it from a brand.
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }
}
