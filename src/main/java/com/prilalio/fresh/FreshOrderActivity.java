/*
 * Shows the order confirmation screen for the items in FreshActivity.shopCarList and drives
 * ordering through a FreshOrderContract presenter. init turns the static cart into order models,
 * sums their price, fills a list that starts collapsed to three rows when there are more, writes
 * the item count into the presenter's params and calls start. From there the presenter calls back
 * into this view, and each result starts the next request: showAddress asks for the fee,
 * showPaymentFee replaces the total with the server's payment fee and asks for promotions, and
 * showPromotions stores the chosen coupon or activity id. The presenter's params object is state
 * shared between both sides, written by this view and read when the order is placed. A successful
 * order empties the cart, broadcasts a refresh and finishes the screen.
 */
package com.prilalio.fresh;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import prilalio.common.activity.HandlerActivity;
import prilalio.common.adapter.BaseListAdapter;
import prilalio.common.adapter.ItemViewHolder;
import prilalio.common.model.Address;
import prilalio.common.model.order.OrderResult;
import prilalio.common.model.order.Promotions;
import prilalio.common.support.CouponTypes;
import prilalio.common.support.ImageLoaderUtils;
import prilalio.common.support.Router;
import prilalio.common.util.DateUtils2;
import prilalio.common.util.DeviceIdStore;
import prilalio.common.util.DisplayUtils;
import prilalio.common.util.FormatUtils;
import prilalio.common.util.MathUtils;
import prilalio.common.util.Preconditions;
import prilalio.common.util.UiHelper;
import prilalio.common.widget.NoScrollListView;
import prilalio.common.widget.PlaceOrderLayout;
import prilalio.common.widget.ReceiveAddressLayout;
import com.rengwuxian.materialedittext.MaterialEditText;
import prilalio.common.widget.pickerview.OptionsPickerView;
import prilalio.common.widget.view.PromotionLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.prilalio.fresh.model.Commodity;
import com.prilalio.fresh.model.CommodityOrderModel;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import rx.Subscription;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * 生鲜订单页
 */

@Route(path = "/shengxian/order", extras = 1)
public class FreshOrderActivity extends HandlerActivity implements View.OnClickListener, FreshOrderContract.FreshOrderView {

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.mReceiveAddressLayout)
    ReceiveAddressLayout mReceiveAddressLayout;

    @BindView(R.id.listView)
    NoScrollListView mListView;

    @BindView(R.id.tv_total_price)
    TextView tvTotalPrice;

    @BindView(R.id.tv_deliver_fee)
    TextView tvDeliverFee;

    @BindView(R.id.tv_coupon_reduce)
    TextView tvCouponReduce;

    @BindView(R.id.tv_promotion_reduce)
    TextView tvPromotionReduce;

    /**
     * Delivery date row, disabled while the fee query runs so the picker cannot open on stale
     * data.
     */
    @BindView(R.id.layout_delivery_date)
    View layout_delivery_date;
    @BindView(R.id.tv_delivery_date)
    TextView tvDeliverDate;

    @BindView(R.id.tv_invoice)
    TextView tvInvoice;

    /**
     * Shows the amount due and the reduction, and its enabled state gates ordering during fee and
     * order requests.
     */
    @BindView(R.id.PlaceOrderLayou)
    PlaceOrderLayout placeOrderLayout;
    @BindView(R.id.mPromotionLayout)
    PromotionLayout mPromotionLayout;

    /**
     * Shows either the first three order models or all of them, depending on the footer toggle.
     */
    private BaseListAdapter<CommodityOrderModel> adapter;
    /**
     * Starts as the rounded cart sum, then is replaced by the server's paymentFee;
     * showPromotionLoading resets the amount due to this value.
     */
    private float totalPrice;
    /**
     * The full list of order models, returned to the presenter by getCommodityOrders whatever the
     * list is currently showing.
     */
    private ArrayList<CommodityOrderModel> commodityModels;
    /**
     * Built lazily on the first date tap; its options hold the server's date followed by the next
     * 8 days and are dropped when a new server date differs.
     */
    private OptionsPickerView<String> deliveryDatePicker;
    /** 配送日期选择器选项 */
    private ArrayList<String> deliveryDateOptions;
    private FreshOrderContract.FreshOrderPresenter presenter;
    /**
     * Built once and reused on later invoice taps.
     */
    private AlertDialog addInvoiceDialog;

    /**
     * Casts its argument, so passing anything other than a presenter throws ClassCastException.
     */
    public void onSuccess(Object o) {
        setPresenter((FreshOrderContract.FreshOrderPresenter) o);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_fresh_order;
    }

    @Override
    protected void setupViews() {
        setupToolbar(toolbar);
        mPromotionLayout.setOnClickListener(this);
        layout_delivery_date.setOnClickListener(this);
        // The created presenter is not kept here; init dereferences the presenter field, so
        // setPresenter must have been called, directly or through onSuccess, before init runs.
        new FreshOrderPresenterImpl(this);
    }

    /**
     * For example, 2 of an item at 3.5 gives a totalFee of 7.0, and adding 4.25 for a second item
     * gives 11.25; totalCount adds up quantities, not the number of distinct items.
     */
    @Override
    protected void init() {
        // 显示购物车中的商品
        commodityModels = new ArrayList<>(FreshActivity.shopCarList.size());
        int totalCount = 0;
        for (Commodity commodity : FreshActivity.shopCarList) {
            CommodityOrderModel model = new CommodityOrderModel(commodity.commodityId, commodity.commodityCode, commodity.commodityName, commodity.spec);
            // 所使用的商品图片
            if (commodity.commodityPicList != null && commodity.commodityPicList.size() > 0) {
                JsonElement urlJsonElement = commodity.commodityPicList.get(0).getAsJsonObject().get("picUrl");
                if (urlJsonElement != null && !urlJsonElement.isJsonNull()) {
                    model.picUrl = urlJsonElement.getAsString();
                }
            }
            model.price = commodity.price;
            model.num = commodity.count;
            // Each line total is rounded to 2 decimals, and the sum is rounded again below because
            // adding floats can leave stray digits.
            model.totalFee = (float) MathUtils.round(MathUtils.multiply(commodity.count, commodity.price), 2);
            totalCount += commodity.count;
            totalPrice += model.totalFee;
            commodityModels.add(model);
        }
        totalPrice = (float) MathUtils.round(totalPrice, 2);
        tvTotalPrice.setText(FormatUtils.formatYuan(totalPrice));
        placeOrderLayout.setNeedPay(totalPrice);
        final int size = commodityModels.size();
        // With more than three distinct items, a footer toggles between three rows and all rows;
        // it is added before setAdapter further down, which older ListView versions require.
        if (size > 3) {// 商品种类 大于 3 的时候
            final TextView expandAllView = (TextView) LayoutInflater.from(this).inflate(R.layout.view_expand_all, null);
            mListView.addFooterView(expandAllView);
            // Not activated means collapsed, which matches the three-row list the adapter starts
            // with.
            expandAllView.setActivated(false);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The footer sits right after the items, so its position equals the adapter's
                    // item count; taps on item rows do nothing.
                    if (position == adapter.getCount()) {// 点击了 列表的底部
                        expandAllView.setActivated(!expandAllView.isActivated());
                        if (expandAllView.isActivated()) {
                            expandAllView.setText("收起");
                            expandAllView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.bitmap_arrow_up_2);
                            adapter.getItems().clear();
                            adapter.addAll(commodityModels);
                        } else {
                            expandAllView.setText("展开全部");
                            expandAllView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.mipmap.arrow_down);
                            adapter.getItems().clear();
                            adapter.addAll(commodityModels.subList(0, 3));
                        }
                    }
                }
            });
        }

        // The starting list is the first three models when there are more than three.
        adapter = new BaseListAdapter<CommodityOrderModel>(this, R.layout.item_fresh_order_list,
                size > 3 ? commodityModels.subList(0, 3) : commodityModels) {

            @Override
            protected void bindView(ItemViewHolder holder, CommodityOrderModel model, int position) {
                ImageLoaderUtils.loadEmptyImage(FreshOrderActivity.this, model.picUrl, holder.getImageView(R.id.iv_fresh_photo));
                holder.getTextView(R.id.tv_fresh_goods_name).setText(model.commodityName);
                holder.getTextView(R.id.tv_fresh_goods_price).setText(FormatUtils.formatYuan(model.price));
                holder.getTextView(R.id.tv_fresh_goods_spec).setText(model.spec);
                // Shows the quantity as, for example, "x 2".
                holder.getTextView(R.id.tv_fresh_goods_count).setText(String.format(Locale.CHINA, "%1$s %2$d", "x", model.num));
            }
        };

        mListView.setFocusable(false);
        mListView.setAdapter(adapter);
        // The summed quantity must be in the params before start, because the presenter's requests
        // read it.
        presenter.getParams().count = totalCount;
        presenter.start();
    }

    public void setPresenter(FreshOrderContract.FreshOrderPresenter presenter) {
        this.presenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    public void addSubscription(Subscription... subscriptions) {
        addSubscriptions(subscriptions);
    }

    @Override
    public void showProgress() {
        showProgressDialog();
    }

    @Override
    public void hideProgress() {
        dismissProgressDialog();
    }

    /**
     * Every error reported here shows a toast, re-enables ordering and routes to login.
     */
    @Override
    public void showError(String message) {
        UiHelper.showToast(message);
        placeOrderLayout.setEnabled(true);
        Router.login();
    }

    /**
     * Each new address starts a fresh fee query, which is why returning from the address page goes
     * through here.
     */
    @Override
    public void showAddress(Address address) {
        mReceiveAddressLayout.setAddress(address);
        presenter.queryPaymentFee();
    }

    @Override
    public void showNoAddress() {
        mReceiveAddressLayout.showEmptyAddress();
    }

    @Override
    public Address getAddress() {
        return mReceiveAddressLayout.getAddress();
    }

    @Override
    public ArrayList<CommodityOrderModel> getCommodityOrders() {
        return commodityModels;
    }

    /**
     * Ordering and date choice stay disabled until showPaymentFee or a failure callback answers.
     */
    @Override
    public void showFeeLoading() {
        showProgressMessage("查询配送费...");
        placeOrderLayout.setEnabled(false);
        layout_delivery_date.setEnabled(false);
    }

    /**
     * Re-enables everything the loading state and any earlier failure disabled, including the
     * address layout that onBackPressed checks.
     */
    @Override
    public void showPaymentFee(JsonObject deliveryFeeData) {
        dismissProgressDialog();
        placeOrderLayout.setEnabled(true);
        layout_delivery_date.setEnabled(true);
        mReceiveAddressLayout.setEnabled(true);
        // A missing or JSON-null postFee counts as 0, while deliveryDate and paymentFee are read
        // as required.
        float deliveryFee = deliveryFeeData.has("postFee") && !deliveryFeeData.get("postFee").isJsonNull() ? deliveryFeeData.get("postFee").getAsFloat() : 0;
        tvDeliverFee.setText(FormatUtils.formatYuan(deliveryFee));
        String deliveryDate = deliveryFeeData.get("deliveryDate").getAsString();
        // When the picker exists and the server still gives its first option, a date the user
        // picked is kept; a different server date drops the options so the picker is rebuilt, and
        // an empty label after a failure is refilled.
        if (deliveryDateOptions == null) {
            tvDeliverDate.setText(deliveryDate);
        } else {
            if (!TextUtils.equals(deliveryDate, deliveryDateOptions.get(0))) {
                deliveryDateOptions = null;
                tvDeliverDate.setText(deliveryDate);
            } else if (tvDeliverDate.length() == 0) {
                tvDeliverDate.setText(deliveryDate);
            }
        }
        // The server's paymentFee replaces the local sum and is passed as the amount the promotion
        // query uses.
        totalPrice = deliveryFeeData.get("paymentFee").getAsFloat();
        placeOrderLayout.setNeedPay(totalPrice);
        presenter.getParams().amount = totalPrice;
        presenter.loadPromotions();
    }

    /**
     * Clearing the date also blocks the date picker, which refuses to open on an empty label.
     */
    @Override
    public void onPaymentFeeFailed(int errCode, String errMessage) {
        dismissProgressDialog();
        tvDeliverDate.setText("");
        // Codes 1002 and 1001 disable the address layout, which makes the back key offer to clear
        // the cart; 1002 shows a fixed out-of-service-area text and 1001 the server message.
        if (1002 == errCode) {
            mReceiveAddressLayout.setEnabled(false);
            new AlertDialog.Builder(this).setMessage("当前所选地址不在服务范围内\n请更换地址").setPositiveButton(R.string.confirm, null).show();
        } else if (1001 == errCode) {
            mReceiveAddressLayout.setEnabled(false);
            new AlertDialog.Builder(this).setMessage(errMessage).setPositiveButton(R.string.confirm, null).show();
        } else {
            // Any other code shows a snackbar that stays until dismissed and retries the fee
            // query.
            showSnackbar(placeOrderLayout, errMessage, Snackbar.LENGTH_INDEFINITE, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.queryPaymentFee();
                }
            });
        }
    }

    /**
     * Resets both reduction labels and the amount due to totalPrice, so figures from an earlier
     * promotion do not linger while the new one loads.
     */
    @Override
    public void showPromotionLoading() {
        mPromotionLayout.showLoading();
        tvCouponReduce.setText("-￥0");
        tvPromotionReduce.setText("-￥0");
        placeOrderLayout.setNeedPay(totalPrice);
        placeOrderLayout.setReduce(0);
    }

    @Override
    public void onError(String msg) {
        mPromotionLayout.showLoadFailed(msg);
    }

    /**
     * With null data only the promotion layout is updated; type 1 applies a coupon, 2 an activity
     * and 3 both, always taking the first entry of each list.
     */
    @Override
    public void showPromotions(Promotions data) {
        mPromotionLayout.setPromotions(data);
        if (data != null) {
            switch (CouponTypes.getCouponType(data.target)) {
                case 1:// 优惠券
                    Promotions.Value couponVal = data.coupons.get(0);
                    tvCouponReduce.setText("-" + FormatUtils.formatYuan(couponVal.deductionPrice));
                    placeOrderLayout.setNeedPay(data.payPrice);
                    placeOrderLayout.setReduce(couponVal.deductionPrice);
                    presenter.getParams().couponId = couponVal.id;
                    break;
                case 2:// 促销活动
                    Promotions.Value activityVal = data.activities.get(0);
                    tvPromotionReduce.setText("-" + FormatUtils.formatYuan(activityVal.deductionPrice));
                    placeOrderLayout.setNeedPay(data.payPrice);
                    placeOrderLayout.setReduce(activityVal.deductionPrice);
                    presenter.getParams().activityId = activityVal.id;
                    break;
                case 3:// 优惠券和促销活动都有
                    Promotions.Value couponVal2 = data.coupons.get(0);
                    tvCouponReduce.setText("-" + FormatUtils.formatYuan(couponVal2.deductionPrice));
                    Promotions.Value activityValue = data.activities.get(0);
                    tvPromotionReduce.setText("-" + FormatUtils.formatYuan(activityValue.deductionPrice));
                    placeOrderLayout.setNeedPay(data.payPrice);
                    // In the combined case the two deductions are summed and rounded, for example
                    // 5.0 plus 3.2 gives 8.2.
                    placeOrderLayout.setReduce((float) MathUtils.round(couponVal2.deductionPrice + activityValue.deductionPrice, 2));
                    // The ids written to the params are the ones the presenter reads when the
                    // order is placed.
                    presenter.getParams().couponId = couponVal2.id;
                    presenter.getParams().activityId = activityValue.id;
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Taps that come too soon after the previous one are ignored.
        if (DisplayUtils.isFastDoubleClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.layout_coupon) {
            // With no promotions loaded yet, a tap retries loading; otherwise it opens coupon
            // selection with the current params.
            if (presenter.getPromotions() == null) {
                presenter.loadPromotions();
            } else {
                UiHelper.startCouponPayActivity(this, presenter.getParams());
            }
        } else if (id == R.id.layout_promotion) {
            // 查询促销 解除原来的 优惠券 绑定
            presenter.getParams().couponId = null;
            presenter.loadPromotions();
        } else if (id == R.id.layout_delivery_date) {
            // The picker needs both an address and a server date, since its options are built from
            // that date.
            if (mReceiveAddressLayout.getAddress() == null) {
                UiHelper.showToast("请添加配送地址~");
                return;
            }
            String deliveryDate = tvDeliverDate.getText().toString();
            if (TextUtils.isEmpty(deliveryDate)) {
                return;
            }
            // The options list holds 9 dates: the server's date plus the 8 days after it, all
            // formatted yyyy/M/d. The date is parsed after swapping slashes for dashes and adding
            // a midnight time, and Calendar.add rolls the days into the next month or year as
            // needed.
            if (deliveryDateOptions == null) {
                deliveryDateOptions = new ArrayList<>(9);
                deliveryDateOptions.add(deliveryDate);
                Calendar instance = Calendar.getInstance();
                instance.setTime(DateUtils2.parseDate(deliveryDate.replaceAll("/", "-") + " 00:00:00"));
                for (int i = 0; i < 8; i++) {
                    instance.add(Calendar.DAY_OF_MONTH, 1);
                    deliveryDateOptions.add(DateUtils2.formatDate(instance.getTime(), "yyyy/M/d"));
                }
                deliveryDatePicker = new OptionsPickerView<String>(this, "配送日期");
                deliveryDatePicker.setOnOptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int option2, int options3) {
                        // The chosen index maps into the options list, so index 0 brings back the
                        // server's date.
                        tvDeliverDate.setText(deliveryDateOptions.get(options1));
                    }
                });
                deliveryDatePicker.setPicker(deliveryDateOptions);
                deliveryDatePicker.setCyclic(false);
            }
            deliveryDatePicker.show();
        }

    }

    /**
     * Read from the label, so it is empty after a fee failure.
     */
    @Override
    public String getDeliveryDate() {
        return tvDeliverDate.getText().toString();
    }

    /**
     * An empty label means no invoice title; the dialog's negative button sets it that way.
     */
    @Override
    public String getInvoiceName() {
        return tvInvoice.getText().toString();
    }

    /**
     * Ordering stays disabled until a later call enables the layout again.
     */
    @Override
    public void showOrderLoading() {
        showProgressMessage("正在下单...");
        placeOrderLayout.setEnabled(false);
    }

    /**
     * Clears the static cart and broadcasts update_shop_car so the cart screen refreshes, then
     * opens the new order and closes this screen.
     */
    @Override
    public void onOrderPlaced(OrderResult data) {
        DeviceIdStore.save("yiguo");
        // 清空购物车
        FreshActivity.shopCarList.clear();
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.action.prilalio_SHENGXIAN").putExtra("update_shop_car", true));
        dismissProgressDialog();
        Router.openOrder(data.id, data.orderType);
        finish();
    }

    /**
     * Code 10003 shows an alert that closes the screen, and 102 shows the out-of-service-area
     * dialog. Any other code offers a retry through placeOrder, which checks the address again.
     */
    @Override
    public void onPlaceOrderFailed(int errCode, String errMessage) {
        dismissProgressDialog();
        if (10003 == errCode) {
            UiHelper.showAlertAndFinish(this, errMessage);
        } else if (102 == errCode) {
            new AlertDialog.Builder(this).setMessage("当前所选地址不在服务范围内\n请更换地址").setPositiveButton(R.string.confirm, null).show();
        } else {
            showSnackbar(toolbar, errMessage, Snackbar.LENGTH_LONG, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    placeOrder();
                }
            });
        }
    }

    @OnClick(R.id.layout_invoice)
    void addInvoice() {
        // The edit text is filled from the invoice label only when the dialog is first built, so
        // later openings show whatever was last typed in it.
        if (addInvoiceDialog == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_edit_nick_name, null);
            final MaterialEditText nickEdit = (MaterialEditText) view.findViewById(R.id.et_nick);
            nickEdit.setHint("个人或公司全称");
            nickEdit.setText(tvInvoice.getText());
            nickEdit.setSelection(nickEdit.length());
            addInvoiceDialog = new AlertDialog.Builder(this).setTitle("发票抬头").setView(view)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            tvInvoice.setText(nickEdit.getText());
                        }
                    }).setNegativeButton("不需要发票", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            tvInvoice.setText("");
                        }
                    }).create();
        }
        addInvoiceDialog.show();
    }

    /**
     * Without an address, the dialog's confirm button opens the address page instead of placing
     * the order.
     */
    @OnClick(R.id.btn_submit)
    void placeOrder() {
        if (mReceiveAddressLayout.getAddress() == null) {
            new AlertDialog.Builder(this).setMessage("请填写收货地址").setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Router.openAddressPage(FreshOrderActivity.this, null);
                }
            }).show();
        } else {
            presenter.placeOrder();
        }
    }

    @Override
    protected void onDestroy() {
        // The presenter is stopped before the activity's own teardown.
        presenter.stop();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // A disabled address layout, left that way after a 1001 or 1002 fee failure, turns the
        // back key into a prompt to clear the cart.
        if (mReceiveAddressLayout.isEnabled()) {
            super.onBackPressed();
        } else {
            new AlertDialog.Builder(this).setMessage("清空购物车？")
                    .setPositiveButton("清空", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming clears the cart, broadcasts the refresh and opens
                            // FreshActivity; cancelling only finishes this screen and leaves the
                            // cart as it was.
                            FreshActivity.shopCarList.clear();
                            // 清空购物车，发送广播 刷新 购物车状态
                            Intent intent = new Intent("com.action.prilalio_SHENGXIAN");
                            intent.putExtra("update_shop_car", true);
                            LocalBroadcastManager.getInstance(FreshOrderActivity.this).sendBroadcast(intent);
                            openActivity(FreshActivity.class);
                        }
                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            })
                    .show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled; request 33 carries a coupon choice and request 4 an address.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case 33:// 通过优惠券支付界面 选中了 优惠券
                        String couponId = data.getStringExtra("coupon_id");
                        if (TextUtils.isEmpty(couponId)) {
                            // An empty coupon id is stored as "-1" so the next promotion query
                            // runs without a coupon.
                            presenter.getParams().couponId = "-1";// 不使用优惠券支付
                        } else {// 使用优惠券支付
                            presenter.getParams().couponId = couponId;
                        }
                        presenter.loadPromotions();
                        break;
                    case 4:
                        Address receiveAddress = data.getParcelableExtra("receive_address");
                        if (receiveAddress != null) {// 配送信息 有地址 显示地址详情
                            // Pending subscriptions are cleared first so an older fee or promotion
                            // response cannot overwrite the results for the new address.
                            this.clearSubscriptions();
                            showAddress(receiveAddress);
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Navigates by the same path declared in the Route annotation above the class.
     */
    public static void launch(Context context) {
        ARouter.getInstance().build("/shengxian/order").navigation(context);
    }
}
