package com.prilalio.coffee;

import android.text.TextUtils;

import prilalio.common.api.ApiClient;
import prilalio.common.app.BaseApplication;
import prilalio.common.model.Result;
import prilalio.common.model.order.OrderResult;
import prilalio.common.model.order.Promotions;
import prilalio.common.order.BaseOrderPresenter;
import prilalio.common.support.ErrorHelper;
import prilalio.common.util.Preconditions;
import prilalio.common.util.log.ErrorLogger;

import com.prilalio.coffee.api.CoffeeApi;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import e.c.b_2;
import e.c.f;
import e.f_2;
import e.k;

/**
 * Presenter for the coffee order page. It stores the array from getValidDeliverTimes as menuList,
 * fetches the delivery fee for the chosen address and merchant, loads promotions and creates the
 * order.
 */
class CoffeeOrderPresenter extends BaseOrderPresenter implements CoffeeOrderContract.Presenter {

    private final CoffeeOrderContract.View view;
    private JsonArray menuList;
    private float deliverFee;
    private float deliverDistance;
    private CoffeeApi api;

    /**
     * The view receives this presenter at once. promotionParams is filled here with the user id
     * and a fixed order type and channel, which loadPromotions and placeOrder read later.
     */
    CoffeeOrderPresenter(CoffeeOrderContract.View v) {
        view = Preconditions.checkNotNull(v);
        view.onSuccess(this);

        api = ApiClient.of().createService(CoffeeApi.class);
        // BaseApplication.getUser() must not be null here. The same id is sent as customerUserId
        // in placeOrder.
        promotionParams.userId = BaseApplication.getUser().getId();
        promotionParams.orderType = "coffee";
        promotionParams.channel = "linqu";
    }

    @Override public void start() {
        view.showProgress();
        view.addSubscription(api.getValidDeliverTimes()
                .b(e.a.b.a_2.KB())
                .a(new f_2<Result<JsonArray>>() {
                    @Override public void aK(Result<JsonArray> result) {
                        // Only a zero code with a non-empty array replaces menuList. Otherwise
                        // menuList keeps its previous value, which is null on the first load, and
                        // the server message is shown.
                        if (result.code == 0 && result.data != null && result.data.size() > 0) {
                            menuList = result.data;
                            view.showCartItems(menuList);
                        } else {
                            view.onError(result.message);
                        }
                    }

                    @Override public void nw() {
                        view.hideProgress();
                    }

                    // Failures hide the progress as well, show a readable message, then log the
                    // throwable.
                    @Override public void f(Throwable e) {
                        view.hideProgress();
                        view.onError(ErrorHelper.getErrorMessage(e));
                        ErrorLogger.log(e, e.getMessage());
                    }
                })
        );
    }

    /**
     * Both values are reset before the request, so a failed or partial reply leaves 0 instead of
     * the fee for the previous address. placeOrder sends whatever these fields hold.
     */
    @Override public void submitOrder() {
        deliverFee = 0f;
        deliverDistance = 0f;
        view.showDeliverFeeLoading();
        android.support.v4.e.a_2<String, Object> params = new android.support.v4.e.a_2<>(9);
        params.put("coordtype", 3);
        params.put("rcvrAddr", CoffeeActivity.selectedAddress.address);
        params.put("rcvrLat", CoffeeActivity.selectedAddress.latitude);
        params.put("rcvrLng", CoffeeActivity.selectedAddress.longitude);
        params.put("time", view.getRemark());
        // This requires a non-null CoffeeActivity.selectedAddress and a non-empty
        // CoffeeActivity.cartItems. The merchant comes from the first cart item, since the menu
        // presenter empties the cart whenever the merchant changes.
        JsonObject merchant = CoffeeActivity.cartItems.get(0).merchant;
        params.put("merchId", merchant.get("id"));
        params.put("merchAddr", merchant.get("address"));
        params.put("merchLat", merchant.get("lat"));
        params.put("merchLng", merchant.get("lng"));

        view.addSubscription(api.getDeliverFee(params)
                .b(e.a.b.a_2.KB())
                .a(new b_2<Result<JsonObject>>() {
                    @Override public void call(Result<JsonObject> result) {
                        if (result.code == 0 && result.data != null) {
                            // A missing or JSON-null field keeps the reset value 0. For example, a
                            // reply with only deliverFee 6.5 gives updatePrice(6.5, 0).
                            if (result.data.has("deliverFee") && !result.data.get("deliverFee").isJsonNull()) {
                                deliverFee = result.data.get("deliverFee").getAsFloat();
                            }
                            if (result.data.has("deliverDistance") && !result.data.get("deliverDistance").isJsonNull()) {
                                deliverDistance = result.data.get("deliverDistance").getAsFloat();
                            }
                            view.updatePrice(deliverFee, deliverDistance);
                        } else {
                            view.showStatus(result.code, result.message);
                        }
                    }
                }, new b_2<Throwable>() {
                    @Override public void call(Throwable throwable) {
                        view.showStatus(-1, ErrorHelper.getErrorMessage(throwable));
                        ErrorLogger.log(throwable, throwable.getMessage());
                    }
                }));
    }

    @Override public JsonArray getSelectedItems() {
        return menuList;
    }

    @Override public float getTotalPrice() {
        return deliverFee;
    }

    @Override public Promotions.Params getParams() {
        return promotionParams;
    }

    @Override public void loadPromotions() {
        view.showPayPage();
        view.addSubscription(getPromotionsObservable()
                .b(e.a.b.a_2.KB())
                .a(new b_2<Promotions>() {
                       @Override public void call(Promotions promotions) {
                           view.showPromotions(promotions);
                       }
                   },
                        new b_2<Throwable>() {
                            @Override public void call(Throwable throwable) {
                                // A NullPointerException goes to showError. Any other failure
                                // clears the chosen coupon and activity, so placeOrder sends no
                                // stale promotion.
                                if (throwable instanceof NullPointerException) {
                                    view.showError(throwable.getMessage());
                                } else {
                                    view.showRemark("获取优惠失败,请重试");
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
        view.goToPay();
        android.support.v4.e.a_2<String, Object> params = new android.support.v4.e.a_2<>(14);
        params.put("customerUserId", promotionParams.userId);
        params.put("userPhone", BaseApplication.getUser().getPhone());
        params.put("type", 3);
        params.put("coordtype", 3);
        params.put("deliverDistance", deliverDistance);
        params.put("deliverFee", deliverFee);
        params.put("deliverTime", view.getRemark());
        params.put("contactId", CoffeeActivity.selectedAddress.id);
        params.put("merchant", CoffeeActivity.cartItems.get(0).merchant);
        params.put("orderItem", CoffeeActivity.cartItems);
        params.put("tipFee", view.getDiscount());
        // The value from getAddressId is sent as the order comment, and only when it is non-empty.
        String addressId = view.getAddressId();
        if (!TextUtils.isEmpty(addressId)) {
            params.put("comment", addressId);
        }
        if (promotionParams.activityId != null) {
            params.put("activityId", promotionParams.activityId);
        }
        // A couponId of "-1" is treated as no coupon and is left out of the request.
        if (promotionParams.couponId != null && !TextUtils.equals(promotionParams.couponId, "-1")) {
            params.put("couponId", promotionParams.couponId);
        }

        view.addSubscription(api.createOrder(params)
                .b(new f<Result<OrderResult>, e.e_2<Result<OrderResult>>>() {
                    // 401 means the token has expired
                    @Override public e.e_2<Result<OrderResult>> call(Result<OrderResult> result) {
                        // A 401 reply becomes an IllegalArgumentException error instead of a
                        // result. This routes it through ErrorHelper.handleErrorRetry.
                        return 401 == result.code ? e.e_2.t(new IllegalArgumentException("Token expired!")) : e.e_2.bu(result);
                    }
                }).d(new f<e.e_2<? extends Throwable>, e.e_2<?>>() {
                    @Override public e.e_2<?> call(e.e_2<? extends Throwable> errors) {
                        return ErrorHelper.handleErrorRetry(errors);
                    }
                }).b(e.a.b.a_2.KB())
                .b(new k<Result<OrderResult>>() {
                    @Override public void aK(Result<OrderResult> result) {
                        view.hideProgress();
                        // A non-zero code or null data shows the server message through
                        // showAddressId.
                        if (result.code == 0 && result.data != null) {
                            view.showOrderResult(result.data);
                        } else {
                            view.showAddressId(result.message);
                        }
                    }

                    @Override public void nw() {
                        view.hideProgress();
                    }

                    @Override public void f(Throwable throwable) {
                        // Same split as in loadPromotions: a NullPointerException goes to
                        // showError, and everything else becomes a readable message.
                        if (throwable instanceof NullPointerException) {
                            view.showError(throwable.getMessage());
                        } else {
                            view.showAddressId(ErrorHelper.getErrorMessage(throwable));
                        }
                        ErrorLogger.log(throwable, throwable.getMessage());
                    }
                }));
    }
}
