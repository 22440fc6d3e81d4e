/*
 * Drives the home-service order screen: start() loads the user's first saved address and the
 * available promotions, queryDeliverInfo() fetches service dates and, for one order type, a
 * service-area check, and placeOrder() submits the order built from the view's Bundle, the chosen
 * address and the inherited promotion parameters. Results are delivered on the Android main thread
 * and forwarded to the view. Address and order requests turn a 401 response into an error and let
 * NetworkFactory.refreshToken decide whether to resubscribe. Most subscriptions are handed to the
 * view; only the promotion lookup is held here, so stop() cancels just that one.
 */
package com.ralrovio.android.prilalio.life.ui.homeservice;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralrovio.android.prilalio.life.AppContext;
import com.ralrovio.android.prilalio.life.api.BlmRetrofit;
import com.ralrovio.android.prilalio.life.api.HomeServiceApi;
import com.ralrovio.android.prilalio.life.api.UserApi;
import com.ralrovio.android.prilalio.life.factory.NetworkFactory;
import com.ralrovio.android.prilalio.life.model.Address;
import com.ralrovio.android.prilalio.life.model.Result;
import com.ralrovio.android.prilalio.life.model.order.OrderResult;
import com.ralrovio.android.prilalio.life.model.order.Promotions;
import com.ralrovio.android.prilalio.life.ui.base.OrderPresenter;
import com.ralrovio.android.prilalio.life.util.AndroidUtils;

import org.calbenor.utils.logger.L;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

class HomeServiceOrderPresenter extends OrderPresenter implements HomeServiceOrderContract.Presenter {

  private final HomeServiceOrderContract.View mOrderView;
  /**
   * Set by a successful address lookup or by setReceiveAddress(); queryDeliverInfo() and
   * placeOrder() read it, and queryDeliverInfo() dereferences its fields, so it must be set first.
   */
  private Address receiveAddress;
  /**
   * Only the current promotion lookup; replaced on each queryPromotions() call.
   */
  private Subscription subscription;
  private HomeServiceApi homeServiceApi;

  HomeServiceOrderPresenter(@NonNull HomeServiceOrderContract.View orderView) {
    mOrderView = AndroidUtils.checkNotNull(orderView, "order view can not be null");
    // The view receives this presenter immediately, so it can call back into it as soon as
    // construction finishes.
    mOrderView.setPresenter(this);
    homeServiceApi = BlmRetrofit.get().create(HomeServiceApi.class);
  }

  @Override
  public void start() {
    mOrderView.showProgress();
    mOrderView.setSubscriptions(BlmRetrofit.get()
      .create(UserApi.class)
      .queryFirstAddress(AppContext.getCurrentUser().getId(), 0.0, 0.0)
      .flatMap(new Func1<Result<Address>, Observable<Result<Address>>>() {
        @Override
        public Observable<Result<Address>> call(Result<Address> result) {
          // Converting a 401 body into an error routes it through retryWhen below; any other code
          // passes through as a normal result.
          return 401 == result.code ? Observable.error(new IllegalArgumentException("Token expired!")) : Observable.just(result);
        }
      }).retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
          @Override
          public Observable<?> call(Observable<? extends Throwable> observable) {
            // retryWhen resubscribes to the whole address request each time the returned
            // observable emits and ends the chain with its terminal event.
            return NetworkFactory.refreshToken(observable);
          }
        }).observeOn(AndroidSchedulers.mainThread())
      .subscribe(new Action1<Result<Address>>() {
        @Override
        public void call(Result<Address> addressResult) {
          // An address counts only if the call succeeded with code 0 and carries a non-empty id;
          // anything else, including an empty body, is treated as no address.
          if (addressResult.code == 0 && addressResult.data != null && !TextUtils.isEmpty(addressResult.data.getId())) {
            receiveAddress = addressResult.data;
            mOrderView.showAddress(receiveAddress);
          } else {
            mOrderView.noAddress();
          }
        }
      }, new Action1<Throwable>() {
        @Override
        public void call(Throwable throwable) {
          mOrderView.hideProgress();
          // A NullPointerException here is reported to the view as a need to log in again; every
          // other failure falls back to the no-address state.
          if (throwable instanceof NullPointerException) {
            mOrderView.reLogin(throwable.getMessage());
          } else {
            mOrderView.noAddress();
          }
          L.e(throwable, throwable.getMessage());
        }
      }));

    // The promotion lookup is started in parallel with the address lookup rather than after it.
    queryPromotions();
  }

  @Override
  public void stop() {
    // Cancels only the promotion lookup; address, schedule and order requests are managed by the
    // view through setSubscriptions.
    if (subscription != null && !subscription.isUnsubscribed()) {
      subscription.unsubscribe();
      subscription = null;
    }
  }

  @Override
  public Address getReceiveAddress() {
    return receiveAddress;
  }

  @Override
  public void setReceiveAddress(Address address) {
    this.receiveAddress = address;
  }

  @Override
  public void queryDeliverInfo() {
    mOrderView.showProgress();
    final Bundle bundle = mOrderView.getBundle();
    // Capacity six matches the six keys put below.
    ArrayMap<String, Object> params = new ArrayMap<>(6);
    params.put("channel", bundle.getString("supplier"));
    params.put("cityId", bundle.getString("city_id"));
    params.put("categoryId", bundle.getString("categoryId"));
    params.put("count", promotionParams.count);
    params.put("longitude", receiveAddress.longitude);
    params.put("latitude", receiveAddress.latitude);
    // doOnNext shows the dates or an error as a side effect, and the same result then flows on to
    // decide whether an area check is needed.
    mOrderView.setSubscriptions(homeServiceApi.queryTime(promotionParams.orderType, params).observeOn(AndroidSchedulers.mainThread()).doOnNext(new Action1<Result<JsonArray>>() {
      @Override
      public void call(Result<JsonArray> dateResult) {
        if (dateResult.code == 0 && dateResult.data != null && dateResult.data.size() > 0) {
          mOrderView.showDateTime(dateResult.data);
        } else {
          mOrderView.onError(dateResult.message);
        }
      }
    }).flatMap(new Func1<Result<JsonArray>, Observable<Result<JsonObject>>>() {
      @Override
      public Observable<Result<JsonObject>> call(Result<JsonArray> dateResult) {
        // The area check runs only when dates came back and the order type equals "xianhua";
        // otherwise a single null is emitted, so serviceArea() still fires and onCompleted() still
        // hides the progress.
        return dateResult.code == 0 && dateResult.data != null && dateResult.data.size() > 0 && TextUtils.equals("xianhua", promotionParams.orderType) ?
          homeServiceApi.queryServiceArea(promotionParams.orderType, bundle.getString("supplier"), receiveAddress.city, Double.valueOf(receiveAddress.longitude), Double.valueOf(receiveAddress.latitude)) :
          Observable.<Result<JsonObject>>just(null);
      }
    }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Result<JsonObject>>() {
      @Override
      public void onCompleted() {
        mOrderView.hideProgress();
      }

      @Override
      public void onError(Throwable throwable) {
        mOrderView.onError(NetworkFactory.parseErrorMessage(throwable));
        L.e(throwable, throwable.getMessage());
      }

      @Override
      public void onNext(Result<JsonObject> serviceResult) {
        mOrderView.serviceArea(serviceResult);
      }
    }));
  }

  @Override
  public Promotions.Params getPromotionParams() {
    return promotionParams;
  }

  @Override
  public void queryPromotions() {
    // Cancelling the earlier lookup keeps a slow old response from overwriting the newer
    // promotions on screen.
    if (subscription != null && !subscription.isUnsubscribed()) {
      subscription.unsubscribe();
    }
    mOrderView.queryCouponStart();
    subscription = findPromotions().observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Promotions>() {
      @Override
      public void call(Promotions promotions) {
        mOrderView.showPromotions(promotions);
      }
    }, new Action1<Throwable>() {
      @Override
      public void call(Throwable throwable) {
        if (throwable instanceof NullPointerException) {
          mOrderView.reLogin(throwable.getMessage());
        } else {
          // Clearing both ids after a failed lookup means placeOrder() sends neither activityId
          // nor couponId.
          mOrderView.queryCouponError("获取优惠失败,请重试");
          promotionParams.couponId = null;
          promotionParams.activityId = null;
        }
        L.e(throwable, throwable.getMessage());
      }
    });
  }

  @Override
  public Promotions getPromotions() {
    return mPromotions;
  }


  @Override
  public void placeOrder() {
    mOrderView.placeOrderStart();
    Bundle bundle = mOrderView.getBundle();
    // Eleven keys are always added and up to five optional ones, giving at most sixteen entries.
    ArrayMap<String, Object> params = new ArrayMap<>(16);
    params.put("userId", AppContext.getCurrentUser().getId());
    params.put("userPhone", AppContext.getCurrentUser().getPhone());
    params.put("channel", bundle.getString("supplier"));
    params.put("cityId", bundle.getString("city_id"));
    params.put("categoryId", bundle.getString("categoryId"));
    params.put("categoryName", bundle.getString("categoryName"));
    params.put("categoryIcon", bundle.getString("categoryIcon"));
    params.put("count", promotionParams.count);
    params.put("serviceTime", bundle.getString("serviceTime"));
    params.put("price", promotionParams.amount);
    // The whole address object is sent as the contact entry.
    params.put("contact", receiveAddress);
    if (bundle.containsKey("categoryPriceId")) {
      params.put("categoryPriceId", bundle.getString("categoryPriceId"));
    }
    if (bundle.containsKey("remark")) {
      params.put("remark", bundle.getString("remark"));
    }
    if (bundle.containsKey("attaches")) {
      params.put("attaches", bundle.getParcelableArrayList("attaches"));
    }
    if (promotionParams.activityId != null) {
      params.put("activityId", promotionParams.activityId);
    }
    // A coupon id of "-1" is treated like no coupon and is left out of the request.
    if (promotionParams.couponId != null && !TextUtils.equals(promotionParams.couponId, "-1")) {
      params.put("couponId", promotionParams.couponId);
    }
    // The order type comes from the Bundle's "order_type" key here, while queryDeliverInfo() uses
    // promotionParams.orderType.
    mOrderView.setSubscriptions(
      homeServiceApi.placeOrder(bundle.getString("order_type"), params)
        .flatMap(new Func1<Result<OrderResult>, Observable<Result<OrderResult>>>() {
          @Override
          public Observable<Result<OrderResult>> call(Result<OrderResult> result) {
            return 401 == result.code ? Observable.error(new IllegalArgumentException("Token expired!")) : Observable.just(result);
          }
        }).retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
            @Override
            public Observable<?> call(Observable<? extends Throwable> observable) {
              return NetworkFactory.refreshToken(observable);
            }
          }).observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<Result<OrderResult>>() {
          @Override
          public void onCompleted() {
            mOrderView.hideProgress();
          }

          @Override
          public void onError(Throwable throwable) {
            // A NullPointerException leads to a re-login prompt; other failures reach the view
            // with code -1 and a message from NetworkFactory.parseErrorMessage.
            if (throwable instanceof NullPointerException) {
              mOrderView.reLogin(throwable.getMessage());
            } else {
              mOrderView.placeOrderError(-1, NetworkFactory.parseErrorMessage(throwable));
            }
            L.e(throwable, throwable.getMessage());
          }

          @Override
          public void onNext(Result<OrderResult> orderResult) {
            // Success requires code 0 and a non-null body; otherwise the server's own code and
            // message are shown, for example code 500 is passed through unchanged.
            if (orderResult.code == 0 && orderResult.data != null) {
              mOrderView.placeOrderSuccess(orderResult.data);
            } else {
              mOrderView.placeOrderError(orderResult.code, orderResult.message);
            }
          }
        }));
  }

}
