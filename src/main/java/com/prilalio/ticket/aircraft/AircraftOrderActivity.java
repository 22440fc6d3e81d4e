/*
 * Runs the flight-ticket booking screen. A sticky FlightEvent, delivered when onStart registers
 * with EventBus, fills the flight header and the fixed fields of the shared AircraftOrder.
 * Passengers returned by the picker go through refreshPrice, which prices each passenger type and
 * asks the presenter for promotions; the presenter answers through view callbacks such as
 * showPromotions, showFilterOptions, showAddress and showOrderResult. The payable total is kept as
 * a Float in placeOrderLayout's tag and adjusted in place by insurance switches, the 10-yuan
 * delivery switch and promotion results. refreshPrice and the price-detail button read flightEvent
 * and priceDetailButton, so both depend on onEvent having run first.
 */
package com.prilalio.ticket.aircraft;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import prilalio.common.activity.PriceDetailActivity;
import prilalio.common.activity.StatementActivity;
import prilalio.common.activity.SwipeBackActivity;
import com.ralrovio.android.prilalio.life.listener.OnDeleteListener;
import prilalio.common.model.Address;
import prilalio.common.model.Passenger;
import prilalio.common.model.PriceDetail;
import prilalio.common.model.order.OrderResult;
import prilalio.common.model.order.Promotions;
import prilalio.common.promotion.PayCouponActivity;
import prilalio.common.support.CouponTypes;
import prilalio.common.support.ImageLoaderUtils;
import prilalio.common.support.Router;
import prilalio.common.util.DeviceIdStore;
import prilalio.common.util.DisplayUtils;
import prilalio.common.util.FormatUtils;
import prilalio.common.util.GsonUtils;
import prilalio.common.util.ListUtils;
import prilalio.common.util.MathUtils;
import prilalio.common.util.Preconditions;
import prilalio.common.util.StringUtils;
import prilalio.common.util.UiHelper;
import prilalio.common.util.Validator;
import prilalio.common.widget.NoScrollListView;
import prilalio.common.widget.PlaceOrderLayout;
import com.rengwuxian.materialedittext.MaterialEditText;
import prilalio.common.widget.mobile.MobileLayout;
import prilalio.common.widget.view.PromotionLayout;

import butterknife.BindView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.prilalio.ticket.PassengerAdapter;
import com.prilalio.ticket.TicketResources.Color2;
import com.prilalio.ticket.TicketResources.Drawable;
import com.prilalio.ticket.TicketResources.Id;
import com.prilalio.ticket.TicketResources.Layout;
import com.prilalio.ticket.TicketResources.Strings;
import com.prilalio.ticket.model.AircraftOrder;
import com.prilalio.ticket.model.FlightEvent;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * ARouter opens this screen by the path below. The class is the order view in the presenter
 * contract, and it also receives row clicks, insurance-switch changes and passenger-delete
 * callbacks.
 */
@Route(path = "/jipiao/order")
public class AircraftOrderActivity extends SwipeBackActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, OnDeleteListener, AircraftOrderContract.AircraftOrderView {

    @BindView(Id.toolbar)
    Toolbar toolbar;
    @BindView(Id.lv_passenger)
    NoScrollListView lvPassenger;
    @BindView(Id.mMobileLayout_aircraft)
    MobileLayout mMobileLayout;
    @BindView(Id.et_aircraft_contact_name)
    MaterialEditText etContactName;
    /**
     * While checked, this switch adds a fixed 10 to the payable total and makes a receive address
     * required before ordering; onBaoxiaoListener handles its changes.
     */
    @BindView(Id.mSwitchCompat_baoxiao)
    SwitchCompat mSwitchCompat;
    @BindView(Id.tv_receive_address)
    TextView tvReceiveAddress;
    /**
     * Holds one inflated row per insurance option from showFilterOptions. Each row's tag is the
     * option's JsonObject, and its selected state records whether the option's switch should be on
     * when passengers exist.
     */
    @BindView(Id.layout_insurance)
    LinearLayout layout_insurance;
    /**
     * Its tag holds the last chosen Address, which is handed back to the address page when
     * tv_receive_address is tapped.
     */
    @BindView(Id.layout_baoxiao)
    View layout_baoxiao;
    @BindView(Id.mPromotionLayout)
    PromotionLayout mPromotionLayout;
    /**
     * Besides the button, this layout's tag stores the current payable total as a Float.
     * Insurance, delivery and promotion code reads that value, adds its own delta and writes it
     * back. A null tag means nothing has been priced yet.
     */
    @BindView(Id.layout_place_order)
    PlaceOrderLayout placeOrderLayout;
    @BindView(Id.tv_aircraft_ticket_count)
    TextView tvTicketCount;
    @BindView(Id.tv_ticket_order_price)
    TextView tvTicketPrice;
    @BindView(Id.tv_flight_fee)
    TextView tvFlightFee;
    /**
     * Its tag holds the activity deduction set by showPromotions and cleared by showProgress or
     * refreshPrice; the price-detail page reads it.
     */
    @BindView(Id.tv_activity_promotion_reduce)
    TextView tvPromotionReduce;
    /**
     * Its tag holds the coupon deduction, kept in step the same way as tvPromotionReduce's tag.
     */
    @BindView(Id.tv_coupon_reduce)
    TextView tvCouponReduce;

    /**
     * Set once, by the first sticky event in onEvent. refreshPrice, onClickListener and the
     * price-detail button dereference it without a null check, except for tv_aircraft_info.
     */
    private FlightEvent flightEvent;
    private PassengerAdapter passengerAdapter;
    /**
     * Shared with the presenter through getOrder. onEvent fills its fixed fields, refreshPrice
     * fills its prices and the place-order branch fills its passengers and contact.
     */
    private AircraftOrder order = new AircraftOrder();
    /**
     * Created by initPriceDetail inside onEvent; refreshPrice toggles its visibility, so
     * refreshPrice must not run before onEvent.
     */
    private TextView priceDetailButton;//费用明细按钮
    /**
     * Sum of the per-person prices of the insurance options currently counted. The total insurance
     * charge is this value times order.count, e.g. 20 + 10 with 3 passengers gives 90.
     */
    private float insurancePrice;//保险
    /**
     * Obtained from outside through setPresenter or onSuccess; every presenter call in this class
     * assumes it is already set.
     */
    private AircraftOrderContract.AircraftOrderPresenter presenter;
    /**
     * The three counters are rebuilt by refreshPrice from the passenger list and read later by the
     * price-detail button.
     */
    private int adultCount;
    private int childCount;
    private int infantCount;


    @Override
    protected int getLayoutId() {
        return Layout.act_aircraft_order;
    }

    @Override
    protected void initViews() {
        setSupportActionBar(toolbar);
        // The presenter is created here, and presenter.start() below dereferences the field at
        // once. The field must therefore be assigned during this call; setPresenter and onSuccess
        // are the only assignments in this class.
        new AircraftOrderPresenterImpl(this);
        passengerAdapter = new PassengerAdapter(this);
        lvPassenger.setAdapter(passengerAdapter);
        passengerAdapter.setDeleteListener(this);
        mPromotionLayout.setOnClickListener(this);
        presenter.start();
    }

    /**
     * Rejects a null presenter through Preconditions.checkNotNull so that a null is caught when it
     * is handed over, not at first use.
     */
    public void setPresenter(AircraftOrderContract.AircraftOrderPresenter aircraftOrderPresenter) {
        this.presenter = Preconditions.checkNotNull(aircraftOrderPresenter);
    }

    /**
     * Treats the generic success payload as the presenter and stores it through setPresenter; any
     * other object type fails the cast.
     */
    @Override
    public void onSuccess(Object data) {
        setPresenter((AircraftOrderContract.AircraftOrderPresenter) data);
    }

    /**
     * Resets the promotion area before a new promotion load. Both deduction labels and tags are
     * cleared, and the payable total is rebuilt from scratch, so amounts from an earlier promotion
     * do not carry over.
     */
    @Override
    public void showProgress() {
        mPromotionLayout.clear();
        tvCouponReduce.setText("-￥0");
        tvPromotionReduce.setText("-￥0");
        tvCouponReduce.setTag(null);
        tvPromotionReduce.setTag(null);
        // Base fare total plus insurance for every passenger plus the delivery fee. For example,
        // price 1720, insurancePrice 30, count 2 and the switch on give 1720 + 60 + 10 = 1790.
        float needPay = order.price + insurancePrice * order.count +
                (mSwitchCompat.isChecked() ? 10 : 0);
        needPay = (float) MathUtils.round(needPay, 2);
        placeOrderLayout.setNeedPay(needPay);
        placeOrderLayout.setTag(needPay);
        placeOrderLayout.setReduce(0);
    }

    @Override
    public void hideProgress() {

    }

    /**
     * Shows the presenter's error inside the promotion layout instead of as a toast.
     */
    @Override
    public void onError(String message) {
        mPromotionLayout.showError(message);
    }

    @Override
    public AircraftOrder getOrder() {
        return order;
    }

    /**
     * Receives the default receive address after onBaoxiaoListener asked for it. It closes that
     * call's loading dialog and re-enables the switch it had disabled. The contact is created even
     * when address is null, so order.rv is never left null after this call.
     */
    @Override
    public void showAddress(Address address) {
        hideLoadingDialog();
        layout_baoxiao.setVisibility(View.VISIBLE);
        mSwitchCompat.setEnabled(true);
        order.rv = new AircraftOrder.Contactor();
        // contains = 1 marks the receipt as wanted; onBaoxiaoListener sets it to 0 when the switch
        // is turned off.
        order.rv.contains = 1;
        if (address != null) {
            order.rv.name = address.name;
            order.rv.phone = address.phone;
            // The order stores city + county + detail as one string, while the label shows the
            // parts separated by spaces.
            order.rv.address = address.city + address.county + address.detail;
            layout_baoxiao.setTag(address);
            tvReceiveAddress.setText(String.format("%1$s   %2$s\n%3$s%4$s   %5$s",
                    address.name, address.phone, address.city, address.county, address.detail));
        }
    }

    /**
     * Applies the presenter's promotion choice. The server's payPrice already has the deductions
     * taken off the fare, so only insurance and the delivery fee are added here. The chosen ids
     * are written back into the presenter's params so that the order uses them.
     */
    @Override
    public void showPromotions(Promotions promotions) {
        mPromotionLayout.setPromotions(promotions);
        if (promotions != null) {
            float payPrice;
            // Case 1 uses a single coupon, case 2 a single activity without a coupon, and case 3
            // both. Any other value leaves the totals that showProgress set.
            switch (CouponTypes.getCouponType(promotions.target)) {
                case 1:// 一张红包
                    Promotions.Value coupon = promotions.coupons.get(0);
                    tvCouponReduce.setText(String.format("-%1$s", FormatUtils.formatYuan(coupon.deductionPrice)));
                    tvCouponReduce.setTag(coupon.deductionPrice);
                    // For example, payPrice 1600, insurancePrice 30, two passengers and the
                    // delivery switch on give 1600 + 60 + 10 = 1670, rounded to 2 decimals.
                    payPrice = promotions.payPrice + insurancePrice * order.count +
                            (mSwitchCompat.isChecked() ? 10 : 0);
                    payPrice = (float) MathUtils.round(payPrice, 2);
                    placeOrderLayout.setNeedPay(payPrice);
                    placeOrderLayout.setReduce(coupon.deductionPrice);
                    placeOrderLayout.setTag(payPrice);
                    // Storing the id means the next loadPromotions and the order submission refer
                    // to this coupon.
                    presenter.getParams().couponId = coupon.id;
                    break;
                case 2:// 一个活动，没有红包
                    Promotions.Value promotion = promotions.activities.get(0);
                    tvPromotionReduce.setText(String.format("-%1$s", FormatUtils.formatYuan(promotion.deductionPrice)));
                    tvPromotionReduce.setTag(promotion.deductionPrice);
                    payPrice = promotions.payPrice + insurancePrice * order.count +
                            (mSwitchCompat.isChecked() ? 10 : 0);
                    payPrice = (float) MathUtils.round(payPrice, 2);
                    placeOrderLayout.setNeedPay(payPrice);
                    placeOrderLayout.setReduce(promotion.deductionPrice);
                    placeOrderLayout.setTag(payPrice);
                    presenter.getParams().activityId = promotion.id;
                    break;
                // Coupon and activity together: each label shows its own deduction, and the reduce
                // figure shows their sum.
                case 3:
                    Promotions.Value coupon3 = promotions.coupons.get(0);
                    tvCouponReduce.setText(String.format("-%1$s", FormatUtils.formatYuan(coupon3.deductionPrice)));
                    tvCouponReduce.setTag(coupon3.deductionPrice);
                    Promotions.Value promotion3 = promotions.activities.get(0);
                    tvPromotionReduce.setText(String.format("-%1$s", FormatUtils.formatYuan(promotion3.deductionPrice)));
                    tvPromotionReduce.setTag(promotion3.deductionPrice);
                    payPrice = promotions.payPrice + insurancePrice * order.count +
                            (mSwitchCompat.isChecked() ? 10 : 0);
                    payPrice = (float) MathUtils.round(payPrice, 2);
                    placeOrderLayout.setNeedPay(payPrice);
                    // For example, a coupon of 20 and an activity of 15.5 give a reduce figure of
                    // 35.5.
                    placeOrderLayout.setReduce((float) MathUtils.round(coupon3.deductionPrice + promotion3.deductionPrice, 2));
                    placeOrderLayout.setTag(payPrice);
                    presenter.getParams().couponId = coupon3.id;
                    presenter.getParams().activityId = promotion3.id;
                    break;
            }
        }
    }

    /**
     * Builds one row per insurance option from the JSON array. The fields name, brief, price, code
     * and detail are read from each element. Rows start selected, so they count as chosen. Their
     * per-person price is added to insurancePrice only when passengers already exist, which keeps
     * insurancePrice consistent with the order.count it is multiplied by.
     */
    @Override
    public void showFilterOptions(JsonArray data) {
        layout_insurance.setVisibility(View.VISIBLE);
        LayoutInflater inflater = LayoutInflater.from(this);
        JsonObject jo;
        View view;
        ImageView imageView;
        TextView name;
        TextView detail;
        TextView price;
        String text;
        float insurance;
        for (int i = 0, len = data.size(); i < len; i++) {
            jo = data.get(i).getAsJsonObject();
            view = inflater.inflate(Layout.item_layout_insurance, layout_insurance, false);
            // Selected rows are the ones refreshPrice switches on once passengers are added.
            view.setSelected(true);
            imageView = (ImageView) view.findViewById(Id.iv_insurance);
            name = (TextView) view.findViewById(Id.tv_insurance_name);
            detail = (TextView) view.findViewById(Id.tv_insurance_detail);
            price = (TextView) view.findViewById(Id.tv_insurance_price);
            text = jo.get("name").getAsString();
            // Two option names get their own icons; every other name falls back to the generic
            // insurance icon.
            if (TextUtils.equals("航空意外险", text)) {
                imageView.setImageResource(Drawable.ic_hangkong_yiwaixian);
            } else if (TextUtils.equals("延误取消险", text)) {
                imageView.setImageResource(Drawable.ic_yanwu_xian);
            } else {
                imageView.setImageResource(Drawable.ic_baoxian);
            }
            name.setText(text);
            detail.setText(jo.get("brief").getAsString());
            insurance = jo.get("price").getAsFloat();
            // The "x<count>" suffix written here is what refreshPrice later rewrites or strips,
            // e.g. "¥30/人x2".
            if (order.count > 0) {
                insurancePrice += insurance;
                price.setText(String.format(Locale.CHINA, "%1$s/人x%2$d", FormatUtils.formatYuan(insurance), order.count));
            } else {
                price.setText(String.format(Locale.CHINA, "%1$s/人", FormatUtils.formatYuan(insurance)));
            }
            // Tapping the option name goes to onClick, which opens the option's statement page
            // from this row's tag.
            name.setOnClickListener(this);
            view.setTag(jo);
            layout_insurance.addView(view);
        }
        // Adds the new insurance on top of the total already in the tag. For example, a tag of
        // 1720, insurancePrice 30 and 2 passengers give 1780.
        if (insurancePrice > 0) {
            insurance = StringUtils.toFloat(placeOrderLayout.getTag());
            insurance += insurancePrice * order.count;
            insurance = (float) MathUtils.round(insurance, 2);
            placeOrderLayout.setNeedPay(insurance);
            placeOrderLayout.setTag(insurance);
        }
    }

    /**
     * Handles an insurance row's switch. The row is the switch's parent and carries the option
     * JSON. The per-person price is added or removed, the option code is kept in order.insurance
     * without duplicates, and the payable total changes by the price times the passenger count.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean choice) {
        // Marking the row selected keeps its choice, so refreshPrice can restore the switch after
        // the passenger list changes.
        View view = (View) compoundButton.getParent();
        view.setSelected(choice);
        JsonObject jo = (JsonObject) view.getTag();
        String value = jo.get("code").getAsString();
        float insurance = 0.0f;
        if (choice) {
            insurance = jo.get("price").getAsFloat();
            // The code list is created on the first check, sized to the number of option rows.
            if (order.insurance == null) {
                order.insurance = new ArrayList<String>(layout_insurance.getChildCount());
                order.insurance.add(value);
            } else if (!order.insurance.contains(value)) {
                order.insurance.add(value);
            }
        } else {
            // Unchecking uses a negative price, so the same update below both removes the
            // per-person amount and lowers the total.
            insurance = -jo.get("price").getAsFloat();
            order.insurance.remove(value);
        }
        insurancePrice += insurance;
        float needPay = StringUtils.toFloat(placeOrderLayout.getTag());
        // For example, unchecking a 30 option with 3 passengers takes 90 off the tag total.
        needPay += insurance * order.count;
        needPay = (float) MathUtils.round(needPay, 2);
        placeOrderLayout.setNeedPay(needPay);
        placeOrderLayout.setTag(needPay);
    }

    /**
     * Handles the promotion layout and the insurance-name labels; any view other than the two
     * promotion ids is treated as an insurance name.
     */
    @Override
    public void onClick(View v) {
        // Ignores a second tap that arrives too soon after the first, as judged by DisplayUtils.
        if (DisplayUtils.isFastDoubleClick()) {
            return;
        }
        if (v.getId() == Id.layout_coupon) {// 打开红包选择页面
            if (passengerAdapter.isEmpty()) {
                UiHelper.showToast("请添加乘客~");
            } else if (presenter.getPromotions() == null) {// 红包数据尚未加载
                presenter.loadPromotions();
            } else {
                UiHelper.startCouponPayActivity(this, presenter.getParams());
            }
        } else if (v.getId() == Id.layout_promotion) {
            // Dropping the coupon id before reloading lets the presenter choose the promotion
            // again without a forced coupon.
            presenter.getParams().couponId = null;
            presenter.loadPromotions();
        } else {// 打开保险说明页面
            // The label's parent is the insurance row, whose tag is the option JSON. Its "detail"
            // array becomes the statement lines and its name plus "说明" the title.
            JsonObject jo = (JsonObject) ((View) v.getParent()).getTag();
            Intent intent = new Intent(this, StatementActivity.class);
            intent.putExtra("title", jo.get("name").getAsString() + "说明");
            intent.putExtra("statement", GsonUtils.fromJson(jo.get("detail"), String[].class));
            startActivity(intent);
        }
    }

    /**
     * Re-enables the order button disabled by showLoading, then sends the user to login.
     */
    @Override
    public void showErrorMessage(String error) {
        UiHelper.showToast(error);
        placeOrderLayout.setEnabled(true);
        //登陆入口
        Router.login();
    }

    /**
     * Disables the order button while the order request runs, so repeated taps cannot submit
     * twice.
     */
    @Override
    public void showLoading() {
        placeOrderLayout.setEnabled(false);
        showLoadingDialog("抢票中...");
    }

    /**
     * Posts the result as a sticky event so that the pay-order screen opened next can still
     * receive it after this activity finishes.
     */
    @Override
    public void showOrderResult(OrderResult result) {
        DeviceIdStore.recordSupplier("zhenlv");
        hideLoadingDialog();
        EventBus.getDefault().postSticky(result);
        Router.openPayOrder();
        finish();
    }

    /**
     * Every error re-enables the order button. Code 10003 shows the message and closes the screen;
     * any other code offers a retry that submits the same order object again.
     */
    @Override
    public void showOrderError(int code, String message) {
        hideLoadingDialog();
        placeOrderLayout.setEnabled(true);
        if (10003 == code) {
            UiHelper.showAlertAndFinish(this, message);
        } else {
            Snackbar.make(toolbar, message, Snackbar.LENGTH_LONG)
                    .setAction(Strings.re_try, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            presenter.placeOrder();
                        }
                    }).show();
        }
    }

    /**
     * Registering here also delivers any pending sticky FlightEvent to onEvent.
     */
    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    /**
     * Unregistering before super.onStop stops events from reaching this activity while it is not
     * visible.
     */
    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Acts only on RESULT_OK and dispatches on the request code: 6 for passengers, 40 for a
     * contact, the coupon page's own code, and 4 for an address.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Request code 6 matches postcard.navigation in onClickListener.
            if (requestCode == 6) {//选择乘客返回
                ArrayList<Passenger> passengers = data.getParcelableArrayListExtra("chose_passengers");
                // An empty or missing list keeps the current passengers and prices unchanged.
                if (!ListUtils.isEmpty(passengers)) {
                    passengerAdapter.clear();
                    passengerAdapter.addAll(passengers);
                    refreshPrice();
                }
            } else if (requestCode == 40) {
                Uri uri = data.getData();
                Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    String contactName = cursor.getString(cursor.getColumnIndex("display_name"));
                    mMobileLayout.setCursor(cursor);
                    etContactName.setText(contactName);
                }
            } else if (requestCode == PayCouponActivity.REQUEST_CODE_COUPON) {//现金红包返回
                String couponId = data.getStringExtra("coupon_id");
                // "-1" is stored when the page returns no coupon, so the reload knows no coupon
                // was chosen instead of getting a null id.
                if (TextUtils.isEmpty(couponId)) {//未选择红包
                    presenter.getParams().couponId = "-1";
                } else {
                    presenter.getParams().couponId = couponId;
                }
                presenter.loadPromotions();
            } else if (requestCode == 4) {
                Address address = data.getParcelableExtra("receive_address");
                if (address != null) {
                    if (order.rv == null) {
                        order.rv = new AircraftOrder.Contactor();
                    }
                    order.rv.contains = 1;
                    order.rv.name = address.name;
                    order.rv.phone = address.phone;
                    order.rv.address = address.address + address.detail;
                    layout_baoxiao.setTag(address);
                    tvReceiveAddress.setText(String.format("%1$s   %2$s\n%3$s%4$s   %5$s",
                            address.name, address.phone, address.city, address.county, address.detail));
                }
            }
        }
    }

    /**
     * Recomputes all ticket prices from the current passenger list and the flight's per-type price
     * info. It resets the insurance rows to match the passenger count and then reloads promotions.
     * It depends on onEvent having set flightEvent and priceDetailButton.
     */
    private void refreshPrice() {
        mPromotionLayout.reset();
        // The counters and totals are zeroed first, so the adult branch's plain assignment and the
        // other branches' += always start from 0.
        adultCount = childCount = infantCount = 0;
        order.price = 0.0f;
        order.totalOrderPrice = 0.0f;
        order.orderSettlePrice = 0.0f;
        order.count = passengerAdapter.getCount();
        // With no passengers, the amounts, the insurance choices and the tag total are cleared.
        // The tag becomes null, so onBaoxiaoListener stops changing it.
        if (order.count == 0) {
            priceDetailButton.setVisibility(View.INVISIBLE);
            insurancePrice = 0.0f;
            tvTicketCount.setText("0张");
            tvTicketPrice.setText("¥0");
            tvFlightFee.setText("¥0");
            placeOrderLayout.setNeedPay(0.0f);
            placeOrderLayout.setTag(null);
            tvCouponReduce.setText("￥0");
            tvPromotionReduce.setText("￥0");
            tvCouponReduce.setTag(null);
            tvPromotionReduce.setTag(null);
            if (order.insurance != null) {
                order.insurance.clear();
            }
            int num = layout_insurance.getChildCount();
            if (num > 0) {
                View view;
                TextView price;
                String temp;
                SwitchCompat switchCompat;
                for (int i = 0; i < num; i++) {
                    view = layout_insurance.getChildAt(i);
                    price = (TextView) view.findViewById(Id.tv_insurance_price);
                    temp = price.getText().toString();
                    // Strips the count suffix, e.g. "¥30/人x2" becomes "¥30/人".
                    price.setText(temp.substring(0, temp.lastIndexOf("x")));
                    switchCompat = (SwitchCompat) view.findViewById(Id.switch_insurance);
                    // The listener is removed before unchecking, so onCheckedChanged does not run
                    // and does not change insurancePrice, which was zeroed above.
                    switchCompat.setOnCheckedChangeListener(null);
                    switchCompat.setChecked(false);
                    switchCompat.setEnabled(false);
                }
            }
        } else {
            if (priceDetailButton.getVisibility() != View.VISIBLE) {
                priceDetailButton.setVisibility(View.VISIBLE);
            }
            List<Passenger> passengers = passengerAdapter.getItems();
            for (Passenger passenger : passengers) {
                // Type 1 counts as adult, type 2 as child, and every other value as infant.
                if (passenger.type == 1) {
                    adultCount++;
                } else if (passenger.type == 2) {
                    childCount++;
                } else {
                    infantCount++;
                }
            }
            float extraFee = 0.0f;//手续费
            if (adultCount > 0) {
                // Charged amount per type is settlement + airport fee + fuel tax + extra fee,
                // times the head count. For example, 800 + 50 + 0 + 10 for 2 adults gives 1720.
                order.price = (flightEvent.aduPriceInfo.settlement + flightEvent.aduPriceInfo.airportFee +
                        flightEvent.aduPriceInfo.fuelTax + flightEvent.aduPriceInfo.extraFee) * adultCount;
                // totalOrderPrice sums the ticket prices and orderSettlePrice the settlements;
                // neither includes fees or taxes.
                order.totalOrderPrice = flightEvent.aduPriceInfo.ticketPrice * adultCount;
                order.orderSettlePrice = flightEvent.aduPriceInfo.settlement * adultCount;
                extraFee += flightEvent.aduPriceInfo.extraFee * adultCount;
            }
            if (childCount > 0) {
                order.price += (flightEvent.chdPriceInfo.settlement + flightEvent.chdPriceInfo.airportFee +
                        flightEvent.chdPriceInfo.fuelTax + flightEvent.chdPriceInfo.extraFee) * childCount;
                order.totalOrderPrice += flightEvent.chdPriceInfo.ticketPrice * childCount;
                order.orderSettlePrice += flightEvent.chdPriceInfo.settlement * childCount;
                extraFee += flightEvent.chdPriceInfo.extraFee * childCount;
            }
            if (infantCount > 0) {
                order.price += (flightEvent.infPriceInfo.settlement + flightEvent.infPriceInfo.airportFee +
                        flightEvent.infPriceInfo.fuelTax + flightEvent.infPriceInfo.extraFee) * infantCount;
                order.totalOrderPrice += flightEvent.infPriceInfo.ticketPrice * infantCount;
                order.orderSettlePrice += flightEvent.infPriceInfo.settlement * infantCount;
                extraFee += flightEvent.infPriceInfo.extraFee * infantCount;
            }
            // The ticket label shows the total without the extra fee. With the numbers above, 1720
            // - 20 = 1700, and the tag starts again from 1720.
            if (order.price > 0) {
                order.price = (float) MathUtils.round(order.price, 2);
                tvTicketPrice.setText(FormatUtils.formatYuan(order.price - extraFee));
                placeOrderLayout.setTag(order.price);
            }
            if (order.totalOrderPrice > 0) {
                order.totalOrderPrice = (float) MathUtils.round(order.totalOrderPrice, 2);
            }
            if (order.orderSettlePrice > 0) {
                order.orderSettlePrice = (float) MathUtils.round(order.orderSettlePrice, 2);
            }
            if (extraFee > 0) {
                extraFee = (float) MathUtils.round(extraFee, 2);
                tvFlightFee.setText(FormatUtils.formatYuan(extraFee));
            }
            tvTicketCount.setText(String.format("%1s张", order.count));
            // The first passenger becomes the default contact. The tag keeps the id card, which
            // becomes contactor.credentialCode when the order is placed.
            Passenger passenger = passengerAdapter.getItem(0);
            etContactName.setText(passenger.getName());
            etContactName.setTag(passenger.idCard);
            mMobileLayout.setMobile(passenger.phone);
            // 刷新保险购买数量
            int num = layout_insurance.getChildCount();
            if (num > 0) {
                View view;
                TextView price;
                String temp;
                SwitchCompat switchCompat;
                for (int i = 0; i < num; i++) {
                    view = layout_insurance.getChildAt(i);
                    price = (TextView) view.findViewById(Id.tv_insurance_price);
                    temp = price.getText().toString();
                    // Replaces an existing count, e.g. "¥30/人x1" becomes "¥30/人x3", or appends
                    // "x3" when the label has none.
                    if (temp.contains("x")) {
                        price.setText(temp.substring(0, temp.lastIndexOf("x") + 1) + order.count);
                    } else {
                        price.setText(temp + "x" + order.count);
                    }
                    switchCompat = (SwitchCompat) view.findViewById(Id.switch_insurance);
                    // The listener is attached before setChecked, so a selected row whose switch
                    // was off goes through onCheckedChanged and adds its price.
                    switchCompat.setOnCheckedChangeListener(this);
                    switchCompat.setEnabled(true);
                    if (view.isSelected()) {
                        switchCompat.setChecked(true);
                    }
                }
            }
            // Loading promotions recalculates the payable total, which now includes the new fares.
            presenter.loadPromotions();
        }
    }

    /**
     * Butter Knife routes clicks from the flight-info label, the add-passenger label, the address
     * label and the order button here.
     */
    @OnClick
    void onClickListener(View view) {
        int id = view.getId();
        if (id == Id.tv_aircraft_info) {//机票明细
            if (flightEvent != null) {
                new FlightPriceDialog(this, flightEvent, null).show();
            }
        } else if (id == Id.tv_add_passenger) {
            // Passes the current passengers, so the picker can show them as already chosen.
            Postcard postcard = ARouter.getInstance().build("/passenger/list");
            if (!passengerAdapter.isEmpty()) {
                postcard.withObject("selected_passengers", passengerAdapter.getItems());
            }
            // A flight without child or infant price info tells the picker not to offer those
            // passenger types.
            if (flightEvent.chdPriceInfo == null) {
                postcard.withBoolean("can_book_chd", false);
            }
            if (flightEvent.infPriceInfo == null) {
                postcard.withBoolean("can_book_inf", false);
            }
            postcard.navigation(this, 6);
        } else if (id == Id.tv_receive_address) {// 选择收货地址
            // The current address, which may be null, is passed on so that the page can show it.
            Router.openAddressPage(this, (Address) layout_baoxiao.getTag());
        } else if (id == Id.btn_place_order) {
            // Checks run in order: passengers, phone number, contact name, then the receive
            // address when the delivery switch is on. Only the first failing check is reported.
            if (passengerAdapter.isEmpty()) {
                UiHelper.showToast("请添加乘客~");
            } else if (!Validator.isPhoneNumber(mMobileLayout.getMobile())) {
                UiHelper.showToast("请填写联系人手机号~");
                Preconditions.showSoftInput(this, mMobileLayout.focusEditText(true));
            } else if (etContactName.length() == 0) {
                UiHelper.showToast("请填写联系人姓名~");
                etContactName.requestFocus();
                Preconditions.showSoftInput(this, etContactName);
            } else if (mSwitchCompat.isChecked() && (order.rv == null || order.rv.address == null)) {
                UiHelper.showToast("请添加收货地址~");
            } else {
                // The contact and every passenger are copied into the order just before the
                // presenter sends it.
                AircraftOrder.Contactor contactor = new AircraftOrder.Contactor();
                contactor.name = etContactName.getText().toString();
                contactor.phone = mMobileLayout.getMobile();
                contactor.credentialCode = StringUtils.toString(etContactName.getTag());
                // Clearing first lets repeated submissions rebuild the passenger list instead of
                // appending to it.
                order.passengers.clear();
                for (Passenger p : passengerAdapter.getItems()) {
                    AircraftOrder.Passenger passenger = new AircraftOrder.Passenger();
                    passenger.name = p.getName();
                    // Each passenger gets the type code and the face, settlement, airport, fuel
                    // and extra amounts of its own type's price info.
                    if (p.type == 1) {
                        passenger.passengerType = "ADU";
                        passenger.facePrice = flightEvent.aduPriceInfo.ticketPrice;
                        passenger.settlePrice = flightEvent.aduPriceInfo.settlement;
                        passenger.airportFee = flightEvent.aduPriceInfo.airportFee;
                        passenger.fuelTax = flightEvent.aduPriceInfo.fuelTax;
                        passenger.extraFee = flightEvent.aduPriceInfo.extraFee;
                    }
                    if (p.type == 2) {
                        passenger.passengerType = "CHD";
                        passenger.facePrice = flightEvent.chdPriceInfo.ticketPrice;
                        passenger.settlePrice = flightEvent.chdPriceInfo.settlement;
                        passenger.airportFee = flightEvent.chdPriceInfo.airportFee;
                        passenger.fuelTax = flightEvent.chdPriceInfo.fuelTax;
                        passenger.extraFee = flightEvent.chdPriceInfo.extraFee;
                    }
                    if (p.type == 3) {
                        passenger.passengerType = "INF";
                        passenger.facePrice = flightEvent.infPriceInfo.ticketPrice;
                        passenger.settlePrice = flightEvent.infPriceInfo.settlement;
                        passenger.airportFee = flightEvent.infPriceInfo.airportFee;
                        passenger.fuelTax = flightEvent.infPriceInfo.fuelTax;
                        passenger.extraFee = flightEvent.infPriceInfo.extraFee;
                    }
                    // Every passenger is sent with credential type "NI" and its id card number.
                    passenger.credentialType = "NI";
                    passenger.credentialCode = p.idCard;
                    passenger.birthday = p.bornDate;
                    passenger.phone = p.phone;
                    order.passengers.add(passenger);
                }
                order.contactor = contactor;
                order.customerUserId = flightEvent.userId;
                order.userPhone = flightEvent.mobile;
                // When more tickets are wanted than the cabin has seats, the user must confirm
                // before the order is placed.
                if (order.count <= flightEvent.cabin.restSeatNumber) {
                    presenter.placeOrder();
                } else {
                    new AlertDialog.Builder(this).setTitle(Strings.warm_tips)
                            .setMessage(Strings.feiji_ticket_not_enough)
                            .setPositiveButton(Strings.go_on_buy_jipiao, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    presenter.placeOrder();
                                }
                            }).setNegativeButton(Strings.no, null).show();
                }
            }
        }
    }

    /**
     * Removes a passenger and then reprices. The first passenger appears to be the guardian: when
     * it is removed, the next first passenger decides what happens to the rest.
     */
    @Override
    public void onDelete(int position) {
        passengerAdapter.remove(position);
        List<Passenger> passengers = passengerAdapter.getItems();
        // Applies only when the removed row was position 0 and passengers remain.
        if (passengers.size() > 0 && position == 0) {
            Passenger temp = passengers.get(0);
            // When the new first passenger is not an adult, every remaining passenger is removed.
            if (temp.type != 1) {//成人
                passengerAdapter.clear();
            } else {
                // Otherwise every non-adult takes the new first adult's card type and id card; the
                // adapter is refreshed to show the change.
                for (Passenger rn : passengers) {
                    if (rn.type != 1) {
                        rn.cardType = temp.cardType;
                        rn.idCard = temp.idCard;
                    }
                }
                passengerAdapter.notifyDataSetChanged();
            }
        }
        refreshPrice();
    }

    /**
     * Handles the delivery switch. Turning it on loads a default address the first time, when
     * order.rv is still null, and adds 10 to the total. Turning it off hides the address and takes
     * the 10 off. The tag is changed only when a total exists.
     */
    @OnCheckedChanged
    void onBaoxiaoListener(boolean ischecked) {
        if (ischecked) {
            // The switch stays disabled until showAddress re-enables it, so a second toggle cannot
            // start another load.
            if (order.rv == null) {
                showLoadingDialog(getString(Strings.plase_wait));
                mSwitchCompat.setEnabled(false);
                presenter.loadAddress();
            } else {
                layout_baoxiao.setVisibility(View.VISIBLE);
                order.rv.contains = 1;
            }
            // For example, a tag of 1780 becomes 1790.
            if (placeOrderLayout.getTag() != null) {
                float price = StringUtils.toFloat(placeOrderLayout.getTag()) + 10;
                placeOrderLayout.setNeedPay(price);
                placeOrderLayout.setTag(price);
            }
        } else {
            layout_baoxiao.setVisibility(View.GONE);
            order.rv.contains = 0;
            if (placeOrderLayout.getTag() != null) {
                float currentPrice = StringUtils.toFloat(placeOrderLayout.getTag()) - 10;
                placeOrderLayout.setNeedPay(currentPrice);
                placeOrderLayout.setTag(currentPrice);
            }
        }
    }

    /**
     * Adds the fee-detail button to the order bar. The button stays hidden until refreshPrice
     * finds passengers. Its click builds a PriceDetail from the current counts, price info,
     * insurance switches, delivery switch and deduction tags, then hands it to
     * PriceDetailActivity.
     */
    private void initPriceDetail() {
        priceDetailButton = placeOrderLayout.addButton("费用明细");
        priceDetailButton.setVisibility(View.INVISIBLE);
        priceDetailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DisplayUtils.isFastDoubleClick()) return;
                if (passengerAdapter.isEmpty()) {
                    UiHelper.showToast("请添加乘客");
                } else {
                    PriceDetail priceDetail = new PriceDetail();
                    priceDetail.title = " 费用明细 ";
                    // The headline amount is the same tag total as the payable figure on the order
                    // bar.
                    priceDetail.price = StringUtils.toFloat(placeOrderLayout.getTag());
                    ArrayList<PriceDetail.Detail> details = new ArrayList<>();
                    float price;
                    PriceDetail.Detail detail;
                    // Each fare line shows settlement times head count; a separate extra-fee line
                    // is added only when that fee is above 0.
                    if (adultCount > 0 && flightEvent.aduPriceInfo != null) {
                        detail = new PriceDetail.Detail();
                        detail.display = "成人票价";
                        detail.price = flightEvent.aduPriceInfo.settlement;
                        detail.displayPrice = FormatUtils.formatYuan(flightEvent.aduPriceInfo.settlement) + "X" + adultCount + "人";
                        details.add(detail);
                        if (flightEvent.aduPriceInfo.extraFee > 0) {
                            detail = new PriceDetail.Detail();
                            detail.display = "手续费";
                            detail.price = flightEvent.aduPriceInfo.extraFee;
                            detail.displayPrice = FormatUtils.formatYuan(flightEvent.aduPriceInfo.extraFee) + "X" + adultCount + "人";
                            details.add(detail);
                        }
                    }
                    if (childCount > 0) {
                        detail = new PriceDetail.Detail();
                        detail.display = "儿童票价";
                        detail.price = 1.0f;
                        detail.displayPrice = FormatUtils.formatYuan(flightEvent.chdPriceInfo.settlement) + "X" + childCount + "人";
                        details.add(detail);
                        if (flightEvent.chdPriceInfo.extraFee > 0) {
                            detail = new PriceDetail.Detail();
                            detail.display = "手续费";
                            detail.price = flightEvent.chdPriceInfo.extraFee;
                            detail.displayPrice = FormatUtils.formatYuan(flightEvent.chdPriceInfo.extraFee) + "X" + childCount + "人";
                            details.add(detail);
                        }
                    }
                    if (infantCount > 0) {
                        detail = new PriceDetail.Detail();
                        detail.display = "婴儿票价";
                        detail.price = 1.0f;
                        detail.displayPrice = FormatUtils.formatYuan(flightEvent.infPriceInfo.settlement) + "X" + infantCount + "人";
                        details.add(detail);
                        if (flightEvent.infPriceInfo.extraFee > 0) {
                            detail = new PriceDetail.Detail();
                            detail.display = "手续费";
                            detail.price = flightEvent.infPriceInfo.extraFee;
                            detail.displayPrice = FormatUtils.formatYuan(flightEvent.infPriceInfo.extraFee) + "X" + infantCount + "人";
                            details.add(detail);
                        }
                    }
                    // Airport and fuel lines use the adult amounts times adultCount when positive.
                    // Otherwise they show ¥0 times the total passenger count.
                    if (flightEvent.aduPriceInfo != null) {
                        if (flightEvent.aduPriceInfo.airportFee > 0) {
                            detail = new PriceDetail.Detail();
                            detail.display = "机场建设费";
                            detail.price = flightEvent.aduPriceInfo.airportFee;
                            detail.displayPrice = FormatUtils.formatYuan(flightEvent.aduPriceInfo.airportFee) + "X" + adultCount + "份";
                            details.add(detail);
                        } else {
                            detail = new PriceDetail.Detail();
                            detail.display = "机场建设费";
                            detail.price = 1.0f;
                            detail.displayPrice = "￥0X" + (adultCount + childCount + infantCount) + "份";
                            details.add(detail);
                        }
                        if (flightEvent.aduPriceInfo.fuelTax > 0) {
                            detail = new PriceDetail.Detail();
                            detail.display = "燃油附加费";
                            detail.price = flightEvent.aduPriceInfo.fuelTax;
                            detail.displayPrice = FormatUtils.formatYuan(flightEvent.aduPriceInfo.fuelTax) + "X" + adultCount + "份";
                            details.add(detail);
                        } else {
                            detail = new PriceDetail.Detail();
                            detail.display = "燃油附加费";
                            detail.price = 1.0f;
                            detail.displayPrice = "￥0X" + (adultCount + childCount + infantCount) + "份";
                            details.add(detail);
                        }
                    }
                    // One line is added per insurance switch that is on, each priced times the
                    // total passenger count.
                    if (insurancePrice > 0) {
                        int count = layout_insurance.getChildCount();
                        for (int i = 0; i < count; i++) {
                            View view = layout_insurance.getChildAt(i);
                            SwitchCompat switchCompat = (SwitchCompat) view.findViewById(Id.switch_insurance);
                            if (switchCompat.isChecked()) {
                                JsonObject jo = (JsonObject) view.getTag();
                                price = jo.get("price").getAsFloat();
                                detail = new PriceDetail.Detail();
                                detail.display = jo.get("name").getAsString();
                                detail.price = price;
                                detail.displayPrice = FormatUtils.formatYuan(price) + "X" + (adultCount + childCount + infantCount) + "份";
                                details.add(detail);
                            }
                        }
                    }
                    // The delivery fee appears as a single 10-yuan item.
                    if (mSwitchCompat.isChecked()) {
                        detail = new PriceDetail.Detail();
                        detail.display = "配送费";
                        detail.price = 10.0f;
                        detail.displayPrice = "¥10X" + 1 + "份";
                        details.add(detail);
                    }
                    // Deductions come from the tags set by showPromotions; a missing tag gives no
                    // line.
                    price = StringUtils.toFloat(tvCouponReduce.getTag());
                    if (price > 0) {
                        detail = new PriceDetail.Detail();
                        detail.display = "红包抵扣";
                        detail.price = -price;
                        detail.displayPrice = "-" + FormatUtils.formatYuan(price);
                        details.add(detail);
                    }
                    price = StringUtils.toFloat(tvPromotionReduce.getTag());
                    if (price > 0) {
                        detail = new PriceDetail.Detail();
                        detail.display = "活动优惠";
                        detail.price = -price;
                        detail.displayPrice = "-" + FormatUtils.formatYuan(price);
                        details.add(detail);
                    }
                    priceDetail.detail = details;
                    // 通过 EventBus 传递费用明细
                    EventBus.getDefault().postSticky(priceDetail);
                    PriceDetailActivity.start(AircraftOrderActivity.this);
                }
            }
        });
    }

    /**
     * Accepts the selected flight as a sticky event. Only the first event is used, and it is
     * removed from the sticky store, so a later onStart registration does not deliver it again.
     * The header views below are filled from it.
     */
    @Subscribe(sticky = true)
    public void onEvent(FlightEvent event) {
        if (flightEvent == null) {
            this.flightEvent = event;
            // The departure and arrival times shown are fromDate and toDate from character index
            // 11 on.
            EventBus.getDefault().removeStickyEvent(event);
            ((TextView) findViewById(Id.tv_leave_city)).setText(flightEvent.fromCity);
            ((TextView) findViewById(Id.tv_to_city)).setText(flightEvent.toCity);
            ((TextView) findViewById(Id.tv_leave_time)).setText(flightEvent.flight.fromDate.substring(11, flightEvent.flight.fromDate.length()));

            // A terminal name, when present, is appended to the airport name.
            TextView textView = (TextView) findViewById(Id.tv_from_airport);
            textView.setText(flightEvent.flight.fromAirportName);
            if (!TextUtils.isEmpty(flightEvent.flight.fromTower)) {
                textView.append(flightEvent.flight.fromTower);
            }
            textView = (TextView) findViewById(Id.tv_to_airport);
            textView.setText(flightEvent.flight.toAirportName);
            if (!TextUtils.isEmpty(flightEvent.flight.toTower)) {
                textView.append(flightEvent.flight.toTower);
            }
            ((TextView) findViewById(Id.tv_to_time)).setText(flightEvent.flight.toDate.substring(11, flightEvent.flight.toDate.length()));
            ((TextView) findViewById(Id.tv_flight_duration)).setText(String.format("历时%1$s", flightEvent.flight.flightDuration));
            ((TextView) findViewById(Id.tv_flight_date)).setText(flightEvent.leaveDateTime);

            textView = (TextView) findViewById(Id.tv_flight_info);
            // A shared flight shows both airline icons and the carrier's airline and flight
            // number, with "共享航班" highlighted in blue.
            if (flightEvent.flight.isShare) {
                findViewById(Id.layout_real_flight).setVisibility(View.VISIBLE);
                ImageView imageView = (ImageView) findViewById(Id.iv_airline_icon);
                ImageView realAirlineIcon = (ImageView) findViewById(Id.iv_real_airline_icon);
                ImageLoaderUtils.loadImage(this, flightEvent.flight.airlineIcon, imageView);
                ImageLoaderUtils.loadImage(this, flightEvent.flight.realAirlineIcon, realAirlineIcon);
                DisplayUtils.highlightTextColor(textView, flightEvent.flight.airline + flightEvent.flight.flightNo +
                        "  共享航班  |  " + flightEvent.flight.planeModel, "共享航班",
                        ContextCompat.getColor(this, Color2.color_blue));
                ((TextView) findViewById(Id.tv_real_flight_info)).setText(String.format("%1$s %2$s",
                        flightEvent.flight.realAirline, flightEvent.flight.realFlightNo));
            } else {
                ImageView imageView = (ImageView) findViewById(Id.iv_airline_icon);
                ImageLoaderUtils.loadImage(this, flightEvent.flight.airlineIcon, imageView);
                textView.setText(flightEvent.flight.airline + flightEvent.flight.flightNo + "  |  " + flightEvent.flight.planeModel);
            }
            if (flightEvent.stops != null && flightEvent.stops.length() > 0) {
                ((TextView) findViewById(Id.tv_flight_stops)).setText(flightEvent.stops);
            }
            textView = (TextView) findViewById(Id.tv_aircraft_ticket_from);
            // The issuer label is set only for the two known supplier values; any other value
            // leaves the layout's text.
            if (TextUtils.equals("qunar", flightEvent.supplier)) {
                textView.setText("去哪儿  出票");
            } else if (TextUtils.equals("zhenlv", flightEvent.supplier)) {
                textView.setText("真旅网  出票");
            }
            ((TextView) findViewById(Id.tv_aircraft_seat_type)).setText(flightEvent.cabin.cabinRankDetail);
            // The flight's mobile number is the first contact phone; refreshPrice later replaces
            // it with the first passenger's.
            mMobileLayout.setMobile(flightEvent.mobile);
            order.channel = flightEvent.supplier;
            order.flightRangeType = "OW";
            order.facePrice = flightEvent.cabin.facePrice;
            order.policyId = flightEvent.aduPriceInfo.policyId;
            order.policyType = flightEvent.aduPriceInfo.policyType;
            // An empty string is stored when the flight has no child price info.
            order.chdPolicyId = flightEvent.chdPriceInfo == null ? "" : flightEvent.chdPriceInfo.policyId;
            AircraftOrder.OrderFlight orderFlight = new AircraftOrder.OrderFlight();
            orderFlight.flightNo = flightEvent.flight.flightNo;
            // subCabinCode is used when present, otherwise cabinCode.
            if (flightEvent.cabin.subCabinCode != null) {
                orderFlight.cabinCode = flightEvent.cabin.subCabinCode;
            } else {
                orderFlight.cabinCode = flightEvent.cabin.cabinCode;
            }
            orderFlight.cabinRank = flightEvent.cabin.cabinRank;
            orderFlight.fromAirport = flightEvent.flight.fromAirport;
            orderFlight.toAirport = flightEvent.flight.toAirport;
            orderFlight.fromTower = flightEvent.flight.fromTower;
            orderFlight.toTower = flightEvent.flight.toTower;
            orderFlight.fromDate = flightEvent.flight.fromDate;
            orderFlight.toDate = flightEvent.flight.toDate;
            orderFlight.planeModel = flightEvent.flight.planeModel;
            orderFlight.airportFee = flightEvent.flight.airportFee;
            orderFlight.fuelTax = flightEvent.flight.fuelTax;
            orderFlight.cabinRankDetail = flightEvent.cabin.cabinRankDetail;

            order.orderFlights.add(orderFlight);
            // Starts as one adult ticket price; refreshPrice replaces it once passengers are
            // chosen.
            order.totalOrderPrice = flightEvent.aduPriceInfo.ticketPrice;
            placeOrderLayout.setEnabled(true);
            // Creating the fee-detail button here is what refreshPrice depends on, so passengers
            // can only be priced after this event.
            initPriceDetail();
            DeviceIdStore.recordSupplier("zhenlv");
        }
    }
}
