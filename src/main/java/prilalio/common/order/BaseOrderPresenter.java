package prilalio.common.order;

import com.ralrovio.android.prilalio.life.model.Result;

import prilalio.common.api.ApiClient;
import prilalio.common.model.order.Promotions;
import prilalio.common.support.ErrorHelper;

import rx.Observable;
import rx.functions.Func1;

/**
 * Base of the order screens' presenters: the promotion query (order type, channel, amount, count,
 * user and the coupon and activity chosen so far) and the promotions the server answered last.
 */
public abstract class BaseOrderPresenter {

    /**
     * One params object for every query. Changing the coupon or activity here changes what the
     * next query asks.
     */
    protected final Promotions.Params promotionParams = new Promotions.Params();
    /**
     * The same params under the names some order screens use.
     */
    protected final Promotions.Params orderParams = promotionParams;
    /**
     * All three names refer to one object, so a write through any of them shows through the
     * others.
     */
    protected final Promotions.Params params = promotionParams;

    /**
     * Null until the first query with code 0; a failed query leaves the previous value.
     */
    protected Promotions promotions;

    /**
     * Asks the server what the params' coupon and activity take off; the answer is kept in
     * promotions. A 401 renews the session first; a lost session ends in a NullPointerException.
     */
    protected Observable<Promotions> queryPromotions() {
        return ApiClient.getInstance().getOrderApi().queryPromotions(promotionParams)
                .flatMap(new Func1<Result<Promotions>, Observable<Result<Promotions>>>() {
                    @Override
                    public Observable<Result<Promotions>> call(Result<Promotions> result) {
                        // Only 401 becomes an error, so retryWhen sees it. Other codes pass on to
                        // the check below.
                        return 401 == result.code ? Observable.<Result<Promotions>>error(new IllegalArgumentException("Token expired!")) : Observable.just(result);
                    }
                })
                .retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                    @Override
                    public Observable<?> call(Observable<? extends Throwable> errors) {
                        return ErrorHelper.handleErrorRetry(errors);
                    }
                })
                .map(new Func1<Result<Promotions>, Promotions>() {
                    @Override
                    public Promotions call(Result<Promotions> result) {
                        // Any other nonzero code fails the stream with the server's message.
                        if (result.code != 0) {
                            throw new IllegalStateException(result.message);
                        }
                        // Stored before it is emitted, so subscribers can read either the field or
                        // the value.
                        promotions = result.data;
                        return promotions;
                    }
                });
    }

    /**
     * This and the next two methods are other names for queryPromotions, each building a new
     * chain.
     */
    protected Observable<Promotions> requestPromotions() {
        return queryPromotions();
    }

    protected Observable<Promotions> fetchPromotions() {
        return queryPromotions();
    }

    protected Observable<Promotions> getPromotionsObservable() {
        return queryPromotions();
    }
}
