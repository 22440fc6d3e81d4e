/*
 * Drives the errand order screen. It loads delivery-time data, here called goods, and looks up a
 * default receiver contact. It also computes the delivery fee, loads promotions and submits the
 * order. API services from ApiClient return RxJava Observables whose results are handled on the
 * main thread. Most subscriptions are handed to view.addSubscription. The promotion request is the
 * exception: it is tracked in subscription and cancelled by stop. State is shared across calls:
 * goods, receiverAddress, deliverFee, deliverDistance and the inherited promotionParams. A
 * receiver address must be set before placeOrder, and the fee sent is whatever calculateDeliverFee
 * last stored.
 */
package com.prilalio.paotui;

import android.text.TextUtils;

import prilalio.common.api.ApiClient;
import prilalio.common.api.UserApi;
import prilalio.common.app.BaseApplication;
import prilalio.common.location.LocationHelper;
import prilalio.common.model.Address;
import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.model.order.OrderResult;
import prilalio.common.model.order.Promotions;
import prilalio.common.support.ErrorHelper;
import prilalio.common.order.BaseOrderPresenter;
import prilalio.common.util.Preconditions;
import prilalio.common.util.log.ErrorLogger;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.search.core.PoiInfo;
import com.prilalio.paotui.api.PaotuiApi;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;

class PaotuiOrderPresenter extends BaseOrderPresenter implements PaotuiOrderContract.Presenter {
  private PaotuiApi paotuiApi;
  private UserApi addressApi;
  /**
   * Null until a fetch succeeds. fetchGoods also yields null for failed or empty responses.
   */
  private JsonArray goods;
  private final PaotuiOrderContract.View2 view;
  /**
   * Holds only the promotions request; the other requests are owned by the view.
   */
  private Subscription subscription;
  private Address receiverAddress;
  /**
   * Reset to 0 at the start of each fee calculation, so it stays 0 until the server answers
   * successfully.
   */
  private float deliverFee;
  private float deliverDistance;

  PaotuiOrderPresenter(PaotuiOrderContract.View2 view) {
    // The presenter hands itself to the view immediately. promotionParams is filled with the
    // current user's id and a fixed order type and channel, which later feed both the promotion
    // query and the order.
    this.view = Preconditions.checkNotNull(view);
    this.view.onSuccess(this);
    addressApi = ApiClient.of().createService(UserApi.class);
    paotuiApi = ApiClient.of().createService(PaotuiApi.class);
    promotionParams.userId = BaseApplication.getCurrentUser().getId();
    promotionParams.orderType = "paotui";
    promotionParams.channel = "linqu";
  }

  @Override
  public void start() {
    view.showProgress();
    // Chains the goods fetch into a contact lookup. The goods are shown first; then, only if no
    // receiver address exists yet, the default contact near the last known location is requested
    // and shown.
    view.addSubscription(fetchGoods()
        .observeOn(AndroidSchedulers.mainThread())
        .doOnNext(new Action1<JsonArray>() {
          @Override
          public void call(JsonArray list) {
            goods = list;
            // A null list still flows on to the filter, so the contact lookup runs even when the
            // goods failed.
            if (goods == null) {
              view.onError("失败,请重试~");
            } else {
              view.showGoods(goods);
            }
          }
        })
        .filter(new Func1<JsonArray, Boolean>() {
          @Override
          public Boolean call(JsonArray list) {
            return receiverAddress == null;
          }
        })
        .flatMap(new Func1<JsonArray, Observable<Result<Address>>>() {
          @Override
          public Observable<Result<Address>> call(JsonArray list) {
            BDLocation location = LocationHelper.getInstance().getLastLocation();
            // Without a last location, both coordinates are sent as 0.
            return addressApi.getContact(promotionParams.userId, location == null ? 0 : location.getLongitude(),
                location != null ? location.getLatitude() : 0);
          }
        })
        .flatMap(new Func1<Result<Address>, Observable<Result<Address>>>() {
          @Override
          public Observable<Result<Address>> call(Result<Address> addressResult) {
            // 401 means the token expired
            if (401 == addressResult.code) {
              // Turning a 401 into an error hands it to the retryWhen below instead of to the
              // success handler.
              return Observable.error(new IllegalArgumentException("Token expired!"));
            }
            return Observable.just(addressResult);
          }
        })
        .retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
          @Override
          public Observable<?> call(Observable<? extends Throwable> observable) {
            return ErrorHelper.retry(observable);
          }
        })
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<Result<Address>>() {
          @Override
          public void call(Result<Address> addressResult) {
            view.hideProgress();
            // Only a code-0 result whose address has a non-empty id is taken. Otherwise
            // receiverAddress stays null and nothing is shown.
            if (addressResult.code == 0 && addressResult.data != null && !TextUtils.isEmpty(addressResult.data.id)) {
              receiverAddress = addressResult.data;
              view.showReceiverAddress(receiverAddress);
            }
          }
        }, new Action1<Throwable>() {
          @Override
          public void call(Throwable throwable) {
            ErrorLogger.log(throwable, throwable.getMessage());
            view.hideProgress();
            // NullPointerException messages are shown as plain messages. Other errors surface as a
            // screen error only if goods never loaded, so a failed contact lookup after the goods
            // have loaded is only logged.
            if (throwable instanceof NullPointerException) {
              view.showMessage(throwable.getMessage());
            } else {
              if (goods == null) {
                view.onError(ErrorHelper.getErrorMessage(throwable));
              }
            }
          }
        }, new Action0() {
          @Override
          public void call() {
            view.hideProgress();
          }
        })
    );
  }

  private Observable<JsonArray> fetchGoods() {
    return paotuiApi.queryValidDeliverTime("3")
        .map(new Func1<Result<JsonArray>, JsonArray>() {
          @Override
          public JsonArray call(Result<JsonArray> result) {
            JsonArray data = null;
            // A non-zero code, null data and an empty array all map to null. Callers therefore see
            // null rather than an error for these cases.
            if (result.code == 0 && result.data != null && result.data.size() > 0) {
              data = result.data;
            }
            return data;
          }
        });
  }

  @Override
  public void loadGoods() {
    view.showProgress();
    view.addSubscription(fetchGoods()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<JsonArray>() {
          @Override
          public void onNext(JsonArray result) {
            // On null the previously loaded goods are kept and only an error is shown.
            if (result == null) {
              view.onError("失败,请重试~");
            } else {
              goods = result;
              view.showGoods(result);
            }
          }

          @Override
          public void onCompleted() {
            view.hideProgress();
          }

          @Override
          public void onError(Throwable e) {
            view.hideProgress();
            view.onError(ErrorHelper.getErrorMessage(e));
            ErrorLogger.log(e, e.getMessage());
          }
        }));
  }

  @Override
  public JsonArray getGoods() {
    return goods;
  }

  @Override
  public Address getReceiverAddress() {
    return receiverAddress;
  }

  @Override
  public void setReceiverAddress(Address receiverAddress) {
    this.receiverAddress = receiverAddress;
  }

  @Override
  public float getDeliverFee() {
    return deliverFee;
  }

  @Override
  public void calculateDeliverFee() {
    // Does nothing until a receiver address is set.
    if (receiverAddress != null) {
      // Cleared first so a stale fee is not kept while loading or after a failure.
      deliverFee = 0f;
      deliverDistance = 0;
      view.showDeliverFeeLoading();

      // The capacity is 9, matching the six fixed entries plus three optional sender entries.
      android.support.v4.util.ArrayMap<String, Object> params = new android.support.v4.util.ArrayMap<>(9);
      params.put("type", 3);
      params.put("coordtype", 1);
      params.put("deliverTime", view.getDeliverTime());
      // Joined without a separator; for example, "X Road" and "Room 2" become "X RoadRoom 2".
      params.put("receiverAddress", receiverAddress.address + receiverAddress.detail);
      params.put("receiverLatitude", receiverAddress.latitude);
      params.put("receiverLongitude", receiverAddress.longitude);

      PoiInfo sender = view.getSenderPoi();
      if (sender != null) {
        params.put("senderAddress", sender.address);
        params.put("senderLatitude", sender.location.latitude);
        params.put("senderLongitude", sender.location.longitude);
      }
      view.addSubscription(paotuiApi.queryDeliverFee(params)
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new Action1<Result<JsonObject>>() {
            @Override
            public void call(Result<JsonObject> result) {
              // Success requires a deliverFee key. The fee is also copied into
              // promotionParams.amount, so later promotion queries are priced against it.
              if (result.code == 0 && result.data != null && result.data.has("deliverFee")) {
                deliverFee = result.data.get("deliverFee").getAsFloat();
                promotionParams.amount = deliverFee;
                deliverDistance = result.data.get("deliverDistance").getAsFloat();
                view.showDeliverFee(deliverFee, deliverDistance);
              } else {
                view.showDeliverFeeError(result.code, result.message);
              }
            }
          }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
              // -1 marks a request failure, as opposed to a code returned by the server.
              view.showDeliverFeeError(-1, ErrorHelper.getErrorMessage(throwable));
              ErrorLogger.log(throwable, throwable.getMessage());
            }
          }));
    }
  }

  @Override
  public void stop() {
    // Cancels only the promotion request; the other requests end through the view's subscriptions.
    if (subscription != null && !subscription.isUnsubscribed()) {
      subscription.unsubscribe();
    }
  }

  @Override
  public Promotions.Params getParams() {
    return promotionParams;
  }

  @Override
  public void loadPromotions() {
    // The previous request is cancelled so an older response cannot overwrite a newer one.
    if (subscription != null && !subscription.isUnsubscribed()) {
      subscription.unsubscribe();
    }
    view.showPromotionLoading();
    subscription = queryPromotions()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<Promotions>() {
          @Override
          public void call(Promotions promotionsResult) {
            view.showPromotions(promotionsResult);
          }
        }, new Action1<Throwable>() {
          @Override
          public void call(Throwable throwable) {
            if (throwable instanceof NullPointerException) {
              view.showMessage(throwable.getMessage());
            } else {
              view.showPromotionError("获取优惠失败,请重试");
              // The chosen coupon and activity are cleared on failure so placeOrder does not send
              // them.
              promotionParams.couponId = null;
              promotionParams.activityId = null;
            }
            ErrorLogger.log(throwable, throwable.getMessage());
          }
        });
  }

  @Override
  public Promotions getPromotions() {
    return promotions;
  }

  @Override
  public void placeOrder() {
    view.showPlaceOrderLoading();
    android.support.v4.util.ArrayMap<String, Object> params = new android.support.v4.util.ArrayMap<>();

    params.put("type", 3);
    params.put("coordtype", 3);

    params.put("tipFee", view.getTipFee());//小费
    params.put("deliverDistance", deliverDistance);//配送距离
    params.put("deliverFee", deliverFee);//配送费用

    params.put("receiverName", view.getReceiverName());//收货人姓名
    params.put("receiverPhone", view.getReceiverPhone());//收货人电话手机
    // Reads receiverAddress.id, so a receiver address must be set before this call.
    params.put("contactId", receiverAddress.id);//收货人联系人ID

    PoiInfo senderPoi = view.getSenderPoi();
    if (view.getSenderPoi() != null) {
      // Unlike the fee query, the sender address here appends the user's detail text to the POI
      // address.
      params.put("senderAddress", senderPoi.address + view.getSenderDetail());
      params.put("senderLatitude", senderPoi.location.latitude);
      params.put("senderLongitude", senderPoi.location.longitude);
    }

    params.put("deliverTime", view.getDeliverTime());//配送时间

    String detail = view.getComment();//订单备注
    if (!TextUtils.isEmpty(detail)) {
      params.put("comment", detail);
    }

    android.support.v4.util.ArrayMap<String, Object> orderItem = new android.support.v4.util.ArrayMap<>();//订单带送物品
    orderItem.put("productName", view.getProductName());
    Object photoUrl = view.getPhotoUrl();//物品详情图片
    if (photoUrl != null) {
      orderItem.put("photoUrl", photoUrl);
    }
    // Sent as a one-element array of item maps.
    params.put("orderItem", new Object[]{orderItem});

    params.put("customerUserId", promotionParams.userId);
    params.put("userPhone", BaseApplication.getCurrentUser().getPhone());

    if (promotionParams.activityId != null) {
      params.put("activityId", promotionParams.activityId);
    }
    // A couponId of "-1" counts as no coupon and is left out.
    if (promotionParams.couponId != null && !TextUtils.equals(promotionParams.couponId, "-1")) {
      params.put("couponId", promotionParams.couponId);
    }

    view.addSubscription(paotuiApi.createOrder(params)
        .flatMap(new Func1<Result<OrderResult>, Observable<Result<OrderResult>>>() {
          @Override
          public Observable<Result<OrderResult>> call(Result<OrderResult> orderResultResult) {
            // 401 handling matches start, so token expiry goes through ErrorHelper.retry.
            if (401 == orderResultResult.code) {
              return Observable.error(new IllegalArgumentException("Token expired!"));
            }
            return Observable.just(orderResultResult);
          }
        })
        .retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
          @Override
          public Observable<?> call(Observable<? extends Throwable> observable) {
            return ErrorHelper.retry(observable);
          }
        })
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<Result<OrderResult>>() {
          @Override
          public void onCompleted() {
            view.hideProgress();
          }

          @Override
          public void onError(Throwable e) {
            if (e instanceof NullPointerException) {
              view.showMessage(e.getMessage());
            } else {
              view.showPlaceOrderError(ErrorHelper.getErrorMessage(e));
            }
            ErrorLogger.log(e, e.getMessage());
          }

          @Override
          public void onNext(Result<OrderResult> orderResultResult) {
            view.hideProgress();
            // Only code 0 with data counts as placed; otherwise the server's message is shown as
            // an order error.
            if (orderResultResult.code == 0 && orderResultResult.data != null) {
              view.onOrderPlaced(orderResultResult.data);
            } else {
              view.showPlaceOrderError(orderResultResult.message);
            }
          }
        }));
  }

}
