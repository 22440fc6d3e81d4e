/*
 * Shows a food cart as a full-width popup placed right above an anchor view, where the user can
 * change each item's count and see a packing-fee total in a list footer. The adapter edits the
 * caller's Food list in place: counts go up or down, and rows whose count reaches zero are
 * removed. The footer TextView's tag holds the running fee as a float. setFooterView recomputes it
 * from all items, while the row buttons only add or subtract one unit fee. Count changes and clear
 * taps are passed to caller-set listeners, and the clear listener is only notified.
 */
package com.ralrovio.android.prilalio.life.ui.food;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.model.food.Food;
import com.ralrovio.android.prilalio.life.util.Arith;
import com.ralrovio.android.prilalio.life.util.ObjectUtils;
import com.ralrovio.android.prilalio.life.util.StringUtils;
import com.ralrovio.android.prilalio.life.util.ViewUtils;
import com.ralrovio.android.prilalio.life.widget.view.IncAndDecButton;
import com.ralrovio.android.prilalio.life.widget.view.IncAndDecButton.OnIncOrDecChangeListener;

import java.util.List;

public class ShopCarPopupWindow extends PopupWindow implements View.OnClickListener {

    private TextView tvPackingFee;
    private View footerView;
    private ListView mListView;
    private MyAdapter mAdapter;
    private ClearShopCar mClearShopCar;

    /**
     * The given height becomes the popup height, and show() also uses it as the upward offset.
     * setFooterView runs last because it needs the content view and mListView to exist already.
     */
    public ShopCarPopupWindow(Context context, int height, List<Food> foods) {
        super(context);

        setWidth(ViewUtils.getScreenWidth(context));
        setHeight(height);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The popup neither takes focus nor reacts to outside touches. It closes only through the
        // click handlers wired below.
        setFocusable(false);
        setOutsideTouchable(false);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_shop_car, null);
        mListView = (ListView) view.findViewById(R.id.lv_shop_car);
        mAdapter = new MyAdapter(context, foods);
        mListView.setAdapter(mAdapter);
        setContentView(view);

        // Every registered view except the clear button falls through to dismiss() in onClick.
        view.findViewById(R.id.view_space).setOnClickListener(this);
        view.findViewById(R.id.view_space_top).setOnClickListener(this);
        view.findViewById(R.id.tv_btn_clear_shop_car).setOnClickListener(this);
        View iv_btn_close_cart = view.findViewById(R.id.iv_btn_close_cart);
        iv_btn_close_cart.setFocusable(false);
        iv_btn_close_cart.setOnClickListener(this);

        setFooterView(foods);
    }

    @Override
    public void onClick(View v) {
        // Clearing only notifies the listener. The popup neither empties the list nor dismisses
        // itself here.
        if (v.getId() == R.id.tv_btn_clear_shop_car) {
            if (mClearShopCar != null) {
                mClearShopCar.onClear();
            }
        } else {
            dismiss();
        }
    }

    /**
     * The bottom edge lines up with the parent's top. For example, a parent at screen y=1500 and a
     * height of 600 put the popup at y=900.
     */
    public void show(View parent) {
        final int[] location = new int[2];
        parent.getLocationOnScreen(location);
        showAtLocation(parent, Gravity.NO_GRAVITY, location[0], location[1] - getHeight());
    }

    /**
     * Sums packing_fee times count over all items. For example, fees 1.5×2 and 0×3 give 3.0. With
     * a positive total, the footer is inflated once and reused. Otherwise it is removed and its
     * tag cleared.
     */
    public void setFooterView(List<Food> foods) {

        float packingFee = 0;

        for (Food item : foods) {
            packingFee += item.packing_fee * item.count;
        }

        if (packingFee > 0) {
            if (footerView == null) {
                footerView = LayoutInflater.from(getContentView().getContext()).inflate(R.layout.layout_foodcar_footer, null);
                tvPackingFee = (TextView) footerView.findViewById(R.id.tv_packing_fee);
            }
            tvPackingFee.setText(StringUtils.formatPrice(packingFee));
            // The unformatted float kept in the tag lets the row callbacks adjust the total
            // without re-summing the list.
            tvPackingFee.setTag(packingFee);
            // ListView accepts several footers, so the count check stops the same footer being
            // added twice on repeated calls.
            if (mListView.getFooterViewsCount() == 0) {
                mListView.addFooterView(footerView);
            }

        } else {
            if (footerView != null) {
                mListView.removeFooterView(footerView);
            }
            if (tvPackingFee != null) {
                tvPackingFee.setTag(null);
            }
        }
    }

    public void setCarIncOrDecChangeListener(IncAndDecButton.OnIncOrDecChangeListener listener) {
        mAdapter.setCarIncOrDecChangeListener(listener);
    }

    public void setClearShopCar(ClearShopCar clearShopCar) {
        mClearShopCar = clearShopCar;
    }

    public interface ClearShopCar {
        void onClear();
    }

    /**
     * Binds rows directly to the list passed in, so its count changes and removals are visible to
     * whoever owns that list.
     */
    private class MyAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private List<Food> items;
        private OnIncOrDecChangeListener mOnIncOrDecChangeListener;

        MyAdapter(Context context, List<Food> foods) {
            mInflater = LayoutInflater.from(context);
            this.items = foods;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View itemView;
            ViewHolder itemHolder;
            if (convertView == null) {
                itemView = mInflater.inflate(R.layout.item_food_car_list, parent, false);
                itemHolder = new ViewHolder(itemView);
                // The holder is stored in the row's tag so a recycled convertView can reuse its
                // looked-up children.
                itemView.setTag(itemHolder);
            } else {
                itemHolder = (ViewHolder) convertView.getTag();
                itemView = convertView;
            }
            final Food food = items.get(position);
            itemHolder.name.setText(food.name);
            // Shows the line total, which is unit price times count rounded to two decimals. For
            // example, 12.5 × 3 gives 37.5.
            itemHolder.price.setText(StringUtils.formatPrice(Arith.round(food.price * food.count, 2)));
            itemHolder.mIncAndDecButton.setCount(food.count);
            final ViewHolder finalItemHolder = itemHolder;
            // Rows are recycled, so a new listener is attached on every bind. It captures this
            // bind's food and position.
            itemHolder.mIncAndDecButton.setOnIncOrDecChangeListener(new OnIncOrDecChangeListener() {
                @Override
                public void onIncrement(View view, int currentCount) {
                    food.count++;
                    finalItemHolder.price.setText(StringUtils.formatPrice(Arith.round(food.price * food.count, 2)));
                    if (food.packing_fee > 0) {
                        // Adds one unit of this item's fee to the running total read back from the
                        // footer tag.
                        float packingFee = ObjectUtils.toFloat(tvPackingFee.getTag());
                        packingFee += food.packing_fee;

                        tvPackingFee.setText(StringUtils.formatPrice(packingFee));
                        tvPackingFee.setTag(packingFee);
                    }
                    // The outer listener receives the food id rather than the button's count.
                    if (mOnIncOrDecChangeListener != null)
                        mOnIncOrDecChangeListener.onIncrement(view, food.id);

                }

                @Override
                public void onDecrement(int currentCount) {
                    // The count is never decremented below zero.
                    if (food.count > 0)
                        food.count--;
                    if (food.packing_fee > 0) {
                        float packingFee = ObjectUtils.toFloat(tvPackingFee.getTag());
                        packingFee -= food.packing_fee;

                        // When the total falls to zero or below, the footer is detached and its
                        // tag cleared instead of showing a non-positive fee.
                        if (packingFee > 0) {
                            tvPackingFee.setText(StringUtils.formatPrice(packingFee));
                            tvPackingFee.setTag(packingFee);
                        } else {
                            mListView.removeFooterView(footerView);
                            tvPackingFee.setTag(null);
                        }
                    }
                    // A zero count removes the item at the position captured at bind time.
                    // notifyDataSetChanged then rebinds the remaining rows, so each row captures
                    // its new position.
                    if (food.count == 0) {
                        items.remove(position);
                        notifyDataSetChanged();
                    } else {
                        finalItemHolder.price.setText(StringUtils.formatPrice(Arith.round(food.price * food.count, 2)));
                    }
                    if (mOnIncOrDecChangeListener != null)
                        mOnIncOrDecChangeListener.onDecrement(food.id);
                }
            });
            return itemView;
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
            // Ids are just positions, so they shift after a removal.
            return position;
        }

        public void setCarIncOrDecChangeListener(OnIncOrDecChangeListener listener) {
            mOnIncOrDecChangeListener = listener;
        }

        class ViewHolder {
            TextView name;
            TextView price;
            IncAndDecButton mIncAndDecButton;

            ViewHolder(View itemView) {
                name = (TextView) itemView.findViewById(R.id.tv_car_food_name);
                price = (TextView) itemView.findViewById(R.id.tv_car_price);
                mIncAndDecButton = (IncAndDecButton) itemView.findViewById(R.id.mIncAndDecButton);
            }

        }
    }

}
