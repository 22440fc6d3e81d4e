package com.prilalio.ticket.train;

import android.text.TextUtils;

import prilalio.common.api.ApiClient;
import prilalio.common.app.BaseApplication;
import prilalio.common.model.Result;
import prilalio.common.model.order.OrderResult;
import prilalio.common.model.order.Promotions;
import prilalio.common.order.BaseOrderPresenter;
import prilalio.common.support.ErrorHelper;
import prilalio.common.util.Preconditions;
import prilalio.common.util.support.ErrorLogger;

import com.prilalio.ticket.train.api.TrainApi;
import com.prilalio.ticket.train.model.TrainOrder;
import com.google.gson.JsonArray;

import e.c.b_2;
import e.c.f;
import e.e_2;
import e.f_2;
import e.l;

class TrainOrderPresenter extends BaseOrderPresenter implements TrainOrderContract.TrainOrderPresenter {

    private TrainOrderContract.TrainOrderView view;
    private TrainApi api;

    /**
     * The view must be non-null and is handed this presenter right away.
     */
    TrainOrderPresenter(TrainOrderContract.TrainOrderView view) {
        this.view = Preconditions.checkNotNullWithMessage(view, "TrainOrderView can not be null");
        this.view.onSuccess(this);

        this.api = ApiClient.of().createService(TrainApi.class);

        // 优惠相关数据
        this.promotionParams.orderType = "huoche";
        // Promotion requests always use these fixed order type and channel values. The user id is
        // read only once, here.
        this.promotionParams.channel = "tieyou";
        this.promotionParams.userId = BaseApplication.getUser().getId();
    }

    @Override
    public void start() {
        l s = api.getInsurance()
                .b(e.a.b.a_2.KB())
                .a(new b_2<Result<JsonArray>>() {
                    @Override
                    public void call(Result<JsonArray> result) {
                        // Items are shown only for code 0 with a non-empty array. Any other result
                        // leaves the view unchanged.
                        if (result.code == 0 && result.data != null) {
                            if (result.data.size() > 0) {
                                view.showItems(result.data);
                            }
                        }
                    }
                }, new b_2<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        ErrorLogger.log(throwable, throwable.getMessage());
                    }
                });
        view.addSubscription(s);
    }

    @Override
    public void loadPromotions() {
        view.showProgress();
        l s = fetchPromotions()
                .b(e.a.b.a_2.KB())
                .a(new b_2<Promotions>() {
                    @Override
                    public void call(Promotions promotions) {
                        handlePromotions(promotions);
                    }

                    private void handlePromotions(Promotions promotions) {
                        view.showPromotions(promotions);
                    }
                }, new b_2<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A NullPointerException's message is shown as is. Any other failure also
                        // resets couponId and activityId, so they are not sent again.
                        if (throwable instanceof NullPointerException) {
                            view.showMessage(throwable.getMessage());
                        } else {
                            view.onError("获取优惠失败,请重试");
                            promotionParams.couponId = null;
                            promotionParams.activityId = null;
                        }
                        ErrorLogger.log(throwable, throwable.getMessage());
                    }
                });
        view.addSubscription(s);
    }

    @Override
    public Promotions.Params getPromotionParams() {
        return promotionParams;
    }

    @Override
    public Promotions getPromotions() {
        return promotions;
    }

    @Override
    public void placeOrder() {
        // Errors from an earlier attempt are cleared before the new order is built.
        view.clearErrors();

        final TrainOrder order = view.getOrder();
        // A couponId of "-1" is treated the same as none, and the order gets null.
        if (promotionParams.couponId != null && !TextUtils.equals(promotionParams.couponId, "-1")) {
            order.couponId = promotionParams.couponId;
        } else {
            order.couponId = null;
        }
        // activityId is copied unchanged, null included.
        order.activityId = promotionParams.activityId;
        l s = api.createOrder(order)
                .b(new f<Result<OrderResult>, e_2<Result<OrderResult>>>() {
                    @Override
                    public e_2<Result<OrderResult>> call(Result<OrderResult> result) {
                        return checkToken(result);
                    }

                    private e_2<Result<OrderResult>> checkToken(Result<OrderResult> result) {
                        // Code 401 is the only code diverted here, into an
                        // IllegalArgumentException seen by ErrorHelper.handleErrorRetry. Every
                        // other code, failures included, is left for handleOrderResult.
                        if (401 == result.code) {
                            return e_2.t(new IllegalArgumentException("Token expired!"));
                        }
                        return e_2.bu(result);
                    }
                })
                .d(new f<e_2<? extends Throwable>, e_2<?>>() {
                    @Override
                    public e_2<?> call(e_2<? extends Throwable> errors) {
                        return ErrorHelper.handleErrorRetry(errors);
                    }
                })
                .b(e.a.b.a_2.KB())
                .a(new f_2<Result<OrderResult>>() {
                    @Override
                    public void nw() {
                        view.hideProgress();
                    }

                    @Override
                    public void f(Throwable e) {
                        // As in loadPromotions, a NullPointerException's message goes to
                        // showMessage. Other errors are reported with code -1.
                        if (e instanceof NullPointerException) {
                            view.showMessage(e.getMessage());
                        } else {
                            view.showOrderError(-1, ErrorHelper.getErrorMessage(e));
                        }
                        ErrorLogger.log(e, e.getMessage());
                    }

                    @Override
                    public void aK(Result<OrderResult> result) {
                        handleOrderResult(result);
                    }

                    private void handleOrderResult(Result<OrderResult> result) {
                        // Code 0 without data counts as a failure and is reported with the
                        // server's code and message.
                        if (result.code == 0 && result.data != null) {
                            view.showOrderResult(result.data);
                        } else {
                            view.showOrderError(result.code, result.message);
                        }
                    }
                });

        view.addSubscription(s);
    }
}
