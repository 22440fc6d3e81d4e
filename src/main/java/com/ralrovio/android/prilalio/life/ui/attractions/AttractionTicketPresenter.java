/*
 * Loads the ticket goods for one attraction and delivers them to two views. queryGoods shows
 * progress, requests goods by attraction id and supplier, and rewrites the returned product in a
 * map step. On the Android main thread it then hands the product to the main view and its good
 * groups to the ticket view, or shows an error message instead. The processed product stays in a
 * field that getProduct returns, and the request's subscription is passed to the main view.
 */
package com.ralrovio.android.prilalio.life.ui.attractions;

import android.support.annotation.NonNull;

import com.ralrovio.android.prilalio.life.api.AttractionApi;
import com.ralrovio.android.prilalio.life.api.BlmRetrofit;
import com.ralrovio.android.prilalio.life.factory.NetworkFactory;
import com.ralrovio.android.prilalio.life.model.Result;
import com.ralrovio.android.prilalio.life.model.attrations.Attraction;
import com.ralrovio.android.prilalio.life.model.attrations.Product;
import com.ralrovio.android.prilalio.life.util.AndroidUtils;
import com.ralrovio.android.prilalio.life.util.ListUtils;

import java.util.Iterator;

import org.calbenor.utils.logger.L;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

class AttractionTicketPresenter implements AttractionTicketContract.Presenter {

    private final AttractionTicketContract.MainView mainView;
    private final AttractionTicketContract.View ticketView;
    /**
     * Set only when a response has code 0 and non-null data; onNext checks it for null to choose
     * between showing the product and reporting the server message.
     */
    private Product mProduct;
    private AttractionApi attractionApi;

    /**
     * Both views must be non-null. Only the main view gets this presenter set on it, and the API
     * client is built once per presenter.
     */
    AttractionTicketPresenter(@NonNull AttractionTicketContract.MainView mainView, AttractionTicketContract.View ticketView) {
        this.mainView = AndroidUtils.checkNotNull(mainView);
        this.mainView.setPresenter(this);
        this.ticketView = AndroidUtils.checkNotNull(ticketView, "AttractionTicketView can not be null");
        attractionApi = BlmRetrofit.get().create(AttractionApi.class);
    }

    @Override
    public void start() {

    }

    @Override
    public void queryGoods(final Attraction attraction) {
        mainView.showProgress();
        Subscription subscription = attractionApi.queryGoods(attraction.id, attraction.supplier)
                .map(new Func1<Result<Product>, Result<Product>>() {
                    @Override
                    public Result<Product> call(Result<Product> result) {
                        // Responses with a non-zero code or no data pass through untouched,
                        // leaving mProduct as it was.
                        if (result.code == 0 && result.data != null) {
                            mProduct = result.data;
                            if (!ListUtils.isEmpty(mProduct.goodsGroups)) {
                                for (Product.GoodGroup goodGroup : mProduct.goodsGroups) {
                                    for (Product.Good good : goodGroup.goodsList) {
                                        // Each good gets the attraction's id, name and supplier,
                                        // overwriting whatever the response held in those fields.
                                        good.scenicId = attraction.id;
                                        good.scenicName = attraction.name;
                                        good.supplier = attraction.supplier;

                                        if (!ListUtils.isEmpty(good.prices)) {
                                            // The good's summary prices and lead time come from
                                            // the first price entry. They are copied before
                                            // zero-stock entries are removed below, so they still
                                            // reflect that entry even if it is then dropped.
                                            Product.Price price = good.prices.get(0);
                                            good.sellPrice = price.sellPrice;
                                            good.marketPrice = price.marketPrice;
                                            good.aheadHour = price.aheadHour;

                                            // Removal goes through the iterator so the list can
                                            // shrink while it is walked; for example, stocks 5, 0,
                                            // 2 leave two entries.
                                            Iterator<Product.Price> iterator = good.prices.iterator();
                                            while (iterator.hasNext()) {
                                                Product.Price p = iterator.next();
                                                if (p.stock == 0L) {
                                                    iterator.remove();
                                                }
                                            }

                                        }
                                    }
                                }
                            }
                        }
                        return result;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Result<Product>>() {
                    @Override
                    public void onCompleted() {
                        mainView.hideProgress();
                    }

                    @Override
                    public void onError(Throwable e) {
                        mainView.hideProgress();
                        mainView.onError(NetworkFactory.parseErrorMessage(e));
                        L.e(e,e.getMessage());
                    }

                    @Override
                    public void onNext(Result<Product> result) {
                        // A null product means the response failed the check in the map step, so
                        // the server's message is shown instead.
                        if (mProduct == null) {
                            mainView.onError(result.message);
                        } else {
                            mainView.showProductInfo(mProduct);
                            ticketView.showGoods(mProduct.goodsGroups);
                        }
                    }
                });
        // The subscription is handed to the main view rather than kept in this presenter.
        mainView.setSubscriptions(subscription);
    }

    @Override
    public Product getProduct() {
        return mProduct;
    }
}
