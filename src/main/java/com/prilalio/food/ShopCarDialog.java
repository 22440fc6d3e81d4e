/*
 * Shows the cart as a bottom popup list with a row per chosen food, quantity steppers and an
 * optional packing-fee footer. The constructor builds the list and footer, and showAt places the
 * popup just above a parent view. Each row's stepper changes the item's quantity in place, redraws
 * that row's price, adjusts the running packing fee stored on the footer's tag, and then passes
 * the food id to the listener set through setStepListener. When a quantity reaches zero, the
 * maximum-discount flag is recomputed, the list refreshes, and the popup closes if the list is
 * empty. Clearing asks for confirmation first and then calls the listener set through
 * setClearListener.
 */
package com.prilalio.food;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import prilalio.common.util.DisplayUtils;
import prilalio.common.util.FormatUtils;
import prilalio.common.util.ListUtils;
import prilalio.common.util.MathUtils;
import prilalio.common.util.StringUtils;
import prilalio.common.widget.IncAndDecButton;

import com.prilalio.food.model.ChoiceFood;
import com.prilalio.food.model.Specs;

import java.util.List;

/**
 * 外卖商品购物车详情列表
 */
class ShopCarDialog extends PopupWindow implements View.OnClickListener {

    private Context context;
    private ShopCarAdapter adapter;
    /**
     * Y position for showAtLocation, worked out on the first showAt; 0 means it has not been
     * computed yet.
     */
    private int offset;
    /**
     * Called only after the user confirms the clear dialog, and it receives the clear button view.
     */
    private View.OnClickListener clearListener;
    private ListView mListView;
    /**
     * Inflated once on the first positive fee and reused, so it is added to or removed from the
     * list rather than rebuilt.
     */
    private View footerView;
    /**
     * Shows the packing-fee total, and its tag holds the same total as a Float so the stepper
     * callbacks can adjust it without summing all items again.
     */
    private TextView packingFeeView;

    ShopCarDialog(Context context, List<ChoiceFood> items, String tips) {
        super(context);
        // The popup spans the full screen width, and its height is set later in showAt.
        int screenWidth = DisplayUtils.getScreenWidth(context);
        setWidth(screenWidth);
        // A transparent background lets the layout's own spacing show through, and focus and
        // outside touches are off, so the popup is closed only through the views wired to onClick
        // below.
        setBackgroundDrawable(new ColorDrawable(0));
        setFocusable(false);
        setOutsideTouchable(false);

        setAnimationStyle(R.style.DialogAnimation);
        this.context = context;
        View contentView = LayoutInflater.from(context).inflate(R.layout.pop_shop_car, null);
        mListView = (ListView) contentView.findViewById(R.id.lv_shop_car);

        TextView tvTips = (TextView) contentView.findViewById(R.id.tv_shop_car_tips);
        // The tips line appears only for a non-empty string and otherwise keeps the visibility set
        // in the layout.
        if (!TextUtils.isEmpty(tips)) {
            tvTips.setText(tips);
            tvTips.setVisibility(View.VISIBLE);
        }

        adapter = new ShopCarAdapter(context, items);
        mListView.setAdapter(adapter);
        setContentView(contentView);
        // The two spacer views close the popup, because onClick dismisses for any id other than
        // the clear button.
        contentView.findViewById(R.id.view_space).setOnClickListener(this);
        contentView.findViewById(R.id.view_space_top).setOnClickListener(this);
        contentView.findViewById(R.id.tv_btn_clear_shop_car).setOnClickListener(this);

        // Adds the footer right away if the starting items already carry a packing fee.
        updatePackingFee(items);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_btn_clear_shop_car) {
            new AlertDialog.Builder(context)
                    .setMessage("清空购物车？")
                    .setPositiveButton(R.string.clear_empty, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (clearListener != null) {
                                // The original clear-button view is forwarded, so the listener
                                // sees the button id and not the dialog.
                                clearListener.onClick(v);
                            }
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        } else {
            dismiss();
        }
    }

    public void showAt(View parent, int itemHeight) {
        // Height and offset are fixed on the first call, and later calls reuse them even if the
        // itemHeight passed in differs. Example: parent top at y=1800 and itemHeight 600 give
        // offset 1200, so the popup's bottom edge meets the parent's top edge.
        if (offset == 0) {
            // 首次显示时设置高度，并计算在parent上方显示的纵向偏移
            setHeight(itemHeight);
            int[] position = new int[2];
            parent.getLocationOnScreen(position);
            offset = position[1] - itemHeight;
        }
        showAtLocation(parent, Gravity.NO_GRAVITY, 0, offset);
    }

    void updatePackingFee(List<ChoiceFood> items) {
        // Sums packingFee × quantity for all items. Example: a fee of 1.5 with quantity 2 plus a
        // fee of 1 with quantity 1 gives 4.0.
        float fee = 0f;
        for (ChoiceFood item : items) {
            fee += item.packingFee * item.quantity;
        }
        if (fee > 0f) {
            if (footerView == null) {
                footerView = LayoutInflater.from(getContentView().getContext()).inflate(R.layout.layout_foodcar_footer, null);
                packingFeeView = (TextView) footerView.findViewById(R.id.tv_packing_fee);
            }
            packingFeeView.setText(FormatUtils.formatYuan(fee));
            packingFeeView.setTag(fee);
            //检查footer是否已经加入了ListView
            if (mListView.getFooterViewsCount() == 0) {
                mListView.addFooterView(footerView);
            }
        } else { //有需要Remove掉footer
            // The tag is cleared so that the stepper callbacks start again from no stored fee.
            if (footerView != null) {
                mListView.removeFooterView(footerView);
            }
            if (packingFeeView != null) {
                packingFeeView.setTag(null);
            }
        }
    }

    void setStepListener(IncAndDecButton.IncOrDecListener listener) {
        adapter.setListener(listener);
    }

    void setClearListener(View.OnClickListener listener) {
        clearListener = listener;
    }

    /**
     * Binds the shared list of ChoiceFood items, which it holds by reference rather than as a
     * copy, so quantity changes made here are seen by the caller.
     */
    private class ShopCarAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<ChoiceFood> items;
        /**
         * Notified after each local change with the food id in place of the count argument.
         */
        private IncAndDecButton.IncOrDecListener listener;

        @Override
        public Object getItem(int position) {
            return getFood(position);
        }

        ShopCarAdapter(Context context, List<ChoiceFood> items) {
            inflater = LayoutInflater.from(context);
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ItemHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_shop_car_list, parent, false);
                holder = new ItemHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }
            final ChoiceFood choiceFood = items.get(position);
            holder.nameView.setText(choiceFood.foodName);

            // Three pricing cases. With maxDiscount, only maxQuantity units get the discounted
            // price, for example price 8, original 10, maxQuantity 1 and quantity 3 give 8 + 10×2
            // = 28. With no original price, every unit costs price. Otherwise every unit is
            // charged at originalPrice.
            float price;
            if (choiceFood.maxDiscount) {
                price = choiceFood.price * choiceFood.maxQuantity +
                        choiceFood.originalPrice * (choiceFood.quantity - choiceFood.maxQuantity);
            } else if (choiceFood.originalPrice == 0f) {
                price = choiceFood.price * choiceFood.quantity;
            } else {
                price = choiceFood.originalPrice * choiceFood.quantity;
            }
            holder.priceView.setText(FormatUtils.formatYuanDouble(MathUtils.round(price, 2)));
            holder.mIncAndDecButton.setCount(choiceFood.quantity);

            StringBuilder builder = new StringBuilder();

            // Spec values are joined with no separator, and each attribute value is then added
            // after " / ".
            if (!ListUtils.isNullOrEmpty(choiceFood.newSpecs)) {
                for (Specs specs : choiceFood.newSpecs) {
                    builder.append(specs.value);
                }
            }

            if (!ListUtils.isNullOrEmpty(choiceFood.attrs)) {
                for (Specs attr : choiceFood.attrs) {
                    builder.append(" / ").append(attr.value);
                }
            }

            // The spec line is hidden when there are neither specs nor attributes.
            if (builder.length() == 0) {
                holder.specView.setVisibility(View.GONE);
            } else {
                holder.specView.setVisibility(View.VISIBLE);
                holder.specView.setText(builder);
            }

            // The listener is set again on every bind, so a recycled row always acts on the food
            // at its current position.
            holder.mIncAndDecButton.setOnIncOrDecChangeListener(new IncAndDecButton.IncOrDecListener() {
                @Override
                public boolean canIncrement(View view, int maxCount) {
                    // The quantity is changed first because the price formulas below read the new
                    // quantity.
                    choiceFood.quantity++;
                    float price;
                    if (choiceFood.maxDiscount) {
                        price = choiceFood.price * choiceFood.maxQuantity +
                                choiceFood.originalPrice * (choiceFood.quantity - choiceFood.maxQuantity);
                    } else if (choiceFood.originalPrice == 0f) {
                        price = choiceFood.price * choiceFood.quantity;
                    } else {
                        price = choiceFood.originalPrice * choiceFood.quantity;
                    }
                    holder.priceView.setText(FormatUtils.formatYuanDouble(MathUtils.round(price, 2)));
                    //更新包装费
                    if (choiceFood.packingFee > 0) {
                        float fee = StringUtils.toFloat(packingFeeView.getTag());
                        fee += choiceFood.packingFee;
                        packingFeeView.setText(FormatUtils.formatYuan(fee));
                        packingFeeView.setTag(fee);
                    }
                    if (listener != null) {
                        listener.canIncrement(view, choiceFood.id);
                    }
                    return true;
                }

                @Override
                public boolean canDecrement(View view, int maxCount) {
                    // Without an outer listener, decrementing is refused and nothing changes.
                    if (listener != null) {
                        choiceFood.quantity--;
                        if (choiceFood.packingFee > 0) {
                            float fee = StringUtils.toFloat(packingFeeView.getTag());
                            fee -= choiceFood.packingFee;
                            // When the running fee drops to zero or below, the footer is removed
                            // and its tag cleared, which matches the empty state of
                            // updatePackingFee.
                            if (fee > 0) {
                                packingFeeView.setText(FormatUtils.formatYuan(fee));
                                packingFeeView.setTag(fee);
                            } else {
                                mListView.removeFooterView(footerView);
                                packingFeeView.setTag(null);
                            }
                        }
                        listener.canDecrement(view, choiceFood.id);
                        // At zero the row is not repriced; the discount flag is recomputed over
                        // all items and the list is refreshed. Returning false tells the button
                        // that this step produced no remaining count.
                        if (choiceFood.quantity == 0) {
                            updateMaxDiscount(items);
                            notifyDataSetChanged();
                            // isEmpty is true when getCount is 0, so the popup closes once the
                            // item list no longer has any entries.
                            if (isEmpty()) {
                                dismiss();
                            }
                            return false;
                        } else {
                            float price;
                            if (choiceFood.maxDiscount) {
                                price = choiceFood.price * choiceFood.maxQuantity +
                                        choiceFood.originalPrice * (choiceFood.quantity - choiceFood.maxQuantity);
                            } else if (choiceFood.originalPrice == 0f) {
                                price = choiceFood.price * choiceFood.quantity;
                            } else {
                                price = choiceFood.originalPrice * choiceFood.quantity;
                            }
                            holder.priceView.setText(FormatUtils.formatYuanDouble(MathUtils.round(price, 2)));
                        }
                        return true;
                    }
                    return false;
                }
            });
            return convertView;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        public ChoiceFood getFood(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        void setListener(IncAndDecButton.IncOrDecListener listener) {
            this.listener = listener;
        }

        class ItemHolder {
            TextView nameView;
            TextView priceView;
            IncAndDecButton mIncAndDecButton;
            TextView specView;

            ItemHolder(View convertView) {
                nameView = (TextView) convertView.findViewById(R.id.tv_car_good_name);
                priceView = (TextView) convertView.findViewById(R.id.tv_car_price);
                mIncAndDecButton = (IncAndDecButton) convertView.findViewById(R.id.mIncAndDecButton);
                specView = (TextView) convertView.findViewById(R.id.tv_car_good_spec);
            }
        }
    }

    // 标记优惠差价最大的商品
    private void updateMaxDiscount(List<ChoiceFood> foods) {
        // An empty or null list leaves every flag unchanged.
        if (ListUtils.isNullOrEmpty(foods)) {
            return;
        }
        Float[] prices = new Float[foods.size()];
        for (int i = 0; i < foods.size(); i++) {
            prices[i] = foods.get(i).originalPrice - foods.get(i).price;
        }

        for (int i = 0; i < prices.length; i++) {
            for (int j = i; j < prices.length; j++) {
                if (prices[i] >= prices[j]) {
                    float temp = prices[i];
                    prices[i] = prices[j];
                    prices[j] = temp;
                }
            }
        }

        float max = prices[prices.length - 1];

        // When no food has a positive difference, the existing flags are left as they are instead
        // of being cleared.
        if (max > 0f) {
            for (ChoiceFood choiceFood : foods) {
                choiceFood.maxDiscount = (choiceFood.originalPrice - choiceFood.price) == max;
            }
        }
    }
}
