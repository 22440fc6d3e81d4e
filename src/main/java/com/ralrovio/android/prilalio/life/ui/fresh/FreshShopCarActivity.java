/*
 * Shows the fresh-produce cart built from the shared FreshActivity.selectCommodities list, keeping
 * a running total of the checked items' price times quantity and a count of all units. afterViews
 * seeds both values from the list, and the adapter's check, increment, decrement and long-press
 * callbacks then adjust them step by step rather than recomputing them. Any edit sets hasChanged,
 * so onStop broadcasts the unit count once per batch of edits. The order button opens the order
 * screen for a logged-in user and the login screen otherwise, and a "login_success" event received
 * while the screen is started opens the order screen.
 */
package com.ralrovio.android.prilalio.life.ui.fresh;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralrovio.android.prilalio.life.AppContext;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.adapter.FreshShopCarAdapter;
import com.ralrovio.android.prilalio.life.listener.OnCheckedChangedListener;
import com.ralrovio.android.prilalio.life.listener.OnItemLongClickListener;
import com.ralrovio.android.prilalio.life.model.fresh.Commodity;
import com.ralrovio.android.prilalio.life.ui.base.SwipeBackActivity;
import com.ralrovio.android.prilalio.life.ui.main.LoginActivity;
import com.ralrovio.android.prilalio.life.util.Arith;
import com.ralrovio.android.prilalio.life.util.StringUtils;
import com.ralrovio.android.prilalio.life.util.ViewUtils;
import com.ralrovio.android.prilalio.life.widget.view.IncAndDecButton;

import org.calbenor.recycler.DividerItemDecoration;
import org.calbenor.recycler.SuperRecyclerView;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FreshShopCarActivity extends SwipeBackActivity implements IncAndDecButton.OnIncOrDecChangeListener, OnItemLongClickListener {

    @BindView(R.id.mSuperRecyclerView)
    SuperRecyclerView mSuperRecyclerView;
    @BindView(R.id.tv_need_pay)
    TextView tvNeedPay;
    @BindView(R.id.btn_confirm_order)
    Button btnPlaceOrder;
    private FreshShopCarAdapter mAdapter;
    /**
     * Sum of price × shopCount over checked items only, rounded to two decimals after each change;
     * zero or less shows the placeholder price instead.
     */
    private float totalPrice;
    /**
     * Total units over all items, checked or not; reaching zero after a delete closes the screen.
     */
    private int shopCount = 0;
    /**
     * Set by any quantity change or deletion; tells onStop whether a broadcast is due.
     */
    private boolean hasChanged;

    @Override
    protected int getLayoutId() {
        return R.layout.act_fresh_shop_car;
    }

    /**
     * The adapter is given the shared list itself, so removing from that list is what removes a
     * row. With an empty list the bottom order bar is hidden, an empty-state image and text are
     * shown, and no listeners are attached.
     */
    @Override
    protected void afterViews() {
        Toolbar toolbar = (Toolbar) ButterKnife.findById(this, R.id.toolbar);
        setSupportToolbar(toolbar);
        mSuperRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mSuperRecyclerView.addItemDecoration(new DividerItemDecoration(this, 1));
        mSuperRecyclerView.enable(false);
        mAdapter = new FreshShopCarAdapter(this, FreshActivity.selectCommodities);
        mSuperRecyclerView.setAdapter(mAdapter);
        if (FreshActivity.selectCommodities.isEmpty()) {
            findViewById(R.id.layout_order_bottom).setVisibility(View.INVISIBLE);
            mSuperRecyclerView.showNoData(R.mipmap.ic_empty_shop_car, "购物车空空如也\n快去挑点商品吧~");
        } else {
            mAdapter.setCarIncOrDecChangeListener(this);
            mAdapter.setOnCheckedChangedListener(new OnCheckedChangedListener() {
                @Override
                public void onCheckedChanged(int position, boolean isChecked) {
                    // The toggled item's whole line amount is added or taken away: price 3.5 with
                    // shopCount 2 moves the total by 7.0, rounded to two decimals.
                    Commodity commodity = mAdapter.getItem(position);
                    if (isChecked) {
                        totalPrice = (float) Arith.round(totalPrice + commodity.price * commodity.shopCount, 2);
                    } else {
                        totalPrice = (float) Arith.round(totalPrice - commodity.price * commodity.shopCount, 2);
                    }
                    // The order button is enabled only while the checked total is positive.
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
            // Initial seeding: shopCount counts every item, totalPrice only the checked ones.
            for (Commodity stock : FreshActivity.selectCommodities) {
                shopCount = shopCount + stock.shopCount;
                if (stock.isChecked) {
                    totalPrice = (float) Arith.round(totalPrice + stock.shopCount * stock.price, 2);
                }
            }
            if (totalPrice > 0) {
                tvNeedPay.setText(StringUtils.formatPrice(totalPrice));
                btnPlaceOrder.setEnabled(true);
            } else {
                tvNeedPay.setText("￥---");
            }

        }
    }

    @OnClick(R.id.btn_confirm_order)
    void placeOrder() {
        // Rapid repeated taps, as judged by ViewUtils.isFastDoubleClick, are ignored.
        if (!ViewUtils.isFastDoubleClick()) {
            if (AppContext.getCurrentUser().isLogin()) {
                start(FreshOrderActivity.class);
            } else {
                start(LoginActivity.class);
            }
        }
    }

    /**
     * One unit was added: only a checked item changes the total, by one unit price (total 7.0,
     * price 3.5 gives 10.5), while the unit count always rises.
     */
    @Override
    public void onIncrement(View v, int position) {
        Commodity commodity = mAdapter.getItem(position);
        if (commodity.isChecked) {
            totalPrice = (float) Arith.round(totalPrice + commodity.price, 2);
            tvNeedPay.setText(StringUtils.formatPrice(totalPrice));
        }
        ++shopCount;
        hasChanged = true;
    }

    /**
     * Mirror of onIncrement for one unit removed.
     */
    @Override
    public void onDecrement(int position) {
        Commodity commodity = mAdapter.getItem(position);
        if (commodity.isChecked) {
            totalPrice = (float) Arith.round(totalPrice - commodity.price, 2);
            tvNeedPay.setText(StringUtils.formatPrice(totalPrice));
        }
        --shopCount;
        hasChanged = true;
    }

    @Override
    public boolean onItemLongClick(View view, final int position) {
        //长按删除
        new AlertDialog.Builder(this)
                .setMessage("确定要删除该商品吗？")
                .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The item is read before removal so its price and quantity can still be
                        // subtracted; position is the one captured at the long press.
                        Commodity commodity = mAdapter.getItem(position);
                        shopCount = shopCount - commodity.shopCount;
                        FreshActivity.selectCommodities.remove(position);
                        hasChanged = true;
                        // When no units remain the screen finishes instead of updating the list,
                        // and onStop then broadcasts a count of zero.
                        if (shopCount == 0) {
                            finish();
                        } else {
                            // Called after the list removal so the adapter matches the shared
                            // list.
                            mAdapter.notifyItemRemoved(position);
                            // An unchecked item's amount was never in the total, so it is
                            // subtracted only when checked.
                            if (commodity.isChecked) {
                                totalPrice = (float) Arith.round(totalPrice - commodity.price * commodity.shopCount, 2);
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
        // Returning true consumes the long press.
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so login events arrive only while the screen
        // is started.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        // The action and "shop_count" extra are sent once, then the flag is reset so a later stop
        // without edits sends nothing.
        if (hasChanged) {
            Intent intent = new Intent("com.action.prilalio_SHENGXIAN");
            intent.putExtra("shop_count", shopCount);
            sendBroadcast(intent);
            hasChanged = false;
        }
        super.onStop();
    }

    @Subscribe
    public void onLoginEvent(String event) {
        // Every String event reaches this method; only "login_success" acts, opening the order
        // screen and unregistering so further events are ignored until the next onStart.
        if ("login_success".equals(event)) {
            start(FreshOrderActivity.class);
            EventBus.getDefault().unregister(this);
        }
    }
}
