package com.prilalio.paotui;

import android.text.TextUtils;

import prilalio.common.api.ApiClient;
import prilalio.common.api.UserApi;
import prilalio.common.app.BaseApplication;
import prilalio.common.location.LocationHelper;
import prilalio.common.model.Address;
import prilalio.common.model.Result;
import prilalio.common.model.order.OrderResult;
import prilalio.common.model.order.Promotions;
import prilalio.common.network.ErrorHandler;
import prilalio.common.order.BaseOrderPresenter;
import prilalio.common.util.Preconditions;
import prilalio.common.util.log.ErrorLogger;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.search.core.PoiInfo;
import com.prilalio.paotui.api.PaotuiApi;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import e.a.b.a_2;
import e.c.b_2;
import e.c.f;
import e.f_2;
import e.k;
import e.l;

/**
 * Presenter for placing a delivery order. It loads goods, looks up a default contact address,
 * prices delivery, fetches promotions and submits the order.
 */
class PaotuiOrderPresenter extends BaseOrderPresenter implements PaotuiOrderContract.Presenter {
  private PaotuiApi paotuiApi;
  private UserApi addressApi;
  private JsonArray goods;
  private final PaotuiOrderContract.View2 view;
  /**
   * Holds only the promotions request; each new load cancels the one still in flight.
   */
  private l subscription;
  private Address receiverAddress;
  private float deliverFee;
  private float deliverDistance;

  PaotuiOrderPresenter(PaotuiOrderContract.View2 view) {
    this.view = Preconditions.checkNotNull(view);
    this.view.onSuccess(this);
    addressApi = ApiClient.of().createService(UserApi.class);
    paotuiApi = ApiClient.of().createService(PaotuiApi.class);
    // The promotion parameters are fixed here, and amount is filled in later once a delivery fee
    // arrives.
    promotionParams.userId = BaseApplication.getUser().getId();
    promotionParams.orderType = "paotui";
    promotionParams.channel = "linqu";
  }

  @Override
  public void start() {
    view.showProgress();
    // Goods are loaded first. The contact lookup runs only while no receiver address is set, so an
    // address the user already picked is never overwritten.
    view.addSubscription(fetchGoods()
        .b(a_2.KB())
        .b(new b_2<JsonArray>() {
          @Override
          public void call(JsonArray list) {
            goods = list;
            if (goods == null) {
              view.onError("失败,请重试~");
            } else {
              view.showGoods(goods);
            }
          }
        })
        .a(new f<JsonArray, Boolean>() {
          @Override
          public Boolean call(JsonArray list) {
            return receiverAddress == null;
          }
        })
        .b(new f<JsonArray, e.e_2<Result<Address>>>() {
          @Override
          public e.e_2<Result<Address>> call(JsonArray list) {
            BDLocation location = LocationHelper.getInstance().getLastLocation();
            // With no last known location, 0 is sent for both longitude and latitude.
            return addressApi.getContact(promotionParams.userId, location == null ? 0 : location.getLongitude(),
                location != null ? location.getLatitude() : 0);
          }
        })
        .b(new f<Result<Address>, e.e_2<Result<Address>>>() {
          @Override
          public e.e_2<Result<Address>> call(Result<Address> addressResult) {
            // 401 means the token expired
            if (401 == addressResult.code) {
              return e.e_2.t(new IllegalArgumentException("Token expired!"));
            }
            return e.e_2.bu(addressResult);
          }
        })
        .d(new f<e.e_2<? extends Throwable>, e.e_2<?>>() {
          @Override
          public e.e_2<?> call(e.e_2<? extends Throwable> observable) {
            return ErrorHandler.retry(observable);
          }
        })
        .b(a_2.KB())
        .a(new b_2<Result<Address>>() {
          @Override
          public void call(Result<Address> addressResult) {
            view.hideProgress();
            // An address is taken only if it has a non-empty id, because placeOrder sends that id
            // as contactId.
            if (addressResult.code == 0 && addressResult.data != null && !TextUtils.isEmpty(addressResult.data.id)) {
              receiverAddress = addressResult.data;
              view.showReceiverAddress(receiverAddress);
            }
          }
        }, new b_2<Throwable>() {
          @Override
          public void call(Throwable throwable) {
            ErrorLogger.log(throwable, throwable.getMessage());
            view.hideProgress();
            if (throwable instanceof NullPointerException) {
              view.showMessage(throwable.getMessage());
            } else {
              // The full-screen error shows only when goods failed too; if goods loaded, a failed
              // address lookup is left silent.
              if (goods == null) {
                view.onError(ErrorHandler.getErrorMessage(throwable));
              }
            }
          }
        })
    );
  }

  /**
   * Empty or unsuccessful results become null, and callers treat that null as a load failure.
   */
  private e.e_2<JsonArray> fetchGoods() {
    return paotuiApi.queryValidDeliverTime("3")
        .c(new f<Result<JsonArray>, JsonArray>() {
          @Override
          public JsonArray call(Result<JsonArray> result) {
            JsonArray data = null;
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
        .b(a_2.KB())
        .a(new f_2<JsonArray>() {
          @Override
          public void aK(JsonArray result) {
            if (result == null) {
              view.onError("失败,请重试~");
            } else {
              goods = result;
              view.showGoods(result);
            }
          }

          @Override
          public void nw() {
            view.hideProgress();
          }

          @Override
          public void f(Throwable e) {
            view.hideProgress();
            view.onError(ErrorHandler.getErrorMessage(e));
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

  /**
   * Does nothing until a receiver address exists. Fee and distance are reset first, so a failed
   * request leaves them at zero rather than at stale values.
   */
  @Override
  public void calculateDeliverFee() {
    if (receiverAddress != null) {
      deliverFee = 0f;
      deliverDistance = 0;
      view.showDeliverFeeLoading();

      android.support.v4.e.a_2<String, Object> params = new android.support.v4.e.a_2<>(9);
      params.put("type", 3);
      params.put("coordtype", 1);
      params.put("deliverTime", view.getDeliverTime());
      // The street address and detail are joined directly, with no separator.
      params.put("receiverAddress", receiverAddress.address + receiverAddress.detail);
      params.put("receiverLatitude", receiverAddress.latitude);
      params.put("receiverLongitude", receiverAddress.longitude);

      PoiInfo sender = view.getSenderPoi();
      if (sender != null) {
        params.put("senderAddress", sender.address);
        // Sender coordinates are sent only when a sender POI is chosen, so the request may carry
        // the receiver side alone.
        params.put("senderLatitude", sender.location.latitude);
        params.put("senderLongitude", sender.location.longitude);
      }
      view.addSubscription(paotuiApi.queryDeliverFee(params)
          .b(a_2.KB())
          .a(new b_2<Result<JsonObject>>() {
            @Override
            public void call(Result<JsonObject> result) {
              if (result.code == 0 && result.data != null && result.data.has("deliverFee")) {
                deliverFee = result.data.get("deliverFee").getAsFloat();
                // The promotion amount follows the latest fee, so promotions should be reloaded
                // after this succeeds.
                promotionParams.amount = deliverFee;
                // Only deliverFee is checked before reading; a response without deliverDistance
                // would throw here.
                deliverDistance = result.data.get("deliverDistance").getAsFloat();
                view.showDeliverFee(deliverFee, deliverDistance);
              } else {
                view.showDeliverFeeError(result.code, result.message);
              }
            }
          }, new b_2<Throwable>() {
            @Override
            public void call(Throwable throwable) {
              view.showDeliverFeeError(-1, ErrorHandler.getErrorMessage(throwable));
              ErrorLogger.log(throwable, throwable.getMessage());
            }
          }));
    }
  }

  @Override
  public void stop() {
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
    if (subscription != null && !subscription.isUnsubscribed()) {
      subscription.unsubscribe();
    }
    view.showPromotionLoading();
    subscription = queryPromotions()
        .b(a_2.KB())
        .a(new b_2<Promotions>() {
          @Override
          public void call(Promotions promotionsResult) {
            view.showPromotions(promotionsResult);
          }
        }, new b_2<Throwable>() {
          @Override
          public void call(Throwable throwable) {
            if (throwable instanceof NullPointerException) {
              view.showMessage(throwable.getMessage());
            } else {
              view.showPromotionError("获取优惠失败,请重试");
              // On failure the chosen coupon and activity are cleared, so a later order cannot
              // send a selection that was never confirmed.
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

  /**
   * Requires receiverAddress to be set, since its id is read without a null check. The fee and
   * distance sent are the last values calculateDeliverFee produced.
   */
  @Override
  public void placeOrder() {
    view.showPlaceOrderLoading();
    android.support.v4.e.a_2<String, Object> params = new android.support.v4.e.a_2<>();

    params.put("type", 3);
    // coordtype differs from the value used for the fee query (1 there, 3 here).
    params.put("coordtype", 3);

    params.put("tipFee", view.getTipFee());//小费
    params.put("deliverDistance", deliverDistance);//配送距离
    params.put("deliverFee", deliverFee);//配送费用

    params.put("receiverName", view.getReceiverName());//收货人姓名
    params.put("receiverPhone", view.getReceiverPhone());//收货人电话手机
    params.put("contactId", receiverAddress.id);//收货人联系人ID

    PoiInfo senderPoi = view.getSenderPoi();
    if (view.getSenderPoi() != null) {
      params.put("senderAddress", senderPoi.address + view.getSenderDetail());
      params.put("senderLatitude", senderPoi.location.latitude);
      params.put("senderLongitude", senderPoi.location.longitude);
    }

    params.put("deliverTime", view.getDeliverTime());//配送时间

    String detail = view.getComment();//订单备注
    if (!TextUtils.isEmpty(detail)) {
      params.put("comment", detail);
    }

    android.support.v4.e.a_2<String, Object> orderItem = new android.support.v4.e.a_2<>();//订单带送物品
    orderItem.put("productName", view.getProductName());
    Object photoUrl = view.getPhotoUrl();//物品详情图片
    if (photoUrl != null) {
      orderItem.put("photoUrl", photoUrl);
    }
    // The API expects a list of items, so the single item is wrapped in a one-element array.
    params.put("orderItem", new Object[]{orderItem});

    params.put("customerUserId", promotionParams.userId);
    params.put("userPhone", BaseApplication.getUser().getPhone());

    if (promotionParams.activityId != null) {
      params.put("activityId", promotionParams.activityId);
    }
    // A coupon id of "-1" is never sent.
    if (promotionParams.couponId != null && !TextUtils.equals(promotionParams.couponId, "-1")) {
      params.put("couponId", promotionParams.couponId);
    }

    view.addSubscription(paotuiApi.createOrder(params)
        .b(new f<Result<OrderResult>, e.e_2<Result<OrderResult>>>() {
          @Override
          public e.e_2<Result<OrderResult>> call(Result<OrderResult> orderResultResult) {
            // As in start, 401 becomes an error so the shared retry logic can deal with it.
            if (401 == orderResultResult.code) {
              return e.e_2.t(new IllegalArgumentException("Token expired!"));
            }
            return e.e_2.bu(orderResultResult);
          }
        })
        .d(new f<e.e_2<? extends Throwable>, e.e_2<?>>() {
          @Override
          public e.e_2<?> call(e.e_2<? extends Throwable> observable) {
            return ErrorHandler.retry(observable);
          }
        })
        .b(a_2.KB())
        .b(new k<Result<OrderResult>>() {
          @Override
          public void nw() {
            view.hideProgress();
          }

          @Override
          public void f(Throwable e) {
            // NullPointerException messages go to showMessage, the same split used in start and
            // loadPromotions.
            if (e instanceof NullPointerException) {
              view.showMessage(e.getMessage());
            } else {
              view.showPlaceOrderError(ErrorHandler.getErrorMessage(e));
            }
            ErrorLogger.log(e, e.getMessage());
          }

          @Override
          public void aK(Result<OrderResult> orderResultResult) {
            view.hideProgress();
            if (orderResultResult.code == 0 && orderResultResult.data != null) {
              view.onOrderPlaced(orderResultResult.data);
            } else {
              view.showPlaceOrderError(orderResultResult.message);
            }
          }
        }));
  }

}
