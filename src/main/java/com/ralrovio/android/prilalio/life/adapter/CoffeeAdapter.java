/*
 * Feeds a sticky-header list of coffees, where each row shows a photo, a count badge, the name,
 * description and price, and an add button. Consecutive rows with the same categoryId form one
 * section. Section start positions and titles are kept in two parallel arrays, built by
 * getSectionIndices and then getSectionHeaders, in that order. Both arrays are rebuilt whenever
 * the list is cleared or replaced. The arrays back the SectionIndexer methods, while getHeaderId
 * and getHeaderView let the sticky list draw one header per category. A tap on a row's add button
 * is passed, with the row position, to the listener set through setOnAddListener.
 */
package com.ralrovio.android.prilalio.life.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.factory.ImageLoadFactory;
import com.ralrovio.android.prilalio.life.listener.OnItemClickListener;
import com.ralrovio.android.prilalio.life.model.starbucks.Coffee;
import com.ralrovio.android.prilalio.life.util.StringUtils;
import com.ralrovio.android.prilalio.life.util.ViewUtils;
import com.ralrovio.android.prilalio.life.widget.view.BadgeView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class CoffeeAdapter extends BaseAdapter implements
        StickyListHeadersAdapter, SectionIndexer {
    /**
     * The caller's own list, not a copy, so the caller sees the changes that clear and
     * replaceItems make to it.
     */
    private List<Coffee> items;
    private Context mContext;
    private LayoutInflater mInflater;
    private OnItemClickListener mOnAddListener;

    public CoffeeAdapter(@NonNull Context context , @NonNull List<Coffee> coffeeList) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.items = coffeeList;

        // Section indices must be built before headers, since getSectionHeaders reads
        // sectionIndices; clear and replaceItems rebuild both arrays in the same order.
        sectionIndices = getSectionIndices();
        sectionHeaders = getSectionHeaders();
    }

    /**
     * Start position of each section in ascending order, one entry per run of equal categoryId;
     * sectionHeaders holds the matching title at the same index.
     */
    private int[] sectionIndices;
    private String[] sectionHeaders;

    /**
     * Scans once and opens a new section wherever categoryId differs from the previous item, so a
     * category that appears in two separate runs yields two sections. Example: categoryIds
     * 1,1,2,2,2,1 give [0, 2, 5]. An empty list gives an empty array.
     */
    private int[] getSectionIndices() {
        if (items.isEmpty()) {
            return new int[0];
        }
        ArrayList<Integer> sectionIndices = new ArrayList<>();
        int lastFirstType = items.get(0).categoryId;
        sectionIndices.add(0);
        for (int i = 1, size = this.items.size(); i < size; i++) {
            int firstType = items.get(i).categoryId;
            if (firstType != lastFirstType) {
                lastFirstType = firstType;
                sectionIndices.add(i);
            }
        }
        int[] sections = new int[sectionIndices.size()];
        for (int i = 0, size = sections.length; i < size; i++) {
            sections[i] = sectionIndices.get(i);
        }
        return sections;
    }

    /**
     * Each section's title is the tag of its first item, so this must run after sectionIndices
     * matches the current items.
     */
    private String[] getSectionHeaders() {
        String[] sections = new String[sectionIndices.length];
        for (int i = 0, size = sections.length; i < size; i++) {
            sections[i] =items.get(sectionIndices[i]).tag;
        }
        return sections;
    }

    /**
     * Does nothing when the list is already empty, so no change notification is sent in that case.
     */
    public void clear() {
        if (!this.items.isEmpty()) {
            this.items.clear();
            sectionIndices = getSectionIndices();
            sectionHeaders = getSectionHeaders();
            notifyDataSetChanged();
        }
    }

    /**
     * Refills the existing list instead of swapping the reference, then rebuilds both section
     * arrays before notifying the view.
     */
    public void replaceItems(@NonNull Collection<Coffee> newItems) {
        if (!this.items.isEmpty()) {
            this.items.clear();
        }
        this.items.addAll(newItems);
        sectionIndices = getSectionIndices();
        sectionHeaders = getSectionHeaders();
        notifyDataSetChanged();
    }

    @Override
    public View getHeaderView(final int position, View convertView, ViewGroup parent) {
        // Header views are plain TextViews built in code and reused through a holder stored in the
        // view's tag.
        HeaderViewHolder mHolder;
        if (convertView == null) {
            mHolder = new HeaderViewHolder();
            convertView = mHolder.tvHeader = new TextView(mContext);
            convertView.setBackgroundResource(R.color.windowBackground);
            mHolder.tvHeader.setTextColor(ContextCompat.getColor(mContext, R.color.a1_gray));
            mHolder.tvHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            final int padding_12 = parent.getResources().getDimensionPixelSize(R
                    .dimen.dimen_12dp);
            final int padding_8 = parent.getResources().getDimensionPixelSize(R
                    .dimen.dimen_8dp);
            mHolder.tvHeader.setPadding(padding_12,padding_8,padding_12,padding_8);
            convertView.setTag(mHolder);
        } else {
            mHolder = (HeaderViewHolder) convertView.getTag();
        }

        // The header text comes from this row's own tag, so it matches sectionHeaders only when
        // every item in a run shares one tag.
        mHolder.tvHeader.setText(items.get(position).tag);
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // Using categoryId as the header id makes the sticky list start a new header wherever
        // consecutive rows change category.
        return items.get(position).categoryId;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Coffee getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they are not stable across replaceItems.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        if (convertView == null) {
            // A row is inflated only when no recycled view is offered; the holder in the tag
            // caches its child lookups.
            convertView = mInflater.inflate(R.layout.item_coffee_list, parent, false);
            mHolder = new ViewHolder(convertView);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        Coffee coffee = items.get(position);
        // A photoUrl that is not a URI shows the empty placeholder image. The mContext tag lets
        // Picasso pause or cancel this screen's requests together.
        if (ImageLoadFactory.isUri(coffee.photoUrl)) {
            Picasso.with(mContext)
                    .load(coffee.photoUrl)
                    .placeholder(R.mipmap.empty_img)
                    .error(R.mipmap.empty_img)
                    .tag(mContext)
                    .resizeDimen(R.dimen.dimen_80dp, R.dimen.dimen_100dp)
                    .centerInside()
                    .into(mHolder.ivCoffee);
        } else {
            Picasso.with(mContext)
                    .load(R.mipmap.empty_img)
                    .tag(mContext)
                    .into(mHolder.ivCoffee);
        }
        // The badge is hidden by making it transparent rather than removing it, so the row layout
        // does not shift.
        if (coffee.count > 0) {
            mHolder.mBadgeView.setText(String.valueOf(coffee.count));
            mHolder.mBadgeView.show();
        } else {
            mHolder.mBadgeView.setAlpha(0);
        }
        mHolder.tvCoffeeName.setText(coffee.productName);
        mHolder.tvCoffeeDescription.setText(coffee.description);
        mHolder.tvCoffeePrice.setText(StringUtils.formatPrice(coffee.price));
        // A new listener is set on every bind so the captured position matches the row this
        // recycled view now shows. Rapid repeat taps are dropped by isFastDoubleClick.
        mHolder.mIncButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ViewUtils.isFastDoubleClick()) {
                    return;
                }
                if (mOnAddListener != null)
                    mOnAddListener.onItemClick(v, position);
            }
        });
        return convertView;
    }

    @Override
    public Object[] getSections() {
        return sectionHeaders;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        if (sectionIndices.length == 0) {
            return 0;
        }

        if (sectionIndex >= sectionIndices.length) {
            sectionIndex = sectionIndices.length - 1;
        } else if (sectionIndex < 0) {
            sectionIndex = 0;
        }
        return sectionIndices[sectionIndex];
    }

    @Override
    public int getSectionForPosition(int position) {
        // Finds the first section that starts after position and returns the section before it.
        // Example: with [0, 3, 7], position 5 returns 1 and position 9 falls through to 2. A
        // negative position returns -1, as does any position when there are no sections.
        for (int i = 0, size = sectionIndices.length; i < size; i++) {
            if (position < sectionIndices[i]) {
                return i - 1;
            }
        }
        return sectionIndices.length - 1;
    }

    public void setOnAddListener(OnItemClickListener mOnAddListener) {
        this.mOnAddListener = mOnAddListener;
    }

    /**
     * Refreshes only the badge of a row that is already showing, without a full
     * notifyDataSetChanged. view must be that row's view and itemIndex its index in items. A null
     * view is ignored.
     */
    public void updateView(View view, int itemIndex) {
        if (view == null) return;

        Coffee coffee = items.get(itemIndex);
        BadgeView badgeView = (BadgeView) view.findViewById(R.id.mBadgeView);
        if (badgeView != null) {
            if (coffee.count > 0) {
                badgeView.setText(String.valueOf(coffee.count));
                badgeView.show();
            } else {
                badgeView.setAlpha(0);
            }
        }
    }

    /**
     * Caches the row's child views so getView does not repeat findViewById on every bind.
     */
    private static class ViewHolder {
        ImageView ivCoffee;
        BadgeView mBadgeView;
        TextView tvCoffeeName;
        TextView tvCoffeeDescription;
        TextView tvCoffeePrice;
        ImageButton mIncButton;

        ViewHolder(View itemView) {
            this.ivCoffee = (ImageView) itemView.findViewById(R.id.iv_coffee);
            this.mBadgeView = (BadgeView) itemView.findViewById(R.id.mBadgeView);
            this.tvCoffeeName = (TextView) itemView.findViewById(R.id.tv_coffee_name);
            this.tvCoffeeDescription = (TextView) itemView.findViewById(R.id.tv_coffee_description);
            this.tvCoffeePrice = (TextView) itemView.findViewById(R.id.tv_coffee_price);
            this.mIncButton = (ImageButton) itemView.findViewById(R.id.mIncButton);
        }
    }

    private static class HeaderViewHolder {
        TextView tvHeader;
    }
}
