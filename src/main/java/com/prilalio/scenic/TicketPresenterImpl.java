/*
 * Loads the ticket products of one scenic. loadProduct calls ScenicApi.getScenicGoods with the
 * scenic's id and supplier, prepares the result in a map step, then shows it on the main thread.
 * The map step stores the product in a field, copies the scenic's id, name and supplier onto each
 * good, and fills its display prices. The subscriber then shows that stored product on the ticket
 * view and its good groups on the goods view. getProduct returns the last product from a
 * successful response.
 */
package com.prilalio.scenic;

import prilalio.common.support.ErrorHelper;
import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.api.ApiClient;
import prilalio.common.util.ListUtils;
import prilalio.common.util.Preconditions;
import prilalio.common.util.log.ErrorLogger;

import com.prilalio.scenic.api.ScenicApi;
import com.prilalio.scenic.model.Product;
import com.prilalio.scenic.model.Scenic;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

import java.util.Iterator;

class TicketPresenterImpl implements TicketContract.TicketPresenter {
    private final TicketContract.TicketView ticketView;
    private final TicketContract.GoodsView goodsView;
    private ScenicApi scenicApi;
    /**
     * Set inside the map step whenever a response has code 0 and data. An earlier product stays
     * when a later request fails.
     */
    private Product product;

    TicketPresenterImpl(TicketContract.TicketView ticketView, TicketContract.GoodsView goodsView) {
        // The presenter is handed to the view through onSuccess before the goods view and API
        // service are set.
        this.ticketView = Preconditions.checkNotNull(ticketView);
        this.ticketView.onSuccess(this);
        this.goodsView = Preconditions.requireNonNull(goodsView, "AttractionTicketView can not be null");
        scenicApi = ApiClient.of().createService(ScenicApi.class);
    }

    @Override
    public void start() {

    }

    @Override
    public void loadProduct(Scenic item) {
        ticketView.showProgress();
        // The subscription goes to the view's addSubscription rather than to a field here.
        ticketView.addSubscription(scenicApi.getScenicGoods(item.id, item.supplier)
                .map(new Func1<Result<Product>, Result<Product>>() {
                    @Override
                    public Result<Product> call(Result<Product> result) {
                        return prepareProduct(result);
                    }

                    public Result<Product> prepareProduct(Result<Product> result) {
                        // Only a successful response is prepared. Any other result passes through
                        // unchanged for onProduct to report.
                        if (result.code == 0 && result.data != null) {
                            product = result.data;
                            if (!ListUtils.isEmpty(product.goodsGroups)) {
                                for (Product.GoodGroup goodGroup : product.goodsGroups) {
                                    for (Product.Good good : goodGroup.goodsList) {
                                        // Each good carries its scenic's id, name and supplier,
                                        // taken from the requested item rather than from the
                                        // response.
                                        good.scenicId = item.id;
                                        good.scenicName = item.name;
                                        good.supplier = item.supplier;
                                        if (!ListUtils.isEmpty(good.prices)) {
                                            // Display prices come from the first price entry, read
                                            // before sold-out entries are removed. If that first
                                            // entry has stock 0, its prices are still shown while
                                            // the entry itself is dropped.
                                            Product.Price price = good.prices.get(0);
                                            good.sellPrice = price.sellPrice;
                                            good.marketPrice = price.marketPrice;
                                            good.aheadHour = price.aheadHour;
                                            // drop prices that are sold out
                                            Iterator<Product.Price> iterator = good.prices.iterator();
                                            // Removing through the iterator avoids a
                                            // ConcurrentModificationException while walking the
                                            // list.
                                            while (iterator.hasNext()) {
                                                if (iterator.next().stock == 0) {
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
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onNext(Object o) {
                        onProduct((Result<Product>) o);
                    }

                    @Override
                    public void onCompleted() {
                        // Progress is hidden here and in onError, not in onNext.
                        ticketView.hideProgress();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        ticketView.hideProgress();
                        ticketView.onError(ErrorHelper.getErrorMessage(throwable));
                        ErrorLogger.log(throwable, throwable.getMessage());
                    }

                    public void onProduct(Result<Product> result) {
                        // Checks result, so a failed reload after a good one reports the error.
                        if (result.code != 0 || result.data == null) {
                            ticketView.onError(result.message);
                        } else {
                            // Shows the product field set in the map step, which is the same
                            // object as result.data.
                            ticketView.showProduct(product);
                            goodsView.showGoodGroups(product.goodsGroups);
                        }
                    }
                }));
    }

    @Override
    public Product getProduct() {
        return product;
    }
}
