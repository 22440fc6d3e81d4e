/*
 * Loads promotions and places a utility bill order for the order screen. loadPromotions passes the
 * fetchPromotions results to the view and clears the chosen coupon and activity when that fails.
 * placeOrder asks the view to prepare and hand over its order model, writes the chosen activity
 * and coupon into it, and sends it through LifePayApi.createOrder. Both deliver results on the
 * main thread and register their subscriptions with the view.
 */
package com.prilalio.lifepay.mvp;

import android.text.TextUtils;

import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.model.order.OrderResult;
import prilalio.common.model.order.Promotions;
import prilalio.common.order.BaseOrderPresenter;
import prilalio.common.support.ErrorHelper;
import prilalio.common.util.Preconditions;
import prilalio.common.util.log.ErrorLogger;

import com.prilalio.lifepay.api.LifePayApi;
import com.prilalio.lifepay.model.LifePayOrderModel;
import prilalio.common.api.ApiClient;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class PlaceOrderPresenter extends BaseOrderPresenter implements OrderContract.OrderPresenter {
    private final OrderContract.OrderView view;
    private LifePayApi api;

    public PlaceOrderPresenter(OrderContract.OrderView view) {
        this.view = Preconditions.checkNotNull(view, "View must not be null");
        this.view.onSuccess(this);
        api = ApiClient.of().createService(LifePayApi.class);
    }

    /**
     * Does nothing, so promotions load only when loadPromotions is called.
     */
    @Override
    public void start() {

    }

    @Override
    public void loadPromotions() {
        view.showPromotionLoading();
        view.addSubscription(fetchPromotions()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        handlePromotions((Promotions) o);
                    }

                    private void handlePromotions(Promotions data) {
                        view.showPromotions(data);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        view.showPromotionError("获取优惠失败,请重试");
                        // Clearing both ids keeps a later placeOrder from sending a discount whose
                        // promotions failed to load.
                        promotionParams.couponId = null;
                        promotionParams.activityId = null;
                        ErrorLogger.log(throwable, throwable.getMessage());
                    }
                }));
    }

    @Override
    public Promotions.Params getParams() {
        return promotionParams;
    }

    @Override
    public Promotions getPromotions() {
        return promotions;
    }


    @Override
    public void placeOrder() {
        // prepareOrder comes first so the model read next already holds the view's input.
        view.prepareOrder();
        LifePayOrderModel model = view.getOrderModel();


        model.activityId = promotionParams.activityId;
        // A null or "-1" coupon id is sent as null, and any other id is sent unchanged. For
        // example, "-1" gives null and "25" gives "25".
        if (promotionParams.couponId == null || TextUtils.equals(promotionParams.couponId, "-1")) {
            model.couponId = null;
        } else {
            model.couponId = promotionParams.couponId;
        }

        view.addSubscription(api.createOrder(model)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        handleOrderResult((Result<OrderResult>) o);
                    }

                    public void handleOrderResult(Result<OrderResult> result) {
                        view.hideProgress();
                        // Success needs both code 0 and non-null data; otherwise the server's
                        // message goes to showOrderError.
                        if (result.code == 0 && result.data != null) {
                            view.showOrderResult(result.data);
                        } else {
                            view.showOrderError(result.message);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        view.hideProgress();
                        view.showOrderError(ErrorHelper.getErrorMessage(throwable));
                        ErrorLogger.log(throwable, throwable.getMessage());
                    }
                }));
    }
}
