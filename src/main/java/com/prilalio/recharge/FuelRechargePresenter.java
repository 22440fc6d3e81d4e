/*
 * Drives the fuel-card recharge screen over a FuelRechargeApi service. Each method starts one
 * request and hands its Subscription to view.addSubscription. Results come back on the Android
 * main thread. The view works both ways: it supplies the selected category, card and recharge, and
 * it receives card lists, the default card, records and order outcomes. Network failures are
 * turned into a message by ErrorHelper for the view and logged with ErrorLogger.
 */
package com.prilalio.recharge;

import android.text.TextUtils;

import android.support.v4.util.ArrayMap;

import prilalio.common.api.ApiClient;
import prilalio.common.app.BaseApplication;
import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.model.User;
import prilalio.common.model.order.OrderResult;
import prilalio.common.support.ErrorHelper;
import prilalio.common.util.DeviceIdStore;
import prilalio.common.util.ListUtils;
import prilalio.common.util.Preconditions;
import prilalio.common.util.log.ErrorLogger;

import com.prilalio.recharge.api.FuelRechargeApi;
import com.prilalio.recharge.model.FuelCard;
import com.prilalio.recharge.model.FuelRecharge;
import com.google.gson.JsonArray;

import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.android.schedulers.AndroidSchedulers;

class FuelRechargePresenter implements FuelRechargeContract.Presenter {

    /**
     * The view is the only place that holds this presenter's subscriptions; the presenter keeps no
     * reference to them.
     */
    private final FuelRechargeContract.View2 view;

    private final FuelRechargeApi api;

    FuelRechargePresenter(FuelRechargeContract.View2 view) {
        this.view = Preconditions.checkNotNull(view, "FuelRechargeView can not be null");
        // The presenter passes itself to the view right after the null check, before the api
        // service is created.
        this.view.onSuccess(this);
        this.api = ApiClient.of().createService(FuelRechargeApi.class);
    }

    @Override
    public void start() {
        view.showProgress();//显示进度条
        // The categories stay a raw JsonArray inside Result and go to the view unparsed; only
        // delivery is moved to the main thread.
        view.addSubscription(api.getFuelCategories().observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Result<JsonArray>>() {
            @Override
            public void call(Result<JsonArray> jsonArrayResult) {
                handleCards(jsonArrayResult);
            }

            public void handleCards(Result<JsonArray> cards) {
                view.showCardList(cards);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // The view gets a readable message built from the throwable, while the log keeps
                // the throwable itself.
                view.onError(ErrorHelper.getErrorMessage(throwable));
                ErrorLogger.log(throwable, throwable.getMessage());
            }
        }));
    }

    @Override
    public void loadDefaultCard() {
        // getCurrentUser() is dereferenced directly, so a logged-in user must exist when this is
        // called.
        view.addSubscription(api.getFuelCards(view.getCardCategory(), BaseApplication.getCurrentUser().getId())
                .map(new Func1<Result<List<FuelCard>>, FuelCard>() {
                    @Override
                    public FuelCard call(Result<List<FuelCard>> listResult) {
                        return findDefaultCard(listResult);
                    }

                    // Picks the card to preselect. A null or empty list gives null, which
                    // showDefaultCard then receives. With no stored last card id the first card
                    // wins. Otherwise the card whose cardId equals the stored id wins. Example:
                    // cards with ids "1" and "2" and stored id "2" give the second card.
                    public FuelCard findDefaultCard(Result<List<FuelCard>> result) {
                        if (ListUtils.isEmpty(result.data)) {
                            return null;
                        }
                        final String cardId = DeviceIdStore.getLastCardId();
                        if (TextUtils.isEmpty(cardId)) {
                            return result.data.get(0);
                        }
                        for (int i = 0; i < result.data.size(); i++) {
                            FuelCard card = result.data.get(i);
                            if (TextUtils.equals(card.cardId, cardId)) {
                                return card;
                            }
                        }
                        // The stored id is not in the list (for example "9" with ids "1" and "2"),
                        // so the code falls back to the first card.
                        return result.data.get(0);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<FuelCard>() {
                    @Override
                    public void call(FuelCard fuelCard) {
                        handleCard(fuelCard);
                    }

                    public void handleCard(FuelCard card) {
                        view.showDefaultCard(card);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Only the failure path hides progress here; the success path just shows
                        // the card.
                        view.hideProgress();
                        view.onError(ErrorHelper.getErrorMessage(throwable));
                        ErrorLogger.log(throwable, throwable.getMessage());
                    }
                })
        );
    }

    @Override
    public void loadRecords() {
        // Records are filtered by category only; no user id is sent with this request.
        view.addSubscription(api.getFuelPayments(view.getCardCategory())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Result<List<FuelRecharge>>>() {
                    @Override
                    public void onNext(Result<List<FuelRecharge>> listResult) {
                        handleRecords(listResult);
                    }

                    @Override
                    public void onCompleted() {
                        // Progress is hidden on both completion and error, so whichever ends the
                        // stream clears it.
                        view.hideProgress();
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.hideProgress();
                        view.onError(ErrorHelper.getErrorMessage(e));
                        ErrorLogger.log(e, e.getMessage());
                    }

                    public void handleRecords(Result<List<FuelRecharge>> result) {
                        // Code 0 with an empty or null list still goes to onError with the
                        // server's message, so "no records" is shown as an error.
                        if (result.code == 0 && !ListUtils.isEmpty(result.data)) {
                            view.showRecords(result.data);
                        } else {
                            view.onError(result.message);
                        }
                    }
                }));
    }

    @Override
    public void placeOrder(User user) {
        view.showSubmitProgress();//显示加载进度条
        // getSelectedCard() and getSelectedRecharge() must both return non-null values. A null
        // makes this method throw synchronously after the submit progress is shown, before any
        // request is made.
        FuelCard card = view.getSelectedCard();//加油卡信息
        // The capacity of 7 matches the seven keys put below.
        ArrayMap<String, Object> body = new ArrayMap<>(7);
        body.put("productId", view.getSelectedRecharge().productId);
        body.put("customerUserId", user.getId());
        body.put("userPhone", user.getPhone());
        body.put("cardId", card.cardId);
        body.put("categoryId", card.categoryId);
        body.put("phone", card.phone);
        body.put("userName", card.userName);
        view.addSubscription(api.createFuelOrder(body)
                .flatMap(new Func1<Result<OrderResult>, Observable<Result<OrderResult>>>() {
                    @Override
                    public Observable<Result<OrderResult>> call(Result<OrderResult> orderResultResult) {
                        return validateResult(orderResultResult);
                    }

                    public Observable<Result<OrderResult>> validateResult(Result<OrderResult> result) {
                        // A 401 result code is turned into an error so it reaches retryWhen
                        // instead of onNext.
                        if (401 == result.code) {
                            return Observable.error(new IllegalArgumentException("Token expired!"));
                        }
                        return Observable.just(result);
                    }
                })
                .retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                    @Override
                    public Observable<?> call(Observable<? extends Throwable> observable) {
                        return retryOnError(observable);
                    }

                    public Observable<?> retryOnError(Observable<? extends Throwable> observable) {
                        return ErrorHelper.handleErrorRetry(observable);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<OrderResult>>() {
                    @Override
                    public void onNext(Result<OrderResult> orderResultResult) {
                        handleResult(orderResultResult);
                    }

                    @Override
                    public void onCompleted() {
                        // Progress is hidden only when the stream completes.
                        view.hideProgress();
                    }

                    @Override
                    public void onError(Throwable e) {//网络请求并未成功
                        // A NullPointerException's own message is shown as is. Any other error is
                        // reported as an order error with code -1. Both kinds are logged.
                        if (e instanceof NullPointerException) {
                            view.showMessage(e.getMessage());
                        } else {
                            view.showOrderError(-1, ErrorHelper.getErrorMessage(e));
                        }
                        ErrorLogger.log(e, e.getMessage());
                    }

                    public void handleResult(Result<OrderResult> result) {
                        // Success needs both code 0 and a non-null order. Any other pair goes to
                        // showOrderError with the server's own code and message.
                        if (result.code == 0 && result.data != null) {
                            view.showOrderSuccess(result.data);//下单成功
                        } else {
                            view.showOrderError(result.code, result.message);//下单失败
                        }
                    }
                }));
    }
}
