/*
 * Drives the ticket order confirmation screen: it receives a sticky PiaowuInfo over EventBus,
 * shows the ticket, picks a delivery way, collects either a delivery address or a receiver name
 * and phone, then hands the order to the PlaceOrderContract presenter. The presenter calls back
 * through the OrderView methods to show freight, promotions and order results, and this class
 * keeps the shared state they need: piaowuInfo, totalPrice, freightPrice and the presenter's
 * params. onEvent calls the presenter, so the presenter created in initView must already be set
 * when the sticky event arrives on registration in onStart. The payable amount is recomputed in
 * several callbacks from totalPrice, freightPrice (express only) and the server's promotion
 * payPrice.
 */
package com.prilalio.piaowu;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import prilalio.common.activity.SwipeBackActivity;
import prilalio.common.adapter.BaseListAdapter;
import prilalio.common.adapter.ItemViewHolder;
import prilalio.common.app.BaseApplication;
import prilalio.common.location.MarkMapActivity;
import prilalio.common.model.Address;
import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.model.order.OrderResult;
import prilalio.common.model.order.Promotions;
import prilalio.common.promotion.PayCouponActivity;
import prilalio.common.support.CouponTypes;
import prilalio.common.support.ImageLoaderUtils;
import prilalio.common.support.Router;
import prilalio.common.util.DeviceIdStore;
import prilalio.common.util.DisplayUtils;
import prilalio.common.util.FormatUtils;
import prilalio.common.util.MathUtils;
import prilalio.common.util.Preconditions;
import prilalio.common.util.StringUtils;
import prilalio.common.util.UiHelper;
import prilalio.common.util.Validator;
import prilalio.common.widget.NoScrollGridView;
import prilalio.common.widget.PlaceOrderLayout;
import prilalio.common.widget.ReceiveAddressLayout;
import com.rengwuxian.materialedittext.MaterialEditText;
import prilalio.common.widget.view.PromotionLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.prilalio.piaowu.model.PiaowuInfo;

import rx.Subscription;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The route path here is the one launch() builds with ARouter.
 */
@Route(path = "/piaowu/order")
public class PiaowuOrderActivity extends SwipeBackActivity implements View.OnClickListener, PlaceOrderContract.OrderView {

    /**
     * Receiver name and phone are entered only for self-pickup and e-ticket orders;
     * selectDispatchWay hides their containers for express delivery.
     */
    @BindView(R.id.receiver_name)
    MaterialEditText etReceiverName;
    @BindView(R.id.receiver_phone)
    MaterialEditText etReceiverPhone;
    @BindView(R.id.layout_receiver_name)
    View layout_receiver_name;
    @BindView(R.id.layout_receiver_phone)
    View layout_receiver_phone;
    @BindView(R.id.mPromotionLayout)
    PromotionLayout mPromotionLayout;
    @BindView(R.id.tv_freight)
    TextView tvFreight;
    @BindView(R.id.tv_coupon_reduce)
    TextView tvCouponReduce;
    @BindView(R.id.tv_promotion_reduce)
    TextView tvPromotionReduce;
    @BindView(R.id.placeOrderLayout)
    PlaceOrderLayout placeOrderLayout;
    @BindView(R.id.tv_receive_info_tip)
    TextView tvReceiveInfoTip;
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    /**
     * Created lazily by clickShowPlaceMap and destroyed and nulled in onStop, so the next map
     * click builds a fresh instance and sets its listener again.
     */
    private GeoCoder geoCoder;
    /**
     * Assigned only through setPresenter; initView does not keep the presenter it constructs.
     */
    private PlaceOrderContract.OrderPresenter presenter;
    private PiaowuInfo piaowuInfo;
    /**
     * Worked example: dealPrice 280 and quantity 3 give 840.0, excluding freight and any
     * discounts.
     */
    private float totalPrice; //票价数量确定后，整单价格
    /**
     * Stays 0 until showDeliveryFee gets a code-0 result; it is added to the payable amount only
     * while dispatchWay is 1 (express).
     */
    private float freightPrice;
    /**
     * Null until the address ViewStub is inflated for express delivery; selectDispatchWay and
     * onLoginEvent check for null before using it.
     */
    private ReceiveAddressLayout mReceiveAddressLayout;
    /**
     * Cached after the first successful geocode so later clicks open the map without another
     * lookup.
     */
    private Intent placeMapIntent;

    @Override
    protected int getLayoutId() {
        return R.layout.act_piaowu_order;
    }

    @Override
    protected void initView() {
        setupToolbar(toolbar);
        mPromotionLayout.setOnClickListener(this);
        // The new presenter is not stored here; later calls rely on it reaching setPresenter.
        new PlaceOrderPresenter(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering delivers any pending sticky PiaowuInfo, which runs onEvent and builds the
        // screen.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        // Unregistering before super.onStop stops events reaching a stopped screen; the geocoder
        // is released here too.
        EventBus.getDefault().unregister(this);
        super.onStop();
        if (geoCoder != null) {
            geoCoder.destroy();
            geoCoder = null;
        }
    }

    @Override
    protected void onDestroy() {
        // The presenter is stopped before the base class tears down the activity.
        presenter.stop();
        super.onDestroy();
    }

    @Override
    public void setPresenter(PlaceOrderContract.OrderPresenter presenter) {
        this.presenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    public void bindSubscriptions(Subscription... s) {
        // Subscriptions from the presenter are passed to the base activity's addSubscriptions.
        addSubscriptions(s);
    }

    @Override
    public void showProgress() {
        showLoading();
    }

    @Override
    public void hideProgress() {
        hideLoading();
    }

    @Override
    public void onError(String message) {
        hideLoading();
        // The -2 duration matches Snackbar's indefinite constant; the retry action always
        // re-queries the delivery fee, whatever request failed.
        showSnackbar(toolbar, message, -2, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.queryDeliveryFee();
            }
        });
    }

    @Override
    public void showAddress(Address address) {
        mReceiveAddressLayout.setAddress(address);
        // Freight depends on the address, so each new address triggers a fee query.
        presenter.queryDeliveryFee();
    }

    @Override
    public void showAddressError() {
        mReceiveAddressLayout.showAddressError();
    }

    @Override
    public Address getAddress() {
        return mReceiveAddressLayout.getAddress();
    }

    @Override
    public void showDeliveryLoading() {
        showLoading();
        // The order button stays disabled until a code-0 fee arrives, or until selectDispatchWay
        // switches to a non-express way and re-enables it.
        placeOrderLayout.setEnabled(false);
    }

    @Override
    public void showDeliveryFee(Result<Object> result) {
        hideLoading();
        // Only code 0 with data enables ordering. Example: totalPrice 840 plus freight 12.5 gives
        // a payable 852.5, which replaces any need-pay set earlier by showPromotions.
        if (result.code == 0 && result.data != null) {
            float newFreight = StringUtils.toFloat(result.data);
            placeOrderLayout.setEnabled(true);
            freightPrice = newFreight;
            tvFreight.setText(FormatUtils.formatYuan(newFreight));
            float needPay = (float) MathUtils.round(totalPrice + freightPrice, 2);
            placeOrderLayout.setNeedPay(needPay);
        } else if (result.code == 2) {
            new AlertDialog.Builder(this).setMessage("当前地址不在服务范围内,请选择其他地址?"
            ).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Router.openAddressPage(PiaowuOrderActivity.this, mReceiveAddressLayout.getAddress());
                }
            }).setNegativeButton(R.string.cancel, null).show();
        } else {
            // Any other code just shows the server's message.
            UiHelper.showToast(result.message);
        }
    }

    @Override
    public void showPromotionLoading() {
        // Clears earlier discounts before a reload. The interim payable is total plus freight only
        // for express: total 840, freight 12.5 and dispatchWay 3 give 840.
        mPromotionLayout.reset();
        tvCouponReduce.setText("-￥0");
        tvPromotionReduce.setText("-￥0");
        placeOrderLayout.setNeedPay((float) MathUtils.round(totalPrice + (piaowuInfo.dispatchWay == 1 ? freightPrice : 0), 2));
        placeOrderLayout.setReduce(0.0F);
    }

    @Override
    public void showPromotionError(String message) {
        mPromotionLayout.showError(message);
    }

    @Override
    public void showPromotions(Promotions promotions) {
        // A null promotions object only reaches setPromotions; the labels and params keep their
        // reset values.
        mPromotionLayout.setPromotions(promotions);
        if (promotions != null) {
            // Case 1 reads the first coupon, case 2 the first activity, case 3 both. Each uses the
            // server's payPrice as the payable and records the chosen ids in the presenter's
            // params, which onClick also passes to the coupon picker.
            switch (CouponTypes.getCouponType(promotions.target)) {
                case 1:
                    Promotions.Value coupon = promotions.coupons.get(0);
                    tvCouponReduce.setText(FormatUtils.formatYuan(coupon.deductionPrice));
                    placeOrderLayout.setNeedPay(promotions.payPrice);
                    placeOrderLayout.setReduce(coupon.deductionPrice);
                    presenter.getParams().couponId = coupon.id;
                    break;
                case 2:
                    Promotions.Value activity = promotions.activities.get(0);
                    tvPromotionReduce.setText(FormatUtils.formatYuan(activity.deductionPrice));
                    placeOrderLayout.setNeedPay(promotions.payPrice);
                    placeOrderLayout.setReduce(activity.deductionPrice);
                    presenter.getParams().activityId = activity.id;
                    break;
                case 3:
                    Promotions.Value cou = promotions.coupons.get(0);
                    tvCouponReduce.setText(FormatUtils.formatYuan(cou.deductionPrice));
                    Promotions.Value acti = promotions.activities.get(0);
                    tvPromotionReduce.setText(FormatUtils.formatYuan(acti.deductionPrice));
                    placeOrderLayout.setNeedPay(promotions.payPrice);
                    // Combined reduce is rounded to cents: coupon 20 plus activity 15.5 gives
                    // 35.5.
                    placeOrderLayout.setReduce((float) MathUtils.round(cou.deductionPrice + acti.deductionPrice, 2));
                    presenter.getParams().couponId = cou.id;
                    presenter.getParams().activityId = acti.id;
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Ignores rapid repeat taps so a second picker or reload is not started.
        if (DisplayUtils.isFastDoubleClick()) {
            return;
        }
        if (v.getId() == R.id.layout_coupon) {
            // With no promotions loaded yet (for example after an error), the coupon row retries
            // loading instead of opening the picker.
            if (presenter.getPromotions() == null) {
                presenter.loadPromotions();
            } else {
                UiHelper.startCouponPayActivity(this, presenter.getParams());
            }
        } else if (v.getId() == R.id.layout_promotion) {
            // The promotion row clears the coupon choice to null before reloading.
            presenter.getParams().couponId = null;
            presenter.loadPromotions();
        }
    }


    @Override
    public int getQuantity() {
        return piaowuInfo.ticketId;
    }

    @Override
    public void showOrderLoading() {
        showLoading();
        placeOrderLayout.setEnabled(false);
    }

    @Override
    public void showOrderSuccess(OrderResult result) {
        // The channel is saved before the result is posted and the page closes.
        DeviceIdStore.saveChannel(piaowuInfo.channel);  //存入订单渠道
        hideLoading();
        // Posted sticky so a subscriber that registers after this call, such as one on the page
        // opened next, still receives it; onBackPressed then leaves this screen.
        EventBus.getDefault().postSticky(result);
        Router.openPayOrder();
        onBackPressed();
    }

    @Override
    public void showOrderError(int code, String message) {
        hideLoading();
        placeOrderLayout.setEnabled(true);
        // Code 10003 goes to showAlertAndFinish. Other codes show a snackbar (0 matches Snackbar's
        // long duration) whose action calls placeOrder again, re-running every input check.
        if (10003 == code) {
            UiHelper.showAlertAndFinish(this, message);
        } else {
            showSnackbar(placeOrderLayout, message, 0, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    placeOrder();
                }
            });
        }
    }

    @Override
    public void showError(String message) {
        hideLoading();
        UiHelper.showToast(message);
        placeOrderLayout.setEnabled(true);
        // After a toast the user is sent to login; onLoginEvent reloads the address once login
        // succeeds.
        Router.login();
    }

    @Override
    public PiaowuInfo getInfo() {
        return piaowuInfo;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, and data is read without a null check.
        if (Activity.RESULT_OK == resultCode) {
            if (requestCode == PayCouponActivity.REQUEST_CODE_COUPON) {
                String couponId = data.getStringExtra("coupon_id");
                if (TextUtils.isEmpty(couponId)) {
                    // An empty coupon choice is stored as "-1", unlike the null the promotion row
                    // sets, then promotions are reloaded with it.
                    presenter.getParams().couponId = "-1";
                } else {
                    presenter.getParams().couponId = couponId;
                }
                presenter.loadPromotions();
            } else if (requestCode == 4) {
                // Request code 4 carries a new address under "receive_address"; a null address is
                // ignored. Otherwise any pending snackbar is dismissed and showAddress re-queries
                // freight.
                Address address = data.getParcelableExtra("receive_address");
                if (address != null) {
                    dismissSnackbar();
                    showAddress(address);
                }
            }
        }
    }

    @OnClick
    void clickShowPlaceMap() {
        if (geoCoder == null) {
            geoCoder = GeoCoder.newInstance();
        }
        // A cached intent skips geocoding; a toast is shown only when both venue name and address
        // are empty.
        if (placeMapIntent == null) {
            if (TextUtils.isEmpty(piaowuInfo.eventVenuesName) && TextUtils.isEmpty(piaowuInfo.eventVenuesAddr)) {
                UiHelper.showToast("抱歉，暂无场馆地址");
            } else {
                // Loading is shown before the request and hidden in the callback on success or
                // failure.
                showLoading();
                geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
                    @Override
                    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
                        hideLoading();
                        // A null result or any error code leaves placeMapIntent null, so the next
                        // click geocodes again.
                        if (geoCodeResult == null || geoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
                            UiHelper.showToast("抱歉，暂无地图信息");
                        } else {
                            placeMapIntent = new Intent(PiaowuOrderActivity.this, MarkMapActivity.class);
                            placeMapIntent.putExtra("label", piaowuInfo.eventVenuesName);
                            placeMapIntent.putExtra("lat_lng", geoCodeResult.getLocation());
                            startActivity(placeMapIntent);
                        }
                    }

                    // Left empty because only forward geocoding is requested.
                    @Override
                    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
                    }
                });
                // The query joins name and address with no separator: name "A" and address "B"
                // give "AB", within cityName.
                geoCoder.geocode(new GeoCodeOption()
                        .city(piaowuInfo.cityName)
                        .address(String.format("%1$s%2$s", piaowuInfo.eventVenuesName, piaowuInfo.eventVenuesAddr)));
            }
        } else {
            startActivity(placeMapIntent);
        }
    }

    @OnClick()
    void placeOrder() {
        // Express orders need a saved address; the dialog opens the address page with no address
        // to start from.
        if (piaowuInfo.dispatchWay == 1) {
            if (mReceiveAddressLayout.getAddress() == null) {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.warm_tips)
                        .setMessage("请填写收货地址")
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Router.openAddressPage(PiaowuOrderActivity.this, null);
                            }
                        }).setNegativeButton(R.string.cancel, null)
                        .show();
                return;
            }
        } else {
            // Checks run in order: name, phone, phone format. The first failure focuses its field
            // and stops the order.
            if (etReceiverName.length() == 0) {
                UiHelper.showToast("请输入取票人姓名");
                etReceiverName.requestFocus();
                return;
            }
            if (etReceiverPhone.length() == 0) {
                UiHelper.showToast("请输入取票人手机号");
                etReceiverPhone.requestFocus();
                return;
            }
            if (!Validator.isPhoneNumber(etReceiverPhone.getText().toString())) {
                UiHelper.showToast("取票人手机号不正确");
                etReceiverPhone.requestFocus();
                return;
            }
            // Valid entries are written into piaowuInfo, the object getInfo exposes.
            piaowuInfo.receiverName = etReceiverName.getText().toString();
            piaowuInfo.receiverPhone = etReceiverPhone.getText().toString();
        }
        presenter.placeOrder();
    }


    /**
     * Maps a label to dispatchWay: "快递配送" is 1, "上门自取" is 2, anything else is 3 (e-ticket).
     */
    private void selectDispatchWay(String type) {
        if (TextUtils.equals(type, "快递配送")) {
            piaowuInfo.dispatchWay = 1;
            layout_receiver_name.setVisibility(View.GONE);
            layout_receiver_phone.setVisibility(View.GONE);
            // A ViewStub can be inflated only once, so the null check keeps later switches to
            // express from inflating it again.
            if (mReceiveAddressLayout == null) {
                ((ViewStub) findViewById(R.id.mViewStub)).inflate();
                mReceiveAddressLayout = (ReceiveAddressLayout) findViewById(R.id.mReceiveAddressLayout);
                // presenter.start() is the call the login handler uses to fetch the address.
                presenter.start();
            } else {
                mReceiveAddressLayout.setVisibility(View.VISIBLE);
                if (mReceiveAddressLayout.getAddress() == null) {
                    presenter.start();
                } else {
                    // A known freight is shown again without a query; a freight of 0 counts as
                    // unknown and is re-queried.
                    if (freightPrice > 0) {
                        tvFreight.setText(FormatUtils.formatYuan(freightPrice));
                    } else {
                        presenter.queryDeliveryFee();
                    }
                }
            }
            //快递配送的提示信息
            if (TextUtils.isEmpty(piaowuInfo.kdpsMessage)) {
                tvReceiveInfoTip.setVisibility(View.GONE);
            } else {
                tvReceiveInfoTip.setText("温馨提示：");
                tvReceiveInfoTip.append(piaowuInfo.kdpsMessage);
                tvReceiveInfoTip.setVisibility(View.VISIBLE);
            }
            // Express payable is total plus freight, rounded to cents.
            placeOrderLayout.setNeedPay((float) MathUtils.round(totalPrice + freightPrice, 2));
        } else {
            //取票人信息
            if (mReceiveAddressLayout != null) {
                // freightPrice is kept while hidden and is added back when express is chosen
                // again.
                mReceiveAddressLayout.setVisibility(View.GONE);
            }
            layout_receiver_name.setVisibility(View.VISIBLE);
            layout_receiver_phone.setVisibility(View.VISIBLE);
            // Clears the tip so the appends below, and repeated switches, start from empty text.
            tvReceiveInfoTip.setText("");
            // Prefilled only when the phone is empty: from the saved address if one exists,
            // otherwise from the current user's phone.
            if (etReceiverPhone.length() == 0) {
                //如果没收货地址
                Address receiverAddr = mReceiveAddressLayout == null ? null : mReceiveAddressLayout.getAddress();
                if (receiverAddr == null) {
                    etReceiverPhone.setText(BaseApplication.getCurrentUser().getPhone());
                } else {
                    etReceiverName.setText(receiverAddr.name);
                    etReceiverPhone.setText(receiverAddr.phone);
                }
            }
            if (TextUtils.equals("上门自取", type)) {
                piaowuInfo.dispatchWay = 2;
                tvReceiveInfoTip.setVisibility(View.VISIBLE);
                // The pickup tip lists address, opening hours and message on separate lines.
                tvReceiveInfoTip.append("取票地址：");
                tvReceiveInfoTip.append(piaowuInfo.smzqAddress);
                tvReceiveInfoTip.append("\n");
                tvReceiveInfoTip.append("营业时间：");
                tvReceiveInfoTip.append(piaowuInfo.smzqTime);
                tvReceiveInfoTip.append("\n");
                tvReceiveInfoTip.append("温馨提示：");
                tvReceiveInfoTip.append(piaowuInfo.smzqMessage);
            } else {
                piaowuInfo.dispatchWay = 3;
                tvReceiveInfoTip.setVisibility(View.VISIBLE);
                tvReceiveInfoTip.setText("出票成功后，会通过短信将电子票凭证发到上面手机号");
            }
            // Non-express orders pay no freight: the label shows 0, the payable is the ticket
            // total, and ordering is re-enabled.
            tvFreight.setText("￥0");
            placeOrderLayout.setNeedPay((float) MathUtils.round(totalPrice, 2));
            placeOrderLayout.setEnabled(true);
        }
    }

    /**
     * Opens this screen through the route path; piaowuInfo must be posted sticky beforehand for
     * onEvent to fill it.
     */
    public static void launch(Context context) {
        ARouter.getInstance().build("/piaowu/order").navigation(context);
    }

    @Subscribe(sticky = true)
    public void onEvent(PiaowuInfo event) {
        piaowuInfo = event;

        // Removing the sticky event stops a later onStart from replaying this setup, which would
        // append duplicate text to the labels.
        EventBus.getDefault().removeStickyEvent(piaowuInfo);

        ImageLoaderUtils.loadEmptyImage(this, piaowuInfo.eventImgUrlv, (ImageView) findViewById(R.id.iv_ticket_pic));
        ((TextView) findViewById(R.id.tv_ticket_name)).setText(piaowuInfo.activityName);
        TextView tvFacePrice = (TextView) findViewById(R.id.tv_ticket_face_price);
        // The face price is appended to the label's text only for the "xishiqu" channel; other
        // channels hide the label but keep its space.
        if (TextUtils.equals(event.channel, "xishiqu")) {
            tvFacePrice.append(FormatUtils.formatYuan(piaowuInfo.facePrice));
        } else {
            tvFacePrice.setVisibility(View.INVISIBLE);
        }
        // The sale price inside this text is coloured red by highlightTextColor.
        String ticketPrice = "售价：" + FormatUtils.formatYuan(piaowuInfo.dealPrice) + "     数量：" + piaowuInfo.quantity + "张";
        DisplayUtils.highlightTextColor((TextView) findViewById(R.id.tv_ticket_price_label), ticketPrice,
                FormatUtils.formatYuan(piaowuInfo.dealPrice), ContextCompat.getColor(this, R.color.a1_red));
        ((TextView) findViewById(R.id.tv_ticket_performance)).append(piaowuInfo.showTime);
        ((TextView) findViewById(R.id.tv_show_place)).setText(piaowuInfo.eventVenuesName);
        String supplier;
        TextView tvSupplier = (TextView) findViewById(R.id.tv_supplier);
        if (TextUtils.equals(event.channel, "xishiqu")) {
            tvSupplier.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_pinpai_xishiqu, 0, 0, 0);
            supplier = "西十区";
            // For "xishiqu", receivingStyle 0 forces express and inflates the address stub
            // directly; other styles show the name and phone fields with ordering enabled.
            if (event.receivingStyle == 0) {//只做快递
                piaowuInfo.dispatchWay = 1;
                ((ViewStub) findViewById(R.id.mViewStub)).inflate();
                mReceiveAddressLayout = (ReceiveAddressLayout) findViewById(R.id.mReceiveAddressLayout);
                presenter.start();
            } else {
                layout_receiver_name.setVisibility(View.VISIBLE);
                layout_receiver_phone.setVisibility(View.VISIBLE);
                placeOrderLayout.setEnabled(true);
            }
        } else {
            tvSupplier.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_pinpai_yongle, 0, 0, 0);
            supplier = "永乐";
            // Other channels offer a way for each flag set to 1: express, pickup, e-ticket.
            final ArrayList<String> deliveryWays = new ArrayList<>(3);
            if (piaowuInfo.kdpsDispatchWay == 1) {
                deliveryWays.add("快递配送");
            }
            if (piaowuInfo.receivingStyle == 1) {
                deliveryWays.add("上门自取");
            }
            if (piaowuInfo.ticketsType == 1) {
                deliveryWays.add("电子票");
            }

            // With several ways, a grid lets the user switch; clicking the first item applies the
            // default way and setItemChecked marks it.
            if (deliveryWays.size() > 1) {
                NoScrollGridView gridView = (NoScrollGridView) findViewById(R.id.mNoScrollGridView);
                gridView.setVisibility(View.VISIBLE);
                gridView.setAdapter(new BaseListAdapter<String>(this, R.layout.item_deliver_type, deliveryWays) {
                    @Override
                    protected void bindView(ItemViewHolder holder, String item, int position) {
                        holder.getTextView(android.R.id.text1).setText(item);
                    }
                });
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        selectDispatchWay(deliveryWays.get(position));
                    }
                });
                gridView.performItemClick(gridView.getChildAt(0), 0, 0L);
                gridView.setItemChecked(0, true);
            } else {
                // With no flag set, express is used as the fallback; a single way is applied with
                // no grid.
                if (deliveryWays.isEmpty()) {
                    deliveryWays.add("快递配送");
                }
                selectDispatchWay(deliveryWays.get(0));
            }
        }
        tvSupplier.setText(String.format("%1$s  为您服务", supplier));
        // Computed after delivery setup, so the payable set by selectDispatchWay here is replaced
        // by setNeedPay(totalPrice) below. Example: 99.9 × 3 gives 299.7.
        totalPrice = (float) MathUtils.round(MathUtils.multiply(piaowuInfo.dealPrice, piaowuInfo.quantity), 2);

        ((TextView) findViewById(R.id.tv_total_price)).setText(FormatUtils.formatYuan(totalPrice));
        placeOrderLayout.setNeedPay(totalPrice);

        // Channel, count and amount are filled in before loadPromotions so the promotion query
        // uses this order's figures.
        presenter.getParams().channel = piaowuInfo.channel;
        presenter.getParams().count = piaowuInfo.quantity;
        presenter.getParams().amount = totalPrice;
        presenter.loadPromotions();
    }

    /**
     * Plain string events arrive here; only "login_success" matters.
     */
    @Subscribe
    public void onLoginEvent(String event) {
        // 登录之后获取一次收货地址
        if ("login_success".equals(event) && mReceiveAddressLayout != null
                && mReceiveAddressLayout.getAddress() == null) {
            // Runs only when the address layout exists and still has no address.
            presenter.start();
        }
    }

}
