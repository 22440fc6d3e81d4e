/*
 * Runs the food order screen: it loads the user's first delivery address, creates or updates a
 * server-side cart, queries promotions for the cart total, and places the order, reporting each
 * step to the FoodOrderContract.View. setCart must come first, because every request reads mCart.
 * doShopCar fills mShopCar, which queryPromotions and placeOrder both read. Every request uses one
 * Rx chain: a 401 code becomes an error, retryWhen passes errors to NetworkFactory.refreshToken,
 * results arrive on the main thread, and the subscription goes to the view through
 * setSubscriptions.
 */
package com.ralrovio.android.prilalio.life.ui.food;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.ralrovio.android.prilalio.life.AppContext;
import com.ralrovio.android.prilalio.life.api.BlmRetrofit;
import com.ralrovio.android.prilalio.life.api.UserApi;
import com.ralrovio.android.prilalio.life.factory.NetworkFactory;
import com.ralrovio.android.prilalio.life.location.LocationService;
import com.ralrovio.android.prilalio.life.model.Address;
import com.ralrovio.android.prilalio.life.model.Result;
import com.ralrovio.android.prilalio.life.model.User;
import com.ralrovio.android.prilalio.life.model.food.Cart;
import com.ralrovio.android.prilalio.life.model.food.ShopCar;
import com.ralrovio.android.prilalio.life.model.order.OrderResult;
import com.ralrovio.android.prilalio.life.model.order.Promotions;
import com.ralrovio.android.prilalio.life.ui.base.OrderPresenter;
import com.ralrovio.android.prilalio.life.util.AndroidUtils;
import com.ralrovio.android.prilalio.life.util.NetworkUtils;

import org.calbenor.utils.logger.L;
import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

class FoodOrderPresenter extends OrderPresenter implements FoodOrderContract.Presenter {

    private FoodOrderContract.View mOrderView;
    /**
     * Set by setCart. Its id stays empty until createShopCar succeeds, and doShopCar uses that to
     * choose between create and update.
     */
    private Cart mCart;
    /**
     * The latest server cart returned by create or update. It is null until one succeeds, and
     * queryPromotions and placeOrder dereference it.
     */
    private ShopCar mShopCar;
    /**
     * Filled by start's first-address lookup or by setReceiveAddress. When null, cart requests
     * fall back to the cart's mobile number and the device location.
     */
    private Address receiveAddress;
    /**
     * Optional invoice title. It is only sent with the order when non-empty.
     */
    private String invoice;

    /**
     * Links both directions at construction: the presenter keeps the view, and the view receives
     * this presenter through setPresenter.
     */
    FoodOrderPresenter(FoodOrderContract.View view) {
        mOrderView = AndroidUtils.checkNotNull(view);
        mOrderView.setPresenter(this);
    }

    @Override
    public void start() {
        // Precondition: setCart must already have been called, since mCart.userId is read below.
        mOrderView.showProgress();
        BDLocation location = LocationService.getInstance().getLocation();
        // With no location fix the query still runs, using fixed fallback coordinates instead of
        // the device position.
        mOrderView.setSubscriptions(BlmRetrofit.get().create(UserApi.class)
                .queryFirstAddress(
                        mCart.userId,
                        location == null ? 121.479399179976 : location.getLongitude(),
                        location == null ? 31.277109418325672 : location.getLatitude())
                .flatMap(new Func1<Result<Address>, Observable<Result<Address>>>() {
                    @Override
                    public Observable<Result<Address>> call(Result<Address> addressResult) {
                        // A 401 arrives as a normal response body, so it is rethrown as an error
                        // to reach retryWhen. Every other code passes through to the subscriber
                        // unchanged.
                        if (401 == addressResult.code) {
                            return Observable.error(new IllegalArgumentException("Token expired!"));
                        }
                        return Observable.just(addressResult);
                    }
                })
                .retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                    @Override
                    public Observable<?> call(Observable<? extends Throwable> observable) {
                        // retryWhen resubscribes to the whole query each time the returned stream
                        // emits, and ends with that stream's error or completion. Which errors get
                        // retried is decided inside NetworkFactory.refreshToken.
                        return NetworkFactory.refreshToken(observable);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Result<Address>>() {
                    @Override
                    public void call(Result<Address> data) {
                        // An address counts as found only for code 0 with data whose id is
                        // non-empty. For example, code 0 with an empty id still leads to
                        // noAddress.
                        if (data.code == 0 && data.data != null && !TextUtils.isEmpty(data.data.getId())) {
                            receiveAddress = data.data;
                            mOrderView.showAddress(receiveAddress);
                        } else {
                            mOrderView.noAddress();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A NullPointerException here is sent to reLogin with its message. Any
                        // other error is shown as no address.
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
    public void doShopCar() {
        if (TextUtils.isEmpty(mCart.id)) {
            createShopCar();
        } else {
            updateShopCar();
        }
    }

    private void createShopCar() {
        // Capacity 6 fits every key this path can add: supplier, food, is_online_paid, phone and,
        // when a location is known, lng and lat.
        ArrayMap<String, Object> params = new ArrayMap<>(6);
        params.put("supplier", "ele");
        params.put("food", mCart.group);
        params.put("is_online_paid", mCart.isOnlinePaid);

        // Without a chosen address, the cart uses the cart's mobile number and the current device
        // location. With no location fix, lng and lat are left out entirely.
        if (receiveAddress == null) {
            params.put("phone", mCart.mobile);

            BDLocation location = LocationService.getInstance().getLocation();
            if (location != null) {
                params.put("lng", location.getLongitude());
                params.put("lat", location.getLatitude());
            }
        } else {
            params.put("phone", receiveAddress.phone);
            params.put("lng", receiveAddress.longitude);
            params.put("lat", receiveAddress.latitude);
        }

        mOrderView.setSubscriptions(BlmRetrofit.get().getFoodApi()
                .createCart(params)
                .flatMap(new Func1<Result<ShopCar>, Observable<Result<ShopCar>>>() {
                    @Override
                    public Observable<Result<ShopCar>> call(Result<ShopCar> shopCarResult) {
                        if (401 == shopCarResult.code) {
                            return Observable.error(new IllegalArgumentException("Token expired!"));
                        }
                        return Observable.just(shopCarResult);
                    }
                })
                .retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                    @Override
                    public Observable<?> call(Observable<? extends Throwable> observable) {
                        return NetworkFactory.refreshToken(observable);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<ShopCar>>() {
                    @Override
                    public void onCompleted() {
                        // Both onCompleted and onError hide the progress. createShopCar itself
                        // does not call showProgress, while updateShopCar does.
                        mOrderView.hideProgress();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        mOrderView.hideProgress();
                        if (throwable instanceof NullPointerException) {
                            mOrderView.reLogin(throwable.getMessage());
                        } else {
                            mOrderView.doShopCarFail("购物车创建失败，请重试~");
                        }
                        L.e(throwable, throwable.getMessage());
                    }

                    @Override
                    public void onNext(Result<ShopCar> shopCarResult) {
                        if (shopCarResult.code == 0 && shopCarResult.data != null) {
                            mShopCar = shopCarResult.data;
                            // Storing the new id in mCart makes the next doShopCar take the update
                            // path.
                            mCart.id = mShopCar.id;
                            mOrderView.doShopCarSuccess();
                            // A sticky post keeps the new cart id available to EventBus
                            // subscribers that register later, not only to those registered now.
                            EventBus.getDefault().postSticky(new Cart.CartEvent(mShopCar.id));
                        } else {
                            mOrderView.doShopCarFail(shopCarResult.message);
                        }
                    }
                }));
    }

    /**
     * Same request shape as createShopCar plus cartId, sent to updateCart.
     */
    private void updateShopCar() {
        mOrderView.showProgress();

        // Capacity 7 is the create key set plus cartId.
        ArrayMap<String, Object> parameters = new ArrayMap<>(7);
        parameters.put("supplier", "ele");
        parameters.put("cartId", mCart.id);
        parameters.put("food", mCart.group);
        parameters.put("is_online_paid", mCart.isOnlinePaid);

        if (receiveAddress == null) {
            parameters.put("phone", mCart.mobile);

            BDLocation location = LocationService.getInstance().getLocation();
            if (location != null) {
                parameters.put("lng", location.getLongitude());
                parameters.put("lat", location.getLatitude());
            }
        } else {
            parameters.put("phone", receiveAddress.phone);
            parameters.put("lng", receiveAddress.longitude);
            parameters.put("lat", receiveAddress.latitude);
        }

        mOrderView.setSubscriptions(BlmRetrofit.get().getFoodApi()
                .updateCart(parameters)
                .flatMap(new Func1<Result<ShopCar>, Observable<Result<ShopCar>>>() {
                    @Override
                    public Observable<Result<ShopCar>> call(Result<ShopCar> shopCarResult) {
                        if (401 == shopCarResult.code) {
                            return Observable.error(new IllegalArgumentException("Token expired!"));
                        }
                        return Observable.just(shopCarResult);
                    }
                })
                .retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                    @Override
                    public Observable<?> call(Observable<? extends Throwable> observable) {
                        return NetworkFactory.refreshToken(observable);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<ShopCar>>() {
                    @Override
                    public void onCompleted() {
                        mOrderView.hideProgress();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        mOrderView.hideProgress();
                        if (throwable instanceof NullPointerException) {
                            mOrderView.reLogin(throwable.getMessage());
                        } else {
                            mOrderView.doShopCarFail("更新购物车失败，请重试~");
                        }
                        L.e(throwable, throwable.getMessage());
                    }

                    @Override
                    public void onNext(Result<ShopCar> shopCarResult) {
                        // Unlike createShopCar, mCart.id is left as it is and no CartEvent is
                        // posted, because the cart already exists.
                        if (shopCarResult.code == 0 && shopCarResult.data != null) {
                            mShopCar = shopCarResult.data;
                            mOrderView.doShopCarSuccess();
                        } else {
                            mOrderView.doShopCarFail(shopCarResult.message);
                        }
                    }
                }));
    }

    @Override
    public Promotions.Params getPromotionParams() {
        return promotionParams;
    }

    @Override
    public void queryPromotions() {
        mOrderView.queryCouponStart();

        // Requires a completed doShopCar: the promotion query is priced on the server cart total
        // read from mShopCar.
        promotionParams.amount = mShopCar.price;

        // findPromotions is inherited from OrderPresenter and runs with the promotionParams
        // prepared above.
        mOrderView.setSubscriptions(
                findPromotions()
                        .observeOn(AndroidSchedulers.mainThread())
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
                                    // After a failed query, the chosen coupon and activity are
                                    // cleared, so the next placeOrder sends neither.
                                    promotionParams.couponId = null;
                                    promotionParams.activityId = null;
                                }
                                L.e(throwable, throwable.getMessage());
                            }
                        })
        );
    }

    @Override
    public Promotions getPromotions() {
        // Returns the inherited mPromotions field. Nothing in this class assigns it.
        return mPromotions;
    }

    @Override
    public void placeOrder() {
        // Preconditions: doShopCar must have succeeded, since mShopCar is read, and the view must
        // return a non-null restaurant. Both are dereferenced below.
        mOrderView.placeOrderStart();

        // Capacity 14 is the nine keys always sent plus up to five optional ones: description,
        // invoice, deliver_time, activityId and couponId.
        ArrayMap<String, Object> parameters = new ArrayMap<>(14);
        parameters.put("supplier", "ele");
        parameters.put("restaurantName", mOrderView.getRestaurant().name);
        parameters.put("userId", mCart.userId);
        parameters.put("userPhone", mCart.mobile);
        parameters.put("cartId", mShopCar.id);
        parameters.put("price", mShopCar.price);
        // The Address object itself is sent as the contact. It is null if no address was ever
        // found or set.
        parameters.put("contact", receiveAddress);
        parameters.put("ip", NetworkUtils.getLocalIpAddress());
        parameters.put("is_online_paid", mCart.isOnlinePaid);
        String deliverRemark = mOrderView.getRemark();
        if (!TextUtils.isEmpty(deliverRemark)) {
            parameters.put("description", deliverRemark); //送餐备注 非必填
        }
        if (!TextUtils.isEmpty(invoice)) {
            parameters.put("invoice", invoice); // 发票抬头 非必填
        }
        String deliverTime = mOrderView.getDeliverTime();
        if (!TextUtils.isEmpty(deliverTime)) {
            // Keeps only the start of a time range. For "12:30 - 13:00" the dash is at index 6,
            // substring(0, 5) gives "12:30", trim leaves it unchanged, and the final substring(0,
            // 5) keeps "12:30". The string needs a dash at index 1 or later and at least five
            // characters before it after trimming; otherwise substring throws.
            parameters.put("deliver_time", deliverTime.substring(0, deliverTime.indexOf("-") - 1).trim().substring(0, 5)); //送餐时间 非必填
        }
        if (promotionParams.activityId != null) {
            parameters.put("activityId", promotionParams.activityId);
        }
        // A couponId of "-1" is treated the same as no coupon and is not sent.
        if (promotionParams.couponId != null && !TextUtils.equals(promotionParams.couponId, "-1")) {
            parameters.put("couponId", promotionParams.couponId);
        }

        mOrderView.setSubscriptions(BlmRetrofit.get().getFoodApi()
                .placeOrder(parameters)
                .flatMap(new Func1<Result<OrderResult>, Observable<Result<OrderResult>>>() {
                    @Override
                    public Observable<Result<OrderResult>> call(Result<OrderResult> result) {
                        if (401 == result.code) {
                            return Observable.error(new IllegalArgumentException("Token expired!"));
                        }
                        return Observable.just(result);
                    }
                })
                .retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                    @Override
                    public Observable<?> call(Observable<? extends Throwable> observable) {
                        return NetworkFactory.refreshToken(observable);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Result<OrderResult>>() {
                    @Override
                    public void onCompleted() {
                        mOrderView.hideProgress();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        mOrderView.hideProgress();
                        if (throwable instanceof NullPointerException) {
                            mOrderView.reLogin(throwable.getMessage());
                        } else {
                            // Failures that reach onError are reported with code -1 and text from
                            // NetworkFactory.parseErrorMessage. Server rejections keep their own
                            // code and message, through onNext.
                            mOrderView.placeOrderError(-1, NetworkFactory.parseErrorMessage(throwable));
                        }
                        L.e(throwable, throwable.getMessage());
                    }

                    @Override
                    public void onNext(Result<OrderResult> result) {
                        // Success needs both code 0 and a result body. Any other response is
                        // passed on as an error with the server's code and message.
                        if (result.code == 0 && result.data != null) {
                            mOrderView.placeOrderSuccess(result.data);
                        } else {
                            mOrderView.placeOrderError(result.code, result.message);
                        }
                    }
                }));
    }

    @Override
    public void setCart(Cart cart) {
        mCart = cart;
        promotionParams.userId = mCart.userId;
        promotionParams.orderType = "waimai";
        promotionParams.channel = "ele";
    }

    @Override
    public ShopCar getShopCar() {
        return mShopCar;
    }

    @Override
    public Address getReceiveAddress() {
        return receiveAddress;
    }

    @Override
    public void setReceiveAddress(Address address) {
        // Only stores the address. The cart is not resent until the next doShopCar, which then
        // uses this address's phone and coordinates.
        this.receiveAddress = address;
    }

    @Override
    public String getInvoice() {
        return invoice;
    }

    @Override
    public void setInvoice(String invoice) {
        this.invoice = invoice;
    }

    @Override
    public void loginSuccess() {
        User user = AppContext.getCurrentUser();
        mCart.userId = user.getId();
        mCart.mobile = user.getPhone();
        promotionParams.userId = user.getId();
        start();
    }

}
