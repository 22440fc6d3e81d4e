/*
 * Runs the checkout step of a food order: it loads the user's delivery contact, turns the local
 * cart into a server cart, fetches promotions for that cart's price and submits the order. The
 * methods share state through fields in a fixed order. setCart must supply the cart before start,
 * createCart or placeOrder read it. A successful submitCart stores shopCar, which loadPromotions
 * and placeOrder then dereference. initUser copies the signed-in user into the cart and the
 * promotion params, then reruns start. Each request's subscription is handed to the view through
 * addSubscription, and results are observed on the main thread.
 */
package com.prilalio.food;

import android.text.TextUtils;

import prilalio.common.api.ApiClient;
import prilalio.common.api.UserApi;
import prilalio.common.app.BaseApplication;
import prilalio.common.location.LocationHelper;
import prilalio.common.model.Address;
import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.model.User;
import prilalio.common.model.order.OrderResult;
import prilalio.common.model.order.Promotions;
import prilalio.common.order.BaseOrderPresenter;
import prilalio.common.support.ErrorHelper;
import prilalio.common.util.NetworkUtils;
import prilalio.common.util.Preconditions;
import prilalio.common.util.log.ErrorLogger;

import com.baidu.location.BDLocation;
import com.prilalio.food.api.FoodApi;
import com.prilalio.food.model.Cart;
import com.prilalio.food.model.ShopCar;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * promotionParams, promotions and fetchPromotions are not declared here; they are members this
 * class inherits and shares with its base type.
 */
class CartPresenter extends BaseOrderPresenter implements FoodOrderContract.Presenter {

    private FoodApi foodApi;
    private FoodOrderContract.View2 view;
    /**
     * Local cart given by setCart; its id is overwritten with the server cart id once submitCart
     * succeeds.
     */
    private Cart cart;
    /**
     * Server cart from updateCart, null until submitCart succeeds; loadPromotions reads its price
     * and placeOrder reads its id and price.
     */
    private ShopCar shopCar;
    /**
     * Optional invoice text; placeOrder sends it only when non-empty.
     */
    private String invoice;

    CartPresenter(FoodOrderContract.View2 view) {
        // The view is stored from the checkNotNull result and gets this presenter at once, before
        // any data is loaded.
        this.view = Preconditions.checkNotNull(view);
        this.view.setPresenter(this);
        foodApi = ApiClient.of().createService(FoodApi.class);
    }

    @Override
    public void start() {
        // Reads cart.userId, so setCart must already have run.
        view.showProgress();
        BDLocation location = LocationHelper.getInstance().getLocation();
        // fixed fallback coordinates when no location is available
        view.addSubscription(ApiClient.of().createService(UserApi.class)
                .getContact(cart.userId, location == null ? 121.479399179976 : location.getLongitude(),
                        location == null ? 31.277109418325672 : location.getLatitude())
                .flatMap(new Func1<Result<Address>, Observable<Result<Address>>>() {
                    @Override
                    public Observable<Result<Address>> call(Result<Address> result) {
                        // A 401 code is turned into an error so the retryWhen below passes it to
                        // ErrorHelper.handleErrorRetry, whose returned observable decides
                        // resubscription under RxJava retryWhen rules; other codes pass through
                        // unchanged.
                        return 401 == result.code ? Observable.<Result<Address>>error(new IllegalArgumentException("Token expired!")) : Observable.just(result);
                    }
                })
                .retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                    @Override
                    public Observable<?> call(Observable<? extends Throwable> observable) {
                        return ErrorHelper.handleErrorRetry(observable);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Result<Address>>() {
                    @Override
                    public void call(Result<Address> result) {
                        // Only code 0 with a contact whose id is non-empty counts as an address;
                        // e.g. code 0 with an empty id shows the no-address state.
                        if (result.code == 0 && result.data != null && !TextUtils.isEmpty(result.data.id)) {
                            view.showAddress(result.data);
                        } else {
                            view.showNoAddress();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A NullPointerException is shown with its message through showNullError.
                        // Any other failure, including a retry that gives up, falls back to the
                        // no-address state. Both kinds are logged.
                        if (throwable instanceof NullPointerException) {
                            view.showNullError(throwable.getMessage());
                        } else {
                            view.showNoAddress();
                        }
                        ErrorLogger.log(throwable, throwable.getMessage());
                    }
                }));
    }

    @Override
    public void createCart() {
        if (TextUtils.isEmpty(cart.id)) {
            submitCart();
        } else {
            submitCart();
        }
    }

    /**
     * Builds the cart request from the local cart and the delivery target, sends it through
     * updateCart and records the server cart on success.
     */
    private void submitCart() {
        android.support.v4.util.ArrayMap<String, Object> params = new android.support.v4.util.ArrayMap<>(6);
        params.put("channel", "ele");
        params.put("foodList", cart.foodList);
        params.put("isOnlinePaid", cart.isOnlinePaid);
        params.put("restaurantId", cart.restaurantId);

        // With a selected address, the phone, coordinates and address text come from it. Without
        // one, the cart's phone is used and the rest comes from the current location, and those
        // keys are left out if no location is known.
        Address address = view.getAddress();
        if (address == null) {
            params.put("phone", cart.mobile);
            BDLocation location = LocationHelper.getInstance().getLocation();
            if (location != null) {
                params.put("longitude", location.getLongitude());
                params.put("latitude", location.getLatitude());
                params.put("address", location.getAddrStr());
            }
        } else {
            params.put("phone", address.phone);
            params.put("longitude", address.longitude);
            params.put("latitude", address.latitude);
            params.put("address", address.address);
        }
        // The user's own position is sent apart from the delivery point, with the same fixed
        // fallback coordinates as start when no location is available.
        BDLocation location = LocationHelper.getInstance().getLocation();
        params.put("userLongitude", location == null ? 121.479399179976 : location.getLongitude());
        params.put("userLatitude", location == null ? 31.277109418325672 : location.getLatitude());
        params.put("ip", NetworkUtils.getIpAddress());

        view.addSubscription(foodApi.updateCart(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<ShopCar>>() {
                    @Override
                    public void onNext(Result<ShopCar> result) {
                        // On success cart.id takes the server id. A sticky CartEvent is posted, so
                        // EventBus subscribers that register later still receive the cart id.
                        if (result.code == 0 && result.data != null) {
                            shopCar = result.data;
                            cart.id = shopCar.id;
                            view.onCartCreated();
                            EventBus.getDefault().postSticky(new Cart.CartEvent(shopCar.id));
                        } else {
                            // A non-zero code leaves shopCar as it was.
                            view.onCartCreateFailed(result.code, result.message);
                        }
                    }

                    @Override
                    public void onCompleted() {
                        view.hideProgress();
                    }

                    // RxJava does not call onCompleted after onError, so progress is hidden here
                    // too. A transport failure is reported as code -1 with a fixed message.
                    @Override
                    public void onError(Throwable throwable) {
                        view.hideProgress();
                        view.onCartCreateFailed(-1, "购物车创建失败，请重试~");
                        ErrorLogger.log(throwable, throwable.getMessage());
                    }
                }));
    }

    @Override
    public Promotions.Params getPromotionParams() {
        return promotionParams;
    }

    @Override
    public void loadPromotions() {
        view.showPromotionsLoading();

        // The amount is the server cart price, so submitCart must have succeeded first; before
        // that shopCar is null.
        promotionParams.amount = shopCar.price;

        view.addSubscription(fetchPromotions()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Promotions>() {
                    @Override
                    public void call(Promotions promotions) {
                        view.showPromotions(promotions);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On any failure other than a null pointer, the chosen coupon and activity
                        // are cleared, so placeOrder will not send a promotion that was never
                        // confirmed.
                        if (throwable instanceof NullPointerException) {
                            view.showNullError(throwable.getMessage());
                        } else {
                            view.onError("获取优惠失败,请重试");
                            promotionParams.couponId = null;
                            promotionParams.activityId = null;
                        }
                        ErrorLogger.log(throwable, throwable.getMessage());
                    }
                }));
    }

    @Override
    public Promotions getPromotions() {
        return promotions;
    }

    @Override
    public void placeOrder() {
        view.showOrderProgress();

        // The order combines the local cart, the server cart's id and price, the chosen contact
        // and the optional fields below. view.getAddress() must be non-null here, because its id
        // is read.
        android.support.v4.util.ArrayMap<String, Object> params = new android.support.v4.util.ArrayMap<>(16);
        params.put("channel", "ele");
        params.put("restaurantName", view.getRestaurant().restaurantName);
        params.put("customerUserId", cart.userId);
        params.put("userPhone", cart.mobile);
        BDLocation location = LocationHelper.getInstance().getLocation();
        if (location != null) {
            params.put("userLongitude", location.getLongitude());
            params.put("userLatitude", location.getLatitude());
        }
        params.put("cartId", shopCar.id);
        params.put("price", shopCar.price);
        params.put("contactId", view.getAddress().id);
        params.put("ip", NetworkUtils.getIpAddress());
        params.put("isOnlinePaid", cart.isOnlinePaid);

        String description = view.getRemark();
        if (!TextUtils.isEmpty(description)) {
            params.put("description", description);
        }
        if (!TextUtils.isEmpty(invoice)) {
            params.put("invoice", invoice);
        }

        // The delivery time is sent only when it differs from the fixed text compared here; when
        // it matches, the key is left out.
        String deliveryTime = view.getDeliveryTime();
        if (!TextUtils.equals("尽快送达", deliveryTime)) {
            params.put("deliveryTime", deliveryTime);
        }

        // An activity id is sent whenever it is set. A coupon id is sent only when set and not
        // "-1", so "-1" acts as a no-coupon choice.
        if (promotionParams.activityId != null)
            params.put("activityId", promotionParams.activityId);
        if (promotionParams.couponId != null && !TextUtils.equals(promotionParams.couponId, "-1"))
            params.put("couponId", promotionParams.couponId);

        view.addSubscription(foodApi.submitOrder(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Result<OrderResult>>() {
                    @Override
                    public void onNext(Result<OrderResult> result) {
                        if (result.code == 0 && result.data != null) {
                            view.onOrderSuccess(result.data);
                        } else {
                            view.onOrderFailed(result.code, result.message);
                        }
                    }

                    @Override
                    public void onCompleted() {
                        view.hideProgress();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        view.hideProgress();
                        // Failures without a server result report code -1, with the message
                        // ErrorHelper derives from the throwable.
                        view.onOrderFailed(-1, ErrorHelper.getErrorMessage(throwable));
                        ErrorLogger.log(throwable, throwable.getMessage());
                    }
                }));
    }

    @Override
    public void setCart(Cart cart) {
        // Must run before any method that reads cart. It also fixes the user id, order type and
        // channel in the promotion params, so promotions are fetched for this cart's user.
        this.cart = cart;
        promotionParams.userId = this.cart.userId;
        promotionParams.orderType = "waimai";
        promotionParams.channel = "ele";
    }

    @Override
    public ShopCar getShopCar() {
        return shopCar;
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
    public void initUser() {
        // getCurrentUser() is dereferenced directly, so a user must be signed in. Its id and phone
        // replace the cart's values before start reloads the address.
        User user = BaseApplication.getCurrentUser();
        cart.userId = user.getId();
        cart.mobile = user.getPhone();
        promotionParams.userId = user.getId();

        start();
    }
}
