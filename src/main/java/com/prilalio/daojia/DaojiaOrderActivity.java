/*
 * Runs the order screen for a single service order, with a presenter behind the
 * OrderContract.OrderView methods. initViews creates the presenter, which hands itself back
 * through onSuccess. The OrderModel then arrives as a sticky EventBus event once onStart
 * registers, and onEvent builds the item list, fills the promotion params and starts the
 * presenter. The presenter calls back to show the address, the personality rows and the
 * promotions, and the address check decides when the place-order button is enabled. Results from
 * the time, address, remark and coupon pages update orderModel or the presenter's
 * Promotions.Params, and placeOrder validates the form before handing the chosen personalities to
 * submitOrder.
 */
package com.prilalio.daojia;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import prilalio.common.activity.SwipeBackActivity;
import prilalio.common.adapter.BaseListAdapter;
import prilalio.common.adapter.ItemViewHolder;
import prilalio.common.app.BaseApplication;
import prilalio.common.listener.OnItemDataListener;
import prilalio.common.model.Address;
import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.model.order.OrderResult;
import prilalio.common.model.order.Promotions;
import prilalio.common.promotion.PayCouponActivity;
import prilalio.common.support.CouponTypes;
import prilalio.common.support.ImageLoaderUtils;
import prilalio.common.support.Router;
import prilalio.common.util.DisplayUtils;
import prilalio.common.util.FormatUtils;
import prilalio.common.util.MathUtils;
import prilalio.common.util.Preconditions;
import prilalio.common.util.UiHelper;
import prilalio.common.widget.IncAndDecButton;
import prilalio.common.widget.NoScrollListView;
import prilalio.common.widget.PlaceOrderLayout;
import prilalio.common.widget.ReceiveAddressLayout;
import prilalio.common.widget.pickerview.OptionsPickerView;
import prilalio.common.widget.view.PromotionLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.prilalio.daojia.model.OrderModel;
import com.prilalio.daojia.model.PersonalityModel;
import com.prilalio.daojia.presenter.OrderContract;
import com.prilalio.daojia.presenter.OrderPresenterImpl;

import rx.Subscription;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@Route(path = "/daojia/order")
public class DaojiaOrderActivity extends SwipeBackActivity implements View.OnClickListener, OrderContract.OrderView {

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.mReceiveAddressLayout)
    ReceiveAddressLayout mReceiveAddressLayout;

    @BindView(R.id.lv_order_size)
    NoScrollListView mOrderListView;

    @BindView(R.id.lv_order_extra)
    NoScrollListView lvExtra;

    @BindView(R.id.tv_service_time)
    TextView tvServiceTime;

    @BindView(R.id.tv_order_price)
    TextView tvOrderPrice;

    @BindView(R.id.tv_remarks)
    TextView tvRemark;

    @BindView(R.id.mPromotionLayout)
    PromotionLayout mPromotionLayout;

    @BindView(R.id.tv_coupon_reduce)
    TextView tvCouponReduce;

    @BindView(R.id.tv_activity_promotion_reduce)
    TextView tvPromotionReduce;

    @BindView(R.id.layout_place_order)
    PlaceOrderLayout placeOrderLayout;

    /**
     * Set once, from the first sticky OrderModel event, and null until then;
     * showPromotionsLoading, recalculateOrderPrice and placeOrder read it without a null check.
     */
    private OrderModel orderModel;
    /**
     * Holds the order rows; the adapter shows either all of them or only the first three.
     */
    private List<OrderModel> orderList;
    private BaseListAdapter<OrderModel> orderAdapter;
    /**
     * Set through onSuccess while initViews runs; handlers call it without a null check.
     */
    private OrderContract.OrderPresenter orderPresenter;
    private OptionsPickerView<PersonalityModel.PersonalityTip> optionsPicker;
    /**
     * Stays null until showPersonality runs; placeOrder treats null as having no personality rows.
     */
    private BaseListAdapter<PersonalityModel> personalityAdapter;
    private MultipleChoiceDialog multipleChoiceDialog;

    /**
     * Receives the presenter from the OrderPresenterImpl constructor; the cast throws
     * ClassCastException for any other object.
     */
    @Override
    public void onSuccess(Object o) {
        setPresenter((OrderContract.OrderPresenter) o);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_daojia_order;
    }

    @Override
    protected void initViews() {
        initToolbar(toolbar);
        // Clicks go to onClick, which acts only on the ids layout_coupon, layout_promotion and
        // mReceiveAddressLayout.
        mPromotionLayout.setOnClickListener(this);
        // The presenter constructor calls back into onSuccess, which sets
        // orderPresenter. No event or click should be handled before this line runs.
        new OrderPresenterImpl(this);
    }

    public void setPresenter(OrderContract.OrderPresenter o) {
        this.orderPresenter = Preconditions.checkNotNull(o, "Presenter can not be Null");
    }

    @Override
    public void addSubscription(Subscription... notices) {
        super.addSubscription(notices);
    }

    @Override
    public void showLoading() {
        showLoadingDialog();
    }

    @Override
    public void hideLoading() {
        hideLoadingDialog();
    }

    /**
     * Presenter errors are shown inside the promotion layout, not as a toast.
     */
    @Override
    public void onError(String error) {
        mPromotionLayout.showError(error);
    }

    @Override
    public void showAddress(Address address) {
        mReceiveAddressLayout.setAddress(address);
        // Placing orders stays disabled until submitAddress answers with code 0 in
        // onAddressSubmitted. Each new address must be checked again.
        placeOrderLayout.setEnabled(false);
        orderPresenter.submitAddress();
    }

    @Override
    public void showNoAddress() {
        mReceiveAddressLayout.showNoAddress();
    }

    /**
     * Returns null until onEvent has stored the first OrderModel.
     */
    @Override
    public OrderModel getOrderModel() {
        return this.orderModel;
    }

    @Override
    public void showPersonality(List<PersonalityModel> list) {
        // The extra list is made visible only here, once the presenter delivers personality rows.
        lvExtra.setVisibility(View.VISIBLE);
        // Each row shows its title and current choice: multi-choice rows show selectTips, and
        // single-choice rows show the chosen tip's name, or empty text while selectedPosition is
        // -1 so the hint shows.
        personalityAdapter = new BaseListAdapter<PersonalityModel>(this, R.layout.layout_preference, list) {
            @Override
            protected void bindView(ItemViewHolder holder, PersonalityModel model, int position) {
                holder.getTextView(R.id.tv_preference_label).setText(model.title);
                TextView tvPreference = holder.getTextView(R.id.tv_preference);
                // The placeholder hint is set only when the layout supplies none.
                if (tvPreference.getHint() == null) {
                    tvPreference.setHint("请选择");
                }
                if (model.multipleChoice) {
                    tvPreference.setText(model.selectTips);
                } else {
                    if (model.selectedPosition == -1) {
                        tvPreference.setText("");
                    } else {
                        tvPreference.setText(model.personalityTipList.get(model.selectedPosition).servicePersonaliseName);
                    }
                }
            }
        };
        lvExtra.setAdapter(personalityAdapter);
        // A row tap opens either the multi-choice dialog or the single-choice picker for that
        // row's model.
        lvExtra.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showPersonalityOptions(personalityAdapter.getItem(position));
            }
        });
    }

    @Override
    public void onAddressSubmitted(Result result) {
        // A null result keeps ordering disabled and shows a snackbar with no time limit; its
        // action calls submitAddress again, and that answer comes back here.
        if (result == null) {
            showSnackbar(toolbar, "服务校验失败", Snackbar.LENGTH_INDEFINITE, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    orderPresenter.submitAddress();
                }
            });
        } else if (result.code == 0) {
            // Only code 0 re-enables ordering after showAddress disabled it.
            placeOrderLayout.setEnabled(true);
        } else if (result.code == 102) {
            // Code 102 asks for another address; confirming opens the address page with the
            // presenter's current address.
            new AlertDialog.Builder(this)
                    .setMessage("当前地址不在服务范围内，请选择其他地址?")
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Router.openAddressPage(DaojiaOrderActivity.this, orderPresenter.getAddress());
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        } else if (result.code == 10003) {
            UiHelper.showToast(result.message);
        } else {
            UiHelper.showToast(result.message);
        }
    }

    /**
     * Opens the editor that matches the row type, writes the choice back onto the given
     * PersonalityModel and refreshes the list so bindView shows it.
     */
    private void showPersonalityOptions(final PersonalityModel personality) {
        if (personality.multipleChoice) {
            // One dialog is reused for every row. Its listener is set again on each call, so
            // choices write selectTips on the row that opened it.
            if (this.multipleChoiceDialog == null) {
                multipleChoiceDialog = new MultipleChoiceDialog(this);
            }
            multipleChoiceDialog.setOnPersonalityChosenListener(new OnItemDataListener() {
                @Override
                public void onItemData(int position, Object content) {
                    // The dialog delivers a StringBuilder; placeOrder later splits its text on
                    // commas into the submitted values.
                    personality.selectTips = (StringBuilder) content;
                    personalityAdapter.notifyDataSetChanged();
                }
            });
            multipleChoiceDialog.setPersonality(personality);
            multipleChoiceDialog.show();
        } else {
            // The picker is created once and reused. Its listener is set again on each call, so
            // it writes selectedPosition on the row that opened the picker.
            if (this.optionsPicker == null) {
                optionsPicker = new OptionsPickerView<>(this);
            }
            optionsPicker.setOnOptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int option2, int option3) {
                    // Only the first wheel index is used, because the picker is given a single
                    // list of tips.
                    personality.selectedPosition = options1;
                    personalityAdapter.notifyDataSetChanged();
                }
            });

            optionsPicker.setTitle(personality.title);
            optionsPicker.setPickerData(personality.personalityTipList);
            optionsPicker.setCyclic(false);
            // A row with an earlier choice reopens on that tip; for -1, setSelectedOption is not
            // called at all.
            if (personality.selectedPosition != -1) {
                optionsPicker.setSelectedOption(personality.selectedPosition);
            }
            optionsPicker.show();
        }
    }

    @Override
    public void onClick(View v) {
        // Taps that isFastDoubleClick reports as repeats are ignored.
        if (!DisplayUtils.isFastDoubleClick()) {
            int id = v.getId();
            if (id == R.id.layout_coupon) {//点击优惠券选择
                // With no coupon id yet, the tap reloads promotions so showPromotions can fill
                // couponId from the first offered coupon; once an id is set, "-1" included, it
                // opens the coupon page with the current params.
                if (orderPresenter.getParams().couponId == null) {
                    orderPresenter.loadPromotions();
                } else {
                    UiHelper.startCouponPayActivity(this, orderPresenter.getParams());
                }
            } else if (id == R.id.layout_promotion) {
                // Clearing couponId before the reload drops the chosen coupon, so the next
                // showPromotions result can supply one again.
                orderPresenter.getParams().couponId = null;
                orderPresenter.loadPromotions();
            } else if (id == R.id.mReceiveAddressLayout) {
                Router.openAddressPage(this, orderPresenter.getAddress());
            }
        }
    }

    /**
     * Runs before new promotions arrive: it zeroes both reductions and sets the amount to pay back
     * to the full orderPrice, so a response with no known type leaves the undiscounted total.
     */
    @Override
    public void showPromotionsLoading() {
        mPromotionLayout.reset();
        tvCouponReduce.setText("-￥0");
        tvPromotionReduce.setText("-￥0");
        placeOrderLayout.setNeedPay(orderModel.orderPrice);
        placeOrderLayout.setReduce(0);
    }

    @Override
    public void showPromotions(Promotions promotions) {
        mPromotionLayout.setPromotions(promotions);
        if (promotions != null) {
            // Type 1 uses the coupon list, type 2 the activity list and type 3 both; each case
            // takes the first entry of its list, shows its deduction, and stores its id in the
            // presenter's params.
            int couponType = CouponTypes.getCouponType(promotions.target);
            switch (couponType) {
                case 1: {
                    Promotions.Value coupon = promotions.coupons.get(0);
                    String reduce = "-" + FormatUtils.formatYuan(coupon.deductionPrice);
                    tvCouponReduce.setText(reduce);
                    placeOrderLayout.setNeedPay(promotions.payPrice);
                    Promotions.Params params = orderPresenter.getParams();
                    params.couponId = coupon.id;
                    break;
                }
                case 2: {
                    Promotions.Value activity = promotions.activities.get(0);
                    String reduce = "-" + FormatUtils.formatYuan(activity.deductionPrice);
                    tvPromotionReduce.setText(reduce);
                    placeOrderLayout.setNeedPay(promotions.payPrice);
                    Promotions.Params params = orderPresenter.getParams();
                    params.activityId = activity.id;
                    break;
                }
                case 3: {
                    Promotions.Value coupon = promotions.coupons.get(0);
                    String couponReduce = "-" + FormatUtils.formatYuan(coupon.deductionPrice);
                    tvCouponReduce.setText(couponReduce);
                    Promotions.Value activity = promotions.activities.get(0);
                    String activityReduce = "-" + FormatUtils.formatYuan(activity.deductionPrice);
                    tvPromotionReduce.setText(activityReduce);
                    placeOrderLayout.setNeedPay(promotions.payPrice);
                    Promotions.Params params = orderPresenter.getParams();
                    params.couponId = coupon.id;
                    params.activityId = activity.id;
                    break;
                }
                // Any other type changes nothing here, so the values from showPromotionsLoading
                // remain.
                default:
                    break;

            }
        }
    }

    @Override
    public void showSubmitLoading() {
        showLoadingDialog();
        // Disabling the button blocks a second submit while one is running; showOrderError
        // re-enables it, and onOrderSuccess closes the screen instead.
        placeOrderLayout.setEnabled(false);
    }

    @Override
    public void showOrderError(final int code, String message) {
        hideLoadingDialog();
        placeOrderLayout.setEnabled(true);
        // Codes 11 and 10003 end the flow: the dialog cannot be cancelled, and confirming asks
        // BaseApplication to finish DaojiaActivity, posts the "brand_sold_out" string on EventBus
        // and finishes this screen.
        if (code == 11 || 10003 == code) {
            new AlertDialog.Builder(this)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            final Class<DaojiaActivity> cls = DaojiaActivity.class;
                            BaseApplication.getInstance().finishActivities(cls);
                            EventBus.getDefault().post("brand_sold_out");
                            DaojiaOrderActivity.this.finish();
                        }
                    })
                    .show();
        } else if (code == 102) {
            new AlertDialog.Builder(this)
                    .setMessage("当前地址不在服务范围内，请选择其他地址?")
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Router.openAddressPage(DaojiaOrderActivity.this, orderPresenter.getAddress());
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        } else {
            UiHelper.showToast(message);
        }
    }

    @Override
    public void onOrderSuccess(OrderResult result) {
        // The result is posted sticky, so the payment page opened next receives it even though it
        // registers later; finish then removes this screen.
        hideLoadingDialog();
        final EventBus eventBus = EventBus.getDefault();
        eventBus.postSticky(result);
        Router.openPayOrder();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled: 1000 is service time, 4 is address, 3 is remark, and
        // PayCouponActivity.REQUEST_CODE_COUPON is coupon.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1000) {
                // service_time must split into exactly three comma-separated parts (label, date,
                // time); any other count leaves both the shown text and serviceTime unchanged.
                String[] array = data.getStringExtra("service_time").split(",");
                if (array.length == 3) {
                    String date = array[1];
                    String time = array[2];
                    // Only the last five characters of the date are shown, for example characters
                    // six to ten of a ten-character date; a date of five characters or fewer
                    // updates serviceTime but not the label.
                    if (date.length() > 5) {    //拼出星期，屏蔽掉年份
                        String ageStr = date.substring(date.length() - 5, date.length());
                        tvServiceTime.setText(String.format("%1$s(%2$s)-%3$s", array[0], ageStr, time));
                    }
                    // serviceTime stores the full date and the time, joined by a space.
                    orderModel.serviceTime = String.format("%1$s %2$s", date, time);
                }

                // A positive service_count replaces maxQuantity, capping later increases; 0, the
                // default when the extra is absent, keeps the old cap.
                int count = data.getIntExtra("service_count", 0);
                if (count > 0) {
                    orderModel.maxQuantity = count;
                }

            } else if (requestCode == 4) {
                final Address selectedAddress = data.getParcelableExtra("receive_address");
                if (selectedAddress != null) {
                    // The presenter gets the address before showAddress disables ordering and runs
                    // submitAddress again.
                    orderPresenter.setAddress(selectedAddress);
                    showAddress(selectedAddress);
                }
            } else if (requestCode == 3) {
                orderModel.remark = data.getStringExtra("new_remark");
                tvRemark.setText(orderModel.remark);
            } else if (requestCode == PayCouponActivity.REQUEST_CODE_COUPON) {
                String couponId = data.getStringExtra("coupon_id");
                if (TextUtils.isEmpty(couponId)) {
                    // An empty coupon id becomes "-1" rather than null, so the next coupon tap
                    // opens the coupon page instead of reloading.
                    orderPresenter.getParams().couponId = "-1";
                } else {
                    orderPresenter.getParams().couponId = couponId;
                }
                orderPresenter.loadPromotions();
            }
        }
    }

    @OnClick({R.id.rl_choice_time, R.id.rl_remarks_layout})
    void onClickListener(View view) {
        final int id = view.getId();
        if (id == R.id.rl_choice_time) {
            // Passes serviceId to ServiceTimeActivity; its result comes back under request code
            // 1000.
            Bundle bundle = new Bundle(1);
            bundle.putString("serviceId", orderModel.serviceId);
            startForResult(ServiceTimeActivity.class, 1000, bundle);
        } else if (id == R.id.rl_remarks_layout) {
            // Fills the editor with the remark currently shown.
            Router.openRemarkEdit(this, tvRemark.getText().toString());
        }
    }

    /**
     * orderPrice is sellPrice times count rounded to two places, for example 19.9 × 3 = 59.7;
     * count and amount go into the params before promotions reload, so discounts follow every
     * quantity change.
     */
    private void recalculateOrderPrice() {
        orderModel.orderPrice = (float) MathUtils
                .round(MathUtils.multiply(orderModel.sellPrice, orderModel.count), 2);

        tvOrderPrice.setText(FormatUtils.formatYuan(orderModel.orderPrice));
        Promotions.Params params = orderPresenter.getParams();
        params.count = orderModel.count;
        params.amount = orderModel.orderPrice;
        orderPresenter.loadPromotions();
    }

    @OnClick(R.id.btn_place_order)
    void placeOrder() {
        // Address and service time are checked first, each with its own toast, before any
        // personality row is looked at.
        Address selectedAddress = mReceiveAddressLayout.getAddress();
        if (selectedAddress == null) {
            UiHelper.showToast("请选择服务地址～");
        } else if (TextUtils.isEmpty(orderModel.serviceTime)) {
            UiHelper.showToast("请选择服务时间～");
        } else {
            List<Map<String, Object>> personalities = null;
            if (personalityAdapter != null) {
                List<PersonalityModel> data = personalityAdapter.getItems();
                for (PersonalityModel model : data) {
                    // A row counts as unanswered only when it has neither a single choice nor
                    // multi-choice text; an unanswered required row stops the submit with a toast
                    // naming its title, and an unanswered optional row is left out.
                    if (model.selectedPosition == -1 && model.selectTips == null) {
                        if (model.required) {
                            UiHelper.showToast("请选择" + model.title);
                            return;
                        }
                    } else {
                        if (personalities == null) {
                            personalities = new ArrayList<>();
                        }
                        // Each answered row becomes a two-entry map: key is the row title and
                        // value is a String array, for example selectTips "a,b" gives {"a","b"},
                        // and a single choice gives a one-element array.
                        final Map<String, Object> map = new ArrayMap<>(2);
                        map.put("key", model.title);
                        if (model.multipleChoice) {
                            map.put("value", model.selectTips.toString().split(","));
                        } else {
                            final List<PersonalityModel.PersonalityTip> list = model.personalityTipList;
                            final String name = list.get(model.selectedPosition).servicePersonaliseName;
                            map.put("value", new String[]{name});
                        }
                        personalities.add(map);
                    }
                }
            }
            // personalities stays null when no personality rows exist or none are filled.
            orderPresenter.submitOrder(personalities);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering here delivers the sticky OrderModel to onEvent; onStart runs again each time
        // the screen returns, which is why onEvent checks orderModel.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        // Unregistering before super.onStop means no events are delivered while the screen is
        // hidden.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(sticky = true)
    public void onEvent(OrderModel model) {
        // Only the first OrderModel is used; removing the sticky event stops it being delivered
        // again when onStart registers again.
        if (orderModel == null) {
            orderModel = model;
            EventBus.getDefault().removeStickyEvent(model);
            // Address taps reach onClick only after an order has arrived.
            mReceiveAddressLayout.setOnClickListener(this);
            // A remark passed in becomes only the hint and is cleared from the model, so
            // orderModel.remark holds only text returned by the remark page.
            if (!TextUtils.isEmpty(orderModel.remark)) {
                tvRemark.setHint(orderModel.remark);
                orderModel.remark = null;
            }
            orderList = new ArrayList<>();
            orderList.add(orderModel);
            int size = orderList.size();
            // With more than three rows, a footer switches between all rows and the first three;
            // the list starts with only the first three.
            if (size > 3) {
                final TextView expandView = (TextView) LayoutInflater.from(this).inflate(R.layout.view_expand_all, null);
                mOrderListView.addFooterView(expandView);
                expandView.setActivated(false);

                mOrderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The footer comes after the adapter's items, so its position equals
                        // getCount.
                        if (position == orderAdapter.getCount()) {
                            expandView.setActivated(!expandView.isActivated());
                            if (expandView.isActivated()) {
                                expandView.setText("收起");
                                expandView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.bitmap_arrow_up_2);
                                orderAdapter.clear();
                                orderAdapter.addAll(orderList);
                            } else {
                                expandView.setText("展开全部");
                                expandView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.mipmap.arrow_down);
                                orderAdapter.clear();
                                orderAdapter.addAll(orderList.subList(0, 3));
                            }
                        }
                    }
                });
            }
            orderAdapter = new BaseListAdapter<OrderModel>(this, R.layout.item_daojia_order, size > 3 ? orderList.subList(0, 3) : orderList) {
                @Override
                protected void bindView(ItemViewHolder holder, final OrderModel item, int position) {
                    ImageLoaderUtils.loadImage(DaojiaOrderActivity.this,
                            item.imageUrl, holder.getImageView(R.id.iv_icon));

                    holder.getTextView(R.id.tv_service_name).setText(item.serviceName);
                    holder.getTextView(R.id.tv_service_price).setText(FormatUtils.formatYuan(item.sellPrice));

                    final TextView tvCount = holder.getTextView(R.id.tv_service_count);
                    final IncAndDecButton incDecButton = (IncAndDecButton) holder.getView(R.id.inc_and_dec_btn);
                    // checkNum rows get an editable quantity; other rows show a fixed "x count"
                    // label.
                    if (item.checkNum) {
                        tvCount.setVisibility(View.INVISIBLE);
                        incDecButton.setVisibility(View.VISIBLE);
                        incDecButton.setCount(item.count);
                        incDecButton.setOnIncOrDecChangeListener(new IncAndDecButton.OnIncOrDecChangeListener() {
                            @Override
                            public boolean onIncrease(View incView, int count) {
                                // Returns true only when item.count changed. count is the button's
                                // current value, so with maxQuantity 5 a tap at 5 disables
                                // increase, shows a toast and changes nothing.
                                boolean handled = false;
                                if (TextUtils.isEmpty(orderModel.serviceTime)) {
                                    UiHelper.showToast("请选择服务时间");
                                } else if (count >= item.maxQuantity) {
                                    incDecButton.setIncEnabled(false);
                                    UiHelper.showToast("已达到最大购买数量");
                                } else {
                                    ++item.count;
                                    if (count >= item.minQuantity) {
                                        incDecButton.setDecEnabled(true);
                                    }
                                    handled = true;
                                    recalculateOrderPrice();
                                }
                                return handled;
                            }

                            @Override
                            public boolean onDecrease(View decView, int count) {
                                // Mirrors onIncrease: at or below minQuantity the decrease side is
                                // disabled with a minimum-quantity toast; otherwise count drops by
                                // one, increase is re-enabled and the price is recalculated.
                                boolean handled = false;
                                if (count <= item.minQuantity) {
                                    incDecButton.setDecEnabled(false);
                                    UiHelper.showToast(item.minQuantity + "份起购买");
                                } else {
                                    --item.count;
                                    if (count <= item.maxQuantity) {
                                        incDecButton.setIncEnabled(true);
                                    }
                                    handled = true;
                                    recalculateOrderPrice();
                                }
                                return handled;
                            }
                        });
                    } else {
                        tvCount.setVisibility(View.VISIBLE);
                        incDecButton.setVisibility(View.INVISIBLE);
                        tvCount.setText(String.format("x %1$s", item.count));
                    }
                }
            };
            mOrderListView.setAdapter(orderAdapter);
            // User, order type and channel are filled in before recalculateOrderPrice, because
            // that call triggers the first loadPromotions.
            Promotions.Params params = orderPresenter.getParams();
            params.userId = BaseApplication.getCurrentUser().getId();
            params.orderType = orderModel.industryCode;
            params.channel = orderModel.brandCode;
            recalculateOrderPrice();
            // start runs last, after promotions have been requested with the initial price.
            orderPresenter.start();
        }
    }
}
