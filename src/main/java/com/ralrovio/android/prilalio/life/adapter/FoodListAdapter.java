/*
 * Shows food items in a list with sticky category headers and an index over the categories, with a
 * per-row counter for adding items. The constructor splits the list into sections wherever
 * `categoryId` changes between neighbouring items, and keeps each section's start position and
 * `categoryName`. `getHeaderView`, `getHeaderId`, `getSections`, `getPositionForSection` and
 * `getSectionForPosition` all work from that split. `getView` writes counter changes into
 * `Food.count` and forwards them to the registered counter listener by row position. `updateView`
 * and `clearShopCar` move the counter of a row view the caller already has, without a full rebind.
 */
package com.ralrovio.android.prilalio.life.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.factory.ImageLoadFactory;
import com.ralrovio.android.prilalio.life.listener.OnItemClickListener;
import com.ralrovio.android.prilalio.life.model.food.Food;
import com.ralrovio.android.prilalio.life.util.StringUtils;
import com.ralrovio.android.prilalio.life.widget.view.IncAndDecButton;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * 美食商品列表
 */
public class FoodListAdapter extends BaseAdapter implements StickyListHeadersAdapter,
        SectionIndexer {

    /**
     * The caller's list, held by reference. Rows, headers and item lookups all index into it by
     * position.
     */
    private List<Food> items;

    /**
     * Start position of each run of equal `categoryId`, in ascending order, with `sectionHeaders`
     * holding one name per entry. Both arrays are built only in the constructor.
     */
    private int[] sectionIndices;
    private String[] sectionHeaders;
    private LayoutInflater mInflater;

    /**
     * Chooses between the live counter and the resting text in `getView`.
     */
    private boolean isOpen;
    /**
     * Pixel size of the square that icons are resized and cropped to.
     */
    private final int dimen40;
    private Context mContext;

    public FoodListAdapter(Context context, List<Food> foodList,
                           boolean is_open) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        this.items = foodList;
        // `items` must be assigned before this call, and the indices must exist before the
        // headers, because `getSectionHeaders` reads `sectionIndices`.
        this.sectionIndices = getSectionIndices();
        this.sectionHeaders = getSectionHeaders();
        this.isOpen = is_open;
        dimen40 = context.getResources().getDimensionPixelOffset(R.dimen.dimen_40dp);
    }

    /**
     * Only changes between neighbouring items start a section. For categoryIds [1,1,2,2,2,1] the
     * result is [0,2,5], so the repeated 1 becomes a third section rather than joining the first.
     */
    private int[] getSectionIndices() {
        ArrayList<Integer> sectionIndices = new ArrayList<>();
        // An empty list has no sections; otherwise the first item always starts one.
        if (items.isEmpty()) {
            return new int[0];
        }
        int lastFirstType = items.get(0).categoryId;
        sectionIndices.add(0);
        for (int i = 1, size = items.size(); i < size; i++) {
            int type = items.get(i).categoryId;
            if (type != lastFirstType) {
                lastFirstType = type;
                sectionIndices.add(i);
            }
        }
        // Unboxes the collected positions into the plain array kept by the adapter.
        int[] res = new int[sectionIndices.size()];
        for (int i = 0, len = res.length; i < len; ++i) {
            res[i] = sectionIndices.get(i);
        }
        return res;
    }

    private String[] getSectionHeaders() {
        // Names each section after the `categoryName` of its first item, giving an array the same
        // length as `sectionIndices`.
        String[] res = new String[sectionIndices.length];
        for (int i = 0; i < res.length; i++) {
            res[i] = items.get(sectionIndices[i]).categoryName;
        }
        return res;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            // The header is a `TextView` built and styled in code only when nothing is recycled.
            // Its holder sits in the tag, so reused headers just get new text.
            convertView = holder.tvHeader = new TextView(mContext);
            holder.tvHeader.setTextColor(ContextCompat.getColor(mContext, R.color.a1_gray));
            holder.tvHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            int padding_12 = parent.getResources().getDimensionPixelSize(R.dimen.dimen_12dp);
            int padding_8 = parent.getResources().getDimensionPixelSize(R.dimen.dimen_8dp);
            holder.tvHeader.setPadding(padding_12, padding_8, padding_12, padding_8);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        // Uses the row's own `categoryName`, so every row of a section yields the same header
        // text.
        holder.tvHeader.setText(items.get(position).categoryName);
        return convertView;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_food_list,
                    parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Food food = items.get(position);

        // Any value that `isUri` rejects shows the default picture at the same 40dp crop. This
        // also replaces the previous item's picture on a recycled row.
        if (ImageLoadFactory.isUri(food.pic)) {
            Picasso.with(mContext).load(food.pic)
                    .placeholder(R.mipmap.ic_default_load)
                    .error(R.mipmap.ic_default_load)
                    .resize(dimen40, dimen40)
                    .centerCrop().tag(mContext).into(holder.icon);
        } else {
            Picasso.with(mContext).load(R.mipmap.ic_default_load)
                    .resize(dimen40, dimen40)
                    .centerCrop().tag(mContext).into(holder.icon);
        }

        // Set again on every bind, so a recycled row reports its current position.
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null)
                    mOnItemClickListener.onItemClick(v, position);
            }
        });
        holder.tvName.setText(food.name);
        holder.tvDescription.setText(food.description);
        holder.mRatingBar.setRating(food.rating);
        holder.sales.setText(parent.getResources().getString(R.string.month_sales, food.sales));
        holder.price.setText(StringUtils.formatPrice(food.price));

        // There are three row states: open with stock shows the counter, open with no stock shows
        // sold-out text, and not open shows resting text. Only the first state leaves a listener
        // attached.
        if (isOpen) {
            if (food.stock > 0) {
                holder.tvSaleOut.setVisibility(View.INVISIBLE);
                holder.mIncAndDecButton.setVisibility(View.VISIBLE);
                holder.mIncAndDecButton.setCount(food.count);

                // A final copy, so the anonymous listener below can reach this row's counter.
                final ViewHolder itemHolder = holder;
                // Replaced on every bind, so a recycled counter reports changes for the `food` and
                // `position` it now shows.
                holder.mIncAndDecButton.setOnIncOrDecChangeListener(new IncAndDecButton.OnIncOrDecChangeListener() {
                    @Override
                    public void onIncrement(View view, int count) {
                        // With no external listener registered, the count is not stored in `food`
                        // and the decrement button is not shown.
                        if (mIncOrDecChangeListener != null) {
                            // A count of 1 means the first unit was just added, which is when the
                            // decrement button appears.
                            if (count == 1) {
                                itemHolder.mIncAndDecButton.showDecButton();
                            }
                            food.count = count;
                            mIncOrDecChangeListener.onIncrement(view, position);
                        }
                    }

                    @Override
                    public void onDecrement(int count) {
                        if (mIncOrDecChangeListener != null) {
                            food.count = count;
                            // Reaching zero hides the decrement button, matching `updateView` and
                            // `clearShopCar`.
                            if (count == 0) {
                                itemHolder.mIncAndDecButton.hideDecButton();
                            }
                            mIncOrDecChangeListener.onDecrement(position);
                        }
                    }
                });
            } else {
                holder.mIncAndDecButton.setVisibility(View.INVISIBLE);
                // Cleared so that a hidden counter on a recycled row cannot report changes for the
                // item it showed before.
                holder.mIncAndDecButton.setOnIncOrDecChangeListener(null);
                holder.tvSaleOut.setVisibility(View.VISIBLE);
                holder.tvSaleOut.setText("已售完");
            }
        } else {
            holder.mIncAndDecButton.setVisibility(View.INVISIBLE);
            holder.mIncAndDecButton.setOnIncOrDecChangeListener(null);
            holder.tvSaleOut.setVisibility(View.VISIBLE);
            holder.tvSaleOut.setText("休息中");
        }
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        return items.get(position).categoryId;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Food getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object[] getSections() {
        return sectionHeaders;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        int length = sectionIndices.length;
        if (length == 0) {
            return 0;
        }
        sectionIndex = sectionIndex >= length ? length - 1
                : (sectionIndex < 0 ? 0 : sectionIndex);//防止越界
        return sectionIndices[sectionIndex];
    }

    @Override
    public int getSectionForPosition(int position) {
        for (int i = 0, length = sectionIndices.length; i < length; i++) {
            if (position < sectionIndices[i]) {
                return i - 1;
            }
        }
        return sectionIndices.length - 1;
    }

    private IncAndDecButton.OnIncOrDecChangeListener mIncOrDecChangeListener;

    public void setIncOrDecChangeListener(IncAndDecButton.OnIncOrDecChangeListener listener) {
        this.mIncOrDecChangeListener = listener;
    }

    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * Moves the counter of an already visible row by one, without rebinding it. A null view, for a
     * row that is off screen, is ignored.
     */
    public void updateView(View view, int itemIndex, boolean isInc) {
        if (view == null) return;
        Food food = items.get(itemIndex);
        IncAndDecButton mIncAndDecButton = (IncAndDecButton) view.findViewById(R.id.mIncAndDecButton_food);
        if (mIncAndDecButton != null) {
            if (isInc) {
                mIncAndDecButton.increment(1);
            } else {
                mIncAndDecButton.decrement(1);
                // Reads the item's stored count after the decrement, to decide whether to hide the
                // decrement button.
                if (food.count == 0) {
                    mIncAndDecButton.hideDecButton();
                }
            }
        }
    }

    /**
     * Lowers the row's counter by `count` and hides its decrement button, whatever the resulting
     * value. A null view is ignored.
     */
    public void clearShopCar(View view, int count) {
        if (view == null) return;
        IncAndDecButton btn = (IncAndDecButton) view.findViewById(R.id.mIncAndDecButton_food);
        if (btn != null) {
            btn.decrement(count);
            btn.hideDecButton();
        }
    }

    private static class HeaderViewHolder {
        TextView tvHeader;
    }

    /**
     * Looks up each row's child views once per inflated row. `getView` reuses them through the
     * view tag.
     */
    private static class ViewHolder {
        SelectableRoundedImageView icon;
        TextView tvName;
        TextView tvDescription;
        RatingBar mRatingBar;
        TextView sales;
        TextView price;
        IncAndDecButton mIncAndDecButton;
        TextView tvSaleOut;

        public ViewHolder(View listItem) {
            icon = (SelectableRoundedImageView) listItem.findViewById(R.id.iv_food);
            tvName = (TextView) listItem.findViewById(R.id.tv_food_name);
            tvDescription = (TextView) listItem.findViewById(R.id.tv_food_description);
            mRatingBar = (RatingBar) listItem.findViewById(R.id.ratingbar_food);
            sales = (TextView) listItem.findViewById(R.id.tv_food_sales);
            price = (TextView) listItem.findViewById(R.id.tv_food_price);
            mIncAndDecButton = (IncAndDecButton) listItem.findViewById(R.id.mIncAndDecButton_food);
            tvSaleOut = (TextView) listItem.findViewById(R.id.tv_sale_out);
        }
    }
}
