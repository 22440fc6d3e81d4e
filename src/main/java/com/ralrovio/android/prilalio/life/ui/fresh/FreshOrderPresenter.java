/*
 * Drives the fresh-food order screen. start loads the user's first saved address, queryDeliverFee
 * asks the server for the freight and payment totals, queryPromotions loads discounts through
 * findPromotions, and placeOrder submits the order; each result reaches the view on the main
 * thread. Some state is shared across these calls: receiveAddress, set by start or
 * setReceiveAddress, is sent with both the fee query and the order, and deliverInfo, stored by a
 * successful fee query, supplies price and postFee to placeOrder. placeOrder therefore needs a
 * successful queryDeliverFee before it. The address and order requests turn a 401 result code into
 * an error and retry through NetworkFactory.refreshToken.
 */
package com.ralrovio.android.prilalio.life.ui.fresh;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.ralrovio.android.prilalio.life.AppContext;
import com.ralrovio.android.prilalio.life.api.BlmRetrofit;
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
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

class FreshOrderPresenter extends OrderPresenter implements FreshOrderContract.Presenter {

  private final FreshOrderContract.View mOrderView;
  /**
   * Null until a fee query succeeds; placeOrder reads paymentFee and postFee from it directly.
   */
  private JsonObject deliverInfo;
  /**
   * Only the delivery-fee request is held here; the other requests are handed to the view through
   * setSubscriptions, so stop cancels just this one.
   */
  private Subscription subscription;
  private Address receiveAddress;

  /**
   * Registers itself with the view, then presets promotionParams with the current user id, order
   * type and channel, before any promotion query or getPromotionParams call reads them.
   */
  FreshOrderPresenter(FreshOrderContract.View freshOrderView) {
    mOrderView = AndroidUtils.checkNotNull(freshOrderView);
    mOrderView.setPresenter(this);
    promotionParams.userId = AppContext.getCurrentUser().getId();
    promotionParams.orderType = "shengxian";
    promotionParams.channel = "yiguo";
  }

  @Override
  public void start() {
    mOrderView.showProgress();
    mOrderView.setSubscriptions(BlmRetrofit.get().create(UserApi.class)
        .queryFirstAddress(AppContext.getCurrentUser().getId(), 0.0, 0.0)
        .flatMap(new Func1<Result<Address>, Observable<Result<Address>>>() {
          @Override
          public Observable<Result<Address>> call(Result<Address> addressResult) {
            // A 401 inside a normal response becomes an error so that retryWhen sees it. For
            // example, if the first call returns code 401, refreshToken receives the error and, if
            // it emits, the whole chain is resubscribed, starting again from queryFirstAddress.
            return 401 == addressResult.code ? Observable.error(new IllegalArgumentException("Token expired!"))
                : Observable.just(addressResult);
          }
        })
        .retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
          @Override
          public Observable<?> call(Observable<? extends Throwable> observable) {
            return NetworkFactory.refreshToken(observable);
          }
        })
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<Result<Address>>() {
          @Override
          public void call(Result<Address> addressResult) {
            mOrderView.hideProgress();
            // An address counts only with code 0, non-null data and a non-empty id. A reply with
            // code 0 but a blank id still leads to noAddress.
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
            // Progress is hidden first in both branches. A NullPointerException is reported as
            // needing a new login, and any other failure is shown as having no address.
            if (throwable instanceof NullPointerException)
              mOrderView.reLogin(throwable.getMessage());
            else
              mOrderView.noAddress();

            L.e(throwable, throwable.getMessage());
          }
        }));
  }

  @Override
  public void stop() {
    // The field is cleared only when a live request was cancelled; an already finished
    // subscription is left in place, which is harmless.
    if (subscription != null && !subscription.isUnsubscribed()) {
      subscription.unsubscribe();
      subscription = null;
    }
  }

  @Override
  public void queryDeliverFee() {
    // Cancelling the earlier fee request keeps a late reply from overwriting deliverInfo after the
    // address or the selection has changed.
    if (subscription != null && !subscription.isUnsubscribed()) {
      subscription.unsubscribe();
    }
    mOrderView.queryDeliverStart();
    ArrayMap<String, Object> params = new ArrayMap<>(3);
    params.put("supplier", "yiguo");
    // receiveAddress is sent exactly as held, so it is null here if no address was loaded or set.
    params.put("contact", receiveAddress);
    params.put("commodityList", mOrderView.getCheckedCommodity());
    subscription = BlmRetrofit.get().getFreshApi()
        .getOrderFreight(params)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<Result<JsonObject>>() {
          @Override
          public void call(Result<JsonObject> model) {
            // A reply counts as success only with code 0 and a paymentFee key. On failure
            // deliverInfo keeps whatever an earlier successful query stored.
            if (model.code == 0 && model.data != null && model.data.has("paymentFee")) {
              deliverInfo = model.data;
              mOrderView.showDeliverInfo(deliverInfo);
            } else {
              mOrderView.queryDeliverFail(model.code, model.message);
            }
          }
        }, new Action1<Throwable>() {
          @Override
          public void call(Throwable throwable) {
            // A transport failure reports code -1 with a fixed retry message, not the exception's
            // text.
            mOrderView.queryDeliverFail(-1, "查询运费失败，请重试");
            L.e(throwable, throwable.getMessage());
          }
        });

  }

  @Override
  public Address getReceiveAddress() {
    return receiveAddress;
  }

  @Override
  public void setReceiveAddress(Address address) {
    receiveAddress = address;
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
          public void call(Promotions Promotions) {
            mOrderView.showPromotions(Promotions);
          }
        }, new Action1<Throwable>() {
          @Override
          public void call(Throwable throwable) {
            // On a non-NPE failure the coupon and activity ids are cleared, so a following
            // placeOrder leaves both out of its request.
            if (throwable instanceof NullPointerException)
              mOrderView.reLogin(throwable.getMessage());
            else {
              mOrderView.queryCouponError("获取优惠失败,请重试");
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

  @Override
  public void placeOrder() {
    mOrderView.placeOrderStart();
    // 12 is only the initial capacity; the map grows if more keys are added.
    ArrayMap<String, Object> params = new ArrayMap<>(12);
    params.put("supplier", "yiguo");
    params.put("userId", AppContext.getCurrentUser().getId());
    params.put("userPhone", AppContext.getCurrentUser().getPhone());
    // The price comes from the stored fee reply, so it reflects the address and items of the last
    // successful queryDeliverFee.
    params.put("price", deliverInfo.get("paymentFee").getAsFloat());
    params.put("commodityAmount", promotionParams.amount);
    params.put("postFee", deliverInfo.get("postFee").getAsFloat());
    params.put("contact", receiveAddress);
    params.put("commodityList", mOrderView.getCheckedCommodity());
    String invoice = mOrderView.getInvoice();
    // invoiceName is sent only when the view returns a non-empty invoice; otherwise the key is
    // absent.
    if (!TextUtils.isEmpty(invoice))
      params.put("invoiceName", invoice);
    params.put("deliveryDate", mOrderView.getDeliveryDate());
    if (promotionParams.activityId != null) {
      params.put("activityId", promotionParams.activityId);
    }
    // A couponId of "-1" is treated like null and left out of the request.
    if (promotionParams.couponId != null && !TextUtils.equals(promotionParams.couponId, "-1")) {
      params.put("couponId", promotionParams.couponId);
    }
    mOrderView.setSubscriptions(BlmRetrofit.get().getFreshApi()
        .placeOrder(params)
        .flatMap(new Func1<Result<OrderResult>, Observable<Result<OrderResult>>>() {
          @Override
          public Observable<Result<OrderResult>> call(Result<OrderResult> result) {
            // The same 401-to-error conversion as in start, so an expired token leads to a refresh
            // and a resubmission of this order request.
            return 401 == result.code ? Observable.error(new IllegalArgumentException("Token expired!"))
                : Observable.just(result);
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
          public void call(Result<OrderResult> orderResultResult) {
            if (orderResultResult.code == 0 && orderResultResult.data != null) {
              mOrderView.placeOrderSuccess(orderResultResult.data);
            } else {
              mOrderView.placeOrderError(orderResultResult.code, orderResultResult.message);
            }
          }
        }, new Action1<Throwable>() {
          @Override
          public void call(Throwable throwable) {
            // NetworkFactory.parseErrorMessage turns the failure into the text shown; the code is
            // always -1 on this path.
            if (throwable instanceof NullPointerException)
              mOrderView.reLogin(throwable.getMessage());
            else
              mOrderView.placeOrderError(-1, NetworkFactory.parseErrorMessage(throwable));

            L.e(throwable, throwable.getMessage());
          }
        }));
  }
}
