/*
 * Shows the cart held in the shared static list `StarBucksActivity.selectCoffee` and keeps three
 * running values: the price of checked items, the total unit count, and the net count change.
 * `afterViews` builds the adapter over that list and computes the starting totals. After that, the
 * adapter callbacks (check toggle, increment, decrement, long-click delete) adjust the values in
 * steps rather than recomputing them. `onDestroy` broadcasts the net count change back to the menu
 * screen. `placeOrder` sends the user to login, to address entry (whose result returns through
 * `onActivityResult`), or to the order screen, depending on login and on the shared
 * `receiveAddress`.
 */
package com.ralrovio.android.prilalio.life.ui.starbucks;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.JsonObject;
import com.ralrovio.android.prilalio.life.AppContext;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.adapter.CoffeeShopCarAdapter;
import com.ralrovio.android.prilalio.life.listener.OnCheckedChangedListener;
import com.ralrovio.android.prilalio.life.listener.OnItemLongClickListener;
import com.ralrovio.android.prilalio.life.model.Address;
import com.ralrovio.android.prilalio.life.model.starbucks.CoffeeCar;
import com.ralrovio.android.prilalio.life.ui.base.SwipeBackActivity;
import com.ralrovio.android.prilalio.life.ui.common.address.EditAddressActivity;
import com.ralrovio.android.prilalio.life.ui.main.LoginActivity;
import com.ralrovio.android.prilalio.life.util.Arith;
import com.ralrovio.android.prilalio.life.util.StringUtils;
import com.ralrovio.android.prilalio.life.util.ViewUtils;
import com.ralrovio.android.prilalio.life.widget.view.IncAndDecButton;

import org.calbenor.recycler.DividerItemDecoration;
import org.calbenor.recycler.SuperRecyclerView;

public class CoffeeShopCarActivity extends SwipeBackActivity implements IncAndDecButton.OnIncOrDecChangeListener,
        OnItemLongClickListener {

    @BindView(R.id.mSuperRecyclerView)
    SuperRecyclerView mSuperRecyclerView;
    @BindView(R.id.tv_need_pay)
    TextView tvNeedPay;
    @BindView(R.id.btn_confirm_order)
    Button btnPlaceOrder;
    @BindView(R.id.tv_coffee_shop_name)
    TextView tvCoffeeShopName;
    private CoffeeShopCarAdapter mAdapter;
    /**
     * Sum over checked items of `(price + diffPrice) * count`, rounded to two decimals after every
     * change so that float drift does not build up.
     */
    private float totalPrice;
    /**
     * Units of all items, checked or not; deleting down to zero closes the screen instead of
     * leaving an empty list.
     */
    private int shopCount = 0;
    // Net change of item count, reported back to the menu screen on destroy
    private int changeCount = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.act_coffee_shop_car;
    }

    @Override
    protected void afterViews() {
        final Toolbar toolBar = ButterKnife.findById(this, R.id.toolbar);
        setSupportToolbar(toolBar);
        mSuperRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mSuperRecyclerView.addItemDecoration(new DividerItemDecoration(this, 1));
        mSuperRecyclerView.enable(false);
        mAdapter = new CoffeeShopCarAdapter(this, StarBucksActivity.selectCoffee);
        mSuperRecyclerView.setAdapter(mAdapter);
        // An empty cart hides the order bar and shop name and shows the empty-state image and text
        // instead of wiring any listeners.
        if (StarBucksActivity.selectCoffee.isEmpty()) {
            findViewById(R.id.layout_bottom_order).setVisibility(View.INVISIBLE);
            tvCoffeeShopName.setVisibility(View.INVISIBLE);
            mSuperRecyclerView.showNoData(R.mipmap.ic_empty_shop_car, "购物车空空如也\n快去挑点商品吧~");
        } else {
            // The shop name comes from the first item's merchant, and is set only when a non-null
            // "name" is present.
            JsonObject merchant = mAdapter.getItem(0).merchant;
            if (merchant != null && merchant.has("name") && !merchant.get("name").isJsonNull()) {
                tvCoffeeShopName.setText(merchant.get("name").getAsString());
            }
            mAdapter.setCarIncOrDecChangeListener(this);
            mAdapter.setOnCheckedChangedListener(new OnCheckedChangedListener() {
                @Override
                public void onCheckedChanged(int position, boolean isChecked) {
                    CoffeeCar coffeeCar = mAdapter.getItem(position);
                    if (isChecked) {
                        // Toggling adds or removes the whole line. For example, price 30,
                        // diffPrice 3, count 2 changes the total by 66.
                        totalPrice = (float) Arith.round(totalPrice + (coffeeCar.price + coffeeCar.diffPrice) * coffeeCar.count, 2);
                    } else {
                        totalPrice = (float) Arith.round(totalPrice - (coffeeCar.price + coffeeCar.diffPrice) * coffeeCar.count, 2);
                    }
                    // A total of zero or less shows the placeholder and disables ordering, so
                    // unchecking everything blocks the order button.
                    if (totalPrice > 0) {
                        tvNeedPay.setText(StringUtils.formatPrice(totalPrice));
                        btnPlaceOrder.setEnabled(true);
                    } else {
                        tvNeedPay.setText("￥---");
                        btnPlaceOrder.setEnabled(false);
                    }
                }
            });
            mAdapter.setOnItemLongClickListener(this);
            // Checked items add to the price, but every item adds to `shopCount`. For example, a
            // checked 2×10 and an unchecked 1×5 give `totalPrice` 20 and `shopCount` 3.
            for (CoffeeCar coffeeCar : StarBucksActivity.selectCoffee) {
                if (coffeeCar.isChecked) {
                    totalPrice = (float) Arith.round(totalPrice + (coffeeCar.count * (coffeeCar.price + coffeeCar.diffPrice)), 2);
                }
                shopCount += coffeeCar.count;
            }
            if (totalPrice > 0) {
                tvNeedPay.setText(StringUtils.formatPrice(totalPrice));
                btnPlaceOrder.setEnabled(true);
            } else {
                tvNeedPay.setText("￥---");
            }
        }
    }

    @Override
    public void onIncrement(View v, int position) {
        CoffeeCar coffeeCar = mAdapter.getItem(position);
        // One step changes the count by one unit, so only one unit price is added; unchecked items
        // change the counts but not the price.
        if (coffeeCar.isChecked) {
            totalPrice = (float) Arith.round(totalPrice + coffeeCar.price + coffeeCar.diffPrice, 2);
            tvNeedPay.setText(StringUtils.formatPrice(totalPrice));
        }
        // The counts move whether or not the item is checked, because they track units in the cart
        // rather than the amount to pay.
        shopCount++;
        changeCount++;
    }

    @Override
    public void onDecrement(int position) {
        CoffeeCar coffeeCar = mAdapter.getItem(position);
        if (coffeeCar.isChecked) {
            totalPrice = (float) Arith.round(totalPrice - (coffeeCar.price + coffeeCar.diffPrice), 2);
            tvNeedPay.setText(StringUtils.formatPrice(totalPrice));
        }
        shopCount--;
        changeCount--;
    }

    @Override
    public boolean onItemLongClick(View view, final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确定要删除该商品吗？")
                .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The item is read before removal so its count and price are still
                        // available for subtracting.
                        CoffeeCar coffeeCar = mAdapter.getItem(position);
                        shopCount = shopCount - coffeeCar.count;
                        changeCount = changeCount - coffeeCar.count;
                        // When these were the last units, the menu screen is told to clear its
                        // cart and this screen closes. `changeCount` is zeroed so that `onDestroy`
                        // does not also send an `add_count`.
                        if (shopCount == 0) {
                            // Last item removed: tell the menu screen to clear the cart and close
                            Intent intent = new Intent("com.action.prilalio_COFFEE");
                            intent.putExtra("clear_car", true);
                            sendBroadcast(intent);
                            changeCount = 0;
                            finish();
                        } else {
                            // The item is removed from the shared list before the adapter is
                            // notified, keeping the list and the adapter in step; `position` is
                            // the one captured when the dialog opened.
                            StarBucksActivity.selectCoffee.remove(position);
                            mAdapter.notifyItemRemoved(position);
                            if (coffeeCar.isChecked) {
                                // Only checked items were counted in the total, so only they are
                                // subtracted here.
                                totalPrice = (float) Arith.round(totalPrice - (coffeeCar.price + coffeeCar.diffPrice) * coffeeCar.count, 2);
                                if (totalPrice > 0) {
                                    tvNeedPay.setText(StringUtils.formatPrice(totalPrice));
                                } else {
                                    tvNeedPay.setText("￥---");
                                    btnPlaceOrder.setEnabled(false);
                                }
                            }
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
        return true;
    }

    @Override
    protected void onDestroy() {
        // Only a non-zero net change is broadcast. For example, +2 then −1 sends `add_count` 1.
        // Resetting to zero keeps a repeat call from sending it again.
        if (changeCount != 0) {
            Intent intent = new Intent("com.action.prilalio_COFFEE");
            intent.putExtra("add_count", changeCount);
            sendBroadcast(intent);
            changeCount = 0;
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 8 is the one `placeOrder` uses when it opens the address editor.
        if (Activity.RESULT_OK == resultCode && 8 == requestCode) {
            Address address = data.getParcelableExtra("receive_address");
            if (address != null) {
                // Storing the address in the shared static lets later `placeOrder` calls skip the
                // address step.
                StarBucksActivity.receiveAddress = address;
                start(StarbucksOrderActivity.class);
            }
        }
    }

    @OnClick(R.id.btn_confirm_order)
    void placeOrder() {
        // Rapid repeated taps are dropped so that only one screen is opened.
        if (ViewUtils.isFastDoubleClick()) return;
        if (!AppContext.getCurrentUser().isLogin()) {
            start(LoginActivity.class);
        } else {
            if (StarBucksActivity.receiveAddress == null) {
                // Ask for a delivery address first; the result is handled in onActivityResult
                Bundle bundle = new Bundle(1);
                bundle.putString("order_type", "coffee");
                startForResult(EditAddressActivity.class, 8, bundle);
            } else {
                start(StarbucksOrderActivity.class);
            }
        }
    }
}
