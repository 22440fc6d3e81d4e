/*
 * Feeds a sticky-header list of foods grouped by category, where one row per food shows the image,
 * badges, sales, price and an optional quantity stepper. Sections are runs of adjacent foods that
 * share a categoryId; they are computed once in the constructor from the list as given, and they
 * back both SectionIndexer and the header ids. Stepper presses are passed to an external step
 * listener with the row position, and that listener decides whether each step is allowed.
 * stepCount and decrementCount let the caller move a visible row's button after making its own
 * change.
 */
package com.prilalio.food.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import prilalio.common.support.ImageLoaderUtils;
import prilalio.common.util.FormatUtils;
import prilalio.common.widget.IncAndDecButton;

import com.prilalio.food.R;
import com.squareup.picasso.Picasso;
import com.prilalio.food.model.Food;
import com.prilalio.food.model.SpecFood;
import com.google.gson.JsonObject;
import com.joooonho.SelectableRoundedImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * 商品列表的显示
 */
public class FoodAdapter extends BaseAdapter implements SectionIndexer, StickyListHeadersAdapter {

    private LayoutInflater inflater;
    private List<Food> foods;
    /**
     * Index of the first food in each section, sorted ascending and always starting at 0.
     */
    private int[] sectionStarts;
    private String[] sectionNames;
    private Context mContext;
    private IncAndDecButton.IncOrDecListener stepListener;
    /**
     * When false, rows show the button with increment disabled and no listener, so the count is
     * display-only.
     */
    private boolean showCounter; //是否可以加减商品数量
    /**
     * Pixel size of the square thumbnail that Picasso resizes and crops images to.
     */
    private final int imageSize;

    public FoodAdapter(Context context, List<Food> foodList, boolean showCounter) {
        mContext = context;
        inflater = LayoutInflater.from(context);
        foods = foodList;
        // Sections are derived from the list at construction time, so later changes to the list's
        // order or categories are not reflected in them.
        sectionStarts = computeSectionStarts();
        sectionNames = computeSectionNames();
        this.showCounter = showCounter;

        Resources res = context.getResources();
        imageSize = res.getDimensionPixelOffset(R.dimen.dimen_48dp);
    }

    /**
     * Reads the first food, so the list must not be empty. A new section starts wherever
     * categoryId changes from the previous item. Example: ids 5,5,7,7,7,5 give starts 0,2,5; the
     * final 5 forms its own section because runs are only compared with their neighbour.
     */
    private int[] computeSectionStarts() {
        List<Integer> sections = new ArrayList<>();
        int categoryId = foods.get(0).categoryId;
        sections.add(0);
        final int foodSize = foods.size();
        for (int i = 1; i < foodSize; i++) {
            final int cid = foods.get(i).categoryId;
            if (cid != categoryId) {
                sections.add(i);
                categoryId = cid;
            }
        }
        final int sectionSize = sections.size();
        int[] sectionSet = new int[sectionSize];
        for (int i = 0; i < sectionSize; i++) {
            sectionSet[i] = sections.get(i);
        }
        return sectionSet;
    }

    /**
     * Each section takes the categoryName of its first food.
     */
    private String[] computeSectionNames() {
        final int sectionSize = sectionStarts.length;
        String[] sections = new String[sectionSize];
        for (int i = 0; i < sectionSize; i++) {
            sections[i] = foods.get(sectionStarts[i]).categoryName;
        }
        return sections;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {

        TextView textView;
        if (convertView == null) {
            // The header TextView is built in code with fixed color, 13sp text and 12dp/8dp
            // padding, and recycled headers only get their text changed.
            textView = new TextView(mContext);
            textView.setTextColor(ContextCompat.getColor(mContext, R.color.a1_gray));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            int dp12 = parent.getResources().getDimensionPixelSize(R.dimen.dimen_12dp);
            int dp8 = parent.getResources().getDimensionPixelSize(R.dimen.dimen_8dp);
            textView.setPadding(dp12, dp8, dp12, dp8);
            convertView = textView;
        } else {
            textView = (TextView) convertView;
        }
        textView.setText(foods.get(position).categoryName);

        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final FoodViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_food_list, parent, false);
            holder = new FoodViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (FoodViewHolder) convertView.getTag();
        }

        final Food food = foods.get(position);

        // Both branches tag the request with the Context, so Picasso requests can be paused or
        // cancelled per screen. Foods without a network URL still load the placeholder at the same
        // size.
        if (ImageLoaderUtils.isNetworkUrl(food.pic)) {
            Picasso.with(mContext)
                    .load(food.pic)
                    .placeholder(R.mipmap.ic_default_load)
                    .error(R.mipmap.ic_default_load)
                    .resize(imageSize, imageSize)
                    .centerCrop().tag(mContext)
                    .into(holder.imageView);
        } else {
            Picasso.with(mContext).load(R.mipmap.ic_default_load).resize(imageSize, imageSize).centerCrop().tag(mContext).into(holder.imageView);
        }

        if (food.specifications == null) {
            holder.tvSpec.setVisibility(View.GONE);
        } else {
            holder.tvSpec.setVisibility(View.VISIBLE);
        }

        // Only the first attribute is used. The short label "新" is expanded to "新品", and iconColor
        // is prefixed with '#' before Color.parseColor.
        if (food.attributes != null && food.attributes.size() > 0) { // 商品属性
            JsonObject attr = food.attributes.get(0).getAsJsonObject();
            if (attr.has("iconName")) {
                holder.attributeView.setVisibility(View.VISIBLE);
                String text = attr.get("iconName").getAsString();
                if (TextUtils.equals(text, "新")) {
                    holder.attributeView.setText("新品");
                } else {
                    holder.attributeView.setText(text);
                }
                if (attr.has("iconColor")) {
                    holder.attributeView.setBackgroundColor(Color.parseColor('#' + attr.get("iconColor").getAsString()));
                }
            }
        } else {
            holder.attributeView.setVisibility(View.INVISIBLE);
        }

        holder.nameView.setText(food.name);
        if (TextUtils.isEmpty(food.description)) {
            holder.descriptionView.setVisibility(View.GONE);
        } else {
            holder.descriptionView.setText(food.description);
            holder.descriptionView.setVisibility(View.VISIBLE);
        }

        // The satisfaction rate is shown only when it is positive, with trailing zeros trimmed and
        // a percent sign added.
        if (food.satisfyRate > 0) {
            holder.salesView.setText(String.format(Locale.CHINA, "月售%1$d份  好评率%2$s",
                    food.monthSales, FormatUtils.trimFloatZeros(food.satisfyRate) + "%"));
        } else {
            holder.salesView.setText(String.format(Locale.CHINA, "月售%d份", food.monthSales));
        }

        String text = null;
        if (food.activity != null) {
            // A JSON null imageText is treated the same as a missing one, so the discount badge
            // stays hidden.
            if (food.activity.has("imageText") && !food.activity.get("imageText").isJsonNull()) {
                text = food.activity.get("imageText").getAsString();
            }
        }

        if (TextUtils.isEmpty(text)) {
            holder.discountView.setVisibility(View.GONE);
        } else {
            holder.discountView.setVisibility(View.VISIBLE);
            holder.discountView.setText(String.format("%s优惠", text));
        }
        // Price is taken from the first SpecFood, so every food is expected to have at least one.
        final SpecFood specFood = food.specfoods.get(0);
        holder.tvPrice.setText(FormatUtils.trimFloatZeros(specFood.price));
        // An original price of 0 means there is no markdown; otherwise the old price is shown
        // struck through.
        if (specFood.originalPrice == 0f) {
            holder.tvOriginalPrice.setVisibility(View.INVISIBLE);
        } else {
            holder.tvOriginalPrice.setVisibility(View.VISIBLE);
            holder.tvOriginalPrice.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            holder.tvOriginalPrice.setText(FormatUtils.formatYuan(specFood.originalPrice));
        }

        if (showCounter) {
            // A food counts as sold out only if it has no specifications and the first SpecFood's
            // stock is 0 or less. Foods with specifications always get a stepper.
            if (food.specifications == null && specFood.stock <= 0) {  //售罄
                holder.mIncAndDecButton.setVisibility(View.INVISIBLE);
                holder.mIncAndDecButton.setOnIncOrDecChangeListener(null);
                holder.soldOutView.setText("已售完"); //商品已卖完
                holder.soldOutView.setVisibility(View.VISIBLE);
            } else { //有库存
                holder.soldOutView.setVisibility(View.INVISIBLE);
                holder.mIncAndDecButton.setVisibility(View.VISIBLE);
                holder.mIncAndDecButton.setIncrementEnabled(true);
                holder.mIncAndDecButton.setCount(food.count);
                // For foods with specifications that are already in the cart, the decrement side
                // is shown as not activated.
                if (food.count > 0 && food.specifications != null) {
                    holder.mIncAndDecButton.setDecrementActivated(false);
                } else {
                    holder.mIncAndDecButton.setDecrementActivated(true);
                }
                holder.mIncAndDecButton.setOnIncOrDecChangeListener(new IncAndDecButton.IncOrDecListener() {
                    @Override
                    public boolean canIncrement(View view, int count) {
                        // Steps pass the adapter position rather than the count. With no step
                        // listener, every press is refused.
                        return stepListener != null && stepListener.canIncrement(view, position);
                    }

                    @Override
                    public boolean canDecrement(View view, int count) {
                        return stepListener != null && stepListener.canDecrement(view, position);
                    }
                });
            }
        } else {
            holder.mIncAndDecButton.setVisibility(View.VISIBLE);
            holder.mIncAndDecButton.setOnIncOrDecChangeListener(null);
            holder.mIncAndDecButton.setIncrementEnabled(false);
            holder.soldOutView.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        return foods.get(position).categoryId;
    }

    @Override
    public int getCount() {
        return foods.size();
    }

    @Override
    public Object getItem(int position) {
        return getFood(position);
    }

    public Food getFood(int position) {
        return foods.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object[] getSections() {
        return sectionNames;
    }

    /**
     * Out-of-range section indices are clamped to the first or last section, and with no sections
     * the result is 0.
     */
    @Override
    public int getPositionForSection(int section) {
        int count = sectionStarts.length;
        if (count == 0) {
            return 0;
        }
        if (section >= count) {
            section = count - 1;
        } else if (section < 0) {
            section = 0;
        }
        return sectionStarts[section];
    }

    @Override
    public int getSectionForPosition(int position) {
        int count = sectionStarts.length;
        for (int i = 0; i < count; i++) {
            if (position < sectionStarts[i]) {
                return i - 1;
            }
        }
        return count - 1;
    }

    public void setStepListener(IncAndDecButton.IncOrDecListener listener) {
        stepListener = listener;
    }

    /**
     * 设置商品的增减
     */
    public void stepCount(View item, int position, boolean increment) {
        if (item != null) {
            IncAndDecButton button = (IncAndDecButton) item.findViewById(R.id.mIncAndDecButton_food);
            if (button != null) {
                if (increment) {
                    button.increase(1);
                } else {
                    button.decrease(1);
                }
            }
        }
    }

    /**
     * Same lookup as stepCount, but lowers the count by the given amount in one call.
     */
    public void decrementCount(View item, int count) {
        if (item != null) {
            IncAndDecButton button = (IncAndDecButton) item.findViewById(R.id.mIncAndDecButton_food);
            if (button != null) {
                button.decrease(count);
            }
        }
    }

    private static class FoodViewHolder {
        SelectableRoundedImageView imageView;
        TextView nameView;
        TextView attributeView;
        TextView descriptionView;
        TextView salesView;
        TextView discountView;
        TextView tvPrice;
        TextView tvOriginalPrice;
        TextView soldOutView;
        IncAndDecButton mIncAndDecButton;
        TextView tvSpec;   //商品单独的规格

        public FoodViewHolder(View convertView) {
            imageView = (SelectableRoundedImageView) convertView.findViewById(R.id.iv_food);
            nameView = (TextView) convertView.findViewById(R.id.tv_food_name);
            attributeView = (TextView) convertView.findViewById(R.id.tv_food_attribute);
            tvSpec = (TextView) convertView.findViewById(R.id.tv_food_spec);
            descriptionView = (TextView) convertView.findViewById(R.id.tv_food_description);
            salesView = (TextView) convertView.findViewById(R.id.tv_food_sales);
            discountView = (TextView) convertView.findViewById(R.id.tv_food_discount);
            tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
            tvOriginalPrice = (TextView) convertView.findViewById(R.id.tv_original_price);
            mIncAndDecButton = (IncAndDecButton) convertView.findViewById(R.id.mIncAndDecButton_food);
            soldOutView = (TextView) convertView.findViewById(R.id.tv_sale_out);
        }
    }
}
