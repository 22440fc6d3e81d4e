/*
 * Drives the ticket order screen. start loads the user's first saved address, queryShippingFee
 * estimates shipping for the ticket to that address's county, and queryPromotions fetches offers
 * through the inherited findPromotions. placeOrder then builds a nested request map and submits
 * it. For the address and order calls, a 401 result code is turned into an error and retried once
 * NetworkFactory.refreshToken allows it. All results reach the view on the main thread.
 * receiveAddress is shared by start, setReceiveAddress, queryShippingFee and placeOrder.
 */
package com.ralrovio.android.prilalio.life.ui.piaowu;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.ralrovio.android.prilalio.life.AppContext;
import com.ralrovio.android.prilalio.life.api.BlmRetrofit;
import com.ralrovio.android.prilalio.life.api.UserApi;
import com.ralrovio.android.prilalio.life.factory.NetworkFactory;
import com.ralrovio.android.prilalio.life.model.Address;
import com.ralrovio.android.prilalio.life.model.Result;
import com.ralrovio.android.prilalio.life.model.order.OrderResult;
import com.ralrovio.android.prilalio.life.model.order.Promotions;
import com.ralrovio.android.prilalio.life.model.piaowu.PiaowuInfo;
import com.ralrovio.android.prilalio.life.ui.base.OrderPresenter;
import com.ralrovio.android.prilalio.life.util.AndroidUtils;
import com.ralrovio.android.prilalio.life.util.ObjectUtils;

import java.net.HttpURLConnection;

import org.calbenor.utils.logger.L;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

class PiaowuOrderPresenter extends OrderPresenter implements PiaowuOrderContract.Presenter {

    private final PiaowuOrderContract.View mOrderView;
    /*收货地址*/
    private Address receiveAddress;

    /**
     * Registers itself with the view, then scopes the inherited promotionParams to the current
     * user and the "piaowu" order type; AppContext.getCurrentUser() must return a user at this
     * point.
     */
    PiaowuOrderPresenter(PiaowuOrderContract.View orderView) {
        this.mOrderView = AndroidUtils.checkNotNull(orderView);
        this.mOrderView.setPresenter(this);
        promotionParams.userId = AppContext.getCurrentUser().getId();
        promotionParams.orderType = "piaowu";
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
                  // A 401 inside a normal response body is converted to an error so that retryWhen
                  // below sees it; every other code passes through unchanged.
                  return (HttpURLConnection.HTTP_UNAUTHORIZED == result.code) ? Observable.<Result<Address>>error(new IllegalArgumentException("Token expired!")) : Observable.just(result);
              }
          })
          .retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
              @Override
              public Observable<?> call(Observable<? extends Throwable> observable) {
                  // With RxJava's retryWhen, the request is resubscribed each time the observable
                  // returned by refreshToken emits, and the error is passed on if that observable
                  // fails or completes.
                  return NetworkFactory.refreshToken(observable);
              }
          })
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new Action1<Result<Address>>() {
              @Override
              public void call(Result<Address> result) {
                  mOrderView.hideProgress();
                  // An address counts only with code 0, non-null data and a non-empty id;
                  // otherwise receiveAddress stays as it was and the view shows the no-address
                  // state, so placeOrder uses the typed name and phone instead.
                  if (result.code == 0 && result.data != null && !TextUtils.isEmpty(result.data.getId())) {
                      receiveAddress = result.data;
                      mOrderView.showAddress(receiveAddress);
                  } else {
                      mOrderView.noAddress();
                  }
              }
          }, new Action1<Throwable>() {
              @Override
              public void call(Throwable throwable) {
                  mOrderView.hideProgress();
                  // A NullPointerException is routed to reLogin; any other failure falls back to
                  // the no-address state.
                  if (throwable instanceof NullPointerException) {
                      mOrderView.reLogin(throwable.getMessage());
                  } else {
                      mOrderView.noAddress();
                  }
                  L.e(throwable, throwable.getMessage());
              }
          }));
    }

    @Override
    public Address getReceiveAddress() {
        return receiveAddress;
    }

    @Override
    public void setReceiveAddress(Address receiveAddress) {
        this.receiveAddress = receiveAddress;
    }

    /**
     * Holds only the shipping-fee request, so a new query can cancel the previous one and stop can
     * cancel it.
     */
    private Subscription subscription;

    @Override
    public void queryShippingFee() {
        // Cancelling a pending estimate stops an older response from arriving after, and
        // overwriting, the newer one.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        mOrderView.queryFeeStart();
        // receiveAddress must be non-null here, because its countyId is read while the request is
        // being built.
        subscription = BlmRetrofit.get().getPiaoWuApi().estimateShippingFee(mOrderView.getTicketId(), receiveAddress.countyId)
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new Action1<Result<Object>>() {
              @Override
              public void call(Result<Object> result) {
                  if (result.code == 0 && result.data != null) {
                      // The fee comes back as an untyped Object and is converted with
                      // ObjectUtils.toFloat before it is shown.
                      mOrderView.showShippingFee(ObjectUtils.toFloat(result.data));
                  } else {
                      mOrderView.queryFeeError(result.message);
                  }
              }
          }, new Action1<Throwable>() {
              @Override
              public void call(Throwable throwable) {
                  // Transport failures show a fixed retry prompt, while server-side failures above
                  // show the server's message.
                  mOrderView.queryFeeError("查询配送费失败，请重试");
                  L.e(throwable, throwable.getMessage());
              }
          });
    }

    @Override
    public Promotions.Params getPromotionParams() {
        return promotionParams;
    }

    @Override
    public void queryPromotions() {
        mOrderView.queryCouponStart();
        mOrderView.setSubscriptions(findPromotions().observeOn(AndroidSchedulers.mainThread())
          .subscribe(new Action1<Promotions>() {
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
                      mOrderView.queryCouponError("获取优惠失败,请重试");
                      // Clearing both ids after a failed lookup keeps placeOrder from sending a
                      // coupon or activity that was never confirmed.
                      promotionParams.couponId = null;
                      promotionParams.activityId = null;
                  }
                  L.e(throwable, throwable.getMessage());
              }
          }));
    }

    @Override
    public Promotions getPromotions() {
        return mPromotions;
    }

    /**
     * Builds the order from the view's ticket info and the current user. The top-level map has
     * seven fixed keys (userId, userPhone, ticketId, quantity, activity, event, contact) plus up
     * to two optional ones, which explains its capacity of 9.
     */
    @Override
    public void placeOrder() {
        mOrderView.placeOrderStart();
        // getPiaowuInfo must not return null, since every field is read from it directly.
        final PiaowuInfo piaowuInfo = mOrderView.getPiaowuInfo();
        final ArrayMap<String, Object> params = new ArrayMap<>(9);
        params.put("userId", AppContext.getCurrentUser().getId());
        params.put("userPhone", AppContext.getCurrentUser().getPhone());
        params.put("ticketId", piaowuInfo.ticketId);
        params.put("quantity", piaowuInfo.quantity);
        final ArrayMap<String, String> activity = new ArrayMap<>(5);
        activity.put("code", piaowuInfo.activityCode);
        activity.put("name", piaowuInfo.activityName);
        activity.put("actors", piaowuInfo.actors);
        activity.put("areaName", piaowuInfo.areaName);
        activity.put("areaCode", piaowuInfo.areaCode);
        params.put("activity", activity);

        final ArrayMap<String, Object> event = new ArrayMap<>(7);
        event.put("id", piaowuInfo.eventId);
        event.put("name", piaowuInfo.eventName);
        event.put("areaName", piaowuInfo.eventAreaName);
        event.put("venuesName", piaowuInfo.eventVenuesName);
        event.put("venuesAddr", piaowuInfo.eventVenuesAddr);
        event.put("eventImgUrlv", piaowuInfo.eventImgUrlv);
        event.put("eventDatetime", piaowuInfo.eventDatetime);
        params.put("event", event);


        // Without a saved address, the contact is a two-entry map of the typed name and phone;
        // with one, the Address object itself is sent as the contact.
        if (receiveAddress == null) {
            final ArrayMap<String, String> contact = new ArrayMap<>(2);
            contact.put("name", mOrderView.getReceiverName());
            contact.put("phone", mOrderView.getReceiverPhone());
            params.put("contact", contact);
        } else {
            params.put("contact", receiveAddress);
        }
        if (promotionParams.activityId != null) {
            params.put("activityId", promotionParams.activityId);
        }

        // couponId is left out both when it is null and when it equals "-1".
        if (promotionParams.couponId != null && !TextUtils.equals(promotionParams.couponId, "-1")) {
            params.put("couponId", promotionParams.couponId);
        }

        mOrderView.setSubscriptions(BlmRetrofit.get().getPiaoWuApi().saveOrder(params)
          .flatMap(new Func1<Result<OrderResult>, Observable<Result<OrderResult>>>() {
              @Override
              public Observable<Result<OrderResult>> call(Result<OrderResult> resultResult) {
                  return (HttpURLConnection.HTTP_UNAUTHORIZED == resultResult.code) ? Observable.<Result<OrderResult>>error(new IllegalArgumentException("Token expired!")) : Observable.just(resultResult);
              }
          })
          .retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
              @Override
              public Observable<?> call(Observable<? extends Throwable> observable) {
                  return NetworkFactory.refreshToken(observable);
              }
          })
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new Action1<Result<OrderResult>>() {
              @Override
              public void call(Result<OrderResult> result) {
                  if (result.code == 0 && result.data != null) {
                      mOrderView.placeOrderSuccess(result.data);
                  } else {
                      // Any result other than code 0 with data, including code 0 with null data,
                      // is reported with the server's code and message.
                      mOrderView.placeOrderError(result.code, result.message);
                  }
              }
          }, new Action1<Throwable>() {
              @Override
              public void call(Throwable throwable) {
                  if (throwable instanceof NullPointerException) {
                      mOrderView.reLogin(throwable.getMessage());
                  } else {
                      // A failure without a server result is reported with code -1 and a message
                      // parsed from the throwable.
                      mOrderView.placeOrderError(-1, NetworkFactory.parseErrorMessage(throwable));
                  }
                  L.e(throwable, throwable.getMessage());
              }
          }));
    }

    /**
     * Cancels only the shipping-fee request; the address, promotion and order requests were handed
     * to the view and are not touched here.
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    public void stop() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            subscription = null;
        }
    }
}
