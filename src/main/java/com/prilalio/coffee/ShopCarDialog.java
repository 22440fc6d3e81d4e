/*
 * Shows the shopping cart as a full-width popup with one row per cart entry, its specs, price and
 * an increment/decrement button. The adapter works on the list passed in, so count changes and
 * removals act on the caller's cart list directly. Count changes are forwarded to a listener set
 * through setChangeListener; without it the buttons refuse every change. The clear button asks for
 * confirmation and then leaves clearing to the listener set through setClearListener, and a tap on
 * either spacer view dismisses the popup.
 */
package com.prilalio.coffee;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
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
import prilalio.common.widget.IncAndDecButton;

import com.prilalio.coffee.model.CoffeeCar;

import java.util.List;

/**
 * One instance serves all clicks of the content view: the clear button and the two spacer views.
 */
class ShopCarDialog extends PopupWindow implements View.OnClickListener {
    private CartAdapter cartAdapter;
    private Context context;
    private View.OnClickListener clearListener;
    /**
     * Screen y of the popup, computed on the first showAtAnchor and reused afterwards.
     */
    private int offset;

    ShopCarDialog(Context context, List<CoffeeCar> cartGoods) {
        super(context);
        setWidth(DisplayUtils.getScreenWidth(context));
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setFocusable(false);
        setOutsideTouchable(false);
        setAnimationStyle(R.style.DialogAnimation);
        this.context = context;

        // The same cart list object goes to the adapter, which edits it in place.
        View contentView = LayoutInflater.from(context).inflate(R.layout.pop_shop_car, null);
        ListView listView = (ListView) contentView.findViewById(R.id.lv_shop_car);
        cartAdapter = new CartAdapter(context, cartGoods);
        listView.setAdapter(cartAdapter);
        setContentView(contentView);
        contentView.findViewById(R.id.view_space).setOnClickListener(this);
        contentView.findViewById(R.id.view_space_top).setOnClickListener(this);
        contentView.findViewById(R.id.tv_btn_clear_shop_car).setOnClickListener(this);
    }

    /**
     * The confirmed clear passes the original clear button view to clearListener; with no listener
     * set, confirming does nothing. Any other registered view dismisses the popup.
     */
    @Override public void onClick(final View v) {
        if (v.getId() == R.id.tv_btn_clear_shop_car) {
            new AlertDialog.Builder(context)
                    .setMessage("清空购物车？")
                    .setPositiveButton(R.string.clear_empty, new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            if (clearListener != null) clearListener.onClick(v);
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        } else {
            dismiss();
        }
    }

    /**
     * The popup sits directly above the anchor: with the anchor's top at y 1700 and height 600, it
     * opens at y 1100. Height and offset are set on the first call only, so later heights are
     * ignored unless the offset came out as 0.
     */
    public void showAtAnchor(View anchorView, int height) {
        if (offset == 0) {
            setHeight(height);
            int[] position = new int[2];
            anchorView.getLocationOnScreen(position);
            offset = position[1] - height;
        }
        showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, offset);
    }

    void setChangeListener(IncAndDecButton.IncOrDecListener changeListener) {
        cartAdapter.setChangeListener(changeListener);
    }

    void setClearListener(View.OnClickListener listener) {
        clearListener = listener;
    }

    private class CartAdapter extends BaseAdapter {
        private List<CoffeeCar> cars;
        private LayoutInflater inflater;
        private IncAndDecButton.IncOrDecListener changeListener;
        /**
         * One builder is reused for every row's spec text and reset before each use.
         */
        private StringBuilder specBuilder;

        CartAdapter(Context mContext, List<CoffeeCar> carGoods) {
            inflater = LayoutInflater.from(mContext);
            this.cars = carGoods;
        }

        /**
         * Rows are recycled, so the button listener is set again on each bind so that it acts on
         * this row's cart entry and position.
         */
        @Override public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_shop_car_list, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final CoffeeCar carGood = cars.get(position);
            holder.mIncAndDecButton.setCount(carGood.count);
            final ViewHolder itemHolder = holder;
            holder.mIncAndDecButton.setOnIncOrDecChangeListener(new IncAndDecButton.IncOrDecListener() {
                @Override public boolean canIncrement(View view, int count) {
                    if (changeListener != null) {
                        // The count changes before the listener is asked, so the listener sees the
                        // new count through the shared CoffeeCar. It receives the row position,
                        // not the count. The price is unit price (with the specs' difference)
                        // times count rounded to 2 places, e.g. 12.5 × 3 = 37.5.
                        carGood.count++;
                        itemHolder.priceView.setText(FormatUtils.formatYuanDouble(MathUtils.round((carGood.price + carGood.diffPrice) * carGood.count, 2)));
                        return changeListener.canIncrement(view, position);
                    } else {
                        return false;
                    }
                }

                // The count drops before the listener is told, and the listener's return value is
                // not used. At zero the entry leaves the shared list, the list refreshes, the
                // popup closes once the cart is empty, and false is returned; otherwise the row
                // price is redrawn and true returned.
                @Override public boolean canDecrement(View view, int count) {
                    if (changeListener != null) {
                        carGood.count--;
                        changeListener.canDecrement(view, position);
                        if (carGood.count == 0) {
                            cars.remove(position);
                            notifyDataSetChanged();
                            if (isEmpty()) {
                                dismiss();
                            }
                            return false;
                        } else {
                            itemHolder.priceView.setText(FormatUtils.formatYuanDouble(MathUtils.round((carGood.price + carGood.diffPrice) * carGood.count, 2)));
                            return true;
                        }
                    } else {
                        return false;
                    }
                }
            });
            holder.priceView.setText(FormatUtils.formatYuanDouble(MathUtils.round((carGood.price + carGood.diffPrice) * carGood.count, 2)));
            holder.nameView.setText(carGood.productName);
            // Each selected spec value is wrapped in parentheses and followed by three spaces,
            // e.g. "(Large)   (Hot)   "; rows without specs hide the spec view.
            if (ListUtils.isNullOrEmpty(carGood.selectedAttr)) {
                holder.specView.setText("");
                holder.specView.setVisibility(View.GONE);
            } else {
                if (specBuilder == null) {
                    specBuilder = new StringBuilder();
                } else {
                    specBuilder.setLength(0);
                }
                for (CoffeeCar.Spec spec : carGood.selectedAttr) {
                    specBuilder.append("(").append(spec.value).append(")   ");
                }
                holder.specView.setText(specBuilder);
                holder.specView.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        @Override public Object getItem(int position) {
            return getCar(position);
        }

        public CoffeeCar getCar(int position) {
            return cars.get(position);
        }

        /**
         * The row position serves as the id, so ids shift when an entry is removed.
         */
        @Override public long getItemId(int position) {
            return position;
        }

        @Override public int getCount() {
            return cars.size();
        }

        void setChangeListener(IncAndDecButton.IncOrDecListener changeListener) {
            this.changeListener = changeListener;
        }

        /**
         * Holds the row's child views found once when the row layout is inflated.
         */
        class ViewHolder {
            TextView nameView;
            TextView specView;
            TextView priceView;
            IncAndDecButton mIncAndDecButton;

            ViewHolder(View v) {
                nameView = (TextView) v.findViewById(R.id.tv_car_good_name);
                specView = (TextView) v.findViewById(R.id.tv_car_good_spec);
                priceView = (TextView) v.findViewById(R.id.tv_car_price);
                mIncAndDecButton = (IncAndDecButton) v.findViewById(R.id.mIncAndDecButton);
            }
        }
    }
}
