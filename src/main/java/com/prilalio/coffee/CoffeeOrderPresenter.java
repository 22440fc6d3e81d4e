/*
 * Drives the coffee order confirmation screen: delivery times, a delivery fee quote, promotions
 * and the final order. start loads the valid delivery times; queryDeliverFee quotes a fee for
 * CoffeeActivity.selectedAddress and the merchant of the first cart item; loadPromotions uses the
 * inherited promotion request; placeOrder sends everything. Fee and distance kept from the last
 * quote and the inherited promotionParams are the state shared by these steps, so the fee should
 * be quoted before placing the order or zeros are sent. queryDeliverFee and placeOrder both need a
 * selected address and a non-empty cart.
 */
package com.prilalio.coffee;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import prilalio.common.api.ApiClient;
import prilalio.common.app.BaseApplication;
import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.model.order.OrderResult;
import prilalio.common.model.order.Promotions;
import prilalio.common.order.BaseOrderPresenter;
import prilalio.common.support.ErrorHelper;
import prilalio.common.util.Preconditions;
import prilalio.common.util.log.ErrorLogger;

import com.prilalio.coffee.api.CoffeeApi;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

class CoffeeOrderPresenter extends BaseOrderPresenter implements CoffeeOrderContract.Presenter {

    private final CoffeeOrderContract.View view;
    /**
     * Delivery time slots from the last successful start; null before that or if the first load
     * fails.
     */
    private JsonArray menuList;
    /**
     * Both values hold 0 until a quote succeeds and are reset to 0 at the start of every quote.
     */
    private float deliverFee;
    private float deliverDistance;
    private CoffeeApi api;

    CoffeeOrderPresenter(CoffeeOrderContract.View v) {
        view = Preconditions.checkNotNull(v);
        view.setPresenter(this);

        api = ApiClient.of().createService(CoffeeApi.class);
        // BaseApplication.getCurrentUser() must not be null here. The same id is sent as customerUserId
        // in placeOrder.
        promotionParams.userId = BaseApplication.getCurrentUser().getId();
        promotionParams.orderType = "coffee";
        promotionParams.channel = "linqu";
    }

    /**
     * A response with code 0 but an empty array is reported as an error with the server message,
     * and menuList keeps its previous value.
     */
    @Override public void start() {
        view.showProgress();
        view.addSubscription(api.getValidDeliverTimes()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<JsonArray>>() {
                    @Override public void onNext(Result<JsonArray> result) {
                        if (result.code == 0 && result.data != null && result.data.size() > 0) {
                            menuList = result.data;
                            view.showDeliverTime(menuList);
                        } else {
                            view.onError(result.message);
                        }
                    }

                    @Override public void onCompleted() {
                        view.hideProgress();
                    }

                    @Override public void onError(Throwable e) {
                        view.hideProgress();
                        view.onError(ErrorHelper.getErrorMessage(e));
                        ErrorLogger.log(e, e.getMessage());
                    }
                })
        );
    }

    /**
     * Resetting fee and distance before the request means a failed quote leaves zeros, not the
     * figures of an earlier address or time.
     */
    @Override public void queryDeliverFee() {
        deliverFee = 0f;
        deliverDistance = 0f;
        view.resetOrderView();
        // Capacity 9 matches the nine entries put below.
        ArrayMap<String, Object> params = new ArrayMap<>(9);
        params.put("coordtype", 3);
        params.put("rcvrAddr", CoffeeActivity.selectedAddress.address);
        params.put("rcvrLat", CoffeeActivity.selectedAddress.latitude);
        params.put("rcvrLng", CoffeeActivity.selectedAddress.longitude);
        params.put("time", view.getDeliverDate());
        // The merchant comes from the first cart entry, so an empty cart throws here; a key
        // missing from that JSON yields a null value in the map.
        JsonObject merchant = CoffeeActivity.cartItems.get(0).merchant;
        params.put("merchId", merchant.get("id"));
        params.put("merchAddr", merchant.get("address"));
        params.put("merchLat", merchant.get("lat"));
        params.put("merchLng", merchant.get("lng"));

        view.addSubscription(api.getDeliverFee(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Result<JsonObject>>() {
                    @Override public void call(Result<JsonObject> result) {
                        if (result.code == 0 && result.data != null) {
                            // Each figure is taken only when present and not JSON null; otherwise
                            // it stays at the 0 set above, and the view still gets both values.
                            if (result.data.has("deliverFee") && !result.data.get("deliverFee").isJsonNull()) {
                                deliverFee = result.data.get("deliverFee").getAsFloat();
                            }
                            if (result.data.has("deliverDistance") && !result.data.get("deliverDistance").isJsonNull()) {
                                deliverDistance = result.data.get("deliverDistance").getAsFloat();
                            }
                            view.showDeliverFee(deliverFee, deliverDistance);
                        } else {
                            // Server-side refusals show the response code; transport errors below
                            // show -1 instead.
                            view.showErrorDialog(result.code, result.message);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override public void call(Throwable throwable) {
                        view.showErrorDialog(-1, ErrorHelper.getErrorMessage(throwable));
                        ErrorLogger.log(throwable, throwable.getMessage());
                    }
                }));
    }

    @Override public JsonArray getDeliverTimes() {
        return menuList;
    }

    @Override public float getDeliverFee() {
        return deliverFee;
    }

    @Override public Promotions.Params getParams() {
        return promotionParams;
    }

    /**
     * The promotion panel is reset first so an old result is not shown while the new request runs.
     */
    @Override public void loadPromotions() {
        view.resetPromotion();
        view.addSubscription(getPromotionsObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Promotions>() {
                       @Override public void call(Promotions promotions) {
                           view.showPromotions(promotions);
                       }
                   },
                        new Action1<Throwable>() {
                            @Override public void call(Throwable throwable) {
                                // A NullPointerException is treated as a missing login; any other
                                // failure also clears the chosen coupon and activity so placeOrder
                                // does not send them.
                                if (throwable instanceof NullPointerException) {
                                    view.onNotLoggedIn(throwable.getMessage());
                                } else {
                                    view.showPromotionError("获取优惠失败,请重试");
                                    promotionParams.couponId = null; //优惠券没选择
                                    promotionParams.activityId = null;
                                }
                                ErrorLogger.log(throwable, throwable.getMessage());
                            }
                        }));
    }

    @Override public Promotions getPromotions() {
        return promotions;
    }

    @Override public void placeOrder() {
        view.onPlacingOrder();
        // Capacity 14 covers the eleven fixed entries plus comment, activityId and couponId when
        // all three are present.
        ArrayMap<String, Object> params = new ArrayMap<>(14);
        params.put("customerUserId", promotionParams.userId);
        params.put("userPhone", BaseApplication.getCurrentUser().getPhone());
        params.put("type", 3);
        params.put("coordtype", 3);
        // Distance and fee are the figures from the last queryDeliverFee, or 0 if none succeeded.
        params.put("deliverDistance", deliverDistance);
        params.put("deliverFee", deliverFee);
        params.put("deliverTime", view.getDeliverDate());
        params.put("contactId", CoffeeActivity.selectedAddress.id);
        // As in queryDeliverFee, the merchant comes from the first cart entry, and the whole cart
        // list is sent as the order items.
        params.put("merchant", CoffeeActivity.cartItems.get(0).merchant);
        params.put("orderItem", CoffeeActivity.cartItems);
        params.put("tipFee", view.getTipsFee());
        // The remark is sent as the order comment, and only when it is non-empty.
        String remark = view.getRemark();
        if (!TextUtils.isEmpty(remark)) {
            params.put("comment", remark);
        }
        if (promotionParams.activityId != null) {
            params.put("activityId", promotionParams.activityId);
        }
        // A coupon id of "-1" is never sent, same as no coupon.
        if (promotionParams.couponId != null && !TextUtils.equals(promotionParams.couponId, "-1")) {
            params.put("couponId", promotionParams.couponId);
        }

        view.addSubscription(api.createOrder(params)
                .flatMap(new Func1<Result<OrderResult>, Observable<Result<OrderResult>>>() {
                    // 401 means the token has expired
                    @Override public Observable<Result<OrderResult>> call(Result<OrderResult> result) {
                        // Turning this code into an error hands the attempt to retryWhen, so
                        // ErrorHelper.handleErrorRetry decides whether the order request is
                        // resubscribed.
                        return 401 == result.code ? Observable.error(new IllegalArgumentException("Token expired!")) : Observable.just(result);
                    }
                }).retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                    @Override public Observable<?> call(Observable<? extends Throwable> errors) {
                        return ErrorHelper.handleErrorRetry(errors);
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Result<OrderResult>>() {
                    // Any result that reaches here, success or not, ends the progress display; a
                    // non-zero code shows the server message.
                    @Override public void onNext(Result<OrderResult> result) {
                        view.hideProgress();
                        if (result.code == 0 && result.data != null) {
                            view.onOrderSuccess(result.data);
                        } else {
                            view.showOrderError(result.message);
                        }
                    }

                    @Override public void onCompleted() {
                        view.hideProgress();
                    }

                    // As in loadPromotions, a NullPointerException is reported as a missing login.
                    @Override public void onError(Throwable throwable) {
                        if (throwable instanceof NullPointerException) {
                            view.onNotLoggedIn(throwable.getMessage());
                        } else {
                            view.showOrderError(ErrorHelper.getErrorMessage(throwable));
                        }
                        ErrorLogger.log(throwable, throwable.getMessage());
                    }
                }));
    }
}
