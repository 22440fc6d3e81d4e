/*
 * Lists the bills of one billing organization and starts payment for a tapped bill. The data
 * arrives as a sticky LifePayOrgModel on EventBus once the activity registers in onStart. The
 * first such event sets the title and builds the adapter from orgModel.billModel.billList. A tap
 * posts a sticky order built by LifePayBillUtils.buildOrder from the org, its bill model and the
 * tapped bill, then opens LifePayOrderActivity.
 */
package com.prilalio.lifepay;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import prilalio.common.activity.SwipeBackActivity;
import prilalio.common.adapter.ItemHolder;
import prilalio.common.adapter.RecyclerAdapterBase;
import prilalio.common.listener.ItemClickListener;
import prilalio.common.widget.recycler.SuperRecyclerView;

import butterknife.BindView;

import com.prilalio.lifepay.model.BillModel;
import com.prilalio.lifepay.model.LifePayOrgModel;
import com.prilalio.lifepay.util.LifePayBillUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Description 账单列表
 */

public class BillListActivity extends SwipeBackActivity implements ItemClickListener {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.mSuperRecyclerView)
    SuperRecyclerView mSuperRecyclerView;

    /**
     * Null until the first sticky event arrives; after that it stays fixed for this screen.
     */
    private LifePayOrgModel orgModel;
    private RecyclerAdapterBase<BillModel.Bill> adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.act_recycler_view;
    }

    @Override
    protected void initView() {
        setupToolbar(toolbar);
        mSuperRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering here delivers any pending sticky LifePayOrgModel at once. Unregistering in
        // onStop stops delivery while the screen is hidden.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onItemClick(View view, int position) {
        // The order is posted as sticky before the next screen starts, so it is still there when
        // that screen subscribes.
        EventBus.getDefault().postSticky(LifePayBillUtils.buildOrder(orgModel, orgModel.billModel, adapter.getItem(position)));
        LifePayOrderActivity.start();
    }

    @Subscribe(sticky = true)
    public void onEvent(LifePayOrgModel event) {
        // Only the first event is used. It is then removed from the sticky store, so registering
        // again after onStop does not deliver it again.
        if (orgModel == null) {
            this.orgModel = event;
            EventBus.getDefault().removeStickyEvent(orgModel);
            setTitle(String.format("%1$s账单", orgModel.categoryName));
            adapter = new RecyclerAdapterBase<BillModel.Bill>(this, R.layout.item_lifepay_bill, orgModel.billModel.billList) {
                @Override
                protected void bindItem(ItemHolder holder, BillModel.Bill bill, int i) {
                    holder.getTextView(R.id.tv_bill_date).setText(bill.date);
                    // The price gets a 元 suffix, e.g. 12.5 is shown as "12.5元".
                    holder.getTextView(R.id.tv_bill_price).setText(String.format("%1$s元", bill.price));
                }

            };
            mSuperRecyclerView.setAdapter(adapter);
            adapter.setItemClickListener(this);
        }
    }
}
