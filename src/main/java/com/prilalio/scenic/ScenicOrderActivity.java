/*
 * Runs the ticket order screen for one scenic product. The product arrives as a sticky EventBus
 * event in onEvent, which fills the views, picks the first price row and seeds the presenter's
 * order params and request params. Date tiles, the calendar result and the quantity stepper all
 * change `price` or the count, then write count and amount back into the presenter's order params
 * and reload promotions; showPromotions writes the chosen coupon and activity ids back the same
 * way. onPlaceOrder checks the date, passenger and mobile, adds product, booker and travellers to
 * the presenter's params map and calls placeOrder. The presenter then reports back through
 * showOrderResult or showOrderError.
 */
package com.prilalio.scenic;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import prilalio.common.activity.SwipeBackActivity;
import prilalio.common.app.BaseApplication;
import prilalio.common.calendar.ChoiceCalendarActivity;
import prilalio.common.model.Passenger;
import prilalio.common.model.User;
import prilalio.common.model.order.OrderResult;
import prilalio.common.model.order.Promotions;
import prilalio.common.promotion.PayCouponActivity;
import prilalio.common.support.CouponTypes;
import prilalio.common.support.Router;
import prilalio.common.util.DeviceIdStore;
import prilalio.common.util.DisplayUtils;
import prilalio.common.util.FormatUtils;
import prilalio.common.util.MathUtils;
import prilalio.common.util.Preconditions;
import prilalio.common.util.DateUtils2;
import prilalio.common.util.UiHelper;
import prilalio.common.widget.IncAndDecButton;
import prilalio.common.widget.PlaceOrderLayout;
import prilalio.common.widget.calendar.CalendarData;
import prilalio.common.widget.mobile.MobileLayout;
import prilalio.common.widget.view.PromotionLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.prilalio.scenic.model.Product;

import rx.Subscription;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Reached by ARouter through this path, and it also serves as the presenter's view.
 */
@Route(path = "/menpiao/order")
public class ScenicOrderActivity extends SwipeBackActivity
        implements View.OnClickListener, OrderContract.OrderView {

    /**
     * Tapping this tile clears the chosen coupon and reloads promotions.
     */
    @BindView(R.id.layout_promotion)
    PromotionLayout mPromotionLayout;
    @BindView(R.id.layout_mobile)
    MobileLayout mMobileLayout;
    /**
     * The quantity stepper; its increase and decrease rules are installed in onEvent once the
     * product is known.
     */
    @BindView(R.id.order_number_button)
    IncAndDecButton mIncAndDecButton;

    @BindView(R.id.tv_player_name)
    TextView tvPlayerName;
    @BindView(R.id.tv_player_id_card)
    TextView tvPlayerIdCard;

    @BindView(R.id.tv_ticket_name)
    TextView tvTicketName;
    @BindView(R.id.tv_ticket_price)
    TextView tvTicketPrice;
    @BindView(R.id.tv_ticket_count_price)
    TextView tvTicketCountPrice;
    @BindView(R.id.tv_ticket_count)
    TextView tvTicketCount;


    @BindView(R.id.place_order_layout)
    PlaceOrderLayout placeOrderLayout;
    /**
     * Set only through setPresenter and used by nearly every callback, including onDestroy, which
     * calls stop on it.
     */
    private OrderContract.OrderPresenter presenter;


    @BindView(R.id.layout_coupon_reduce)
    TextView tvCouponReduce;
    @BindView(R.id.layout_promotion_reduce)
    TextView tvPromotionReduce;
    @BindView(R.id.layout_today)
    View layout_today;
    @BindView(R.id.layout_tomorrow)
    View layout_tomorrow;
    @BindView(R.id.layout_more_date)
    View layout_more_date;
    @BindView(R.id.tv_more_date)
    TextView tvMoreDate;
    @BindView(R.id.tv_today_price)
    TextView tvToadyPrice;
    @BindView(R.id.tv_tomorrow_price)
    TextView tvTomorrowPrice;
    @BindView(R.id.tv_more_date_price)
    TextView tvMoreDatePrice;
    /**
     * Filled from the first Product.Good event only; onEvent ignores later deliveries while this
     * is non-null.
     */
    private Product.Good product;
    /**
     * Price row for the chosen visit date; onEvent starts it at prices[0] before any date is
     * chosen.
     */
    private Product.Price price;
    /**
     * Becomes true the first time updateTotal runs; the coupon tile, placing an order and the
     * stepper's total updates all check it.
     */
    private boolean dateSelected = false;
    /**
     * The ticket taker returned under request code 6; onPlaceOrder refuses to continue while it is
     * null.
     */
    private Passenger passenger;

    /**
     * Casts the data to the presenter, so any other object here throws ClassCastException.
     */
    @Override
    public void onSuccess(Object data) {
        setPresenter((OrderContract.OrderPresenter) data);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_scenic_order;
    }

    @Override
    protected void initViews() {
        setupToolbar((Toolbar) findViewById(R.id.toolbar));

        // Above 490 dpi, each of the three date tiles gets the fixed width from dimen_88dp.
        int density = DisplayUtils.getDensityDpi(this);
        if (density > 490) {
            int anInt = getResources().getDimensionPixelOffset(R.dimen.dimen_88dp);
            layout_today.getLayoutParams().width = anInt;
            layout_tomorrow.getLayoutParams().width = anInt;
            layout_more_date.getLayoutParams().width = anInt;
        }

        mPromotionLayout.setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_add_something)).setText("添加取票人");
        // The instance is not kept here; the presenter field is only filled through setPresenter.
        new OrderPresenterImpl(this);
    }

    public void setPresenter(OrderContract.OrderPresenter presenter) {
        // A null presenter is rejected at once, so later callbacks can use the field without
        // checks.
        this.presenter = Preconditions.checkNotNull(presenter);

    }

    @Override
    public void addSubscription(Subscription... ls) {
        addSubscriptions(ls);
    }


    /**
     * Clears every discount and shows the undiscounted amount from the order params, so old
     * reductions are not shown while promotions load.
     */
    @Override
    public void showProgress() {
        mPromotionLayout.reset();
        tvCouponReduce.setText("-￥0");
        tvPromotionReduce.setText("-￥0");
        placeOrderLayout.setNeedPay(presenter.getOrderParams().amount);
        placeOrderLayout.setReduce(0);
    }

    @Override
    public void hideProgress() {
    }

    @Override
    public void onError(String message) {
        mPromotionLayout.showError(message);
    }

    /**
     * The target maps to 1 for coupon only, 2 for activity only and 3 for both; any other value
     * leaves the reset figures from showProgress. Each case uses the first entry of the list,
     * takes the amount to pay from payPrice and stores the ids in the order params for the next
     * load and the order.
     */
    @Override
    public void showPromotions(Promotions promotions) {
        mPromotionLayout.setPromotions(promotions);

        if (promotions != null) {
            switch (CouponTypes.getCouponType(promotions.target)) {
                case 1:
                    Promotions.Value value = promotions.coupons.get(0);
                    tvCouponReduce.setText("-" + FormatUtils.formatYuan(value.deductionPrice));
                    placeOrderLayout.setNeedPay(promotions.payPrice);
                    placeOrderLayout.setReduce(value.deductionPrice);
                    presenter.getOrderParams().couponId = value.id;
                    break;
                case 2:
                    value = promotions.activities.get(0);
                    tvPromotionReduce.setText("-" + FormatUtils.formatYuan(value.deductionPrice));
                    placeOrderLayout.setNeedPay(promotions.payPrice);
                    placeOrderLayout.setReduce(value.deductionPrice);
                    presenter.getOrderParams().activityId = value.id;
                    break;
                case 3:
                    value = promotions.coupons.get(0);
                    tvCouponReduce.setText("-" + FormatUtils.formatYuan(value.deductionPrice));
                    Promotions.Value value1 = promotions.activities.get(0);
                    tvPromotionReduce.setText("-" + FormatUtils.formatYuan(value1.deductionPrice));
                    placeOrderLayout.setNeedPay(promotions.payPrice);
                    // Adds both deductions and rounds the float sum, e.g. coupon 5.0 plus activity
                    // 3.5 gives a reduction of 8.5.
                    placeOrderLayout.setReduce(MathUtils.roundPrice(value.deductionPrice + value1.deductionPrice));
                    presenter.getOrderParams().couponId = value.id;
                    presenter.getOrderParams().activityId = value1.id;
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {

        // Drops taps that come too quickly after the previous one.
        if (DisplayUtils.isFastDoubleClick()) return;
        if (v.getId() == R.id.layout_coupon) {
            // Coupons depend on the amount, and the amount depends on the chosen date's price, so
            // a date comes first.
            if (!dateSelected) {
                UiHelper.showToast("请选择游玩日期");
            } else {
                // If promotions have not been loaded yet, the tap loads them; otherwise it opens
                // the coupon picker, whose result comes back under
                // PayCouponActivity.REQUEST_CODE_COUPON.
                if (presenter.getPromotions() == null) {
                    presenter.loadPromotions();
                } else {
                    UiHelper.startCouponPayActivity(this, presenter.getOrderParams());
                }
            }

        } else if (v.getId() == R.id.layout_promotion) {
            // Clearing the id before reloading drops the user's earlier coupon choice.
            presenter.getOrderParams().couponId = null;
            presenter.loadPromotions();

        }
    }


    @Override
    public void showMessage(String msg) {
        UiHelper.showToast(msg);
        // Turns the order button back on and opens the login route after the toast.
        placeOrderLayout.setEnabled(true);
        Router.login();
    }

    @Override
    public void showOrderProgress() {
        // The button stays off until showOrderResult, showOrderError or showMessage, so one order
        // cannot be sent twice.
        placeOrderLayout.setEnabled(false);
        showProgressDialog("抢票中...");
    }

    @Override
    public void showOrderResult(OrderResult result) {
        // Keeps the product's supplier before leaving the screen.
        DeviceIdStore.saveSupplier(product.supplier);
        dismissProgressDialog();
        // A positive price posts the result as sticky for the pay screen; a zero or negative price
        // goes straight to the success page. The screen closes in both cases.
        if (result.price > 0) {
            EventBus.getDefault().postSticky(result);
            Router.openPayOrder();
        } else {
            Router.openPaySuccess(result.url);
        }
        finish();
    }

    @Override
    public void showOrderError(int code, String msg) {
        dismissProgressDialog();
        placeOrderLayout.setEnabled(true);
        // Error code 10003 shows an alert that closes the screen; any other code shows a snackbar
        // whose action sends the same params again.
        if (10003 == code) {
            UiHelper.showAlertAndFinish(this, msg);
        } else {
            showSnackbar(placeOrderLayout, msg, 0, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.placeOrder();
                }
            });
        }


    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering here makes EventBus deliver the sticky product. The null check in onEvent
        // ignores the copy this screen posts for the notices page.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Stops the presenter before the activity is torn down.
        presenter.stop();
        super.onDestroy();
    }

    /**
     * Marks a date as chosen and works out the total as count × sellPrice. A stock of zero counts
     * as unlimited; a smaller positive stock lowers the count, e.g. stock 3 and count 5 sets the
     * count to 3 and the total to 3 × sellPrice. The new count and total go into the order params,
     * then promotions reload.
     */
    private void updateTotal() {
        dateSelected = true;
        final float total;
        if (price.stock > 0 && price.stock < mIncAndDecButton.getCount()) {
            mIncAndDecButton.setCount((int) price.stock);
            total = price.stock * price.sellPrice;
        } else {
            total = mIncAndDecButton.getCount() * price.sellPrice;
        }
        tvTicketPrice.setText(FormatUtils.formatYuan(price.sellPrice));
        // The shown limit is the stock when it is positive and below the product maximum,
        // otherwise the maximum.
        if (price.stock > 0 && price.stock < product.maximum) {
            tvTicketCount.setText(String.format(Locale.CHINA, "门票数量(最多购%d份)", price.stock));

        } else {
            tvTicketCount.setText(String.format(Locale.CHINA, "门票数量(最多购%d份)", product.maximum));

        }
        placeOrderLayout.setNeedPay(total);
        tvTicketCountPrice.setText(getString(R.string.ticket_num_price, mIncAndDecButton.getCount(), FormatUtils.formatYuan(total)));


        //更新优惠券
        Promotions.Params orderParams = presenter.getOrderParams();
        // Count and amount here are what the promotion request uses.
        orderParams.count = mIncAndDecButton.getCount();
        orderParams.amount = total;
        presenter.loadPromotions();

    }

    @OnClick
    void todayPrice() {
        // A second tap on the selected tile does nothing. prices[0] is only today when onEvent
        // left this tile enabled.
        if (!layout_today.isSelected()) {
            layout_today.setSelected(true);
            layout_tomorrow.setSelected(false);
            tvMoreDate.setText("更多日期");
            layout_more_date.setSelected(false);
            price = product.prices.get(0);

            tvToadyPrice.setText(FormatUtils.formatYuan(price.sellPrice));
            updateTotal();
        }
    }

    @OnClick
    void tomorrowPrice() {
        if (!layout_tomorrow.isSelected()) {
            tvMoreDate.setText("更多日期");
            // When the today tile is enabled, prices[0] is today and tomorrow is prices[1]; when
            // it is disabled, prices[0] is already tomorrow.
            if (layout_today.isEnabled()) {
                layout_today.setSelected(false);
                price = product.prices.get(1);
            } else {
                price = product.prices.get(0);

            }

            layout_tomorrow.setSelected(true);
            layout_more_date.setSelected(false);
            updateTotal();
        }
    }

    @OnClick
    void moreDatePrice() {
        // Builds one calendar cell per price row and marks the current date if one is chosen. The
        // list goes out as a sticky event, and the picker's answer returns under request code 153.
        if (DisplayUtils.isFastDoubleClick()) return;
        Calendar calendar = Calendar.getInstance();//当前时间
        ArrayList<CalendarData.DayItem> items = new ArrayList<>(product.prices.size());
        for (Product.Price price1 : product.prices) {
            // A midnight time is added so DateUtils2.parse gets a full date and time.
            // Calendar.MONTH is zero-based, so the cell gets 0 for January.
            calendar.setTime(DateUtils2.parse(price1.date + " 00:00:00"));
            CalendarData.DayItem item = new CalendarData.DayItem(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH)
                    , calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.DAY_OF_WEEK), FormatUtils.formatYuan(price1.sellPrice));
            if (dateSelected && TextUtils.equals(price.date, price1.date)) {
                item.setSelected(true);
            }
            items.add(item);
        }
        EventBus.getDefault().postSticky(items);
        startForResult(ChoiceCalendarActivity.class, 153);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are only handled when the request returned RESULT_OK.
        if (resultCode == RESULT_OK) {
            if (requestCode == 40) {
                // A picked contact is handed to the mobile field only when the query gives at
                // least one row.
                Uri contactData = data.getData();
                Cursor cursor = getContentResolver().query(contactData, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    mMobileLayout.setCursor(cursor);
                }
            } else if (requestCode == 6) {
                // Swaps the add placeholder for the taker's details and fills the mobile field
                // from the passenger.
                passenger = data.getParcelableExtra("_passenger");
                findViewById(R.id.view_add_something).setVisibility(View.GONE);
                findViewById(R.id.layout_scenic_player_info).setVisibility(View.VISIBLE);
                tvPlayerName.setText(passenger.name);
                tvPlayerIdCard.setText(passenger.idCard);
                mMobileLayout.setMobile(passenger.phone);
            } else if (153 == requestCode) {
                String date = data.getStringExtra("choice_result_date");
                // Choosing the date already in use does nothing, so promotions do not reload.
                if (dateSelected && TextUtils.equals(date, price.date)) return;
                // If no row matches the returned date, price keeps its old row, but updateTotal
                // still runs.
                for (Product.Price price1 : product.prices) {
                    if (TextUtils.equals(date, price1.date)) {
                        price = price1;
                        break;
                    }
                }
                updateTotal();
                // Moves the tile highlight to the new date. Today selects the today tile. A date
                // less than 24 hours after now selects the tomorrow tile, e.g. tomorrow's midnight
                // seen at 20:00 is 4 hours ahead. Any later date shows its date and price on the
                // more-dates tile.
                long time = DateUtils2.parse(price.date + " 00:00:00").getTime();
                if (DateUtils.isToday(time)) {
                    layout_today.setSelected(true);
                    layout_tomorrow.setSelected(false);
                    tvMoreDate.setText("更多日期");
                    layout_more_date.setSelected(false);
                } else if (time - System.currentTimeMillis() < 24 * 60 * 60 * 1000) {
                    layout_tomorrow.setSelected(true);
                    layout_today.setSelected(false);
                    tvMoreDate.setText("更多日期");
                    layout_more_date.setSelected(false);
                } else {
                    layout_today.setSelected(false);
                    layout_tomorrow.setSelected(false);

                    tvMoreDate.setText(price.date);
                    tvMoreDatePrice.setText(FormatUtils.formatYuan(price.sellPrice));
                    layout_more_date.setSelected(true);
                }
            } else if (requestCode == PayCouponActivity.REQUEST_CODE_COUPON) {
                String couponId = data.getStringExtra("coupon_id");
                // An empty result is stored as "-1", unlike the null set when the promotion tile
                // is tapped.
                if (TextUtils.isEmpty(couponId)) {
                    presenter.getOrderParams().couponId = "-1";
                } else {
                    presenter.getOrderParams().couponId = couponId;
                }
                presenter.loadPromotions();
            }
        }
    }

    @OnClick
    void onClickListener(View v) {
        final int id = v.getId();
        if (id == R.id.tv_scenic_notices) {
            // The notices page gets the product as a sticky event and is_special set to true.
            EventBus.getDefault().postSticky(product);
            Bundle bundle = new Bundle(1);
            bundle.putBoolean("is_special", true);
            launch(BookingNoticeActivity.class, bundle);
        } else if (id == R.id.view_add_something
                || id == R.id.layout_scenic_player_info) {

            // Opens the passenger list with the current taker's id preselected, or an empty id
            // when none is set; the choice returns under request code 6.
            ARouter.getInstance().build("/passenger/list")
                    .withString("single_chose_id", passenger == null ? "" : passenger.id)
                    .navigation(ScenicOrderActivity.this, 6);
        }
    }

    @OnClick
    void onPlaceOrder() {
        if (DisplayUtils.isFastDoubleClick()) return;
        // The checks run in order: visit date, then ticket taker, then a mobile of exactly 11
        // characters. Only the length is checked.
        if (!dateSelected) {
            UiHelper.showToast("请选择游玩日期");
            return;
        }
        if (passenger == null) {
            UiHelper.showToast("请添加取票人～");
            return;
        }
        if (mMobileLayout.getMobile().length() != 11) {
            UiHelper.showToast("请填写正确的手机号~");
            return;
        }
        // Fills the presenter's shared map, which already holds the user and channel entries added
        // in onEvent.
        ArrayMap<String, Object> params = presenter.getParams();

        // This local map hides the field of the same name, so the field is reached through
        // this.product.
        ArrayMap<String, Object> product = new ArrayMap<>(4);
        product.put("productId", this.product.productId);
        product.put("goodsId", this.product.id);
        product.put("quantity", mIncAndDecButton.getCount());
        product.put("visitDate", price.date);
        params.put("product", product);

        ArrayMap<String, Object> booker = new ArrayMap<>(3);
        booker.put("name", passenger.name);
        booker.put("mobile", mMobileLayout.getMobile());
        booker.put("email", "service@tickets.example");
        params.put("booker", booker);

        // One traveller entry carries the full ticket count and the passenger's id, sent as a
        // single-element array.
        ArrayMap<String, Object> travellers = new ArrayMap<>(2);
        travellers.put("count", mIncAndDecButton.getCount());
        travellers.put("identityId", passenger.id);
        params.put("travellers", new Object[]{travellers});


        presenter.placeOrder();

    }

    /**
     * Only the first delivery is used. Removing the sticky event stops later subscribers from
     * getting the same product.
     */
    @Subscribe(sticky = true)
    public void onEvent(Product.Good product) {
        if (this.product == null) {
            this.product = product;
            EventBus.getDefault().removeStickyEvent(product);
            tvTicketName.setText(product.name);
            TextView tv_supplier = (TextView) findViewById(R.id.tv_supplier);
            if ("lvmama".equals(this.product.supplier)) {
                tv_supplier.setText("驴妈妈  出票");
            } else if ("tongcheng".equals(this.product.supplier)) {
                tv_supplier.setText("同程旅游   出票");
            }
            // The notices link is hidden when the notice is missing or a JSON null.
            if (product.notice == null || product.notice.isJsonNull()) {
                findViewById(R.id.tv_scenic_notices).setVisibility(View.INVISIBLE);
            }
            // The first price row is shown by default, but dateSelected stays false, so the user
            // still has to pick a date.
            price = product.prices.get(0);
            tvTicketPrice.setText(FormatUtils.formatYuan(price.sellPrice));
            tvMoreDatePrice.setText(tvTicketPrice.getText());
            if (price.stock > 0 && price.stock < this.product.maximum) {
                tvTicketCount.setText(String.format(Locale.CHINA, "门票数量(最多购%d份)", price.stock));

            } else {
                tvTicketCount.setText(String.format(Locale.CHINA, "门票数量(最多购%d份)", this.product.maximum));
            }
            // The count starts at the product minimum with decrease turned off.
            mIncAndDecButton.setCount(this.product.minimum);
            mIncAndDecButton.setDecreaseEnabled(false);
            mIncAndDecButton.setOnIncOrDecChangeListener(new IncAndDecButton.OnIncOrDecChangeListener() {
                @Override
                public boolean onIncrease(View view, int count) {
                    // An increase is refused when the count already equals a positive stock or the
                    // product maximum. Otherwise the listener steps its own copy of the count in
                    // the order params, e.g. sellPrice 45.5 and count 3 gives a total of 136.5
                    // after rounding to two decimals. The display and promotions only update after
                    // a date is chosen.
                    if (price.stock > 0 && count == price.stock) {
                        mIncAndDecButton.setIncreaseEnabled(false);
                        UiHelper.showToastCentered("库存不足~");

                        return false;
                    }
                    if (count == ScenicOrderActivity.this.product.maximum) {
                        mIncAndDecButton.setIncreaseEnabled(false);
                        UiHelper.showToastCentered("不能再订更多了~");
                        return false;
                    }
                    mIncAndDecButton.setDecreaseEnabled(true);

                    Promotions.Params orderParams = presenter.getOrderParams();
                    orderParams.count = ++orderParams.count;
                    float total = (float) MathUtils.round(price.sellPrice * orderParams.count, 2);
                    orderParams.amount = total;
                    if (dateSelected) {
                        placeOrderLayout.setNeedPay(total);
                        tvTicketCountPrice.setText(getString(R.string.ticket_num_price, orderParams.count, FormatUtils.formatYuan(total)));
                        presenter.loadPromotions();
                    }
                    return true;
                }

                @Override
                public boolean onDecrease(View view, int count) {
                    // A decrease is refused at the product minimum or at 1, and the increase
                    // button is enabled again after any allowed decrease.
                    if (count == ScenicOrderActivity.this.product.minimum || count == 1) {
                        mIncAndDecButton.setDecreaseEnabled(false);
                        UiHelper.showToastCentered(ScenicOrderActivity.this.product.minimum + "张起订");
                        return false;
                    }
                    mIncAndDecButton.setIncreaseEnabled(true);
                    Promotions.Params orderParams = presenter.getOrderParams();
                    orderParams.count = --orderParams.count;
                    float total = (float) MathUtils.round(price.sellPrice * orderParams.count, 2);
                    orderParams.amount = total;
                    if (dateSelected) {
                        placeOrderLayout.setNeedPay(total);
                        tvTicketCountPrice.setText(getString(R.string.ticket_num_price, orderParams.count, FormatUtils.formatYuan(total)));
                        presenter.loadPromotions();
                    }
                    return true;
                }
            });


            // Sets up the date tiles from the first price date. If it is today, tomorrow uses
            // prices[1] when that row is less than 24 hours away, and more-dates is turned off
            // when there are only two rows. If the first date is less than 24 hours away but not
            // today, the today tile is turned off and tomorrow shows prices[0]. A later first date
            // turns off both today and tomorrow.
            long time = DateUtils2.parse(price.date + " 00:00:00").getTime();
            if (DateUtils.isToday(time)) {
                tvToadyPrice.setText(tvTicketPrice.getText());
                if (product.prices.size() > 1) {
                    Product.Price price1 = product.prices.get(1);
                    if (DateUtils2.parse(price1.date + " 00:00:00").getTime() - System.currentTimeMillis() < 24 * 60 * 60 * 1000) {
                        tvTomorrowPrice.setText(FormatUtils.formatYuan(price1.sellPrice));
                        if (product.prices.size() == 2) {
                            tvMoreDatePrice.setText("不可订");
                            layout_more_date.setEnabled(false);
                        }
                    } else {
                        tvTomorrowPrice.setText("不可订");
                        layout_tomorrow.setEnabled(false);
                    }
                } else {
                    tvTomorrowPrice.setText("不可订");
                    layout_tomorrow.setEnabled(false);
                    tvMoreDatePrice.setText("不可订");
                    layout_more_date.setEnabled(false);
                }
            } else if (time - System.currentTimeMillis() < 24 * 60 * 60 * 1000) {
                tvToadyPrice.setText("不可订");
                layout_today.setEnabled(false);
                tvTomorrowPrice.setText(tvTicketPrice.getText());
                if (this.product.prices.size() == 1) {
                    tvMoreDatePrice.setText("不可订");
                    layout_more_date.setEnabled(false);
                }
            } else {


                tvToadyPrice.setText("不可订");
                layout_today.setEnabled(false);
                tvTomorrowPrice.setText("不可订");
                layout_tomorrow.setEnabled(false);
                tvTomorrowPrice.setEnabled(false);
                layout_more_date.setSelected(false);
            }

            // Fills the order params that the promotion requests use: user, order type, supplier
            // channel and starting count.
            User user = BaseApplication.getCurrentUser();

            Promotions.Params orderParams = presenter.getOrderParams();
            orderParams.userId = user.getId();
            orderParams.orderType = "menpiao";
            orderParams.channel = this.product.supplier;
            orderParams.count = mIncAndDecButton.getCount();


            // This map is the same one onPlaceOrder adds the order details to.
            final ArrayMap<String, Object> params = presenter.getParams();
            params.put("customerUserId", user.getId());
            params.put("userPhone", user.getPhone());
            params.put("channel", this.product.supplier);


            // The order button is only enabled after a product has been loaded.
            placeOrderLayout.setEnabled(true);
        }
    }


}
