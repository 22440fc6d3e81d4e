/*
 * Lets the user enter a payment amount for a bill organisation and passes an order on to the order
 * screen. The organisation data arrives as a sticky LifePayOrgModel event once onStart registers.
 * The first event fills the bill summary views, and only then attaches the next button's click
 * listener, so onClick runs only after orgModel is set. onClick checks the amount, builds a
 * LifePayOrderModel from the current user and orgModel, posts it sticky and opens
 * LifePayOrderActivity, which reads that event.
 */
package com.prilalio.lifepay;

import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import prilalio.common.activity.SwipeBackActivity;
import prilalio.common.app.BaseApplication;
import prilalio.common.model.User;
import prilalio.common.util.DisplayUtils;
import prilalio.common.util.FormatUtils;
import prilalio.common.util.UiHelper;
import prilalio.common.widget.MoneyEditText;

import com.prilalio.lifepay.model.BillModel;
import com.prilalio.lifepay.model.LifePayOrderModel;
import com.prilalio.lifepay.model.LifePayOrgModel;
import com.prilalio.lifepay.util.LifePayBillUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LifePayRechargeActivity extends SwipeBackActivity implements View.OnClickListener {

    private MoneyEditText amountInput;
    private AppCompatButton nextButton;
    private LifePayOrgModel orgModel;

    @Override
    protected int getLayoutId() {
        return R.layout.act_lifepay_recharge;
    }

    @Override
    protected void initView() {
        // This screen finds its views directly instead of through a view binding.
        setupToolbar((Toolbar) findViewById(R.id.toolbar));

        amountInput = (MoneyEditText) findViewById(R.id.et_recharge_price);
        nextButton = (AppCompatButton) findViewById(R.id.btn_do_next);
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        if (DisplayUtils.isFastDoubleClick()) return;
        String price = amountInput.getText().toString().trim();
        if (TextUtils.isEmpty(price)) {
            UiHelper.showToast("请输入缴费金额");
        } else {
            float fPrice = FormatUtils.parseFloat(price);
            // Amounts below 1 are refused: "0.5" is rejected and "1" is accepted.
            if (fPrice < 1F) {
                UiHelper.showToast("缴费金额必须大于1元");
            } else {
                //提交订单信息，进入下一步
                User user = BaseApplication.getCurrentUser();
                LifePayOrderModel model = new LifePayOrderModel();
                // Both userId and customerId take the current user's id.
                model.userId = model.customerId = user.getId();
                model.userPhone = user.getPhone();
                model.categoryId = orgModel.categoryId;
                model.categoryName = orgModel.categoryName;
                model.channel = orgModel.billModel.channel;
                model.type = orgModel.billModel.type;
                model.queryName = orgModel.typeName;
                model.orgId = orgModel.orgId;
                model.orgName = orgModel.orgName;
                model.billNo = orgModel.billModel.billNo;
                model.backResv1 = orgModel.backResv1;
                // The date comes from the first bill, so billList must be non-empty.
                model.date = LifePayBillUtils.stripDateUnits(orgModel.billModel.billList.get(0).date);
                // The stored price is the parsed float as text, so an input of "20" becomes
                // "20.0".
                model.price = String.valueOf(fPrice);
                // The model is posted sticky before navigation, so the order screen receives it
                // once it registers in its onStart.
                EventBus.getDefault().postSticky(model);
                LifePayOrderActivity.start();
            }
        }
    }

    @Subscribe(sticky = true)
    public void onEvent(LifePayOrgModel model) {
        // Only the first event is used. The event is not removed here, so it stays sticky for
        // later subscribers, and repeat deliveries are ignored by this null check.
        if (orgModel == null) {
            orgModel = model;
            //put data
            TextView mName = (TextView) findViewById(R.id.tv_category_label);
            mName.setText(orgModel.categoryName);
            mName.setCompoundDrawablesWithIntrinsicBounds(LifePayBillUtils.getCategoryIcon(orgModel.categoryId), 0, 0, 0);

            TextView billOrg = (TextView) findViewById(R.id.tv_bill_org);
            billOrg.setText(orgModel.orgName);

            TextView payTypeNum = (TextView) findViewById(R.id.tv_pay_type_num);
            payTypeNum.setText(orgModel.billModel.billNo);

            BillModel.Bill bill = orgModel.billModel.billList.get(0);

            TextView userName = (TextView) findViewById(R.id.tv_user_name);
            // A null or empty user name shows as empty text; otherwise the name goes through
            // replaceRange with "*" over the range 0 to 1.
            userName.setText(TextUtils.isEmpty(bill.userName) ? "" : FormatUtils.replaceRange(bill.userName, "*", 0, 1));

            TextView address = (TextView) findViewById(R.id.tv_address);
            address.setText(bill.address);

            TextView overdueTv = (TextView) findViewById(R.id.tv_overdue_price);
            overdueTv.setText(String.format("%s元", bill.debtTotal));

            TextView buyCountTv = (TextView) findViewById(R.id.tv_buy_count);
            buyCountTv.setText(bill.buyCount);

            // The click listener is attached only here, after orgModel is set.
            nextButton.setOnClickListener(this);
        }
    }
}
