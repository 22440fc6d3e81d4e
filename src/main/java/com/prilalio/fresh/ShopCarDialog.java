/*
 * Shows the shopping cart as a full-width popup above an anchor view, listing the entries of the
 * shared FreshActivity.shopCarList through the inner CartAdapter. Each row changes its Commodity's
 * count within a cap of 20 and then forwards the change to the listener given to
 * setChangeListener; a row whose count falls to zero is removed from the shared list. Entries with
 * isBuy == 1 are dimmed with their buttons disabled, and the delete button is shown only while
 * such entries exist. Clearing the cart or removing those entries is confirmed in an AlertDialog
 * and then handed to the listeners from setOnClearListener and setOnDeleteListener; with no
 * listener set, confirming does nothing.
 */
package com.prilalio.fresh;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import prilalio.common.support.ImageLoaderUtils;
import prilalio.common.util.DisplayUtils;
import prilalio.common.util.FormatUtils;
import prilalio.common.util.UiHelper;
import prilalio.common.widget.IncAndDecButton;

import com.squareup.picasso.Picasso;
import com.prilalio.fresh.model.Commodity;
import com.google.gson.JsonElement;

class ShopCarDialog extends PopupWindow implements View.OnClickListener {
    private Context context;
    private CartAdapter cartAdapter;
    private TextView btnDeleteNoBuy;
    /**
     * Stays 0 until the first showAnchored call, which sets it to the anchor's top minus the popup
     * height; e.g. an anchor top of 1500 px and a height of 900 px give 600, and later calls reuse
     * 600 and ignore their height argument.
     */
    private int offset;//弹窗显示的纵坐标，只在第一次显示时计算

    ShopCarDialog(Context context) {
        super(context);
        this.setWidth(DisplayUtils.getScreenWidth(context));
        // The background is fully transparent; since the popup neither takes focus nor reacts to
        // outside touches, closing is left to the two spacer views wired at the end of the
        // constructor.
        setBackgroundDrawable(new ColorDrawable(0));
        setFocusable(false);
        setOutsideTouchable(false);
        setAnimationStyle(R.style.DialogAnimation);

        this.context = context;
        View contentView = LayoutInflater.from(context).inflate(R.layout.pop_shop_car, null);
        ListView lvShopCar = (ListView) contentView.findViewById(R.id.lv_shop_car);
        btnDeleteNoBuy = (TextView) contentView.findViewById(R.id.tv_btn_delete_no_buy);

        // The adapter keeps no list of its own and reads FreshActivity.shopCarList, so that list
        // must be filled before the popup is shown or refreshed.
        cartAdapter = new CartAdapter(context);
        lvShopCar.setAdapter(cartAdapter);

        this.setContentView(contentView);

        contentView.findViewById(R.id.tv_btn_clear_shop_car).setOnClickListener(this);
        btnDeleteNoBuy.setOnClickListener(this);
        contentView.findViewById(R.id.view_space).setOnClickListener(this);
        contentView.findViewById(R.id.view_space_top).setOnClickListener(this);
    }

    @Override
    public void onClick(final View view) {
        // Taps that come too quickly after the previous one are dropped, so a double tap cannot
        // open two confirmation dialogs.
        if (DisplayUtils.isFastDoubleClick()) {
            return;
        }
        final int i = view.getId();
        if (i == R.id.tv_btn_clear_shop_car) {
            // Only the confirmation happens here; clearing the cart is up to onClearListener,
            // which receives the clicked view.
            new android.support.v7.app.AlertDialog.Builder(context)
                    .setMessage("清空购物车？")
                    .setPositiveButton(R.string.clear_empty, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (onClearListener != null)
                                onClearListener.onClick(view);
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        } else if (i == R.id.tv_btn_delete_no_buy) {
            new android.support.v7.app.AlertDialog.Builder(context)
                    .setMessage("清空失效商品？")
                    .setPositiveButton(R.string.clear_empty, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The button is hidden before the listener runs. Afterwards the popup
                            // closes if the shared list is empty; otherwise the rows are redrawn
                            // to match the list as the listener left it.
                            if (onDeleteListener != null) {
                                btnDeleteNoBuy.setVisibility(View.INVISIBLE);
                                onDeleteListener.onClick(view);
                                if (cartAdapter.isEmpty()) {
                                    dismiss();
                                } else {
                                    cartAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        } else {
            // The only other registered views are view_space and view_space_top, so a tap on
            // either closes the popup.
            dismiss();
        }
    }

    /**
     * Shows the delete button and redraws the rows as soon as one entry has isBuy == 1. With no
     * such entry it only hides the button and does not notify the adapter.
     */
    void refreshDeleteButton() {
        for (int i = 0; i < cartAdapter.getCount(); i++) {
            Commodity commodity = cartAdapter.getCommodity(i);
            if (commodity.isBuy == 1) {
                btnDeleteNoBuy.setVisibility(View.VISIBLE);
                cartAdapter.notifyDataSetChanged();
                return;
            }
        }
        btnDeleteNoBuy.setVisibility(View.INVISIBLE);
    }

    /**
     * Places the popup at screen x 0 and y offset. The delete button is decided afresh on each
     * show: hidden first, then made visible once an entry with isBuy == 1 is found.
     */
    public void showAnchored(View anchor, int height) {
        btnDeleteNoBuy.setVisibility(View.INVISIBLE);
        for (int i = 0; i < cartAdapter.getCount(); i++) {
            Commodity commodity = cartAdapter.getCommodity(i);
            if (commodity.isBuy == 1) {
                btnDeleteNoBuy.setVisibility(View.VISIBLE);
                break;
            }
        }
        if (offset == 0) {
            this.setHeight(height);
            int[] a = new int[2];
            anchor.getLocationOnScreen(a);
            // getLocationOnScreen writes the anchor's top into a[1], so subtracting the height
            // puts the popup's bottom edge on the anchor's top.
            offset=a[1] - height;
        }
        showAtLocation(anchor, Gravity.NO_GRAVITY, 0, offset);
    }


    void setChangeListener(IncAndDecButton.IncOrDecListener changeListener) {
        cartAdapter.setChangeListener(changeListener);
    }

    private View.OnClickListener onClearListener;

    void setOnClearListener(View.OnClickListener onClearListener) {
        this.onClearListener = onClearListener;
    }

    private View.OnClickListener onDeleteListener;

    void setOnDeleteListener(View.OnClickListener onDeleteListener) {
        this.onDeleteListener = onDeleteListener;
    }

    /**
     * Rows come from FreshActivity.shopCarList; getCount, getItem and getCommodity all index that
     * shared list, so a removal from it changes the row count at the next notify.
     */
    private class CartAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;

        @Override
        public Object getItem(int position) {
            return getCommodity(position);
        }

        CartAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        /**
         * Caches the row's child views in the convertView tag, so recycled rows skip the
         * findViewById calls.
         */
        class CartItemHolder {
            ImageView ivPhoto;
            TextView tvName;
            TextView tvPrice;
            IncAndDecButton mIncAndDecButton;
            View itemView;

            CartItemHolder(View itemView) {
                ivPhoto = (ImageView) itemView.findViewById(R.id.iv_fresh_photo);
                tvName = (TextView) itemView.findViewById(R.id.tv_fresh_name);
                tvPrice = (TextView) itemView.findViewById(R.id.tv_price);
                mIncAndDecButton = (IncAndDecButton) itemView.findViewById(R.id.mIncAndDecButton);
                this.itemView = itemView;
            }
        }

        /**
         * Quantity changes go through only while this is set; without it the row listener changes
         * no count and returns false.
         */
        private IncAndDecButton.IncOrDecListener changeListener;

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final CartItemHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_fresh_shop_car, parent, false);
                holder = new CartItemHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (CartItemHolder) convertView.getTag();
            }

            final Commodity commodity = FreshActivity.shopCarList.get(position);

            // The photo URL is the picUrl field of the first element of commodityPicList. An empty
            // or null list, a missing or JSON-null field, or a URL that is not a network URL all
            // show empty_img instead.
            if (commodity.commodityPicList != null && commodity.commodityPicList.size() > 0) {
                JsonElement jsonElement = commodity.commodityPicList.get(0).getAsJsonObject().get("picUrl");
                if (jsonElement != null && !jsonElement.isJsonNull()) {
                    String photoUrl = jsonElement.getAsString();
                    if (ImageLoaderUtils.isNetworkUrl(photoUrl)) {
                        // Tagging the request with the context lets Picasso pause or cancel the
                        // requests of one screen together by that tag.
                        Picasso.with(context)
                                .load(photoUrl)
                                .placeholder(R.drawable.empty_img)
                                .error(R.drawable.empty_img)
                                .resizeDimen(R.dimen.dimen_40dp, R.dimen.dimen_40dp)
                                .centerInside()
                                .tag(context)
                                .into(holder.ivPhoto);
                    } else {
                        Picasso.with(context)
                                .load(R.drawable.empty_img)
                                .into(holder.ivPhoto);
                    }
                } else {
                    Picasso.with(context)
                            .load(R.drawable.empty_img)
                            .into(holder.ivPhoto);
                }
            } else {
                Picasso.with(context)
                        .load(R.drawable.empty_img)
                        .into(holder.ivPhoto);
            }

            holder.tvName.setText(commodity.commodityName);
            holder.tvPrice.setText(FormatUtils.trimFloatZeros(commodity.price));
            holder.mIncAndDecButton.setCount(commodity.count);
            // Entries with isBuy == 1 are drawn at half alpha with both buttons disabled, and the
            // listener is cleared so a recycled row cannot keep the previous item's listener.
            if (commodity.isBuy == 1) {
                holder.itemView.setAlpha(0.5F);
                holder.mIncAndDecButton.setOnIncOrDecChangeListener(null);
                holder.mIncAndDecButton.setIncrementEnabled(false);
                holder.mIncAndDecButton.setDecrementEnabled(false);
            } else {
                holder.itemView.setAlpha(1F);
                holder.mIncAndDecButton.setDecrementEnabled(true);
                // 20 is the per-item maximum, so a row already at 20 starts with its increment
                // button disabled.
                if (commodity.count == 20) {
                    holder.mIncAndDecButton.setIncrementEnabled(false);
                } else {
                    holder.mIncAndDecButton.setIncrementEnabled(true);
                }
                // A new listener is made on each bind so that it captures this row's commodity,
                // holder and position.
                holder.mIncAndDecButton.setOnIncOrDecChangeListener(new IncAndDecButton.IncOrDecListener() {
                    @Override
                    public boolean canIncrement(View v, int current) {
                        if (changeListener != null) {
                            // The count is raised before the outer listener is asked, so that
                            // listener sees the new value; e.g. 19 becomes 20, the increment
                            // button is disabled and the limit toast is shown. The outer
                            // listener's answer is the result.
                            if (commodity.count == 20) {
                                return false;
                            }
                            commodity.count++;
                            if (commodity.count == 20) {
                                holder.mIncAndDecButton.setIncrementEnabled(false);
                                UiHelper.showToastCentered("该商品最多购买20件");
                            }
                            return changeListener.canIncrement(v, position);
                        }
                        return false;
                    }

                    @Override
                    public boolean canDecrement(View v, int current) {
                        if (changeListener != null) {
                            // Dropping from 20 to 19 enables increment again. At 0 the entry is
                            // taken out of the shared list and false is returned; the popup then
                            // closes if the cart is empty, or else the rows are rebuilt. Any other
                            // count returns true.
                            commodity.count--;
                            if (commodity.count == 19) {
                                holder.mIncAndDecButton.setIncrementEnabled(true);
                            }
                            changeListener.canDecrement(v, position);
                            if (commodity.count == 0) {
                                FreshActivity.shopCarList.remove(position);
                                if (isEmpty()) {
                                    dismiss();
                                } else {
                                    notifyDataSetChanged();
                                }
                            } else {
                                return true;
                            }
                        }
                        return false;
                    }
                });
            }

            return convertView;
        }

        @Override
        public int getCount() {
            return FreshActivity.shopCarList.size();
        }

        public Commodity getCommodity(int position) {
            return FreshActivity.shopCarList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        void setChangeListener(IncAndDecButton.IncOrDecListener changeListener) {
            this.changeListener = changeListener;
        }

    }
}
