/*
 * Drives the phone recharge screen: it looks up a contact name for a number, queries recharge
 * options for that number, loads promotions and places the order, and pushes each result to the
 * RechargeContract.View. The shared rechargeOrder is filled step by step before placeOrder sends
 * it. queryRecharge sets phone, area and isp, onLogin sets the user id and phone, and placeOrder
 * copies the coupon from the inherited promotionParams. A view order type of "huafei" selects the
 * calls endpoints and any other type selects the flow endpoints. Results are observed on the main
 * thread, and failures end in view error callbacks or a reLogin request.
 */
package com.ralrovio.android.prilalio.life.ui.recharge;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ralrovio.android.prilalio.life.AppContext;
import com.ralrovio.android.prilalio.life.api.BlmRetrofit;
import com.ralrovio.android.prilalio.life.factory.NetworkFactory;
import com.ralrovio.android.prilalio.life.model.Result;
import com.ralrovio.android.prilalio.life.model.User;
import com.ralrovio.android.prilalio.life.model.order.OrderResult;
import com.ralrovio.android.prilalio.life.model.order.Promotions;
import com.ralrovio.android.prilalio.life.model.recharge.Recharge;
import com.ralrovio.android.prilalio.life.model.recharge.RechargeOrder;
import com.ralrovio.android.prilalio.life.ui.base.OrderPresenter;
import com.ralrovio.android.prilalio.life.util.AndroidUtils;
import com.ralrovio.android.prilalio.life.util.PreferenceUtil;
import com.ralrovio.android.prilalio.life.util.io.IOUtils;

import org.calbenor.utils.logger.L;

import rx.Observable;
import rx.Observer;
import rx.Single;
import rx.SingleSubscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

class RechargePresenter extends OrderPresenter implements RechargeContract.Presenter {

    /**
     * Receives every result and loading state; fixed at construction.
     */
    private final RechargeContract.View mRechargeView;
    /**
     * Request body built up across queryRecharge, onLogin and placeOrder; the same instance is
     * returned by getRechargeOrder and sent by placeOrder.
     */
    private final RechargeOrder rechargeOrder = new RechargeOrder();
    /**
     * Current recharge-options request, replaced on each queryRecharge call and cancelled by stop.
     */
    private Subscription subscription;
    /**
     * Current promotions request, handled by queryPromotions the same way subscription is handled
     * by queryRecharge.
     */
    private Subscription couponSubscription;

    RechargePresenter(@NonNull RechargeContract.View rechargeView) {
        mRechargeView = AndroidUtils.checkNotNull(rechargeView, "RechargeView can not be null");
        // Registers itself with the view so the view can call back into this presenter.
        mRechargeView.setPresenter(this);
    }


    /**
     * Nothing is loaded up front; work starts only when the view calls the query methods.
     */
    @Override
    public void start() {
    }

    @Override
    public void stop() {
        // Only the two member subscriptions are cancelled here; contact lookups and order
        // placements are handed to the view through setSubscriptions and are left to it.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            subscription = null;
        }
        if (couponSubscription != null && !couponSubscription.isUnsubscribed()) {
            couponSubscription.unsubscribe();
            couponSubscription = null;
        }
    }

    @Override
    public void queryContactName(final ContentResolver contentResolver, final String phoneNo) {
        // The contacts query runs on the io scheduler and the name is delivered on the main
        // thread, because it updates the view.
        Subscription collector = Single
                .create(new Single.OnSubscribe<String>() {
                    @Override
                    public void call(SingleSubscriber<? super String> singleSubscriber) {
                        // Skips the query when the subscriber has already gone, so a cancelled
                        // lookup never reads contacts or delivers a result.
                        if (!singleSubscriber.isUnsubscribed()) {
                            singleSubscriber.onSuccess(queryContact(contentResolver, phoneNo));
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleSubscriber<String>() {
                    @Override
                    public void onSuccess(String value) {
                        // queryContact yields null when no contact matches; the view then keeps
                        // whatever it already showed.
                        if (value != null) {
                            mRechargeView.showContactName(value);
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        L.e(error, error.getMessage());
                    }
                });
        // The view holds this subscription, so its lifetime is tied to the view rather than to
        // stop.
        mRechargeView.setSubscriptions(collector);
    }

    @Override
    public void queryRecharge(final String phone) {
        // Cancels the previous lookup so that a slow answer for an earlier number cannot overwrite
        // the options for the newer one.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        mRechargeView.showProgress();
        Observable<Result<Recharge>> orderCases;
        // "huafei" selects queryCalls; any other value, including null, uses queryFlows.
        if ("huafei".equals(mRechargeView.getOrderType())) {
            orderCases = BlmRetrofit
                    .get()
                    .getRechargeApi()
                    .queryCalls(phone);
        } else {
            orderCases = BlmRetrofit
                    .get()
                    .getRechargeApi()
                    .queryFlows(phone);
        }

        subscription = orderCases
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<Recharge>>() {
                    @Override
                    public void onCompleted() {
                        mRechargeView.hideProgress();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Progress is hidden on error as well as on completion, since either one
                        // ends the stream.
                        mRechargeView.hideProgress();
                        mRechargeView.onError(NetworkFactory.parseErrorMessage(e));
                        L.e(e, e.getMessage());
                    }

                    @Override
                    public void onNext(Result<Recharge> result) {
                        // Only a zero code with data counts as success, and only then are area and
                        // isp stored for the later order. Any other result shows the server's
                        // message instead.
                        if (result.code == 0 && result.data != null) {
                            // Storing the phone here ties the order to the number whose options
                            // are shown.
                            rechargeOrder.phone = phone;
                            rechargeOrder.area = result.data.area;
                            rechargeOrder.isp = result.data.isp;
                            mRechargeView.showMobileTips(result.data);
                            mRechargeView.showCards(result.data.list);
                        } else {
                            mRechargeView.onError(result.message);
                        }
                    }
                });
    }


    @Override
    public RechargeOrder getRechargeOrder() {
        // Returns the live instance, not a copy, so changes the caller makes go into the next
        // placeOrder request.
        return rechargeOrder;
    }

    @Override
    public Promotions.Params getPromotionParams() {
        // promotionParams and mPromotions are inherited from OrderPresenter, as is findPromotions.
        return promotionParams;
    }

    @Override
    public void queryPromotions() {
        // Cancels the previous promotions request so that only the latest one reaches the view.
        if (couponSubscription != null && !couponSubscription.isUnsubscribed()) {
            couponSubscription.unsubscribe();
        }
        // The view is told before the request is made so it can show a loading state.
        mRechargeView.queryCouponStart();
        couponSubscription = findPromotions()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Promotions>() {
                    @Override
                    public void call(Promotions promotions) {
                        mRechargeView.showPromotions(promotions);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A NullPointerException is routed to reLogin with its message. Other
                        // failures show a fixed retry message and clear couponId and activityId,
                        // so the next placeOrder sends no coupon.
                        if (throwable instanceof NullPointerException) {
                            mRechargeView.reLogin(throwable.getMessage());
                        } else {
                            mRechargeView.queryCouponError("获取优惠失败,请重试");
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
        mRechargeView.placeOrderStart();
        // A couponId of null or "-1" leaves the order without a coupon; for example "-1" gives
        // rechargeOrder.couponId null, while "57" is copied as "57".
        if (promotionParams.couponId == null || TextUtils.equals(promotionParams.couponId, "-1")) {
            rechargeOrder.couponId = null;
        } else {
            rechargeOrder.couponId = promotionParams.couponId;
        }
        Observable<Result<OrderResult>> orderCases;
        // Uses the same order-type split as queryRecharge, so the order goes to the endpoint
        // family that supplied the options.
        if ("huafei".equals(mRechargeView.getOrderType())) {
            orderCases = BlmRetrofit
                    .get()
                    .getRechargeApi()
                    .placeCallsOrder(rechargeOrder);
        } else {
            orderCases = BlmRetrofit
                    .get()
                    .getRechargeApi()
                    .placeFlowOrder(rechargeOrder);
        }

        Subscription collector = orderCases
                .flatMap(new Func1<Result<OrderResult>, Observable<Result<OrderResult>>>() {
                    @Override
                    public Observable<Result<OrderResult>> call(Result<OrderResult> objectResult) {
                        // A 401 code is turned into an error so that retryWhen sees it. Every
                        // other code, including failures, passes on as an ordinary result.
                        if (401 == objectResult.code) {
                            return Observable.error(new IllegalArgumentException("Token expired!"));
                        } else {
                            return Observable.just(objectResult);
                        }
                    }
                })
                .retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                    @Override
                    public Observable<?> call(Observable<? extends Throwable> observable) {
                        // retryWhen hands the error stream to NetworkFactory.refreshToken, and the
                        // Observable it returns decides whether the order request is subscribed to
                        // again.
                        return NetworkFactory.refreshToken(observable);
                    }
                })
                .doOnNext(new Action1<Result<OrderResult>>() {
                    @Override
                    public void call(Result<OrderResult> result) {
                        // On success the phone is saved in a comma-separated preference list,
                        // newest first. For example, stored "B,C" with phone "A" becomes "A,B,C",
                        // and an empty store becomes "A". If the stored text already contains the
                        // phone, nothing is written. This runs before observeOn, so it runs on the
                        // thread that emitted the result.
                        if (result.code == 0) {
                            String numbers = PreferenceUtil.getMobiles();
                            if (TextUtils.isEmpty(numbers)) {
                                PreferenceUtil.setMobiles(rechargeOrder.phone);
                            } else if (!numbers.contains(rechargeOrder.phone)) {
                                final String append = rechargeOrder.phone + "," + numbers;
                                PreferenceUtil.setMobiles(append);
                            }
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Result<OrderResult>>() {
                    @Override
                    public void call(Result<OrderResult> result) {
                        // Success needs code 0 and data; anything else passes the server message
                        // to placeOrderError.
                        if (result.code == 0 && result.data != null) {
                            mRechargeView.placeOrderSuccess(result.data);
                        } else {
                            mRechargeView.placeOrderError(result.message);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A NullPointerException goes to reLogin without logging; other errors are
                        // parsed into a message and logged.
                        if (throwable instanceof NullPointerException) {
                            mRechargeView.reLogin(throwable.getMessage());
                        } else {
                            mRechargeView.placeOrderError(NetworkFactory.parseErrorMessage(throwable));
                            L.e(throwable, throwable.getMessage());
                        }
                    }
                });
        mRechargeView.setSubscriptions(collector);
    }

    @Override
    public void onLogin() {
        User user = AppContext.getCurrentUser();
        // Copies the user's id and phone into both the order and the promotion parameters, then
        // reloads promotions so they match this user.
        rechargeOrder.userId = user.getId();
        rechargeOrder.userPhone = user.getPhone();
        promotionParams.userId = user.getId();
        queryPromotions();
    }

    /**
     * Returns the display name of the first contact whose stored NUMBER equals phoneNo exactly. It
     * returns null for a null number, a null cursor or no matching row. It is called on the io
     * thread by queryContactName.
     */
    private String queryContact(ContentResolver contentResolver, String phoneNo) {
        if (phoneNo == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = contentResolver
                    .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            new String[]{
                                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                                    ContactsContract.CommonDataKinds.Phone.NUMBER
                            },
                            ContactsContract.CommonDataKinds.Phone.NUMBER + "=?",
                            new String[]{phoneNo},
                            null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            }
        } finally {
            // Runs on every path, including the return from inside the try block, so the cursor is
            // always closed.
            IOUtils.closeQuietly(cursor);
        }
        return null;
    }
}
