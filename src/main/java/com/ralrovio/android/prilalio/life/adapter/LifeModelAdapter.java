/*
 * Feeds a RecyclerView one brand row per LifeModel, plus one trailing "more brands" row. View type
 * 9 marks that row in both creation and binding. Brand rows show an icon, a subtitle and an
 * optional badge, while the more-brands row binds nothing. Both holder types pass clicks to the
 * single ItemClickListener with the adapter position, so position == models.size() means the
 * more-brands row was tapped.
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

import prilalio.common.listener.ItemClickListener;
import prilalio.common.model.LifeModel;
import prilalio.common.support.ImageLoaderUtils;

import com.ralrovio.android.prilalio.life.R;

import java.util.Collection;
import java.util.List;

public class LifeModelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    private Context mContext;
    private ItemClickListener itemClickListener;
    private List<LifeModel> models;

    public LifeModelAdapter(Context context, List<LifeModel> models) {
        // Kept by reference, not copied. replaceModels therefore clears and refills the caller's
        // own list.
        this.models = models;
        mContext = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes whenever rows shift.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 9 inflates the more-brands layout. Every other type, which is the default from
        // super, gets a brand row.
        return 9 == viewType ?
                new MoreBrandsHolder(inflater.inflate(R.layout.item_more_brands, parent, false)) :
                new LifeBrandHolder(inflater.inflate(R.layout.item_life_brand, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Skipping the more-brands row is required: binding it would call
        // models.get(models.size()), which throws IndexOutOfBoundsException.
        if (9 != getItemViewType(position)) {
            final LifeBrandHolder brandHolder = (LifeBrandHolder) holder;
            LifeModel model = models.get(position);
            ImageLoaderUtils.loadImageWithPlaceholder(mContext, model.icon, R.mipmap.default_brands, brandHolder.icon);
            brandHolder.tvTitle.setText(model.subTitle);
            if (TextUtils.isEmpty(model.angle)) {
                // Holders are reused, so the badge state must be reset on every bind. INVISIBLE
                // keeps the badge's space.
                brandHolder.badge.setVisibility(View.INVISIBLE);
            } else {
                brandHolder.badge.setText(model.angle);
                brandHolder.badge.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // With 3 models this returns 4: positions 0 to 2 are brands and position 3 is more-brands.
        // An empty list still shows the more-brands row.
        return models.size() + 1;
    }

    // The extra last item is the "more brands" entry (view type 9).
    @Override
    public int getItemViewType(int position) {
        return position == models.size() ? 9 : super.getItemViewType(position);
    }

    public LifeModel getModel(int position) {
        // Valid only below models.size(). At the more-brands position it throws.
        return models.get(position);
    }

    public void replaceModels(Collection<LifeModel> list) {
        models.clear();
        models.addAll(list);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    private class LifeBrandHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView icon;
        TextView tvTitle;
        TextView badge;

        LifeBrandHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.iv_icon);
            tvTitle = (TextView) view.findViewById(R.id.tv_name);
            badge = (TextView) view.findViewById(R.id.tv_badge);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                // getAdapterPosition can return NO_POSITION (-1) while an update is pending, and
                // the listener receives that value as is.
                itemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    private class MoreBrandsHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView text;

        MoreBrandsHolder(View itemView) {
            super(itemView);
            // The root of item_more_brands is cast directly, so that layout's root must be a
            // TextView.
            text = (TextView) itemView;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }
}
