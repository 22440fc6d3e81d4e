/*
 * Shows the fresh-food cart held in the static FreshActivity.shopCarList and keeps a running unit
 * count and price total as quantities change or lines are deleted. initView sums the totals once.
 * Later the adapter's increase and decrease callbacks and the long-press delete dialog adjust them
 * step by step, rounding the price to two decimals after each change. The screen closes when the
 * unit count reaches zero. onStop sends a local broadcast with the new count only if something
 * changed. Between onStart and onStop it listens on EventBus for a login-success string so it can
 * open the order page.
 */
package com.prilalio.fresh;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import prilalio.common.activity.BaseActivity;
import com.ralrovio.android.prilalio.life.listener.OnItemLongClickListener;
import prilalio.common.util.DisplayUtils;
import prilalio.common.util.MathUtils;
import prilalio.common.util.FormatUtils;
import prilalio.common.widget.IncAndDecButton;
import android.support.v7.widget.DividerItemDecoration;
import prilalio.common.widget.recycler.SuperRecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.prilalio.fresh.adapter.CommodityAdapter2;
import com.prilalio.fresh.model.Commodity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 生鲜购物车
 */
public class FreshShopCarActivity extends BaseActivity implements OnItemLongClickListener,
        IncAndDecButton.OnIncOrDecChangeListener {

    @BindView(R.id.mSuperRecyclerView_fresh)
    SuperRecyclerView mSuperRecyclerView;
    @BindView(R.id.tv_order_price)
    TextView tvOrderPrice;
    @BindView(R.id.btn_confirm_order)
    Button btnPlaceOrder;

    private CommodityAdapter2 adapter;
    /**
     * Running total in yuan, rounded to two decimals after every change so float error does not
     * build up in the shown price.
     */
    private float totalPrice;
    /**
     * Total units across all lines, not the number of lines; reaching zero closes the screen.
     */
    private int shopCount = 0;
    /**
     * Set by any quantity change or delete; onStop broadcasts only when it is true, then resets
     * it.
     */
    private boolean hasChanged;

    @Override
    protected int getLayoutId() {
        return R.layout.act_fresh_shop_car;
    }

    @Override
    protected void initView() {
        setupToolbar((Toolbar) ButterKnife.findById(this, R.id.toolbar));

        mSuperRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mSuperRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        mSuperRecyclerView.setLoadMoreEnabled(false);
        adapter = new CommodityAdapter2(this, FreshActivity.shopCarList);
        mSuperRecyclerView.setAdapter(adapter);

        // An empty cart hides the bottom bar, attaches no listeners and leaves the order button as
        // laid out.
        if (FreshActivity.shopCarList.isEmpty()) {
            findViewById(R.id.layout_order_bottom).setVisibility(View.INVISIBLE);
            mSuperRecyclerView.showEmptyView(R.drawable.ic_empty_shop_car, "购物车空空如也\n快去挑点商品吧~");
        } else {
            adapter.setOnCountChangeListener((IncAndDecButton.OnIncOrDecChangeListener) this);
            adapter.setOnItemLongClickListener((OnItemLongClickListener) this);
            // Example: lines of 2 at 3.5 and 1 at 10 give shopCount 3 and totalPrice 7.0, then
            // 17.0.
            for (Commodity commodity : FreshActivity.shopCarList) {
                shopCount += commodity.count;
                totalPrice += commodity.price * commodity.count;
                totalPrice = (float) MathUtils.round(totalPrice, 2);
            }

            tvOrderPrice.setText(FormatUtils.formatYuan(totalPrice));
            btnPlaceOrder.setText("结算");
            btnPlaceOrder.setEnabled(true);
        }
    }

    @OnClick(R.id.btn_confirm_order)
    void placeOrder() {
        // Ignores a second tap that comes too soon, so the order page opens once.
        if(DisplayUtils.isFastDoubleClick()) {
            return;
        }
        FreshOrderActivity.launch(this);
    }

    @Override
    public boolean onIncrease(View view, int position) {
        // Adds one unit price; the adapter is expected to have already raised commodity.count.
        Commodity commodity = adapter.getCommodity(position);
        // Example: price 3.5 raises a total of 17.0 to 20.5.
        totalPrice += commodity.price;
        totalPrice = (float) MathUtils.round(totalPrice, 2);
        tvOrderPrice.setText(FormatUtils.formatYuan(totalPrice));
        shopCount++;
        hasChanged = true;
        return true;
    }

    @Override
    public boolean onDecrease(View view, int position) {
        Commodity commodity = adapter.getCommodity(position);
        // The count check below reads the commodity after the adapter has already lowered it; a
        // line that falls to 0 is removed.
        totalPrice -= commodity.price;
        totalPrice = (float) MathUtils.round(totalPrice, 2);
        tvOrderPrice.setText(FormatUtils.formatYuan(totalPrice));
        shopCount--;
        hasChanged = true;
        if (commodity.count == 0) {
            adapter.remove(position);
        }

        // The last unit is gone, so the screen closes and onStop broadcasts a count of 0.
        if (shopCount == 0) {
            finish();
        }
        return true;
    }

    @Override
    public boolean onItemLongClick(View view, final int position) {
        new AlertDialog.Builder(this)
                .setMessage("确定要删除该商品吗？")
                .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The commodity is read before removal so its count and price are still at
                        // hand.
                        Commodity commodity = adapter.getCommodity(position);

                        shopCount -= commodity.count;
                        adapter.remove(position);
                        hasChanged = true;
                        // Deleting the last units closes the screen, so the price is not
                        // recomputed in that case.
                        if (shopCount == 0) {
                            finish();
                        } else {
                            // Example: deleting a line of 2 at 3.5 from 20.5 leaves 13.5.
                            totalPrice -= commodity.price * commodity.count;
                            totalPrice = (float) MathUtils.round(totalPrice, 2);
                            tvOrderPrice.setText(FormatUtils.formatYuan(totalPrice));
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Events are received only while the screen is started.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        // The broadcast goes only to receivers in this app's process and carries the unit total
        // under "shop_count".
        if(hasChanged) {
            Intent intent = new Intent("com.action.prilalio_SHENGXIAN");
            intent.putExtra("shop_count", shopCount);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            hasChanged = false;
        }
        super.onStop();
    }

    @Subscribe
    public void onLoginEvent(String event) {
        // Only the "login_success" string is handled; unregistering after launch makes later
        // strings ignored until the next onStart.
        if ("login_success".equals(event)) {
            FreshOrderActivity.launch(this);
            EventBus.getDefault().unregister(this);
        }
    }
}
