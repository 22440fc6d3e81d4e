/*
 * Subclasses fill promotionParams and then call findPromotions. The chain sends the query and
 * turns a 401 reply into an error, so retryWhen can pass it to NetworkFactory.refreshToken and try
 * again. Any other non-zero code fails the stream. A successful answer is cached in mPromotions.
 */
package com.ralrovio.android.prilalio.life.ui.base;

import com.ralrovio.android.prilalio.life.api.BlmRetrofit;
import com.ralrovio.android.prilalio.life.factory.NetworkFactory;
import com.ralrovio.android.prilalio.life.model.Result;
import com.ralrovio.android.prilalio.life.model.order.Promotions;

import rx.Observable;
import rx.functions.Func1;

/**
 * Base of the order presenters: holds the promotion query of the order and its last answer.
 */
public abstract class OrderPresenter {

    /**
     * Final: subclasses change its contents, not the reference, and each subscription sends its
     * current state.
     */
    protected final Promotions.Params promotionParams = new Promotions.Params();

    /**
     * Null until a query succeeds. It is set inside the map step, so only when a subscriber
     * receives a result.
     */
    protected Promotions mPromotions;

    /**
     * Asks the server for the discounts of promotionParams; a 401 renews the token and asks again.
     */
    protected Observable<Promotions> findPromotions() {
        return BlmRetrofit.get().getOrderApi().queryPromotions(promotionParams)
                .flatMap(new Func1<Result<Promotions>, Observable<Result<Promotions>>>() {
                    @Override
                    public Observable<Result<Promotions>> call(Result<Promotions> result) {
                        // Only a 401 code becomes an error here, which is what retryWhen reacts
                        // to; other codes pass on unchanged.
                        return 401 == result.code ?
                                Observable.<Result<Promotions>>error(new IllegalArgumentException("Token expired!")) : Observable.just(result);
                    }
                })
                .retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                    @Override
                    public Observable<?> call(Observable<? extends Throwable> observable) {
                        return NetworkFactory.refreshToken(observable);
                    }
                })
                .map(new Func1<Result<Promotions>, Promotions>() {
                    @Override
                    public Promotions call(Result<Promotions> result) {
                        // Any code other than 0 fails the stream with the server's message, and
                        // mPromotions keeps its previous value.
                        if (result.code != 0) {
                            throw new IllegalStateException(result.message);
                        }
                        mPromotions = result.data;
                        return mPromotions;
                    }
                });
    }
}
