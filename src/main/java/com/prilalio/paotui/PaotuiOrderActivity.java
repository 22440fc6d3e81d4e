/*
 * Runs the errand-buying order form, where the presenter prices and places the order and the
 * getters here hand it the form's current values. The presenter is created and started in initView
 * and calls back with delivery days, the receiver address, fee and promotion results. A change to
 * the buy place, receiver address or delivery time recalculates the fee. Each fee result reloads
 * promotions, and each promotions result or tip change recomputes the amount due in showNeedPay.
 * The tip from the range bar is kept in tipsFee and added on top of the fee or the promotional pay
 * price. A placed order is posted as a sticky event before the screen routes on.
 */
package com.prilalio.paotui;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import prilalio.common.app.BaseApplication;
import prilalio.common.model.Address;
import prilalio.common.model.order.OrderResult;
import prilalio.common.model.order.Promotions;
import prilalio.common.promotion.PayCouponActivity;
import prilalio.common.support.CouponTypes;
import prilalio.common.support.Router;
import prilalio.common.util.DisplayUtils;
import prilalio.common.util.FormatUtils;
import prilalio.common.util.GsonUtils;
import prilalio.common.util.MathUtils;
import prilalio.common.util.UiHelper;
import prilalio.common.widget.PlaceOrderLayout;
import prilalio.common.widget.pickerview.OptionsPickerView;
import prilalio.common.widget.view.PromotionLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.appyvet.rangebar.RangeBar;
import com.baidu.mapapi.search.core.PoiInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rengwuxian.materialedittext.MaterialEditText;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 跑腿（随意购）下单：要买的东西、购买地址（不填就近购买）、收货地址和收货人、送达时间、小费、
 * 备注和优惠；跑腿费随地址和时间计算，下单后去支付（/pay/order）。
 */
@Route(path = "/paotui/home")
public class PaotuiOrderActivity extends BasePaotuiActivity implements PaotuiOrderContract.View2, View.OnClickListener {

    TextView tvDeliverTime;
    TextView tvRemark;
    LinearLayout layout_hot_goods;
    View viewDeleteBuyAddress;
    TextView tvBuyAddress;
    EditText etBuyAddress;
    TextView tvReceiverAddress;
    MaterialEditText etReceiver;
    MaterialEditText etReceiverMobile;
    View layoutReceiverAndMobile;
    TextView tvDeliverFee;
    TextView tvDeliverDistance;
    RangeBar mRangeBar;
    TextView tvTipsFee;
    PromotionLayout mPromotionLayout;
    TextView tvCouponReduce;
    TextView tvPromotionReduce;
    PlaceOrderLayout placeOrderLayout;

    private PaotuiOrderContract.Presenter presenter;
    /**
     * Null means no buy place has been chosen. It is set from the location picker result and
     * cleared by the delete button.
     */
    private PoiInfo senderPoi;
    /**
     * Tip in yuan, taken from the range bar's right pin; it stays 0 until the bar moves.
     */
    private float tipsFee = 0;
    /**
     * Built on first open from the presenter's day list and then reused.
     */
    private OptionsPickerView<String> deliverTimePicker;

    @Override
    protected int getLayoutId() {
        return R.layout.act_paotui_order;
    }

    @Override
    protected void initView() {
        super.initView();
        mPromotionLayout.setOnClickListener(this);
        // Created before the bar listener and start, both of which use the presenter.
        new PaotuiOrderPresenter(this);
        mRangeBar.setDrawTicks(false);
        // The tip starts at the bar's first tick.
        mRangeBar.setSeekPinByIndex(0);
        mRangeBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue) {
                // The pin's label text is parsed as the tip and also shown after the currency
                // sign, and the amount due updates at once.
                tipsFee = FormatUtils.parseFloat(rightPinValue);
                tvTipsFee.setText("￥" + rightPinValue);
                showNeedPay();
            }
        });
        presenter.start();
    }

    @Override
    public void setPresenter(PaotuiOrderContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Need to pay: the promotions' pay price (the fee when there is none) plus the tip.
     */
    private void showNeedPay() {
        Promotions promotions = presenter.getPromotions();
        float fee = promotions == null ? presenter.getDeliverFee() : promotions.payPrice;
        // Example: a fee of 8 with no promotions and a 2.5 tip shows 10.5. With promotions paying
        // 6.3 and the same tip, it shows 8.8.
        placeOrderLayout.setNeedPay((float) MathUtils.round(fee + tipsFee, 2));
    }

    @Override
    public void onError(String message) {
        // The indefinite snackbar's action restarts the presenter's loading from the beginning.
        showSnackbar(placeOrderLayout, message, Snackbar.LENGTH_INDEFINITE, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.start();
            }
        });
    }

    /**
     * The days and times the errand can be delivered ({deliverDate, deliverTime[]}); the first one
     * is taken until another is picked.
     */
    @Override
    public void showGoods(JsonArray list) {
        // Assumes the list holds at least one day.
        JsonObject first = list.get(0).getAsJsonObject();
        JsonArray times = first.getAsJsonArray("deliverTime");
        // Example: deliverDate "X" with deliverTime ["T1", "T2"] shows "X T1"; an empty
        // deliverTime shows the 尽快送 label after the date.
        tvDeliverTime.setText(first.get("deliverDate").getAsString() + " " + (times.size() > 0 ? times.get(0).getAsString() : "尽快送"));
    }

    @Override
    public void showMessage(String message) {
        hideProgress();
        placeOrderLayout.setEnabled(true);
        UiHelper.showToast(message);
        // Whatever the message, this hides progress, re-enables ordering and then routes to login.
        Router.login();
    }

    @Override
    public void onOrderPlaced(OrderResult orderResult) {
        hideProgress();
        // Posted before routing so the next screen can pick the order up from the sticky event.
        EventBus.getDefault().postSticky(orderResult);
        Router.onOrderPlaced();
        finish();
    }

    @Override
    public void showDeliverFee(float deliverFee, float deliverDistance) {
        // A fee result re-enables the ordering that showDeliverFeeLoading disabled.
        placeOrderLayout.setEnabled(true);
        tvDeliverFee.setText(FormatUtils.formatYuan(deliverFee));
        // Distance is scaled by 1000 and rounded half up to an int for formatDistance: 1.2345
        // becomes 1235.
        tvDeliverDistance.setText(String.format("(%1$s)", FormatUtils.formatDistance((int) (deliverDistance * 1000 + 0.5))));
        showNeedPay();
        // Promotions depend on the fee, so they reload after every fee result.
        presenter.loadPromotions();
    }

    @Override
    public void showDeliverFeeLoading() {
        // Ordering stays disabled until a fee arrives, so an order is never placed on a fee still
        // being recalculated.
        placeOrderLayout.setEnabled(false);
        tvDeliverFee.setText("");
        tvDeliverDistance.setText("");
    }

    @Override
    public void showDeliverFeeError(int code, String message) {
        showSnackbar(placeOrderLayout, message, Snackbar.LENGTH_INDEFINITE, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.calculateDeliverFee();
            }
        });
    }

    @Override
    public void showPromotionLoading() {
        mPromotionLayout.showLoading();
        tvCouponReduce.setText("-￥0");
        tvPromotionReduce.setText("-￥0");
        // Only the reduction is zeroed here; the amount due is recomputed when promotions arrive
        // or fail.
        placeOrderLayout.setReduce(0);
    }

    @Override
    public void showPromotionError(String message) {
        mPromotionLayout.showError(message);
        // The amount due is recomputed from whatever promotions the presenter still holds, falling
        // back to the fee when it holds none.
        showNeedPay();
    }

    @Override
    public void showPromotions(Promotions list) {
        mPromotionLayout.setPromotions(list);
        if (list != null) {
            // Uses the same type codes as the takeaway screen: 1 coupon, 2 activity, 3 both. The
            // first of each is applied and its id is written into the shared params.
            switch (CouponTypes.getCouponType(list.target)) {
                case 1:
                    Promotions.Value coupon = list.coupons.get(0);
                    tvCouponReduce.setText("-" + FormatUtils.formatYuan(coupon.deductionPrice));
                    placeOrderLayout.setReduce(coupon.deductionPrice);
                    presenter.getParams().couponId = coupon.id;
                    break;
                case 2:
                    Promotions.Value activity = list.activities.get(0);
                    tvPromotionReduce.setText("-" + FormatUtils.formatYuan(activity.deductionPrice));
                    placeOrderLayout.setReduce(activity.deductionPrice);
                    presenter.getParams().activityId = activity.id;
                    break;
                case 3:
                    Promotions.Value couponValue = list.coupons.get(0);
                    Promotions.Value activityValue = list.activities.get(0);
                    tvCouponReduce.setText("-" + FormatUtils.formatYuan(couponValue.deductionPrice));
                    tvPromotionReduce.setText("-" + FormatUtils.formatYuan(activityValue.deductionPrice));
                    // Example: a coupon of 4 and an activity of 1.5 show a combined reduction of
                    // 5.5.
                    placeOrderLayout.setReduce((float) MathUtils.round(couponValue.deductionPrice + activityValue.deductionPrice, 2));
                    presenter.getParams().couponId = couponValue.id;
                    presenter.getParams().activityId = activityValue.id;
                    break;
            }
        }
        // Runs even when list is null, so the amount due always matches the presenter's current
        // promotions plus the tip.
        showNeedPay();
    }

    @Override
    public void showPlaceOrderLoading() {
        showProgress();
        placeOrderLayout.setEnabled(false);
    }

    @Override
    public void showPlaceOrderError(String message) {
        hideProgress();
        placeOrderLayout.setEnabled(true);
        showSnackbar(placeOrderLayout, message, Snackbar.LENGTH_LONG, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry goes through the local placeOrder checks rather than straight to the
                // presenter.
                placeOrder();
            }
        });
    }

    @Override
    public void showReceiverAddress(Address address) {
        // The area and detail are joined with no separator, and the receiver fields are shown
        // filled in and editable.
        tvReceiverAddress.setText(address.address + address.detail);
        etReceiver.setText(address.name);
        etReceiverMobile.setText(address.phone);
        layoutReceiverAndMobile.setVisibility(View.VISIBLE);
        presenter.calculateDeliverFee();
    }

    @Override
    public PoiInfo getSenderPoi() {
        return senderPoi;
    }

    @Override
    public String getSenderDetail() {
        return etBuyAddress.getText().toString();
    }

    @Override
    public String getReceiverName() {
        return etReceiver.getText().toString();
    }

    @Override
    public String getReceiverPhone() {
        return etReceiverMobile.getText().toString();
    }

    @Override
    public String getProductName() {
        // Trimmed so that a name of only spaces counts as empty in placeOrder.
        return etProductName.getText().toString().trim();
    }

    /**
     * No photo of the goods is taken on this screen.
     */
    @Override
    public Object getPhotoUrl() {
        return null;
    }

    @Override
    public String getComment() {
        return tvRemark.getText().toString();
    }

    @Override
    public Object getDeliverTime() {
        // The displayed "date time" label is what gets sent as the delivery time.
        return tvDeliverTime.getText().toString();
    }

    @Override
    public float getTipFee() {
        return tipsFee;
    }

    void addReceiveAddress() {
        // The address page is opened only for a logged-in user; anyone else is sent to log in.
        if (!BaseApplication.getCurrentUser().isLogin()) {
            Router.login();
        } else {
            Router.openAddressPage(this, presenter.getReceiverAddress());
        }
    }

    /**
     * Handles the form's own rows by view id; the coupon and promotion rows go through onClick
     * instead.
     */
    void onClickListener(View v) {
        int id = v.getId();
        if (id == R.id.view_delete_buyAddress) {
            // no place to buy at: the runner buys near the receiver
            senderPoi = null;
            tvBuyAddress.setText("");
            etBuyAddress.setText("");
            viewDeleteBuyAddress.setVisibility(View.GONE);
            // Without a buy place the route changes, so the fee is recalculated.
            presenter.calculateDeliverFee();
        } else if (id == R.id.tv_paotui_buy_address) {
            Router.openLocationPicker(this, "paotui");
        } else if (id == R.id.layout_remark_paotui) {
            Router.openRemarkEdit(this, tvRemark.getText().toString());
        } else if (id == R.id.layout_paotui_deliver_time) {
            showDeliverTimePicker();
        } else if (id == R.id.view_help_paotui) {
            new AlertDialog.Builder(this)
                    .setTitle("关于小费")
                    .setMessage("支付小费后跑腿小哥会更及时接单，得到更优质的服务。")
                    .setNegativeButton(R.string.i_know, null)
                    .show();
        }
    }

    private void showDeliverTimePicker() {
        JsonArray dayArray = presenter.getGoods();
        // If the days are not loaded yet, this tap only starts loading them and the picker opens
        // on a later tap.
        if (dayArray == null) {
            presenter.loadGoods();
            return;
        }
        if (deliverTimePicker == null) {
            deliverTimePicker = new OptionsPickerView<>(this, "送达时间");
            int dateSize = dayArray.size();
            final ArrayList<String> dateList = new ArrayList<>(dateSize);
            final ArrayList<ArrayList<String>> timeList = new ArrayList<>(dateSize);
            // The TypeToken keeps the generic ArrayList<String> type so Gson can read each day's
            // deliverTime array.
            Type type = new TypeToken<ArrayList<String>>() {
            }.getType();
            for (int i = 0; i < dateSize; i++) {
                JsonObject dayObj = dayArray.get(i).getAsJsonObject();
                dateList.add(dayObj.get("deliverDate").getAsString());
                timeList.add((ArrayList<String>) GsonUtils.fromJson(dayObj.get("deliverTime"), type));
            }
            // Linked columns: the second column lists the times of the date chosen in the first.
            deliverTimePicker.setPicker(dateList, timeList, true);
            deliverTimePicker.setCyclic(false);
            deliverTimePicker.setOnOptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int option2, int options3) {
                    // Builds the same "date time" form that showGoods sets, and a new time
                    // reprices the fee.
                    tvDeliverTime.setText(dateList.get(options1) + " " + timeList.get(options1).get(option2));
                    presenter.calculateDeliverFee();
                }
            });
        }
        deliverTimePicker.show();
    }

    /**
     * Checks run in order: receiver address, product name, then a fee above zero. With no fee yet
     * the tap only recalculates it, and the order is placed only when all checks pass.
     */
    void placeOrder() {
        if (presenter.getReceiverAddress() == null) {
            UiHelper.showToast("请填写收货地址~");
        } else if (TextUtils.isEmpty(getProductName())) {
            etProductName.setError("请填写要买的东西~");
        } else if (presenter.getDeliverFee() <= 0) {
            presenter.calculateDeliverFee();
        } else {
            presenter.placeOrder();
        }
    }

    @Override
    public void onClick(View view) {
        if (!DisplayUtils.isFastDoubleClick()) {
            if (view.getId() == R.id.layout_coupon) {
                if (presenter.getPromotions() == null) {
                    presenter.loadPromotions();
                } else {
                    UiHelper.startCouponPayActivity(this, presenter.getParams());
                }
            } else if (view.getId() == R.id.layout_promotion) {
                // Clearing the coupon and reloading lets the activity alone apply, as on the
                // takeaway screen.
                presenter.getParams().couponId = null;
                presenter.loadPromotions();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // The address is stored in the presenter first, where placeOrder and the address page
            // read it, and showing it then recalculates the fee.
            if (requestCode == 4) {
                Address address = data.getParcelableExtra("receive_address");
                if (address != null) {
                    presenter.setReceiverAddress(address);
                    showReceiverAddress(address);
                }
            } else if (requestCode == 2) {
                // Request code 2 brings back the picked buy place; it is stored, shown with its
                // delete button, and the fee is repriced.
                PoiInfo poiInfo = data.getParcelableExtra("poi_info");
                if (poiInfo != null) {
                    senderPoi = poiInfo;
                    tvBuyAddress.setText(poiInfo.name);
                    viewDeleteBuyAddress.setVisibility(View.VISIBLE);
                    presenter.calculateDeliverFee();
                }
            } else if (requestCode == 3) {
                tvRemark.setText(data.getStringExtra("new_remark"));
            } else if (requestCode == PayCouponActivity.REQUEST_CODE_COUPON) {
                String couponId = data.getStringExtra("coupon_id");
                // An empty coupon id is sent as "-1", meaning no coupon, and the choice applies
                // only through the reload that follows.
                presenter.getParams().couponId = TextUtils.isEmpty(couponId) ? "-1" : couponId;
                presenter.loadPromotions();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Skipped if the presenter was never set; stop lets it end its work when the screen goes.
        if (presenter != null) {
            presenter.stop();
        }
        super.onDestroy();
    }
}
